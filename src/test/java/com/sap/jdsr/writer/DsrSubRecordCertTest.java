/*
 * Tests how DsrSubRecordCert reads a net passport byte array and writes its set fields. A helper
 * builds a passport with eye catchers at both ends and each field at a fixed offset. The tests
 * check the fields read back, the refused inputs and the exact bytes written.
 */
package com.sap.jdsr.writer;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The net passport that DsrSubRecordCert reads and the bytes it writes.
 */
public class DsrSubRecordCertTest {

    /**
     * A net passport of the given size: trace flag 0x0400 (low byte first), component
     * "comp", service 0x0102, user "user", action "action", action type 7, previous
     * component "prev".
     */
    private static byte[] netPassport( int size) {
        byte[] passport = new byte[ size];
        System.arraycopy( DsrPassport.eyeCatcher, 0, passport, 0, 4);
        System.arraycopy( DsrPassport.eyeCatcher, 0, passport, size - 4, 4);
        // Byte 4 is 1 for a 160-byte passport and 2 for any other size, so both sizes used here
        // match it.
        passport[ 4] = (byte)( 160 == size ? 1 : 2);
        passport[ 6] = (byte) size;
        passport[ 8] = 0x04;
        System.arraycopy( "comp".getBytes(), 0, passport, 9, 4);
        passport[ 41] = 0x01;
        passport[ 42] = 0x02;
        System.arraycopy( "user".getBytes(), 0, passport, 43, 4);
        System.arraycopy( "action".getBytes(), 0, passport, 75, 6);
        passport[ 116] = 7;
        System.arraycopy( "prev".getBytes(), 0, passport, 117, 4);
        return passport;
    }

    @Test
    public void netPassportIsReadFieldByField() {
        DsrISubRecordCert cert = DsrFactory.makeDsrPassport().getSubRecordCert();
        assertTrue( cert.setByNetPassport( netPassport( 185)));
        assertEquals( 0x0400, cert.getTraceFlag());
        assertEquals( "comp", cert.getCompName());
        assertEquals( 0x0102, cert.getService());
        assertEquals( "user", cert.getUserId());
        assertEquals( "action", cert.getAction());
        assertEquals( 7, cert.getActionType());
        assertEquals( "prev", cert.getPrevCompName());
    }

    @Test
    public void wrongNetPassportsAreRefused() {
        DsrISubRecordCert cert = DsrFactory.makeDsrPassport().getSubRecordCert();
        assertTrue( cert.setByNetPassport( netPassport( 160)));
        // An all-zero array of another size has neither eye catcher nor a matching length byte.
        assertFalse( cert.setByNetPassport( new byte[ 170]));
        int[] broken = { 0, 157, 4, 6 }; // eye catcher at start and end, IeId, length field
        for( int position : broken) {
            byte[] passport = netPassport( 160);
            // Each fresh copy differs from a valid passport in exactly one byte, so each refusal
            // points at that byte alone.
            passport[ position]++;
            assertFalse( "byte " + position, cert.setByNetPassport( passport));
        }
    }

    @Test
    public void getDataWritesSetFieldsAsTagAndLength() {
        DsrSubRecordCert cert = new DsrSubRecordCert();
        cert.setTraceFlag( 0x400);
        cert.setCompName( "AB");
        cert.setAction( "X");
        byte[] buf = new byte[ 30];
        // Written from offset 2: a 6-byte header ending in the total length 23, then
        // tag-length-value items of 6, 6 and 5 bytes for the three fields that were set.
        assertEquals( 23, cert.getData( buf, 2));
        byte[] expected = { 0, 0, 0x0D, (byte) 0xFB, 0x2F, 0x38, 0, 23,
                            0x1A, 0, 0, 0, 0x04, 0,
                            0x11, 0x02, 0, 2, 'A', 'B',
                            0x00, 0x02, 0, 1, 'X', 0, 0, 0, 0, 0 };
        // The two bytes before offset 2 and the five after the 23 written stay zero.
        assertArrayEquals( expected, buf);
        // A 22-byte buffer is one byte short of the 23 needed, and 0 comes back.
        assertEquals( 0, cert.getData( new byte[ 22], 0));
    }
}
