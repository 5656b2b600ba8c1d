package com.sap.jdsr.writer;

/**
 * INTERNAL
 * <BR><B>Administration of one DSR component</B><BR>
 * Holds the component's trace flag and its one DsrBufferAdmin.
 */
public class DsrComponentAdmin {

    /**
     * Trace flag, taken from DsrAdmin.traceFlag.
     */
    protected int traceFlag = DsrAdmin.traceFlag;

    /**
     * The component's duplex buffer.
     */
    protected DsrBufferAdmin bufferAdmin = null;

    /**
     * @param convertedName The converted component name.
     */
    protected DsrComponentAdmin( String convertedName) {
        bufferAdmin = new DsrBufferAdmin( convertedName, this);
    }
}//DsrComponentAdmin
