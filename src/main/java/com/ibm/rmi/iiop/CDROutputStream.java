/*
 * Marshals Java and CORBA data into a growable CDR byte buffer for RMI over IIOP. It tracks the
 * next free byte as size within buf and the stream position as offset plus size. The primitive
 * writers call checkChunkStart, which emits a pending chunk-length word, and then alignAndReserve,
 * which pads to the alignment and, through grow, enlarges the buffer or passes a full fragment to
 * sendFragment. Valuetypes go through fast_write_value, which writes tags, codebases and
 * repository IDs and records their positions so repeats become indirections. When a value handler
 * must still write the body, it returns PENDING_WRITE, and post_fast_write_value closes the value
 * afterwards. The partner version and code sets are looked up from the connection on first use and
 * cached in fields.
 */
package com.ibm.rmi.iiop;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.corba.TypeCodeImpl;
import com.ibm.rmi.io.ObjectStreamClass;
import com.ibm.rmi.io.ValueUtility;
import com.ibm.rmi.util.IdentityHashtable;
import com.ibm.rmi.util.MinorCodes;
import com.ibm.rmi.util.PartnerVersion;
import com.ibm.rmi.util.PartnerVersionUtil;
import com.ibm.rmi.util.RepositoryId;
import com.ibm.rmi.util.Utility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.rmi.CORBA.Util;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.DataOutputStream;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.portable.ValueOutputStream;

/**
 * This class implements the RMI's implementation of OutputStream. It is used for
 * marshalling from the Java world into the RMI/IIOP byte stream.
 *
 * Derived from com.ibm.CORBA.iiop.CDROutputStream.
 */

