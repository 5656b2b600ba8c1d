package com.sap.jdsr.writer;

/**
 * A DSR record set: the statistics record of one unit of work of a component.
 * Fill its cert sub-record, then write it.
 */
public interface DsrIRecordSet {

    /**
     * @return the cert (passport) sub-record of this record set.
     */
    public DsrISubRecordCert getSubRecordCert();

    /**
     * Writes the record set into the component's active buffer.
     *
     * @return true on success, false if it could not be stored.
     */
    public boolean write();

    /**
     * Requests the flush of the component's buffered records to file.
     *
     * @return true if the flush was started, false otherwise.
     */
    public boolean flush();
}//DsrIRecordSet
