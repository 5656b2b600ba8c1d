/*
 * Checks each public job of the library only through DsrFactory and the interfaces it returns:
 * writing and flushing a record set, naming component directories, writing static data, copying
 * passports, the SAT trace bit, level-based tracing, GUIDs and the dsr.root checks. Each test
 * points dsr.root at a fresh temporary folder, and files are read back to check their byte layout.
 * Flushes are repeated until accepted, because a flush is refused while the one before it is still
 * being written.
 */
package com.sap.jdsr.writer;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test for each job of the library, through DsrFactory and the interfaces it returns.
 */
public class DsrFactoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File root;

    @Before
    public void setRoot() {
        root = tmp.getRoot();
        // Set per test, since it is read again whenever a directory or file is made; a test may
        // clear it.
        System.setProperty( "dsr.root", root.getPath());
    }

    @Test( timeout = 10000)
    public void writesRecordsToTheHourlyFile() throws Exception {
        DsrIRecordSet recordSet = DsrFactory.makeDsrRecordSet( "job1");
        recordSet.getSubRecordCert().setCompName( "caller");
        // write must come before flush, so that the flush has a record to write.
        assertTrue( recordSet.write());
        assertTrue( recordSet.flush());
        // a flush is accepted only once the one before it is written
        while( !recordSet.flush()) {
            Thread.sleep( 5);
        }
        // Exactly one file, named after the hour of the record's own timestamp in UTC.
        File[] files = new File( root, "job1").listFiles( ( dir, name) -> name.endsWith( ".dsr"));
        assertEquals( 1, files.length);
        byte[] data = Files.readAllBytes( files[ 0].toPath());
        // The timestamp is stored high byte first, which is also ByteBuffer's default order.
        long time = ByteBuffer.wrap( data).getLong( 0);
        SimpleDateFormat hour = new SimpleDateFormat( "yyyyMMddHH");
        hour.setTimeZone( TimeZone.getTimeZone( "UTC"));
        assertEquals( hour.format( new Date( time)) + ".dsr", files[ 0].getName());
        // timestamp, length, main record (IeId, length, transaction ID, name), cert sub-record
        assertEquals( 12 + 50 + 16, data.length);
        // The length at offset 8 counts the whole record, timestamp included.
        assertEquals( data.length, ByteBuffer.wrap( data).getInt( 8));
        // 58 is 12 + 6 + 36 + the 4-byte field header of the name.
        assertEquals( "job1", new String( data, 58, 4));
        // The main record ends at 62, so the caller's name starts 10 bytes into the cert
        // sub-record.
        assertEquals( "caller", new String( data, 72, 6));
        byte[] index = Files.readAllBytes( new File( root, "job1/" + hour.format( new Date( time)) + ".idx").toPath());
        // One index entry, for the second within the hour, at offset 0 since the file was new.
        assertArrayEquals( ByteBuffer.allocate( 8).putInt( (int)( time / 1000 % 3600)).putInt( 0).array(), index);

        System.clearProperty( "dsr.root");
        // With dsr.root unset, the write is expected to fail.
        assertFalse( DsrFactory.makeDsrRecordSet( "job1_without_root").write());
    }

    @Test
    public void componentNamesAreCutConvertedOrReplaced() {
        // An empty name gives no record set.
        assertNull( DsrFactory.makeDsrRecordSet( ""));
        // The name is cut to 32 characters, dropping "XYZ", and space, dot and hyphen each become
        // '_'.
        assertTrue( DsrFactory.makeDsrRecordSet( "job 2.names-0123456789abcdefghijXYZ").write());
        assertTrue( new File( root, "job_2_names_0123456789abcdefghij").isDirectory());
        // A null name falls back to the fallback component name.
        assertTrue( DsrFactory.makeDsrRecordSet( null).write());
        assertTrue( new File( root, DsrAdmin.fallbackComponentName).isDirectory());
    }

    @Test
    public void staticDataIsWrittenToStaticProperties() throws Exception {
        DsrIComponentStaticData data = DsrFactory.makeDsrComponentStaticData();
        data.setValue( "release", "7.1");
        // Null data is not a DsrComponentStaticData, so nothing is written.
        assertFalse( DsrFactory.setComponentStaticData( "job 3", null));
        assertTrue( DsrFactory.setComponentStaticData( "job 3", data));
        Properties written = new Properties();
        try( FileInputStream in = new FileInputStream( new File( root, "job_3/static.properties"))) {
            written.load( in);
        }
        assertEquals( "7.1", written.getProperty( "release"));
        // The directory uses the converted name, but the file keeps the name as given.
        assertEquals( "job 3", written.getProperty( "dsr.componentName"));
    }

    @Test
    public void passportIsCopiedIntoTheRecordSet() {
        DsrIPassport passport = DsrFactory.makeDsrPassport();
        DsrISubRecordCert cert = passport.getSubRecordCert();
        cert.setCompName( "caller");
        cert.setPrevCompName( "origin");
        cert.setAction( "act");
        cert.setUserId( "bob");
        cert.setService( 3);
        cert.setActionType( 4);
        cert.setTraceFlag( 5);
        DsrISubRecordCert copy = DsrFactory.makeDsrRecordSet( "job4").getSubRecordCert();
        copy.setByPassport( passport);
        // Lists compare element by element, with service, action type and trace flag boxed.
        assertEquals( fields( cert), fields( copy));
        DsrISubRecordCert second = DsrFactory.makeDsrRecordSet( "job4").getSubRecordCert();
        second.setBySubRecordCert( copy);
        assertEquals( fields( cert), fields( second));
    }

    private static List<Object> fields( DsrISubRecordCert cert) {
        return Arrays.asList( cert.getCompName(), cert.getPrevCompName(), cert.getAction(), cert.getUserId(),
                              cert.getService(), cert.getActionType(), cert.getTraceFlag());
    }

    @Test
    public void satBitIsAddedTestedAndRemoved() {
        DsrISubRecordCert cert = DsrFactory.makeDsrPassport().getSubRecordCert();
        cert.setTraceFlag( 3);
        cert.addSATToTraceFlag();
        assertTrue( cert.isSATSetInTraceFlag());
        // 0x403 is 3 with the 0x400 bit added.
        assertEquals( 0x403, cert.getTraceFlag());
        cert.removeSATFromFraceFlag();
        assertFalse( cert.isSATSetInTraceFlag());
        assertEquals( 3, cert.getTraceFlag());
    }

    @Test
    public void traceIsWrittenByLevel() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr( new PrintStream( out, true));
        try {
            // Each stays below its method's threshold: 255 for high, 15 for medium, 1 for low.
            DsrFactory.dsrTraceHi( info( 15));
            DsrFactory.dsrTraceMed( info( 14));
            DsrFactory.dsrTraceLow( info( 0));
            // makeGuid traces nothing, since dsr.trace was unset when the library was loaded.
            DsrFactory.makeGuid();
            assertEquals( "", out.toString());
            DsrFactory.dsrTraceHi( info( 255));
            DsrFactory.dsrTraceMed( info( 15));
            DsrFactory.dsrTraceLow( info( 1));
            String nl = System.lineSeparator();
            // Each line is "jdsr: " with no component name, then the level and the info's
            // toString().
            assertEquals( "jdsr: level 255: info255" + nl + "jdsr: level 15: info15" + nl + "jdsr: level 1: info1" + nl, out.toString());
            // dsr.trace is read when the library is loaded: load it anew
            System.setProperty( "dsr.trace", "1");
            URL classes = DsrAdmin.class.getProtectionDomain().getCodeSource().getLocation();
            // With no parent, the loader loads fresh copies of the library classes, so DsrAdmin
            // reads dsr.trace again; System.err is shared with this test and is still redirected.
            try( URLClassLoader loader = new URLClassLoader( new URL[] { classes }, null)) {
                loader.loadClass( DsrFactory.class.getName()).getMethod( "makeGuid").invoke( null);
            }
            assertTrue( out.toString().contains( "jdsr: DsrFactory: makeGuid(): returning: "));
        }finally {
            // Restored even on failure, so that later tests trace to the real stream and load with
            // no trace flag.
            System.setErr( err);
            System.clearProperty( "dsr.trace");
        }
    }

    private static DsrITrace info( final int level) {
        return new DsrITrace() {
            public int getTraceLevel() {
                return level;
            }
            public String toString() {
                return "info" + level;
            }
        };
    }

    @Test
    public void makeGuidGivesANewIdEachCall() {
        String first = DsrFactory.makeGuid();
        assertTrue( first.matches( "[0-9A-F]{32}"));
        assertNotEquals( first, DsrFactory.makeGuid());
    }

    @Test
    public void checkJdsrSettingsTellsWhatIsWrong() throws Exception {
        DsrFactory.checkJdsrSettings();
        // A successful check leaves its probe file in the root.
        assertTrue( new File( root, ".jdsrtest").isFile());
        System.clearProperty( "dsr.root");
        assertThrows( DsrExceptionSettingFailedQueryRootProperty.class, DsrFactory::checkJdsrSettings);
        // An existing plain file, not a directory, is reported as a root that does not exist.
        System.setProperty( "dsr.root", tmp.newFile().getPath());
        assertThrows( DsrExceptionSettingNonExistingRootDir.class, DsrFactory::checkJdsrSettings);
        // a probe that cannot be deleted, even by root: a folder with a file in it
        File blocked = tmp.newFolder();
        // The probe name is taken by a non-empty folder, so it can neither be written as a file
        // nor be deleted.
        assertTrue( new File( blocked, ".jdsrtest/file").mkdirs());
        System.setProperty( "dsr.root", blocked.getPath());
        assertThrows( DsrExceptionSettingNonWriteableRootDir.class, DsrFactory::checkJdsrSettings);
    }
}
