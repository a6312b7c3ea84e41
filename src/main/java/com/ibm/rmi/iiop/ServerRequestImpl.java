/*
 * Wraps one incoming IIOP request message as an input stream, answers questions about it, and
 * builds the replies sent back for it. consumeServiceContexts reads the request's code set,
 * sending-context, partner version and stream format contexts and records them on the connection
 * or on this object. The reply builders share one rule: the first reply on a connection may carry
 * a SendingContextRunTime context, and every later reply on that connection carries none.
 * Exception replies append an ExceptionDetailMessage context. runInterceptors stores any
 * interceptor failure, and throwInterceptorException rethrows it later.
 */
package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ServerDelegate;
import com.ibm.CORBA.iiop.ServerRequest;
import com.ibm.CORBA.iiop.ServerResponse;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.jvm.ExtendedSystem;
import com.ibm.rmi.CodeSetComponentInfo;
import com.ibm.rmi.pi.InterceptorManager;
import com.ibm.rmi.pi.ServerRequestInfoImpl;
import com.ibm.rmi.util.MinorCodes;
import com.ibm.rmi.util.PartnerVersion;
import com.ibm.rmi.util.PartnerVersionUtil;
import com.ibm.rmi.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.DATA_CONVERSION;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.UnknownException;
import org.omg.IOP.CodeSets;
import org.omg.IOP.ExceptionDetailMessage;
import org.omg.IOP.RMICustomMaxStreamFormat;
import org.omg.IOP.SendingContextRunTime;
import org.omg.IOP.UnknownExceptionInfo;

public class ServerRequestImpl extends IIOPInputStream implements ServerRequest {

    /**
     * Hands streamFormatVersion only to the superclass; the streamFormatVersion field of this
     * class stays 0 until consumeServiceContexts reads an RMICustomMaxStreamFormat context.
     */
    protected ServerRequestImpl(Connection conn, byte[] header, RequestMessage message,
            int streamFormatVersion) throws IOException {
        super(conn, header, message, streamFormatVersion);
        // The no-argument constructor leaves request unset, so the accessors below that read
        // request cannot be used on such an instance.
        request = message;
    }

    protected ServerRequestImpl() throws IOException {
    }

    protected ServerRequestImpl(Connection conn, byte[] header, RequestMessage message) throws IOException {
        super(conn, header, message);
        request = message;
    }

    /**
     * Helper method to execute the IIOP service context interceptors after the
     * ServerRequestImpl has been fully constructed.
     */
    public void runInterceptors() {
        // The cast needs the ORB to be a com.ibm.rmi.corba.ORB; a different ORB type fails here
        // with ClassCastException.
        InterceptorManager im = ((com.ibm.rmi.corba.ORB) orb).getInterceptorManager();
        // interceptorInfo is only created when server interceptors exist, so it stays null
        // otherwise.
        if (im.haveServerInterceptors()) {
            interceptorInfo = im.createServerInfo(this, request, conn.getConnectionData(), false);
            try {
                // If we have any interceptor exceptions, we need to save that
                // exception until we can throw it later.
                im.iterateReceiveContext(interceptorInfo);
            } catch (Throwable e) {
                // Any Throwable, errors included, is kept rather than thrown so the caller can go
                // on; throwInterceptorException rethrows it later, so runInterceptors must run
                // first for that call to have any effect.
                interceptorException = e;
            }
        }
    }

    /**
     * Helper method for rethrowing an interceptor exception thrown while
     * servicing a request.
     */
    public void throwInterceptorException() throws Throwable {
        // Does nothing when runInterceptors recorded no failure or was never called.
        if (interceptorException != null)
            throw interceptorException;
    }

    public int getRequestId() {
        return request.getRequestId();
    }

    public boolean isOneWay() {
        // A request that expects no response is reported as one-way.
        return !(request.isResponseExpected());
    }

    public ServiceContext[] getServiceContextList() {
        return request.getServiceContextList();
    }

    public ServiceContext getServiceContext(int id) {
        return request.getServiceContext(id);
    }

    public boolean setServiceContext(ServiceContext sc, boolean dup_okay) {
        // The cast needs sc to be a com.ibm.rmi.ServiceContext; any other implementation throws
        // ClassCastException.
        return request.setServiceContext((com.ibm.rmi.ServiceContext) sc, dup_okay);
    }

    public String getOperationName() {
        return request.getOperation();
    }

    public ObjectKey getObjectKeyObject() {
        return request.getObjectKeyObject();
    }

    public byte[] getObjectKey() {
        return request.getObjectKeyObject().getBytes();
    }

    public byte[] getAdapterId() {
        return request.getAdapterId();
    }

