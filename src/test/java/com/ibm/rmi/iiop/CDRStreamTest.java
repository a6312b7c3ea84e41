/*
 * Round-trips CDR data through matched write and read sequences: writeAll marshals one value of
 * each primitive, string, array, TypeCode and any kind, and readAll unmarshals them in exactly the
 * same order, so the two must change together. Each test builds its output stream differently:
 * from an ORB, raw with a chosen byte order and GIOP minor, or raw with a chosen narrow and wide
 * code set. It then reads back through create_input_stream or through a CDRInputStream built on
 * the written bytes. The later tests pin exact bytes, error minor codes, code-set name mapping and
 * code-set negotiation.
 */
package com.ibm.rmi.iiop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.CORBA.iiop.OrbTestSupport;
import com.ibm.rmi.CodeSetComponentInfo;
import com.ibm.rmi.corba.AnyImpl;
import com.ibm.rmi.corba.TypeCodeImpl;

import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.DATA_CONVERSION;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * CDR written by CDROutputStream and read back by CDRInputStream: through an ORB's
 * create_output_stream, then on streams made directly (a null ORB) for each byte order, GIOP
 * version and code set.
 */
public class CDRStreamTest {

    /**
     * Code set ids as CodeSetMapping reports them for ISO8859_1, UTF8, UnicodeBigUnmarked and
     * UTF-16; a raw stream constructor takes one narrow and one wide id.
     */
    private static final int LATIN1 = 0x00010001, UTF8 = 0x05010001, UCS2 = 0x00010100,
        UTF16 = 0x00010109;

    /** Every IDL type group, at odd alignments. */
    private static void writeAll(OutputStream out, Any any) {
        // Sizes alternate so that multi-byte values follow odd-sized ones and need alignment
        // padding; for example, the longlong after this one octet starts at offset 8.
        out.write_octet((byte) -7);
        out.write_longlong(-1234567890123L);
        out.write_boolean(true);
        out.write_short((short) -2);
        out.write_char('z');
        out.write_long(0x12345678);
        out.write_wchar('\u20AC');
        out.write_double(-2.5);
        // This value and the ulonglong -1 below carry unsigned values in signed Java types;
        // readAll expects the same bits back, (short) 0xFFFE and -1L.
        out.write_ushort((short) 0xFFFE);
        out.write_float(1.25f);
        out.write_ulonglong(-1L);
        out.write_string("abc");
        out.write_wstring("w\u00E9\u20AC");
        out.write_octet_array(new byte[] { 1, 2, 3 }, 0, 3);
        out.write_short_array(new short[] { 1, -1 }, 0, 2);
        out.write_long_array(new int[] { 7, -7 }, 0, 2);
        out.write_longlong_array(new long[] { 8, -8 }, 0, 2);
        out.write_float_array(new float[] { 0.5f }, 0, 1);
        out.write_double_array(new double[] { 0.25 }, 0, 1);
        out.write_boolean_array(new boolean[] { true, false }, 0, 2);
        out.write_char_array("xy".toCharArray(), 0, 2);
        out.write_wchar_array("\u0101\u0102".toCharArray(), 0, 2);
        // The caller supplies the any because the ORB-backed test takes it from create_any, while
        // raw streams use an AnyImpl with no ORB.
        out.write_TypeCode(TypeCodeImpl.get_primitive_tc(TCKind.tk_wstring));
        any.insert_wstring("in any");
        out.write_any(any);
    }

