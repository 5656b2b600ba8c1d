package com.sap.jdsr.writer;

/**
 * INTERNAL
 * <BR><B>DSR passport</B><BR>
 * Holds one cert sub-record. A net passport opens and closes with eyeCatcher.
 */
public class DsrPassport implements DsrIPassport {

    /**
     * The 4 bytes that open and close a net passport.
     */
    public static final byte[] eyeCatcher = { 0x2A, 0x54, 0x48, 0x2A };

    private DsrSubRecordCert subRecordCert = new DsrSubRecordCert();

    public DsrISubRecordCert getSubRecordCert() {
        return subRecordCert;
    }

    /**
     * Compares len bytes of a from aOff with those of b from bOff.
     *
     * @return 0 if equal, else the difference of the first bytes that differ.
     */
    public static int arrayCmp( byte[] a, int aOff, byte[] b, int bOff, int len) {
        for( int i = 0; i < len; i++) {
            if( a[ aOff + i] != b[ bOff + i]) {
                return a[ aOff + i] - b[ bOff + i];
            }
        }
        return 0;
    }//arrayCmp
}//DsrPassport
