package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.UserKey;

/**
 * A UserKey holding the application's bytes.
 */
public class UserKeyImpl implements UserKey {

    public UserKeyImpl(byte[] key) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
