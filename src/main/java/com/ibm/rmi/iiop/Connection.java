package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ORBConnection;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ServerResponse;
import com.ibm.CORBA.iiop.ServerSubcontract;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.CORBA.iiop.WorkUnit;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.CORBA.transport.TransportConnection;
import com.ibm.CORBA.transport.TransportConnectionBase;
import com.ibm.rmi.CodeSetComponentInfo;
import com.ibm.rmi.IOR;
import com.ibm.rmi.Profile;
import com.ibm.rmi.util.MinorCodes;
import com.ibm.rmi.util.PartnerVersion;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NO_RESPONSE;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.UnknownException;

/**
 * A GIOP connection (1.0 to 1.2), client and server side at once: it sends requests and waits
 * for their replies, and serves the requests it reads, each as a WorkUnit on the ORB's
 * ThreadPool. Its reader (run) reads whole messages, joining fragments into one buffer. It holds
 * what GIOP keeps per connection: the code sets, the partner's ORB version and CodeBase, and
 * whether the first reply's contexts went out.
 */
public class Connection implements CDRConnection, PartnerVersion, ORBConnection {

    private final ORB orb;

    private final boolean server;

    private TransportConnectionBase tc;

    private InputStream in;

    private OutputStream out;

    private final Object writeLock = new Object();

    private boolean closed;

    /**
     * The client starts at 0 and the server at 1, and each step adds 2.
     */
    private int nextRequestId;

    /** Request id to the slot its reply (a ReplyMessage) or failure (a SystemException) goes in. */
    private final Hashtable replies = new Hashtable();

    /** GIOP 1.2 messages still missing fragments, by request id; fragments11 for GIOP 1.1. */
    private final Hashtable fragments = new Hashtable();

    private ByteArrayOutputStream fragments11;

    /** Each message missing fragments to the time its next one is due (FragmentTimeout). */
    private final Hashtable fragmentTimes = new Hashtable();

    /**
     * Requests read but not yet replied to. Together with replies, it decides isIdle.
     */
    private int active;

    private int charCodeSet, wcharCodeSet;

    private boolean codeSetsSent;

    private short partnerMajor, partnerMinor, partnerExtended;

    private IOR codeBase;

    private boolean postInitialReplyContexts;

    public Connection(ORB orb, boolean server) {
        this.orb = orb;
        this.server = server;
        // The client numbers 0, 2, 4… and the server 1, 3, 5…, so the two directions never share
        // an id.
        nextRequestId = server ? 1 : 0;
    }

    public ORB getORB() {
        return orb;
    }

    public void setStreams(InputStream in, OutputStream out, TransportConnection tc) {
        // Buffered so that awaitFragments can peek with mark/reset.
        this.in = new BufferedInputStream(in);
        this.out = out;
        this.tc = (TransportConnectionBase) tc;
    }

    /** A client connection that could not connect: its waiters fail. */
    public void abortConnection() {
        fail(new COMM_FAILURE("Connection not established", MinorCodes.CONN_NOT_ESTABLISH, CompletionStatus.COMPLETED_NO));
    }

    public synchronized boolean isIdle() {
        return replies.isEmpty() && active == 0;
    }

    /** Closes in order: a server first tells the client, whose pending requests then retry. */
    public void close() {
        // Must go before closeNow, since write refuses once closed is set. A client reading type 5
        // fails its pending requests COMPLETED_NO.
        if (server && !closed)
            writeHeader(5, -1);
        closeNow(new COMM_FAILURE("Connection closed", MinorCodes.CONN_CLOSE_REBIND, CompletionStatus.COMPLETED_NO));
    }

    /** Marks the connection closed, fails its waiters and frees the transport, once. */
    private void closeNow(SystemException reason) {
        // fail returns true only for the first caller, so the transport is removed once.
        if (fail(reason) && tc != null)
            tc.removeConnection();
    }

    private boolean fail(SystemException reason) {
        // closed is set under the lock invoke registers slots with, so every slot either is failed
        // below or is never added.
        synchronized (this) {
            if (closed)
                return false;
            closed = true;
        }
        for (Enumeration e = replies.elements(); e.hasMoreElements();) {
            Object[] slot = (Object[]) e.nextElement();
            synchronized (slot) {
                // The waiter in invoke throws this.
                slot[0] = reason;
                slot.notifyAll();
            }
        }
        replies.clear();
        return true;
    }

