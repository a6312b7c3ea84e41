/*
 * Captures what Version.main prints by swapping System.out for a byte buffer, and restores it in
 * finally so that a failure still leaves later tests printing normally.
 */
package com.ibm.rmi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VersionTest {

    @Test
    public void mainPrintsTheVersionLine() {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes));
        try {
            Version.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        assertEquals("IBM Java ORB build orbsol131-20031017 version 1310:5", bytes.toString().trim());
        // asString ends with a note about the native library.
        assertTrue(Version.asString().endsWith("native library unavailable"));
    }
}
