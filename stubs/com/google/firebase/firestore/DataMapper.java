// Stand-in helper for the in-memory Cloud Firestore: turns maps and POJOs (getters/setters/fields) into
// stored values and back, and reads dotted field paths.
package com.google.firebase.firestore;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class DataMapper {
    private DataMapper() {
    }

    /** A document's data: a POJO or a map, as a map of stored values. */
    static Map<String, Object> toData(Object pojoOrMap) {
        Object value = toValue(pojoOrMap, 0);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("A document must be a map or an object with properties");
        }
        return (Map<String, Object>) value;
    }

    /** Stored form: null, String, Boolean, Long, Double, Date, DocumentReference, List, Map. */
    static Object toValue(Object o, int depth) {
        if (depth > 500) {
            throw new IllegalArgumentException("Exceeded maximum depth of 500");
        }
        if (o == null || o instanceof String || o instanceof Boolean || o instanceof Date
                || o instanceof DocumentReference) {
            return o;
        }
        if (o instanceof Double || o instanceof Float) {
            return ((Number) o).doubleValue();
        }
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o instanceof Character || o instanceof Enum || o instanceof android.net.Uri) {
            return o instanceof Enum ? ((Enum<?>) o).name() : o.toString();
        }
        if (o instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                map.put(String.valueOf(e.getKey()), toValue(e.getValue(), depth + 1));
            }
            return map;
        }
        if (o instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) o) {
                list.add(toValue(item, depth + 1));
            }
            return list;
        }
        if (o.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(o); i++) {
                list.add(toValue(Array.get(o, i), depth + 1));
            }
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Field f : o.getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                try {
                    map.put(f.getName(), toValue(f.get(o), depth + 1));
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        for (Method m : o.getClass().getMethods()) {
            String property = getterProperty(m);
            if (property != null) {
                try {
                    map.put(property, toValue(m.invoke(o), depth + 1));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Could not read property " + property, e);
                }
            }
        }
        return map;
    }

    private static String getterProperty(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0 || m.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = m.getName();
        if (name.startsWith("get") && name.length() > 3 && m.getReturnType() != void.class) {
            return decapitalize(name.substring(3));
        }
        if (name.startsWith("is") && name.length() > 2
                && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
            return decapitalize(name.substring(2));
        }
        return null;
    }

    private static String decapitalize(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    /** A stored value converted to the given type (a POJO, map, list, enum, number, ...). */
    static Object fromValue(Object value, Type type) {
        Class<?> raw = rawClass(type);
        if (value == null) {
            if (raw == boolean.class) {
                return false;
            }
            return raw.isPrimitive() ? fromValue(0L, raw) : null;
        }
        if (raw == Object.class) {
            return copy(value);
        }
        if (raw == String.class) {
            return value.toString();
        }
        if (raw == boolean.class || raw == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            Number n = value instanceof Number ? (Number) value : Double.valueOf(value.toString());
            if (raw == int.class || raw == Integer.class) return n.intValue();
            if (raw == long.class || raw == Long.class) return n.longValue();
            if (raw == double.class || raw == Double.class) return n.doubleValue();
            if (raw == float.class || raw == Float.class) return n.floatValue();
            if (raw == short.class || raw == Short.class) return n.shortValue();
            if (raw == byte.class || raw == Byte.class) return n.byteValue();
            return n;
        }
        if (raw.isEnum()) {
            return Enum.valueOf((Class<Enum>) raw, value.toString());
        }
        if (raw.isInstance(value) && !(value instanceof Map) && !(value instanceof Collection)) {
            return value;
        }
        if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> map = raw.isInterface() ? new HashMap<>() : (Map<String, Object>) newInstance(raw);
            Type valueType = typeArgument(type, 1);
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                map.put(e.getKey(), fromValue(e.getValue(), valueType));
            }
            return map;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            Collection<Object> c = !raw.isInterface() ? (Collection<Object>) newInstance(raw)
                    : Set.class.isAssignableFrom(raw) ? new HashSet<>() : new ArrayList<>();
            Type itemType = typeArgument(type, 0);
            for (Object item : (Collection<?>) value) {
                c.add(fromValue(item, itemType));
            }
            return c;
        }
        if (raw.isArray()) {
            List<?> list = (List<?>) value;
            Object array = Array.newInstance(raw.getComponentType(), list.size());
            for (int i = 0; i < list.size(); i++) {
                Array.set(array, i, fromValue(list.get(i), raw.getComponentType()));
            }
            return array;
        }
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Cannot convert " + value.getClass().getName() + " to " + raw.getName());
        }
        return toObject((Map<String, Object>) value, raw);
    }

    static <T> T toObject(Map<String, Object> data, Class<T> cls) {
        if (Map.class.isAssignableFrom(cls) || cls == Object.class) {
            return (T) fromValue(data, cls);
        }
        T object = (T) newInstance(cls);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            String property = e.getKey();
            Method setter = findSetter(cls, property);
            try {
                if (setter != null) {
                    setter.invoke(object, fromValue(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field = findField(cls, property);
                if (field != null) {
                    field.setAccessible(true);
                    field.set(object, fromValue(e.getValue(), field.getGenericType()));
                }
            } catch (ReflectiveOperationException ex) {
                throw new IllegalArgumentException("Could not set property " + property + " of " + cls.getName(), ex);
            }
        }
        return object;
    }

    private static Method findSetter(Class<?> cls, String property) {
        for (Method m : cls.getMethods()) {
            String name = m.getName();
            if (name.length() > 3 && name.startsWith("set") && m.getParameterCount() == 1
                    && !Modifier.isStatic(m.getModifiers()) && decapitalize(name.substring(3)).equals(property)) {
                return m;
            }
        }
        return null;
    }

    private static Field findField(Class<?> cls, String property) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(property) && !Modifier.isStatic(f.getModifiers())) {
                    return f;
                }
            }
        }
        return null;
    }

    private static Object newInstance(Class<?> cls) {
        try {
            Constructor<?> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class " + cls.getName() + " needs a constructor without arguments", e);
        }
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            return Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) {
                return args[index];
            }
        }
        return Object.class;
    }

    /** Deep copy of a stored value, so that callers never share the store's maps and lists. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                map.put(e.getKey(), copy(e.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copy(item));
            }
            return list;
        }
        return value;
    }

    /** The value at a dotted field path ("parents.uid"), or null. */
    static Object get(Map<String, Object> data, String fieldPath) {
        Object current = data;
        for (String segment : fieldPath.split("\\.")) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<?, ?>) current).get(segment);
        }
        return current;
    }

    static boolean contains(Map<String, Object> data, String fieldPath) {
        Object current = data;
        for (String segment : fieldPath.split("\\.")) {
            if (!(current instanceof Map) || !((Map<?, ?>) current).containsKey(segment)) {
                return false;
            }
            current = ((Map<?, ?>) current).get(segment);
        }
        return true;
    }

    /** Sets the value at a dotted field path, creating the maps between. */
    static void put(Map<String, Object> data, String fieldPath, Object value) {
        String[] segments = fieldPath.split("\\.");
        Map<String, Object> current = data;
        for (int i = 0; i < segments.length - 1; i++) {
            Object next = current.get(segments[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                current.put(segments[i], next);
            }
            current = (Map<String, Object>) next;
        }
        current.put(segments[segments.length - 1], value);
    }
}
