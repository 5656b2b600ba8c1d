package com.sap.jdsr.writer;

/**
 * A DSR passport, which carries a cert sub-record from one component to the next.
 */
public interface DsrIPassport {

    /**
     * @return the cert sub-record of the passport.
     */
    public DsrISubRecordCert getSubRecordCert();
}//DsrIPassport
