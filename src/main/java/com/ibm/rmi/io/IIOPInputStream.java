package com.ibm.rmi.io;

import com.ibm.CORBA.iiop.IOInputStream;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.jvm.ExtendedSystem;
import com.ibm.org.omg.CORBA.ValueDefPackage.FullValueDescription;
import com.ibm.org.omg.SendingContext.CodeBase;
import com.ibm.rmi.iiop.CDRInputStream;
import com.ibm.rmi.util.PartnerVersion;
import com.ibm.rmi.util.PartnerVersionUtil;
import com.ibm.rmi.util.MinorCodes;
import com.ibm.rmi.util.RepositoryId;
import com.ibm.rmi.util.Utility;

import java.io.EOFException;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.InvalidObjectException;
import java.io.NotActiveException;
import java.io.ObjectInputValidation;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import javax.rmi.CORBA.Util;
import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.portable.IndirectionException;
import org.omg.CORBA.portable.ValueInputStream;
import org.omg.CORBA_2_3.portable.InputStream;

public class IIOPInputStream extends InputStreamHook implements IOInputStream {
    private static final String thisClassName = "com.ibm.rmi.io.IIOPInputStream";

    /**
     * Set to true to use the portable interface instead  
     * of the com.ibm.rmi.iiop.CDRInputStream.<br>
     */
    public static boolean usePortableInterface = false;
    /**
     * Test switch: when true, every Serializable value is read with the sender's full value
     * descriptions.
     */
    private static boolean useFVDOnly = false;

    /**
     * Arguments to readObject.
     */
    private final Object[] readObjectArglist = { this };

    /**
     * The ORB stream to read from.
     */
    private InputStream orbStream;

    /**
     * Format version on sender's side.
     */
    private byte formatVersion;

    /**
     * The ORB stream to read from as ORB stream.
     */
    private CDRInputStream orbStream2;

    /**
     * The ORB stream to read from as value type stream.
     */
    private ValueInputStream vStream;

    /**
     * The map from offset in data stream to the corresponding object.
     */
    protected Hashtable marshalledObjectTable = null;

    /**
     * The sending context, used to obtain the sender's full value
     * descriptions.
     */
    private CodeBase cbSender;

    /**
     * Object to be read.  We save the object so that we can reference it
     * from the "defaultReadObject" method.
     */
    private Object currentObject = null;

    /**
     * The wrapper class descriptor for the current object.
     */
    private ObjectStreamClass currentClassDesc = null;

    /**
     * The wrapper class descriptor for an object implementing readResolve.
     */
    private ObjectStreamClass readResolveClassDesc = null;

    /**
     * The java data stream's offset in bytes.
     */
    private int currentOffset;

    /**
     * The FullValueDescription for the current object.
     */
    private FullValueDescription currentFVD = null;

    /**
     * A stack used to save reads interrupted by a nested value read.
     */
    private PendingReadStack pendingReadStack = new PendingReadStack();

    /**
     * The wrapper class for a ValueMember 
     */
    private ValueMemberWrapper wrapper = new ValueMemberWrapper();

    // Values for currentEnclose
    private final static int ENCLOSE_NONE  = 0; // enclosure not required
    /**
     * START means the format-2 enclosure around custom data has not been entered yet;
     * startEnclosure enters it on the first custom read. END means it has been entered and
     * endEnclosure must close it. EMPTY means the sender wrote no custom data, so any custom read
     * fails with CUSTOM_MARSHAL_STREAM_END.
     */
    private final static int ENCLOSE_START = 1; // no enclosure entered
    private final static int ENCLOSE_END   = 2; // enclosure entered
    private final static int ENCLOSE_EMPTY = 3; // throw empty OptionalDataExc

    /**
     * Use value enclosures for current defaultReadObject ?
     */
    private int currentEnclose = ENCLOSE_NONE;

    /**
     * The sorted list of ObjectInputValidation code to be executed
     */
    private Vector callbacks = null;

    /**
     * Whether the stream is in use.
     */
    private boolean inUse = false;

    private static Method methodAllocateNewObject = null;

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class serializableClass;
    static Class objectClass;
    static Class objectInputStreamClass;
    static Class classClass;

    // This initializes the methodAllocateNewObject field.
    static {
        // Looks up the static allocateNewObject(Class, Class) on ObjectInputStream. If it is
        // absent, not static or not reachable, methodAllocateNewObject stays null and
        // allocateNewObject uses the fallback.
        try {
            if(objectInputStreamClass == null)
                objectInputStreamClass = classForName("java.io.ObjectInputStream");
            if(classClass == null)
                classClass = classForName("java.lang.Class");
            methodAllocateNewObject = objectInputStreamClass.getDeclaredMethod(
                    "allocateNewObject",
                    new Class[] { classClass, classClass }
            );

            // The method is invoked with a null target, which works only for a static method.
            if (!Modifier.isStatic(methodAllocateNewObject.getModifiers()))
                methodAllocateNewObject = null;
            else 
                if (!methodAllocateNewObject.isAccessible())
                    AccessController.doPrivileged(new PrivilegedAction() {
                        public Object run() {
                            methodAllocateNewObject.setAccessible(true);
                            return null;
                        }
                    });
        } catch (NoSuchMethodException e) {
            ORBRas.orbTrcLogger.exception(4104L,
                thisClassName,"<clinit>:2215", e);
            methodAllocateNewObject = null;
        } catch (SecurityException e) {
            ORBRas.orbTrcLogger.exception(4104L,
                thisClassName,"<clinit>:2223", e);
            methodAllocateNewObject = null;
        }
    }


    public static void setTestFVDFlag(boolean value) {
        useFVDOnly = value;
    }

    /**
     * Create an IIOPInputStream.
     */
    public IIOPInputStream() throws IOException {
    }

    /**
     * Sets the ORB stream to read from.
     */
    public final void setOrbStream(InputStream orbStream) {
        // orbStream2 selects the fast path. When it is null, reads go through the portable
        // interface and resolve indirections with marshalledObjectTable.
        this.orbStream = orbStream;
        if (orbStream instanceof CDRInputStream) {
            this.orbStream2 = (CDRInputStream) orbStream;
            this.vStream = (ValueInputStream)orbStream;
        } else if (orbStream instanceof ValueInputStream) {
            this.vStream = (ValueInputStream)orbStream;
        }

        // Forces the portable path even for the ORB's own stream. vStream is kept so that format-2
        // enclosures still work.
        if(usePortableInterface)
            this.orbStream2 = null;

    }

    /**
     * Sets the sending context run time.
     */
    public final void setSender(CodeBase cbSender) {
        this.cbSender = cbSender;
    }

    /**
     * Sets the format version on the sender's side.
     */
    private void setFormatVersion(byte formatVersion) {
        // The version is stored before it is checked. Versions above 2 are rejected, and version 2
        // needs a ValueInputStream because its enclosures are opened with start_value and
        // end_value.
        this.formatVersion = formatVersion;

        if (formatVersion > 2) 
            throw new MARSHAL("Requested stream format not supported",
                              MinorCodes.INVALID_STREAM_FORMAT_2,
                              CompletionStatus.COMPLETED_MAYBE);

        if (formatVersion > 1 && vStream == null) 
            throw new BAD_PARAM("ORB stream does not support format version",
                                MinorCodes.NOT_VALUE_INPUT_STREAM,
                                CompletionStatus.COMPLETED_MAYBE);
    }

    /**
     * Reads serializable fields from the stream.
     */
    protected Hashtable readClassFields() 
        throws IOException, ClassNotFoundException 
    {
        // Clear enclosure flag (if any)
        int enclose = currentEnclose;
        // Same reason as in defaultReadObject: fields are read outside the custom data enclosure.
        currentEnclose = ENCLOSE_NONE;

        // Read the serializable fields using the information saved 
        // by the sending context (if it exists).
        Hashtable fieldtable;
        if (currentFVD != null)
	    fieldtable = readClassFields(currentFVD.members);
        else 
	    fieldtable = readClassFields(currentClassDesc.getFieldsNoCopy());

        // Restore enclosure flag (if any)
        currentEnclose = enclose;

        return fieldtable;
    }

    protected Class currentClass() {
        return currentClassDesc.forClass();
    }

    /**
     * The implementation of the <code>readObject</code> method in
     * <code>ObjectInputStream</code>.
     *
     * Deserializes a Java object from this input stream.
     */
    public final Object readObjectDelegate() 
        throws IOException, ClassNotFoundException 
    {
        // Enters a pending enclosure, or throws end of data when the sender wrote no custom data.
        // This happens before the nested object is read.
        startEnclosure();

        // Save enclosure flag (if any)
        int enclose = currentEnclose;

        Object obj = null;

        // If there are any exceptions we don't want to loose the value
        // set by a nested call.
        try {

            // Without the ORB's own stream, indirections come back as IndirectionException and are
            // resolved through marshalledObjectTable, which addToCache fills.
            if (orbStream2 == null) {
                try {
                    obj = orbStream.read_abstract_interface();
                } catch (IndirectionException e) {
                    Integer offset = new Integer(e.offset);
                    obj = marshalledObjectTable.get(offset);
                }
            } else {
                obj = orbStream2.fast_read_abstract_interface();

                if (obj == CDRInputStream.PENDING_READ) {

                    // Need these because there might be a nested
                    // call to the same method (if there was a call to
                    // this implementation from writeObject).

                    boolean isChunked    = orbStream2.getPrevIsChunked();
                    // Nested reads overwrite currentOffset, so the offset is copied to a local
                    // before resuming. It is needed for post-read processing.
                    this.currentOffset   = orbStream2.getValueIndirection();
                    int currentOffsetTmp = this.currentOffset;

                    // The break keeps the loop below from resuming steps of an enclosing read.
                    if (!pendingReadStack.isEmpty())
                        pendingReadStack.addRecursionBreak();

                    obj  =  simpleReadObjectLoop(obj);
                    // If readResolve replaces the value, the replacement is also stored at offset,
                    // so later indirections to that offset see the replacement.
                    obj = doPostReadProcessing(obj, isChunked, 
                                               currentOffsetTmp);

                }
            }

        } catch (org.omg.CORBA.MARSHAL ex) {

            // End of custom data becomes an OptionalDataException with eof true, as for a standard
            // ObjectInputStream. The enclosure state is restored first so the caller can keep
            // reading.
            if (ex.minor == MinorCodes.CUSTOM_MARSHAL_STREAM_END) {

                currentEnclose = enclose;
                throw getOptionalDataException(true);
            } else
                throw ex;

        }

        // Restore enclosure flag (if any)
        currentEnclose = enclose;

        return obj;
    }


