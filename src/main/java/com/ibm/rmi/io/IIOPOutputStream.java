package com.ibm.rmi.io;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.util.MinorCodes;
import com.ibm.rmi.util.PartnerVersion;
import com.ibm.rmi.util.PartnerVersionUtil;
import com.ibm.rmi.util.RepositoryId;
import com.ibm.rmi.util.Utility;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotActiveException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;

import javax.rmi.CORBA.Util;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.portable.ValueOutputStream;
import org.omg.CORBA_2_3.portable.OutputStream;

/**
 * Writes the state of a Java object onto an ORB stream as RMI-IIOP says and as IIOPInputStream
 * reads it: the data of each serializable class from the topmost superclass down; a class with
 * writeObject prefixed by the stream format version and a boolean telling whether its default
 * fields were written (format 2 encloses the other data in a custom value); an Externalizable's
 * writeExternal data after a format octet; the length and elements of an array.
 */
public class IIOPOutputStream extends ObjectOutputStream {

    // Values for currentEnclose
    private final static int ENCLOSE_NONE  = 0; // enclosure not required
    private final static int ENCLOSE_START = 1; // no enclosure entered
    private final static int ENCLOSE_END   = 2; // enclosure entered

    /**
     * Arguments to writeObject.
     */
    private final Object[] writeObjectArglist = { this };

    /**
     * The ORB stream to write to.
     */
    private OutputStream orbStream;

    /**
     * Format version for custom marshalled data.
     */
    private byte formatVersion;

    /**
     * Object being written, and the class whose data is being written.
     */
    private Object currentObject = null;
    private ObjectStreamClass currentClassDesc = null;

    /**
     * The boolean of the custom header is written on the first write of
     * the class's writeObject: true if that write is the default fields.
     */
    private boolean headerPending = false;

    /**
     * Use a value enclosure for custom data of the current class ?
     */
    private int currentEnclose = ENCLOSE_NONE;

    /**
     * The fields set through putFields by the current writeObject.
     */
    private PutFieldImpl currentPutFields = null;

    public IIOPOutputStream() throws IOException {
    }

    /**
     * Writes the state of obj (whose value tag and repository id the ORB
     * stream has written) to out. A nested value in the same stream comes
     * back here and leaves the state of the outer one as it was.
     */
    final void simpleWriteObject(org.omg.CORBA.portable.OutputStream out, Serializable obj, byte version)
    {
        // Only stream format versions 1 and 2.
        if (version < 1 || version > 2)
            throw new BAD_PARAM("Stream format version " + version + " not supported",
                                MinorCodes.INVALID_STREAM_FORMAT_1, CompletionStatus.COMPLETED_MAYBE);

        // Format 2 needs start_value and end_value for the custom enclosure.
        if (version > 1 && !(out instanceof ValueOutputStream))
            throw new BAD_PARAM("ORB stream does not support format version",
                                MinorCodes.NOT_VALUE_OUTPUT_STREAM, CompletionStatus.COMPLETED_MAYBE);

        // A writeObject that writes a value re-enters here on this same instance. The outer state
        // is saved and restored in finally, even when an exception is thrown.
        OutputStream prevStream = orbStream;
        byte prevVersion = formatVersion;
        Object prevObject = currentObject;
        ObjectStreamClass prevClassDesc = currentClassDesc;
        boolean prevHeaderPending = headerPending;
        int prevEnclose = currentEnclose;
        PutFieldImpl prevPutFields = currentPutFields;

        orbStream = (OutputStream) out;
        formatVersion = version;
        // A nested object starts with nothing pending. Otherwise it would write the outer class's
        // header boolean or enclosure.
        headerPending = false;
        currentEnclose = ENCLOSE_NONE;

        try {
            Class cl = obj.getClass();

            if (cl.isArray()) {
                writeArray(obj, cl);
            } else {
                ObjectStreamClass osc = ObjectStreamClass.lookup(cl);

                if (osc.isExternalizable()) {
                    // Format octet 1, then the writeExternal data. Those writes go through this
                    // stream with no header or enclosure pending, so they are written inline.
                    orbStream.write_octet((byte)1);
                    ((Externalizable)obj).writeExternal(this);
                } else
                    outputObject(obj, osc);
            }
        } catch (IOException ex) {
            ORBRas.orbTrcLogger.exception(4104L, this, "simpleWriteObject:117", ex);
            // IOException surfaces as MARSHAL, COMPLETED_NO.
            throw new MARSHAL(ex.toString(), MinorCodes.UNSPECIFIED_MARSHAL_52, CompletionStatus.COMPLETED_NO);
        } finally {
            orbStream = prevStream;
            formatVersion = prevVersion;
            currentObject = prevObject;
            currentClassDesc = prevClassDesc;
            headerPending = prevHeaderPending;
            currentEnclose = prevEnclose;
            currentPutFields = prevPutFields;
        }
    }

