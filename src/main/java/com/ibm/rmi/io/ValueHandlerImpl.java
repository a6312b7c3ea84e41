package com.ibm.rmi.io;

import com.ibm.org.omg.SendingContext.CodeBase;
import com.ibm.org.omg.SendingContext.CodeBase_Tie;
import com.ibm.rmi.util.MinorCodes;
import com.ibm.rmi.util.RepositoryId;

import java.io.IOException;
import java.io.Serializable;

import javax.rmi.CORBA.ValueHandlerMultiFormat;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.SendingContext.RunTime;

/**
 * Writes and reads Java objects as RMI-IIOP values, through an IIOPOutputStream and an
 * IIOPInputStream of its own; values nested in a value come back through the same streams.
 */
public class ValueHandlerImpl implements ValueHandlerMultiFormat {

    private IIOPOutputStream outputStream;
    private IIOPInputStream inputStream;
    /**
     * Counts nested readValue calls on this handler. Only the outermost call binds the ORB stream
     * and sender, and only its return clears them, so values nested in a value are read from the
     * same stream.
     */
    private int readDepth;

    public ValueHandlerImpl() {
        try {
            outputStream = new IIOPOutputStream();
            inputStream = new IIOPInputStream();
        } catch (IOException e) {
            // The failure surfaces as MARSHAL with COMPLETED_NO, since nothing has been read or
            // written yet.
            throw new MARSHAL(e.toString(), MinorCodes.UNSPECIFIED_MARSHAL_52, CompletionStatus.COMPLETED_NO);
        }
    }

    public byte getMaximumStreamFormatVersion() {
        // Format 2 is the highest this handler reads and writes. The two-argument writeValue
        // writes format 1.
        return 2;
    }

    public void writeValue(org.omg.CORBA.portable.OutputStream out, Serializable value) {
        writeValue(out, value, (byte) 1);
    }

    public void writeValue(org.omg.CORBA.portable.OutputStream out, Serializable value, byte streamFormatVersion) {
        outputStream.simpleWriteObject(out, value, streamFormatVersion);
    }

    /**
     * Reads the state of a value of class clz whose tag and repository id the ORB stream has read
     * at offset; a sender's class that differs from clz is read with the sender's CodeBase.
     */
    public Serializable readValue(org.omg.CORBA.portable.InputStream in, int offset, Class clz, String repositoryID,
            RunTime sender) {
        // A sender that is not a CodeBase is recorded as null. The decrement in finally also runs
        // when reading throws, so a failed read still unbinds the stream.
        if (readDepth++ == 0) {
            inputStream.setOrbStream((org.omg.CORBA_2_3.portable.InputStream) in);
            inputStream.setSender(sender instanceof CodeBase ? (CodeBase) sender : null);
        }
        try {
            return (Serializable) inputStream.simpleReadObject(clz, repositoryID, offset);
        } finally {
            if (--readDepth == 0)
                inputStream.clearStream();
        }
    }

    public String getRMIRepositoryID(Class clz) {
        return RepositoryId.createForJavaType(clz);
    }

    public boolean isCustomMarshaled(Class clz) {
        return ObjectStreamClass.lookup(clz).isCustomIDL();
    }

    /**
     * A CodeBase that describes this JVM's classes, as the ORB sends in SendingContextRunTime.
     */
    public RunTime getRunTimeCodeBase() {
        // Each call makes a new tie over a new FVDCodeBaseImpl.
        return new CodeBase_Tie(new FVDCodeBaseImpl());
    }

    public Serializable writeReplace(Serializable value) {
        return ObjectStreamClass.lookup(value.getClass()).writeReplace(value);
    }
}