    public String toString() {
        return "Connection[" + tc + "]";
    }

    // ---- client side

    /**
     * The side that opened the connection numbers its requests even, the other (calling client
     * callback objects back) odd, as GIOP 1.2 asks of connections used both ways.
     */
    private synchronized int nextRequestId() {
        nextRequestId += 2;
        // Returns the id before the step: a client gets 0, then 2.
        return nextRequestId - 2;
    }

    /**
     * True for the first call only: the first request on a connection carries the CodeSets
     * context.
     */
    public synchronized boolean takeFirstRequest() {
        boolean first = !codeSetsSent;
        codeSetsSent = true;
        return first;
    }

    /**
     * A Request (or, with a null operation, a LocateRequest) to the IOR, its headers written, in
     * the GIOP version of the IOR's profile (at most 1.2).
     */
    public IIOPOutputStream createRequest(IOR ior, String operation, boolean responseExpected,
            ServiceContext[] contexts) {
        // A profile newer than 1.2, for example minor 3, still gets GIOP 1.2.
        byte minor = (byte) Math.min(((Profile) ior.getProfile()).getMinor(), 2);
        RequestMessage m = new RequestMessage(contexts, nextRequestId(), responseExpected, ior, operation, minor,
                orb.getAddressingDisposition());
        // The last argument is the GIOP message type: 0 for Request, 3 for LocateRequest.
        return new IIOPOutputStream(this, m, operation == null ? 3 : 0);
    }

    /**
     * Sends the request and, unless it is oneway, waits for its reply: at most timeout ms (0 =
     * no limit), after which the request is cancelled and NO_RESPONSE thrown.
     */
    public ReplyMessage invoke(IIOPOutputStream request, int timeout) {
        RequestMessage m = (RequestMessage) request.getMessage();
        Integer id = new Integer(m.getRequestId());
        Object[] slot = null;
        // A LocateRequest always gets a LocateReply, so it waits even when no response is
        // expected.
        if (m.isResponseExpected() || m.getOperation() == null) {
            slot = new Object[1];
            // The closed check and the put share one lock, so a concurrent fail cannot miss the
            // slot.
            synchronized (this) {
                if (closed)
                    throw new COMM_FAILURE("Connection closed", MinorCodes.CONN_CLOSE_REBIND, CompletionStatus.COMPLETED_NO);
                replies.put(id, slot);
            }
        }
        try {
            request.send();
        } catch (SystemException e) {
            // Nothing will answer a request that was not sent.
            replies.remove(id);
            throw e;
        }
        if (slot == null)
            return null;
        // An end of 0 means wait without limit, since wait(0) never times out.
        long end = timeout > 0 ? System.currentTimeMillis() + timeout : 0;
        synchronized (slot) {
            while (slot[0] == null) {
                long wait = end == 0 ? 0 : end - System.currentTimeMillis();
                // The deadline has passed. It must break here, because wait(0) would wait forever
                // and a negative wait throws.
                if (end != 0 && wait <= 0)
                    break;
                try {
                    // Interrupts and spurious wakeups just loop again until there is a result or
                    // the deadline passes.
                    slot.wait(wait);
                } catch (InterruptedException e) {
                }
            }
        }
        if (slot[0] == null) {
            // With the slot gone, a late reply finds none in handle and is dropped. A
            // CancelRequest (type 2) tells the server. COMPLETED_MAYBE because the server may
            // already have run the request.
            replies.remove(id);
            writeHeader(2, m.getRequestId());
            throw new NO_RESPONSE("No reply in " + timeout + " ms to request " + id + " on " + this, MinorCodes.RESPONSE_TIMED_OUT,
                    CompletionStatus.COMPLETED_MAYBE);
        }
        if (slot[0] instanceof SystemException)
            throw (SystemException) slot[0];
        return (ReplyMessage) slot[0];
    }

    public String localHost() {
        return tc.getLocalHost();
    }

    public int localPort() {
        return tc.getLocalPort();
    }

