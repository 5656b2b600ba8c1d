package com.sap.jdsr.writer;

/**
 * The cert (passport) sub-record of a DSR record set.
 */
public interface DsrISubRecordCert {

    public void clear();
    public boolean isValid();
    public void setTraceFlag( int traceflag);
    public void addSATToTraceFlag();
    public void removeSATFromFraceFlag();
    public boolean isSATSetInTraceFlag();
    public int getTraceFlag();
    public void setService( int srv);
    public int getService();
    public void setActionType( int actiontype);
    public int getActionType();
    public boolean setCompName( String compname);
    public String getCompName();
    public boolean setPrevCompName( String prevcompname);
    public String getPrevCompName();
    public boolean setAction( String act);
    public String getAction();
    public boolean setUserId( String userid);
    public String getUserId();

    /**
     * Copies the cert sub-record of the passport.
     */
    public void setByPassport( DsrIPassport passport);

    /**
     * Reads a net passport of 160 or 185 bytes.
     *
     * @return false if the passport is not valid.
     */
    public boolean setByNetPassport( byte[] netPassport);

    /**
     * Copies another cert sub-record.
     */
    public void setBySubRecordCert( DsrISubRecordCert certSubRecord);
}//DsrISubRecordCert
