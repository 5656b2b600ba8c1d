package com.sap.jdsr.writer;

/**
 * Trace information, written by DsrFactory.dsrTraceHi, dsrTraceMed and dsrTraceLow
 * by its trace level; the text written is its toString().
 */
public interface DsrITrace {

    /**
     * @return the trace level: 0 for none, 1 and more for low, 15 and more for
     * medium, 255 for high.
     */
    public int getTraceLevel();
}//DsrITrace
