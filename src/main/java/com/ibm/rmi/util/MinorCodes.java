/*
 * Defines int minor codes for the ORB's system exceptions as compile-time constants, with no
 * methods or mutable state. The first groups add small offsets to the standard codeset id
 * 0x4F4D0000. The rest start from VMCID: each exception kind gets an index from 0x1 to 0x1f and a
 * private base of VMCID | index * VMCID_IBM_SPACING, and its public codes sit at offsets below
 * 0x80 from that base, sometimes through a chained private reference point. Every member is a
 * static final primitive set from constant expressions, so Java inlines the values into callers,
 * and changing one means recompiling the code that uses it.
 */
package com.ibm.rmi.util;

/**
 * Minor code constants for the ORB's system exceptions.
 * Each exception type owns a block of VMCID_IBM_SPACING minor codes
 * above the vendor minor codeset id VMCID.
 */
public final class MinorCodes {

    /**
     * The low twelve bits of 0x4942F000 are zero, so any index * spacing up to 0x1f * 0x80 = 0xF80
     * fits beneath them, and OR-ing it in gives the same result as adding. Bits 12 to 15 are
     * already set, so an index of 0x20 (0x1000) would OR back to 0x4942F000 itself.
     */
    public static final int VMCID = 0x4942F000;
    /**
     * Width of each exception kind's block: offsets 0x00 to 0x7f stay inside it. For example, the
     * BAD_PARAM block (index 0x4) spans 0x4942F200 to 0x4942F27F, and an offset of 0x80 would land
     * on the first code of the next index.
     */
    public static final int VMCID_IBM_SPACING = 0x80;

    // Standard OMG minor codes, based on the OMG minor codeset id 0x4F4D0000.
    public static final int UNKNOWN_USER_EXC            = (0x4F4D0000 + 1) ;
    /**
     * These values are plain sums on the standard codeset id, with no per-kind base, for example
     * 0x4F4D0000 + 10 = 0x4F4D000A for INS_OTHER. The same number can therefore appear under
     * several names, and a minor code is read together with the exception kind that carries it.
     */
    public static final int FAILURE_TO_REGISTER_OR_LOOKUP_VALUE_FACTORY = (0x4F4D0000 + 1);
    public static final int RID_ALREADY_DEFINED_IN_IFR = (0x4F4D0000 + 2);
    public static final int NAME_ALREADY_USED_IN_THE_CONTEXT_IN_IFR = (0x4F4D0000 + 3);
    public static final int TARGET_IS_NOT_A_VALID_CONTAINER = (0x4F4D0000 + 4);
    public static final int NAME_CLASH_IN_INHERITED_CONTEXT = (0x4F4D0000 + 5);
    public static final int INCORRECT_TYPE_FOR_ABSTRACT_INTERFACE = (0x4F4D0000 + 6);
    public static final int INS_BAD_SCHEME_NAME = (0x4F4D0000 + 7);
    public static final int INS_BAD_ADDRESS = (0x4F4D0000 + 8);
    public static final int INS_BAD_SCHEME_SPECIFIC_PART = (0x4F4D0000 + 9);
    public static final int INS_OTHER = (0x4F4D0000 + 10);
    /**
     * The standard numbers are fixed by the codeset, so offsets jump here (23, 26 to 29, 39 to 41)
     * and the gaps stay open rather than being packed.
     */
    public static final int NO_TRANSMISSION_CODE        = (0x4F4D0000 + 23) ;
    public static final int INVALID_SERVICE_CONTEXT        = (0x4F4D0000 + 26) ;
    public static final int NULL_OBJECT_ON_REGISTER = (0x4F4D0000 + 27);
    public static final int INVALID_COMPONENT_ID = (0x4F4D0000 + 28);
    public static final int INVALID_IOR_PROFILE = (0x4F4D0000 + 29);
    public static final int INVALID_STREAM_FORMAT_1 = (0x4F4D0000 + 39);
    public static final int NOT_VALUE_OUTPUT_STREAM = (0x4F4D0000 + 40);
    public static final int NOT_VALUE_INPUT_STREAM = (0x4F4D0000 + 41);

    /**
     * Counting restarts from offset 1. The doubled parentheses leave the value unchanged:
     * INVALID_STREAM_FORMAT_2 is 0x4F4D0007 and CUSTOM_MARSHAL_STREAM_END is 0x4F4D0008.
     */
    public static final int CODE_SET_NOT_SPECIFIED = ((0x4F4D0000 + 1));
    public static final int UNABLE_TO_LOCATE_VALUE_FACTORY = ((0x4F4D0000 + 1));
    public static final int CANNOT_MARSHAL_LOCAL_OBJECT = ((0x4F4D0000 + 4));
    public static final int INVALID_STREAM_FORMAT_2 = ((0x4F4D0000 + 7));
    public static final int CUSTOM_MARSHAL_STREAM_END = ((0x4F4D0000 + 8));
    public static final int MISSING_LOCAL_VALUE_IMPL = ((0x4F4D0000 + 1));
    public static final int INCOMPATIBLE_VALUE_IMPL = ((0x4F4D0000 + 2));

    /**
     * This group restarts again from offset 1 on the standard codeset id. ORB_SHUTDOWN is
     * 0x4F4D0004, and POA_DESTROYED is 0x4F4D0000 + 17 = 0x4F4D0011.
     */
    public static final int INVALID_PI_OPERATION            = (0x4F4D0000 + 1);
    public static final int IN_INVOCATION_CONTEXT            = (0x4F4D0000 + 3);
    public static final int ORB_SHUTDOWN            = (0x4F4D0000 + 4);
    public static final int SERVANT_MANAGER_EXISTS  = (0x4F4D0000 + 6);
    public static final int POLICY_FACTORY_EXISTS   = (0x4F4D0000 + 12);
    public static final int INVALID_PI_CALL         = (0x4F4D0000 + 14);
    public static final int SERVICE_CONTEXT_ID_EXISTS   = (0x4F4D0000 + 15);
    public static final int POA_DESTROYED           = (0x4F4D0000 + 17);

    /**
     * POA_DESTROYED_2 is 0x4F4D0004, which differs from POA_DESTROYED above (0x4F4D0011), so the
     * two names are not interchangeable.
     */
    public static final int CANCEL_REQUEST = (0x4F4D0000 + 3) ;
    public static final int POA_DESTROYED_2 = (0x4F4D0000 + 4) ;

    /**
     * In the last standard group, offsets 1, 2, 4 and 7 appear. SERVANT_IS_NULL, for example, is
     * 0x4F4D0007 and BAD_POLICY_TYPE is 0x4F4D0002.
     */
    public static final int OBJ_ADAPTER_NOT_FOUND = (0x4F4D0000 + 1) ;
    public static final int BAD_SERVANT_MANAGER = (0x4F4D0000 + 4) ;
    public static final int SERVANT_IS_NULL = (0x4F4D0000 + 7) ;
    public static final int CHARACTER_NOT_MAPPED = (0x4F4D0000 + 1) ;
    public static final int SERVANT_NOT_ACTIVATED = (0x4F4D0000 + 2) ;
    public static final int BAD_POLICY_TYPE = (0x4F4D0000 + 2) ;


    /**
     * Each exception kind has one index, running from 0x1 to 0x1f in steps of one. The index times
     * VMCID_IBM_SPACING is the block's distance above VMCID, so renumbering or inserting an index
     * shifts every public code derived from it. No index is 0x0, so VMCID to VMCID + 0x7F is not
     * the base of any kind.
     */
    private static final int _BAD_CONTEXT_INDEX = 0x1;
    private static final int _BAD_INV_ORDER_INDEX = 0x2;
    private static final int _BAD_OPERATION_INDEX = 0x3;
    private static final int _BAD_PARAM_INDEX = 0x4;
    private static final int _BAD_TYPECODE_INDEX = 0x5;
    private static final int _COMM_FAILURE_INDEX = 0x6;
    private static final int _DATA_CONVERSION_INDEX = 0x7;
    private static final int _FREE_MEM_INDEX = 0x8;
    private static final int _IMP_LIMIT_INDEX = 0x9;
    private static final int _INITIALIZE_INDEX = 0xa;
    private static final int _INTERNAL_INDEX = 0xb;
    private static final int _INTF_REPOS_INDEX = 0xc;
    private static final int _INV_FLAG_INDEX = 0xd;
    private static final int _INV_IDENT_INDEX = 0xe;
    private static final int _INV_OBJREF_INDEX = 0xf;
    private static final int _INVALID_TRANSACTION_INDEX = 0x10;
    private static final int _MARSHAL_INDEX = 0x11;
    private static final int _NO_IMPLEMENT_INDEX = 0x12;
    private static final int _NO_MEMORY_INDEX = 0x13;
    private static final int _NO_PERMISSION_INDEX = 0x14;
    private static final int _NO_RESOURCES_INDEX = 0x15;
    private static final int _NO_RESPONSE_INDEX = 0x16;
    private static final int _OBJ_ADAPTER_INDEX = 0x17;
    private static final int _OBJECT_NOT_EXIST_INDEX = 0x18;
    private static final int _PERSIST_STORE_INDEX = 0x19;
    private static final int _TRANSACTION_REQUIRED_INDEX = 0x1a;
    private static final int _TRANSACTION_ROLLEDBACK_INDEX = 0x1b;
    private static final int _TRANSIENT_INDEX = 0x1c;
    private static final int _UNKNOWN_INDEX = 0x1d;
    private static final int _INV_POLICY_INDEX = 0x1e;
    /**
     * 0x1f is the highest index that fits: 0x1f * 0x80 = 0xF80, which gives a block from
     * 0x4942FF80 to 0x4942FFFF, the top of the range left by VMCID's zero low twelve bits.
     */
    private static final int _CODESET_INCOMPATIBLE_INDEX = 0x1f;