    /**
     * Writes the data of each serializable class, superclass data first.
     */
    private void outputObject(Object obj, ObjectStreamClass classDesc)
        throws IOException
    {
        ObjectStreamClass superDesc = classDesc.getSuperclass();
        // Recursing first writes the topmost serializable superclass before its subclasses.
        // Non-serializable superclasses write nothing.
        if (superDesc != null && superDesc.isSerializable())
            outputObject(obj, superDesc);

        // Set for each class, so defaultWriteObject and putFields act on the class whose
        // writeObject is running.
        currentObject = obj;
        currentClassDesc = classDesc;

        if (classDesc.hasWriteObject())
            invokeObjectWriter(obj, classDesc);
        else
            outputClassFields(obj, classDesc.getFieldsNoCopy());
    }

    /**
     * Writes the custom header and runs the class's writeObject.
     */
    private void invokeObjectWriter(Object obj, ObjectStreamClass classDesc)
        throws IOException
    {
        // Custom header: the format version octet now; the boolean waits for the first write.
        orbStream.write_octet(formatVersion);
        headerPending = true;
        // In format 1 custom data goes inline, with no enclosure.
        currentEnclose = formatVersion >= 2 ? ENCLOSE_START : ENCLOSE_NONE;
        // putFields values never carry over from another class.
        currentPutFields = null;

        try {
            classDesc.writeObjectMethod.invoke(obj, writeObjectArglist);
        } catch (InvocationTargetException e) {
            Throwable tgt = e.getTargetException();

            // The exception writeObject threw is rethrown as it was.
            if (tgt instanceof IOException)
                throw (IOException)tgt;
            else if (tgt instanceof RuntimeException)
                throw (RuntimeException)tgt;
            else if (tgt instanceof Error)
                throw (Error)tgt;
            else
                throw new Error("internal error");
        } catch (IllegalAccessException e) {
            throw new InvalidClassException(classDesc.getName(), e.toString());
        }

        // Complete the custom data: the header's boolean if nothing was
        // written, and in format 2 the enclosure, or a null value in its
        // place where there was no custom data.
        writeHeaderFlag(false);
        // ENCLOSE_START still set means writeObject wrote no custom data, and a null value stands
        // in for the enclosure. ENCLOSE_END closes the enclosure that was opened.
        if (currentEnclose == ENCLOSE_START)
            orbStream.write_value((Serializable)null);
        else if (currentEnclose == ENCLOSE_END)
            ((ValueOutputStream)orbStream).end_value();

        // Writes after this class's writeObject must not open or close an enclosure.
        currentEnclose = ENCLOSE_NONE;
    }

    /**
     * Writes the serializable fields of a class from the object.
     */
    private void outputClassFields(Object obj, ObjectStreamField[] fields)
        throws IOException
    {
        for (int i = 0; i < fields.length; i++) {
            Object value = null;

            try {
                // A field with no reflective Field is written with no value: 0 or false for a
                // primitive, null for an object.
                if (fields[i].getField() != null)
                    value = fields[i].getField().get(obj);
            } catch (IllegalAccessException e) {
                throw new InvalidClassException(fields[i].getClazz().getName(), e.toString());
            }

            writeField(fields[i], value);
        }
    }

    /**
     * Writes one field; a primitive field without a value is written as 0.
     */
    private void writeField(ObjectStreamField field, Object value)
    {
        if (!field.isPrimitive()) {
            writeObjectField(field.getObjectStreamClass(), value);
            return;
        }

        if (value == null)
            value = Array.get(Array.newInstance(field.getType(), 1), 0);

        // Java to IDL: int is long, long is longlong, byte is octet, char is wchar.
        switch (field.getTypeCode()) {
            case 'Z' : orbStream.write_boolean(((Boolean)value).booleanValue()); break;
            case 'B' : orbStream.write_octet(((Number)value).byteValue()); break;
            case 'C' : orbStream.write_wchar(((Character)value).charValue()); break;
            case 'S' : orbStream.write_short(((Number)value).shortValue()); break;
            case 'I' : orbStream.write_long(((Number)value).intValue()); break;
            case 'J' : orbStream.write_longlong(((Number)value).longValue()); break;
            case 'F' : orbStream.write_float(((Number)value).floatValue()); break;
            case 'D' : orbStream.write_double(((Number)value).doubleValue()); break;
            default : throw new IllegalArgumentException("field is not a primitive");
        }
    }

