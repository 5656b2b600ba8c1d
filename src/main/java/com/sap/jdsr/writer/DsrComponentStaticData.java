package com.sap.jdsr.writer;

import java.util.Properties;

/**
 * INTERNAL
 * Holds the static data of a DSR component.
 */
public class DsrComponentStaticData implements DsrIComponentStaticData {

    /**
     * The named values.
     */
    protected Properties values = new Properties();

    public void setValue( String name, String value) {
        values.setProperty( name, value);
    }
}//DsrComponentStaticData
