package com.ibm.rmi.io;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.util.MinorCodes;
import com.ibm.rmi.util.Utility;

import java.io.Externalizable;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ValueMember;

/**
 * The ORB's description of a Java class as RMI-IIOP marshals it: its serializable fields in the
 * order they are sent (primitives first, then the others, each group by name, as Java
 * serialization sorts them), its serialization methods, and how a field or array element declared
 * with this type travels: as a value, an any (Object, Serializable, Externalizable and other
 * interfaces), an object reference (CORBA objects, RMI remote interfaces) or an abstract
 * interface (interfaces whose methods all throw RemoteException, IDL abstract interfaces).
 */
public class ObjectStreamClass implements ClassDescription {

    private static final int VALUE = 0, ANY = 1, REMOTE = 2, ABSTRACT = 3;

    /** All descriptors made so far, by class; the CodeBase looks classes up here. */
    static final Hashtable descriptors = new Hashtable();

    public Method readObjectMethod;

    Method writeObjectMethod;

    private Method writeReplaceMethod;
    private Method readResolveMethod;

    private final Class cl;
    private final boolean serializable;
    private final boolean externalizable;
    private final boolean customIDL;
    private final int kind;
    private ObjectStreamField[] fields = new ObjectStreamField[0];

    public static ObjectStreamClass lookup(Class cl) {
        // The superclass of Object, of an interface or of a primitive is null, so chains of
        // getSuperclass end here.
        if (cl == null)
            return null;
        // Get and put are separate calls, so two threads may each build a descriptor for one
        // class; the later put stays in the table.
        ObjectStreamClass osc = (ObjectStreamClass) descriptors.get(cl);
        if (osc == null) {
            osc = new ObjectStreamClass(cl);
            descriptors.put(cl, osc);
        }
        return osc;
    }

    private ObjectStreamClass(Class cl) {
        this.cl = cl;
        serializable = Serializable.class.isAssignableFrom(cl);
        externalizable = Externalizable.class.isAssignableFrom(cl);

        // Only plain serializable classes get fields and writeObject/readObject. Externalizable
        // classes, arrays and interfaces keep the empty array and null methods.
        if (serializable && !externalizable && !cl.isArray() && !cl.isInterface()) {
            // Java serialization supplies the fields already sorted, with serialPersistentFields,
            // transient and static rules applied.
            java.io.ObjectStreamField[] javaFields = java.io.ObjectStreamClass.lookup(cl).getFields();
            fields = new ObjectStreamField[javaFields.length];
            for (int i = 0; i < javaFields.length; i++)
                fields[i] = new ObjectStreamField(cl, javaFields[i]);
            writeObjectMethod = getPrivateMethod("writeObject", ObjectOutputStream.class);
            readObjectMethod = getPrivateMethod("readObject", ObjectInputStream.class);
        }
        // writeReplace and readResolve apply to externalizable classes too, as in Java
        // serialization.
        if (serializable) {
            writeReplaceMethod = getInheritableMethod("writeReplace");
            readResolveMethod = getInheritableMethod("readResolve");
        }

        // Custom marshalled data anywhere in the hierarchy makes the value custom (chunked).
        ObjectStreamClass sup = getSuperclass();
        // getSuperclass runs inside this constructor, so ancestor descriptors are built and
        // registered before this one.
        customIDL = externalizable || writeObjectMethod != null || sup != null && sup.customIDL;

        // The order of tests matters. A class implementing org.omg.CORBA.Object is a reference
        // even if serializable, and ValueBase interfaces are values before the abstract-interface
        // test.
        if (org.omg.CORBA.Object.class.isAssignableFrom(cl) || cl.isInterface() && Remote.class.isAssignableFrom(cl))
            kind = REMOTE;
        else if (cl == Object.class || cl == Serializable.class || cl == Externalizable.class)
            kind = ANY;
        else if (!cl.isInterface() || org.omg.CORBA.portable.ValueBase.class.isAssignableFrom(cl))
            kind = VALUE;
        else if (org.omg.CORBA.portable.IDLEntity.class.isAssignableFrom(cl) || allThrowRemoteException(cl))
            kind = ABSTRACT;
        else
            kind = ANY;
    }

    /**
     * Runs the class's writeReplace, if it has one.
     */
    public Serializable writeReplace(Serializable value) {
        if (writeReplaceMethod == null)
            return value;
        Object replacement = invoke(writeReplaceMethod, value);
        // A null replacement is passed through; a non-serializable one is rejected.
        if (replacement != null && !(replacement instanceof Serializable))
            Utility.throwNotSerializableForCorba(replacement.getClass().getName());
        return (Serializable) replacement;
    }

