/*
 * Drives one component's duplex buffer with records at chosen times and reads back the hourly .dsr
 * and .idx files written under a temporary dsr.root. Each test builds its own DsrComponentAdmin
 * under a separate name, so buffer size properties and directories do not mix across tests. The 60
 * bytes are 12 of timestamp and length, then a main record of 6 header bytes, 36 for the
 * transaction ID field and 6 for the two-character name.
 */
package com.sap.jdsr.writer;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The duplex buffer, driven through writeSync with chosen times as write() drives it.
 * A record set of component "bN" without cert sub-record takes 60 bytes.
 */
public class DsrBufferAdminTest {

    /**
     * 2026-01-01 10:00:00 UTC
     */
    private static final long T = 1767261600000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setRoot() {
        // Set before each test, since the buffers read dsr.root whenever they write.
        System.setProperty( "dsr.root", tmp.getRoot().getPath());
    }

    /**
     * Writes, waiting while the previous flush still locks the buffers.
     */
    private static void write( DsrBufferAdmin admin, DsrRecordSet recordSet, long time) throws InterruptedException {
        // Only for records that fit an empty buffer: a larger one is refused on every call, as the
        // b3 test shows, and this loop would not end.
        while( !admin.writeSync( recordSet, time)) {
            Thread.sleep( 5);
        }
    }

    /**
     * Flushes and waits until the flush is written: the next flush is accepted only then.
     */
    private static void flush( DsrBufferAdmin admin) throws InterruptedException {
        // The second accepted flush means the first has written its buffer, so the files can be
        // read after the loop.
        for( int i = 0; i < 2; i++) {
            while( !admin.flush()) {
                Thread.sleep( 5);
            }
        }
    }

    private byte[] read( String component, String name) throws Exception {
        return Files.readAllBytes( new File( tmp.getRoot(), component + "/" + name).toPath());
    }

    @Test( timeout = 10000)
    public void newHourSwapsIntoTheNextHoursFile() throws Exception {
        DsrBufferAdmin admin = new DsrComponentAdmin( "b1").bufferAdmin;
        DsrRecordSet recordSet = new DsrRecordSet( "b1", "b1");
        write( admin, recordSet, T);
        // The hour differs, so the first record's buffer goes to hour 10's file and this record
        // starts hour 11's.
        write( admin, recordSet, T + 3600000L);
        flush( admin);
        assertEquals( 60, read( "b1", "2026010110.dsr").length);
        assertEquals( 60, read( "b1", "2026010111.dsr").length);
    }

    @Test( timeout = 10000)
    public void recordThatDoesNotFitGoesIntoTheFreshBuffer() throws Exception {
        System.setProperty( "dsr.b2.buffersize", "100");
        DsrBufferAdmin admin = new DsrComponentAdmin( "b2").bufferAdmin;
        DsrRecordSet recordSet = new DsrRecordSet( "b2", "b2");
        write( admin, recordSet, T);
        // The first record leaves 40 of the 100 bytes, so this one goes into the other buffer;
        // both end up in the same file.
        write( admin, recordSet, T);
        flush( admin);
        assertEquals( 120, read( "b2", "2026010110.dsr").length);
    }

    @Test
    public void recordLargerThanAnEmptyBufferIsRefused() {
        System.setProperty( "dsr.b3.buffersize", "59");
        DsrBufferAdmin admin = new DsrComponentAdmin( "b3").bufferAdmin;
        // 59 bytes cannot hold the 60-byte record even when empty.
        assertFalse( admin.writeSync( new DsrRecordSet( "b3", "b3"), T));
    }

    @Test( timeout = 10000)
    public void changedBufferSizeTakesEffectAtTheNextSwap() throws Exception {
        System.setProperty( "dsr.b4.buffersize", "100");
        DsrBufferAdmin admin = new DsrComponentAdmin( "b4").bufferAdmin;
        write( admin, new DsrRecordSet( "b4", "b4"), T);
        System.setProperty( "dsr.b4.buffersize", "150");
        DsrRecordSet large = new DsrRecordSet( "b4", "b4");
        large.getSubRecordCert().setCompName( "c123456789c123456789c123456789c123456789c123456789");
        // 120 bytes: fits only the new buffer that the swap brings
        write( admin, large, T);
        flush( admin);
        // 60 bytes from the 100-byte buffer plus 120 from the 150-byte one.
        assertEquals( 180, read( "b4", "2026010110.dsr").length);
    }

    @Test( timeout = 10000)
    public void indexNotesEachSecondOnceAtItsOffsetInTheFile() throws Exception {
        DsrBufferAdmin admin = new DsrComponentAdmin( "b5").bufferAdmin;
        DsrRecordSet recordSet = new DsrRecordSet( "b5", "b5");
        // T falls on a full hour, so these records land in seconds 1, 1 and 2, and the second adds
        // no index entry.
        write( admin, recordSet, T + 1000L);
        write( admin, recordSet, T + 1500L);
        flush( admin);
        write( admin, recordSet, T + 2000L);
        flush( admin);
        assertEquals( 180, read( "b5", "2026010110.dsr").length);
        // The third record is at 0 in its fresh buffer, plus the 120 bytes already in the file.
        byte[] expected = ByteBuffer.allocate( 16).putInt( 1).putInt( 0).putInt( 2).putInt( 120).array();
        assertArrayEquals( expected, read( "b5", "2026010110.idx"));
    }
}
