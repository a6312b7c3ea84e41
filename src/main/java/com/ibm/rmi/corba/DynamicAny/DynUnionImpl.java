/*
 * Keeps a union as a discriminator component plus at most one member component, re-deriving the
 * selected member from the discriminator on every parts() call. selected compares the
 * discriminator with each explicit label, free finds a discriminator value that no explicit label
 * has, and activate swaps the member component in or out. The setters combine these three, and the
 * constructor starts with member 0 active.
 */
package com.ibm.rmi.corba.DynamicAny;

import org.omg.CORBA.Any;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.DynamicAny.DynAny;
import org.omg.DynamicAny.DynAnyPackage.InvalidValue;
import org.omg.DynamicAny.DynAnyPackage.TypeMismatch;

/**
 * DynUnion: the components are the discriminator and, when the discriminator selects one, the
 * active member. Whenever the components are reached the member follows the discriminator, also
 * after an insert into the discriminator component.
 */
class DynUnionImpl extends DynAnyImpl implements org.omg.DynamicAny.DynUnion {

    /**
     * One label per member, at the member's index; the default member's label is skipped when
     * matching.
     */
    private final Any[] labels;

    private final int def;                      // the default member, or -1

    /**
     * The index of the member in components[1], or -1 when only the discriminator is present.
     */
    private int active = -1;

    DynUnionImpl(DynAnyFactoryImpl factory, TypeCode tc, TypeCode real) throws org.omg.CORBA.UserException {
        super(factory, tc, real);
        def = real.default_index();
        labels = new Any[names.length];
        for (int i = 0; i < labels.length; i++) labels[i] = real.member_label(i);
        components = new DynAnyImpl[] { part(real.discriminator_type()) };
        // If member 0 is the default, a discriminator value that no explicit label has is chosen;
        // otherwise the discriminator takes member 0's label.
        if (def == 0) free();
        else components[0].read(labels[0].create_input_stream());
        activate(0);
    }

    /** The member the discriminator selects: one whose label it equals, else the default. */
    private int selected() {
        DynAnyImpl d = components[0];
        Any v = d.to_any();
        for (int i = 0; i < labels.length; i++) {
            // Each label is read as an Any of the discriminator's type before comparing, so that
            // labels and the discriminator compare by value under the same TypeCode.
            if (i != def && d.any(labels[i].create_input_stream()).equal(v)) return i;
        }
        // With no default member this returns -1, which means no active member.
        return def;
    }

    /** Sets the discriminator to a value no explicit label has; false if there is none. */
    private boolean free() {
        DynAnyImpl d = components[0];
        // labels.length + 1 candidates always contain one that no label has, unless the
        // discriminator's type has fewer values. For example, labels 0 and 1 on a long lead to 2.
        for (int n = 0; n <= labels.length; n++) {
            OutputStream out = factory.orb.create_output_stream();
            switch (d.kind) {
            case TCKind._tk_boolean:
                // A boolean has just two values to try, and an enum just its member count.
                if (n > 1) return false;
                out.write_boolean(n == 1);
                break;
            case TCKind._tk_enum:
                if (n >= d.names.length) return false;
            // An enum falls through to here, because its CDR is a ulong.
            case TCKind._tk_long: case TCKind._tk_ulong: out.write_long(n); break;
            case TCKind._tk_short: case TCKind._tk_ushort: out.write_short((short) n); break;
            case TCKind._tk_longlong: case TCKind._tk_ulonglong: out.write_longlong(n); break;
            case TCKind._tk_char: out.write_char((char) n); break;
            default: out.write_wchar((char) n);
            }
            // The discriminator keeps the last value tried, even when free returns false.
            d.read(out.create_input_stream());
            if (selected() == def) return true;
        }
        return false;
    }

    /** Makes member m (-1: none) active; a member of the same name and type stays as it is. */
    private void activate(int m) {
        if (m < 0) {
            components = new DynAnyImpl[] { components[0] };
        } else if (active < 0 || !names[m].equals(names[active]) || !types[m].equal(types[active])) {
            components = new DynAnyImpl[] { components[0], part(types[m]) };
        }
        active = m;
        // A cursor on a member that is gone becomes unset.
        if (index >= components.length) index = -1;
    }

    DynAnyImpl[] parts() {
        super.parts();
        // Re-selecting here is what makes an insert made straight into the discriminator component
        // switch the member.
        activate(selected());
        return components;
    }

    void read(InputStream in) {
        components[0].read(in);
        activate(selected());
        // The member's CDR follows the discriminator's only when a member is selected.
        if (active >= 0) components[1].read(in);
    }

    public DynAny get_discriminator() {
        return parts()[0];
    }

    public void set_discriminator(DynAny d) throws TypeMismatch {
        parts()[0].assign(d);
        activate(selected());
        // The cursor moves to the member, or to the discriminator when there is none.
        index = (active < 0) ? 0 : 1;
    }

    public void set_to_default_member() throws TypeMismatch {
        // TypeMismatch is raised when the union has no default member or every discriminator value
        // has a label.
        if (def < 0 || !free()) throw new TypeMismatch();
        activate(def);
        index = 0;
    }

    public void set_to_no_active_member() throws TypeMismatch {
        // TypeMismatch is raised when there is a default member, since some member is then always
        // active, or when every value has a label.
        if (def >= 0 || !free()) throw new TypeMismatch();
        activate(-1);
        index = 0;
    }

    public boolean has_no_active_member() {
        return parts().length == 1;
    }

    public TCKind discriminator_kind() {
        return parts()[0].type().kind();
    }

    public TCKind member_kind() throws InvalidValue {
        return member().type().kind();
    }

    public DynAny member() throws InvalidValue {
        if (parts().length == 1) throw new InvalidValue();
        return components[1];
    }

    public String member_name() throws InvalidValue {
        // Called only to raise InvalidValue when no member is active.
        member();
        return names[active];
    }
}
