package com.sap.jdsr.writer;

import java.io.File;

/**
 * <BR><B>DSR's Factory (Creator)</B><br>
 * This class just exports methods that create DSR objects. Furthermore, it exports
 * functions to set the static component data and jdsr-writer trace (3 levels).
 */
public class DsrFactory {

    /**
     * INTERNAL
     * Creates a record set to store DSR data.
     *
     * @param componentName Name of the DSR component.
     *
     * @return Reference to created record set in case of success.
     * @return null if the component name cannot be converted to a valid
     * component name.
     */
    public static DsrIRecordSet makeDsrRecordSet( String componentName) { 
        //Test, if componentName was transfered:
        if( null == componentName) {
            // A null name is replaced by the fallback name rather than rejected.
            componentName = DsrAdmin.fallbackComponentName;
        }
        // Names are cut to their first 32 characters before conversion, e.g. a 40-character name
        // keeps characters 0 to 31. The record set receives both the truncated name and the
        // converted one.
        if( 32 < componentName.length()) {
            componentName = componentName.substring( 0, 32);
        }
        String convertedName = DsrAdmin.convertToValidComponentName( componentName);
        if( null == convertedName) {
            if( 0 != DsrAdmin.traceFlag) {
                DsrAdmin.trace( null, ( new StringBuffer()).append( "DsrFactory: makeDsrRecordSet(): DsrAdmin.convertToValidComponentName(")
                                                     .append( componentName)
                                                     .append( ") failed.")
                                                     .toString());
            }
            return null;
        }
        return new DsrRecordSet( componentName, convertedName);
    }//makeDsrRecordSet
    
    /**
     * INTERNAL
     * Creates an object to store the static DSR data of a DSR component.
     */
    public static DsrIComponentStaticData makeDsrComponentStaticData() { 
        return new DsrComponentStaticData();
    }//makeDsrComponentStaticData
    
    /**
     * Sets the static DSR data of a DSR component.
     *
     * @param componentName Name of the DSR component.
     * @param statData Reference to the static DSR data object.
     *
     * @return true on success.
     * @return false on failure or if the component name cannot be converted to a
     * valid component name.
     */
    public static boolean setComponentStaticData( String componentName, DsrIComponentStaticData statData) { 
        // There is no null fallback here. componentName must not be null, or length() throws.
        if( 32 < componentName.length()) {
            componentName = componentName.substring( 0, 32);
        }
        String convertedName = DsrAdmin.convertToValidComponentName( componentName);
        if( null == convertedName) {
            if( 0 != DsrAdmin.traceFlag) {
                DsrAdmin.trace( null, ( new StringBuffer()).append( "DsrFactory: setComponentStaticData(): DsrAdmin.convertToValidComponentName(")
                                         .append( componentName)
                                         .append( ") failed.")
                                         .toString());
            }
            return false;
        }
        // The truncated name is passed on together with its converted form.
        return DsrAdmin.setComponentStaticData( componentName, convertedName, statData);
    }//setComponentStaticData
    
    
    /**
     * INTERNAL
     * Creates a DSR passport object.
     *
     * @return Reference to instance of created DSR passport object
     */
    public static DsrIPassport makeDsrPassport( ) { 
        return new DsrPassport();
    }
    
    /**
     * INTERNAL
     * Writes the trace information at high trace level.
     *
     * @reentrant yes
     * @synchronized false
     */
    public static void dsrTraceHi( DsrITrace traceInfo) { 
        if( null == traceInfo) {
            if( 0 != DsrAdmin.traceFlag) {
                DsrAdmin.trace( null, "DsrFactory: dsrTraceHi(): traceInfo is null.");
            }
            return;
        }
        // High-level output is produced only when the trace level is exactly 255.
        if( traceInfo.getTraceLevel() != 255) {
            return;
        }
        DsrTrace.trace( traceInfo, 255);
    }
    
