package com.ibm.rmi.corba.DynamicAny;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.DynamicAny.DynAnyPackage.InvalidValue;

/**
 * DynSequence: the elements are the components, written after their number.
 */
class DynSequenceImpl extends DynAnyImpl implements org.omg.DynamicAny.DynSequence {

    DynSequenceImpl(DynAnyFactoryImpl factory, TypeCode tc, TypeCode real) throws org.omg.CORBA.UserException {
        super(factory, tc, real);
    }

    void read(InputStream in) {
        // A negative length read from the stream makes resize throw NegativeArraySizeException.
        resize(in.read_long());
        super.read(in);
    }

    void write(OutputStream out) {
        out.write_long(parts().length);
        super.write(out);
    }

    public int get_length() {
        return parts().length;
    }

    /**
     * A longer sequence moves an unset position to the first new element; a shorter one unsets a
     * position past its end.
     */
    public void set_length(int n) throws InvalidValue {
        int old = parts().length;
        if (n < 0 || (bound > 0 && n > bound)) throw new InvalidValue();
        resize(n);
        // For example, length 2 with no position, then set_length(5), puts the position at 2. A
        // position of 3 followed by set_length(3) unsets it.
        if (index < 0 && n > old) index = old;
        else if (index >= n) index = -1;
    }
}