    /**
     * The CodeSets context of a connection's first request: the transmission code sets chosen
     * for the code sets component of the profile, kept on the connection. Null for a profile
     * without one (an IIOP 1.0 profile has no components).
     */
    public ServiceContext negotiateCodeSets(IOR ior) {
        byte[] data = ((Profile) ior.getProfile()).getComponent(org.omg.IOP.TAG_CODE_SETS.value);
        if (data == null)
            return null;
        com.ibm.CORBA.iiop.CDRInputStream in = orb.newInputStream(data, data.length);
        // The encapsulation starts with its byte-order octet.
        in.consumeEndian();
        CodeSetComponentInfo.CodeSetContext csc = ((CodeSetComponentInfo) orb.getCodeSetComponentInfo())
                .negotiate(new CodeSetComponentInfo(in));
        // Kept on the connection before the context goes out.
        setCodeSets(csc.char_data, csc.wchar_data);
        CDROutputStream out = new CDROutputStream(orb);
        out.putEndian();
        csc.write(out);
        ServiceContext sc = new com.ibm.rmi.ServiceContext(org.omg.IOP.CodeSets.value, out.toByteArray());
        out.releaseBuffer();
        return sc;
    }

    // ---- server side

    public boolean isPostInitialReplyContexts() {
        return postInitialReplyContexts;
    }

    public void setPostInitialReplyContexts() {
        postInitialReplyContexts = true;
    }

    public Object getConnectionData() {
        return tc.getConnectionData();
    }

    private void serve(byte[] msg) throws IOException {
        final ServerRequestImpl request = new ServerRequestImpl(this, msg, new RequestMessage(), 0);
        synchronized (this) {
            // Counted on the reader thread before handing off, so isIdle is never true between
            // reading a request and running it.
            active++;
        }
        ((com.ibm.CORBA.iiop.ORB) orb).countRequest(1);
        orb.getThreadPool().startWorkerThread(new WorkUnit() {
            public void doWork() {
                dispatch(request);
            }
        });
    }

