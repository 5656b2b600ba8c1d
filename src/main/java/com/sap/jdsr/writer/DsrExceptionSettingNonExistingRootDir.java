package com.sap.jdsr.writer;

/**
 * Thrown by DsrFactory.checkJdsrSettings when the dsr.root directory does not exist.
 */
public class DsrExceptionSettingNonExistingRootDir extends Exception {

    public DsrExceptionSettingNonExistingRootDir( String message) {
        super( message);
    }
}//DsrExceptionSettingNonExistingRootDir
