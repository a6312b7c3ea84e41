package com.ibm.rmi.pi;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.iiop.CDRInputStream;
import com.ibm.rmi.iiop.CDROutputStream;

import org.omg.CORBA.Any;
import org.omg.CORBA.TypeCode;
import org.omg.IOP.Codec;
import org.omg.IOP.Encoding;
import org.omg.IOP.CodecFactoryPackage.UnknownEncoding;
import org.omg.IOP.CodecPackage.FormatMismatch;
import org.omg.IOP.CodecPackage.TypeMismatch;

/**
 * The ORB's CodecFactory: Codecs of the CDR encapsulation encoding, versions 1.0 to 1.2.
 */
public class CodecFactoryImpl extends org.omg.CORBA.LocalObject implements org.omg.IOP.CodecFactory {

    private final com.ibm.rmi.corba.ORB orb;

    public CodecFactoryImpl(com.ibm.rmi.corba.ORB orb) {
        this.orb = orb;
    }

    public Codec create_codec(Encoding enc) throws UnknownEncoding {
        // Only CDR encapsulation versions 1.0 to 1.2 are supported. Any other format or version
        // gives UnknownEncoding.
        if (enc.format != org.omg.IOP.ENCODING_CDR_ENCAPS.value || enc.major_version != 1 || enc.minor_version < 0
                || enc.minor_version > 2)
            throw new UnknownEncoding();
        return new CdrCodec(enc.minor_version);
    }

    /** Encodes as an encapsulation: the byte order octet, then the Any or its value. */
    private class CdrCodec extends org.omg.CORBA.LocalObject implements Codec {

        private final byte minor;

        CdrCodec(byte minor) {
            this.minor = minor;
        }

        public byte[] encode(Any data) {
            return encode(data, true);
        }

        public byte[] encode_value(Any data) {
            return encode(data, false);
        }

        private byte[] encode(Any data, boolean withType) {
            // Written as GIOP 1.minor, the version this codec was made for.
            CDROutputStream out = new CDROutputStream(orb, (byte) 1, minor);
            // The byte-order octet comes first, as every encapsulation requires. Decode consumes
            // it before reading.
            out.putEndian();
            if (withType)
                out.write_any(data);
            else
                data.write_value(out);
            byte[] b = out.toByteArray();
            // The bytes are copied out before the buffer is released.
            out.releaseBuffer();
            return b;
        }

        /** Data that does not read as an Any, or is longer, is a FormatMismatch. */
        public Any decode(byte[] data) throws FormatMismatch {
            Any a = decode(data, null);
            if (a == null)
                throw new FormatMismatch();
            return a;
        }

        /** Data that does not read as a value of the type, or is longer, is a TypeMismatch. */
        public Any decode_value(byte[] data, TypeCode tc) throws TypeMismatch {
            Any a = decode(data, tc);
            if (a == null)
                throw new TypeMismatch();
            return a;
        }

        /** The Any read, or null if the data does not read as one of exactly its length. */
        private Any decode(byte[] data, TypeCode tc) {
            try {
                CDRInputStream in = new CDRInputStream(orb, data, data.length, false);
                in.setGIOPVersion((byte) 1, minor);
                in.consumeEndian();
                // Without a TypeCode the data carries its own. With one, only the value is read.
                Any a = tc == null ? in.read_any() : orb.create_any();
                if (tc != null)
                    a.read_value(in, tc);
                // The whole array must be consumed; trailing bytes make a mismatch.
                return in.available() == 0 ? a : null;
            } catch (RuntimeException e) {
                if (ORBRas.isTrcLogging)
                    ORBRas.orbTrcLogger.trace(8208L, this, "decode", e.toString());
                return null;
            }
        }
    }
}
