/*
 * Builds CORBA TypeCodes for Java classes and objects by walking each class's ObjectStreamClass.
 * getTypeCode handles object references itself and passes a Serializable class to createTypeCode,
 * which recurses into array component types, the superclass and, through getMembers, each field
 * type. A Hashtable of classes whose TypeCode is still being built is passed through every
 * recursive call. The primitive tables and typeCode map a primitive class to its TCKind by its JVM
 * descriptor letter.
 */
package com.ibm.rmi.io;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.corba.TypeCodeImpl;
import com.ibm.rmi.iiop.CDROutputStream;
import com.ibm.rmi.util.PartnerVersion;
import com.ibm.rmi.util.PartnerVersionUtil;
import com.ibm.rmi.util.RepositoryId;
import com.ibm.rmi.util.Utility;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

import org.omg.CORBA.PRIVATE_MEMBER;
import org.omg.CORBA.PUBLIC_MEMBER;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.VM_CUSTOM;
import org.omg.CORBA.VM_NONE;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.portable.ObjectImpl;

/**
 * TypeCodes of Java types as the Java-to-IDL mapping describes them.
 */
public class ValueUtility {

    /**
     * The three tables are parallel and indexed by a letter's position here: 'J' sits at index 5,
     * so it maps to _tk_longlong and the name long_long, and 'C' maps to _tk_wchar.
     */
    private static final String primitiveCodes = "ZBCSIJFD";

    private static final int[] primitiveKinds = { TCKind._tk_boolean, TCKind._tk_octet, TCKind._tk_wchar,
            TCKind._tk_short, TCKind._tk_long, TCKind._tk_longlong, TCKind._tk_float, TCKind._tk_double };

    private static final String[] primitiveNames = { "boolean", "octet", "wchar", "short", "long", "long_long",
            "float", "double" };

    /**
     * The TypeCode an any carries for a Java object: an object reference's own type, else the
     * value TypeCode of its class (partners without the extended SUID get its older ids).
     */
    public static TypeCode getTypeCode(org.omg.CORBA.ORB orb, Object value, org.omg.CORBA.portable.OutputStream out) {
        // An object reference is typed by the first repository id it reports, or by the generic
        // CORBA Object id when it reports none.
        if (value instanceof ObjectImpl) {
            String[] ids = ((ObjectImpl) value)._ids();
            return new TypeCodeImpl(orb, TCKind._tk_objref,
                    ids.length > 0 ? ids[0] : "IDL:omg.org/CORBA/Object:1.0", "");
        }
        if (!(value instanceof Serializable))
            Utility.throwNotSerializableForCorba(value.getClass().getName());
        // A new table starts the cycle tracking empty; the partner version comes only from an
        // output stream that implements PartnerVersion.
        return createTypeCode(orb, value.getClass(), out instanceof PartnerVersion ? (PartnerVersion) out : null,
                new Hashtable());
    }

