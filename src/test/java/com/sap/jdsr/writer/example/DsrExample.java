/*
 * Fills a passport with caller fields, copies them into the record set for component "example",
 * writes two records and flushes. It then polls flush until one is accepted and prints a hex dump
 * of each .dsr file under dsr.root/example.
 */
package com.sap.jdsr.writer.example;

import java.io.File;
import java.nio.file.Files;

import com.sap.jdsr.writer.DsrFactory;
import com.sap.jdsr.writer.DsrIPassport;
import com.sap.jdsr.writer.DsrIRecordSet;

/**
 * Writes two records of the component "example" under dsr.root and prints the file written.
 */
public class DsrExample {

    public static void main( String[] args) throws Exception {
        DsrIPassport passport = DsrFactory.makeDsrPassport();
        passport.getSubRecordCert().setCompName( "caller");
        passport.getSubRecordCert().setUserId( "alice");
        passport.getSubRecordCert().setAction( "order/create");

        DsrIRecordSet recordSet = DsrFactory.makeDsrRecordSet( "example");
        // The record set takes its caller fields from the passport before any record is written.
        recordSet.getSubRecordCert().setByPassport( passport);
        System.out.println( "write: " + recordSet.write() + ", " + recordSet.write());
        System.out.println( "flush: " + recordSet.flush());
        // A flush is accepted only once the one before it is written to file.
        while( !recordSet.flush()) {
            // Waits 10 ms between attempts.
            Thread.sleep( 10);
        }
        for( File file : new File( System.getProperty( "dsr.root"), "example").listFiles()) {
            if( file.getName().endsWith( ".dsr")) {
                byte[] data = Files.readAllBytes( file.toPath());
                System.out.println( file + " (" + data.length + " bytes):");
                StringBuffer line = new StringBuffer();
                for( int i = 0; i < data.length; i++) {
                    line.append( String.format( "%02x ", data[ i]));
                    // A line ends after every 16th byte and at the last byte, so a 23-byte file
                    // prints lines of 16 and 7 bytes.
                    if( 15 == i % 16 || data.length - 1 == i) {
                        System.out.println( line);
                        // Clears the buffer so the next line starts empty.
                        line.setLength( 0);
                    }
                }
            }
        }
    }
}