    /**
     * Each base ORs the scaled index into VMCID. Here that is 0x4942F000 | (0x1 * 0x80) =
     * 0x4942F080.
     */
    private static final int _BAD_CONTEXT_BASE = VMCID | (_BAD_CONTEXT_INDEX * VMCID_IBM_SPACING) ;
    /**
     * Index 0x2 scales to 0x100, so this base is 0x4942F100.
     */
    private static final int _BAD_INV_ORDER_BASE = VMCID | (_BAD_INV_ORDER_INDEX * VMCID_IBM_SPACING) ;
    /**
     * Codes in this group add small offsets to the base, so DSIMETHOD_NOTCALLED = 0x4942F101 and
     * ORB_NOTREADY = 0x4942F105.
     */
    public static final int DSIMETHOD_NOTCALLED        = (_BAD_INV_ORDER_BASE + 0x01) ;
    public static final int BAD_INV_PARAMS            = (_BAD_INV_ORDER_BASE + 0x02) ;
    public static final int BAD_INV_RESULT            = (_BAD_INV_ORDER_BASE + 0x03) ;
    public static final int BAD_INV_CTX                = (_BAD_INV_ORDER_BASE + 0x04) ;
    public static final int ORB_NOTREADY = (_BAD_INV_ORDER_BASE + 0x05) ;
    /**
     * These two use OR instead of +. With the base's low seven bits zero and an offset below 0x80
     * the two operators agree, giving 0x4942F127 and 0x4942F128. Offsets 0x06 to 0x26 have no name
     * in this group.
     */
    public static final int PI_NOT_POST_INIT = _BAD_INV_ORDER_BASE | 0x27 ;
    public static final int INVALID_EXTENDED_PI_CALL = _BAD_INV_ORDER_BASE | 0x28 ;

    /**
     * 0x3 * 0x80 = 0x180, so this base is 0x4942F180. The run below fills offsets 0x01 through
     * 0x1f without gaps, ending at BAD_OPERATION_SET_ORB = 0x4942F19F.
     */
    private static final int _BAD_OPERATION_BASE = VMCID | (_BAD_OPERATION_INDEX * VMCID_IBM_SPACING) ;
    public static final int BAD_OPERATION_EXTRACT_SHORT = _BAD_OPERATION_BASE | 0x01 ;
    public static final int BAD_OPERATION_EXTRACT_LONG = _BAD_OPERATION_BASE | 0x02 ;
    public static final int BAD_OPERATION_EXTRACT_USHORT = _BAD_OPERATION_BASE | 0x03 ;
    public static final int BAD_OPERATION_EXTRACT_ULONG = _BAD_OPERATION_BASE | 0x04 ;
    public static final int BAD_OPERATION_EXTRACT_FLOAT = _BAD_OPERATION_BASE | 0x05 ;
    public static final int BAD_OPERATION_EXTRACT_DOUBLE = _BAD_OPERATION_BASE | 0x06 ;
    public static final int BAD_OPERATION_EXTRACT_LONGLONG = _BAD_OPERATION_BASE | 0x07 ;
    public static final int BAD_OPERATION_EXTRACT_ULONGLONG = _BAD_OPERATION_BASE | 0x08 ;
    public static final int BAD_OPERATION_EXTRACT_BOOLEAN = _BAD_OPERATION_BASE | 0x09 ;
    public static final int BAD_OPERATION_EXTRACT_CHAR = _BAD_OPERATION_BASE | 0x0a ;
    public static final int BAD_OPERATION_EXTRACT_OCTET = _BAD_OPERATION_BASE | 0x0b ;
    public static final int BAD_OPERATION_EXTRACT_WCHAR = _BAD_OPERATION_BASE | 0x0c ;
    public static final int BAD_OPERATION_EXTRACT_STRING = _BAD_OPERATION_BASE | 0x0d ;
    public static final int BAD_OPERATION_EXTRACT_WSTRING = _BAD_OPERATION_BASE | 0x0e ;
    public static final int BAD_OPERATION_EXTRACT_ANY = _BAD_OPERATION_BASE | 0x0f ;
    /**
     * Names ending in _1 and _2 take adjacent offsets, so each numbered variant has its own code:
     * INSERT_OBJECT_1 = 0x4942F190 and INSERT_OBJECT_2 = 0x4942F191.
     */
    public static final int BAD_OPERATION_INSERT_OBJECT_1 = _BAD_OPERATION_BASE | 0x10 ;
    public static final int BAD_OPERATION_INSERT_OBJECT_2 = _BAD_OPERATION_BASE | 0x11 ;
    public static final int BAD_OPERATION_EXTRACT_OBJECT_1 = _BAD_OPERATION_BASE | 0x12 ;
    public static final int BAD_OPERATION_EXTRACT_OBJECT_2 = _BAD_OPERATION_BASE | 0x13 ;
    public static final int BAD_OPERATION_EXTRACT_TYPECODE = _BAD_OPERATION_BASE | 0x14 ;
    public static final int BAD_OPERATION_EXTRACT_PRINCIPAL = _BAD_OPERATION_BASE | 0x15 ;
    public static final int BAD_OPERATION_EXTRACT_VALUE = _BAD_OPERATION_BASE | 0x16 ;
    public static final int BAD_OPERATION_GET_PRIMITIVE_TC_1 = _BAD_OPERATION_BASE | 0x17 ;
    public static final int BAD_OPERATION_GET_PRIMITIVE_TC_2 = _BAD_OPERATION_BASE | 0x18 ;
    public static final int BAD_OPERATION_INVOKE_NULL_PARAM_1 = _BAD_OPERATION_BASE | 0x19 ;
    public static final int BAD_OPERATION_INVOKE_NULL_PARAM_2 = _BAD_OPERATION_BASE | 0x1a ;
    public static final int BAD_OPERATION_INVOKE_DEFAULT_1 = _BAD_OPERATION_BASE | 0x1b ;
    public static final int BAD_OPERATION_INVOKE_DEFAULT_2 = _BAD_OPERATION_BASE | 0x1c ;
    public static final int BAD_OPERATION_UNKNOWN_BOOTSTRAP_METHOD = _BAD_OPERATION_BASE | 0x1d ;
    public static final int BAD_OPERATION_EMPTY_ANY = _BAD_OPERATION_BASE | 0x1e ;
    public static final int BAD_OPERATION_SET_ORB = _BAD_OPERATION_BASE | 0x1f ;

    /**
     * The base is 0x4942F200. NULL_PARAM_n takes offset n for n from 1 to 20, so NULL_PARAM_20 =
     * 0x4942F200 | 0x14 = 0x4942F214.
     */
    private static final int _BAD_PARAM_BASE = VMCID | (_BAD_PARAM_INDEX * VMCID_IBM_SPACING) ;
    public static final int NULL_PARAM_1 = _BAD_PARAM_BASE | 0x01 ;
    public static final int NULL_PARAM_2 = _BAD_PARAM_BASE | 0x02 ;
    public static final int NULL_PARAM_3 = _BAD_PARAM_BASE | 0x03 ;
    public static final int NULL_PARAM_4 = _BAD_PARAM_BASE | 0x04 ;
    public static final int NULL_PARAM_5 = _BAD_PARAM_BASE | 0x05 ;
    public static final int NULL_PARAM_6 = _BAD_PARAM_BASE | 0x06 ;
    public static final int NULL_PARAM_7 = _BAD_PARAM_BASE | 0x07 ;
    public static final int NULL_PARAM_8 = _BAD_PARAM_BASE | 0x08 ;
    public static final int NULL_PARAM_9 = _BAD_PARAM_BASE | 0x09 ;
    public static final int NULL_PARAM_10 = _BAD_PARAM_BASE | 0x0a ;
    /**
     * The hex offsets switch to upper case here. 0x0B and 0x0b are the same literal, so
     * NULL_PARAM_11 = 0x4942F20B.
     */
    public static final int NULL_PARAM_11 = _BAD_PARAM_BASE | 0x0B ;
    public static final int NULL_PARAM_12 = _BAD_PARAM_BASE | 0x0C ;
    public static final int NULL_PARAM_13 = _BAD_PARAM_BASE | 0x0D ;
    public static final int NULL_PARAM_14 = _BAD_PARAM_BASE | 0x0E ;
    public static final int NULL_PARAM_15 = _BAD_PARAM_BASE | 0x0F ;
    public static final int NULL_PARAM_16 = _BAD_PARAM_BASE | 0x10 ;
    public static final int NULL_PARAM_17 = _BAD_PARAM_BASE | 0x11 ;
    public static final int NULL_PARAM_18 = _BAD_PARAM_BASE | 0x12 ;
    public static final int NULL_PARAM_19 = _BAD_PARAM_BASE | 0x13 ;
    public static final int NULL_PARAM_20 = _BAD_PARAM_BASE | 0x14 ;
    /**
     * Offsets continue at 0x15 to 0x17, skip 0x18 to 0x1d, and resume at 0x1E. The highest code in
     * this block is NULL_OBJECT_KEY = 0x4942F22D, well below the block end at 0x4942F27F.
     */
    public static final int NULL_IOR_OBJECT = _BAD_PARAM_BASE | 0x15 ;
    public static final int NULL_PI_NAME = _BAD_PARAM_BASE | 0x16 ;
    public static final int NULL_SC_DATA = _BAD_PARAM_BASE | 0x17 ;
    public static final int BAD_SERVANT_TYPE = _BAD_PARAM_BASE | 0x1E ;
    public static final int BAD_EXCEPTION = _BAD_PARAM_BASE | 0x1F ;
    public static final int BAD_MODIFIER_LIST = _BAD_PARAM_BASE | 0x20 ;
    public static final int NULL_PROP_MGR = _BAD_PARAM_BASE | 0x21 ;
    public static final int INVALID_PROPERTY = _BAD_PARAM_BASE | 0x22 ;
    public static final int ORBINITREF_FORMAT = _BAD_PARAM_BASE | 0x23 ;
    public static final int ORBINITREF_MISSING_OBJECTURL = _BAD_PARAM_BASE | 0x24 ;
    public static final int ORBDEFAULTINITREF_FORMAT = _BAD_PARAM_BASE | 0x25 ;
    public static final int ORBDEFAULTINITREF_VALUE = _BAD_PARAM_BASE | 0x26 ;
    public static final int OBJECTKEY_SERVERUUID_LENGTH = _BAD_PARAM_BASE | 0x27 ;
    public static final int OBJECTKEY_SERVERUUID_NULL = _BAD_PARAM_BASE | 0x28 ;
    public static final int BAD_REPOSITORY_ID = _BAD_PARAM_BASE | 0x29 ;
    public static final int BAD_PARAM_LOCAL_OBJECT = _BAD_PARAM_BASE | 0x2a ;
    public static final int NULL_OBJECT_IOR = _BAD_PARAM_BASE | 0x2b ;
    public static final int WRONG_ORB = _BAD_PARAM_BASE | 0x2c ;
    public static final int NULL_OBJECT_KEY = _BAD_PARAM_BASE | 0x2d ;

