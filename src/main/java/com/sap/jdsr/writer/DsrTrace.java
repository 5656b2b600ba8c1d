package com.sap.jdsr.writer;

/**
 * INTERNAL
 * Writes trace information.
 */
public class DsrTrace {

    /**
     * Writes one trace line with the level and the trace information.
     */
    public static void trace( DsrITrace traceInfo, int level) {
        DsrAdmin.trace( null, ( new StringBuffer()).append( "level ")
                                                .append( level)
                                                .append( ": ")
                                                .append( traceInfo)
                                                .toString());
    }//trace
}//DsrTrace