    /**
     * Must mirror writeAll call for call, since one missing or reordered read misaligns every
     * later value.
     */
    private static void readAll(InputStream in) {
        assertEquals(-7, in.read_octet());
        assertEquals(-1234567890123L, in.read_longlong());
        assertTrue(in.read_boolean());
        assertEquals(-2, in.read_short());
        assertEquals('z', in.read_char());
        assertEquals(0x12345678, in.read_long());
        assertEquals('\u20AC', in.read_wchar());
        assertEquals(-2.5, in.read_double(), 0);
        assertEquals((short) 0xFFFE, in.read_ushort());
        assertEquals(1.25f, in.read_float(), 0);
        assertEquals(-1L, in.read_ulonglong());
        assertEquals("abc", in.read_string());
        assertEquals("w\u00E9\u20AC", in.read_wstring());
        byte[] b = new byte[3];
        in.read_octet_array(b, 0, 3);
        assertArrayEquals(new byte[] { 1, 2, 3 }, b);
        short[] s = new short[2];
        in.read_short_array(s, 0, 2);
        assertArrayEquals(new short[] { 1, -1 }, s);
        int[] l = new int[2];
        in.read_long_array(l, 0, 2);
        assertArrayEquals(new int[] { 7, -7 }, l);
        long[] ll = new long[2];
        in.read_longlong_array(ll, 0, 2);
        assertArrayEquals(new long[] { 8, -8 }, ll);
        float[] f = new float[1];
        in.read_float_array(f, 0, 1);
        assertEquals(0.5f, f[0], 0);
        double[] d = new double[1];
        in.read_double_array(d, 0, 1);
        assertEquals(0.25, d[0], 0);
        boolean[] z = new boolean[2];
        in.read_boolean_array(z, 0, 2);
        assertTrue(z[0] && !z[1]);
        char[] c = new char[2];
        in.read_char_array(c, 0, 2);
        assertEquals("xy", new String(c));
        in.read_wchar_array(c, 0, 2);
        assertEquals("\u0101\u0102", new String(c));
        assertEquals(TCKind.tk_wstring, in.read_TypeCode().kind());
        assertEquals("in any", in.read_any().extract_wstring());
        // Proves that every written byte was consumed; the cast requires the stream to be a
        // CDRInputStream, both from the ORB's create_input_stream and from direct construction.
        assertEquals(0, ((CDRInputStream) in).available());
    }

    @Test
    public void j11WriteAndReadBack() {
        // The finally block destroys the ORB even when an assertion fails.
        ORB orb = OrbTestSupport.start(new String[0], new java.util.Properties());
        try {
            OutputStream out = orb.create_output_stream();
            writeAll(out, orb.create_any());
            readAll(out.create_input_stream());
        } finally {
            orb.destroy();
        }
    }

