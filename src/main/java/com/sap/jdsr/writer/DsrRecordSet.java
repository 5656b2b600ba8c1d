package com.sap.jdsr.writer;

/**
 * INTERNAL
 * <BR><B>DSR record set</B><BR>
 * Holds the main record and the cert sub-record of one unit of work. A record is
 * laid out as 8 bytes of timestamp (set by the buffer), its 4-byte total length,
 * the main record, then the cert sub-record when it is valid.
 */
public class DsrRecordSet implements DsrIRecordSet {

    /**
     * The converted component name, which selects the component's buffers.
     */
    private String convertedName = null;

    private DsrMainRecord mainRecord = new DsrMainRecord();

    private DsrSubRecordCert subRecordCert = new DsrSubRecordCert();

    /**
     * @param name The component name as given (cut to 32 characters).
     * @param convertedname The converted component name.
     */
    protected DsrRecordSet( String name, String convertedname) {
        convertedName = convertedname;
        mainRecord.setNewTransId();
        mainRecord.setCompName( name);
    }

    public DsrISubRecordCert getSubRecordCert() {
        return subRecordCert;
    }

    public boolean write() {
        return DsrAdmin.getComponentAdmin( convertedName).bufferAdmin.write( this);
    }

    public boolean flush() {
        return DsrAdmin.getComponentAdmin( convertedName).bufferAdmin.flush();
    }

    /**
     * Copies the record into buf at offset, leaving 8 bytes for the timestamp.
     *
     * @return the total length of the record, or 0 if it does not fit.
     */
    protected int getData( byte buf[], int offset) {
        int pos = offset + 12;
        int len = mainRecord.getData( buf, pos);
        if( 0 >= len) {
            return 0;
        }
        pos += len;
        if( subRecordCert.isValid()) {
            len = subRecordCert.getData( buf, pos);
            if( 0 >= len) {
                return 0;
            }
            pos += len;
        }
        DsrAdmin.int2FourByte( pos - offset, buf, offset + 8);
        return ( pos - offset);
    }//getData
}//DsrRecordSet