    /**
     * Runs the class's readResolve, if it has one.
     */
    public Object readResolve(Object value) {
        return readResolveMethod == null ? value : invoke(readResolveMethod, value);
    }

    public boolean isCustomIDL() {
        return customIDL;
    }

    public ObjectStreamField[] getFieldsNoCopy() {
        return fields;
    }

    public boolean isExternalizable() {
        return externalizable;
    }

    public Class forClass() {
        return cl;
    }

    public ObjectStreamClass getSuperclass() {
        return lookup(cl.getSuperclass());
    }

    public boolean isSerializable() {
        return serializable;
    }

    public boolean hasWriteObject() {
        return writeObjectMethod != null;
    }

    public String getName() {
        return cl.getName();
    }

    /**
     * The local field that takes the value of a sender's member: same name, and same primitive
     * kind or both not primitive. Null if there is none.
     */
    public ObjectStreamField getField(ValueMember member) {
        int memberKind = member.type.kind().value();
        // Non-primitive members compare as -1, so they match only fields whose getPrimitiveKind is
        // also -1.
        if (!ValueUtility.isPrimitiveKind(memberKind))
            memberKind = -1;
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equals(member.name)
                    && ValueUtility.getPrimitiveKind(fields[i].getTypeCode()) == memberKind)
                return fields[i];
        }
        return null;
    }

    public Class getType() {
        return cl;
    }

    public boolean isValueType() {
        return kind == VALUE;
    }

    public boolean isRemoteInterface() {
        return kind == REMOTE;
    }

    public boolean isAbstractInterface() {
        return kind == ABSTRACT;
    }

    public boolean isAny() {
        return kind == ANY;
    }

    private static boolean allThrowRemoteException(Class cl) {
        Method[] methods = cl.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Class[] exceptions = methods[i].getExceptionTypes();
            int j = 0;
            // A declared RemoteException or any supertype of it qualifies, so "throws
            // java.io.IOException" counts. An interface with no methods yields true.
            while (j < exceptions.length && !exceptions[j].isAssignableFrom(RemoteException.class))
                j++;
            if (j == exceptions.length)
                return false;
        }
        return true;
    }

    /**
     * A private, non-static void method of this class taking one argument, as
     * writeObject/readObject must be.
     */
    private Method getPrivateMethod(String name, Class argType) {
        try {
            // Only this class is searched; each superclass has its own descriptor with its own
            // methods.
            Method m = cl.getDeclaredMethod(name, new Class[] { argType });
            int mods = m.getModifiers();
            if (m.getReturnType() == Void.TYPE && Modifier.isPrivate(mods) && !Modifier.isStatic(mods)) {
                m.setAccessible(true);
                return m;
            }
        } catch (NoSuchMethodException e) {
            // the class has none
        }
        return null;
    }

    /**
     * A no-argument method returning Object, declared by this class or inherited as Java
     * serialization allows for writeReplace/readResolve (private only in the class itself,
     * package access only within the package).
     */
    private Method getInheritableMethod(String name) {
        // The first declaration found decides. If it does not qualify, null is returned without
        // looking further up.
        for (Class c = cl; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, new Class[0]);
                int mods = m.getModifiers();
                String cName = c.getName(), clName = cl.getName();
                // Packages are compared by the name up to and including the last '.', so "a.b.C"
                // gives "a.b."; the default package gives "".
                if (m.getReturnType() != Object.class || Modifier.isStatic(mods) || Modifier.isAbstract(mods)
                        || c != cl && (Modifier.isPrivate(mods) || !Modifier.isPublic(mods)
                        && !Modifier.isProtected(mods) && (c.getClassLoader() != cl.getClassLoader()
                        || !cName.substring(0, cName.lastIndexOf('.') + 1).equals(clName.substring(0, clName.lastIndexOf('.') + 1)))))
                    return null;
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private Object invoke(Method m, Object obj) {
        try {
            return m.invoke(obj, new Object[0]);
        } catch (Exception e) {
            // Checked exceptions thrown by the method become MARSHAL with COMPLETED_MAYBE. Runtime
            // exceptions and errors, unwrapped from InvocationTargetException, are rethrown
            // unchanged.
            Throwable t = e instanceof InvocationTargetException
                    ? ((InvocationTargetException) e).getTargetException() : e;
            if (t instanceof RuntimeException)
                throw (RuntimeException) t;
            if (t instanceof Error)
                throw (Error) t;
            ORBRas.orbTrcLogger.exception(4104L, this, "invoke", (Exception) t);
            throw new MARSHAL(m.getName() + ": " + t, MinorCodes.UNSPECIFIED_MARSHAL_51, CompletionStatus.COMPLETED_MAYBE);
        }
    }
}