    @Test
    public void byteOrdersAndGiopAlignment() {
        // Two byte orders times GIOP 1.0 to 1.2 give six combinations, each written once and read
        // twice.
        for (int little = 0; little < 2; little++) {
            for (byte minor = 0; minor <= 2; minor++) {
                CDROutputStream out = new CDROutputStream(null, little == 1);
                out.setGIOPVersion((byte) 1, minor, false);
                writeAll(out, new AnyImpl(null));
                readAll(out.create_input_stream());
                // the same bytes read by a stream made on them, as a GIOP message reader would
                CDRInputStream in = new CDRInputStream(null, out.toByteArray(), out.getSize(), little == 1);
                in.setGIOPVersion((byte) 1, minor);
                readAll(in);
            }
        }
        // a longlong after an octet starts at 8; the GIOP 1.1 wstring counts units and a terminator
        CDROutputStream out = new CDROutputStream(null, true);
        out.setGIOPVersion((byte) 1, (byte) 1, false);
        out.write_octet((byte) 1);
        out.write_longlong(2);
        out.write_wstring("a");
        assertArrayEquals(new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0,
            2, 0, 0, 0, 'a', 0, 0, 0 }, out.toByteArray());
        // Only 20 of the 24 written bytes are readable, which cuts short the wstring the last four
        // bytes finish, so MARSHAL with this minor code is expected.
        CDRInputStream cut = new CDRInputStream(null, out.toByteArray(), 20, true);
        cut.setGIOPVersion((byte) 1, (byte) 1);
        cut.read_octet();
        cut.read_longlong();
        try {
            cut.read_wstring();
            fail();
        } catch (MARSHAL e) {
            assertEquals(1229125844, e.minor);
        }
    }

    @Test
    public void stringsThroughEachCodeSet() {
        // Each row pairs a narrow and a wide code set; Latin-1 has no euro sign, so its narrow
        // string omits it, and only UTF-16 gets a surrogate pair, since UCS-2 cannot carry one.
        int[][] sets = { { LATIN1, UCS2 }, { UTF8, UTF16 }, { UTF8, UCS2 } };
        for (int i = 0; i < sets.length; i++) {
            CDROutputStream out = new CDROutputStream(null, sets[i][0], sets[i][1]);
            String narrow = (sets[i][0] == LATIN1) ? "Gr\u00FC\u00DFe" : "Gr\u00FC\u00DFe \u20AC";
            String wide = (sets[i][1] == UTF16) ? "\uD834\uDD1E\u20AC" : "\u20AC";
            out.write_string(narrow);
            out.write_wstring(wide);
            out.write_wchar('\u00E9');
            InputStream in = out.create_input_stream();
            assertEquals(narrow, in.read_string());
            assertEquals(wide, in.read_wstring());
            assertEquals('\u00E9', in.read_wchar());
        }
        CDROutputStream latin = new CDROutputStream(null, LATIN1, UCS2);
        try {
            // The euro sign has no Latin-1 byte, so narrow marshaling must fail with
            // DATA_CONVERSION and this minor code.
            latin.write_string("\u20AC");
            fail();
        } catch (DATA_CONVERSION e) {
            assertEquals(1330446337, e.minor);
        }
        try {
            latin.write_wstring("\uD834\uDD1E");       // UCS-2 holds no supplementary character
            fail();
        } catch (DATA_CONVERSION e) {
        }
        // a UTF-8 char must be one byte; a GIOP 1.2 wstring may lead with either byte-order mark
        CDROutputStream utf8 = new CDROutputStream(null, UTF8, UTF16);
        try {
            // é takes two bytes in UTF-8, so it cannot be marshaled as one char.
            utf8.write_char('\u00E9');
            fail();
        } catch (DATA_CONVERSION e) {
        }
        byte[] bom = { 0, 0, 0, 6, (byte) 0xFF, (byte) 0xFE, 'h', 0, 'i', 0, 0, 0,
                       0, 0, 0, 4, (byte) 0xFE, (byte) 0xFF, 0, 'h' };
        InputStream in = new CDRInputStream(null, bom, bom.length, false);
        // Each read is expected to decode by the string's own leading mark and leave the mark out
        // of the result.
        assertEquals("hi", in.read_wstring());
        assertEquals("h", in.read_wstring());
    }

    @Test
    public void codeSetNamesAndNegotiation() {
        // Names map to ids and back; an unknown Java name gives 0, an unknown id gives null, and a
        // converter for an unknown id throws MARSHAL.
        assertEquals(UTF8, CodeSetMapping.mapFromJavaEncoding("UTF8"));
        assertEquals(LATIN1, CodeSetMapping.mapFromJavaEncoding("ISO8859_1"));
        assertEquals(UTF16, CodeSetMapping.mapFromJavaEncoding("UTF-16"));
        assertEquals(UCS2, CodeSetMapping.mapFromJavaEncoding("UnicodeBigUnmarked"));
        assertEquals(0, CodeSetMapping.mapFromJavaEncoding("no-such-encoding"));
        assertEquals("UTF-8", CodeSetMapping.mapToJavaEncoding(UTF8));
        assertNull(CodeSetMapping.mapToJavaEncoding(0x12345));
        try {
            CharToTcsConverter.getConverter(0x12345);
            fail();
        } catch (MARSHAL e) {
        }
        // the CodeSets context in an encapsulation of the other byte order
        CodeSetComponentInfo.CodeSetContext sent = new CodeSetComponentInfo.CodeSetContext();
        sent.char_data = UTF8;
        sent.wchar_data = UTF16;
        // Written little-endian after the endian flag, then read by a stream built big-endian;
        // consumeEndian must read the flag and switch order, or both ulongs come back
        // byte-swapped.
        CDROutputStream out = new CDROutputStream(null, true);
        out.putEndian();
        sent.write(out);
        CDRInputStream in = new CDRInputStream(null, out.toByteArray(), out.getSize(), false);
        in.consumeEndian();
        CodeSetComponentInfo.CodeSetContext got = new CodeSetComponentInfo.CodeSetContext();
        got.read(in);
        assertEquals(UTF8, got.char_data);
        assertEquals(UTF16, got.wchar_data);
        // A Latin-1/UCS-2 component must accept both the UTF-8/UTF-16 context and its own pair,
        // while a UTF-8/UCS-2 component rejects the Latin-1 context, and char id 0x00010002 fails
        // validation.
        CodeSetComponentInfo info = new CodeSetComponentInfo(LATIN1, UCS2);
        assertTrue(info.validate(got));
        got.wchar_data = UCS2;
        got.char_data = LATIN1;
        assertTrue(info.validate(got));
        assertFalse(new CodeSetComponentInfo(UTF8, UCS2).validate(got));
        got.char_data = 0x00010002;
        assertFalse(info.validate(got));
    }
}
