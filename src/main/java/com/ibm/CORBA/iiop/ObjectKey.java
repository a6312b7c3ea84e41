package com.ibm.CORBA.iiop;

/**
 * The object key of a reference. A key this ORB makes holds a magic word, the id of the server
 * subcontract that made it and the ORB's server id (big-endian ints), then the user key (an
 * object id). Any other key, such as an INS name, is kept as it came.
 */
public class ObjectKey {

    private static final int MAGIC = 0x4F52424B;

    private final byte[] bytes;

    public ObjectKey(byte[] bytes) {
        // Keeps the array itself; changing it later changes what equals and hashCode see.
        this.bytes = bytes;
    }

    public ObjectKey(int subcontractId, int serverId, byte[] userKey) {
        // Example: user key "7" gives 13 bytes: MAGIC at 0-3, the subcontract id at 4-7, the
        // server id at 8-11, '7' at 12.
        bytes = new byte[12 + userKey.length];
        putInt(0, MAGIC);
        putInt(4, subcontractId);
        putInt(8, serverId);
        System.arraycopy(userKey, 0, bytes, 12, userKey.length);
    }

    public byte[] getBytes() {
        return bytes;
    }

    /** The id of the subcontract that made this key, or -1 for a key this ORB did not make. */
    public int getSubcontractId() {
        // The length check comes first, so a short foreign key is never read past its end.
        return bytes.length >= 12 && getInt(0) == MAGIC ? getInt(4) : -1;
    }

    public int getServerId() {
        return getInt(8);
    }

    public byte[] getUserKey() {
        // Only for keys of this ORB; under 12 bytes the size is negative and this throws.
        byte[] b = new byte[bytes.length - 12];
        System.arraycopy(bytes, 12, b, 0, b.length);
        return b;
    }

    /** The part that names the adapter: all but the user key of this ORB's keys. */
    public byte[] getAdapterId() {
        byte[] b = new byte[getSubcontractId() < 0 ? bytes.length : 12];
        System.arraycopy(bytes, 0, b, 0, b.length);
        return b;
    }

    private void putInt(int at, int v) {
        for (int i = 0; i < 4; i++)
            bytes[at + i] = (byte) (v >>> (24 - 8 * i));
    }

    private int getInt(int at) {
        int v = 0;
        // The & 0xff stops a negative byte from spreading its sign over the int.
        for (int i = 0; i < 4; i++)
            v = (v << 8) | (bytes[at + i] & 0xff);
        return v;
    }

    public boolean equals(Object o) {
        return o instanceof ObjectKey && java.util.Arrays.equals(bytes, ((ObjectKey) o).bytes);
    }

    public int hashCode() {
        int h = 0;
        for (int i = 0; i < bytes.length; i++)
            h = 31 * h + bytes[i];
        return h;
    }

    public String toString() {
        return com.ibm.rmi.util.Utility.bytesToHexString(bytes);
    }
}
