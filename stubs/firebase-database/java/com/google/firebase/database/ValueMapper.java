// Stand-in for com.google.firebase:firebase-database, which no registry serves. Written for this
// project. Converts between app objects and the values stored in the tree.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

/**
 * Stored values are Long (every whole number), Double, Boolean, String and SortedMap; lists are
 * stored as maps keyed "0", "1", ...; null and empty maps mean "no data". Beans are written as the
 * map of their fields (any visibility) and public getters, and read back by setting the field of
 * each key's name, or else calling its setter.
 */
final class ValueMapper {

    private ValueMapper() {
    }

    // ---- app object -> tree ----

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        // Characters are stored here as one-letter strings, whereas Firebase's mapper refuses to
        // serialize a Character and throws, asking for a String.
        if (value instanceof Character || value instanceof Enum) return value.toString();
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) throw new DatabaseException("Invalid number: " + d);
            boolean whole = d == Math.rint(d) && Math.abs(d) < 9.0e18;
            return whole ? (Object) (long) d : (Object) d;
        }
        // Any other Number, such as a Short or a BigDecimal, is cut to a long here, whereas
        // Firebase's mapper accepts only Integer, Long, Float and Double and throws for other
        // number types.
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Map) {
            SortedMap<String, Object> out = Tree.emptyMap();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Non-string keys are turned into strings here, whereas Firebase's mapper throws
                // for a Map whose keys are not strings.
                String key = String.valueOf(e.getKey());
                if (key.isEmpty() || key.matches(".*[/.#$\\[\\]].*")) {
                    throw new DatabaseException("Invalid key: " + key
                            + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
                }
                Object child = toTree(e.getValue());
                if (child != null) out.put(key, child);
            }
            return out.isEmpty() ? null : out;
        }
        if (value instanceof Collection) return toTree(new ArrayList<>((Collection<?>) value).toArray());
        // Arrays are stored like lists here, whereas Firebase's mapper refuses to serialize arrays
        // and asks for a List instead.
        if (value.getClass().isArray()) {
            Map<String, Object> indexed = new LinkedHashMap<>();
            for (int i = 0; i < Array.getLength(value); i++) indexed.put(String.valueOf(i), Array.get(value, i));
            return toTree(indexed);
        }
        return toTree(beanToMap(value));
    }

    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            for (Method m : bean.getClass().getMethods()) {
                String name = getterProperty(m);
                if (name != null) out.put(name, m.invoke(bean));
            }
            // Fields of any visibility are written here, whereas Firebase's mapper writes only
            // public fields and public getters, so it leaves out a private field that has no
            // getter.
            for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || out.containsKey(f.getName())) continue;
                    f.setAccessible(true);
                    out.put(f.getName(), f.get(bean));
                }
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new DatabaseException("Could not serialize " + bean.getClass().getName(), e);
        }
        return out;
    }

    private static String getterProperty(Method m) {
        String n = m.getName();
        if (m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers())
                || m.getDeclaringClass() == Object.class || m.getReturnType() == void.class) return null;
        String rest;
        if (n.startsWith("get") && n.length() > 3) rest = n.substring(3);
        else if (n.startsWith("is") && n.length() > 2
                && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) rest = n.substring(2);
        else return null;
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    // ---- tree -> plain Java values ----

    static Object toPlain(Object value) {
        if (!(value instanceof Map)) return value;
        Map<?, ?> map = (Map<?, ?>) value;
        if (isIndexed(map)) {
            List<Object> list = new ArrayList<>();
            for (Object child : indexedValues(map)) list.add(toPlain(child));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), toPlain(e.getValue()));
        return out;
    }

    /** True when every key is a small non-negative integer and the keys fill at least half the range. */
    private static boolean isIndexed(Map<?, ?> map) {
        int max = -1;
        for (Object key : map.keySet()) {
            Integer i = Tree.index((String) key);
            if (i == null || i < 0) return false;
            max = Math.max(max, i);
        }
        return max < 2 * map.size();
    }

    /** The values of an index-keyed map by index, with null in the gaps. */
    private static List<Object> indexedValues(Map<?, ?> map) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            int i = Tree.index((String) e.getKey());
            while (list.size() <= i) list.add(null);
            list.set(i, e.getValue());
        }
        return list;
    }

    // ---- tree -> requested type ----

    @SuppressWarnings("unchecked")
    static <T> T toType(Object value, Class<T> type) {
        return (T) convert(value, type);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Type type) {
        if (value == null) return null;
        Class<?> raw = rawClass(type);
        if (raw == Object.class) return toPlain(value);
        if (raw == String.class || raw == CharSequence.class) {
            if (value instanceof String) return value;
            throw failed(value, raw);
        }
        if (raw == Boolean.class || raw == boolean.class) {
            if (value instanceof Boolean) return value;
            throw failed(value, raw);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            if (value instanceof Number) return number((Number) value, raw);
            throw failed(value, raw);
        }
        if (raw.isEnum()) {
            try {
                if (value instanceof String) return Enum.valueOf((Class<Enum>) raw, (String) value);
            } catch (IllegalArgumentException e) {
                // falls through to the failure below
            }
            throw failed(value, raw);
        }
        if (!(value instanceof Map)) throw failed(value, raw);
        Map<String, Object> map = (Map<String, Object>) value;
        if (raw.isAssignableFrom(ArrayList.class)) {
            Type element = typeArgument(type, 0);
            List<Object> list = new ArrayList<>();
            for (Object child : isIndexed(map) ? indexedValues(map) : new ArrayList<>(map.values())) {
                list.add(convert(child, element));
            }
            return list;
        }
        if (raw.isAssignableFrom(HashMap.class)) {
            Type element = typeArgument(type, 1);
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), convert(e.getValue(), element));
            return out;
        }
        return toBean(map, raw);
    }

    private static Object number(Number n, Class<?> type) {
        if (type == Double.class || type == double.class) return n.doubleValue();
        if (type == Float.class || type == float.class) return n.floatValue();
        if (type == Number.class) return n;
        long l = n.longValue();
        if (n instanceof Double && (double) l != n.doubleValue()) throw failed(n, type);
        if (type == Long.class || type == long.class) return l;
        if ((type == Integer.class || type == int.class) && l == (int) l) return (int) l;
        if ((type == Short.class || type == short.class) && l == (short) l) return (short) l;
        if ((type == Byte.class || type == byte.class) && l == (byte) l) return (byte) l;
        throw failed(n, type);
    }

    private static Object toBean(Map<String, Object> map, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                // Here a matching field of any visibility is set ahead of any setter, whereas
                // Firebase's mapper prefers the setter and uses only public fields.
                Field field = findField(type, e.getKey());
                Method setter = field == null ? findSetter(type, e.getKey()) : null;
                Type target = field != null ? field.getGenericType()
                        : setter != null ? setter.getGenericParameterTypes()[0] : null;
                // A key with no field or setter is skipped silently here, whereas Firebase's
                // mapper logs a warning for it.
                if (target == null) continue;
                Object converted = convert(e.getValue(), target);
                if (converted == null && rawClass(target).isPrimitive()) continue;
                if (field != null) field.set(bean, converted);
                else setter.invoke(bean, converted);
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not deserialize object of class " + type.getName(), e);
        }
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (f.getName().equals(name) && !Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    private static Method findSetter(Class<?> type, String name) {
        for (Method m : type.getMethods()) {
            if (m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())
                    && m.getName().equalsIgnoreCase("set" + name)) return m;
        }
        return null;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return rawClass(((ParameterizedType) type).getRawType());
        if (type instanceof WildcardType) return rawClass(((WildcardType) type).getUpperBounds()[0]);
        return Object.class;
    }

    private static Type typeArgument(Type type, int i) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (i < args.length) return args[i];
        }
        return Object.class;
    }

    private static DatabaseException failed(Object value, Class<?> type) {
        return new DatabaseException("Failed to convert value of type " + value.getClass().getName()
                + " to " + type.getSimpleName());
    }
}
