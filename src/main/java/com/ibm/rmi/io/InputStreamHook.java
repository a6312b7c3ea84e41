package com.ibm.rmi.io;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;

/**
 * The ObjectInputStream that custom readObject methods see while IIOPInputStream reads a value;
 * readFields serves the fields IIOPInputStream reads into a table keyed by name.
 */
public abstract class InputStreamHook extends ObjectInputStream {

    public InputStreamHook() throws IOException {
        super();
    }

    /** Stands in the table of fields for a field that came as null. */
    protected static final Object NULL_FIELD = new Object();

    /**
     * Reads the serializable fields of the class being read, by name; fields that are not in the
     * stream are absent.
     */
    protected abstract Hashtable readClassFields() throws IOException, ClassNotFoundException;

    /** The class whose readObject is running. */
    protected abstract Class currentClass();

    public GetField readFields() throws IOException, ClassNotFoundException {
        // Both are taken here, so the table is read once when readFields is called, and the
        // returned object answers from it after the stream has moved on.
        final Class cl = currentClass();
        final Hashtable fields = readClassFields();

        return new GetField() {
            public java.io.ObjectStreamClass getObjectStreamClass() {
                return java.io.ObjectStreamClass.lookup(cl);
            }

            public boolean defaulted(String name) {
                // A field sent as null is stored as NULL_FIELD, so it still counts as present and
                // not defaulted.
                return !fields.containsKey(name);
            }

            public boolean get(String name, boolean val) {
                Object v = fields.get(name);
                // An absent field gives the caller's default. A present one must hold the matching
                // wrapper (Boolean here), or the cast throws ClassCastException.
                return v == null ? val : ((Boolean) v).booleanValue();
            }

            public byte get(String name, byte val) {
                Object v = fields.get(name);
                return v == null ? val : ((Byte) v).byteValue();
            }

            public char get(String name, char val) {
                Object v = fields.get(name);
                return v == null ? val : ((Character) v).charValue();
            }

            public short get(String name, short val) {
                Object v = fields.get(name);
                return v == null ? val : ((Short) v).shortValue();
            }

            public int get(String name, int val) {
                Object v = fields.get(name);
                return v == null ? val : ((Integer) v).intValue();
            }

            public long get(String name, long val) {
                Object v = fields.get(name);
                return v == null ? val : ((Long) v).longValue();
            }

            public float get(String name, float val) {
                Object v = fields.get(name);
                return v == null ? val : ((Float) v).floatValue();
            }

            public double get(String name, double val) {
                Object v = fields.get(name);
                return v == null ? val : ((Double) v).doubleValue();
            }

            public Object get(String name, Object val) {
                Object v = fields.get(name);
                // There are three cases: absent gives val, NULL_FIELD gives null, and anything
                // else is returned as read. A Hashtable cannot hold null values, so the marker is
                // needed to tell a sent null from a missing field.
                return v == null ? val : v == NULL_FIELD ? null : v;
            }
        };
    }
}
