package com.ibm.CORBA.iiop;

/**
 * An incoming request: it is the servant's ResponseHandler, and its body is read from it.
 */
public interface ServerRequest extends org.omg.CORBA.portable.ResponseHandler {

    String getOperationName();

    /**
     * The key dispatch finds the servant by; an unknown key gives OBJECT_NOT_EXIST.
     */
    ObjectKey getObjectKeyObject();
}