    /**
     * Runs one request and sends its reply unless it is oneway. A reply that cannot be made for
     * a system exception (its contexts failing too) goes without contexts.
     */
    private void dispatch(ServerRequestImpl request) {
        try {
            ServerResponse response;
            try {
                response = run(request);
            } catch (SystemException e) {
                // run turns system exceptions into replies itself, so one reaching here came from
                // making that reply.
                response = request.createDummyExceptionResponse(e);
            }
            ((IIOPOutputStream) response).send();
            request.setResponseDone();
        } catch (RuntimeException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "dispatch", e);
        } finally {
            synchronized (this) {
                active--;
            }
            ((com.ibm.CORBA.iiop.ORB) orb).countRequest(-1);
        }
    }

    /**
     * Its service contexts and interceptors, then the subcontract that made its object key: every
     * outcome becomes a reply.
     */
    private ServerResponse run(ServerRequestImpl request) {
        try {
            request.consumeServiceContexts();
            request.useConnectionCodeSets();
            request.runInterceptors();
            request.throwInterceptorException();
            short mode = orb.getAddressingDisposition();
            // NEEDS_ADDRESSING_MODE exists only from GIOP 1.2, and only when the request's
            // disposition is below the ORB's.
            if (request.request.getAddressingDisposition() < mode && request.getGIOPMinor() >= 2)
                return request.createNeedsAddressingMode(mode);
            ObjectKey key = request.getObjectKeyObject();
            ServerSubcontract sc = orb.getSubcontractRegistry().getServerSubcontract(key);
            if (sc == null)
                throw new OBJECT_NOT_EXIST("No object for key " + key, MinorCodes.SERVANT_NOT_FOUND_1, CompletionStatus.COMPLETED_NO);
            if (request.interceptorInfo != null)
                request.interceptorInfo.receiveRequest();
            return sc.dispatch(request);
        } catch (UnknownException e) {
            return request.createUnknownExceptionResponse(e);
        } catch (SystemException e) {
            return request.createSystemExceptionResponse(e);
        } catch (org.omg.PortableServer.ForwardRequest e) {
            return request.createLocationForward(orb.objectToIOR(e.forward_reference));
        } catch (org.omg.PortableInterceptor.ForwardRequest e) {
            return request.createLocationForward(orb.objectToIOR(e.forward));
        } catch (ThreadDeath e) {
            throw e;
        } catch (Throwable t) {
            return request.createUnknownExceptionResponse(new UnknownException(t));
        }
    }

    /** Answers a LocateRequest: OBJECT_HERE when a subcontract has a servant for the key. */
    private void locate(byte[] msg) {
        RequestMessage m = new RequestMessage();
        m.read(new IIOPInputStream(this, msg), 3);
        ObjectKey key = m.getObjectKeyObject();
        ServerSubcontract sc = orb.getSubcontractRegistry().getServerSubcontract(key);
        // A LocateStatus of 1 is OBJECT_HERE and 0 is UNKNOWN_OBJECT.
        int status = sc != null && sc.getServant(key) != null ? 1 : 0;
        // The reply is type 4 (LocateReply), in the request's GIOP version.
        new IIOPOutputStream(this, new ReplyMessage(null, m.getRequestId(), status, m.getGIOPMajor(),
                m.getGIOPMinor()), 4).send();
    }

    // ---- reading

    /** The reader: handles messages until the connection closes or fails. */
    public void run() {
        try {
            while (!closed) {
                // Stalled fragmented messages are expired before each read.
                awaitFragments();
                byte[] msg = readMessage();
                if (msg != null)
                    handle(msg);
            }
        } catch (Exception e) { // the socket closed, or a message that cannot be framed
            // Closing the connection ourselves makes the read fail, which is not traced.
            if (ORBRas.isTrcLogging && !closed)
                ORBRas.orbTrcLogger.trace(8208L, this, "run", e.toString());
        }
        // This does nothing if already closed. COMPLETED_MAYBE because pending requests may have
        // run.
        closeNow(new COMM_FAILURE("Connection lost: " + this, MinorCodes.CONN_CLOSE_REBIND, CompletionStatus.COMPLETED_MAYBE));
    }

    private void handle(byte[] msg) throws IOException {
        try {
            // Byte 7 of the GIOP header is the message type.
            switch (msg[7]) {
            case 0: // Request
                serve(msg);
                break;
            case 1: // Reply
            case 4: // LocateReply
                ReplyMessage m = new ReplyMessage(new IIOPInputStream(this, msg));
                // A reply whose slot is gone (timed out, or no such request) is dropped.
                Object[] slot = (Object[]) replies.remove(new Integer(m.getRequestId()));
                if (slot != null) {
                    ServiceContext sc = m.getServiceContext(org.omg.IOP.SendingContextRunTime.value);
                    // A CodeBase that cannot be read is only traced, so the reply still reaches
                    // its waiter.
                    try {
                        if (sc != null)
                            setCodeBaseRef(readIOR(sc.getContextData()));
                    } catch (RuntimeException e) {
                        ORBRas.orbTrcLogger.exception(4104L, this, "handle:SendingContextRunTime", e);
                    }
                    synchronized (slot) {
                        slot[0] = m;
                        slot.notifyAll();
                    }
                }
                break;
            case 2: // CancelRequest: the reply is still sent, and the client drops it
                break;
            case 3:
                locate(msg);
                break;
            case 5: // CloseConnection: no pending request was processed
                closeNow(new COMM_FAILURE("Connection closed by server", MinorCodes.CONN_CLOSE_REBIND, CompletionStatus.COMPLETED_NO));
                break;
            case 6:
                closeNow(new COMM_FAILURE("MessageError from partner", MinorCodes.CONN_CLOSE_REBIND, CompletionStatus.COMPLETED_MAYBE));
                break;
            default:
                // An unknown type gets a MessageError, and the connection stays open.
                writeHeader(6, -1);
            }
        } catch (RuntimeException e) {
            // a message whose header cannot be read
            ORBRas.orbTrcLogger.exception(4104L, this, "handle", e);
            writeHeader(6, -1);
        }
    }

    /** Reads an IOR from an encapsulation. */
    IOR readIOR(byte[] data) {
        com.ibm.CORBA.iiop.CDRInputStream cdr = orb.newInputStream(data, data.length);
        cdr.consumeEndian();
        IOR ior = new IOR(orb);
        ior.read(cdr);
        return ior;
    }

    /**
     * Reads one message; returns it whole, or null when it is a fragment of a message not yet
     * complete. Joined fragments keep the first message's header and leave out their own.
     */
    private byte[] readMessage() throws IOException {
        byte[] h = new byte[12];
        readFully(h, 0, 12);
        // Bytes 4 and 5 hold the version: only major 1 and minor 0 to 2 are read.
        if (h[0] != 'G' || h[1] != 'I' || h[2] != 'O' || h[3] != 'P' || h[4] != 1 || h[5] > 2) {
            writeHeader(6, -1);
            throw new IOException("Not a GIOP 1.0 to 1.2 message");
        }
        // Bit 0 of the flags gives the byte order. Bit 1 means more fragments, but only from GIOP
        // 1.1, since in 1.0 that byte is a boolean byte order.
        boolean little = (h[6] & 1) != 0, more = h[5] > 0 && (h[6] & 2) != 0;
        // The size excludes the 12-byte header and is in the message's byte order. A size of 100
        // gives a 112-byte array. A negative size throws, which ends the reader.
        byte[] msg = new byte[12 + getInt(h, 8, little)];
        System.arraycopy(h, 0, msg, 0, 12);
        readFully(msg, 12, msg.length - 12);
        // GIOP 1.2 keys fragments by request id; CloseConnection and MessageError have no body
        Integer id = h[5] >= 2 && (more || h[7] == 7) ? new Integer(getInt(msg, 12, little)) : null;
        if (h[7] == 7) {
            ByteArrayOutputStream b = id != null ? (ByteArrayOutputStream) fragments.get(id) : fragments11;
            if (b == null)
                return null; // a fragment of no message: dropped
            // Each fragment's own header (12 bytes), plus its request id in GIOP 1.2 (4 more), is
            // left out.
            b.write(msg, id != null ? 16 : 12, msg.length - (id != null ? 16 : 12));
            if (more)
                return due(b);
            fragmentTimes.remove(b);
            if (id != null)
                fragments.remove(id);
            else
                fragments11 = null;
            // The header kept is the first message's, so its size and fragment flag describe only
            // the first piece.
            return b.toByteArray();
        }
        if (more) {
            ByteArrayOutputStream b = new ByteArrayOutputStream(2 * msg.length);
            b.write(msg, 0, msg.length);
            if (id != null)
                fragments.put(id, b);
            else
                fragments11 = b;
            return due(b);
        }
        return msg;
    }

    /** Notes when the message's next fragment is due (never with FragmentTimeout 0); null. */
    private byte[] due(ByteArrayOutputStream b) {
        // With FragmentTimeout 0 or less no deadline is kept, and the message waits for fragments
        // without limit.
        if (orb.getFragmentTimeout() > 0)
            fragmentTimes.put(b, new Long(System.currentTimeMillis() + orb.getFragmentTimeout()));
        return null;
    }

    /**
     * While messages miss fragments, waits for the next message at most until the first is due;
     * a message whose next fragment is not there when due is given up: its buffer dropped, and
     * a client waiting for it (a reply) gets NO_RESPONSE.
     */
    private void awaitFragments() throws IOException {
        while (!fragmentTimes.isEmpty()) {
            long now = System.currentTimeMillis(), first = Long.MAX_VALUE;
            for (Enumeration e = fragmentTimes.keys(); e.hasMoreElements();) {
                ByteArrayOutputStream b = (ByteArrayOutputStream) e.nextElement();
                long due = ((Long) fragmentTimes.get(b)).longValue();
                if (due > now) {
                    first = Math.min(first, due);
                    continue;
                }
                fragmentTimes.remove(b);
                // Removing b from the values view removes its request-id entry.
                fragments.values().remove(b);
                if (fragments11 == b)
                    fragments11 = null;
                byte[] msg = b.toByteArray();
                // Only a Reply or LocateReply has a client waiting on its request id. An
                // unfinished request is just dropped.
                Object[] slot = msg[7] != 1 && msg[7] != 4 ? null : (Object[]) replies.remove(new Integer(
                        new ReplyMessage(new IIOPInputStream(this, msg)).getRequestId()));
                if (slot != null) {
                    synchronized (slot) {
                        slot[0] = new NO_RESPONSE("No fragment in " + orb.getFragmentTimeout() + " ms on " + this,
                                MinorCodes.FRAGMENT_TIMED_OUT, CompletionStatus.COMPLETED_MAYBE);
                        slot.notifyAll();
                    }
                }
            }
            // No deadlines remain, so the next read may block without limit.
            if (first == Long.MAX_VALUE)
                return;
            // Every remaining due time is later than now, so the timeout is at least 1 ms and
            // never the 0 that means no limit. For example, a message due in 250 ms gives 250.
            tc.getSocket().setSoTimeout((int) (first - now));
            try {
                // Peeks one byte and puts it back, so readMessage still reads it. A byte or end of
                // stream ends the wait.
                in.mark(1);
                in.read();
                in.reset();
                return;
            } catch (SocketTimeoutException e) {
            } finally {
                // readMessage must block without a timeout.
                tc.getSocket().setSoTimeout(0);
            }
        }
    }

    private void readFully(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(b, off, len);
            if (n < 0)
                throw new EOFException("Connection closed by partner");
            off += n;
            len -= n;
        }
    }

    private static int getInt(byte[] b, int at, boolean little) {
        int v = 0;
        for (int i = 0; i < 4; i++)
            v = (v << 8) | (b[at + (little ? 3 - i : i)] & 0xff);
        return v;
    }

    // ---- writing

    /**
     * Writes a message piece; a failure closes the connection and throws COMM_FAILURE,
     * COMPLETED_NO if it was the message's first piece.
     */
    void write(byte[] b, int len, boolean first) {
        try {
            // Writers of the connection take turns here, so the pieces of two messages never
            // interleave. This lock is separate from the connection's own, which invoke and fail
            // use.
            synchronized (writeLock) {
                if (closed || out == null)
                    throw new IOException("Connection closed");
                out.write(b, 0, len);
                out.flush();
            }
        } catch (IOException e) {
            // The waiters fail first. COMPLETED_NO only if no byte of the message could have
            // reached the partner.
            closeNow(new COMM_FAILURE("Connection lost: " + this, MinorCodes.CONN_CLOSE_REBIND, CompletionStatus.COMPLETED_MAYBE));
            throw new COMM_FAILURE("Cannot write to " + this + ": " + e, MinorCodes.WRITE_ERROR_SEND,
                    first ? CompletionStatus.COMPLETED_NO : CompletionStatus.COMPLETED_MAYBE);
        }
    }

    /**
     * Writes a GIOP 1.0 message of only a header (CloseConnection, MessageError), or with a
     * request id (CancelRequest); failures are only traced.
     */
    private void writeHeader(int type, int requestId) {
        // Flags 0 mean big-endian, and the size is 0 unless a request id follows.
        byte[] b = { 'G', 'I', 'O', 'P', 1, 0, 0, (byte) type, 0, 0, 0, 0, 0, 0, 0, 0 };
        if (requestId >= 0) {
            // A size of 4, then the id big-endian to match flags 0. For example, id 6 gives 00 00
            // 00 06.
            b[11] = 4;
            for (int i = 0; i < 4; i++)
                b[12 + i] = (byte) (requestId >>> (24 - 8 * i));
        }
        try {
            write(b, requestId >= 0 ? 16 : 12, true);
        } catch (SystemException e) {
            // Only traced, so close() and the MessageError replies go on whether or not the header
            // was sent.
            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.trace(8208L, this, "writeHeader", e.toString());
        }
    }

    // ---- per-connection state

    public int getCharCodeSet() {
        return charCodeSet;
    }

    public int getWCharCodeSet() {
        return wcharCodeSet;
    }

    public void setCodeSets(int charCodeSet, int wcharCodeSet) {
        this.charCodeSet = charCodeSet;
        this.wcharCodeSet = wcharCodeSet;
    }

    public void setCodeBaseRef(IOR codeBase) {
        this.codeBase = codeBase;
    }

    public IOR getCodeBaseRef() {
        return codeBase;
    }

    public short getPartnerMajor() {
        return partnerMajor;
    }

    public short getPartnerMinor() {
        return partnerMinor;
    }

    public short getPartnerExtended() {
        return partnerExtended;
    }

    public void setPartnerVersion(short major, short minor) {
        partnerMajor = major;
        partnerMinor = minor;
    }

    public void setPartnerExtended(short extended) {
        partnerExtended = extended;
    }
}
