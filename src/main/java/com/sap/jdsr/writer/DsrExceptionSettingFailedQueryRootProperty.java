package com.sap.jdsr.writer;

/**
 * Thrown by DsrFactory.checkJdsrSettings when the system property dsr.root cannot be read or is not set.
 */
public class DsrExceptionSettingFailedQueryRootProperty extends Exception {

    public DsrExceptionSettingFailedQueryRootProperty( String message) {
        super( message);
    }
}//DsrExceptionSettingFailedQueryRootProperty