    /**
     * Writes an object as its declared type says: value, object
     * reference, abstract interface or any.
     */
    private void writeObjectField(ClassDescription desc, Object value)
    {
        if (desc.isValueType()) {
            // null is allowed and written as a null value.
            if (value != null && !(value instanceof Serializable))
                Utility.throwNotSerializableForCorba(value.getClass().getName());
            orbStream.write_value((Serializable)value, desc.getType());
        } else if (desc.isRemoteInterface()) {
            Util.writeRemoteObject(orbStream, value);
        } else if (desc.isAbstractInterface()) {
            Util.writeAbstractObject(orbStream, value);
        } else
            Util.writeAny(orbStream, value);
    }

    /**
     * Writes the length and the elements of an array.
     */
    private void writeArray(Object array, Class cl)
    {
        int length = Array.getLength(array);
        // The length goes first; the reader sizes the array from it.
        orbStream.write_ulong(length);

        // Object arrays are written element by element as their component type says. Primitive
        // arrays go in one call. The last branch is char[]: chars for partners that use the old
        // char form, wchars otherwise.
        if (array instanceof Object[]) {
            ObjectStreamClass desc = ObjectStreamClass.lookup(cl.getComponentType());
            for (int i = 0; i < length; i++)
                writeObjectField(desc, ((Object[])array)[i]);
        } else if (array instanceof int[])
            orbStream.write_long_array((int[])array, 0, length);
        else if (array instanceof byte[])
            orbStream.write_octet_array((byte[])array, 0, length);
        else if (array instanceof boolean[])
            orbStream.write_boolean_array((boolean[])array, 0, length);
        else if (array instanceof long[])
            orbStream.write_longlong_array((long[])array, 0, length);
        else if (array instanceof float[])
            orbStream.write_float_array((float[])array, 0, length);
        else if (array instanceof double[])
            orbStream.write_double_array((double[])array, 0, length);
        else if (array instanceof short[])
            orbStream.write_short_array((short[])array, 0, length);
        else if (orbStream instanceof PartnerVersion
                 && PartnerVersionUtil.useOldChar(((PartnerVersion)orbStream).getPartnerMajor(),
                                                  ((PartnerVersion)orbStream).getPartnerMinor()))
            orbStream.write_char_array((char[])array, 0, length);
        else
            orbStream.write_wchar_array((char[])array, 0, length);
    }

    /**
     * Custom data goes after the custom header and, in format 2, into the
     * enclosing custom value, which is begun with the first write.
     */
    private void startEnclosure() {
        // Custom data written before any default fields makes the header boolean false.
        writeHeaderFlag(false);

        // The enclosure opens once, at the first write. substring(4) drops the class id's leading
        // "RMI:", so "RMI:p.C" gives "RMI:org.omg.custom.p.C".
        if (currentEnclose == ENCLOSE_START) {
            ((ValueOutputStream)orbStream).start_value("RMI:org.omg.custom."
                + RepositoryId.createForJavaType(currentClassDesc.forClass()).substring(4));
            currentEnclose = ENCLOSE_END;
        }
    }

    /**
     * Writes the boolean of the custom header, if it is still due.
     */
    private void writeHeaderFlag(boolean defaultsWritten) {
        // Written at most once per writeObject: by the first write, or as false at its end.
        if (headerPending) {
            orbStream.write_boolean(defaultsWritten);
            headerPending = false;
        }
    }

    /**
     * Writes an object as an abstract interface, as readObject reads it.
     */
    protected final void writeObjectOverride(Object obj) throws IOException {
        // Objects written in writeObject are custom data too, so they open the enclosure.
        startEnclosure();
        Util.writeAbstractObject(orbStream, obj);
    }

    /**
     * Writes the non-static, non-transient fields of the current class.
     * May only be called from the class's writeObject method.
     */
    public final void defaultWriteObject() throws IOException {
        // Null outside simpleWriteObject.
        if (currentObject == null || currentClassDesc == null)
            throw new NotActiveException("defaultWriteObject");

        // true only if this is the first write of the writeObject. After other data the boolean
        // has already gone out as false.
        writeHeaderFlag(true);

        outputClassFields(currentObject, currentClassDesc.getFieldsNoCopy());
    }

