package com.ibm.rmi.io;

/**
 * What IIOPInputStream asks of the declared type of a field.
 */
public interface ClassDescription {

    /**
     * The declared class, given to write_value as the expected type of a value field.
     */
    Class getType();

    boolean isValueType();

    boolean isRemoteInterface();

    boolean isAbstractInterface();

    boolean isAny();
}
