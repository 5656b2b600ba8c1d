package com.sap.jdsr.writer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/**
 * INTERNAL
 * <BR><B>One buffer of the duplex pair</B><BR>
 * Holds the records of one hour and a second level index: for each second of the
 * hour that has records, the position of its first record. The flush thread appends
 * the records to dsr.root/component/yyyyMMddHH.dsr and the index to the .idx file
 * beside it, each entry as a 4-byte second within the hour and a 4-byte offset in
 * the .dsr file.
 */
public class DsrBuffer {

    /**
     * Buffer size used when the buffer size property is not set.
     */
    private static final int defaultBufferSize = 65536;

    /**
     * The component ID.
     */
    private String componentName = null;

    /**
     * The DSR component administration object.
     */
    private DsrComponentAdmin ca = null;

    /**
     * The record data.
     */
    private byte[] buffer = null;

    /**
     * Position where the next record is copied.
     */
    private int currentWritePosition = 0;

    /**
     * The hour (milliseconds / 3600000) of the records in this buffer.
     */
    private long currentHour = 0;

    /**
     * Second (milliseconds / 1000) of the last record written.
     */
    private long lastRecordSecond = -1;

    /**
     * Second level index: pairs of second within the hour and write position.
     */
    private int[] secondIndex = new int[ 64];

    /**
     * Number of ints used in secondIndex.
     */
    private int secondIndexLength = 0;

    /**
     * @param componentname The DSR component ID
     * @param componentAdmin The DSR component administration object.
     * @param bufferSizeProperty Name of the system property holding the buffer size.
     */
    protected DsrBuffer( String componentname, DsrComponentAdmin componentAdmin, String bufferSizeProperty) {
        componentName = componentname;
        ca = componentAdmin;
        buffer = new byte[ bufferSize( bufferSizeProperty)];
    }

    protected void refreshHour( long time) {
        currentHour = time / 3600000L;
    }

    protected boolean hasCurrentHourChanged( long time) {
        return currentHour != time / 3600000L;
    }

    /**
     * @return true if the buffer size property no longer gives this buffer's size.
     */
    protected boolean hasBufferSizeChanged( String bufferSizeProperty) {
        return buffer.length != bufferSize( bufferSizeProperty);
    }

    /**
     * @return the size the buffer size property gives, or the default when it is unset.
     */
    private static int bufferSize( String bufferSizeProperty) {
        return Integer.getInteger( bufferSizeProperty, defaultBufferSize).intValue();
    }

    protected byte[] getBuffer() {
        return buffer;
    }

    protected int getCurrentWritePosition() {
        return currentWritePosition;
    }

    protected void setCurrentWritePositionByIncrement( int increment) {
        currentWritePosition += increment;
    }

    /**
     * Puts the timestamp (8 bytes, high first) at the start of the record just copied.
     */
    protected void writeTimestamp( long time) {
        DsrAdmin.int2FourByte( (int)( time >>> 32), buffer, currentWritePosition);
        DsrAdmin.int2FourByte( (int) time, buffer, currentWritePosition + 4);
    }

    /**
     * Notes the current write position for the second of the given time, if the
     * last record was written in another second.
     */
    protected void updateSecondIndexBuffer( long time) {
        if( time / 1000L == lastRecordSecond) {
            return;
        }
        if( secondIndexLength == secondIndex.length) {
            secondIndex = Arrays.copyOf( secondIndex, 2 * secondIndex.length);
        }
        secondIndex[ secondIndexLength++] = (int)(( time / 1000L) % 3600L);
        secondIndex[ secondIndexLength++] = currentWritePosition;
    }

    protected void updateLastRecordTimestamp( long seconds) {
        lastRecordSecond = seconds;
    }

    /**
     * Appends the records to the hour's .dsr file and the index to its .idx file.
     * Never throws, so that the flush thread always unlocks the buffer.
     */
    protected void writeToFile() {
        if( 0 == currentWritePosition) {
            return;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat( "yyyyMMddHH");
            format.setTimeZone( TimeZone.getTimeZone( "UTC"));
            String fileName = format.format( new Date( currentHour * 3600000L));
            File dir = new File( System.getProperty( "dsr.root"), componentName);
            File dsrFile = new File( dir, fileName + ".dsr");
            int fileOffset = (int) dsrFile.length();
            try( OutputStream out = new FileOutputStream( dsrFile, true)) {
                out.write( buffer, 0, currentWritePosition);
            }
            byte[] index = new byte[ 4 * secondIndexLength];
            for( int i = 0; i < secondIndexLength; i += 2) {
                DsrAdmin.int2FourByte( secondIndex[ i], index, 4 * i);
                DsrAdmin.int2FourByte( fileOffset + secondIndex[ i + 1], index, 4 * i + 4);
            }
            try( OutputStream out = new FileOutputStream( new File( dir, fileName + ".idx"), true)) {
                out.write( index);
            }
        }catch( Exception e) {
            if( 0 != ca.traceFlag) {
                DsrAdmin.trace( componentName, ( new StringBuffer()).append( "DsrBuffer: writeToFile(): caught exception: ")
                                                                   .append( e.getMessage())
                                                                   .toString());
            }
        }
    }//writeToFile

    /**
     * Empties the buffer: write position, index and last record second.
     */
    protected void clear() {
        currentWritePosition = 0;
        secondIndexLength = 0;
        lastRecordSecond = -1;
    }
}//DsrBuffer
