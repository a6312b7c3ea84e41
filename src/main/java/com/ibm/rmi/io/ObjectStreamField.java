package com.ibm.rmi.io;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A serializable field of a class, with the reflected field that holds it (none for a
 * serialPersistentFields entry that no field of the class backs).
 */
public class ObjectStreamField {

    private final Class clazz;
    private final String name;
    private final Class type;
    private final char typeCode;
    private Field field;
    private ReflectField reflectField;
    private ObjectStreamClass typeDesc;

    ObjectStreamField(Class clazz, java.io.ObjectStreamField javaField) {
        this.clazz = clazz;
        name = javaField.getName();
        type = javaField.getType();
        typeCode = javaField.getTypeCode();
        try {
            // Only the declaring class is searched. A static field or one whose type differs from
            // the stream type leaves field and reflectField null.
            Field f = clazz.getDeclaredField(name);
            if (f.getType() == type && !Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                field = f;
                reflectField = new ReflectField(f);
            }
        } catch (NoSuchFieldException e) {
            // not backed by a field
        }
    }

    public char getTypeCode() {
        return typeCode;
    }

    /**
     * The descriptor of the field's declared type.
     */
    public ObjectStreamClass getObjectStreamClass() {
        // Looked up lazily because the constructor runs while the owning class's descriptor is
        // being built. An eager lookup for a field of that same type would find nothing in the
        // table yet and recurse without end.
        if (typeDesc == null)
            typeDesc = ObjectStreamClass.lookup(type);
        return typeDesc;
    }

    public boolean isPrimitive() {
        return type.isPrimitive();
    }

    public String getName() {
        return name;
    }

    public ReflectField getReflectField() {
        return reflectField;
    }

    public Field getField() {
        return field;
    }

    public Class getType() {
        return type;
    }

    /**
     * The class that declares the field.
     */
    public Class getClazz() {
        return clazz;
    }
}