    /**
     * Index 0x5 gives the base 0x4942F280. Offsets 0x05 to 0x0a have no name in this group.
     */
    private static final int _BAD_TYPECODE_BASE = VMCID | (_BAD_TYPECODE_INDEX * VMCID_IBM_SPACING) ;
    public static final int TYPECODEIMPL_CTOR_MISUSE_1 = _BAD_TYPECODE_BASE | 0x01 ;
    public static final int TYPECODEIMPL_CTOR_MISUSE_2 = _BAD_TYPECODE_BASE | 0x02 ;
    public static final int TYPECODEIMPL_NULL_INDIRECTTYPE = _BAD_TYPECODE_BASE | 0x03 ;
    public static final int TYPECODEIMPL_RECURSIVE_TYPECODES = _BAD_TYPECODE_BASE | 0x04 ;
    public static final int TYPECODEIMPL_KIND_INVALID_1 = _BAD_TYPECODE_BASE | 0x0b ;
    public static final int TYPECODEIMPL_KIND_INVALID_2 = _BAD_TYPECODE_BASE | 0x0c ;
    public static final int TYPECODEIMPL_NATIVE_1 = _BAD_TYPECODE_BASE | 0x0d ;
    public static final int TYPECODEIMPL_NATIVE_2 = _BAD_TYPECODE_BASE | 0x0e ;
    public static final int TYPECODEIMPL_NATIVE_3 = _BAD_TYPECODE_BASE | 0x0f ;
    public static final int TYPECODEIMPL_KIND_INDIRECT_1 = _BAD_TYPECODE_BASE | 0x10 ;
    public static final int TYPECODEIMPL_KIND_INDIRECT_2 = _BAD_TYPECODE_BASE | 0x11 ;
    public static final int TYPECODEIMPL_NULL_TYPECODE = _BAD_TYPECODE_BASE | 0x12 ;
    public static final int TYPECODEIMPL_BODY_OF_TYPECODE = _BAD_TYPECODE_BASE | 0x13 ;
    public static final int TYPECODEIMPL_KIND_RECURSIVE_1 = _BAD_TYPECODE_BASE | 0x14 ;
    public static final int TYPECODEIMPL_KIND_RECURSIVE_2 = _BAD_TYPECODE_BASE | 0x14 ;
    public static final int TYPECODEIMPL_COMPLEX_DEFAULT_1 = _BAD_TYPECODE_BASE | 0x15 ;
    public static final int TYPECODEIMPL_COMPLEX_DEFAULT_2 = _BAD_TYPECODE_BASE | 0x16 ;
    public static final int TYPECODEIMPL_COMPLEX_DEFAULT_3 = _BAD_TYPECODE_BASE | 0x16 ;
    /**
     * TYPECODEIMPL_INDIRECTION is 0x4942F297, and the run ends at TYPECODEIMPL_NO_IMPLEMENT_2 =
     * 0x4942F29B.
     */
    public static final int TYPECODEIMPL_INDIRECTION = _BAD_TYPECODE_BASE | 0x17 ;
    public static final int TYPECODEIMPL_SIMPLE_DEFAULT = _BAD_TYPECODE_BASE | 0x18 ;
    public static final int TYPECODEIMPL_NOT_CDROS = _BAD_TYPECODE_BASE | 0x19 ;
    public static final int TYPECODEIMPL_NO_IMPLEMENT_1 = _BAD_TYPECODE_BASE | 0x1a ;
    public static final int TYPECODEIMPL_NO_IMPLEMENT_2 = _BAD_TYPECODE_BASE | 0x1b ;

    /**
     * The base is 0x4942F300. The connection codes use offsets 1 to 8; the later codes step by 8
     * (0x10, 0x18, 0x20, 0x28), so INVOKE_ERROR = 0x4942F328.
     */
    private static final int _COMM_FAILURE_BASE = VMCID | (_COMM_FAILURE_INDEX * VMCID_IBM_SPACING) ;
    public static final int CONNECT_FAILURE_1    = (_COMM_FAILURE_BASE + 0x01) ;
    public static final int CONNECT_FAILURE_2    = (_COMM_FAILURE_BASE + 0x02) ;
    public static final int CONNECT_FAILURE_3    = (_COMM_FAILURE_BASE + 0x03) ;
    public static final int CONNECT_FAILURE_4    = (_COMM_FAILURE_BASE + 0x04) ;
    public static final int CONN_PURGE_REBIND    = (_COMM_FAILURE_BASE + 0x05) ;
    public static final int CONN_PURGE_ABORT    = (_COMM_FAILURE_BASE + 0x06) ;
    public static final int CONN_NOT_ESTABLISH    = (_COMM_FAILURE_BASE + 0x07) ;
    public static final int CONN_CLOSE_REBIND    = (_COMM_FAILURE_BASE + 0x08) ;
    public static final int WRITE_ERROR_SEND    = (_COMM_FAILURE_BASE + 0x10) ;
    public static final int GET_PROPERTIES_ERROR    = (_COMM_FAILURE_BASE + 0x18) ;
    public static final int BOOTSTRAP_SERVER_NOT_AVAIL    = (_COMM_FAILURE_BASE + 0x20) ;
    public static final int INVOKE_ERROR    = (_COMM_FAILURE_BASE + 0x28) ;

    /**
     * The base is 0x4942F380, so BAD_HEX_DIGIT = 0x4942F381. NULL_STRINGIFIED_IOR is written among
     * the IOR codes but takes offset 0x12, after COMPLEX_TYPES_NOT_IMPLEMENTED (0x10) and
     * VALUE_BOX_NOT_IMPLEMENTED (0x11).
     */
    private static final int _DATA_CONVERSION_BASE = VMCID | (_DATA_CONVERSION_INDEX * VMCID_IBM_SPACING) ;
    public static final int BAD_HEX_DIGIT = _DATA_CONVERSION_BASE | 0x01 ;
    public static final int BAD_STRINGIFIED_IOR_LEN = _DATA_CONVERSION_BASE | 0x02 ;
    public static final int BAD_STRINGIFIED_IOR = _DATA_CONVERSION_BASE | 0x03 ;
    public static final int NULL_STRINGIFIED_IOR = _DATA_CONVERSION_BASE | 0x12 ;
    /**
     * BAD_MODIFIER_1 and _2 below are derived from the block base, not from this value, and land
     * on 0x4942F385 and 0x4942F386.
     */
    private static final int BAD_MODIFIER = _DATA_CONVERSION_BASE | 0x04 ;
    public static final int BAD_MODIFIER_1 = _DATA_CONVERSION_BASE | 0x05 ;
    public static final int BAD_MODIFIER_2 = _DATA_CONVERSION_BASE | 0x06 ;
    /**
     * This shares its name stem with the index 0x1f block but has a different value: 0x4942F388,
     * inside the data-conversion block rather than at 0x4942FF80.
     */
    public static final int CODESET_INCOMPATIBLE = _DATA_CONVERSION_BASE | 0x08 ;

