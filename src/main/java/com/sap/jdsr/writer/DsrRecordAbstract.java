package com.sap.jdsr.writer;

/**
 * INTERNAL
 * Base of the records and sub-records of a DSR record set.
 */
public abstract class DsrRecordAbstract {

    /**
     * Resets all fields.
     */
    public abstract void clear();

    /**
     * @return true if the record holds what it needs to be written.
     */
    public abstract boolean isValid();

    /**
     * Copies the record into buf at offset.
     *
     * @return the number of bytes written, or 0 if the record does not fit.
     */
    protected abstract int getData( byte buf[], int offset);
}//DsrRecordAbstract
