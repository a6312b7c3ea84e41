package com.ibm.rmi.io;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * The ObjectInputStream that custom readObject methods see while IIOPInputStream reads a value.
 */
public abstract class InputStreamHook extends ObjectInputStream {

    public InputStreamHook() throws IOException {
        super();
    }
}