    /**
     * A private reference point at 0x4942F389. The public variants count up from it by +1 to +3,
     * giving 0x4942F38A to 0x4942F38C, so the reference value itself is not one of this group's
     * public codes.
     */
    private static final int LONG_DOUBLE_NOT_IMPLEMENTED = _DATA_CONVERSION_BASE | 0x09 ;
    public static final int LONG_DOUBLE_NOT_IMPLEMENTED_1= LONG_DOUBLE_NOT_IMPLEMENTED + 1 ;
    public static final int LONG_DOUBLE_NOT_IMPLEMENTED_2= LONG_DOUBLE_NOT_IMPLEMENTED + 2 ;
    public static final int LONG_DOUBLE_NOT_IMPLEMENTED_3= LONG_DOUBLE_NOT_IMPLEMENTED + 3 ;

    /**
     * Offsets 0x0d to 0x0f have no name between LONG_DOUBLE_NOT_IMPLEMENTED_3 (0x4942F38C) and
     * this code at 0x4942F390.
     */
    public static final int COMPLEX_TYPES_NOT_IMPLEMENTED = _DATA_CONVERSION_BASE | 0x10 ;
    public static final int VALUE_BOX_NOT_IMPLEMENTED = _DATA_CONVERSION_BASE | 0x11 ;

    /**
     * 0x8 * 0x80 = 0x400 and 0x9 * 0x80 = 0x480, so these bases are 0x4942F400 and 0x4942F480.
     */
    private static final int _FREE_MEM_BASE = VMCID | (_FREE_MEM_INDEX * VMCID_IBM_SPACING) ;
    private static final int _IMP_LIMIT_BASE = VMCID | (_IMP_LIMIT_INDEX * VMCID_IBM_SPACING) ;

    /**
     * Index 0xa scales to 0x500, so this base is 0x4942F500.
     */
    private static final int _INITIALIZE_BASE = VMCID | (_INITIALIZE_INDEX * VMCID_IBM_SPACING) ;
    /**
     * A sub-base one above the block base, at 0x4942F501. The codes below add 0 to 4 to it, so
     * TRANS_NS_CANNOT_CREATE_INITIAL_NC_SYS equals the sub-base itself and
     * INCOMPATIBLE_JDK_VERSION = 0x4942F505.
     */
    private static final int _TRANS_NS_BASE = _INITIALIZE_BASE | 0x01 ;
    public static final int TRANS_NS_CANNOT_CREATE_INITIAL_NC_SYS = _TRANS_NS_BASE + 0x00 ;
    public static final int TRANS_NS_CANNOT_CREATE_INITIAL_NC = _TRANS_NS_BASE + 0x01 ;
    public static final int GLOBAL_ORB_EXISTS = _TRANS_NS_BASE + 0x02 ;
    public static final int PLUGINS_ERROR = _TRANS_NS_BASE + 0x03 ;
    public static final int INCOMPATIBLE_JDK_VERSION = _TRANS_NS_BASE + 0x04 ;

    /**
     * Index 0xb gives 0x4942F580. The codes up to offset 0x1E are OR-ed directly onto this base.
     */
    private static final int _INTERNAL_BASE = VMCID | (_INTERNAL_INDEX * VMCID_IBM_SPACING) ;
    public static final int BAD_REPLYSTATUS = _INTERNAL_BASE | 0x01 ;
    public static final int PEEKSTRING_FAILED = _INTERNAL_BASE | 0x02 ;
    public static final int GET_LOCAL_HOST_FAILED = _INTERNAL_BASE | 0x03 ;
    public static final int CREATE_LISTENER_FAILED = _INTERNAL_BASE | 0x04 ;
    public static final int BAD_LOCATE_REQUEST_STATUS = _INTERNAL_BASE | 0x05 ;
    public static final int STRINGIFY_WRITE_ERROR = _INTERNAL_BASE | 0x06 ;
    /**
     * A private reference point at 0x4942F587. The four numbered variants add 1 to 4 and land on
     * 0x4942F588 to 0x4942F58B. NULL_ORB_REFERENCE then resumes at offset 0x0d (0x4942F58D), which
     * leaves 0x0c without a name.
     */
    private static final int BAD_GIOP_REQUEST_TYPE = _INTERNAL_BASE | 0x07 ;
    public static final int BAD_GIOP_REQUEST_TYPE_1 = BAD_GIOP_REQUEST_TYPE + 0x01 ;
    public static final int BAD_GIOP_REQUEST_TYPE_2 = BAD_GIOP_REQUEST_TYPE + 0x02 ;
    public static final int BAD_GIOP_REQUEST_TYPE_3 = BAD_GIOP_REQUEST_TYPE + 0x03 ;
    public static final int BAD_GIOP_REQUEST_TYPE_4 = BAD_GIOP_REQUEST_TYPE + 0x04 ;
    public static final int NULL_ORB_REFERENCE = _INTERNAL_BASE | 0x0d ;
    public static final int NULL_NAME_REFERENCE = _INTERNAL_BASE | 0x0e ;
    /**
     * Offset 0x0f is skipped before ERROR_UNMARSHALING_USEREXC (0x4942F590), and offset 0x14
     * before BAD_REQUEST_ID (0x4942F595).
     */
    public static final int ERROR_UNMARSHALING_USEREXC = _INTERNAL_BASE | 0x10;
    public static final int SUBCONTRACTREGISTRY_ERROR = _INTERNAL_BASE | 0x11;
    public static final int LOCATIONFORWARD_ERROR = _INTERNAL_BASE | 0x12;
    public static final int BAD_READER_THREAD = _INTERNAL_BASE | 0x13;
    public static final int BAD_REQUEST_ID = _INTERNAL_BASE | 0x15;
    public static final int BAD_SYSTEMEXCEPTION = _INTERNAL_BASE | 0x16;
    public static final int BAD_COMPLETION_STATUS = _INTERNAL_BASE | 0x17;
    public static final int INITIAL_REF_ERROR = _INTERNAL_BASE | 0x18;
    public static final int NO_CODEC_FACTORY = _INTERNAL_BASE | 0x19 ;
    public static final int BAD_SUBCONTRACT_ID          = _INTERNAL_BASE | 0x1A ;
    public static final int BAD_SYSTEMEXCEPTION_2 = _INTERNAL_BASE | 0x1B;
    public static final int NOT_PRIMITIVE_TYPECODE = _INTERNAL_BASE | 0x1C ;
    public static final int BAD_SUBCONTRACT_ID_2          = _INTERNAL_BASE | 0x1D ;
    public static final int BAD_SUBCONTRACT_TYPE          = _INTERNAL_BASE | 0x1E ;

    /**
     * A nested sub-base at 0x4942F580 | 0x1F = 0x4942F59F, one past BAD_SUBCONTRACT_TYPE at
     * 0x4942F59E. The naming-context codes add 0 to 3 to it, covering 0x4942F59F to 0x4942F5A2.
     */
    private static final int _NAMING_CTX_BASE = _INTERNAL_BASE | 0x1F ;
    public static final int NAMING_CTX_REBIND_ALREADY_BOUND = _NAMING_CTX_BASE ;
    public static final int NAMING_CTX_REBINDCTX_ALREADY_BOUND = _NAMING_CTX_BASE + 0x01 ;
    public static final int NAMING_CTX_BAD_BINDINGTYPE = _NAMING_CTX_BASE + 0x02 ;
    public static final int NAMING_CTX_RESOLVE_CANNOT_NARROW_TO_CTX = _NAMING_CTX_BASE + 0x03 ;

    /**
     * Chained again: 0x4942F59F + 0x09 = 0x4942F5A8, which leaves 0x4942F5A3 to 0x4942F5A7 without
     * names. The TRANS_NC and TRANS_BI codes add 0 to 4 to it and reach 0x4942F5AC.
     */
    private static final int _TRANS_NC_BASE = _NAMING_CTX_BASE + 0x09 ;
    public static final int TRANS_NC_BIND_ALREADY_BOUND = _TRANS_NC_BASE ;
    public static final int TRANS_NC_LIST_GOT_EXC = _TRANS_NC_BASE + 0x01 ;
    public static final int TRANS_NC_NEWCTX_GOT_EXC = _TRANS_NC_BASE + 0x02 ;
    public static final int TRANS_NC_DESTROY_GOT_EXC = _TRANS_NC_BASE + 0x03 ;

    public static final int TRANS_BI_DESTROY_GOT_EXC = _TRANS_NC_BASE + 0x04 ;

    /**
     * The codeset codes continue from the same sub-base at +0xA to +0xD, that is 0x4942F5B2 to
     * 0x4942F5B5. Everything from here down is chained off _NAMING_CTX_BASE, so moving that base
     * moves all of these codes.
     */
    public static final int INVALID_CHAR_CODESET_1 = _TRANS_NC_BASE + 0xA ;
    public static final int INVALID_CHAR_CODESET_2 = _TRANS_NC_BASE + 0xB ;
    public static final int INVALID_WCHAR_CODESET_1 = _TRANS_NC_BASE + 0xC ;
    public static final int INVALID_WCHAR_CODESET_2 = _TRANS_NC_BASE + 0xD ;

    /**
     * The capital X in 0XE is an ordinary hex prefix. These last codes run to NO_UNSAFE_CLASS =
     * 0x4942F5A8 + 0x12 = 0x4942F5BA, offset 0x3A into the block, which leaves room up to
     * 0x4942F5FF before the next index.
     */
    public static final int    GET_HOST_ADDR_FAILED = _TRANS_NC_BASE + 0XE ;
    public static final int    REACHED_UNREACHABLE_PATH = _TRANS_NC_BASE + 0XF ;
  public static final int    PROFILE_CLONE_FAILED = _TRANS_NC_BASE + 0X10 ;
  public static final int   INVALID_LOCATE_REQUEST_STATUS = _TRANS_NC_BASE + 0X11 ;
  public static final int    NO_UNSAFE_CLASS = _TRANS_NC_BASE + 0X12 ;

