package com.ibm.rmi.corba;

/**
 * The operations every object answers itself: 0 _is_a, 1 _interface, 2 _non_existent.
 */
public abstract class SpecialMethod {

    private static final SpecialMethod[] methods = { new IsA(), new GetInterface(), new NonExistent() };

    /**
     * Indexes 0 to 2 only; any other index throws ArrayIndexOutOfBoundsException.
     */
    public static SpecialMethod getSpecialMethod(int index) {
        return methods[index];
    }
}