    public byte getGIOPMajor() {
        return request.getGIOPMajor();
    }

    public byte getGIOPMinor() {
        return request.getGIOPMinor();
    }

    public ServerResponse createResponse(ServiceContext[] serviceContexts) {
        // Each call builds a new response; createReply instead reuses the one it built first.
        return new ServerResponseImpl(this, serviceContexts);
    }

    /**
     * Reply contexts built for ctxConnection, reused while replies go to that same connection.
     */
    private ServiceContext[] firstContexts = null;

    private Connection ctxConnection = null;

    /**
     * Returns contexts only while the connection has not yet sent its initial reply contexts, then
     * marks it. For example, the first reply on a connection with callback support gets one
     * SendingContextRunTime context holding the servant IOR, and the next reply on it gets null.
     * Without callback support the first reply gets an empty array, not null.
     */
    private ServiceContext[] getServiceContextReplyList(Connection conn) {
        if (!conn.isPostInitialReplyContexts()) {
            // The cache is rebuilt when nothing is cached yet or when the cached array was built
            // for another connection.
            if (null == this.firstContexts || this.ctxConnection != conn) {
                if (((ORB) orb).getCbSupported()) {
                    this.firstContexts = new ServiceContext[1];
                    com.ibm.CORBA.iiop.CDROutputStream bos = ((ORB) orb).newOutputStream();
                    // The endian flag goes first so the receiver can read it back as an
                    // encapsulation before the IOR.
                    bos.putEndian();
                    ((ORB) orb).getServantIOR(conn).write(bos);

                    // 6 == SendingContextRunTime
                    this.firstContexts[0] =
                            com.ibm.CORBA.iiop.ORB.createServiceContext(SendingContextRunTime.value,
                                    bos.toByteArray());
                    // The bytes are taken before the buffer is released, because the stream is not
                    // used after release.
                    bos.releaseBuffer();
                } else
                    this.firstContexts = new ServiceContext[0];

                this.ctxConnection = conn;
            }
            // The mark is set even when the array is empty, so later replies on this connection
            // always get null from here.
            conn.setPostInitialReplyContexts();
            return this.firstContexts;
        }
        return null;
    }

    OutputStream replyStream;

    /**
     * The stream is built once per request; later calls return it again without asking
     * getServiceContextReplyList a second time.
     */
    public org.omg.CORBA.portable.OutputStream createReply() {
        if (replyStream == null)
            replyStream = (org.omg.CORBA.portable.OutputStream) createResponse(getServiceContextReplyList(this
                    .getConnection()));
        return replyStream;
    }

    OutputStream exceptionReplyStream;

    public org.omg.CORBA.portable.OutputStream createExceptionReply() {
        if (exceptionReplyStream == null)
            exceptionReplyStream = (org.omg.CORBA.portable.OutputStream) createUserExceptionResponse();
        return exceptionReplyStream;
    }

    public ServerResponse createUserExceptionResponse() {
        return new ServerResponseImpl(this, getServiceContextReplyList(this.getConnection()), true); // true ==
                                                                                                     // user
                                                                                                     // exception
    }

    /**
     * Replaces the unknown exception with an UNKNOWN system exception, minor code
     * UNKNOWN_CREATE_EXCEPTION_RESPONSE, completion COMPLETED_MAYBE. Two contexts are added after
     * those from getServiceContextReplyList: the original exception serialized under
     * UnknownExceptionInfo, then its detail message.
     */
    public ServerResponse createUnknownExceptionResponse(UnknownException ex) {
        ServiceContext[] scl = getServiceContextReplyList(this.getConnection());

        // Wrap up the blob as an UNKNOWN
        UNKNOWN unk = new UNKNOWN("Unknown exception:" + ex.getMessage(), MinorCodes.UNKNOWN_CREATE_EXCEPTION_RESPONSE,
                CompletionStatus.COMPLETED_MAYBE);

        // 1st Stuff the any in a service context
        try {
            com.ibm.CORBA.iiop.CDROutputStream ba = new CDROutputStream(orb, getGIOPMajor(), getGIOPMinor());
            ba.putEndian();
            // The original exception is written as a value into its own encapsulation, using this
            // request's GIOP version.
            ba.write_value(ex.originalEx);
            byte[] blob = ba.toByteArray();
            ba.releaseBuffer();
            // Null and empty lists are treated alike. For example, a null list gives a new array
            // of 2 filled at 0 and 1, and a list of 1 gives room for 3 filled at 1 and 2.
            int length = (scl == null) ? 0 : scl.length;
            if (length == 0) {
                scl = new ServiceContext[2];
            } else {
                scl = (ServiceContext[]) ExtendedSystem.resizeArray(length + 2, scl, 0, length);
            }
            // 9 == UnknownExceptionInfo
            scl[length] = com.ibm.CORBA.iiop.ORB.createServiceContext(UnknownExceptionInfo.value, blob);
            scl[length + 1] = createExceptionDetailMessage(ex.originalEx);
        } catch (ThreadDeath death) {
            // ThreadDeath is rethrown so that stopping the thread is not traced and swallowed
            // here.
            throw death;
        } catch (Throwable t) {
            // if the <ex.originalEx> obj. of the any in the service
            // context cannot be serialized, the failure is only traced.
            if (t instanceof Exception) {
                ORBRas.orbTrcLogger.exception(4104L, this,
                        "createUnknownExceptionResponse:288", (Exception) t);
            } else {
                ORBRas.orbTrcLogger.trace(4104L, this,
                        "createUnknownExceptionResponse:293", t.toString(), t);
            }
        }
        ServerResponseImpl sri = new ServerResponseImpl(this, scl, unk);
        // The response is built first and the UNKNOWN is then written into it as the reply body.
        Utility.writeSystemException(unk, sri);
        return sri;
    }