    /**
     * Indices 0xc to 0xf scale to 0x600, 0x680, 0x700 and 0x780, giving bases 0x4942F600 through
     * 0x4942F780.
     */
    private static final int _INTF_REPOS_BASE = VMCID | (_INTF_REPOS_INDEX * VMCID_IBM_SPACING) ;
    private static final int _INV_FLAG_BASE = VMCID | (_INV_FLAG_INDEX * VMCID_IBM_SPACING) ;
    private static final int _INV_IDENT_BASE = VMCID | (_INV_IDENT_INDEX * VMCID_IBM_SPACING) ;
    private static final int _INV_OBJREF_BASE = VMCID | (_INV_OBJREF_INDEX * VMCID_IBM_SPACING) ;
    /**
     * BAD_CODE_SET is 0x4942F788. Offsets 0x09 to 0x0f have no name before the stub codes, which
     * start at 0x4942F790.
     */
    public static final int BAD_CODE_SET = _INV_OBJREF_BASE | 0x08 ;
  public static final int INV_RMI_STUB = _INV_OBJREF_BASE | 0x10 ;
    public static final int INV_LOAD_STUB = _INV_OBJREF_BASE | 0x11 ;
    public static final int INV_OBJ_IMPLEMENTATION = _INV_OBJREF_BASE | 0x12 ;

    /**
     * The object-key codes fill offsets 0x13 to 0x1c consecutively (0x4942F793 to 0x4942F79C). The
     * two indexed-profile codes follow at 0x4942F79D and 0x4942F79E.
     */
    public static final int OBJECTKEY_NOMAGIC = _INV_OBJREF_BASE | 0x13;
    public static final int OBJECTKEY_NOSCID = _INV_OBJREF_BASE | 0x14;
    public static final int OBJECTKEY_NOSERVERID = _INV_OBJREF_BASE | 0x15;
    public static final int OBJECTKEY_NOSERVERUUID = _INV_OBJREF_BASE | 0x16;
    public static final int OBJECTKEY_SERVERUUIDKEY = _INV_OBJREF_BASE | 0x17;
    public static final int OBJECTKEY_NOPOANAME = _INV_OBJREF_BASE | 0x18;
    public static final int OBJECTKEY_SETSCID = _INV_OBJREF_BASE | 0x19;
    public static final int OBJECTKEY_SETSERVERID = _INV_OBJREF_BASE | 0x1a;
    public static final int OBJECTKEY_NOUSERKEY = _INV_OBJREF_BASE | 0x1b;
    public static final int OBJECTKEY_SETUSERKEY = _INV_OBJREF_BASE | 0x1c;
    public static final int INVALID_INDEXED_PROFILE_1 = _INV_OBJREF_BASE | 0x1d;
    public static final int INVALID_INDEXED_PROFILE_2 = _INV_OBJREF_BASE | 0x1e;

    /**
     * Index 0x10 scales to 0x800 and index 0x11 to 0x880, so the marshal block spans 0x4942F880 to
     * 0x4942F8FF.
     */
    private static final int _INVALID_TRANSACTION_BASE = VMCID | (_INVALID_TRANSACTION_INDEX * VMCID_IBM_SPACING) ;
    private static final int _MARSHAL_BASE = VMCID | (_MARSHAL_INDEX * VMCID_IBM_SPACING) ;
    /**
     * A private reference point at 0x4942F881. Each marshal code below is UNSPECIFIED_MARSHAL plus
     * a decimal count: UNSPECIFIED_MARSHAL_66, for example, is 0x4942F881 + 66 = 0x4942F8C3. A
     * count above 126 would pass 0x4942F8FF and land in the next block.
     */
    private static final int UNSPECIFIED_MARSHAL = _MARSHAL_BASE | 0x01;
    /**
     * In this run the suffix n equals the count added to UNSPECIFIED_MARSHAL, so the code's offset
     * from the block base is n + 1. UNSPECIFIED_MARSHAL_1, for example, is 0x4942F882.
     */
    public static final int UNSPECIFIED_MARSHAL_1 = UNSPECIFIED_MARSHAL + 1;
    public static final int UNSPECIFIED_MARSHAL_2 = UNSPECIFIED_MARSHAL + 2;
    public static final int UNSPECIFIED_MARSHAL_3 = UNSPECIFIED_MARSHAL + 3;
    public static final int UNSPECIFIED_MARSHAL_4 = UNSPECIFIED_MARSHAL + 4;
    public static final int UNSPECIFIED_MARSHAL_5 = UNSPECIFIED_MARSHAL + 5;
    public static final int UNSPECIFIED_MARSHAL_6 = UNSPECIFIED_MARSHAL + 6;
    public static final int UNSPECIFIED_MARSHAL_7 = UNSPECIFIED_MARSHAL + 7;
    public static final int UNSPECIFIED_MARSHAL_8 = UNSPECIFIED_MARSHAL + 8;
    public static final int UNSPECIFIED_MARSHAL_9 = UNSPECIFIED_MARSHAL + 9;
    public static final int UNSPECIFIED_MARSHAL_10 = UNSPECIFIED_MARSHAL + 10;
    public static final int UNSPECIFIED_MARSHAL_11 = UNSPECIFIED_MARSHAL + 11;
    public static final int UNSPECIFIED_MARSHAL_12 = UNSPECIFIED_MARSHAL + 12;
    public static final int UNSPECIFIED_MARSHAL_13 = UNSPECIFIED_MARSHAL + 13;
    public static final int UNSPECIFIED_MARSHAL_14 = UNSPECIFIED_MARSHAL + 14;
    public static final int UNSPECIFIED_MARSHAL_15 = UNSPECIFIED_MARSHAL + 15;
    public static final int UNSPECIFIED_MARSHAL_16 = UNSPECIFIED_MARSHAL + 16;
    public static final int UNSPECIFIED_MARSHAL_17 = UNSPECIFIED_MARSHAL + 17;
    public static final int UNSPECIFIED_MARSHAL_18 = UNSPECIFIED_MARSHAL + 18;
    public static final int UNSPECIFIED_MARSHAL_19 = UNSPECIFIED_MARSHAL + 19;
    public static final int UNSPECIFIED_MARSHAL_20 = UNSPECIFIED_MARSHAL + 20;
    public static final int UNSPECIFIED_MARSHAL_21 = UNSPECIFIED_MARSHAL + 21;
    public static final int UNSPECIFIED_MARSHAL_22 = UNSPECIFIED_MARSHAL + 22;
    public static final int UNSPECIFIED_MARSHAL_23 = UNSPECIFIED_MARSHAL + 23;
    public static final int UNSPECIFIED_MARSHAL_24 = UNSPECIFIED_MARSHAL + 24;
    public static final int UNSPECIFIED_MARSHAL_25 = UNSPECIFIED_MARSHAL + 25;
    public static final int UNSPECIFIED_MARSHAL_26 = UNSPECIFIED_MARSHAL + 26;
    public static final int UNSPECIFIED_MARSHAL_27 = UNSPECIFIED_MARSHAL + 27;
    public static final int UNSPECIFIED_MARSHAL_28 = UNSPECIFIED_MARSHAL + 28;
    public static final int UNSPECIFIED_MARSHAL_29 = UNSPECIFIED_MARSHAL + 29;
    public static final int UNSPECIFIED_MARSHAL_30 = UNSPECIFIED_MARSHAL + 30;
    public static final int UNSPECIFIED_MARSHAL_31 = UNSPECIFIED_MARSHAL + 31;
    public static final int UNSPECIFIED_MARSHAL_32 = UNSPECIFIED_MARSHAL + 32;
    public static final int UNSPECIFIED_MARSHAL_33 = UNSPECIFIED_MARSHAL + 33;
    public static final int UNSPECIFIED_MARSHAL_34 = UNSPECIFIED_MARSHAL + 34;
    public static final int UNSPECIFIED_MARSHAL_35 = UNSPECIFIED_MARSHAL + 35;
    public static final int UNSPECIFIED_MARSHAL_36 = UNSPECIFIED_MARSHAL + 36;
    public static final int UNSPECIFIED_MARSHAL_37 = UNSPECIFIED_MARSHAL + 37;
    public static final int UNSPECIFIED_MARSHAL_38 = UNSPECIFIED_MARSHAL + 38;
    public static final int UNSPECIFIED_MARSHAL_39 = UNSPECIFIED_MARSHAL + 39;
    public static final int UNSPECIFIED_MARSHAL_40 = UNSPECIFIED_MARSHAL + 40;
    public static final int UNSPECIFIED_MARSHAL_41 = UNSPECIFIED_MARSHAL + 41;
    public static final int UNSPECIFIED_MARSHAL_42 = UNSPECIFIED_MARSHAL + 42;
    public static final int UNSPECIFIED_MARSHAL_43 = UNSPECIFIED_MARSHAL + 43;
    public static final int UNSPECIFIED_MARSHAL_44 = UNSPECIFIED_MARSHAL + 44;
    public static final int UNSPECIFIED_MARSHAL_45 = UNSPECIFIED_MARSHAL + 45;
    public static final int UNSPECIFIED_MARSHAL_46 = UNSPECIFIED_MARSHAL + 46;
    public static final int UNSPECIFIED_MARSHAL_47 = UNSPECIFIED_MARSHAL + 47;
    public static final int UNSPECIFIED_MARSHAL_48 = UNSPECIFIED_MARSHAL + 48;
    public static final int UNSPECIFIED_MARSHAL_49 = UNSPECIFIED_MARSHAL + 49;
    public static final int UNSPECIFIED_MARSHAL_50 = UNSPECIFIED_MARSHAL + 50;
    public static final int UNSPECIFIED_MARSHAL_51 = UNSPECIFIED_MARSHAL + 51;
    public static final int UNSPECIFIED_MARSHAL_52 = UNSPECIFIED_MARSHAL + 52;
    public static final int UNSPECIFIED_MARSHAL_53 = UNSPECIFIED_MARSHAL + 53;
    public static final int UNSPECIFIED_MARSHAL_54 = UNSPECIFIED_MARSHAL + 54;
    public static final int UNSPECIFIED_MARSHAL_55 = UNSPECIFIED_MARSHAL + 55;
    public static final int UNSPECIFIED_MARSHAL_56 = UNSPECIFIED_MARSHAL + 56;
    public static final int UNSPECIFIED_MARSHAL_57 = UNSPECIFIED_MARSHAL + 57;
    public static final int UNSPECIFIED_MARSHAL_58 = UNSPECIFIED_MARSHAL + 58;
    public static final int UNSPECIFIED_MARSHAL_59 = UNSPECIFIED_MARSHAL + 59;
    public static final int UNSPECIFIED_MARSHAL_60 = UNSPECIFIED_MARSHAL + 60;
    public static final int UNSPECIFIED_MARSHAL_61 = UNSPECIFIED_MARSHAL + 61;
    public static final int UNSPECIFIED_MARSHAL_62 = UNSPECIFIED_MARSHAL + 62;
    public static final int UNSPECIFIED_MARSHAL_63 = UNSPECIFIED_MARSHAL + 63;
    public static final int UNSPECIFIED_MARSHAL_64 = UNSPECIFIED_MARSHAL + 64;
    public static final int UNSPECIFIED_MARSHAL_65 = UNSPECIFIED_MARSHAL + 65;
    public static final int UNSPECIFIED_MARSHAL_66 = UNSPECIFIED_MARSHAL + 66;