    /**
     * Reads a value of the declared class, or, if no class is given,
     * of the type named by the repository ID.
     *
     * @param declClass The declared class
     * @param repID The repository ID
     * @return The local instance
     */
    private Object simpleReadObjectInternal(Class declClass, String repID)
    throws ClassNotFoundException, IOException
    {
        // With no declared class the value's type is unknown locally. A sequence is skipped, and
        // anything else is read through the sender's descriptions with no local class, so it is
        // consumed and yields null.
        if(declClass == null) {
            RepositoryId rid = RepositoryId.cache.getId(repID);
            if(rid.isSequence())
               return readArray(declClass);

            return inputObjectFVD(null, repID, null);
        }

        // Arrays are checked before the descriptor lookup. Externalizable is checked before
        // Serializable because an Externalizable class is also Serializable.
        if(declClass.isArray())
             return readArray(declClass);

        ObjectStreamClass osc = ObjectStreamClass.lookup(declClass);

        if(osc.isExternalizable())
            return readExternalizable(osc, declClass);

        return readSerializable(osc, repID);
    }

    public final Object simpleReadObject(Class declClass, String repID, int offset)
    {
        if(ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.entry(4100L, this, "simpleReadObject304", declClass);

        // currentOffset is the key addToCache uses for the object about to be allocated.
        currentOffset = offset;

        boolean localInUse = false;

        // Only the call that switches inUse on runs doValidation. inUse stays true until
        // clearStream, so nested and later calls never run the validations.
        if(!inUse) {
            localInUse = true;
            inUse = true;
        }

        Object obj = null;

        try {
            if (!pendingReadStack.isEmpty())
                pendingReadStack.addRecursionBreak();

            obj = simpleReadObjectInternal(declClass, repID);
            obj = simpleReadObjectLoop(obj);

            // readResolve runs after the loop, once the whole object graph of this value has been
            // read.
            if (readResolveClassDesc != null) 
                obj = readResolveClassDesc.readResolve(obj);

            // Do any post-read validation when the
            // outermost object is finished.
            if(localInUse)
                doValidation();

        } catch ( ClassNotFoundException ex ) {
            // Checked failures become MARSHAL with COMPLETED_NO because this method declares no
            // checked exceptions.
            ORBRas.orbTrcLogger.exception(4104L, this, "simpleReadObject:336", ex);
            throw new MARSHAL(ex.getMessage(), MinorCodes.UNSPECIFIED_MARSHAL_47, CompletionStatus.COMPLETED_NO);
        } catch ( IOException ex ) {
            ORBRas.orbTrcLogger.exception(4104L, this, "simpleReadObject:344", ex);
            throw new MARSHAL(ex.getMessage(), MinorCodes.UNSPECIFIED_MARSHAL_48, CompletionStatus.COMPLETED_NO);
        }

        if(ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.exit(4100L, this, "simpleReadObject:354", 
                    obj == null ? null : obj.getClass());
        return obj;
    }

    /**
     * Drives deferred reads until the stack is empty or a recursion break is reached. A
     * PENDING_READ result means the CDR stream has parsed a value header but not its body. In that
     * case the value is read here and the loop tests again, because reading it may itself yield
     * PENDING_READ.
     */
    private Object simpleReadObjectLoop(Object obj)
        throws ClassNotFoundException, IOException
    {
        while (true) {

            if (obj == CDRInputStream.PENDING_READ) {

                String repositoryId = orbStream2.getRepositoryIDString();
                obj = simpleReadObjectInternal(orbStream2.getValueClass(), repositoryId);

                continue; // Need to test for PENDING_READ again.
            }

            // Every nested entry point pushes a recursion break before its own entries when the
            // stack is not empty. Stopping there keeps this call from resuming steps that belong
            // to an outer loop still on the Java call stack.
            PendingRead pendingRead = pendingReadStack.getNextPendingRead();
            if (pendingRead == null || pendingRead.isRecursionBreak())
                return obj;

            obj = continueSimpleReadObject(obj, pendingRead);

        }
    }


    /**
     * Resumes one deferred step and returns its result. That result may itself be PENDING_READ.
     * For SUBCLASS and BEGIN_FIELDS the incoming value is ignored and the next class level or the
     * field list is started. For the resume types, value is the nested value that has just
     * finished.
     */
    private final Object continueSimpleReadObject(Object value, 
        PendingRead pendingRead)
        throws IOException, ClassNotFoundException
    {

        Object obj         = pendingRead.obj;
        ObjectStreamClass  classDesc = pendingRead.classDesc;
        FullValueDescription fvd   = pendingRead.fvd;

        if (pendingRead.isSubclass()) {

            if (fvd == null)
                return inputObjectUsingClassDesc(obj, classDesc);
            else
                return inputObjectUsingFVD(obj, fvd, classDesc);

        } else if (pendingRead.isBeginFields()) {

            if (fvd == null)
                return inputClassFields(obj, classDesc, 0);
            else
                return inputClassFields(obj, classDesc, fvd, 0);

        }

        // Post-read processing is applied only when a nested value has completed. That is the case
        // only for the resume types, which reach this line.
        value = doPostReadProcessing(value, pendingRead.isChunked, pendingRead.offset);
        int index = pendingRead.index;

        // Without an FVD, index is the position in the local field list and reading continues at
        // the next local field. With an FVD, index is the local field that receives the value, and
        // fvdIndex is the position in the sender's member list where reading continues.
        if (pendingRead.isResumeFields()) {

            inputObjectField(obj, value, classDesc.getFieldsNoCopy()[index] );

            if (fvd == null) {

                index += 1;
                return inputClassFields(obj, classDesc, index);

            } else {

                int fvdIndex = pendingRead.fvdIndex;
                fvdIndex += 1;

                return inputClassFields(obj, classDesc, fvd, fvdIndex);

            }

        } else if (pendingRead.isResumeArray()) {

            Object[] array = (Object[]) obj;

            // A null array means a skipped array, and index then counts the elements still to
            // skip. skipArray pushes i while counting down, so when a skip of 3 elements defers on
            // its first element, index 3 resumes with 2 left.
            if (array != null) {

                array[index] = value;
                index        += 1;

            } else
                index        -= 1;

            return inputArray(array, classDesc, index);

        }

        throw new MARSHAL("Unknown PendingRead type", MinorCodes.UNSPECIFIED_MARSHAL_65, 
                          CompletionStatus.COMPLETED_NO);
    }


    /**
     * Runs the registered callbacks in descending priority. For priorities 5, 10 and 1 the order
     * is 10, 5, 1. Any Throwable other than InvalidObjectException is wrapped in one. The first
     * failure stops the remaining callbacks.
     */
    private void doValidation()
        throws InvalidObjectException
    {
        if(callbacks != null && callbacks.size() > 0) {

            // Any element can serve as the comparator because compare reads only its arguments.
            Comparator comp = (Comparator)callbacks.firstElement();
            Collections.sort(callbacks, comp);

            for (Object element : callbacks) {

                ObjectValidation obj = (ObjectValidation)element;

                try {
                    obj.obj.validateObject();
                } catch (java.io.InvalidObjectException e) {
                    throw e;
                } catch (Throwable e) {
                    throw new InvalidObjectException(e.toString());
                }
            }
        }
    }

    /**
     * Reads an object by delegating to readObjectDelegate().
     */
     protected final Object readObjectOverride() 
         throws OptionalDataException, ClassNotFoundException, IOException 
     {
         return readObjectDelegate();
     }


    /**
     * Reads the non-static, non-transient fields of the current class
     * from this stream. 
     * This method may only be called from the <code>readObject</code>
     * method of the class being deserialized.
     */
    public final void defaultReadObject() 
        throws IOException, ClassNotFoundException, NotActiveException 
    {
        // Valid only while a readObject is running for currentObject.
        if (currentObject == null || currentClassDesc == null)
	    throw new NotActiveException("defaultReadObject");

        // Clear enclosure flag (if any)
        int enclose = currentEnclose;
        // The default fields precede the custom data enclosure. Clearing the flag keeps nested
        // reads from entering or rejecting it.
        currentEnclose = ENCLOSE_NONE;

        // Read the serializable fields using the information saved by the
        // sending context (if it exists).
        if (orbStream2 == null) {

            if (currentFVD == null) {
                inputClassFields(currentObject, currentClassDesc, 0);
            } else {
                inputClassFields(currentObject, currentClassDesc, currentFVD, 0);
            }

        } else {

            // The loop runs to completion before returning, so all default fields, including
            // deferred nested values, are set before readObject reads its custom data.
            if (!pendingReadStack.isEmpty())
                pendingReadStack.addRecursionBreak();

            if (currentFVD == null) {
	        pendingReadStack.addBeginFields(currentObject,currentClassDesc,
                    null);
            } else {
	        pendingReadStack.addBeginFields(currentObject,currentClassDesc,
                    currentFVD);
            }

            simpleReadObjectLoop(currentObject);
        }

        // Restore enclosure flag (if any)
        currentEnclose = enclose;
    }

    /**
     * The number of bytes that can be read without blocking.
     * @return the number of available bytes.
     * @exception IOException
     */
    public final int available() throws IOException {
        // Nothing is buffered here, so 0 is always reported.
        return 0;
    }

    /**
     * Closes input stream.
     * Has an empty body because the orb stream is used.
     * @exception IOException Any of the usual Input/Output related exceptions.
     */
    public final void close() throws IOException {
        // do nothing
    }

    /**
     * Reads the next byte of data from this input stream.
     * @return the next byte of data, or <code>-1</code> if the end of
     *	       the file is reached.
     * @exception  IOException  if an I/O error occurs.
     */
    public final int read() throws IOException {
        try {
            startEnclosure();

            // End of custom data yields -1, as for a plain InputStream. Other reads throw
            // EOFException instead.
            return (orbStream.read_octet() << 0) & 0xFF;
        } catch (org.omg.CORBA.MARSHAL ex) {

            if (ex.minor == MinorCodes.CUSTOM_MARSHAL_STREAM_END)
                return -1;
            else
                throw ex;

        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "read:561", e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Reads up to <code>len</code> bytes of data from this input stream 
     * into an array of bytes.
     * @param      b[]   the buffer into which the data is read.
     * @param      off   the start offset of the data.
     * @param      len   the maximum number of bytes read.
     * @return     the actual number of bytes read, or <code>-1</code> if
     *		the end of the file is reached.
     * @exception  IOException  if an I/O error occurs.
     */
    public final int read(byte[] b, int off, int len) throws IOException {
        try {
            startEnclosure();

            orbStream.read_octet_array(b, off, len);
            // Returns len without checking. Either len bytes were read or an exception was thrown.
            return len;
        } catch (org.omg.CORBA.MARSHAL ex) {

            if (ex.minor == MinorCodes.CUSTOM_MARSHAL_STREAM_END)
                return -1;
            else
                throw ex;

        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "read:582", e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Reads a <code>boolean</code> from this input stream.
     * @return     the <code>boolean</code> value read.
     * @exception  EOFException  if this input stream has reached the end.
     * @exception  IOException  the stream has been closed and the contained
     *			input stream does not support reading after close, or
     *			another I/O error occurs.
     */
    public final boolean readBoolean() throws IOException {
        try {
            startEnclosure();

            return orbStream.read_boolean();
        } catch (org.omg.CORBA.MARSHAL ex) {

            if (ex.minor == MinorCodes.CUSTOM_MARSHAL_STREAM_END)
                throw new java.io.EOFException(ex.toString());
            else
                throw ex;

        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readBoolean:603", e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Reads a Java signed <code>byte</code> value from this data input stream.
     * @return     the next byte of this input stream as a signed byte.
     * @exception  EOFException  if this input stream has reached the end.
     * @exception  IOException  the stream has been closed and the contained
     *			input stream does not support reading after close, or
     *			another I/O error occurs.
     */
    public final byte readByte() throws IOException {
        try {
            startEnclosure();

            return orbStream.read_octet();
        } catch (org.omg.CORBA.MARSHAL ex) {

            if (ex.minor == MinorCodes.CUSTOM_MARSHAL_STREAM_END)
                throw new java.io.EOFException(ex.toString());
            else
                throw ex;

        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readByte:623", e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Reads an IDL <code>wchar</code> value from this data input stream.
     * @return     the next wide char of this input stream as Java char.
     * @exception  EOFException  if this input stream has reached the end.
     * @exception  IOException  the stream has been closed and the contained
     *			input stream does not support reading after close, or
     *			another I/O error occurs.
     */
    public final char readChar() throws IOException {
        try {
            startEnclosure();

            return orbStream.read_wchar();
        } catch (org.omg.CORBA.MARSHAL ex) {

            if (ex.minor == MinorCodes.CUSTOM_MARSHAL_STREAM_END)
                throw new java.io.EOFException(ex.toString());
            else
                throw ex;

        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readChar:643", e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Reads a Java <code>double</code> value from this data input stream.
     * @return     the next eight byte of this input stream as a
     *		<code>double</code>.
     * @exception  EOFException  if this input stream has reached the end.
     * @exception  IOException  the stream has been closed and the contained
     *			input stream does not support reading after close, or
     *			another I/O error occurs.
     */
    public final double readDouble() throws IOException {
        try {
            startEnclosure();

            return orbStream.read_double();
        } catch (org.omg.CORBA.MARSHAL ex) {

            if (ex.minor == MinorCodes.CUSTOM_MARSHAL_STREAM_END)
                throw new java.io.EOFException(ex.toString());
            else
                throw ex;

        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readDouble:663", e.toString(),e);
            throw new IOException(e.getMessage());
       }
    }

    /**
     * Reads a Java <code>float</code> value from this data input stream.
     * @return     the next four byte of this input stream as a 
     *		<code>float</code>.
     * @exception  EOFException  if this input stream has reached the end.
     * @exception  IOException  the stream has been closed and the contained
     *			input stream does not support reading after close, or
     *			another I/O error occurs.
     */
    public final float readFloat() throws IOException {
        try {
            startEnclosure();

            return orbStream.read_float();
        } catch (org.omg.CORBA.MARSHAL ex) {

            if (ex.minor == MinorCodes.CUSTOM_MARSHAL_STREAM_END)
                throw new java.io.EOFException(ex.toString());
            else
                throw ex;

        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readFloat:683", e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Reads bytes from this input stream into the buffer <code>b</code>.
     * @param      b   the buffer into which the data is read.
     * @exception  EOFException  if this input stream reaches the end before
     *               reading all the bytes.
     * @exception  IOException   the stream has been closed and the contained
     *		     input stream does not support reading after close, or
     *		     another I/O error occurs.
     */
    public final void readFully(byte b[]) throws IOException {
	readFully(b, 0, b.length);
    }

    /**
     * Reads bytes from this input stream into the buffer <code>b</code>.
     * @param      b   the buffer into which the data is read.
     * @param      off   the start offset of the data.
     * @param      len   the maximum number of bytes read.
     * @exception  EOFException  if this input stream reaches the end before
     *               reading all the bytes.
     * @exception  IOException   the stream has been closed and the contained
     *		     input stream does not support reading after close, or
     *		     another I/O error occurs.
     */
    public final void readFully(byte b[], int off, int len) throws IOException {
        try {
            startEnclosure();

            orbStream.read_octet_array(b, off, len);
        } catch (org.omg.CORBA.MARSHAL ex) {

            if (ex.minor == MinorCodes.CUSTOM_MARSHAL_STREAM_END)
                throw new java.io.EOFException(ex.toString());
            else
                throw ex;

        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readFully:711", e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Reads a Java <code>int</code> value from this data input stream.
     * @return     the next four byte of this input stream as an 
     *		<code>int</code>.
     * @exception  EOFException  if this input stream has reached the end.
     * @exception  IOException  the stream has been closed and the contained
     *			input stream does not support reading after close, or
     *			another I/O error occurs.
     */
    public final int readInt() throws IOException {
        try {
            startEnclosure();

            return orbStream.read_long();
        } catch (org.omg.CORBA.MARSHAL ex) {

            if (ex.minor == MinorCodes.CUSTOM_MARSHAL_STREAM_END)
                throw new java.io.EOFException(ex.toString());
            else
                throw ex;

        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readInt:731", e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /**
     * The method readLine is not supported.
     * @return String 
     * @exception IOException 
     */
    public final String readLine() throws IOException {

        throw new IOException("Method readLine not supported");
    }

    /**
     * Reads a Java <code>long</code> value from this data input stream.
     * @return     the next eight byte of this input stream as a
     *		<code>long</code>.
     * @exception  EOFException  if this input stream has reached the end.
     * @exception  IOException  the stream has been closed and the contained
     *			input stream does not support reading after close, or
     *			another I/O error occurs.
     */
    public final long readLong() throws IOException {
        try {
            startEnclosure();

            return orbStream.read_longlong();
        } catch (org.omg.CORBA.MARSHAL ex) {

            if (ex.minor == MinorCodes.CUSTOM_MARSHAL_STREAM_END)
                throw new java.io.EOFException(ex.toString());
            else
                throw ex;

        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readLong:756", e.toString(),e);
            throw new IOException(e.getMessage());
        }    
     }

    /**
     * Reads a Java <code>short</code> value from this data input stream.
     * @return     the next two byte of this input stream as a
     *		<code>short</code>.
     * @exception  EOFException  if this input stream reaches the end before
     *               reading two bytes.
     * @exception  IOException   the stream has been closed and the contained
     *		     input stream does not support reading after close, or
     *		     another I/O error occurs.
     */
    public final short readShort() throws IOException {
        try {
            startEnclosure();

            return orbStream.read_short();
        } catch (org.omg.CORBA.MARSHAL ex) {

            if (ex.minor == MinorCodes.CUSTOM_MARSHAL_STREAM_END)
                throw new java.io.EOFException(ex.toString());
            else
                throw ex;

        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readShort:776", e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Read stream header.
     * 
     * Has an empty body in this implementation
     * @exception IOException 
     * @exception java.io.StreamCorruptedException 
     */
    protected final void readStreamHeader() 
        throws IOException, java.io.StreamCorruptedException 
    {
        // do nothing
    }

    /**
     * Reads an IDL <code>octet</code> from this data input stream.
     * @return     the next byte of this input stream as an unsigned byte
     *		represented as an <code>int</code>.
     * @exception  EOFException  if this input stream reaches the end before
     *               reading one byte.
     * @exception  IOException   the stream has been closed and the contained
     *		     input stream does not support reading after close, or
     *		     another I/O error occurs.
     */
    public final int readUnsignedByte() throws IOException {
        try {
            startEnclosure();

            return (orbStream.read_octet() << 0) & 0xFF;
        } catch (org.omg.CORBA.MARSHAL ex) {

            if (ex.minor == MinorCodes.CUSTOM_MARSHAL_STREAM_END)
                throw new java.io.EOFException(ex.toString());
            else
                throw ex;

        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readUnsignedByte:802", e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Reads an IDL <code>unsigned short</code> value from this data input
     * stream.
     * @return     the next two bytes of this input stream as an 
     *		unsigned short value.
     * @exception  EOFException  if this input stream reaches the end before
     *               reading two bytes.
     * @exception  IOException   the stream has been closed and the contained
     *		     input stream does not support reading after close, or
     *		     another I/O error occurs.
     */
    public final int readUnsignedShort() throws IOException {
        try {
            startEnclosure();

            return (orbStream.read_ushort() << 0) & 0xFFFF;
        } catch (org.omg.CORBA.MARSHAL ex) {

            if (ex.minor == MinorCodes.CUSTOM_MARSHAL_STREAM_END)
                throw new java.io.EOFException(ex.toString());
            else
                throw ex;

        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readUnsignedShort:822", e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Reads in a string that has been encoded using a modified UTF-8
     * format.
     * @return     a Unicode string.
     * @exception  EOFException  if this input stream reaches the end before
     *               reading two bytes.
     * @exception  IOException   the stream has been closed and the contained
     *		     input stream does not support reading after close, or
     *		     another I/O error occurs.
     */
    public final String readUTF() throws IOException {
        try {
            startEnclosure();

            // Partners that send Java chars as IDL chars write a string,
            // all others a wstring.

            if(orbStream instanceof PartnerVersion) {

                // The partner's version decides whether strings were written as IDL string or
                // wstring. Streams that do not report a version are read as wstring.
                short pmajor = ((PartnerVersion)orbStream).getPartnerMajor();
                short pminor = ((PartnerVersion)orbStream).getPartnerMinor();

                if(PartnerVersionUtil.sendJavaCharAsIDLChar(pmajor, pminor))
                    return orbStream.read_string();
            }

            return orbStream.read_wstring();

        } catch (org.omg.CORBA.MARSHAL ex) {

            if (ex.minor == MinorCodes.CUSTOM_MARSHAL_STREAM_END)
                throw new java.io.EOFException(ex.toString());
            else
                throw ex;

        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readUTF:849", e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Register an object to be validated once the outermost object
     * has been completely read.
     * @param obj The validation callback.
     * @param prio The priority of the object's validation.
     * @exception NotActiveException
     * @exception InvalidObjectException 
     */
    public final void registerValidation(ObjectInputValidation obj, int prio)
        throws NotActiveException, InvalidObjectException
    {
	// Validations can only be registered while a readObject is running, so that they run after the
	// outermost object completes.
	if(currentObject == null || currentClassDesc == null)
	    throw new NotActiveException("registerValidation");

	if(obj == null)
	    throw new InvalidObjectException("object is null");

	if(callbacks == null)
	    callbacks = new Vector();

	callbacks.add(new ObjectValidation(obj, prio));
    }

    /**
     * Not supported.
     * @param cl
     * @return
     * @exception IOException
     * @exception java.lang.ClassNotFoundException
     */
    protected final Class resolveClass(ObjectStreamClass cl)
        throws IOException, ClassNotFoundException 
    {
        throw new IOException("Method resolveClass not supported");
    }

    /**
     * Not supported.
     * @param obj 
     * @return
     * @exception IOException 
     */
    protected final Object resolveObject(Object obj) throws IOException {
        throw new IOException("Method resolveObject not supported");
    }

    /**
     * Skips the specified number of bytes. 
     * @param len 
     * @return
     * @exception IOException 
     */
    public final int skipBytes(int len) throws IOException {
        try {
            startEnclosure();

            // Skipping reads the bytes into a scratch buffer. Negative len fails at array
            // creation.
            byte[] b = new byte[len];
            orbStream.read_octet_array(b, 0, len);
            return len;
        } catch (org.omg.CORBA.MARSHAL ex) {

            if (ex.minor == MinorCodes.CUSTOM_MARSHAL_STREAM_END)
                throw new java.io.EOFException(ex.toString());
            else
                throw ex;

        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "skipBytes:897", e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }


    /**
     * Reads an Externalizable object
     */
    private Object readExternalizable(ObjectStreamClass classDesc, Class cl)
        throws IOException, ClassNotFoundException
    {
        Object obj = null;

        try {
            // Runs the class's public no-arg constructor. If that fails, the result is an
            // InvalidClassException.
            obj = allocateNewExternalizableObject(cl);
        } catch(NoSuchMethodError e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readExternalizable:916", e.toString(),e);
            throw new InvalidClassException(cl.getName(),
                                            "NoSuchMethodError accessing no-arg constructor");
        }

        // Cached before readExternal runs, so back-references inside the external data resolve to
        // this object.
        addToCache(obj);

        // Discard the header info
        readByte();

        ((Externalizable)obj).readExternal(this);
	// Set after readExternal so that its readResolve applies once this value completes.
	readResolveClassDesc = classDesc;

        return obj;
    }

    /**
     * Read and unmarshal a Serializable value.
     * @param classDesc  ObjectStreamClass initialized with the local
     *                   implementation class, not the sender's impl class.
     */
    private Object readSerializable(ObjectStreamClass classDesc, String repID)
        throws IOException, ClassNotFoundException
    {
        Object obj = null;
        Class  cl  = classDesc.forClass();

        try {
            obj = allocateNewSerializableObject(cl);
        } catch(NoSuchMethodError e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readSerializable:946", e.toString(),e);
            throw new InvalidClassException(cl.getName(),
                                            "NoSuchMethodError accessing no-arg constructor");
        }

        addToCache(obj);

        // Create a default (non-FVD) repository ID string for the current class
        String rid = RepositoryId.createForAnyType(cl);

        // Is the full value descriptor needed ?
        boolean useFVD = useFullValueDescription(cl, rid.equals(repID), repID);

        // The local descriptor is used when the repository IDs match and the serialVersionUID
        // check is reliable. Otherwise the sender's descriptions are fetched.
        if (useFVD)
            return inputObjectFVD(obj, repID, classDesc);
        else
            return inputObjectClassDesc(obj, classDesc);
    }

    /**
     * Reads an array.
     */
    private Object readArray(Class cl)
        throws InvalidClassException
    {
        // read_ulong returns a Java int, so counts of 2^31 or more come back negative. For
        // example, 0x80000000 reads as -2147483648 and is reported as 2147483648.
        int length = orbStream.read_ulong();

        // An IDL unsigned long above the largest Java array size
        // cannot describe an array.
        if (length < 0)
            throw new MARSHAL("Invalid array length " + (length & 0xFFFFFFFFL),
                              MinorCodes.UNSPECIFIED_MARSHAL_10, CompletionStatus.COMPLETED_NO);

	// Without a declared class the elements are skipped.
        if(cl == null)
	    return inputArray(null, null, length);
	
	// The component type picks the path: primitive arrays are read in bulk, and other element
	// types go through inputArray.
	Class componentType = cl.getComponentType();

        if (componentType.isPrimitive()) {
            Object obj = readPrimArray(componentType, length);
            addToCache(obj);
	    // Cleared so that the readResolve of a previously read object is not applied to this array
	    // in post-read processing.
	    readResolveClassDesc = null;
            return obj;
        }

        Object[] array = (Object[])Array.newInstance(componentType, length);

        // The array is cached before its elements are read, so an element that refers back to the
        // array resolves to it.
        addToCache(array);

	return inputArray(array, ObjectStreamClass.lookup(componentType), 0); 
    }

    /**
     * Reads an array.
     */
    private Object inputArray(Object[] array, 
                              ObjectStreamClass classDesc,
			      int index) 
         throws InvalidClassException
    {

	if(array == null)
	    return skipArray(index);

	if(classDesc.isValueType())
	    return readValueArray(array, classDesc, index);
	
	if(classDesc.isAny())
	    return readObjectArray(array, classDesc, index);

	if(classDesc.isRemoteInterface())

	    return readRemoteInterfaceArray(array, classDesc, index);

	if(classDesc.isAbstractInterface())
	    return readAbstractInterfaceArray(array, classDesc, index);
	
	throw new MARSHAL("Unknown array type " + classDesc.forClass().getName(),
	  MinorCodes.UNSPECIFIED_MARSHAL_10, CompletionStatus.COMPLETED_NO);

    }

    /**
     * Registers obj at currentOffset before its contents are read, so back-references inside its
     * own graph resolve to the partly built object. The ORB's own stream keeps its own cache.
     */
    private void addToCache(Object obj)
    {
        if (orbStream2 == null) {

            if (marshalledObjectTable == null) 
                marshalledObjectTable = new Hashtable();

            Integer offset = new Integer(this.currentOffset);
            marshalledObjectTable.put(offset, obj);

        } else
            orbStream2.addToValueCache(obj);
    }

    /**
     * Consumes index array elements without keeping them. With the ORB's own stream it returns
     * PENDING_READ after pushing the remaining count. Otherwise it returns null once all elements
     * are read. An IndirectionException needs no table lookup here because nothing is stored.
     */
    private Object skipArray(int index) {

        Object obj = null;

        for (int i = index; i > 0; i--) {

            if (orbStream2 == null) {
		try {
                    orbStream.read_value((Class) null);
		} catch (IndirectionException ex) {
                    // Don't need to do anything, not keeping track of data stream.
		}
            } else {

                obj = orbStream2.fast_read_value(null);

                if (obj == CDRInputStream.PENDING_READ) {

		    boolean isChunked = orbStream2.getPrevIsChunked();
                    pendingReadStack.addResumeArray(null, null, i, isChunked, -1);
                    return obj;

                } 

            }

        }

        readResolveClassDesc = null;
        return null;
    }

    /**
     * Reads a value array
     */
    private Object readValueArray(Object[] array,
                                  ObjectStreamClass classDesc,
				  int index) 
         throws InvalidClassException
    {

        Class valueClass = classDesc.forClass();

        Object obj = null;

        // Starts at index, so a resumed read continues with the element after the one that was
        // deferred.
        for (int i = index; i < array.length; i++) {

	    obj = readValueType(valueClass);

            if (obj == CDRInputStream.PENDING_READ) {

		boolean isChunked = orbStream2.getPrevIsChunked();
                this.currentOffset = orbStream2.getValueIndirection();
		pendingReadStack.addResumeArray(array, classDesc, i, isChunked, this.currentOffset);
		return obj;

	    } 

            array[i] = obj;
        }
	readResolveClassDesc = null;
        return array;
    }

    /**
     * Reads a array whose elements are of declared type Object or Serializable.
     */
    private Object readObjectArray(Object[] array, ObjectStreamClass classDesc, int index) 
    {
        Object obj = null;

        for (int i = index; i < array.length; i++) {
            obj = readAny();
            if (obj == CDRInputStream.PENDING_READ) {

		boolean isChunked = orbStream2.getPrevIsChunked();

                this.currentOffset = orbStream2.getValueIndirection();
		pendingReadStack.addResumeArray(array, classDesc, i, isChunked, this.currentOffset);

		return obj;
            }
            array[i] = obj;
        }

	readResolveClassDesc = null;
        return array;
    }

    /**
     * Reads an array whose elements are of abstract interface type.
     */
    private Object readAbstractInterfaceArray(Object[] array, 
                                              ObjectStreamClass classDesc, 
					      int index) 
    {
	Class intfClass = classDesc.forClass();

	Object obj = null;

        for (int i = index; i < array.length; i++) {
	    obj = readAbstractInterface(intfClass);

            if (obj == CDRInputStream.PENDING_READ) {

		boolean isChunked = orbStream2.getPrevIsChunked();

                this.currentOffset = orbStream2.getValueIndirection();
                pendingReadStack.addResumeArray(array, classDesc, i, isChunked, this.currentOffset);
		return obj;
            } 

            array[i] = obj;
        }

	readResolveClassDesc = null;
	return array;
    }

    /**
     * Reads an array whose elements are of remote interface type.
     */
    private Object readRemoteInterfaceArray(Object[] array, ObjectStreamClass classDesc, int index)
    {
        Class intfClass = classDesc.forClass();
        
        // Remote references are object references, not values, so these reads never yield
        // PENDING_READ.
        for (int i = index; i < array.length; i++)
            array[i] = readRemoteInterface(intfClass);

	readResolveClassDesc = null;
        return array;
    }
     

    /**
     * Reads an array whose elements are of primitive type.
     */
    private Object readPrimArray(Class cl, int length) {
        
        if (cl == Integer.TYPE) {
            int[] data = new int[length];
            orbStream.read_long_array(data, 0, length);
            return data;
        } else if (cl == Byte.TYPE) {
            byte[] data = new byte[length];
            orbStream.read_octet_array(data, 0, length);
            return data;
        } else if (cl == Boolean.TYPE) {
            boolean[] data = new boolean[length];
            orbStream.read_boolean_array(data, 0, length);
            return data;
        } else if (cl == Long.TYPE) {
            long[] data = new long[length];
            orbStream.read_longlong_array(data, 0, length);
            return data;
        } else if (cl == Float.TYPE) {
            float[] data = new float[length];
            orbStream.read_float_array(data, 0, length);
            return data;
        } else if (cl == Double.TYPE) {
            double[] data = new double[length];
            orbStream.read_double_array(data, 0, length);
            return data;
        } else if (cl == Short.TYPE) {
            short[] data = new short[length];
            orbStream.read_short_array(data, 0, length);
            return data;
        } else if (cl == Character.TYPE) {
            
            boolean useOld = false;
            
            // The partner's version decides whether char arrays were written as IDL chars or
            // wchars. Other streams use wchar.
            if (orbStream instanceof PartnerVersion) {
                short pmajor =  ((PartnerVersion)orbStream).getPartnerMajor();
                short pminor =  ((PartnerVersion)orbStream).getPartnerMinor();
                useOld    = PartnerVersionUtil.useOldChar(pmajor, pminor);
            }
            
            char[] data = new char[length];
            
            if(useOld)
                orbStream.read_char_array(data, 0, length);
            else
                orbStream.read_wchar_array(data, 0, length);
            
            return data;
            
        } else
            throw new Error("Invalid primitive type: " + cl.getName());
   }

    /**
     * Return true if the full value descriptor is needed to unmarshal 
     * an object.  
     */
    private boolean useFullValueDescription(Class cl, 
                                            boolean sameClass,
                                            String  repID)
        throws IOException
    {
        // The test flag forces the sender's descriptions for every value.
        if (useFVDOnly)
            return true;

        boolean oldSUIDBug = false;

        // Only the ORB's own stream can report that the sender computed serialVersionUID the old
        // way. In that case the local descriptor is not used even when the repository IDs match.
        if (orbStream2 != null)
            oldSUIDBug = orbStream2.getOldSUID();

        // It is more efficient to use the local descriptor if
        // serial VersionUID computation works.
        if (sameClass && !oldSUIDBug)
            return false;

        // Let the repository ID decide whether the full descriptor is needed
        if (RepositoryId.useFullValueDescription(cl, repID, oldSUIDBug))
            return true;
          else
            return false;
    }


    /**
     * Walks up to the top serializable superclass and pushes one SUBCLASS entry per level on the
     * way. The stack replays them so that superclass data is read first. For C extends B extends
     * A, with all three serializable: A is read now, then B, then C.
     */
    private Object inputObjectClassDesc(Object obj, 
        ObjectStreamClass currentClassDesc)
        throws IOException, ClassNotFoundException
    {
        // Descend through the class hierarchy, then read in
        // each data chunk written by writeObject.
        for (ObjectStreamClass next = currentClassDesc.getSuperclass();
             next != null && next.isSerializable(); next = next.getSuperclass())
         {
             pendingReadStack.addSubclass(obj, currentClassDesc, null);
	     currentClassDesc = next;
         }

        return inputObjectUsingClassDesc(obj, currentClassDesc);
    }


    private Object inputObjectUsingClassDesc(Object obj,
        ObjectStreamClass currentClassDesc)
        throws IOException, ClassNotFoundException
    {

        // If the current class defines the readObject method, save the
        // default serializable field enclosure flag for later processing
        // by readObjectDelegate().
        boolean usedDefaults = true;

        currentEnclose = ENCLOSE_NONE;

        // A class with writeObject is preceded by a format version byte and a flag. The flag tells
        // whether the default fields were written.
        if (currentClassDesc.hasWriteObject()) {

            setFormatVersion(readByte());

            usedDefaults = readBoolean();

            // Format 2 places the custom data in a value enclosure. setFormatVersion has already
            // rejected streams that cannot open one.
            if (formatVersion >= 2) 
                currentEnclose = ENCLOSE_START;

        }

        // Store object state for later use by defaultReadObject().
        currentFVD = null;
        currentObject = obj;
        this.currentClassDesc = currentClassDesc;

	// The third argument is the sender's custom flag. If it is false, a local readObject sees
	// EMPTY and any custom read it attempts reports end of data.
	if (invokeObjectReader(currentClassDesc, obj, currentClassDesc.hasWriteObject())) {

            // Records which class's readResolve applies once this value completes, in
            // doPostReadProcessing or simpleReadObject.
            readResolveClassDesc = currentClassDesc;
            // Go to the next subclass.

        } else {

            // When the partner's version does not consume default fields and the sender reports
            // none were written, no fields are read at all.
            if (orbStream2 != null && 
                !PartnerVersionUtil.consumeDefaultFields(orbStream2.getPartnerMajor(), 
                                                           orbStream2.getPartnerMinor()) && 
                !usedDefaults) {
                // The partner did not write the default fields.
                readResolveClassDesc = currentClassDesc;
            } else if (currentEnclose != ENCLOSE_NONE) {

                // Save enclosure flag (Used by defaultReadObject())
                int enclose = currentEnclose;

                // The loop runs here instead of calling inputClassFields directly. It finishes
                // every field, including deferred nested values, before endEnclosure below. Those
                // nested reads overwrite currentEnclose, which is why it is saved and restored
                // around them.
                if (!pendingReadStack.isEmpty())
                    pendingReadStack.addRecursionBreak();
                pendingReadStack.addBeginFields(obj, currentClassDesc, null);
                simpleReadObjectLoop(obj);

                // Restore enclosure flag
                currentEnclose = enclose;

            } else {

                // May return PENDING_READ with fields still unread. The caller's loop later
                // resumes them through the RESUME_FIELDS entry pushed by inputClassFields.
                obj = inputClassFields(obj, currentClassDesc, 0);

            }

        }

        // Close data chunk/enclosure
        if (currentEnclose != ENCLOSE_NONE)
            endEnclosure();

        return obj;
    }


    /**
     * Reads a value using the sender's descriptions, starting at repositoryID and following
     * base_value. Each sender level is paired with the local class of the same name. Levels with
     * no local match, or whose match lies above a non-serializable class, get a null descriptor
     * and their fields are skipped.
     */
    private Object inputObjectFVD(Object obj, String repositoryID, 
        ObjectStreamClass currentClassDesc)
        throws IOException, ClassNotFoundException
    {

        // Get sending context run time if there is one.
        if (cbSender == null) 
            throw new IOException("No sending context");

        // Get information for the current class from the sending context.
        FullValueDescription fvd  = cbSender.meta(repositoryID);

        while (true) {

            FullValueDescription last = fvd;

            RepositoryId rid = RepositoryId.cache.getId(fvd.id);
            // The local search starts from the class matched at the previous level. Each base
            // level can therefore only match a superclass of it.
            ObjectStreamClass next = currentClassDesc;

            // Find the local class descriptor matching the sender's class
            while (next != null) {
		if (!next.isSerializable()) {
                    next = null;
                    break;
                }
                else if (next.forClass().getName()
                  .equals(rid.getClassName())) {
                    currentClassDesc = next;
                    break;
		} 
                else {
                    next = next.getSuperclass();
                }
            }

            // The chain ends at an empty base_value or at a base the sending context cannot
            // describe. The last description read is the base-most class and is read now. Every
            // level above it was pushed as a SUBCLASS.
            if (fvd.base_value == null || fvd.base_value.length() == 0
                || (fvd = cbSender.meta(fvd.base_value)) == null){
                obj = inputObjectUsingFVD(obj, last, next);
                break;
	    }

            // When called with no local class, as from simpleReadObjectInternal with a null
            // declared class, every level is skipped and obj stays null.
            pendingReadStack.addSubclass(obj, next, last);

        } // while

        return obj;
    }

    private Object inputObjectUsingFVD(Object obj, 
        FullValueDescription fvd,
        ObjectStreamClass currentClassDesc)
        throws IOException, ClassNotFoundException
    {
        // If the current class is not in the local ORB run time,
        if (currentClassDesc == null) {

	    // Throw an exception if class data must be unmarshalled.
	    if(fvd.is_custom) {
		throw new MARSHAL("Custom marshaling (4) Sender's class does not match local class",
				  MinorCodes.UNSPECIFIED_MARSHAL_8, CompletionStatus.COMPLETED_NO);	    	
	    }
            // Skip over the fields of the sending context's class.
            skipFields(fvd.members);

            return obj;
        }

        // Mirrors inputObjectUsingClassDesc, except that the sender's is_custom flag, not the
        // local class, decides whether a header is present.
        currentEnclose = ENCLOSE_NONE;

        if (fvd.is_custom) {

            setFormatVersion(readByte());

            // The default-fields flag is consumed but not used on this path. The member list in
            // the FVD drives the field reads instead.
            readBoolean();

            if (formatVersion >= 2)
                currentEnclose = ENCLOSE_START;

        } 

        // Store object state for later use by defaultReadObject().
        currentFVD  = fvd;
        currentObject = obj;
        this.currentClassDesc = currentClassDesc;

        if (invokeObjectReader(currentClassDesc, obj, fvd.is_custom)) {

            readResolveClassDesc = currentClassDesc;

        } else {

            // Read all the fields with the TypeCodes from the 
            // FullValueDescription.
            if (currentEnclose != ENCLOSE_NONE) {

                // Save enclosure flag (Used by defaultReadObject())
                int enclose = currentEnclose;

                // Same reason as in inputObjectUsingClassDesc: all fields must be read before the
                // enclosure is closed.
                if (!pendingReadStack.isEmpty())
                    pendingReadStack.addRecursionBreak();
                pendingReadStack.addBeginFields(obj, currentClassDesc, fvd);
                simpleReadObjectLoop(obj);

                // Restore enclosure flag
                currentEnclose = enclose;

            } else {

                obj = inputClassFields(obj, currentClassDesc, fvd, 0);

            }

            // The local class cannot read the sender's custom data.
            if (fvd.is_custom) {
                if (ORBRas.isTrcLogging) {
		    ORBRas.orbTrcLogger.trace(4112L, this,"inputObjectUsingFVD:1409",
					       "Local class for " + RepositoryId.cache.getId(fvd.id)
					       + " not custom marshal capable whereas remote class is.");
                }
	    }
        }

        // Close data chunk/enclosure
        if (currentEnclose != ENCLOSE_NONE)
            endEnclosure();

        return obj;
    }

    /**
     * Try to read the data from the stream using the object's
     * readObject method.
     * @return true if successful and false if unsuccessful.
     */
    private boolean invokeObjectReader(ObjectStreamClass osc, Object obj, boolean isCustom)
        throws ClassNotFoundException, IOException
    {
        // No readObject method means the default field reading is used. An IllegalAccessException
        // below also falls back to it.
        if (osc.readObjectMethod == null)
            return false;

        try {
	    // Set after the caller has chosen currentEnclose, so EMPTY takes precedence when the
	    // sender wrote no custom data.
	    if(!isCustom)
		currentEnclose = ENCLOSE_EMPTY;

            osc.readObjectMethod.invoke(obj, readObjectArglist);

            // Invoke succeeded, so current object must have custom implementation.
            return true;

        } catch (InvocationTargetException getexcept) {
            ORBRas.orbTrcLogger.exception(4104L, this, "invokeObjectReader:1446", getexcept);
            // Checked exceptions thrown by readObject are rethrown unwrapped so callers see the
            // same types as in standard deserialization.
            Throwable tgt = getexcept.getTargetException();

            if (tgt instanceof ClassNotFoundException) {
                throw (ClassNotFoundException)tgt;
	    } else if (tgt instanceof IOException) {
                throw (IOException)tgt;
	    } else if (tgt instanceof RuntimeException) {
                throw (RuntimeException)tgt;
	    } else if (tgt instanceof Error) {
                throw (Error)tgt;
	    } else {
	        throw new Error("internal error");
            }

        } catch (IllegalAccessException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "invokeObjectReader:1461", e);
            return false;
	}
    }

    /**
     * Clears the stream before re-using.
     */
    protected void clearStream() {
        // Resets all per-read state so the stream can be reused with a new ORB stream. Cached
        // objects, callbacks and pending steps from the previous read are dropped.
        if (marshalledObjectTable != null)
            marshalledObjectTable.clear();

        if (callbacks != null) 
            callbacks.clear();

        pendingReadStack.reset();
        wrapper.reset();

        this.cbSender    = null;

        this.orbStream       = null;
        this.orbStream2       = null;
        this.currentObject   = null;
        this.currentClassDesc = null;
        this.readResolveClassDesc = null;
        this.currentFVD      = null;
        this.inUse           = false;
        this.currentEnclose  = ENCLOSE_NONE;

    }

    private Object readPrimGetField(ObjectStreamField field)
        throws IOException
    {
        switch (field.getTypeCode()) {
            case 'Z' : // boolean
            {
                return new Boolean(orbStream.read_boolean());
            }
            case 'B' : // byte 
            {
                return new Byte(orbStream.read_octet());
            }
            case 'C' : // wchar 
            {
                return new Character(orbStream.read_wchar());
            }
            case 'S' : // short 
            {
                return new Short(orbStream.read_short());
            }
            case 'I' : // long 
            {
                return new Integer(orbStream.read_long());
            }
            case 'J' : // long long 
            {
                return new Long(orbStream.read_longlong());
            }
            case 'F' : // float 
            {
                return new Float(orbStream.read_float());
            }
            case 'D' : // double 
            {
                return new Double(orbStream.read_double());
            }
            default :
                throw new InvalidClassException(field.getObjectStreamClass().getName());
        }

    }

    /**
     * Reads the serializable fields of a class into a table keyed by
     * field name.
     * @param fields Object describing the serializable fields.
     * @return
     * @exception IOException 
     * @exception java.lang.ClassNotFoundException 
     */
    private Hashtable readClassFields(ObjectStreamField fields[]) 
        throws IOException, ClassNotFoundException 
    {
        // Fields come in the local descriptor's order. A field deferred with PENDING_READ is
        // finished on the spot, because the table must hold complete values.
        Hashtable hashtable = new Hashtable();

        Object obj = null;

        for (int i = 0; i < fields.length; i++) {
            ObjectStreamField field = fields[i];

            if (field.isPrimitive()) {
                obj = readPrimGetField(field);
            } else {
                obj = readObjectField(field.getObjectStreamClass());

                if (obj == CDRInputStream.PENDING_READ) {

	            boolean isChunked         = orbStream2.getPrevIsChunked();
                    this.currentOffset = orbStream2.getValueIndirection();
                    int currentOffsetTmp = this.currentOffset;

                    if (!pendingReadStack.isEmpty())
                        pendingReadStack.addRecursionBreak();
                    obj = simpleReadObjectLoop(obj);
                    obj = doPostReadProcessing(obj, isChunked, currentOffsetTmp);

                }
            }

            // NULL_FIELD stands in for null because a Hashtable cannot hold null values.
            hashtable.put(field.getName(), obj == null ? NULL_FIELD : obj);
        }

        return hashtable;
    }

    /**
     * Reads the serializable fields described by a full type descriptor.  
     * @param fields The array of fields
     * @return
     * @exception IOException
     * @exception java.lang.ClassNotFoundException
     */
    private Hashtable readClassFields(ValueMember[] fields) 
        throws IOException, ClassNotFoundException 
    {
        Hashtable hashtable = new Hashtable();
        Object obj = null;
	// Members follow the sender's order. Each member is matched to a local field, and members with
	// no match are read and discarded so the stream stays aligned.
	ObjectStreamClass classDesc = currentClassDesc;

        for (int i = 0; i < fields.length; i++) {
            ValueMember field = fields[i];
            ObjectStreamField f = classDesc.getField(field);

            // Skip fields that have no local counterpart.

            if(f == null) {
                skipField(field);
                continue;
            }

            if (f.isPrimitive()) {
                obj = readPrimGetField(f);
            } else {
		wrapper.setValueMember(field);

                obj = readObjectField(wrapper);

                // Finished on the spot as in the other readClassFields, because a table entry
                // cannot be resumed later.
                if (obj == CDRInputStream.PENDING_READ) {

                    boolean isChunked = orbStream2.getPrevIsChunked();
                    this.currentOffset   = orbStream2.getValueIndirection();
                    int currentOffsetTmp = this.currentOffset;

                    if (!pendingReadStack.isEmpty())
                        pendingReadStack.addRecursionBreak();
		    obj = simpleReadObjectLoop(obj);
		    obj = doPostReadProcessing(obj, isChunked, currentOffsetTmp);

                }
            }

            hashtable.put(f.getName(), obj == null ? NULL_FIELD : obj);
        }

        return hashtable;
    }

    /**
     * Reads and stores the serializable fields of a class directly into
     * the object.
     */
    private Object inputClassFields(Object obj, 
                                    ObjectStreamClass classDesc,
                                    int index)
        throws InvalidClassException, StreamCorruptedException,
               ClassNotFoundException, IOException
    {
        // Starts at index, so a resumed read continues after the field that was deferred.
        ObjectStreamField fields[] = classDesc.getFieldsNoCopy();

        for (int i = index; i < fields.length; i++) {

            ObjectStreamField field = fields[i];

            if (field.isPrimitive()) {
                inputPrimitiveField(obj, field);
                continue;
            } 

            Object value = readObjectField(field.getObjectStreamClass());

            if (value == CDRInputStream.PENDING_READ) {

		boolean isChunked = orbStream2.getPrevIsChunked();

                this.currentOffset = orbStream2.getValueIndirection();
		// i is the local field position. continueSimpleReadObject stores the finished value into
		// field i and resumes at i + 1.
		pendingReadStack.addResumeFields(obj, classDesc, i, isChunked, 
				       this.currentOffset);

		return value;

            } 

            inputObjectField(obj, value, field);
	    
        } // for

	// Reached only when every field is done. A deferred read returns above without setting it.
	readResolveClassDesc = classDesc;
        return obj;
    }

    /**
     * @param obj A possible indirection target.
     */
    private void inputObjectField(Object obj, Object value, ObjectStreamField field)
      throws InvalidClassException
    {

        // obj is null for a class with no local counterpart. A null value leaves the field at its
        // default.
        ReflectField rf = field.getReflectField(); 

        // If the sender's field is different from the local field,
        // either a field's type in the descriptor is different, the
        // receiver's class has an extra field, or a writeObject implementation
        // has not written the default fields.
        if (obj == null || rf == null || value == null)
          return;

        try {
            rf.set(obj, value);
        } catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "inputObjectField:1677", e);
            throw new InvalidClassException(value.getClass().getName(),
                e.toString() + ": " 
                + "assigning instance to field " + field.getField().getName()
                + " of type " + field.getType().getName());
        }
    }


    /**
     * Reads and stores the serializable fields of a class directly into
     * the object.
     */
    private Object inputClassFields(Object obj, 
                                    ObjectStreamClass classDesc,
				    FullValueDescription fvd,
				    int index)
        throws InvalidClassException, StreamCorruptedException,
               ClassNotFoundException, IOException
    {
	ValueMember[] fields = fvd.members;
        Object value = null;

        for (int i = index; i < fields.length; i++) {

            ValueMember field = fields[i];
            ObjectStreamField f = classDesc.getField(field);

            if(f == null) {
                skipField(field);
                continue;
            }

            if (f.isPrimitive()) {
                inputPrimitiveField(obj, f);
                continue;
            }

            wrapper.setValueMember(field);
            value = readObjectField(wrapper);

            if (value == CDRInputStream.PENDING_READ) {

		boolean isChunked = orbStream2.getPrevIsChunked();

                // The pending value belongs to the local field f, while i is the sender's member
                // position. Both are saved so the value can be stored and reading can resume at i
                // + 1.
                int fieldIndex = getFieldOffset(classDesc, f);
                this.currentOffset = orbStream2.getValueIndirection();
		pendingReadStack.addResumeFields(obj, classDesc, fieldIndex,
		    fvd, i, isChunked, this.currentOffset);

		return value;

            } 

            inputObjectField(obj, value, f);

        } // for

	readResolveClassDesc = classDesc;

        return obj;
    }

    /**
     * Matches by identity within the descriptor's own field array. The result is -1 when the field
     * is not in it.
     */
    private int getFieldOffset(ObjectStreamClass osc, ObjectStreamField field)
    {
        ObjectStreamField[] f = osc.getFieldsNoCopy();

        for (int i = 0; i < f.length; i++) {
            if (f[i] == field)
                return i;
        }

        return -1;

    }

    /**
     * Completes a nested value read with the chunking state saved when it was deferred. If
     * readResolve returns a different object, the cache entry at offset is replaced so later
     * indirections get the resolved object.
     */
    private Object doPostReadProcessing(Object obj, boolean isChunked, int offset) 
    {
            orbStream2.post_fast_read_value(isChunked);

            Object old = obj;

            if (readResolveClassDesc != null) {
	        obj = readResolveClassDesc.readResolve(obj);
                if (obj != old)
                    orbStream2.addToValueCache(offset, obj);
            }

	    return obj;
    }


    /**
     * Skip over the fields of a class that is not available locally.
     */
    private void skipFields(ValueMember[] fields) 
        throws InvalidClassException, StreamCorruptedException,
               ClassNotFoundException, IOException 
    {
        for (int i = 0; i < fields.length; i++)
            skipField(fields[i]);
    }

    /** 
     * Skip over the object's data in the inputstream using the value
     * member as a guide.
     */
    private void skipField(ValueMember field)
      throws IOException, ClassNotFoundException
    {
        // The wrapper is shared and reset by clearStream. It is overwritten for each member, so no
        // reference to it outlives the call.
        wrapper.setValueMember(field);

        if (wrapper.isPrimitive()) {
            skipPrimField(field);
        } else {

            // The value is read fully, including deferred nested values, only to move past it.
            Object obj = readObjectField(wrapper);

            if (obj == CDRInputStream.PENDING_READ) {

            boolean isChunked = orbStream2.getPrevIsChunked();
            this.currentOffset   = orbStream2.getValueIndirection();
            int currentOffsetTmp = this.currentOffset;

            if (!pendingReadStack.isEmpty())
                pendingReadStack.addRecursionBreak();
	    obj = simpleReadObjectLoop(obj);
	    obj = doPostReadProcessing(obj, isChunked, currentOffsetTmp);

            }

        }
    }

    private void skipPrimField(ValueMember field)
    {
        switch (field.type.kind().value()) {

            case TCKind._tk_boolean :
            {
                orbStream.read_boolean();
                break;
            }
            case TCKind._tk_short :
            {
                orbStream.read_short();
                break;
            }
            case TCKind._tk_long :
            {
                orbStream.read_long();
                break;
            }
            case TCKind._tk_longlong :
            {
                orbStream.read_longlong();
                break;
            }
            case TCKind._tk_octet :
            {
                orbStream.read_octet();
                break;
            }
            // IDL char and wchar members are both consumed as wchar. Other kinds consume nothing.
            case TCKind._tk_wchar :
            case TCKind._tk_char :
            {
                orbStream.read_wchar();
                break;
            }
            case TCKind._tk_float :
            {
                orbStream.read_float();
                break;
            }
            case TCKind._tk_double :
            {
                orbStream.read_double();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reads and stores a primitive field directly into the object.
     */
    private void inputPrimitiveField(Object obj, ObjectStreamField field)
      throws InvalidClassException
    {
        // A field with no local reflection target is left unset.
        ReflectField rf = field.getReflectField();

        // If the sender's field is not the local field, either a field's type is
        // different or the sender has opposite extensions. 
        if (rf == null)
          return;
        try {
            switch (field.getTypeCode()) {
                case 'Z' : // boolean
                {
                    rf.setBoolean(obj, orbStream.read_boolean());
                    break;
                }
                case 'B' : // byte 
                {
                    rf.setByte(obj, orbStream.read_octet());
                    break;
                }
                case 'C' : // char/wchar 
                {
                    rf.setChar(obj, orbStream.read_wchar());
                    break;
                }
                case 'S' : // short 
                {
                    rf.setShort(obj, orbStream.read_short());
                    break;
                }
                case 'I' : // long 
                {
                    rf.setInt(obj, orbStream.read_long());
                    break;
                }
                case 'J' : // long long 
                {
                    rf.setLong(obj, orbStream.read_longlong());
                    break;
                }
                case 'F' : // float 
                {
                    rf.setFloat(obj, orbStream.read_float());
                    break;
                }
                case 'D' : // double 
                {
                    rf.setDouble(obj, orbStream.read_double());
                    break;
                }
                default:
                    throw new IllegalArgumentException("field is not a primitive");
            }
        } catch (IllegalAccessException ex) {
            ORBRas.orbTrcLogger.exception(4104L, this, "inputPrimitiveField:1903", ex);
            throw new InvalidClassException(field.getClazz().getName(), "IllegalAccessException");
        } catch (IllegalArgumentException iae) {
            ORBRas.orbTrcLogger.exception(4104L, this, "inputPrimitiveField:1912", iae);

	    System.out.println(iae);

            throw new InvalidClassException(field.getClazz().getName(),
                "Assigning instance of class " + field.getType().getName()
                + " to field " + field.getField().getName() );
	}
    }

    /**
     * Read the serializable values as objects.
     */
    private Object readObjectField(ClassDescription desc)
    {

        // Checks run in a fixed order: value type, remote interface, abstract interface, any. A
        // description matching none of them raises MARSHAL.
        Class cl = desc.getType();

	if (desc.isValueType()) {
            return readValueType(cl);
	}

	if (desc.isRemoteInterface()) {
            return readRemoteInterface(cl);
 	}

	if (desc.isAbstractInterface()) {
            return readAbstractInterface(cl);
	}

	if (desc.isAny()) {
            return readAny();
	}

        throw new MARSHAL("Unknown field type " + cl.getName(), MinorCodes.UNSPECIFIED_MARSHAL_54, CompletionStatus.COMPLETED_NO);
    }

    /**
     * Read a value type, which can be either Serializable/Externalizable
     * or a true (that is, immutable) value type.
     */
    private Object readValueType(Class cl) {
        // On the portable path an indirection is resolved through marshalledObjectTable. On the
        // fast path PENDING_READ may be returned and must be handled by the caller.
        if (orbStream2 == null) {
            try {
                return orbStream.read_value(cl);
            } catch (IndirectionException ex) {
                Integer offset = new Integer(ex.offset);
                return marshalledObjectTable.get(offset);
            }
        } else
            return orbStream2.fast_read_value(cl);
    }

    /**
     * Read the serializable values as Any.
     */
    private Object readAny() {
        if (orbStream2 == null) {
            try {
                return Util.readAny(orbStream);
            } catch (IndirectionException ex) {
                Integer offset = new Integer(ex.offset);
                return marshalledObjectTable.get(offset);
            }
        } else
            return orbStream2.fast_readAnyOpt();
    }


    /**
     * Read an instance whose static type is an abstract interface.
     *
     * @param cl Static type of the field or array component being read.
     * @return An instance of the static type.
     */
    private Object readAbstractInterface(Class cl) {

        Object obj = null; 
        if (orbStream2 == null) {
            try {
                return Utility.readAbstractAndNarrow(orbStream, cl);
            } catch (IndirectionException ex) {
                Integer offset = new Integer(ex.offset);
                obj = marshalledObjectTable.get(offset);
            }
        } else {
            // PENDING_READ and null are returned as they are. Only a completed object is narrowed
            // to cl.
            obj = orbStream2.fast_read_abstract_interface();
            if (obj != null && obj != CDRInputStream.PENDING_READ)
                obj = PortableRemoteObject.narrow(obj, cl);
        }

        return obj;
    }


    /**
     * Read an object of static java rmi type.
     *
     * @param cl Static type of the field or array component being read.
     * @return An instance of the static type.
     */
    private Object readRemoteInterface(Class cl) {

        // If the stub class cannot be loaded, the reference is read and narrowed generically.
        Class rmiStubClass = getStubClass(cl);
        if (rmiStubClass == null)
            return Utility.readObjectAndNarrow(orbStream, cl);
        else
            return orbStream.read_Object(rmiStubClass);
    }


    /**
     * Loads the class for the ref type of a remote instance.
     * @param cl java remote interface extends java.rmi.Remote
     */
     private Class getStubClass(Class cl) {
        try {

            String codebase = Util.getCodebase(cl);
            String repositoryID = RepositoryId.createForAnyType(cl);

            ClassLoader loader = null;

            // Only the ORB's own stream supplies a class loader. Otherwise null is passed.
            if(orbStream instanceof CDRInputStream)
                loader = ((CDRInputStream)orbStream).getClassLoader();

            return Utility.loadStubClass(repositoryID, codebase, cl, loader);

        } catch (ClassNotFoundException e) {
             if(ORBRas.isTrcLogging)
                 ORBRas.orbTrcLogger.trace(4112L, this, "getStubClass:2026", e.toString());
             // fall through to return null
        }
        
        return null;
    }    

    /*
     * Allocates an instance of the given class, running only the
     * constructor of its first non-serializable superclass.
     * @param clazz The class to allocate
     * @return A new instance of clazz
     */
    private static Object allocateNewSerializableObject(Class clazz)
        throws InvalidClassException
    {
        // Walks up to the first non-serializable superclass, whose no-arg constructor is the only
        // one run. For C extends B extends A where only A is not Serializable, A's constructor
        // initializes the new C.
        Class superClass = clazz;

        while (superClass != null && 
               (serializableClass == null ?
                  serializableClass = classForName("java.io.Serializable") :
                  serializableClass)
                       .isAssignableFrom(superClass))
            superClass = superClass.getSuperclass();

        // This is reached only when the walk runs off the top. Object's constructor is then used.
        if(superClass == null)
            superClass = objectClass == null ?
                    objectClass = classForName("java.lang.Object") :
                    objectClass;

        return allocateNewObject(clazz, superClass);
    }

    /*
     * Allocates an instance of the Externalizable class.
     */
    private static Object allocateNewExternalizableObject(Class clazz)
        throws InvalidClassException
    {
        // Externalizable objects are built with their own public no-arg constructor, so the class
        // is passed as its own constructor class.
        return allocateNewObject(clazz, clazz);
    }

    /*
     * Allocates an object using ObjectInputStream.allocateNewObject, or where
     * that JDK 1.3 method is absent, a serialization constructor with the
     * same meaning.
     */
    private static Object allocateNewObject(Class clazz, Class superClass)
        throws InvalidClassException
    {
        if(ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.entry(4100L, 
                thisClassName, "allocateNewObject:2067", "(" + clazz + "," + superClass + ")");

        Object obj = null;
        try {
            // The static ObjectInputStream.allocateNewObject is used when the static initializer
            // found it. Otherwise a serialization constructor is made for superClass's no-arg
            // constructor. That constructor must exist, or an InvalidClassException follows.
            obj = methodAllocateNewObject != null
                ? methodAllocateNewObject.invoke(null, new Object[] { clazz, superClass })
                : sun.reflect.ReflectionFactory.getReflectionFactory().newConstructorForSerialization(clazz,
                      superClass.getDeclaredConstructor(new Class[0])).newInstance(new Object[0]);
        } catch (InvocationTargetException iex) {
            ORBRas.orbTrcLogger.trace(4104L, 
                thisClassName, "allocateNewObject:2077", clazz.toString(), iex.getTargetException());
            throw new InvalidClassException(clazz.getName(),
              iex.getTargetException().toString());
        } catch (Exception ex) {
            ORBRas.orbTrcLogger.exception(4104L, 
                thisClassName, "allocateNewObject:2084", ex);
            throw new InvalidClassException(clazz.getName(), ex.toString());
        }

        if(ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.exit(4100L, 
                thisClassName, "allocateNewObject:2091", "(" + clazz + "," + superClass + ")");
        return obj;
    }

    /**
     * Return the specified method.
     */
    private static Method getDeclaredMethod(final Class clz, 
                                            final String name, 
                                            final Class[] params) 
        throws NoSuchMethodException
    {
        // run can throw only NoSuchMethodException, so the cast of the wrapped exception always
        // succeeds.
        try {
            return (Method) AccessController.doPrivileged(new PrivilegedExceptionAction() {
                public Object run() throws NoSuchMethodException  {
                    return clz.getDeclaredMethod(name,  params);
                }
            });
        } catch (PrivilegedActionException e) {
            throw (NoSuchMethodException)e.getException();
        }
    }


    /**
     * Sets up an object so that reflection can access it.
     */
    private static void setAccessible(final AccessibleObject target) {
        if (target != null) {
            if (!target.isAccessible()) {
                AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        target.setAccessible(true);
                        return null;
                    }
                });
            }
        }
    }

    /**
     * One deferred step of a value read. The type says how continueSimpleReadObject resumes it.
     * obj and classDesc name the object being filled. index, fvdIndex, isChunked and offset are
     * used only by the RESUME_FIELDS and RESUME_ARRAY types.
     */
    private class PendingRead {

        protected final static byte RECURSION_BREAK     = 0;
        protected final static byte SUBCLASS     = 1;
        protected final static byte BEGIN_FIELDS = 2;
        protected final static byte RESUME_FIELDS   = 3;
        protected final static byte RESUME_ARRAY = 4;

        protected byte type;
        protected Object obj;
        protected ObjectStreamClass classDesc;
        protected int index;
        protected FullValueDescription fvd;
        protected short fvdIndex;
        protected boolean isChunked;
        protected int offset;

        protected boolean isRecursionBreak() { return type == RECURSION_BREAK; }
        protected boolean isSubclass()     { return type == SUBCLASS; }
        protected boolean isBeginFields()  { return type == BEGIN_FIELDS; }
        protected boolean isResumeFields()    { return type == RESUME_FIELDS; }
        protected boolean isResumeArray()  { return type == RESUME_ARRAY; }

        /**
         * Clears references only. type and the numeric fields are set again on each reuse.
         */
        protected void reset()
        {
            this.obj        = null;
            this.classDesc   = null;
            this.fvd        = null;
        }
    } /* PendingRead */

    /**
     * LIFO stack of deferred reads. The most recently pushed step is resumed first, so steps
     * pushed while walking down a class hierarchy are replayed from base class to most derived
     * class. The PendingRead objects are reused across reads and are never dropped.
     */
    private class PendingReadStack {

        PendingRead[] pendingReads = new PendingRead[20];
        int size = 0;


        /**
         * Only the first size entries can hold references. They are cleared so that objects from a
         * finished read can be collected, but the slots are kept for reuse.
         */
        protected void reset()
        {
            for (int i = 0; i < size; i++)
                pendingReads[i].reset();
            size = 0;
        }

        protected boolean isEmpty() { return size == 0; }

        /**
         * Marks the boundary of a nested read; the read loop stops here.
         */
        protected void addRecursionBreak()
        {
            PendingRead pending = createPendingRead();
            pending.type = PendingRead.RECURSION_BREAK;
        }

        /**
         * When the intermediate state of object is set up but
         * the implementation has not begun reading fields.
         *
         * @param desc Allows distinguishing between
         * subclasses with same declared class but different unique
         * serializable id
         */
        protected void addSubclass(Object obj, ObjectStreamClass desc, 
                                   FullValueDescription fvd)
        {
            PendingRead pending = createPendingRead();
            pending.type      = PendingRead.SUBCLASS;
            pending.obj       = obj;
            pending.classDesc  = desc;
            pending.fvd       = fvd;
        }

        protected void addBeginFields(Object obj, ObjectStreamClass desc, 
                                      FullValueDescription fvd)
        {
            PendingRead pending = createPendingRead();
            pending.type      = PendingRead.BEGIN_FIELDS;
            pending.obj       = obj;
            pending.classDesc  = desc;
            pending.fvd       = fvd;
        }

        /**
         * Reading a field was interrupted by a pending value read.
         */
        protected void addResumeFields(Object obj, ObjectStreamClass desc, int index,
            boolean isChunked, int offset)
        {
            PendingRead pending = createPendingRead();
            pending.type      = PendingRead.RESUME_FIELDS;
            pending.obj       = obj;
            pending.classDesc  = desc;
            pending.index     = (short)index;
	    pending.fvd       = null;
            pending.isChunked = isChunked;
            pending.offset    = offset;
        }

        protected void addResumeFields(Object obj, ObjectStreamClass desc, int index, 
                                       FullValueDescription fvd, int fvdIndex,
                                       boolean isChunked, int offset)
        {
            PendingRead pending = createPendingRead();
            pending.type       = PendingRead.RESUME_FIELDS;
            pending.obj        = obj;
            pending.classDesc   = desc;
            pending.index      = (short)index;
	    pending.fvd        = fvd;
            pending.fvdIndex   = (short)fvdIndex;
            pending.isChunked  = isChunked;
            pending.offset     = offset;
        }

        /**
         * Reading one of an array's components was interrupted by a
         * pending value read.
         */
        protected void addResumeArray(Object obj, ObjectStreamClass desc, int index,
            boolean isChunked, int offset)
        {
            PendingRead pending = createPendingRead();
            pending.type      = PendingRead.RESUME_ARRAY;
            pending.obj       = obj;
            pending.classDesc  = desc;
            pending.index     = index;
            pending.isChunked = isChunked;
            pending.offset    = offset;
        }

        /**
         * Returns the next free slot and reuses any PendingRead left there by an earlier use.
         * Callers overwrite every field that matters for the type they set, so stale values in
         * other fields are harmless.
         */
        private PendingRead createPendingRead()
        {
            PendingRead pending = pendingReads[size];

            if (pending == null) {
                pending = new PendingRead();
                pendingReads[size] = pending;
            }

            size += 1;

            // The array grows as soon as the last slot is taken, so the next call always finds
            // pendingReads[size] in range.
            if (size == pendingReads.length) {
                int oldSize = pendingReads.length;
                // Growth doubles while small and then steps by 50. For example: 20 to 40, 40 to
                // 80, 80 to 130, 130 to 180.
                int newSize = Math.min(oldSize * 2, oldSize + 50);
                pendingReads = (PendingRead[])ExtendedSystem.resizeArray(newSize, pendingReads, 0, oldSize);
            }

            return pending;
        }

        protected PendingRead getNextPendingRead()
        {
            // Pops the entry. A popped RECURSION_BREAK is consumed, so the enclosing loop does not
            // see it again.
            if (size == 0)
                return null;
            else 
                return pendingReads[--size];

        }

    }//PendingReadStack

    /**
     * A validation callback with its priority; also serves as the
     * comparator that sorts callbacks by descending priority.
     */
    private class ObjectValidation implements Comparator {

	int priority;
	ObjectInputValidation obj;

        public ObjectValidation(ObjectInputValidation o, int p) {
            obj = o;
            priority = p;
        }

        /**
         * Inverted order: the higher priority sorts first. Equal priorities compare as 0, and
         * Collections.sort is stable, so they keep their registration order.
         */
        public int compare(Object l, Object r) {
            ObjectValidation left = (ObjectValidation)l;
            ObjectValidation right = (ObjectValidation)r;

            return left.priority == right.priority ? 0 :
                  (left.priority < right.priority ? 1 : -1 );
        }

        /**
         * Equality looks only at priority, so two callbacks with the same priority are equal.
         */
        public boolean equals(Object o) {

            if(o == null || !(o instanceof ObjectValidation))
                return false;

            return priority == ((ObjectValidation)o).priority;
        }

        public int hashCode() {

            return priority;
        }
    }
    
    /**
     * The boolean constructor of OptionalDataException is not public. It is reached by reflection
     * inside a privileged block. On failure the error is logged and null is returned.
     */
    private static OptionalDataException getOptionalDataException(final boolean eof) {
      try {
        return (OptionalDataException)
            AccessController.doPrivileged(new PrivilegedExceptionAction () {
                static Class optionalDataExceptionClass;

                public Object run() throws Exception {
                    Class exceptionClass = 
                        optionalDataExceptionClass == null ?
                            optionalDataExceptionClass = classForName("java.io.OptionalDataException") :
                            optionalDataExceptionClass;
                    java.lang.reflect.Constructor constructor =
                        exceptionClass.getDeclaredConstructor(new Class[] {Boolean.TYPE});
                    // The setAccessible call needs the privileged block that surrounds it.
                    constructor.setAccessible(true);
                    return constructor.newInstance(new Object[] {new Boolean(eof)});
                }

                static Class classForName(String clazzName) {
                    try {
                        return Class.forName(clazzName);
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                }
            });
      } catch (Exception ex) {
          ORBRas.orbTrcLogger.exception(4104L, 
              thisClassName, "getOptionalDataException:2175", ex);
      }
      return null;
    }

    /**
     * Called before every custom-data read. The enclosure is entered lazily, so default fields
     * read while currentEnclose is NONE stay outside it.
     */
    private void startEnclosure() {

        // Is enclosure not entered yet ?
        if (currentEnclose == ENCLOSE_START) {
            // vStream null check has been done in setFormatVersion
            vStream.start_value();
            currentEnclose = ENCLOSE_END;
        } else if (currentEnclose == ENCLOSE_EMPTY) {

            // No custom data was written
            // (reading operation called in the wrong order)
            throw new MARSHAL("No custom marshaled data present", MinorCodes.CUSTOM_MARSHAL_STREAM_END,
                              CompletionStatus.COMPLETED_MAYBE);

        }

    }

    /**
     * An enclosure that was never entered is entered here and then closed. This way the sender's
     * enclosure is consumed even when readObject read no custom data. NONE and EMPTY leave the
     * stream untouched.
     */
    private void endEnclosure() {

        // Enter an enclosure not yet entered so that it can be closed
        if (currentEnclose == ENCLOSE_START)
            startEnclosure();

        // Is enclosure not closed yet ?
        if (currentEnclose == ENCLOSE_END)
            vStream.end_value();
    }
}