    /**
     * INTERNAL
     * Writes the trace information at medium trace level.
     *
     * @reentrant yes
     * @synchronized false
     */
    public static void dsrTraceMed( DsrITrace traceInfo) { 
        if( null == traceInfo) {
            if( 0 != DsrAdmin.traceFlag) {
                DsrAdmin.trace( null, "DsrFactory: dsrTraceMed(): traceInfo is null.");
            }
            return;
        }
        // Medium-level output is produced for any trace level of 15 or more.
        if( traceInfo.getTraceLevel() < 15) {
            return;
        }
        DsrTrace.trace( traceInfo, 15);
    }
    
    /**
     * Writes the trace information at low trace level.
     *
     * @reentrant yes
     * @synchronized false
     */
    public static void dsrTraceLow( DsrITrace traceInfo) { 
        if( null == traceInfo) {
            if( 0 != DsrAdmin.traceFlag) {
                DsrAdmin.trace( null, "DsrFactory: dsrTraceLow(): traceInfo is null.");
            }
            return;
        }
        // Low-level output is produced for every nonzero trace level.
        if( traceInfo.getTraceLevel() == 0) {
            return;
        }
        DsrTrace.trace( traceInfo, 1);
    }
    
    /**
     * INTERNAL
     * Creates Transaction ID.
     */
    public static String makeGuid( ) { 
        // The main record is created only to generate the ID and is discarded afterwards.
        DsrMainRecord mainRecord = new DsrMainRecord();
        //Set new transaction ID:
        mainRecord.setNewTransId();
        
        if( 0 != DsrAdmin.traceFlag) {
            DsrAdmin.trace( null, ( new StringBuffer()).append( "DsrFactory: makeGuid(): returning: ")
                                                  .append( mainRecord.getTransId())
                                                  .toString());
        }
            //Return Transaction ID:
        return mainRecord.getTransId();
    }//makeGuid
    
    /**
     * Checks all jdsr settings: Is the dsr.root property set, does the directory exist, and
     * is it writeable?
     *
     * @throw Throws an exception, if the check was unsuccessful.
     */
    public static void checkJdsrSettings( ) throws DsrExceptionSettingFailedQueryRootProperty, DsrExceptionSettingNonExistingRootDir, DsrExceptionSettingNonWriteableRootDir { 
        //Get value of DSR root
        String rootDir;
        try {
            // getProperty may throw, for example a SecurityException. Any exception counts as a
            // failed property query.
            rootDir = System.getProperty( "dsr.root");
        }catch( Exception e) {
            throw new DsrExceptionSettingFailedQueryRootProperty( "");
        }
            //Test if root property is set:
        if( null == rootDir) {
            throw new DsrExceptionSettingFailedQueryRootProperty( "");
        }
        // An empty value is treated the same as an unset property.
        if( 0 >= rootDir.length()) {
            throw new DsrExceptionSettingFailedQueryRootProperty( "");
        }
            //Check whether root exists:
        File file = new File( rootDir);
        // isDirectory() is also false when the path exists but is a plain file.
        if( !file.isDirectory()) {
            throw new DsrExceptionSettingNonExistingRootDir( "");
        }
            //Create file, which must be writable, on top of root:
            //Does the file already exist?
        StringBuffer builder = new StringBuffer();
        builder.append( rootDir);
        // The separator is added only when missing, so the probe path never gets a doubled
        // separator.
        if( !rootDir.endsWith( File.separator)) {
            builder.append( File.separator);
        }
        builder.append( ".jdsrtest");
        rootDir = builder.toString();
        file = new File( rootDir);
        // An existing probe file is deleted first, because createNewFile() returns false for a
        // file that is already there. Failing to delete it also counts as a non-writable root.
        if( file.exists()) {
                //If the file exists, try to delete it:
            try{
                if( !file.delete()) {
                    throw new DsrExceptionSettingNonWriteableRootDir( "");
                }
            }catch( Exception e) {
                throw new DsrExceptionSettingNonWriteableRootDir( "");
            }
        }
        // The probe file is left in place after success. The next check deletes and recreates it.
        try{
            if( !file.createNewFile()) {
                throw new DsrExceptionSettingNonWriteableRootDir( "");
            }
        }catch( Exception e) {
            throw new DsrExceptionSettingNonWriteableRootDir( "");
        }
    }//checkJdsrSettings
}//DsrFactory