    /**
     * The fields to write with writeFields, set by name.
     */
    public final ObjectOutputStream.PutField putFields() throws IOException {
        if (currentObject == null || currentClassDesc == null)
            throw new NotActiveException("putFields");

        // Repeated calls within one writeObject return the same object.
        if (currentPutFields == null)
            currentPutFields = new PutFieldImpl(currentClassDesc.getFieldsNoCopy());
        return currentPutFields;
    }

    /**
     * Writes the fields set with putFields, as defaultWriteObject does.
     */
    public final void writeFields() throws IOException {
        // putFields must come first, within the same writeObject.
        if (currentPutFields == null)
            throw new NotActiveException("writeFields");

        writeHeaderFlag(true);

        // Fields never put are written as 0, false or null.
        for (int i = 0; i < currentPutFields.fields.length; i++)
            writeField(currentPutFields.fields[i], currentPutFields.values[i]);
    }

    public final void write(int b) throws IOException {
        startEnclosure();
        orbStream.write_octet((byte)b);
    }

    public final void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    public final void write(byte[] b, int off, int len) throws IOException {
        startEnclosure();
        orbStream.write_octet_array(b, off, len);
    }

    public final void writeBoolean(boolean v) throws IOException {
        startEnclosure();
        orbStream.write_boolean(v);
    }

    public final void writeByte(int v) throws IOException {
        startEnclosure();
        orbStream.write_octet((byte)v);
    }

    public final void writeShort(int v) throws IOException {
        startEnclosure();
        orbStream.write_short((short)v);
    }

    public final void writeChar(int v) throws IOException {
        startEnclosure();
        orbStream.write_wchar((char)v);
    }

    public final void writeInt(int v) throws IOException {
        startEnclosure();
        orbStream.write_long(v);
    }

    public final void writeLong(long v) throws IOException {
        startEnclosure();
        orbStream.write_longlong(v);
    }

    public final void writeFloat(float v) throws IOException {
        startEnclosure();
        orbStream.write_float(v);
    }

    public final void writeDouble(double v) throws IOException {
        startEnclosure();
        orbStream.write_double(v);
    }

    /**
     * Writes the low byte of each char.
     */
    public final void writeBytes(String s) throws IOException {
        byte[] b = new byte[s.length()];
        s.getBytes(0, b.length, b, 0);
        // Only the bytes are written, with no length.
        write(b, 0, b.length);
    }

    public final void writeChars(String s) throws IOException {
        for (int i = 0; i < s.length(); i++)
            writeChar(s.charAt(i));
    }

    /**
     * Partners that send Java chars as IDL chars get a string, all
     * others a wstring.
     */
    public final void writeUTF(String s) throws IOException {
        startEnclosure();

        // A stream with no partner version gets a wstring.
        if (orbStream instanceof PartnerVersion
            && PartnerVersionUtil.sendJavaCharAsIDLChar(((PartnerVersion)orbStream).getPartnerMajor(),
                                                        ((PartnerVersion)orbStream).getPartnerMinor()))
            orbStream.write_string(s);
        else
            orbStream.write_wstring(s);
    }

    /**
     * Has an empty body because the orb stream is used.
     */
    public final void flush() throws IOException {
        // do nothing
    }

    /**
     * Has an empty body because the orb stream is used.
     */
    public final void close() throws IOException {
        // do nothing
    }

    /**
     * Not supported.
     */
    public final void reset() throws IOException {
        throw new IOException("Method reset not supported");
    }

    private class PutFieldImpl extends ObjectOutputStream.PutField {

        final ObjectStreamField[] fields;
        final Object[] values;

        PutFieldImpl(ObjectStreamField[] fields) {
            this.fields = fields;
            values = new Object[fields.length];
        }

        /**
         * An unknown name throws IllegalArgumentException. Putting a name twice keeps the last
         * value.
         */
        public void put(String name, Object value) {
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getName().equals(name)) {
                    values[i] = value;
                    return;
                }
            }
            throw new IllegalArgumentException("No such field " + name);
        }

        public void put(String name, boolean value) { put(name, new Boolean(value)); }
        public void put(String name, byte value) { put(name, new Byte(value)); }
        public void put(String name, char value) { put(name, new Character(value)); }
        public void put(String name, short value) { put(name, new Short(value)); }
        public void put(String name, int value) { put(name, new Integer(value)); }
        public void put(String name, long value) { put(name, new Long(value)); }
        public void put(String name, float value) { put(name, new Float(value)); }
        public void put(String name, double value) { put(name, new Double(value)); }

        public void write(ObjectOutput out) throws IOException {
            // Fields are written through writeFields instead.
            throw new NO_IMPLEMENT("write() not implemented", 1229125892, CompletionStatus.COMPLETED_NO);
        }
    }
}