    public ServerResponse createSystemExceptionResponse(SystemException ex) {
        // Copies the reply contexts into an array one slot longer and puts the detail message
        // last. For example, null gives an array of 1, and two contexts give 3 with the message at
        // index 2.
        ServiceContext[] scl = getServiceContextReplyList(this.getConnection());
        int length = (scl == null) ? 0 : scl.length;
        ServiceContext[] scl_new = new ServiceContext[length + 1];
        for (int i = 0; i < length; i++)
            scl_new[i] = scl[i];
        scl_new[length] = createExceptionDetailMessage(ex);
        ServerResponseImpl sri = new ServerResponseImpl(this, scl_new, ex);
        Utility.writeSystemException(ex, sri);
        return sri;
    }

    /**
     * Builds the ExceptionDetailMessage service context describing the given
     * exception, either as its short text or as a full server stack trace.
     */
    private ServiceContext createExceptionDetailMessage(Throwable really_cause) {
        // The request's GIOP version is reused so the wstring is encoded as the client expects for
        // this request.
        byte giop_major = getGIOPMajor();
        byte giop_minor = getGIOPMinor();

        // Create the service context - gather some useful info about the problem
        com.ibm.CORBA.iiop.CDROutputStream outStream = new CDROutputStream(orb, giop_major, giop_minor);
        outStream.putEndian();

        // Short mode sends only the exception's toString; full mode sends its whole stack trace
        // framed by the server id and host.
        if (((ORB) orb).isShortExceptionDetails()) {
            // SHORT MODE
            outStream.write_wstring(really_cause.toString());
        } else {
            // FULL MODE

            String serverHost = ((com.ibm.CORBA.iiop.ORB) orb).getORBServerHost();
            int serverId = ((com.ibm.CORBA.iiop.ORB) orb).getTransientServerId();
            // barr.toString() turns the printed trace back into text with the platform default
            // charset.
            ByteArrayOutputStream barr = new ByteArrayOutputStream();
            PrintStream prns = new PrintStream(barr);
            prns.println("\n\nTrace from server: " + serverId + " at host " + serverHost + " >>");
            really_cause.printStackTrace(prns);
            prns.println("<<  END server: " + serverId + " at host " + serverHost + "\n");
            outStream.write_wstring(barr.toString());
        }

        // The bytes are copied out before the stream buffer is released.
        byte[] mybytes = outStream.toByteArray();

        outStream.releaseBuffer();

        // 14 == ExceptionDetailMessage
        return com.ibm.CORBA.iiop.ORB.createServiceContext(ExceptionDetailMessage.value, mybytes);
    }

    public ServerResponse createDummyExceptionResponse(SystemException ex) {
        // No service contexts are fetched here, so this reply does not use up the connection's
        // initial reply contexts.
        return new ServerResponseImpl(this, ex);
    }

    public ServerResponse createLocationForward(IOR newlocation) {
        // 3 == LOCATION_FORWARD reply status
        ReplyMessage rm =
                new ReplyMessage(getServiceContextReplyList(
                        this.getConnection()), getRequestId(), 3, getGIOPMajor(),
                        getGIOPMinor());
        // The response carries the new IOR as the forward target of a reply with status 3.
        return new ServerResponseImpl(this, rm, newlocation, true);
    }