    private static final int READ_OBJECT_EXCEPTION = UNSPECIFIED_MARSHAL + 65;
    public static final int READ_OBJECT_EXCEPTION_1 = UNSPECIFIED_MARSHAL + 66;
    public static final int READ_OBJECT_EXCEPTION_2 = UNSPECIFIED_MARSHAL + 67;

    /**
     * Counts 68 to 79 have no name here. UNSUPPORTED_IDLTYPE is 0x4942F881 + 80 = 0x4942F8D1.
     */
    public static final int UNSUPPORTED_IDLTYPE = UNSPECIFIED_MARSHAL + 80;

    /**
     * DSI_RESULT_EXCEPTION is +81 (0x4942F8D2) and IIOPINPUTSTREAM_GROW is +83 (0x4942F8D4), with
     * +82 left without a name.
     */
    public static final int DSI_RESULT_EXCEPTION = UNSPECIFIED_MARSHAL + 81;
    public static final int IIOPINPUTSTREAM_GROW = UNSPECIFIED_MARSHAL + 83;
    private static final int NO_CHAR_CONVERTER = UNSPECIFIED_MARSHAL + 85;
    public static final int NO_CHAR_CONVERTER_1 = UNSPECIFIED_MARSHAL + 86;
    public static final int NO_CHAR_CONVERTER_2 = UNSPECIFIED_MARSHAL + 87;
    private static final int CHARACTER_MALFORMED = UNSPECIFIED_MARSHAL + 87;
    /**
     * The malformed-character variants take +88 to +91, that is 0x4942F8D9 to 0x4942F8DC.
     */
    public static final int CHARACTER_MALFORMED_1 = UNSPECIFIED_MARSHAL + 88;
    public static final int CHARACTER_MALFORMED_2 = UNSPECIFIED_MARSHAL + 89;
    public static final int CHARACTER_MALFORMED_3 = UNSPECIFIED_MARSHAL + 90;
    public static final int CHARACTER_MALFORMED_4 = UNSPECIFIED_MARSHAL + 91;

    /**
     * From here the counts go up in steps of two at first: INCORRECT_CHUNK_LENGTH is +93 =
     * 0x4942F8DE and CHUNK_OVERFLOW is +95 = 0x4942F8E0.
     */
    public static final int INCORRECT_CHUNK_LENGTH = UNSPECIFIED_MARSHAL + 93;
    public static final int CHUNK_OVERFLOW = UNSPECIFIED_MARSHAL + 95;
    public static final int CANNOT_GROW = UNSPECIFIED_MARSHAL + 97 ;
    public static final int CODESET_ALREADY_SET = UNSPECIFIED_MARSHAL + 98;
    public static final int REQUEST_CANCELLED = UNSPECIFIED_MARSHAL + 99;
    /**
     * WRITE_TO_STREAM_1 to _4 are +100 to +103, that is 0x4942F8E5 to 0x4942F8E8.
     */
    public static final int WRITE_TO_STREAM_1 = UNSPECIFIED_MARSHAL + 100;
    public static final int WRITE_TO_STREAM_2 = UNSPECIFIED_MARSHAL + 101;
    public static final int WRITE_TO_STREAM_3 = UNSPECIFIED_MARSHAL + 102;
    public static final int WRITE_TO_STREAM_4 = UNSPECIFIED_MARSHAL + 103;
    /**
     * INVALID_CHUNK_STATE, at +107 = 0x4942F8EC, is the highest marshal code here. That leaves
     * counts 108 to 126 (up to 0x4942F8FF) before a code would overflow into index 0x12.
     */
    public static final int INVALID_START_VALUE = UNSPECIFIED_MARSHAL + 106;
    public static final int INVALID_CHUNK_STATE = UNSPECIFIED_MARSHAL + 107;