public class CDROutputStream extends com.ibm.CORBA.iiop.CDROutputStream
    implements DataOutputStream, ValueOutputStream, com.ibm.rmi.util.PartnerVersion {

    /**
     * Byte order for every multi-byte write. putEndian writes it as a boolean octet, and
     * create_input_stream passes it on so the bytes are read back the same way.
     */
    protected boolean littleEndian ;
    /**
     * Index of the next free byte in buf; bytes 0 to size-1 are the data written since the last
     * reset, which moves this count into offset and starts again at zero.
     */
    protected int size ;
    /**
     * Capacity in use for buf. It stays 0 until the first grow call, so the first write always
     * allocates; when fragmenting, it is capped at fragSize.
     */
    protected int buflen ;
    /**
     * Stream position of buf[0]. get_offset returns offset plus size, so positions recorded for
     * indirections stay stream-relative across reset and, in a nested stream, continue after the
     * word reserved in the parent.
     */
    protected int offset ;
    /**
     * Allocated lazily by grow; releaseBuffer hands it back to its pool and sets it to null.
     */
    protected byte[] buf ;
    protected org.omg.CORBA.ORB orb ;
    /**
     * Position just past the length word of the open chunk; end_block backs up four bytes from
     * here to patch in the length. -1 means no chunk length is waiting to be patched.
     */
    protected int blockSizeIndex = -1;
    /**
     * Set by start_block so the chunk-length placeholder is written lazily by checkChunkStart on
     * the first real data write; a chunk that receives no data can then be dropped by end_block
     * without leaving an empty chunk.
     */
    protected boolean startNewChunk ;
    /**
     * True only while checkChunkStart writes the placeholder, so grow does not try to end a chunk
     * whose marker is still being written.
     */
    protected boolean writingChunkMarker ;
    /**
     * -1 means not yet resolved; getTcsC and getTcsW fill these from the connection on first use,
     * and setCodeSets overrides them.
     */
    protected int tcsChar = -1 ;               //code set for characters
    protected int tcsWChar = -1 ;              //code set for wide characters
    /**
     * Built lazily from the code sets and cleared by setCodeSets, so a change of code set takes
     * effect on the next char or wchar write.
     */
    protected CharToTcsConverter tcsCConverter = null ;//converter for characters
    protected CharToTcsConverter tcsWConverter = null ;//converter for wide chars

    /**
     * Buffers of exactly this length come from and go back to defaultBufferPool; getPoolBuffer,
     * grow and releaseBuffer all test the length against it.
     */
    private final static int DEFAULT_BUFFER_SIZE = 1024;
    /**
     * Name of the static helper method that writeIDLEntity looks up by reflection.
     */
    private static final String kWriteMethod = "write";

    // all modifications required for indirections
    private java.util.Hashtable codebaseCache = null;

    /**
     * Maps each value written so far to the stream position of its value tag, so writing the same
     * value again emits an indirection instead of a second copy.
     */
    private IdentityHashtable valueCache = null;

    /**
     * Repository ID string to the position of its length word, so a repeated ID is written as an
     * indirection.
     */
    private java.util.Hashtable repositoryIdCache = null;
    /**
     * Nesting counter written as the end tag of chunked values. Opening a value lowers it by one
     * and writeEndTag raises it again, so it is -1 inside one chunked value and -2 inside a value
     * nested in that one.
     */
    private int end_flag = 0;
    /**
     * Whether the value being written uses chunked encoding. Once a chunked value opens, values
     * nested in it are chunked as well, until post_fast_write_value restores the enclosing
     * setting.
     */
    private boolean mustChunk = false;
    /**
     * True while a chunk is open. A value tag must not sit inside a chunk, so the value writers
     * end the chunk first.
     */
    private boolean inBlock = false;
    /**
     * Position just after the last end tag. writeEndTag compares it with size so that an end tag
     * written directly after another one replaces it.
     */
    private int end_flag_index = 0;

    /**
     * Borrowed from the pool for one write_value call when none is set, and returned in that
     * call's finally block.
     */
    private com.ibm.rmi.io.ValueHandlerImpl valueHandler = null;

    /**
     * Cached by getConnection, which only resolves it when this object is an IIOPOutputStream.
     */
    private Connection conn = null ;

    // for optimised SUN-like encoding of Anys
    private int firstNullTc = -1 ;
    /**
     * Stream positions of the first null TypeCode and the first String TypeCode written for Anys,
     * or -1. Later Anys of the same kind point back to them when the partner accepts TypeCode
     * indirections.
     */
    private int firstStringTc = -1 ;

    // default to GIOP version 1.2
    private byte GIOPMajor = 1 ;
    private byte GIOPMinor = 2 ;

    /**
     * Set by setGIOPVersion for GIOP 1.0 and 1.1. It switches wchar and wstring to the older
     * encoding, a character count with a two-byte terminator, and turns fragmentation off.
     */
    private boolean preGIOP12_CDR = false ;                       //cdr type, pre GIOP 1.2
    private boolean fragmentable = false ;                        //allow fragmentation?
    /**
     * 0 means no fragmenting. Otherwise buffers are never grown beyond it, and a full buffer is
     * handed to sendFragment.
     */
    protected int fragSize = 0 ;                                  //maximum buffer size
    private int requestedBufLen = 0 ;                             //Initial buf size
    /**
     * Is 4 only while writeIndirection reserves space for its -1 tag. If that reserve ends a chunk
     * at a fragment boundary, end_block adds these bytes to the chunk length.
     */
    private int addIndirectionBytes = 0 ;                         //allow for indirections

    /**
     * Passed to the value handler for values it marshals; setGIOPVersion sets it from the GIOP and
     * partner versions.
     */
    private byte streamFormatVersion = 0x1;

    //used for default CDROutputStream
    private static BufferPool defaultBufferPool =
        new BufferPool("DefaultBufferPool", DEFAULT_BUFFER_SIZE, 100) ;

    /**
     * Taken from the ORB on the first request for a buffer that is not the default size;
     * releaseBuffer returns other-sized buffers to it only once it is set.
     */
    private BufferPool fragBufferPool;

    /**
     * mustChunk as it was before fast_write_value began a value that needs the value handler.
     * write_value reads it before the handler runs and passes it to post_fast_write_value.
     */
    private boolean prevMustChunk = false ;
    /**
     * Object, possibly the result of writeReplace, whose body the value handler writes after
     * fast_write_value has returned PENDING_WRITE.
     */
    private Object currentObject = null ;

    /**
     * Marker returned by fast_write_value when only the value header was written. Callers compare
     * it by reference and must then write the body and call post_fast_write_value.
     */
    public final static Object PENDING_WRITE = new java.lang.Object() ;
    private int startOffset = 0 ;

    /**
     * Looked up from the connection by the getters when PartnerVersionUtil reports them unset,
     * then kept.
     */
    private short partnerMajor, partnerMinor, partnerExtended;

    /**
     * Each checked flag records whether the paired partner-dependent answer has been computed, so
     * PartnerVersionUtil is consulted once per stream.
     */
    private boolean checkedOptimisedTCVersion = false ;
    private boolean optimisedTCVersion ;

    private boolean checkedOldNullTC = false ;
    private boolean oldNullTC ;

    private int oldSUID = -1; // 0=false, 1=true, -1=unknown/unset

    /**
     * TypeCode to the stream position of its first encoding, used by writeAnyOpt to emit
     * indirections. The copy constructor shares this map between a parent and its nested stream.
     */
    private java.util.Hashtable typeMap = null;

    /**
     * Value-box TypeCode wrapping wstring with the repository ID of java.lang.String;
     * writeStringAnyOpt writes it as the TypeCode of String Anys.
     */
    public static TypeCodeImpl boxStringTC =
    new TypeCodeImpl( null, TCKind._tk_value_box,
              com.ibm.rmi.util.RepositoryId.createForJavaType(String.class),
              "", TypeCodeImpl.get_primitive_tc(TCKind._tk_wstring)) ;

    /**
     * Written as the TypeCode of a null Any unless the partner needs the old null TypeCode.
     */
    public static TypeCodeImpl abstractBaseTC =
    TypeCodeImpl.get_primitive_tc(TCKind._tk_abstract_interface);

    /**
     * Computed once by useOldNestingDepths. When true, end_flag also moves for unchunked values.
     */
    protected boolean haveCheckedOldNestingDepths = false ;
    protected boolean useOldNestingDepths ;

    /**
     * Big-endian stream with the default buffer size.
     */
    public CDROutputStream(org.omg.CORBA.ORB orb)
    {
        this(orb, false) ;
    }

    /**
     * Applies the given GIOP version without fragmentation, which also picks the stream format
     * version from the partner version.
     */
    public CDROutputStream(org.omg.CORBA.ORB orb,
                           byte GIOPMajor,
                           byte GIOPMinor)
    {
        this(orb, false) ;
        setGIOPVersion( GIOPMajor, GIOPMinor, false) ;
    }


    public CDROutputStream(org.omg.CORBA.ORB orb, boolean littleEndian)
    {
        this(orb, littleEndian, DEFAULT_BUFFER_SIZE) ;
    }

    /**
     * Stores the ORB, byte order and requested size; no buffer exists until the first write
     * reaches grow. The ORB must be a com.ibm.rmi.ORB, or the cast throws ClassCastException.
     */
    public CDROutputStream(org.omg.CORBA.ORB orb,
                           boolean littleEndian,
                           int bufferSize)
    {
        this.orb = (com.ibm.rmi.ORB)orb ;
        this.littleEndian = littleEndian ;
        this.requestedBufLen = bufferSize ;
        offset = 0 ;  //just init this -- don't need buf len yet
    }

    /**
     * Code sets given here take precedence over those negotiated on the connection.
     */
    public CDROutputStream(org.omg.CORBA.ORB orb,
                           int tcsChar,
                           int tcsWChar)
    {
        this(orb, false) ;
        setCodeSets(tcsChar, tcsWChar) ;
    }

    /**
     * Leaves every field at its default. orb is null, so grow never fragments and getPoolBuffer
     * cannot use an ORB pool.
     */
    public CDROutputStream()
    {
    }

    /**
     * Builds a nested stream that shares the parent's ORB, byte order, type map and GIOP version,
     * and whose stream positions continue from the parent's.
     */
    public CDROutputStream(CDROutputStream stream) {
        this(stream.orb, stream.littleEndian) ;
        typeMap = stream.getTypeMap() ;
        // The parent stream reserves a 4-byte word at an aligned spot; this stream's offsets start
        // just after that word, so positions written here line up with positions in the parent.
        // A chunk is ended where the word would start a new fragment, so that the word and what
        // follows it share the next chunk.
        if ( stream.inBlock && stream.size + 4 > stream.buflen ) {
            stream.end_block() ;
            stream.start_block() ;
        }
        stream.alignAndReserve(4, 4) ;
        // continue offsets after the word reserved in the parent stream
        this.offset = stream.get_offset(true) + 4 ;
        // The nested stream takes the parent's GIOP version, which also sets its stream format
        // from this stream's partner version.
        this.setGIOPVersion( stream.GIOPMajor, stream.GIOPMinor, false ) ;

    }

    /**
     * Setting these avoids the connection lookup in the getters. Call it before setGIOPVersion,
     * whose stream format choice reads them. Answers cached by the isOptimisedTCVersion,
     * useOldNullTC, getOldSUID and useOldNestingDepths checks are not recomputed afterwards.
     */
    public void setPartnerVersion(short major, short minor)
    {
        partnerMajor = major ;
        partnerMinor = minor ;
    }

    /**
     * GIOP 1.0 and 1.1 use the old CDR rules and never fragment; later versions fragment only when
     * useFragments is true. The stream format is 2 above GIOP 1.2, and for 1.0 to 1.2 it depends
     * on the partner version. For example, (1, 1, true) gives preGIOP12_CDR true, fragmentable
     * false and fragSize 0.
     */
    public void setGIOPVersion (byte GIOPMajor, byte GIOPMinor, boolean useFragments)
    {
        this.GIOPMajor = GIOPMajor ;
        this.GIOPMinor = GIOPMinor ;
        if ( ( GIOPMajor == 1 ) && ( GIOPMinor <= 1 ) ) {           //set fragmentable
            preGIOP12_CDR = true ;
            fragmentable = false ;
            fragSize = 0 ;
        } else {
            preGIOP12_CDR = false ;
            fragmentable = useFragments ;
        }

        if ( (GIOPMajor == 1) && ( GIOPMinor <=2 ) ) {
            if ( PartnerVersionUtil.useStreamFormat2( getPartnerMajor(), getPartnerMinor() ) ) {
                setStreamFormatVersion( (byte)2 ) ;
            } else {
                setStreamFormatVersion( (byte)1 ) ;
            }
        } else {
            setStreamFormatVersion( (byte)2 ) ;
        }
    }

    public byte getGIOPMajor( )
    {
        return GIOPMajor ;
    }

    public byte getGIOPMinor( )
    {
        return GIOPMinor ;
    }

    public void setStreamFormatVersion( byte b )
    {
        streamFormatVersion = b ;
        if ( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.trace(8208L, this,
                                      "setStreamFormatVersion:307",
                                      "custom stream format=" + streamFormatVersion ) ;
        }
    }

    /**
     * Looks up the partner version from the connection on first need and keeps it, so later calls
     * skip the lookup; it stays unset when no connection is available.
     */
    public short getPartnerMajor()
    {
        if ( PartnerVersionUtil.noMajorVersion( partnerMajor ) ) {
            PartnerVersion pv = getConnection() ;
            if ((pv != null) && (pv instanceof PartnerVersion)) {
                partnerMajor = pv.getPartnerMajor() ;
            }
        }
        return partnerMajor ;
    }

    public short getPartnerMinor()
    {
        if ( PartnerVersionUtil.noMinorVersion( partnerMinor ) ) {
            PartnerVersion pv = getConnection() ;
            if ((pv != null) && (pv instanceof PartnerVersion)) {
                partnerMinor = pv.getPartnerMinor() ;
            }
        }
        return partnerMinor ;
    }

    public void setPartnerExtended(short partnerExtended)
    {
        this.partnerExtended = partnerExtended;
    }

    /**
     * 0 counts as unknown here, so the value is fetched from the connection on each call until it
     * is non-zero.
     */
    public short getPartnerExtended()
    {
        if ( partnerExtended == 0) {
            PartnerVersion pv = getConnection() ;
            if ((pv != null) && (pv instanceof PartnerVersion)) {
                partnerExtended = pv.getPartnerExtended() ;
            }
        }
        return partnerExtended ;
    }

    /**
     * Clears the cached converters so the next char or wchar write builds them for the new code
     * sets.
     */
    public void setCodeSets(int tcsChar, int tcsWChar)
    {
        this.tcsChar = tcsChar ;
        this.tcsWChar = tcsWChar ;
        tcsCConverter = null ;
        tcsWConverter = null ;
    }

    public int getCharCodeSet()
    {
        return tcsChar ;
    }

    public int getWCharCodeSet()
    {
        return tcsWChar ;                //wcharcodeset is 0 when not specified
    }

    /**
     * Records where a TypeCode was first marshalled so later Anys of that type can point back to
     * it; putting the same TypeCode again replaces the position.
     */
    public void addTypePosition( TypeCodeImpl tc, int position ) {
        if ( typeMap == null )
            typeMap = new java.util.Hashtable(16) ;
        typeMap.put( tc, new Integer(position) );
    }


    /**
     * Returns the recorded position, or -1 when there is no map yet or the TypeCode was never
     * recorded.
     */
    public int getTypePosition( TypeCodeImpl tc ) {
        if ( typeMap == null )
            return -1;
        Object o = typeMap.get( tc );
        if ( o != null )
            return ((Integer)o).intValue();
        return -1;
    }

    // buffers come either from a global pool of 1 kb buffers, or from the
    // orb's buffer pool for other sizes.
    private byte[] getPoolBuffer(int numBytes) {

        // Requests of exactly 1024 bytes use the shared static pool. Other sizes use the ORB's
        // pool, fetched once. With no ORB, a plain array is allocated through
        // ExtendedSystem.newArray.
        if (numBytes==DEFAULT_BUFFER_SIZE)
            return defaultBufferPool.getBuffer(numBytes);

        if (fragBufferPool==null)
            if (orb!=null) fragBufferPool = ((com.ibm.rmi.ORB)orb).getBufferPool();
        if (fragBufferPool!=null)
            return fragBufferPool.getBuffer(numBytes);

        return (byte[])com.ibm.jvm.ExtendedSystem.newArray(byte.class,
                                                            numBytes, this);
    }

    /**
     * Returns buf to the pool matching its length, or just drops it; buf is null afterwards.
     */
    public void releaseBuffer() {

        if (buf!=null) {
            if (buf.length == DEFAULT_BUFFER_SIZE )
                defaultBufferPool.releaseBuffer(buf);
            else if (fragBufferPool!=null) {
                fragBufferPool.releaseBuffer(buf);
            }
            buf=null;
        }
    }


    /**
     * Creates the map if needed so the copy constructor can share one map with the parent.
     */
    private java.util.Hashtable getTypeMap() {
        if ( typeMap == null )
            typeMap = new java.util.Hashtable(16) ;
        return typeMap ;
    }

    /**
     * Copies only the first size bytes, so unused capacity is left out, and so is anything written
     * before the last reset.
     */
    public byte[] toByteArray()
    {
        byte[] b = new byte[size];
        System.arraycopy(buf, 0, b, 0, size);
        return b;
    }

    /**
     * align position to the alignment requested. Reserve space of the
     * size requested, returning the number of aligned units available.
     */

    final int alignAndReserve(int align, int reqSpace) {

        // get current position bounded by alignment. i.e. low 2 bits for 4 byte
        int bits = (align-1);
        // bits is a mask for the low bits, so align must be a power of two. For example, size 6
        // with align 4 gives chunkPos 2, two zero bytes are written, and size becomes 8.
        if(bits > 0) {
            int chunkPos = size & (bits);
            if (0 != chunkPos) {
                // bits set in low part of size so align with padding
                int skip = align - chunkPos;
                //fill with 0s for allignment
                for(int i = 0; i < skip; i++) {
                    buf[size++] = 0;
                }
            }
        }

        // If 0 size requested, request was only for alignment
        if(reqSpace == 0)  {
            return 0;
        }

        // The result counts whole aligned units, not bytes. With align 4 and 10 bytes granted it
        // returns 2, so the array writers loop until every element is in.
        int actualSize;
        // The buffer grows when even one aligned unit would not fit; otherwise reqSpace is
        // granted, or whatever the buffer has left.
        if (size+align>buflen) {
            actualSize = grow(align,reqSpace);
        } else {
            if (size+reqSpace<buflen)
                actualSize = reqSpace;
            else
                actualSize = buflen-size;
        }

        // space for nodes in size.
        return (actualSize-(actualSize % align)) / align;
    }

    /**
     * Grow with alignment align and reserve reserve
     */
    protected int grow(int align, int reserve) {
        // first allocation, size is 0 & output switched on, allocate
        if ( this.buf == null) {

            // First allocation. The buffer is fragment-sized when fragmenting with a positive ORB
            // fragment size; otherwise it uses the default size, doubled until it exceeds the
            // reserve and capped at any fragment size.
            if ( fragmentable && orb != null ) {
                //set fragment size only if we're using fragmentation, i.e per
                // connection
                fragSize = ((ORB)orb).getFragmentSize() ;
                if ( fragSize > 0) {
                    buflen = fragSize ;        //use frag size
                }
                else {
                    if (buflen == 0) buflen = DEFAULT_BUFFER_SIZE ;
                    fragSize = 0 ;
                }
            }
            else {
                if (buflen == 0) buflen = DEFAULT_BUFFER_SIZE ;
                fragSize = 0 ;
            }

            // For example, a reserve of 3000 with buflen 1024 doubles to 2048 and then to 4096.
            while (reserve>=buflen) {
                buflen*=2;
            }

            if (fragSize > 0 && buflen > fragSize) buflen = fragSize ;

            this.buf = getPoolBuffer(buflen) ;

            // Grants less than reserve when the fragment cap kept the buffer smaller than
            // requested.
            return (buflen>reserve) ? reserve : buflen;
        }

        // The buffer is full while fragmenting. An open chunk is patched with a length that also
        // counts the bytes about to be written, the buffer is sent, and the next write starts a
        // new chunk. While a chunk marker is being written, blockSizeIndex is instead moved past
        // the marker that goes at the new size.
        if (fragmentable && orb != null) {
            fragSize = ((ORB)orb).getFragmentSize() ;
            if ( fragSize > 0) {
                if ( inBlock && !startNewChunk && !writingChunkMarker) {
                    end_block( reserve, true ) ;
                    sendFragment() ;
                    startNewChunk = true ;
                } else {
                    sendFragment() ;
                    if (writingChunkMarker) {
                        blockSizeIndex = size + 4 ;
                    }
                }
                // Reset so writeEndTag will not back up over an end tag that has already been
                // sent.
                end_flag_index = 0 ;
                // now set space bounded by fragment size
                if ( size+reserve > fragSize )
                    return fragSize-size ;
                return reserve ;
            }
        }

        // A buffer already at the fragment size is never enlarged; the caller gets only the bytes
        // that remain.
        if (fragSize > 0 && buflen == fragSize )
            return buflen-size ;

        byte[] old = buf ;

        // Doubles the array until size plus reserve fits; for example, 1024 bytes with size 1000
        // and reserve 3000 go to 2048 and then to 4096.
        buflen = buf.length * 2;

        while (size+reserve>=buflen) {
            buflen *= 2 ;
        }

        if (fragSize > 0 && buflen > fragSize) buflen = fragSize ;

        this.buf = (byte[]) com.ibm.jvm.ExtendedSystem.resizeArray
            (buflen, old, 0, old.length);
        // Only an old 1024-byte array goes back to the default pool here; other old arrays are not
        // returned to fragBufferPool at this point.
        if (old.length == DEFAULT_BUFFER_SIZE) {
            defaultBufferPool.releaseBuffer(old);
        }

        return (buflen >= size+reserve ) ? reserve : buflen - size ;
    }

    /**
     * Throws MARSHAL in this class; grow calls it only when fragmentable is set and the ORB
     * reports a positive fragment size.
     */
    protected void sendFragment() {
        throw new org.omg.CORBA.MARSHAL( "OutputStream fragmentation error",
                                         MinorCodes.UNSPECIFIED_MARSHAL_57,
                                         CompletionStatus.COMPLETED_NO ) ;
    }

    /**
     * Writes the byte-order flag as one octet, 1 for little-endian and 0 for big-endian.
     */
    public final void putEndian() throws org.omg.CORBA.SystemException {
        write_boolean( littleEndian );
    }

    public final boolean littleEndian() {
        return littleEndian;
    }

    /**
     * Passes buf and size directly to the input stream, along with the byte order, GIOP version
     * and resolved code sets.
     */
    public org.omg.CORBA.portable.InputStream create_input_stream() {
        CDRInputStream in = new CDRInputStream( this.orb, this.buf, this.size, this.littleEndian );
        in.setGIOPVersion( GIOPMajor, GIOPMinor ) ;        //read back with the rules and code
        in.setCodeSets( getTcsC(), getTcsW() ) ;           //sets this stream was written with
        return in ;
    }

    /**
     * Long double is not supported, so this always throws NO_IMPLEMENT.
     */
    public void write_longdouble(double value){
        throw new org.omg.CORBA.NO_IMPLEMENT("Long Double Not Implemented (3)",
                                             MinorCodes.LONG_DOUBLE_NOT_IMPLEMENTED_3,
                                             CompletionStatus.COMPLETED_MAYBE );
    }

    /**
     * Writes the deferred chunk-length placeholder, a zero long that end_block patches later,
     * before the first data of a chunk. The flags are set around the write so grow treats it as a
     * marker. write_long's own call back into this method finds startNewChunk already false, so
     * there is no recursion. blockSizeIndex then points just past the placeholder.
     */
    private void checkChunkStart() {
        if (startNewChunk) {
            writingChunkMarker = true ;
            startNewChunk = false ;
            write_long(0) ;
            writingChunkMarker = false ;
            blockSizeIndex = size ;
            inBlock = true ;
        }
    }


    /**
     * Room is made when size+1 reaches buflen, so at least one byte stays free after each write.
     * While buflen is still 0, this triggers the first allocation.
     */
    public void write_octet(byte value) {
        checkChunkStart();
        if (size+1>=buflen) {
            alignAndReserve(1,1);
        }
        buf[size++]=value;
    }

    /**
     * true is written as octet 1, false as 0.
     */
    public void write_boolean(boolean value) {
        checkChunkStart() ;
        write_octet(value ? (byte)1 : (byte)0);
    }

    /**
     * Converts through the negotiated char code set. A char that encodes to more than one byte is
     * rejected, because an IDL char occupies exactly one octet.
     */
    public void write_char(char value) {
        char chArray[] = new char[1] ;
        chArray[0] = value ;
        byte[] bArray = getTcsCConverter().convertToByte(chArray) ;
        if (bArray.length > 1)
            throw new org.omg.CORBA.DATA_CONVERSION(
                                                    "Character doesn't map to negotiated " +
                                                    "transmission char set - (char) " +
                                                    "single IDL char > 1 byte when encoded in TCS",
                                                    MinorCodes.CHARACTER_NOT_MAPPED,
                                                    CompletionStatus.COMPLETED_NO ) ;

        write_octet(bArray[0]);
    }

    /**
     * The wchar byte writers go through write_octet, so each byte gets its own chunk and space
     * check.
     */
    private final void writeLittleEndianWchar(char value)
    {
        write_octet((byte)(value         & 0xFF));
        write_octet((byte)((value >>> 8) & 0xFF));
    }

    private final void writeBigEndianWchar(char value)
    {
        write_octet((byte)((value >>> 8) & 0xFF));
        write_octet((byte)(value         & 0xFF));
    }


    /**
     * These raw writers check neither bounds nor alignment; callers must reserve space with
     * alignAndReserve first.
     */
    private final void writeLittleEndianShort(short value) {
        buf[size++] = (byte)(value         & 0xFF);
        buf[size++] = (byte)((value >>> 8) & 0xFF);
    }


    private final void writeBigEndianShort(short value) {
        buf[size++] = (byte)((value >>> 8) & 0xFF);
        buf[size++] = (byte)(value & 0xFF);
    }

    private final void writeLittleEndianLong(int value) {
        buf[size++] = (byte)(value         & 0xFF);
        buf[size++] = (byte)((value >>>  8) & 0xFF);
        buf[size++] = (byte)((value >>> 16) & 0xFF);
        buf[size++] = (byte)((value >>> 24) & 0xFF);
    }

    private final void writeBigEndianLong(int value) {
        buf[size++] = (byte)((value >>> 24) & 0xFF);
        buf[size++] = (byte)((value >>> 16) & 0xFF);
        buf[size++] = (byte)((value >>>  8) & 0xFF);
        buf[size++] = (byte)(value         & 0xFF);
    }

    private final void writeLittleEndianLongLong(long value) {
        buf[size++] = (byte)( value         & 0xFFL );
        buf[size++] = (byte)(( value >>> 8) & 0xFFL );
        buf[size++] = (byte)(( value >>> 16) & 0xFFL );
        buf[size++] = (byte)(( value >>> 24) & 0xFFL );
        buf[size++] = (byte)(( value >>> 32) & 0xFFL );
        buf[size++] = (byte)(( value >>> 40) & 0xFFL );
        buf[size++] = (byte)(( value >>> 48) & 0xFFL );
        buf[size++] = (byte)(( value >>> 56) & 0xFFL );
    }

    private final void writeBigEndianLongLong(long value){
        buf[size++] = (byte)(( value >>> 56) & 0xFFL );
        buf[size++] = (byte)(( value >>> 48) & 0xFFL );
        buf[size++] = (byte)(( value >>> 40) & 0xFFL );
        buf[size++] = (byte)(( value >>> 32) & 0xFFL );
        buf[size++] = (byte)(( value >>> 24) & 0xFFL );
        buf[size++] = (byte)(( value >>> 16) & 0xFFL );
        buf[size++] = (byte)(( value >>>  8) & 0xFFL );
        buf[size++] = (byte)( value         & 0xFFL );
    }

    /**
     * Before GIOP 1.2 a wchar is one aligned two-byte unit. From 1.2 it is a length octet in bytes
     * followed by the converted units, so a one-unit result gives octet 2 and then two bytes.
     */
    public void write_wchar(char value) {
        char chArray[] = new char[1] ;
        chArray[0] = value ;
        char[] cArray = getTcsWConverter().convertToChar(chArray, littleEndian) ;
        int charCount = cArray.length ;
        if (preGIOP12_CDR) {
            if (charCount > 1)
                throw new org.omg.CORBA.DATA_CONVERSION(
                                                        "Character doesn't map to negotiated " +
                                                        "transmission char set - (wchar) " +
                                                        "single IDL char > 1 byte when encoded in TCS",
                                                        MinorCodes.CHARACTER_NOT_MAPPED,
                                                        CompletionStatus.COMPLETED_NO ) ;
            else
                alignAndReserve(2, 2);
        }
        else
            write_octet((byte)(charCount*2));

        for (int i=0; i<charCount; i++)
            if(littleEndian)
                writeLittleEndianWchar(cArray[i]);
            else
                writeBigEndianWchar(cArray[i]);
    }

    /**
     * Aligned to two bytes before writing.
     */
    public void write_short(short value) {
        checkChunkStart();
        alignAndReserve(2,2);
        if(littleEndian)
            writeLittleEndianShort(value);
        else
            writeBigEndianShort(value);
    }

    public void write_ushort(short value){
        write_short( value );
    }

    public void write_long(int value){
        write_long( value, true ) ;
    }

    /**
     * With chunk false, a pending chunk is not opened before the write.
     */
    public void write_long(int value, boolean chunk){
        if (chunk) {
            checkChunkStart();
        }
        // Fast path: when the position is aligned and the four bytes leave at least one byte free,
        // the value goes straight in without alignAndReserve.
        if ( 0 != (size & 3) || (size+4>= buflen) ) {
            alignAndReserve(4,4);
        }
        if(littleEndian)
            writeLittleEndianLong(value);
        else
            writeBigEndianLong(value);
    }

    public void write_ulong(int value){
        write_long( value );
    }

    public void write_longlong(long value){
        checkChunkStart();
        alignAndReserve(8,8);
        if(littleEndian)
            writeLittleEndianLongLong(value);
        else
            writeBigEndianLongLong(value);
    }
    public void write_ulonglong(long value){
        write_longlong( value );
    }

    /**
     * Sent as its IEEE 754 bit pattern through write_long; write_double does the same through
     * write_longlong.
     */
    public void write_float(float value){
        write_long(Float.floatToIntBits(value));
    }

    public void write_double(double value){
        write_longlong(Double.doubleToLongBits(value));
    }

    /**
     * The wire form is a four-byte length that counts the terminating zero, then the converted
     * bytes, then the zero. For example, "abc" in a one-byte code set gives length 4, the bytes a,
     * b and c, and then 0.
     */
    public void write_string(String value)
    {
        if(value == null) {
            throw new org.omg.CORBA.BAD_PARAM("Null Param (2) - string",
                                              MinorCodes.NULL_PARAM_2,
                                              CompletionStatus.COMPLETED_MAYBE );
        }
        byte bA[] = getTcsCConverter().convertToByte(value.toCharArray()) ;
        int header = bA.length+1 ;

        checkChunkStart();
        // Reserves the length word and the body together so both usually land in one buffer; the
        // loop below copies the body in pieces when grow grants less, such as at a fragment
        // boundary.
        alignAndReserve(4,header+4) ; //current, required
        if(littleEndian)
            writeLittleEndianLong(header) ;
        else
            writeBigEndianLong(header) ;

        int offset = 0 ;
        int grabSize = 0 ;
        for (int bytesWritten = 0; bytesWritten < header-1; bytesWritten += grabSize) {
            grabSize = alignAndReserve( 1, header-bytesWritten );
            // The grant may cover the terminator as well; it is taken off so the loop copies only
            // the converted bytes, and the zero is added after the loop.
            if ( ( bytesWritten + grabSize ) == header ) { grabSize-- ; }
            System.arraycopy(bA, offset, buf, size, grabSize);
            offset += grabSize ;
            size   += grabSize ;
        }

        if (size+1>=buflen) {
            alignAndReserve(1,1);
        }
        buf[size++] = (byte) 0 ; //add terminator byte

    } //write_string

    /**
     * Before GIOP 1.2 the length counts characters plus a terminator, and a two-byte zero follows
     * the units; from 1.2 the length is the byte count and there is no terminator. For "hi", the
     * old form gives length 3, four bytes and then two zero bytes; the new form gives length 4 and
     * four bytes.
     */
    public void write_wstring (String value) {

        if (value == null) {
            throw new org.omg.CORBA.BAD_PARAM("Null Param (3) - wstring",
                                              MinorCodes.NULL_PARAM_3,
                                              CompletionStatus.COMPLETED_MAYBE );
        }
        int charsWritten = 0 ;

        char c [] = getTcsWConverter().convertToChar( value.toCharArray(), littleEndian );
        int charCount = c.length;
        int endCount = charCount * 2 ;

        // endCount is the byte count
        if (preGIOP12_CDR) {              //encode old style
            write_long(charCount+1);      //count includes the terminating null
        }
        else {
            checkChunkStart();
            alignAndReserve(4,endCount+4) ;
            if(littleEndian)
                writeLittleEndianLong(endCount) ;
            else
                writeBigEndianLong(endCount) ;
        }

        while (charsWritten < charCount){
            int grabSize = (charCount - charsWritten ) * 2 ;
            // alignAndReserve with align 2 returns whole two-byte units, so grab is a count of
            // characters; the outer loop repeats when grow granted only part.
            int grab = alignAndReserve(2, grabSize );
            int loop = 0;
            if (littleEndian ){
                while (loop < grab  ){
                    buf[size++] = (byte) (c[charsWritten] & 0xFF);
                    buf[size++] = (byte) ((c[charsWritten++]>>>8) & 0xFF);
                    loop++;
                }
            }
            else {
                while (loop < grab  ){
                    buf[size++] = (byte) ((c[charsWritten]>>>8) & 0xFF);
                    buf[size++] = (byte) (c[charsWritten++] & 0xFF);
                    loop++;
                }
            }
        }

        if (preGIOP12_CDR) {
            write_short((short)0); //terminator byte for wstring
        }
    } //write_wstring

    public void write_octet_array(byte [] b, int offset, int length)
    {
        write_octet_array( b, offset, length, true ) ;
    }

    /**
     * With chunk false, internal writers such as write_repositoryId copy bytes without opening a
     * pending chunk first. The copy is split wherever alignAndReserve grants less than the rest.
     */
    public void write_octet_array(byte [] b, int offset, int length, boolean chunk)
    {
        if (b == null) {
            throw new org.omg.CORBA.BAD_PARAM("Null Param (4) - octet array",
                                              MinorCodes.NULL_PARAM_4,
                                              CompletionStatus.COMPLETED_MAYBE );
        }
        int bytesWritten = 0;
        int grabSize = 0;
        if (chunk) {
            checkChunkStart() ;
        }
        while (bytesWritten < length) {
            grabSize = alignAndReserve(1,length-bytesWritten);
            System.arraycopy(b, offset + bytesWritten, buf, size, grabSize);
            size += grabSize ;
            bytesWritten += grabSize;
        }
    } //write_octet_array

    /**
     * Written as an octet sequence: a length long followed by the name bytes.
     */
    public void write_Principal (org.omg.CORBA.Principal value)
    {
        write_long( value.name().length );
        write_octet_array( value.name(), 0, value.name().length );
    } //write_Principal

    /**
     * The TypeCode goes first, then the value in the form that TypeCode describes.
     */
    public void write_any (org.omg.CORBA.Any value)
    {
        if(value == null) {
            throw new org.omg.CORBA.BAD_PARAM("Null Param (5) - any",
                                              MinorCodes.NULL_PARAM_5,
                                              CompletionStatus.COMPLETED_MAYBE );
        }

        write_TypeCode(value.type());
        value.write_value(this) ;

    } //write_any

    /**
     * Any TypeCode that is not already a TypeCodeImpl is converted into one, which then writes
     * itself.
     */
    public void write_TypeCode (org.omg.CORBA.TypeCode value)
    {
        if (value == null) {
            throw new org.omg.CORBA.BAD_PARAM("Null Param (6) - TypeCode",
                                              MinorCodes.NULL_PARAM_6,
                                              CompletionStatus.COMPLETED_MAYBE );
        }

        TypeCodeImpl tci = (value instanceof TypeCodeImpl) ? (TypeCodeImpl)value : new TypeCodeImpl(orb, value);
        tci.write_value(this) ;

    } //write_Typecode


    /**
     * Write an Any whose type is compatible with SUN encoding
     *
     * To optimise, we only marshal null and string typecodes once each...
     *
     */
    public void writeAnyOpt(Object obj) {

        // Whether the partner accepts TypeCode indirections is worked out once per stream.
        boolean do_optimised_tcs = isOptimisedTCVersion() ;

        if (obj instanceof String) {
            writeStringAnyOpt((String)obj,do_optimised_tcs);

        } else if (obj == null) {
            writeNullAnyOpt(do_optimised_tcs);

        } else {
            // now for all the other objects
            obj = Utility.autoConnect(obj, orb, false);
            // The TypeCode is derived from the object's runtime type. With optimised TypeCodes, a
            // type already recorded in typeMap is written as an indirection to its first encoding.
            TypeCodeImpl tc= (TypeCodeImpl)ValueUtility.getTypeCode( orb, obj, this );

            if ( do_optimised_tcs ) {
            // this optimised version is for talking to valuetypes
                int tcPos = getTypePosition( tc );
                if ( tcPos != -1 ) {
                    writeIndirection( tcPos );
                }
                else
                    tc.write_value( this );
            }
            else {
                tc.write_value( this );
            }

            // Only the value, value box, object reference and abstract interface kinds can follow.
            // Any other kind throws BAD_PARAM after the TypeCode has already been written.
            int kind = tc.kind().value() ;

            if ( kind == TCKind._tk_value ) {
                write_value((java.io.Serializable)obj);
            } else if ( kind == TCKind._tk_value_box ) {
                write_value((java.io.Serializable)obj);
            } else if ( kind == TCKind._tk_objref ) {
                write_Object((org.omg.CORBA.Object)obj);
            } else if ( kind == TCKind._tk_abstract_interface ) {
                write_abstract_interface(obj);
            } else {
                throw new org.omg.CORBA.BAD_PARAM(
            "Unexpected type for any", MinorCodes.UNSPECIFIED_MARSHAL_44, CompletionStatus.COMPLETED_NO ) ;
            }
        }
    }

    /**
     * Write an Any whose type is compatible with SUN encoding
     *
     * To optimise, we only marshal null and string typecodes once each...
     *
     */
    public Object fast_writeAnyOpt(Object obj) {

        // Same encoding as writeAnyOpt, except that value kinds go through the fast paths and
        // return their result, which is PENDING_WRITE when the caller still owes the value body.
        // Other kinds return the object they wrote.
        boolean do_optimised_tcs = isOptimisedTCVersion() ;

        if (obj instanceof String) {
            writeStringAnyOpt((String)obj,do_optimised_tcs);
            return obj ;
        } else if (obj == null) {
            writeNullAnyOpt(do_optimised_tcs);

            return obj ;

        } else {
            // now for all the other objects
            obj = Utility.autoConnect(obj, orb, false);
            TypeCodeImpl tc= (TypeCodeImpl)ValueUtility.getTypeCode( orb, obj, this );

            if ( do_optimised_tcs ) {
            // this optimised version is for talking to valuetypes
                int tcPos = getTypePosition( tc );
                if ( tcPos != -1 ) {
                    writeIndirection( tcPos );
                }
                else
                    tc.write_value( this );
            }
            else
                tc.write_value( this );

            int kind = tc.kind().value() ;

            if ( kind == TCKind._tk_value ) {
                return fast_write_value((java.io.Serializable)obj);
            } else if ( kind == TCKind._tk_value_box ) {
                return fast_write_value((java.io.Serializable)obj);
            } else if ( kind == TCKind._tk_objref ) {
                write_Object((org.omg.CORBA.Object)obj);
                return obj ;
            } else if ( kind == TCKind._tk_abstract_interface ) {
                return fast_write_abstract_interface(obj);
            } else {
                throw new org.omg.CORBA.BAD_PARAM(
            "Unexpected type for any", MinorCodes.UNSPECIFIED_MARSHAL_50, CompletionStatus.COMPLETED_NO ) ;
            }
        }
    }

    /**
     * The first String Any writes the boxed-string TypeCode and keeps its position; later ones
     * point back to it when optimised TypeCodes are allowed. The string itself is written as a
     * value, so one already in valueCache becomes an indirection.
     */
    private void writeStringAnyOpt(String obj, boolean do_optimised_tcs) {
        if ((firstStringTc != -1) && do_optimised_tcs) {
            writeIndirection(firstStringTc);
        } else {
            firstStringTc = boxStringTC.writeValueOpt( this );
        }

        write_value( obj ) ;
    }


    /**
     * A null Any. Partners needing the old null TypeCode get the value TypeCode followed by a null
     * value, long 0. Others get the abstract interface TypeCode followed by a null abstract
     * interface, which is the octet false and then long 0.
     */
    private void writeNullAnyOpt(boolean do_optimised_tcs) {
        if ( (firstNullTc != -1) && do_optimised_tcs ) {
            // this is when we can use a previous "Null" encoding as an indirection
            // to the TC
            writeIndirection(firstNullTc) ;
            write_abstract_interface(null) ;
        } else {
            if ( useOldNullTC() ) {
                firstNullTc = TypeCodeImpl.get_primitive_tc(TCKind.tk_value).
                              writeValueOpt(this) ;
                write_value( (java.io.Serializable)null ) ;
            } else {
                firstNullTc = abstractBaseTC.writeValueOpt(this) ;
                write_abstract_interface(null) ;
            }
        }
    }


    /**
     * Write an indirection (the -1 token and a pointer back to a marshalled value)
     */
    public void writeIndirection( int indPos )
    {
        // Written as the tag -1 followed by the signed distance from the offset word back to
        // indPos. For example, a value at position 100 referenced when the offset word starts at
        // 160 gives -60.
        checkChunkStart() ;
        addIndirectionBytes = 4 ;   //allow for the extra tag on fragmentation

        if ( 0 != (size & 3) || (size+4>= buflen) ) {
            alignAndReserve(4,4);
        }

        //write tag...
        if(littleEndian)
            writeLittleEndianLong(-1) ;
        else
            writeBigEndianLong(-1) ;

        // Cleared before reserving the offset word, so only a chunk split at the tag counts the
        // extra four bytes.
        addIndirectionBytes = 0 ;
        alignAndReserve(4,4) ;

        //... and pointer back
        int indValue = indPos - get_offset();
        if(littleEndian)
            writeLittleEndianLong(indValue) ;
        else
            writeBigEndianLong(indValue) ;

    } //writeIndirection

    /**
     * write an object per the IDL spec
     */
    public void write_Object(org.omg.CORBA.Object o)
    {
        com.ibm.rmi.IOR ior = null;

        // A null reference is written as the null IOR.
        if (o == null) {
            ior = com.ibm.rmi.IOR.NULL ;
            ior.write( this ) ;
            return ;
        }

        // A locality-constrained object has no IOR and cannot be marshalled.
        if (o instanceof org.omg.CORBA.LocalObject)
            throw new org.omg.CORBA.MARSHAL(MinorCodes.CANNOT_MARSHAL_LOCAL_OBJECT, CompletionStatus.COMPLETED_MAYBE);

        org.omg.CORBA.portable.ObjectImpl impl = (org.omg.CORBA.portable.ObjectImpl)o ;
        com.ibm.CORBA.iiop.ClientSubcontract d = null;

        /*
         * Attempt to get the IOR from the delegate of the ObjectImpl.
         */
        try {
            // Normally the delegate already holds an IOR. BAD_OPERATION, such as from an object
            // with no delegate, leaves ior null and falls through to connecting the object; other
            // exceptions are only logged.
            d = (com.ibm.CORBA.iiop.ClientSubcontract)impl._get_delegate() ;
            ior = (com.ibm.rmi.IOR)d.marshal();
        } catch (org.omg.CORBA.BAD_OPERATION e) {
            ;   /* handled below when no IOR was obtained */
        } catch( java.lang.Exception ee ) {
            ORBRas.orbTrcLogger.exception( 4104L, this, "write_Object:1104", ee ) ;
        }

        /*
         * Fall back to connecting the object to the ORB first.
         * If that fails, MARSHAL.
         */

        if (ior == null) {
            // An RMI stub is connected to this ORB, and a RemoteException becomes MARSHAL; any
            // other object is connected internally by the ORB.
            if ( o instanceof javax.rmi.CORBA.Stub) {
                try {
                    ((javax.rmi.CORBA.Stub)o).connect(orb) ;
                } catch (java.rmi.RemoteException ex) {
                    ORBRas.orbTrcLogger.exception( 4104L, this, "write_Object:1115", ex ) ;
                    throw new org.omg.CORBA.MARSHAL(
                        "no IOR: servant was not connected to ORB",
                        MinorCodes.UNSPECIFIED_MARSHAL_36, CompletionStatus.COMPLETED_MAYBE ) ;
                }
            } else
                ((com.ibm.rmi.corba.ORB)orb).internalConnect( o ) ;

            // The delegate is read again because connecting may have installed one.
            d = (com.ibm.CORBA.iiop.ClientSubcontract)impl._get_delegate() ;

            /*
             * Special handling of Skeletons to create callback IORs.
             */
            if( isSkeleton( o ) && ((com.ibm.CORBA.iiop.ClientDelegate)d).isClientCallback()) {
                // A servant acting as a client callback gets an IOR built for this connection's
                // local host and port, so the partner can call back over it.
                Connection conn = getConnection() ;
                ior = (com.ibm.rmi.IOR)((com.ibm.CORBA.iiop.ClientDelegate)d)
                                            .getCallbackIOR(conn.localHost(), conn.localPort());
            } else
                ior = (com.ibm.rmi.IOR)d.marshal();
        }

        ior.write( this ) ;

    }
    /**
     * true for skeletons and local servants
     */
    private boolean isSkeleton(org.omg.CORBA.Object obj) {
        // True for InvokeHandler and DynamicImplementation servants, and for objects whose
        // _is_local reports a local servant.
        return (obj instanceof org.omg.CORBA.portable.InvokeHandler) ||
            ((org.omg.CORBA.portable.ObjectImpl)obj)._is_local() ||
            (obj instanceof org.omg.CORBA.DynamicImplementation) ;
    }

    /**
     * Encoded as a boolean discriminator: true followed by an object reference, or false followed
     * by a value. An object that is not Serializable fails the cast, and the ClassCastException is
     * turned into a not-serializable error for CORBA; any other ClassCastException is rethrown.
     */
    public void write_abstract_interface (Object obj) {

        // is this an RMI-IIOP object?
        if (fast_write_abstract_interface_as_Object(obj)) return ;

        // No, so we'll assume it must be a value

        try {
            write_value((java.io.Serializable)obj) ;
        } catch (ClassCastException ex) {
            ORBRas.orbTrcLogger.exception( 4104L, this, "write_abstract_interface:1153", ex ) ;
            if (!(obj instanceof java.io.Serializable)) {
                Utility.throwNotSerializableForCorba( (obj.getClass()).getName() );
            }
            else {
                throw ex ;
            }
        }
    }

    /**
     * Writes true and the reference for CORBA objects and returns true. For null and other objects
     * it writes false and returns false, so the caller writes a value next.
     */
    private boolean fast_write_abstract_interface_as_Object(Object obj) {

        // objects whose _get_delegate() throws BAD_OPERATION are written
        // as values instead

        if (obj!=null && obj instanceof org.omg.CORBA.Object) {
            org.omg.CORBA.portable.ObjectImpl objimpl =
                (org.omg.CORBA.portable.ObjectImpl)obj ;

            try {
                write_boolean( true ) ;
                write_Object(objimpl) ;
                return true;
            } catch (org.omg.CORBA.BAD_OPERATION e) {
                //Ignore. issue below.
            }
        }

        write_boolean( false ) ;

        // either not an RMI-IIOP object or it is a fake
        return false;
    }

    /**
     * Returns the object, or PENDING_WRITE from fast_write_value when a value body is still owed.
     */
    public Object fast_write_abstract_interface(Object obj) {
        if (fast_write_abstract_interface_as_Object(obj)) return obj;
        return fast_write_value((java.io.Serializable)obj) ;
    }

    /**
     * write a value per the IDL spec
     */
    public void write_value(java.io.Serializable value,
                            java.lang.Class clz)
    {
        write_value( value ) ;
        return ;
    }

    public void write_value(java.io.Serializable value,
                            String formalRepositoryId)
    {
        // this will be PENDING_WRITE most times

        int newHandler = 0;

        // Returns at once when fast_write_value finished the value; otherwise the header is
        // already written and a value handler writes the body of currentObject.
        if (fast_write_value(value, formalRepositoryId)!=PENDING_WRITE) {
            return ;
        }

        try {
            // Check to see if a valueHandler needs to be set
            if (valueHandler == null) {
                // A handler taken here is returned in finally, even when writing fails. Nested
                // write_value calls made by the handler find it set and reuse it instead of taking
                // another.
                newHandler = 1;
                valueHandler =
                    com.ibm.rmi.io.ValueHandlerPool.getValueHandler();
            }

            // Copied to a local before the handler runs, because nested values reached from the
            // handler overwrite the field.
            boolean prevMustChunk = this.prevMustChunk ;
            valueHandler.writeValue(this, (java.io.Serializable)currentObject, streamFormatVersion );
            post_fast_write_value( prevMustChunk ) ;
        }
        catch (OutOfMemoryError e) {
          ORBRas.orbTrcLogger.trace(4104L, this, "write_value:1229", e.toString(),e);
          throw new org.omg.CORBA.NO_MEMORY("Unable to write value : " + e.getMessage(),
                                            MinorCodes.MARSHAL_NO_MEMORY_4,
                                            CompletionStatus.COMPLETED_NO);
        }

        finally {
           if (newHandler == 1) {
               com.ibm.rmi.io.ValueHandlerPool.returnValueHandler(valueHandler);
               valueHandler = null;
           }
        }
    }



    public void write_value(java.io.Serializable value)
    {
        write_value( value, (String)null ) ;
    }

    /**
     * A chunked value is closed by ending its chunk and writing the end tag; an unchunked one only
     * records its end position. The enclosing chunking mode is then restored, and a chunk is
     * opened for the enclosing value's remaining data.
     */
    public void post_fast_write_value( boolean prevMustChunk ) {
        if (this.mustChunk) {
            end_block();
            writeEndTag(true);
        } else {
            writeEndTag(false);
        }

        this.mustChunk = prevMustChunk ;

        if (this.mustChunk) {
            start_block() ;
        }
    }

    public java.lang.Object fast_write_value(java.io.Serializable value)
    {
        return fast_write_value( value, null ) ;
    }

    /**
     * Writes the kinds that need no value handler in full: null as long 0, a cached value as an
     * indirection, and strings, classes, IDL valuetypes and IDL entities. Anything else returns
     * PENDING_WRITE without writing a header.
     */
    private java.lang.Object fast_write_value_internal(java.io.Serializable value, String repositoryID) {


        // Handle null types
        if (value==null) {
            write_long(0);
            return value ;
        }

        if (valueCache != null) {
            Integer tagOffset = (Integer)valueCache.get(value);
            if  (tagOffset != null){
                writeIndirection(tagOffset);
                return value ;
            }
        }

        boolean prevMustChunk = this.mustChunk ;

        // A value tag must not sit inside a chunk, so the current chunk is closed first.
        if (inBlock) {
            end_block() ;
        }

        if (value instanceof String)
            writeString((String)value) ;
        else if (value instanceof Class)
            if (repositoryID == null)
                writeClass( RepositoryId.kClassDescValueRepID,(Class)value) ;
            else
                writeClass( repositoryID, (Class) value) ;
        else if (value instanceof org.omg.CORBA.portable.ValueBase)
             writeValueBase( (org.omg.CORBA.portable.ValueBase) value, value.getClass()) ;
        else if (value instanceof org.omg.CORBA.portable.IDLEntity)
             writeIDLEntity( (org.omg.CORBA.portable.IDLEntity) value) ;
        else
            return PENDING_WRITE ;

        post_fast_write_value( prevMustChunk ) ;
        return value ;
    }


    /**
     * For values that need the handler, writes the value tag with any codebase and the repository
     * ID, and opens a chunk when chunking. It then stores the object in currentObject and returns
     * PENDING_WRITE. Arrays get a sequence repository ID instead of a class one.
     */
    public Object fast_write_value(java.io.Serializable value, String repositoryID)
    {
        Object returnValue = fast_write_value_internal( value, repositoryID ) ;
        if (returnValue != PENDING_WRITE) return returnValue ;
        // The saved mode is read back by write_value and passed to post_fast_write_value.
        prevMustChunk = mustChunk ;

        Class objClass = value.getClass();

        // Handle type of array
        if (objClass.isArray()) {
            if (mustChunk) {
                updateIndirectionTable(writeValueTag(true, false,
                                                     Util.getCodebase(objClass)), value, value);
                write_repositoryId(RepositoryId.createSequenceRepID(objClass, getOldSUID()));
                start_block();
                // Each chunked value lowers end_flag by one, and writeEndTag raises it again.
                end_flag--;
            } else {
                updateIndirectionTable(writeValueTag(false, false,
                                                     Util.getCodebase(objClass)), value, value);
                write_repositoryId(RepositoryId.createSequenceRepID(objClass, getOldSUID()));
                if ( useOldNestingDepths() )
                    end_flag--;
            }

            currentObject = value ;
            return PENDING_WRITE ;

        }


        // Write object per Java Language Spec, Object Serialization
        java.io.Serializable objectWritten = value;

        // writeReplace may substitute another object. Both the original and the replacement are
        // later mapped to the same tag position, so writing either again becomes an indirection.
        ObjectStreamClass osc = ObjectStreamClass.lookup(objClass);

        // Check to see if this class supports the writeReplace method
        objectWritten = osc.writeReplace(objectWritten);

        Class replacementClass = objClass;

        if (objectWritten != value) {
            if (objectWritten == null) {
                // 0 signals to the receiver that there is no more data to follow.
                write_long(0);
                return objectWritten ;
            }

            replacementClass = objectWritten.getClass();

            if (replacementClass != objClass) {
                if (ORBRas.isTrcLogging) {
                    ORBRas.orbTrcLogger.trace(8208L, this, "fast_write_value:1390",
                           objClass.getName(), replacementClass.getName()) ;
                }
                osc = ObjectStreamClass.lookup(replacementClass);
            }

            // write the replacement directly if it is of a directly written kind
            Object replacementObject = fast_write_value_internal(objectWritten, repositoryID);
            if (replacementObject != PENDING_WRITE) {
                return replacementObject ;
            }
        }

        // A class for which osc.isCustomIDL is true forces chunking, and values nested in it stay
        // chunked until post_fast_write_value restores the old mode.
        if (osc.isCustomIDL()) {
            mustChunk = true;
        }

        // write tag and repository id; the value body is written by the value handler

        if (mustChunk) {
            updateIndirectionTable(writeValueTag(true, false,
                                                 Util.getCodebase(replacementClass)), objectWritten, value);

            write_repositoryId(com.ibm.rmi.util.RepositoryId.createForJavaType(replacementClass, getOldSUID()));
            end_flag--;

            // Now chunk everything that follows.
            start_block();
        } else {
            updateIndirectionTable(writeValueTag(false, false,
                                                 Util.getCodebase(replacementClass)), objectWritten, value);

            write_repositoryId(com.ibm.rmi.util.RepositoryId.createForJavaType(replacementClass, getOldSUID()));

            // With old nesting depths, unchunked values also lower end_flag, matching the
            // increment in writeEndTag.
            if (useOldNestingDepths()) {
                end_flag--;
            }
        }

        currentObject = objectWritten ;
        return PENDING_WRITE ;
    }


    /**
     * Boxed values use the same header layout as fast_write_value but take their repository ID
     * from the helper, which then writes the body. The tag position is recorded for the value so a
     * repeat becomes an indirection.
     */
    public void write_value(java.io.Serializable value, org.omg.CORBA.portable.BoxedValueHelper helper)
    {
        try {
            // Handle type of value=null
            if (value==null) {
                write_long(0);
                return;
            }

            if(valueCache != null && valueCache.containsKey(value)) {
                writeIndirection((Integer)valueCache.get(value));
                return;
            }

            // stipulate for chunking in post_fast_write_value()
            boolean prevMustChunk = this.mustChunk ;

            //write tag and repid
            if (mustChunk) {
                if (inBlock) {
                    end_block() ;
                }
                int tag = writeValueTag(true, false,
                                        Util.getCodebase(value.getClass()));

                write_repositoryId(helper.get_id());
                updateIndirectionTable(tag, value, value);

                start_block();
                end_flag--;

            } else {
                int tag = writeValueTag(false, false,
                                        Util.getCodebase(value.getClass()));

                write_repositoryId(helper.get_id());
                updateIndirectionTable(tag, value, value);

                if ( useOldNestingDepths() )
                    end_flag--;
            }
            //write value
            helper.write_value(this, value);

            post_fast_write_value( prevMustChunk ) ;
        }
        catch (OutOfMemoryError e) {
          ORBRas.orbTrcLogger.trace(4104L, this,
                                    "write_value (Serializable, org.omg.CORBA.portable.BoxedValueHelper):1477",
                                    e.toString(),e);
          throw new org.omg.CORBA.NO_MEMORY("Unable to write value : " + e.getMessage(),
                                            MinorCodes.MARSHAL_NO_MEMORY_5,
                                            CompletionStatus.COMPLETED_NO);
        }
   }

    /**
     * Stream position of the next byte; a pending chunk marker is not written first.
     */
    public int get_offset() {
        return get_offset(false) ;
    }

    /**
     * With checkChunk true, a pending chunk marker is written first, so the position returned is
     * where the next data really goes.
     */
    public int get_offset(boolean checkChunk) {
        if (checkChunk) {
            checkChunkStart() ;
        }
        return offset + size;
    }

    /**
     * Pads size to four bytes without writing the pad or checking capacity, and only marks the
     * chunk as pending; checkChunkStart writes the length word on the first data write. For
     * example, size 10 becomes 12 and blockSizeIndex becomes 16.
     */
    public void start_block() {

        // fix alignment before creating block
        int blockAlign = size & 3 ;
        if (blockAlign != 0) {
            size += 4 - blockAlign ;  //no buffer check
        }
        //mark where we will store the block size, when we are ready
        startNewChunk = true ;
        inBlock = true ;
        blockSizeIndex = size + 4 ;
    }

    public void end_block() {
        end_block( 0, false ) ;
    }

    /**
     * Patches the chunk's length word with the bytes written after it, and drops a pending chunk
     * that never received data. With trimPatch true, as grow uses at a fragment boundary, the
     * chunk stays open and localAlignGrow bytes about to be written are counted too. For example,
     * a length word at 12, so blockSizeIndex 16, and size 40 give length 24.
     */
    public void end_block(int localAlignGrow, boolean trimPatch) {
        if (!inBlock) return ;

        if (trimPatch == false) {
            inBlock = false ;
            if (startNewChunk) {
                //we have not written anything
                //cancel the start block
                blockSizeIndex = -1 ;
                startNewChunk = false ;
                return ;
            }
        }

        // Cleared before the patch so the write_long below does not open another chunk.
        startNewChunk = false ;

        //save the buffer index
        int saveSize = size;

        //back up to block length
        size = blockSizeIndex - 4 ;
        int blockLength = localAlignGrow +  //include last align & grow
                          saveSize -       //buffer length at end of block
                          blockSizeIndex + //offset within block length was recorded
                          addIndirectionBytes ; //allow for extra fragment tag;

        write_long(blockLength);

        if ( ORBRas.isTrcLogging )
            ORBRas.orbTrcLogger.trace( 4112L, this, "end_block (int, boolean):1549", "start block index_hex " +
                       Integer.toHexString( get_offset() ) + " blockLength_hex " +
                       Integer.toHexString( blockLength ) ) ;

        //put back the buffer in case trimpatching
        size = saveSize ;

        blockSizeIndex = -1 ;
    }

    /**
     * Opens a chunked custom value: ends the current chunk, writes a chunked tag without codebase
     * and the repository ID, then opens a chunk for the body. end_value must follow.
     */
    public void start_value(String repositoryID)
    {
        //terminate the last data simple type-block
        end_block() ;
        mustChunk = true ;
        end_flag-- ;
        //write a new value type tag and it's repid
        writeValueTag(true, false, null);                 //repid present
        write_repositoryId(repositoryID);
        start_block() ;
    }

    /**
     * Closes the body chunk, writes the end tag and opens a chunk for the enclosing value's
     * remaining data.
     */
    public void end_value()
    {
        end_block();
        writeEndTag(true);
        start_block();
    }

    public org.omg.CORBA.ORB orb() {
        return this.orb ;
    }

    /**
     * Only an IIOPOutputStream has a connection; for other streams this stays null and the lookup
     * repeats on each call.
     */
    private Connection getConnection() {
        if (conn != null) return conn ;

        if ( this instanceof com.ibm.rmi.iiop.IIOPOutputStream ) {
            conn = ((com.ibm.rmi.iiop.IIOPOutputStream)this).getConnection() ;
        }

        return conn ;
    }

    /**
     * Resolution order: a value from setCodeSets, then the set negotiated on the connection, then
     * the fixed fallback. The result is cached in tcsChar.
     */
    private int getTcsC() {
        if (tcsChar != -1) return tcsChar ;
        else {
            Connection conn = getConnection() ;
            if (conn != null)
                tcsChar = conn.getCharCodeSet() ;
            else
                tcsChar = 65537 ;            //use ISO 8859-1 if connection unavailable
        }
        return tcsChar ;
    }

    /**
     * Same order for wide chars, with the ORB's default filling in when the connection reports 0.
     * A 0 left afterwards means none was negotiated, and it falls back to the fixed default only
     * for partners for which PartnerVersionUtil says so.
     */
    private int getTcsW() {
        if (tcsWChar != -1) return tcsWChar ;
        else {
            Connection conn = getConnection() ;
            if (conn != null) {
                tcsWChar = conn.getWCharCodeSet() ;
                if ((tcsWChar == 0) && (((ORB)orb).getWCharDefault() != 0))
                    tcsWChar = ((ORB)orb).getWCharDefault() ;
            }
            else
                tcsWChar = 65792 ;            //use UCS-2 if connection unavailable
        }

        //if no w char code set is specified - UCS-2 is our default (and fallback)
        if ((tcsWChar == 0) && (PartnerVersionUtil.noWCharCodeset( getPartnerMajor(), getPartnerMinor() )))
            tcsWChar = 65792 ;

        return tcsWChar ;
    }

    /**
     * Char data must use a byte-oriented code set; any other kind of code set is rejected as
     * INTERNAL.
     */
    private CharToTcsConverter getTcsCConverter() {
        if (tcsCConverter == null) {
            int ccs = getTcsC() ;
            if (ccs == 0)              //should not happen
                ccs = 65537 ;           //use ISO 8859-1 as fallback
            tcsCConverter = CharToTcsConverter.getConverter(ccs) ;
            if (tcsCConverter.isByteOriented())
                {}
            else
                throw new org.omg.CORBA.INTERNAL(
                "non-byte-oriented char code set specified", MinorCodes.INVALID_CHAR_CODESET_1, CompletionStatus.COMPLETED_NO ) ;
        }
        return tcsCConverter ;
    }

    /**
     * A wchar code set of 0 means none was negotiated, so wide chars cannot be sent and INV_OBJREF
     * is thrown; a byte-oriented set is rejected as INTERNAL.
     */
    private CharToTcsConverter getTcsWConverter() {
        if (tcsWConverter == null) {
            int wccs = getTcsW() ;
            //no code set has yet been specified
            if ( wccs == 0 ) {   //errorhandle not specified
                throw new org.omg.CORBA.INV_OBJREF("wchar code set support not specified",
                                                   MinorCodes.CODE_SET_NOT_SPECIFIED,
                                                   CompletionStatus.COMPLETED_NO ) ;
            } else {
                tcsWConverter = CharToTcsConverter.getConverter(wccs) ;
                if (tcsWConverter.isByteOriented())
                    throw new org.omg.CORBA.INTERNAL(
                        "byte-oriented wchar code set specified", MinorCodes.INVALID_WCHAR_CODESET_1, CompletionStatus.COMPLETED_NO ) ;
                else
                    {} //OK
            }
        }
        return tcsWConverter ;
    }

    /**
     * Computed once per stream from the partner version.
     */
    public boolean isOptimisedTCVersion() {
        if (! checkedOptimisedTCVersion) {
            optimisedTCVersion = PartnerVersionUtil.isOptimisedTCVersion( getPartnerMajor(), getPartnerMinor() ) ;
            checkedOptimisedTCVersion = true ;
        }
        return optimisedTCVersion ;
    }

    protected boolean useOldNullTC() {
        if (! checkedOldNullTC) {
            oldNullTC = PartnerVersionUtil.useOldNullTC( getPartnerMajor(), getPartnerMinor() ) ;
            checkedOldNullTC = true ;
        }
        return oldNullTC ;
    }

    /**
     * write one array of booleans to the stream
     */
    public void write_boolean_array(boolean[] value,int offset,int length)
    {
        if (value == null) {
            throw new org.omg.CORBA.BAD_PARAM("Null Param (7) - boolean array",
                                              MinorCodes.NULL_PARAM_7,
                                              CompletionStatus.COMPLETED_MAYBE ) ;
        }
        checkChunkStart() ;
        int bytesWritten = 0;
        int grabSize = 0;
        while (bytesWritten < length) {
            grabSize = alignAndReserve(1,length-bytesWritten);
            for(int i = 0; i < grabSize; i++) {
                buf[size++] = (value[offset + bytesWritten++]) ? (byte)1 : (byte)0;
            }
        }
    }

    /**
     * write one array of chars to the stream
     */
    public void write_char_array(char[] value,int offset,int length)
    {
        if (value == null) {
            throw new org.omg.CORBA.BAD_PARAM("Null Param (8) - char array",
                                              MinorCodes.NULL_PARAM_8,
                                              CompletionStatus.COMPLETED_MAYBE ) ;
        }

        byte[] bA ;
        char[] chData ;
        CharToTcsConverter cc = getTcsCConverter() ;
        // A sub-range is copied out first because the converter takes a whole array.
        if ((offset == 0) && (length == value.length)) {    //no array to save away
            bA = cc.convertToByte(value) ;
        }
        else { //create and pass a temporary char array
            chData = new char[length] ;        //char is 2 bytes
            System.arraycopy(value, offset, chData, 0, length) ;
            bA = cc.convertToByte(chData) ;       //returns byte array
        }

        int bytesWritten = bA.length ;
        // An encoding longer than the character count means some char needed more than one byte,
        // which an IDL char does not allow.
        if (bytesWritten > length) {
            throw new org.omg.CORBA.DATA_CONVERSION(
                                                    "Character doesn't map to negotiated transmission char set", MinorCodes.CHARACTER_NOT_MAPPED,
                                                    CompletionStatus.COMPLETED_NO ) ;
        }

        int grabSize = 0;
        int lOffset = 0 ;
        checkChunkStart() ;
        while (lOffset < length ) {
            grabSize = alignAndReserve(1,length-lOffset);
            System.arraycopy(bA, lOffset, buf, size, grabSize);
            lOffset += grabSize ;
            size += grabSize ;
        }
    }

    /**
     * write one array of wchars to the stream
     */
    public void write_wchar_array(char[] value,int offset,int length)
    {
        if (value == null) {
            throw new org.omg.CORBA.BAD_PARAM("Null Param (9) - wchar array",
                                              MinorCodes.NULL_PARAM_9,
                                              CompletionStatus.COMPLETED_MAYBE ) ;
        }

        char[] cA ;
        int bytesWritten = 0 ;
        CharToTcsConverter cc = getTcsWConverter() ;

        // Old CDR: fixed two-byte units, aligned once for the whole array.
        if (preGIOP12_CDR) {
            if ((offset == 0) && (value.length == length)) {    //no array to save away
                cA = cc.convertToChar(value, littleEndian) ;
            }
            else { //create and pass a temporary char array
                char[] chData = new char[length] ;        //char is 2 bytes
                System.arraycopy(value, offset, chData, 0, length) ;
                cA = cc.convertToChar(chData, littleEndian) ;       //returns char array
            }

            bytesWritten = cA.length ;
            if (bytesWritten > length) {
                throw new org.omg.CORBA.DATA_CONVERSION(
                                                        "Character doesn't map to negotiated transmission char set - wchar array",
                                                        MinorCodes.CHARACTER_NOT_MAPPED,
                                                        CompletionStatus.COMPLETED_NO ) ;
            }

            if (length > 0)
                alignAndReserve(2, (length * 2) ) ;
            if (littleEndian)
                for (int i=0; i<length; i++)
                    writeLittleEndianWchar( cA[i] ) ;
            else
                for (int i=0; i<length; i++)
                    writeBigEndianWchar( cA[i] ) ;
        }
        else {                                 //GIOP 1.2: each wchar is preceded by its byte length
            // Each element is converted alone and stored as a length octet and its bytes in a
            // scratch array that doubles when full. The array is then sent with write_octet_array,
            // which needs no alignment. For example, 5 chars start with 15 bytes of room, and each
            // takes 3 bytes when it converts to one unit.
            byte bA[] = new byte[length * 3] ; //grown below when more room is needed
            int aSize = 0 ;
            for (int i=0; i<length; i++) {
                char[] cTmp = new char[1] ;
                cTmp[0] = value[offset+i] ;
                //convert each character alone, to cater for surrogates
                cA = cc.convertToChar(cTmp, littleEndian) ;
                if (aSize+(cA.length * 2) + 1 > bA.length) {  //include length byte
                    byte[] tmpbA = bA ;
                    bA = new byte[tmpbA.length*2] ;
                    System.arraycopy(tmpbA, 0, bA, 0, tmpbA.length) ;
                }
                bA[aSize++] = (byte) (cA.length * 2) ;    //record size! (bytes)
                for (int j=0; j<cA.length; j++)
                    if (littleEndian) {
                        bA[aSize++] = (byte) (cA[j] & 0xFF) ;
                        bA[aSize++] = (byte) ((cA[j]>>> 8) & 0xFF);
                    }
                    else {
                        bA[aSize++] = (byte) ((cA[j]>>> 8) & 0xFF) ;
                        bA[aSize++] = (byte) (cA[j] & 0xFF);
                    }
            }
            write_octet_array(bA, 0, aSize) ;     //do this to re-use write checking
        }
    }


    /**
     * Write an array of shorts to the stream. use put short for efficiency
     */
    public void write_short_array(short[] value,int offset,int length)
    {
        if (value == null) {
            throw new org.omg.CORBA.BAD_PARAM("Null Param (10) - short_array",
                                              MinorCodes.NULL_PARAM_10,
                                              CompletionStatus.COMPLETED_MAYBE ) ;
        }
        checkChunkStart() ;
        int bytesWritten=0;
        while (bytesWritten < length ) {
            // grabSize counts two-byte units; the loop resumes when grow granted fewer than all of
            // them.
            int grabSize = alignAndReserve(2, (length - bytesWritten) * 2);
            if (littleEndian)  {
                for(int i=0; i<grabSize  ; i++){
                    writeLittleEndianShort(value[offset+bytesWritten++]);
                }
            } else {
                for(int i=0; i<grabSize  ; i++){
                    writeBigEndianShort(value[offset+bytesWritten++]);
                }
            }
        }
    }

    public void write_ushort_array(short[] value,int offset,int length){
        write_short_array(value,offset, length);
    }


    /**
     * write one array of longs to the stream
     */
    public void write_long_array(int[] value,int offset,int length)
    {
        if (value == null) {
            throw new org.omg.CORBA.BAD_PARAM("Null Param (11) - ushort_array",
                                              MinorCodes.NULL_PARAM_11,
                                              CompletionStatus.COMPLETED_MAYBE ) ;
        }
        // When length is 0, nothing is written, not even a pending chunk marker.
        if (length>0) {
            checkChunkStart() ;
            int bytesWritten=0;
            while (bytesWritten < length) {
                int grabSize = alignAndReserve(4,(length - bytesWritten) * 4);
                if ( littleEndian ) {
                    for(int i=0; i<grabSize ; i++){
                        writeLittleEndianLong(value[offset+bytesWritten++]);
                    }
                } else  {
                    for(int i=0; i<grabSize ; i++){
                        writeBigEndianLong(value[offset+bytesWritten++]);
                    }
                }

            }
        }
    }

    public void write_ulong_array(int[] value,int offset,int length) {
        write_long_array(value,offset,length);
    }

    /**
     * write one array of longlongs to the stream
     */
    public void write_longlong_array(long[] value,int offset,int length)
    {
        if (value == null) {
            throw new org.omg.CORBA.BAD_PARAM("Null Param (12) - ulong_array",
                                              MinorCodes.NULL_PARAM_12,
                                              CompletionStatus.COMPLETED_MAYBE ) ;
        }

        // Aligned to eight bytes; when length is 0, no chunk marker is written.
        if(length>0) { checkChunkStart() ;
        }

        int bytesWritten=0;
        while (bytesWritten < length) {
            int grabSize = alignAndReserve(8,(length - bytesWritten) * 8);
            for(int i=0; i<grabSize ; i++){
                if (littleEndian)
                    writeLittleEndianLongLong(value[offset+bytesWritten++]);
                else
                    writeBigEndianLongLong(value[offset+bytesWritten++]);
            }
        }
    }
    public void write_ulonglong_array(long[] value,int offset,int length)
    {
        write_longlong_array(value, offset,length);
    }

    /**
     * write one array of floats to the stream
     */
    public void write_float_array(float[] value,int offset,int length)
    {
        if (value == null) {
            throw new org.omg.CORBA.BAD_PARAM("Null Param (13) - ulonglong_array",
                                              MinorCodes.NULL_PARAM_13,
                                              CompletionStatus.COMPLETED_MAYBE ) ;
        }
        // Each float goes out as its IEEE 754 bit pattern in four aligned bytes.
        if(length > 0){
            checkChunkStart() ;
            int bytesWritten=0;
            while (bytesWritten < length) {
                int grabSize = alignAndReserve( 4, (length-bytesWritten) * 4);
                if (littleEndian)
                    for(int i = 0; i < grabSize ; i ++ ) {
                        writeLittleEndianLong(Float.floatToIntBits(value[offset+bytesWritten++]));
                    } else
                        for(int i = 0; i < grabSize ; i ++ ) {
                            writeBigEndianLong(Float.floatToIntBits(value[offset+bytesWritten++]));
                        }
            }
        }
    }

    /**
     * write one array of doubles to the stream
     */
    public void write_double_array(double[] value,int offset,int length)
    {
        if (value == null) {
            throw new org.omg.CORBA.BAD_PARAM("Null Param (14) - double_array",
                                              MinorCodes.NULL_PARAM_14,
                                              CompletionStatus.COMPLETED_MAYBE ) ;
        }

        if(length>0 ){
            checkChunkStart() ;
            int bytesWritten=0;
            while (bytesWritten < length) {
                int grabSize = alignAndReserve( 8, (length-bytesWritten) * 8);
                if (littleEndian)
                    for(int i=0; i<grabSize ; i ++ ) {
                        writeLittleEndianLongLong(Double.doubleToLongBits(value[offset+bytesWritten++]));
                    } else
                        for(int i=0; i<grabSize ; i ++ ) {
                            writeBigEndianLongLong(Double.doubleToLongBits(value[offset+bytesWritten++]));
                        }
            }
        }
    }

    /**
     * encode in repeated form (length,chars)*
     */
    public void write_string_array(String[] value,int offset,int length)
    {
        if (value == null) {
            throw new org.omg.CORBA.BAD_PARAM("Null Param (15) - string_array",
                                              MinorCodes.NULL_PARAM_15,
                                              CompletionStatus.COMPLETED_MAYBE ) ;
        }

        // Each element is a full string with its own length and terminator; a null element throws
        // BAD_PARAM from write_string.
        for(int i = 0; i < length; i++ ){
            write_string(value[i+offset]);
        }
    }

    /**
     * encode in repeated form (length,chars)*
     */
    public void write_wstring_array(String[] value,int offset,int length)
    {
        if (value == null) {
            throw new org.omg.CORBA.BAD_PARAM("Null Param (16) - wstring_array",
                                              MinorCodes.NULL_PARAM_16,
                                              CompletionStatus.COMPLETED_MAYBE ) ;
        }

        // Each element is a full wstring in the encoding of the current GIOP version.
        for(int i = 0; i < length; i++ ){
            write_wstring(value[i+offset]);
        }
    }

    public void write_any_array(org.omg.CORBA.Any[] value,int offset,int length)
    {
        // Each Any is written whole, TypeCode and then value.
        for(int i = 0; i < length; i++ ) {
            write_any(value[i + offset]);
        }
    }


    /**
     * Folds the written bytes into offset so positions stay stream-wide, then reuses buf from
     * index 0. The nesting count restarts, and end tags before the reset can no longer be
     * rewritten. For example, offset 0 and size 500 become offset 500 and size 0.
     */
    public final void reset() {
        offset += size;
        size=0;
        end_flag = 0;
        end_flag_index = 0;

    }

    public void writeTo ( java.io.OutputStream out) throws java.io.IOException
    {
        // Writes only the first size bytes of buf.
        out.write(buf,0,size);
    }


    public void writeOctetSequenceTo ( org.omg.CORBA.portable.OutputStream out)
    {
        // Embeds this buffer in another stream as an octet sequence: the length, then the bytes.
        out.write_long( size );
        out.write_octet_array( buf, 0, size );
    }

    public final int getSize () { return size;}
    /**
     * Read by a caller that received PENDING_WRITE, so it can finish the value.
     */
    public boolean getPrevMustChunk() { return prevMustChunk ; };
    public java.io.Serializable getCurrentObject() {
        return (java.io.Serializable)currentObject ;
    };

    /**
     * Cached three-way state: the partner check runs once and leaves 1 or 0. The answer is passed
     * to repository ID creation.
     */
    public boolean getOldSUID() {
        if (oldSUID == -1) {
            if (PartnerVersionUtil.useOldSUID(getPartnerMajor(), getPartnerMinor()))
                oldSUID = 1;
            else
                oldSUID = 0;
        }
        return (oldSUID == 1);
    }

    /**
     * Exposes the live array, of which only the first size bytes are data.
     */
    protected byte[] getBuffer() {
        return buf ;
    }

    public static int getDefaultBufferSize() {
        return DEFAULT_BUFFER_SIZE ;
    }


/**
 * Maps the value, and the alias when it is a different object, to the tag position, so writing
 * either later becomes an indirection.
 */
private final void updateIndirectionTable( int offset, Object value, Object alias)
{
    if (valueCache == null) {
        valueCache = new IdentityHashtable();
    }
    valueCache.put(value, new Integer(offset));

    if( alias != value )
        valueCache.put(alias, new Integer(offset));
}

/**
 * Writes a length long and the ID as one byte per char plus a terminator, or an indirection when
 * this ID was already written. The byte form is cached per ID through RepositoryId, and chars
 * above 0xFF throw DATA_CONVERSION. For example, "IDL:A:1.0" gives length 10, nine bytes and a
 * zero.
 */
private final void write_repositoryId(String repID) {
        if(repositoryIdCache != null && repositoryIdCache.containsKey(repID)) {

            writeIndirection((Integer)repositoryIdCache.get(repID));
            return;
        }
        int header = repID.length()+1;
        checkChunkStart() ;
        // Reserves the length word and the body together so the body normally lands in the same
        // buffer.
        alignAndReserve(4, 4 + header);  //current, required
        // Writing the repID size
        if(this.littleEndian) {
            buf[size++] = (byte)((header) & 0xFF);
            buf[size++] = (byte)((header>>>8) & 0xFF);
            buf[size++] = (byte)((header>>>16) & 0xFF);
            buf[size++] = (byte)((header>>>24) & 0xFF);
        } else {
            buf[size++] = (byte)((header>>>24) & 0xFF);
            buf[size++] = (byte)((header>>>16) & 0xFF);
            buf[size++] = (byte)((header>>>8) & 0xFF);
            buf[size++] = (byte)((header) & 0xFF);
        }
        header--;

        byte [] b = RepositoryId.getByteArray(repID) ;        //checks cache and returns if possible!
        if (b == null) {
            b  = new byte [header+1];
            int offset = 0;
            char[] c = new char[repID.length()];
            repID.getChars(0, header, c, 0);
            for (int i=0; i<header; i++) {                  //don't need term
                if (c[i] > 0xFF ) {
                    throw new org.omg.CORBA.DATA_CONVERSION(
                           "Character doesn't map to negotiated transmission char set (6) " +
                           "- repositoryId" , MinorCodes.CHARACTER_NOT_MAPPED,
                                                            CompletionStatus.COMPLETED_NO);
                } else {
                     b[offset++] = (byte)((c[i]>>>0) & 0xFF);
                }
            }
            b[offset++]= 0;                      //termination value
            RepositoryId.setByteArray(repID, b) ;
        }

        if (repositoryIdCache==null) {
            repositoryIdCache = new java.util.Hashtable();
        }

        // The position recorded is that of the length word, which is where an indirection to this
        // ID must point.
        repositoryIdCache.put(repID, new Integer(get_offset()-4));    //-4 because of tag size above...
        // chunk false keeps a chunk marker from being written between the length word and its
        // body.
        write_octet_array(b, 0, b.length, false);
    }

    /**
     * Writes the codebase string once per stream and an indirection for repeats; offset is the
     * position of its length word, supplied by writeValueTag.
     */
    private void write_codebase(String codebase, int offset) {

        if(codebaseCache != null && codebaseCache.containsKey(codebase) ) {
            writeIndirection((Integer)codebaseCache.get(codebase));

        } else {
            write_string(codebase);
            if (codebaseCache==null) {
                codebaseCache = new java.util.Hashtable();
            }
            codebaseCache.put(codebase, new Integer(offset));
        }
    }

    /**
     * Picks one of the precomputed tags from whether the value is chunked and whether a codebase
     * is given, writes it and then any codebase, and returns the tag's stream position for the
     * indirection table.
     */
    private final int writeValueTag(boolean chunkDataPresent, boolean codebasePresent, String codebase ) {
        int offset =  0;
        int tag = 0;
        if (chunkDataPresent && !codebasePresent) {
            if (codebase == null) {
                tag = com.ibm.rmi.util.RepositoryId.kPreComputed_StandardRMIChunked;
                write_long(tag);
                // get_offset(true) just after the tag is four bytes past it, so subtracting 4
                // gives the tag's own position.
                offset = get_offset(true) - 4;
            } else {
                tag = com.ibm.rmi.util.RepositoryId.kPreComputed_CodeBaseRMIChunked;
                write_long(tag);
                offset = get_offset(true) - 4;
                write_codebase(codebase, get_offset());
            }

        } else if (chunkDataPresent && codebasePresent){
            if (codebase == null) {
                tag = com.ibm.rmi.util.RepositoryId.kPreComputed_StandardRMIChunked_NoRep;
                write_long(tag);
                offset = get_offset(true) - 4;
            } else {
                tag = com.ibm.rmi.util.RepositoryId.kPreComputed_CodeBaseRMIChunked_NoRep;
                write_long(tag);
                offset = get_offset(true) - 4;
                write_codebase(codebase, get_offset());
            }

        } else {
            if (codebase == null){
                tag = com.ibm.rmi.util.RepositoryId.kPreComputed_StandardRMIUnchunked;
                write_long(tag);
                offset = get_offset(true) - 4;
            } else {
                tag = com.ibm.rmi.util.RepositoryId.kPreComputed_CodeBaseRMIUnchunked;
                write_long(tag);
                offset = get_offset(true) - 4;
                write_codebase(codebase, get_offset());
            }
        }
        if ( ORBRas.isTrcLogging )
            ORBRas.orbTrcLogger.trace( 4112L, this, "writeValueTag:2176", "write value tag " +
                        Integer.toHexString( tag ) + " index_hex " +
                        Integer.toHexString( offset ) ) ;
        return offset;
    }



/**
 * Write an IDLEntity through the write method of its Helper class
 */
private void writeIDLEntity(org.omg.CORBA.portable.IDLEntity value) {
    //Writing Value tags
    mustChunk = true ;
    // IDL entities are always chunked with a repository ID and a codebase. The body is written by
    // the static write method of the class whose name is the entity's class name plus "Helper",
    // loaded through that codebase.
    Class objClass = value.getClass();
    String id = com.ibm.rmi.util.RepositoryId.createForAnyType(objClass);
    String codebase = Util.getCodebase(objClass);

    updateIndirectionTable(writeValueTag(true, false, codebase), value, value);

    write_repositoryId(id);
    end_flag--;
    start_block() ;
    try {
        String nameOfHelper = objClass.getName() + "Helper";
        ClassLoader objLoader = objClass==null ? null : objClass.getClassLoader();

        Class helperClass = com.ibm.rmi.util.Utility.loadClassForClass(
            nameOfHelper,           // name
            codebase,               // codebase
            objLoader,              // loader
            objClass,               // remoteCode
            objLoader               // remoteLoader
            );

        final Class fHelperClass = helperClass;
        final Class[] fMethodArgs = new Class[] {
            org.omg.CORBA.portable.OutputStream.class,
            objClass
        };

        // Looked up inside doPrivileged so the reflection permission check uses this code's rights
        // rather than those of its callers.
        Method writeMethod = (Method)java.security.AccessController.doPrivileged
            (new java.security.PrivilegedExceptionAction() {
                public Object run() throws NoSuchMethodException
                {
                    return fHelperClass.getMethod(kWriteMethod, fMethodArgs);
                }
            });

        writeMethod.invoke(null, new java.lang.Object[] {this, value});
    } catch(ClassNotFoundException cnfEx) {
        ORBRas.orbTrcLogger.exception( 4104L, this, "writeIDLEntity:2227", cnfEx ) ;
        throw new org.omg.CORBA.MARSHAL(cnfEx.getMessage(),MinorCodes.UNSPECIFIED_MARSHAL_37,CompletionStatus.COMPLETED_NO);
    } catch(java.security.PrivilegedActionException priEx) {
        Exception ex = priEx.getException();
        ORBRas.orbTrcLogger.exception( 4104L, this, "writeIDLEntity:2237", ex ) ;
        throw new org.omg.CORBA.MARSHAL(ex.getMessage(),MinorCodes.UNSPECIFIED_MARSHAL_38,CompletionStatus.COMPLETED_NO);
    } catch(IllegalAccessException accEX) {
        ORBRas.orbTrcLogger.exception( 4104L, this, "writeIDLEntity:2246", accEX ) ;
        throw new org.omg.CORBA.MARSHAL(accEX.getMessage(),MinorCodes.UNSPECIFIED_MARSHAL_39,CompletionStatus.COMPLETED_NO);
    } catch(InvocationTargetException targetExc) {
        Throwable t = targetExc.getTargetException();
        if (t instanceof ThreadDeath) throw (ThreadDeath)t;
        // Whatever the helper throws becomes MARSHAL, except ThreadDeath, which is thrown again.
        if (t instanceof Exception) {
            ORBRas.orbTrcLogger.exception( 4104L, this, "writeIDLEntity:2259", (Exception)t ) ;
        } else {
            ORBRas.orbTrcLogger.trace( 4104L, this, "writeIDLEntity:2265", t.getMessage(),t) ;
        }
        throw new org.omg.CORBA.MARSHAL("InvocationTargetException:"+
            t.getMessage(),MinorCodes.UNSPECIFIED_MARSHAL_40,CompletionStatus.COMPLETED_NO);

    }
}

private void writeIDLValue(java.io.Serializable value,
                           String formalRepositoryId) {
   // Streamable and custom values write themselves; other values use the boxed-value helper found
   // for their class and the formal repository ID.
   if (value instanceof org.omg.CORBA.portable.StreamableValue) {
       ((org.omg.CORBA.portable.StreamableValue)value)._write(this);
   } else if (value instanceof org.omg.CORBA.portable.CustomValue) {
       ((org.omg.CORBA.portable.CustomValue)value).marshal(this);
   } else {
       Class objClass = value.getClass();
       org.omg.CORBA.portable.BoxedValueHelper helper = Utility.getHelper(objClass, null,formalRepositoryId);
       helper.write_value(this, value);
   }

}

/**
 * Computes and writes the endFlag
 */
private void writeEndTag(boolean chunk){
    // This should write out the same number of byte as the tag size
    if ( chunk ) {
        //check end_flag_index in case start_block has skipped alignment
        if (size == end_flag_index) {
            // An end tag written directly after another replaces it, so nested chunked values that
            // end together leave only the outer tag; for example, -2 followed by -1 becomes just
            // -1.
            size -= 4 ;
        }
        write_long(end_flag);

        // The newer depth scheme counts only chunked values.
        if (! useOldNestingDepths())
            end_flag++ ;
    }
    // Remembered so the next end tag can tell whether it directly follows this one.
    end_flag_index = size ;
    if ( useOldNestingDepths() )
        end_flag++ ;
}

/**
 * A Class object is a value whose body Utility.writeClassValue writes; it is chunked or not
 * according to the enclosing mode.
 */
private void writeClass(String repositoryId, Class theClass) {
//write tag

    if(mustChunk) {
        updateIndirectionTable(writeValueTag(true, false, null), theClass, theClass);
        if (repositoryId != null)
            write_repositoryId(repositoryId);
        else
            write_repositoryId(RepositoryId.kClassDescValueRepID);
        start_block() ;

        end_flag--;
        //write body

        Utility.writeClassValue(this, theClass);
    } else {
        updateIndirectionTable(writeValueTag(false, false, null), theClass, theClass);
        if (repositoryId != null)
            write_repositoryId(repositoryId);
        else
            write_repositoryId(RepositoryId.kClassDescValueRepID);

        if ( useOldNestingDepths() )
            end_flag--;
        Utility.writeClassValue(this, theClass);
    }

}

/**
 * Strings are sent as a WStringValue valuetype whose body is a wstring.
 */
private void writeString(String theString) {
    if(mustChunk) {
        updateIndirectionTable(writeValueTag(true, false, null), theString, theString);
        write_repositoryId("IDL:omg.org/CORBA/WStringValue:1.0");
        start_block() ;
        end_flag--;

        //value body
        write_wstring(theString);
    } else {
        updateIndirectionTable(writeValueTag(false, false, null), theString, theString);
        //writing repository Id
        write_repositoryId("IDL:omg.org/CORBA/WStringValue:1.0");

        if ( useOldNestingDepths() )
            end_flag--;
        write_wstring(theString);
    }

}

/**
 * IDL valuetypes always chunk and use the first truncatable ID as their repository ID.
 */
private void writeValueBase(org.omg.CORBA.portable.ValueBase theBase, Class theClass) {
    mustChunk = true ;

    updateIndirectionTable(writeValueTag(true, false,
        Util.getCodebase(theClass)), theBase, theBase);

    String repositoryId = theBase._truncatable_ids()[0];

    //writing repository Id
    write_repositoryId(repositoryId);

    start_block() ;
    end_flag--;

    writeIDLValue(theBase, repositoryId);
}

public void write_Abstract(Object value) {
    write_abstract_interface(value);
}

public void write_Value(java.io.Serializable value) {
    write_value(value);
}

    /**
     * Repository IDs reported for this DataOutputStream type.
     */
    public String[] _truncatable_ids() {
        return _ids;
    }
    private static String _id = "IDL:omg.org/CORBA/DataOutputStream:1.0";
    private static String[] _ids = new String[] {
        _id
    };


    /**
     * Debug dump to standard output: 16 bytes per line in hex, followed by the same bytes as text.
     */
    public void printBuffer(){
        int offset = 0;
        while(offset < size ){
            for(int i = 0; i < 16; i ++ ) {
                int v = buf[offset+i] ;
                if ( v < 0 )
                    v = 256+v ;
                String hex = Integer.toHexString( v ) ;
                if ( hex.length() == 1 )
                    hex = "0" + hex ;
                System.out.print(hex + " ");
            }
            System.out.println(new String(buf,offset, 16));
            offset+=16;
        }
    }

  /**
   * Decided once from the partner version; it controls how end_flag moves for unchunked values.
   */
  protected boolean useOldNestingDepths() {
    if (!haveCheckedOldNestingDepths) {
      useOldNestingDepths = com.ibm.rmi.util.PartnerVersionUtil.useOldNestingDepths( getPartnerMajor(),
                                                                                     getPartnerMinor());

      haveCheckedOldNestingDepths = true;
    }

    return useOldNestingDepths;
  }


    /**
     * return the current write pointer
     */
    public int getWriteIndex()
    {
        // An index within buf, not the stream position; use get_offset for that.
        return size;
    }

    /**
     * write a boolean value back to the stream at position size-1
     */
    public void writeBooleanBack( boolean b )
    {
        // Overwrites the last byte written, so the boolean must be the most recent write and still
        // be in this buffer.
        buf[size-1] = b ? (byte)1 : (byte)0;
    }

    public boolean isFragmentable() {
        return fragmentable ;
    }

}// Class CDROutputStream