    public ServerResponse createNeedsAddressingMode(short requiredModeDisposition) {
        // 5 == NEEDS_ADDRESSING_MODE reply status
        ReplyMessage rm =
                new ReplyMessage(getServiceContextReplyList(
                        this.getConnection()), getRequestId(), 5, getGIOPMajor(),
                        getGIOPMinor());
        // The required addressing disposition goes to the response along with a reply with status
        // 5.
        return new ServerResponseImpl(this, rm, requiredModeDisposition);
    }

    // protected access because this is internal to iiop access
    protected RequestMessage request;

    /**
     * Null unless runInterceptors found server interceptors.
     */
    protected ServerRequestInfoImpl interceptorInfo;

    /**
     * Set by runInterceptors and rethrown by throwInterceptorException; null means no interceptor
     * failed.
     */
    private Throwable interceptorException = null;

    /**
     * The currently executing ServerDelegate.
     */
    private ServerDelegate serverDelegate;

    /**
     * <code>true</code> once the current request was responded to.
     */
    private boolean responseDone = false;

    /**
     * Per request cookie for use by the interceptors.
     */
    private Object cookie;

    /**
     * <code>firstResponse</code> is used to avoid sending multiple responses
     * for a request.
     */
    private ServerResponseImpl firstResponse = null;

    /**
     * <code>streamFormatVersion</code> is the format version of the stream.
     */
    private byte streamFormatVersion = 0;

