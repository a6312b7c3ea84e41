package com.ibm.CORBA.iiop;

/**
 * The code sets an ORB supports (the TAG_CODE_SETS component).
 */
public abstract class CodeSetComponentInfo {
}
