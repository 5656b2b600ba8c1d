package com.sap.jdsr.writer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * INTERNAL
 * <BR><B>Global DSR administration</B><BR>
 * Holds the library's settings and helpers: the trace flag (system property
 * <code>dsr.trace</code>), the trace output, the conversion of component names,
 * the component directories under <code>dsr.root</code> and one
 * DsrComponentAdmin per component.
 */
public class DsrAdmin {

    /**
     * Trace flag of the library, read from the system property dsr.trace (default 0).
     */
    public static int traceFlag = Integer.getInteger( "dsr.trace", 0).intValue();

    /**
     * The component name used when none is given.
     */
    public static final String fallbackComponentName = "DSR_UNKNOWN_COMPONENT";

    /**
     * One DsrComponentAdmin per converted component name.
     */
    private static HashMap<String, DsrComponentAdmin> componentAdmins = new HashMap<String, DsrComponentAdmin>();

    /**
     * Writes one trace line to System.err.
     *
     * @param componentName Name of the DSR component, or null.
     * @param text The trace text.
     */
    public static void trace( String componentName, String text) {
        StringBuffer line = new StringBuffer( "jdsr: ");
        if( null != componentName) {
            line.append( componentName).append( ": ");
        }
        System.err.println( line.append( text).toString());
    }//trace

    /**
     * Converts a name to a valid component name, which names a directory: every
     * character that is not a letter, digit or '_' is replaced by '_'.
     *
     * @return the converted name, or null for a null or empty name.
     */
    public static String convertToValidComponentName( String componentName) {
        if( null == componentName || 0 == componentName.length()) {
            return null;
        }
        StringBuffer converted = new StringBuffer( componentName);
        for( int i = 0; i < converted.length(); i++) {
            char c = converted.charAt( i);
            if( !Character.isLetterOrDigit( c) && '_' != c) {
                converted.setCharAt( i, '_');
            }
        }
        return converted.toString();
    }//convertToValidComponentName

    /**
     * Creates the directory dsr.root/componentName.
     *
     * @return true if the directory exists afterwards, false if dsr.root is unset
     * or the directory cannot be made.
     */
    public static boolean createComponentDirectory( String componentName) {
        String rootDir = System.getProperty( "dsr.root");
        if( null == rootDir) {
            if( 0 != traceFlag) {
                trace( componentName, "DsrAdmin: createComponentDirectory(): dsr.root is not set.");
            }
            return false;
        }
        File dir = new File( rootDir, componentName);
        dir.mkdirs();
        return dir.isDirectory();
    }//createComponentDirectory

    /**
     * Returns the administration object of a component, created on first use.
     *
     * @param convertedName The converted component name.
     */
    protected static synchronized DsrComponentAdmin getComponentAdmin( String convertedName) {
        DsrComponentAdmin ca = componentAdmins.get( convertedName);
        if( null == ca) {
            ca = new DsrComponentAdmin( convertedName);
            componentAdmins.put( convertedName, ca);
        }
        return ca;
    }//getComponentAdmin

    /**
     * Writes the static data and the name of a component to
     * dsr.root/convertedName/static.properties.
     *
     * @return true on success, false for null data or on failure.
     */
    public static boolean setComponentStaticData( String componentName, String convertedName, DsrIComponentStaticData statData) {
        if( !( statData instanceof DsrComponentStaticData) || !createComponentDirectory( convertedName)) {
            return false;
        }
        Properties values = new Properties();
        values.putAll( (( DsrComponentStaticData) statData).values);
        values.setProperty( "dsr.componentName", componentName);
        try( OutputStream out = new FileOutputStream( new File( new File( System.getProperty( "dsr.root"), convertedName), "static.properties"))) {
            values.store( out, null);
        }catch( Exception e) {
            if( 0 != traceFlag) {
                trace( convertedName, ( new StringBuffer()).append( "DsrAdmin: setComponentStaticData(): caught exception: ")
                                                           .append( e.getMessage())
                                                           .toString());
            }
            return false;
        }
        return true;
    }//setComponentStaticData

    /**
     * Stores a number in four bytes, high byte first.
     */
    public static void int2FourByte( int value, byte[] buf, int pos) {
        buf[pos] = (byte)( value >>> 24);
        buf[pos + 1] = (byte)( value >>> 16);
        int2TwoByte( value, buf, pos + 2);
    }//int2FourByte

    /**
     * Stores the low 16 bits of a number in two bytes, high byte first.
     */
    public static void int2TwoByte( int value, byte[] buf, int pos) {
        buf[pos] = (byte)( value >>> 8);
        buf[pos + 1] = (byte) value;
    }//int2TwoByte
}//DsrAdmin
