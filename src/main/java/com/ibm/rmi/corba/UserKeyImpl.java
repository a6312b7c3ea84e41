package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.UserKey;

/**
 * A UserKey holding the application's bytes.
 */
public class UserKeyImpl implements UserKey {

    /**
     * The array is kept as given, not copied, so later changes by the caller show through
     * getBytes.
     */
    private final byte[] key;

    public UserKeyImpl(byte[] key) {
        this.key = key;
    }

    public byte[] getBytes() {
        return key;
    }
}
