package com.ibm.rmi.iiop;

/**
 * An outgoing GIOP message: the 12-byte GIOP header and the message header, then the body the
 * caller marshals. From GIOP 1.2, with a FragmentSize, a full buffer leaves as a fragment and the
 * buffer goes on with a Fragment header; send writes the last piece. Positions (get_offset) leave
 * out the Fragment headers, as the reader joins the fragments without them.
 */
public class IIOPOutputStream extends CDROutputStream {

    protected Connection conn;

    protected Message message;

    /** A cancelled message is never written, neither its fragments nor its last piece. */
    protected boolean cancelled;

    private boolean fragmentSent;

    public IIOPOutputStream(Connection conn, Message message, int type) {
        super(conn.getORB(), false);
        this.conn = conn;
        this.message = message;
        setGIOPVersion(message.getGIOPMajor(), message.getGIOPMinor(), true);
        write_octet((byte) 'G');
        write_octet((byte) 'I');
        write_octet((byte) 'O');
        write_octet((byte) 'P');
        write_octet(message.getGIOPMajor());
        write_octet(message.getGIOPMinor());
        write_octet((byte) 0); // flags: big-endian
        write_octet((byte) type);
        write_ulong(0); // size, set when sent
        message.write(this, type);
    }

    public Connection getConnection() {
        return conn;
    }

    public Message getMessage() {
        return message;
    }

    /** Writes the message (or its last fragment) to the connection and frees the buffer. */
    public void send() {
        if (!cancelled)
            write(false);
        releaseBuffer();
    }

    protected void sendFragment() {
        if (!cancelled)
            write(true);
        fragmentSent = true;
        int position = offset + size;
        buf[6] = 0;
        buf[7] = 7; // Fragment, GIOP 1.2: the header and the request id
        putInt(12, message.getRequestId());
        size = 16;
        offset = position - size;
    }

    private void write(boolean more) {
        buf[6] = (byte) (more ? 2 : 0);
        putInt(8, size - 12);
        conn.write(buf, size, !fragmentSent);
    }

    private void putInt(int at, int v) {
        for (int i = 0; i < 4; i++)
            buf[at + i] = (byte) (v >>> (24 - 8 * i));
    }
}
