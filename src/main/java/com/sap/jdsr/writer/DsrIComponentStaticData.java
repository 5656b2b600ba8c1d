package com.sap.jdsr.writer;

/**
 * The static data of a DSR component: named values that do not change from record
 * to record. Set them with DsrFactory.setComponentStaticData.
 */
public interface DsrIComponentStaticData {

    /**
     * Sets a named value.
     */
    public void setValue( String name, String value);
}//DsrIComponentStaticData