    /**
     * Index 0x12 gives the base 0x4942F900. These codes add their offsets rather than OR them,
     * which gives the same value while the offset stays below 0x80.
     */
    private static final int _NO_IMPLEMENT_BASE = VMCID | (_NO_IMPLEMENT_INDEX * VMCID_IBM_SPACING) ;
    public static final int DSI_NOT_IMPLEMENTED                = (_NO_IMPLEMENT_BASE + 0x01) ;
    public static final int GETINTERFACE_NOT_IMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x02) ;
    public static final int SEND_DEFERRED_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x03) ;
    private static final int UNSPECIFIED_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x04) ;
    public static final int ARGUMENTS_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x05) ;
    public static final int RESULT_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x06) ;
    public static final int EXCEPTIONS_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x07) ;
    public static final int CONTEXTLIST_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x08) ;

    /**
     * Offsets 0x09 to 0x0d have no name. The object-reference codes start at 0x4942F90E.
     */
    public static final int CREATE_OBJ_REF_BYTE_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x0e) ;
    public static final int CREATE_OBJ_REF_IOR_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x0f) ;
    public static final int GET_KEY_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x10) ;
    public static final int GET_IMPL_ID_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x11) ;
    public static final int GET_SERVANT_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x12) ;
    public static final int SET_ORB_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x13) ;
    public static final int SET_ID_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x14) ;
    public static final int GET_CLIENT_SUBCONTRACT_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x15) ;

    /**
     * Offsets 0x16 to 0x18 and 0x21 have no name in this run. The last code,
     * SET_OBJECT_RESOLVER_NOTIMPLEMENTED, is 0x4942F930.
     */
    public static final int CONTEXTIMPL_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x19) ;
    public static final int CONTEXT_NAME_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x1a) ;
    public static final int PARENT_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x1b) ;
    public static final int CREATE_CHILD_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x1c) ;
    public static final int SET_ONE_VALUE_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x1d) ;
    public static final int SET_VALUES_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x1e) ;
    public static final int DELETE_VALUES_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x1f) ;
    public static final int GET_VALUES_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x20) ;
    public static final int GET_CURRENT_NOTIMPLEMENTED_1 = (_NO_IMPLEMENT_BASE + 0x22) ;
    public static final int GET_CURRENT_NOTIMPLEMENTED_2 = (_NO_IMPLEMENT_BASE + 0x23) ;
    public static final int CREATE_OPERATION_LIST_NOTIMPLEMENTED_1 = (_NO_IMPLEMENT_BASE + 0x24) ;
    public static final int CREATE_OPERATION_LIST_NOTIMPLEMENTED_2 = (_NO_IMPLEMENT_BASE + 0x25) ;
    public static final int GET_DEFAULT_CONTEXT_NOTIMPLEMENTED_1 = (_NO_IMPLEMENT_BASE + 0x26) ;
    public static final int GET_DEFAULT_CONTEXT_NOTIMPLEMENTED_2 = (_NO_IMPLEMENT_BASE + 0x27) ;
    public static final int SHUTDOWN_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x28) ;
    public static final int WORK_PENDING_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x29) ;
    public static final int PERFORM_WORK_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x2a) ;
    public static final int COPY_TK_ABSTRACT_NOTIMPLEMENTED     = (_NO_IMPLEMENT_BASE + 0x2b) ;
    public static final int PI_CLIENT_GET_POLICY_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x2c) ;
    public static final int PI_SERVER_GET_POLICY_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x2d) ;
    public static final int ADDRESSING_MODE_NOTIMPLEMENTED_1 = (_NO_IMPLEMENT_BASE + 0x2e) ;
    public static final int ADDRESSING_MODE_NOTIMPLEMENTED_2 = (_NO_IMPLEMENT_BASE + 0x2f) ;
    public static final int SET_OBJECT_RESOLVER_NOTIMPLEMENTED = (_NO_IMPLEMENT_BASE + 0x30) ;

    /**
     * Index 0x13 gives the base 0x4942F980. MARSHAL_NO_MEMORY_n adds n, written in decimal for 1
     * to 9 and in hex from 10 on, so _10 = 0x4942F98A and _31 = 0x4942F99F.
     */
    private static final int _NO_MEMORY_BASE = VMCID | (_NO_MEMORY_INDEX * VMCID_IBM_SPACING) ;
    public static final int MARSHAL_NO_MEMORY_1                = (_NO_MEMORY_BASE + 1) ;
    public static final int MARSHAL_NO_MEMORY_2                = (_NO_MEMORY_BASE + 2) ;
    public static final int MARSHAL_NO_MEMORY_3                = (_NO_MEMORY_BASE + 3) ;
    public static final int MARSHAL_NO_MEMORY_4                = (_NO_MEMORY_BASE + 4) ;
    public static final int MARSHAL_NO_MEMORY_5                = (_NO_MEMORY_BASE + 5) ;
    public static final int MARSHAL_NO_MEMORY_6                = (_NO_MEMORY_BASE + 6) ;
    public static final int MARSHAL_NO_MEMORY_7                = (_NO_MEMORY_BASE + 7) ;
    public static final int MARSHAL_NO_MEMORY_8                = (_NO_MEMORY_BASE + 8) ;
    public static final int MARSHAL_NO_MEMORY_9                = (_NO_MEMORY_BASE + 9) ;
    public static final int MARSHAL_NO_MEMORY_10                = (_NO_MEMORY_BASE + 0xa) ;
    public static final int MARSHAL_NO_MEMORY_11                = (_NO_MEMORY_BASE + 0xb) ;
    public static final int MARSHAL_NO_MEMORY_12                = (_NO_MEMORY_BASE + 0xc) ;
    public static final int MARSHAL_NO_MEMORY_13                = (_NO_MEMORY_BASE + 0xd) ;
    public static final int MARSHAL_NO_MEMORY_14                = (_NO_MEMORY_BASE + 0xe) ;
    public static final int MARSHAL_NO_MEMORY_15                = (_NO_MEMORY_BASE + 0xf) ;
    public static final int MARSHAL_NO_MEMORY_16                = (_NO_MEMORY_BASE + 0x10) ;
    public static final int MARSHAL_NO_MEMORY_17                = (_NO_MEMORY_BASE + 0x11) ;
    public static final int MARSHAL_NO_MEMORY_18                = (_NO_MEMORY_BASE + 0x12) ;
    public static final int MARSHAL_NO_MEMORY_19                = (_NO_MEMORY_BASE + 0x13) ;
    public static final int MARSHAL_NO_MEMORY_20                = (_NO_MEMORY_BASE + 0x14) ;
    public static final int MARSHAL_NO_MEMORY_21                = (_NO_MEMORY_BASE + 0x15) ;
    public static final int MARSHAL_NO_MEMORY_22                = (_NO_MEMORY_BASE + 0x16) ;
    public static final int MARSHAL_NO_MEMORY_23                = (_NO_MEMORY_BASE + 0x17) ;
    public static final int MARSHAL_NO_MEMORY_24                = (_NO_MEMORY_BASE + 0x18) ;
    public static final int MARSHAL_NO_MEMORY_25                = (_NO_MEMORY_BASE + 0x19) ;
    public static final int MARSHAL_NO_MEMORY_26                = (_NO_MEMORY_BASE + 0x1a) ;
    public static final int MARSHAL_NO_MEMORY_27                = (_NO_MEMORY_BASE + 0x1b) ;
    public static final int MARSHAL_NO_MEMORY_28                = (_NO_MEMORY_BASE + 0x1c) ;
    public static final int MARSHAL_NO_MEMORY_29                = (_NO_MEMORY_BASE + 0x1d) ;
    public static final int MARSHAL_NO_MEMORY_30                = (_NO_MEMORY_BASE + 0x1e) ;
    public static final int MARSHAL_NO_MEMORY_31                = (_NO_MEMORY_BASE + 0x1f) ;

    /**
     * Indices 0x14 to 0x16 give the bases 0x4942FA00, 0x4942FA80 and 0x4942FB00.
     */
    private static final int _NO_PERMISSION_BASE = VMCID | (_NO_PERMISSION_INDEX * VMCID_IBM_SPACING) ;
    private static final int _NO_RESOURCES_BASE = VMCID | (_NO_RESOURCES_INDEX * VMCID_IBM_SPACING) ;
    private static final int _NO_RESPONSE_BASE = VMCID | (_NO_RESPONSE_INDEX * VMCID_IBM_SPACING) ;
    /**
     * RESPONSE_TIMED_OUT is 0x4942FB01 and FRAGMENT_TIMED_OUT is 0x4942FB02.
     */
    public static final int RESPONSE_TIMED_OUT = _NO_RESPONSE_BASE + 1 ;
    public static final int FRAGMENT_TIMED_OUT = _NO_RESPONSE_BASE + 2 ;
    /**
     * Index 0x17 gives 0x4942FB80. The server-subcontract codes take offsets 1 to 6.
     */
    private static final int _OBJ_ADAPTER_BASE = VMCID | (_OBJ_ADAPTER_INDEX * VMCID_IBM_SPACING) ;
    public static final int NO_SERVER_SC_IN_DISPATCH = (_OBJ_ADAPTER_BASE + 0x01) ;
    public static final int NO_SERVER_SC_IN_LOOKUP = (_OBJ_ADAPTER_BASE + 0x02) ;
    public static final int NO_SERVER_SC_IN_CREATE_DEFAULT_SERVER = (_OBJ_ADAPTER_BASE + 0x03) ;
    public static final int NO_SERVER_SC_IN_SETUP = (_OBJ_ADAPTER_BASE + 0x04) ;
    public static final int NO_SERVER_SC_IN_LOCATE = (_OBJ_ADAPTER_BASE + 0x05) ;
    public static final int NO_SERVER_SC_IN_DISCONNECT = (_OBJ_ADAPTER_BASE + 0x06) ;
    /**
     * A private reference point at 0x4942FB8A. The codes below add 0x01 up to 0x23 to it, so
     * ORB_CONNECT_ERROR_1 = 0x4942FB8B and the last code, BAD_INV_ORDER, is 0x4942FBAD, offset
     * 0x2D from the block base. This BAD_INV_ORDER is a minor code in the object-adapter block,
     * not the _BAD_INV_ORDER_BASE block at 0x4942F100.
     */
    private static final int ORB_CONNECT_ERROR = (_OBJ_ADAPTER_BASE + 0x0a) ;
    public static final int ORB_CONNECT_ERROR_1          = (ORB_CONNECT_ERROR + 0x01) ;
    public static final int ORB_CONNECT_ERROR_2          = (ORB_CONNECT_ERROR + 0x02) ;
    public static final int ORB_CONNECT_ERROR_3          = (ORB_CONNECT_ERROR + 0x03) ;
    public static final int ORB_CONNECT_ERROR_4          = (ORB_CONNECT_ERROR + 0x04) ;
    public static final int ORB_CONNECT_ERROR_5          = (ORB_CONNECT_ERROR + 0x05) ;
    public static final int ORB_CONNECT_ERROR_6          = (ORB_CONNECT_ERROR + 0x06) ;
    public static final int ORB_CONNECT_ERROR_7          = (ORB_CONNECT_ERROR + 0x07) ;
    public static final int ORB_CONNECT_ERROR_8          = (ORB_CONNECT_ERROR + 0x08) ;
    public static final int ORB_CONNECT_ERROR_9          = (ORB_CONNECT_ERROR + 0x09) ;
        /**
         * The register codes are +0x0a and +0x0b. +0x0c to +0x0e have no name before the
         * local-register pair at +0x0f and +0x10 (0x4942FB99 and 0x4942FB9A).
         */
        public static final int ORB_REGISTER_1 = (ORB_CONNECT_ERROR + 0x0a);
        public static final int ORB_REGISTER_2 = (ORB_CONNECT_ERROR + 0x0b);
    public static final int ORB_REGISTER_LOCAL_1 =  (ORB_CONNECT_ERROR + 0x0f);
    public static final int ORB_REGISTER_LOCAL_2 =  (ORB_CONNECT_ERROR + 0x10);
    public static final int LOCAL_SERVANT_LOOKUP = (ORB_CONNECT_ERROR + 0x11) ;
    /**
     * The POA codes run from +0x12 to +0x1d without gaps, 0x4942FB9C to 0x4942FBA7.
     */
    public static final int POA_LOOKUP_ERROR = ORB_CONNECT_ERROR + 0x12 ;
    public static final int POA_INACTIVE = ORB_CONNECT_ERROR + 0x13 ;
    public static final int POA_NO_SERVANT_MANAGER = ORB_CONNECT_ERROR + 0x14 ;
    public static final int POA_NO_DEFAULT_SERVANT = ORB_CONNECT_ERROR + 0x15 ;
    public static final int POA_WRONG_POLICY = ORB_CONNECT_ERROR + 0x16 ;
    public static final int FINDPOA_ERROR = (ORB_CONNECT_ERROR + 0x17) ;
    public static final int ADAPTER_ACTIVATOR_EXCEPTION = ORB_CONNECT_ERROR + 0x18 ;
    public static final int POA_SERVANT_ACTIVATOR_LOOKUP_FAILED= ORB_CONNECT_ERROR + 0x19 ;
    public static final int POA_BAD_SERVANT_MANAGER = ORB_CONNECT_ERROR + 0x1a ;
    public static final int POA_SERVANT_LOCATOR_LOOKUP_FAILED= ORB_CONNECT_ERROR + 0x1b ;
    public static final int POA_UNKNOWN_POLICY = ORB_CONNECT_ERROR + 0x1c ;
    public static final int POA_NOT_FOUND = ORB_CONNECT_ERROR + 0x1d ;
    public static final int SERVANT_LOOKUP = (ORB_CONNECT_ERROR + 0x1e);
    public static final int SERVANT_IS_ACTIVE = (ORB_CONNECT_ERROR + 0x1f);
    public static final int SERVANT_DISPATCH = (ORB_CONNECT_ERROR + 0x20);
    public static final int WRONG_CLIENTSC = (ORB_CONNECT_ERROR + 0x21);
    public static final int WRONG_SERVERSC = (ORB_CONNECT_ERROR + 0x22) ;
    public static final int BAD_INV_ORDER = (ORB_CONNECT_ERROR + 0x23);

    /**
     * Index 0x18 scales to 0xC00, so this base is 0x4942FC00.
     */
    private static final int _OBJECT_NOT_EXIST_BASE = VMCID | (_OBJECT_NOT_EXIST_INDEX * VMCID_IBM_SPACING) ;
    public static final int LOCATE_UNKNOWN_OBJECT = (_OBJECT_NOT_EXIST_BASE + 0x01) ;

    private static final int BAD_SERVER_ID = (_OBJECT_NOT_EXIST_BASE + 0x01) ;

    /**
     * These count up from a reference at offset 1, so they land on 0x4942FC02 and 0x4942FC03.
     * BAD_IMPLID follows at 0x4942FC04.
     */
    public static final int BAD_SERVER_ID_1 = (BAD_SERVER_ID + 0x01) ;
    public static final int BAD_SERVER_ID_2 = (BAD_SERVER_ID + 0x02) ;

    public static final int BAD_IMPLID = (_OBJECT_NOT_EXIST_BASE + 0x04) ;

    /**
     * A reference point at 0x4942FC08. The skeleton variants are 0x4942FC09 and 0x4942FC0A.
     */
    private static final int BAD_SKELETON = (_OBJECT_NOT_EXIST_BASE + 0x08) ;
    public static final int BAD_SKELETON_1                = (BAD_SKELETON + 0x01) ;
    public static final int BAD_SKELETON_2                = (BAD_SKELETON + 0x02) ;

    /**
     * A reference point at 0x4942FC10. The seven variants add 1 to 7, giving 0x4942FC11 to
     * 0x4942FC17.
     */
    private static final int SERVANT_NOT_FOUND = (_OBJECT_NOT_EXIST_BASE + 0x10) ;
    public static final int SERVANT_NOT_FOUND_1                = (SERVANT_NOT_FOUND + 0x01) ;
    public static final int SERVANT_NOT_FOUND_2                = (SERVANT_NOT_FOUND + 0x02) ;
    public static final int SERVANT_NOT_FOUND_3                = (SERVANT_NOT_FOUND + 0x03) ;
    public static final int SERVANT_NOT_FOUND_4                = (SERVANT_NOT_FOUND + 0x04) ;
    public static final int SERVANT_NOT_FOUND_5                = (SERVANT_NOT_FOUND + 0x05) ;
    public static final int SERVANT_NOT_FOUND_6                = (SERVANT_NOT_FOUND + 0x06) ;
    public static final int SERVANT_NOT_FOUND_7                = (SERVANT_NOT_FOUND + 0x07) ;

    /**
     * A reference point at 0x4942FC1E. The codes below add 1 to 4 and then 6, so NULL_SERVANT =
     * 0x4942FC21, ADAPTER_ACTIVATOR_FAILED = 0x4942FC22 and ORB_DESTROYED = 0x4942FC24, with
     * 0x4942FC23 left without a name.
     */
    private static final int SERVANT_DISCONNECTED = (_OBJECT_NOT_EXIST_BASE + 0x1e) ;
    public static final int SERVANT_DISCONNECTED_1                = (SERVANT_DISCONNECTED + 0x01) ;
    public static final int SERVANT_DISCONNECTED_2                = (SERVANT_DISCONNECTED + 0x02) ;
    public static final int NULL_SERVANT                = (SERVANT_DISCONNECTED + 0x03) ;
    public static final int ADAPTER_ACTIVATOR_FAILED = (SERVANT_DISCONNECTED + 0x04) ;
    public static final int ORB_DESTROYED = (SERVANT_DISCONNECTED + 0x06) ;

    /**
     * Indices 0x19 to 0x1c give 0x4942FC80, 0x4942FD00, 0x4942FD80 and 0x4942FE00.
     */
    private static final int _PERSIST_STORE_BASE = VMCID | (_PERSIST_STORE_INDEX * VMCID_IBM_SPACING) ;
    private static final int _TRANSACTION_REQUIRED_REQU_BASE = VMCID | (_TRANSACTION_REQUIRED_INDEX * VMCID_IBM_SPACING) ;
    private static final int _TRANSACTION_ROLLEDBACK_BASE = VMCID | (_TRANSACTION_ROLLEDBACK_INDEX * VMCID_IBM_SPACING) ;
    private static final int _TRANSIENT_BASE = VMCID | (_TRANSIENT_INDEX * VMCID_IBM_SPACING) ;
    /**
     * POA_DISCARDING is 0x4942FE01, the only code named on the transient base here.
     */
    public static final int POA_DISCARDING = _TRANSIENT_BASE + 0x01 ;
    /**
     * Index 0x1d scales to 0xE80, so this base is 0x4942FE80.
     */
    private static final int _UNKNOWN_BASE = VMCID | (_UNKNOWN_INDEX * VMCID_IBM_SPACING) ;

    /**
     * UNKNOWN_CORBA_EXC through UNKNOWN_CREATE_EXCEPTION_RESPONSE take offsets 1 to 6, from
     * 0x4942FE81 to 0x4942FE86.
     */
    public static final int UNKNOWN_CORBA_EXC = (_UNKNOWN_BASE + 0x01) ;

    public static final int RUNTIMEEXCEPTION = (_UNKNOWN_BASE + 0x02) ;

    public static final int UNKNOWN_SERVER_ERROR = (_UNKNOWN_BASE + 0x03) ;


    public static final int UNKNOWN_DSI_SYSEX = (_UNKNOWN_BASE + 0x04) ;

    public static final int BAD_THING_HAPPENED_1 = (_UNKNOWN_BASE + 0x05) ;
    public static final int UNKNOWN_CREATE_EXCEPTION_RESPONSE            = (_UNKNOWN_BASE + 0x06) ;

    /**
     * The PI codes start at offset 0x10 (0x4942FE90) and run to 0x15 (0x4942FE95), which leaves
     * offsets 0x07 to 0x0f without names.
     */
    public static final int UNKNOWN_PI_EXC                 = (_UNKNOWN_BASE + 0x10);
    public static final int UNKNOWN_PI_EXC_2                 = (_UNKNOWN_BASE + 0x11);
    public static final int PI_ARGS_FAILURE             = (_UNKNOWN_BASE + 0x12);
    public static final int PI_EXCEPTS_FAILURE          = (_UNKNOWN_BASE + 0x13);
    public static final int PI_CONTEXTS_FAILURE         = (_UNKNOWN_BASE + 0x14);
    public static final int PI_OP_CONTEXT_FAILURE       = (_UNKNOWN_BASE + 0x15);

    /**
     * USER_DEFINED_ERROR, at offset 0x1e (0x4942FE9E), is followed without a gap by the bootstrap
     * and INSAGENT codes at 0x1f to 0x22, ending at 0x4942FEA2.
     */
    public static final int USER_DEFINED_ERROR       = (_UNKNOWN_BASE + 0x1e);

    public static final int UNKNOWN_RUNTIME_IN_BOOTSTRAP     = (_UNKNOWN_BASE + 0x1f);

    public static final int UNKNOWN_THROWABLE_IN_BOOTSTRAP     = (_UNKNOWN_BASE + 0x20);

    public static final int UNKNOWN_RUNTIME_IN_INSAGENT          = (_UNKNOWN_BASE + 0x21);

    public static final int UNKNOWN_THROWABLE_IN_INSAGENT     = (_UNKNOWN_BASE + 0x22);

    /**
     * Indices 0x1e and 0x1f give 0x4942FF00 and 0x4942FF80. The second block ends at 0x4942FFFF,
     * the last value reachable while VMCID's upper bits stay unchanged.
     */
    private static final int  _INV_POLICY_BASE = VMCID | (_INV_POLICY_INDEX * VMCID_IBM_SPACING) ;
    private static final int  _CODESET_INCOMPATIBLE_BASE = VMCID | (_CODESET_INCOMPATIBLE_INDEX * VMCID_IBM_SPACING) ;

}