    /**
     * The TypeCode of a Java type: primitives, any, object references, abstract interfaces, IDL
     * types (from their Helper), boxed sequences for arrays and values with their state members.
     * A class met again while its own TypeCode is being built becomes a recursive TypeCode.
     */
    static TypeCode createTypeCode(org.omg.CORBA.ORB orb, Class cl, PartnerVersion pv, Hashtable building) {
        // For example, int.class yields 'I', which maps to _tk_long.
        if (cl.isPrimitive())
            return TypeCodeImpl.get_primitive_tc(getPrimitiveKind(typeCode(cl)));
        if (cl == String.class)
            return CDROutputStream.boxStringTC;
        if (cl == Class.class)
            cl = javax.rmi.CORBA.ClassDesc.class;

        ObjectStreamClass osc = ObjectStreamClass.lookup(cl);
        // The text after the last dot, or the whole name if there is none: a.b.Outer$Inner gives
        // Outer$Inner.
        String name = cl.getName().substring(cl.getName().lastIndexOf('.') + 1);
        if (osc.isAny())
            return TypeCodeImpl.get_primitive_tc(TCKind._tk_any);
        if (osc.isRemoteInterface())
            return new TypeCodeImpl(orb, TCKind._tk_objref, RepositoryId.createForAnyType(cl), name);
        if (osc.isAbstractInterface())
            return new TypeCodeImpl(orb, TCKind._tk_abstract_interface, RepositoryId.createForAnyType(cl), name);
        if (org.omg.CORBA.portable.IDLEntity.class.isAssignableFrom(cl)) {
            try {
                TypeCode tc = (TypeCode) Utility.loadClassForClass(cl.getName() + "Helper", null, cl.getClassLoader(),
                        cl, cl.getClassLoader()).getMethod("type", new Class[0]).invoke(null, new Object[0]);
                // an IDL type that is not a value travels boxed, as CDROutputStream writes IDL entities
                int kind = tc.kind().value();
                return kind == TCKind._tk_value || kind == TCKind._tk_value_box ? tc
                        : new TypeCodeImpl(orb, TCKind._tk_value_box, RepositoryId.createForAnyType(cl), name, tc);
            } catch (Exception e) {
                // A missing Helper or a failing type() call is only traced, and the class then
                // falls through to the value path below.
                if (ORBRas.isTrcLogging)
                    ORBRas.orbTrcLogger.trace(4112L, cl, "createTypeCode", "no Helper type", e);
            }
        }

        String id = RepositoryId.createForJavaType(cl, pv != null
                && PartnerVersionUtil.useOldSUID(pv.getPartnerMajor(), pv.getPartnerMinor()));
        // A class already in building is an ancestor in this recursion, as with a class that has a
        // field of its own type, so a recursive TypeCode by id ends the cycle.
        if (building.containsKey(cl))
            return new TypeCodeImpl(orb, id);

        if (cl.isArray()) {
            Class element = cl;
            int dims = 0;
            // For int[][] the loop ends with dims 2 and element int, whose index 4 gives the name
            // seq2_long; the sequence (bound 0, so unbounded) holds the TypeCode of int[], built
            // by recursion.
            for (; element.isArray(); dims++)
                element = element.getComponentType();
            int p = element.isPrimitive() ? primitiveCodes.indexOf(typeCode(element)) : -1;
            String elementName = p >= 0 ? primitiveNames[p]
                    : element.getName().substring(element.getName().lastIndexOf('.') + 1);
            return new TypeCodeImpl(orb, TCKind._tk_value_box, id, "seq" + dims + "_" + elementName,
                    new TypeCodeImpl(orb, TCKind._tk_sequence, 0,
                            createTypeCode(orb, cl.getComponentType(), pv, building)));
        }

        // The class is marked before its superclass and members are built, so self references
        // inside them become recursive; it is unmarked afterwards, so later non-nested uses get a
        // full TypeCode.
        building.put(cl, cl);
        ObjectStreamClass sup = osc.getSuperclass();
        TypeCode base = sup != null && sup.isSerializable() ? createTypeCode(orb, sup.forClass(), pv, building)
                : new TypeCodeImpl(TCKind._tk_null);
        // A writeObject method or Externalizable makes the value custom-marshaled.
        TypeCode tc = new TypeCodeImpl(orb, TCKind._tk_value, id, name, osc.hasWriteObject() || osc.isExternalizable()
                ? VM_CUSTOM.value : VM_NONE.value, base, getMembers(orb, osc, id, pv, building));
        building.remove(cl);
        return tc;
    }

    /**
     * The state members of a class, one per serializable field, in the order they are sent.
     */
    static ValueMember[] getMembers(org.omg.CORBA.ORB orb, ObjectStreamClass osc, String definedIn, PartnerVersion pv,
            Hashtable building) {
        ObjectStreamField[] fields = osc.getFieldsNoCopy();
        ValueMember[] members = new ValueMember[fields.length];
        for (int i = 0; i < fields.length; i++) {
            Class type = fields[i].getType();
            Field field = fields[i].getField();
            // Primitive members carry an empty repository id; a member is public only when its
            // reflected Field exists and is public, otherwise it is private.
            members[i] = new ValueMember(fields[i].getName(),
                    type.isPrimitive() ? "" : RepositoryId.createForAnyType(type), definedIn, "1.0",
                    createTypeCode(orb, type, pv, building), null, field != null
                            && Modifier.isPublic(field.getModifiers()) ? PUBLIC_MEMBER.value : PRIVATE_MEMBER.value);
        }
        return members;
    }

    /**
     * The TCKind of a primitive field's type code ('I' and so on), -1 for other fields.
     */
    static int getPrimitiveKind(char typeCode) {
        int i = primitiveCodes.indexOf(typeCode);
        return i < 0 ? -1 : primitiveKinds[i];
    }

    /**
     * _tk_char also counts, though no Java primitive maps to it here.
     */
    static boolean isPrimitiveKind(int kind) {
        for (int i = 0; i < primitiveKinds.length; i++)
            if (primitiveKinds[i] == kind)
                return true;
        return kind == TCKind._tk_char;
    }

    private static char typeCode(Class primitive) {
        // The class name of a zero-length array is its descriptor, so int gives "[I" and the
        // letter I.
        return Array.newInstance(primitive, 0).getClass().getName().charAt(1);
    }
}
