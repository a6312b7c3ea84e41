package com.ibm.rmi.iiop;

import java.io.IOException;

/**
 * The body of an incoming GIOP message, read from the whole message buffer (alignment counts
 * from the GIOP header). Byte order and GIOP version come from the header; code sets and the
 * partner's ORB version from the connection.
 */
public class IIOPInputStream extends CDRInputStream {

    protected Connection conn;

    public IIOPInputStream() throws IOException {
    }

    /** The message in buf, read from just after its GIOP header. */
    public IIOPInputStream(Connection conn, byte[] buf) {
        // Byte 6 holds the GIOP flags; bit 0 set means little-endian. The size is the whole
        // buffer, header included.
        super(conn.getORB(), buf, buf.length, (buf[6] & 1) != 0);
        this.conn = conn;
        setGIOPVersion(buf[4], buf[5]);
        // The body starts after the 12-byte GIOP header. index counts from the start of the
        // buffer, so alignment counts from the header.
        index = 12;
        useConnectionCodeSets();
    }

    /** A Request in buf, its header read into message; the stream is left at the body. */
    public IIOPInputStream(Connection conn, byte[] buf, RequestMessage message) throws IOException {
        this(conn, buf);
        message.read(this, 0);
    }

    /** The request's stream format version is taken from its contexts (consumeServiceContexts). */
    public IIOPInputStream(Connection conn, byte[] buf, RequestMessage message, int streamFormatVersion)
            throws IOException {
        this(conn, buf, message);
    }

    public Connection getConnection() {
        return conn;
    }

    /** The GIOP version of the message (ServerRequestImpl's getGIOPMinor answers from its header). */
    final byte giopMajor() {
        return buf[4];
    }

    final byte giopMinor() {
        return buf[5];
    }

    int getMessageType() {
        return buf[7];
    }

    /** GIOP 1.2 bodies start on an 8-byte boundary (a message with no body may stop short). */
    void alignBody() {
        // Rounds up to a multiple of 8: index 20 gives 24, and 24 stays 24.
        int at = (index + 7) & ~7;
        // Never moves past the end of a message whose body is empty.
        if (at <= size)
            index = at;
    }

    /** The string at the read position, which stays where it was. */
    public String peekString() {
        int at = index;
        String s = read_string();
        // read_string advanced the position, so it is put back.
        index = at;
        return s;
    }

    /** Reads chars and wchars in the code sets negotiated on the connection, once there are. */
    void useConnectionCodeSets() {
        // A char code set of 0 means none has been negotiated yet, and the stream keeps its own. A
        // wchar set of 0 falls back to tcsWChar.
        if (conn.getCharCodeSet() != 0)
            setCodeSets(conn.getCharCodeSet(), conn.getWCharCodeSet() != 0 ? conn.getWCharCodeSet() : tcsWChar);
    }

    public short getPartnerMajor() {
        return conn.getPartnerMajor();
    }

    public short getPartnerMinor() {
        return conn.getPartnerMinor();
    }

    public short getPartnerExtended() {
        return conn.getPartnerExtended();
    }
}
