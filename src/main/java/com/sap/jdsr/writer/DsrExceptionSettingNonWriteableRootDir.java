package com.sap.jdsr.writer;

/**
 * Thrown by DsrFactory.checkJdsrSettings when no file can be written in the dsr.root directory.
 */
public class DsrExceptionSettingNonWriteableRootDir extends Exception {

    public DsrExceptionSettingNonWriteableRootDir( String message) {
        super( message);
    }
}//DsrExceptionSettingNonWriteableRootDir
