package com.sap.jdsr.writer;

import java.util.UUID;

/**
 * INTERNAL
 * <BR><B>The main record of a DSR record set</B><BR>
 * Holds the transaction ID and the component name. It is written as its IeId
 * (4 bytes), its total length (2 bytes), then each string as a tag, 0x02, a
 * two-byte length and the bytes.
 */
public class DsrMainRecord extends DsrRecordAbstract {

    private String transId = null;
    private String compName = null;

    public void clear() {
        transId = null;
        compName = null;
    }

    public boolean isValid() {
        return ( null != transId);
    }

    /**
     * Sets a new unique transaction ID of 32 hex digits.
     */
    public void setNewTransId() {
        transId = UUID.randomUUID().toString().replace( "-", "").toUpperCase();
    }

    public String getTransId() {
        return transId;
    }

    public void setCompName( String compname) {
        compName = compname;
    }

    protected int getData( byte buf[], int offset) {
        int pos = offset;
        try {
            // set IeId, the length follows once the total is known
            DsrAdmin.int2FourByte( 234565431, buf, pos);
            pos += 6;
            pos = putString( 0x1C, transId, buf, pos);
            pos = putString( 0x11, compName, buf, pos);
            DsrAdmin.int2TwoByte( pos - offset, buf, offset + 4);
        } catch( Exception e) {
            return 0;
        }
        return ( pos - offset);
    }//getData

    /**
     * Writes a string field unless the string is null.
     *
     * @return the position behind the field.
     */
    private static int putString( int tag, String value, byte buf[], int pos) {
        if( null == value) {
            return pos;
        }
        byte[] bytes = value.getBytes();
        buf[ pos] = (byte) tag;
        buf[ pos + 1] = 0x02;
        DsrAdmin.int2TwoByte( bytes.length, buf, pos + 2);
        System.arraycopy( bytes, 0, buf, pos + 4, bytes.length);
        return pos + 4 + bytes.length;
    }//putString
}//DsrMainRecord