    /**
     * This method consumes Service Context information of a current IIOP message.
     */
    public final void consumeServiceContexts() {
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.entry(4100L, this,
                    "consumeServiceContexts:459");
        }
        // The local orb shadows the field so the ORB-specific stream factory can be called without
        // repeated casts.
        ORB orb = (ORB) (this.orb);
        ServiceContext[] contexts = getServiceContextList();
        // Contexts are handled in list order; ids not matched below are skipped.
        for (int i = 0; i < contexts.length; i++) {
            switch (contexts[i].getId()) {
            case CodeSets.value: {
                byte[] data = contexts[i].getContextData();
                com.ibm.CORBA.iiop.CDRInputStream cdr = orb.newInputStream(data, data.length);
                // Each context's data is an encapsulation, so its endian flag is read before any
                // other field.
                cdr.consumeEndian();
                CodeSetComponentInfo.CodeSetContext csc = new CodeSetComponentInfo.CodeSetContext();
                csc.read(cdr);
                if (ORBRas.isTrcLogging) {
                    ORBRas.orbTrcLogger.trace(8208L, this,
                            "consumeServiceContexts:478", "CODE_SETS",
                            "char_data=0x" + Integer.toHexString(csc.char_data),
                            "wchar_data=0x" + Integer.toHexString(csc.wchar_data));
                }

                CDRConnection conn = getConnection();
                // When validation fails, the request is rejected with DATA_CONVERSION, and the raw
                // context bytes in hex appear in the message.
                if (!((CodeSetComponentInfo) orb
                        .getCodeSetComponentInfo()).validate(csc)) {
                    // An unexpected Latin-1 (0x00010001) char codeset is tolerated
                    // while no char codeset has been set on the connection yet.
                    if (csc.char_data == 65537
                            && conn != null
                            && conn.getCharCodeSet() == 0) {
                        if (ORBRas.isTrcLogging) {
                            ORBRas.orbTrcLogger.trace(8208L, this,
                                    "consumeServiceContexts:495",
                                    "Ignoring unexpected Latin-1 codeset");
                        }
                    } else {
                        throw new DATA_CONVERSION(
                                "CodeSetComponent 0x"
                                        + Utility.bytesToHexString(data)
                                        + " appears to be invalid.",
                                MinorCodes.CODESET_INCOMPATIBLE, CompletionStatus.COMPLETED_NO);
                    }
                } else {
                    // Without a connection a valid code set context is read but recorded nowhere.
                    if (conn != null) {
                        int char_code_set = conn.getCharCodeSet();
                        int wchar_code_set = conn.getWCharCodeSet();
                        // A code set value of 0 on the connection means none is set yet. For
                        // example, if the connection already has a nonzero char code set that
                        // differs from csc.char_data, MARSHAL is thrown; if it matches or is 0,
                        // the new pair is stored.
                        if ((char_code_set != 0
                                && char_code_set != csc.char_data)
                                || (wchar_code_set != 0
                                && wchar_code_set != csc.wchar_data)) {
                            throw new MARSHAL(
                                    "Codeset has already been set.",
                                    MinorCodes.CODESET_ALREADY_SET,
                                    CompletionStatus.COMPLETED_NO);
                        }
                        conn.setCodeSets(csc.char_data, csc.wchar_data);
                    }
                }
                break;
            }
            case SendingContextRunTime.value: {
                byte[] data = contexts[i].getContextData();
                com.ibm.CORBA.iiop.CDRInputStream cdr = orb.newInputStream(data, data.length);
                cdr.consumeEndian();
                // The IOR read here is stored on the connection as its codebase reference.
                com.ibm.rmi.IOR ior = new com.ibm.rmi.IOR(orb);
                ior.read(cdr);
                if (ORBRas.isTrcLogging) {
                    ORBRas.orbTrcLogger.trace(8208L, this,
                            "consumeServiceContexts:533", "SENDING_CONTEXT_RUNTIME");
                }

                CDRConnection conn = getConnection();
                if (conn != null) {
                    conn.setCodeBaseRef(ior);
                }
                break;
            }
            case 1229081874: { // IBM ORB version
                byte[] data = contexts[i].getContextData();
                com.ibm.CORBA.iiop.CDRInputStream cdr = orb.newInputStream(data, data.length);
                cdr.consumeEndian();
                // The first field is read as an extended flag and the second as packed version
                // info.
                short extended = cdr.read_ushort();
                long vInfo = cdr.read_ulong();
                // The high 16 bits give major and the low 16 give minor. For example, vInfo
                // 0x00050002 gives major 5 and minor 2.
                short major = (short) ((vInfo & 0xffff0000) >>> 16);
                short minor = (short) ((vInfo & 0x0000ffff));
                if (ORBRas.isTrcLogging) {
                    ORBRas.orbTrcLogger.trace(8208L, this,
                            "consumeServiceContexts:553",
                            "IBM_ORB_VERSION",
                            major + "(0x" + Integer.toHexString(major) + "):"
                                    + minor);
                }

                // The connection itself serves as the PartnerVersion holder; with no connection
                // the values are read but dropped.
                PartnerVersion pv = getConnection();
                if (pv != null) {
                    // A version value of 0 is recorded as PartnerVersionUtil.getORB11() with minor
                    // 0, not as 0.0.
                    if (vInfo == 0L) {
                        pv.setPartnerVersion(PartnerVersionUtil.getORB11(),
                                (short) 0);
                    } else {
                        pv.setPartnerVersion(major, minor);
                    }
                    pv.setPartnerExtended(extended);
                }
                break;
            }
            case RMICustomMaxStreamFormat.value: {
                byte[] data = contexts[i].getContextData();
                com.ibm.CORBA.iiop.CDRInputStream cdr = orb.newInputStream(data, data.length);
                cdr.consumeEndian();
                // The single octet becomes the value returned by getStreamFormatVersion.
                streamFormatVersion = cdr.read_octet();
                if (ORBRas.isTrcLogging) {
                    ORBRas.orbTrcLogger.trace(8208L, this,
                            "consumeServiceContexts:578", "RMICustomMaxStreamFormat="
                                    + streamFormatVersion);
                }
                break;
            }
            default:
                //
                // Code empty on purpose.
                //
                break;
            }
        }
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.exit(4100L, this,
                    "consumeServiceContexts:586");
        }
    }

    /**
     * Set the ServerDelegate used for the current request.
     */
    public void setServerDelegate(ServerDelegate serverDelegate) {
        this.serverDelegate = serverDelegate;
    }

    /**
     * @return the ServerDelegate for the current request.
     */
    public ServerDelegate getServerDelegate() {
        return this.serverDelegate;
    }

    /**
     * @return boolean true if the current request was responded to.
     */
    public boolean isResponseDone() {
        return this.responseDone;
    }

    /**
     * set the response done flag to be true.
     */
    public void setResponseDone() {
        this.responseDone = true;
    }

    /**
     * this method will ensure that only one reply is sent for a request
     *
     */
    public void cancelFirstResponse(ServerResponseImpl response) {
        // The response passed to the first call is kept as firstResponse; the arguments of later
        // calls are never stored.
        if (this.firstResponse == null) {
            this.firstResponse = response;
        } else {
            // first response has been set, we want to cancel
            // second response to avoid sending multiple responses
            // for a request
            this.firstResponse.cancelReply();
        }
    }

    /**
     * Stays 0 unless consumeServiceContexts read an RMICustomMaxStreamFormat context.
     */
    public byte getStreamFormatVersion() {
        return this.streamFormatVersion;
    }

    /**
     * Get the per request cookie for use by the interceptors.
     * 
     * @return the cookie associated with the current request.
     */
    public Object getCookie() {
        return cookie;
    }

    /**
     * Set the per request cookie for use by the interceptors.
     */
    public void setCookie(Object cookie) {
        // The object is kept as given and returned unchanged by getCookie, so interceptors can
        // share state across the request.
        this.cookie = cookie;
    }

}
