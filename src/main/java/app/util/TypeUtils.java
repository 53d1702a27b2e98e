/*
 * Reflection helpers that reduce a Type to its raw Class and decide whether a class is primitive,
 * a boxed primitive, String or Void.
 */
package app.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class TypeUtils {

    /**
     * Unwraps parameterized types until a Class remains, e.g. List<String> becomes List; any other
     * kind, such as a type variable, wildcard or generic array type, throws
     * IllegalArgumentException.
     */
    public static Class<?> getRawClass(Type type) {
        while (!(type instanceof Class)) {
            if (type instanceof ParameterizedType) {
                type = ((ParameterizedType) type).getRawType();
            } else {
                throw new IllegalArgumentException("TODO");
            }
        }
        return (Class<?>) type;
    }

    /**
     * Primitive classes, void.class included, return true at once; any other class, such as Object
     * or BigDecimal, returns false.
     */
    public static boolean isSimpleType(Class<?> clz) {
        if (clz.isPrimitive()) {
            return true;

        }
        if (clz.equals(String.class)) {
            return true;
        } else if (clz.equals(Integer.class)) {
            return true;
        } else if (clz.equals(Long.class)) {
            return true;
        } else if (clz.equals(Double.class)) {
            return true;
        } else if (clz.equals(Float.class)) {
            return true;
        } else if (clz.equals(Boolean.class)) {
            return true;
        } else if (clz.equals(Short.class)) {
            return true;
        } else if (clz.equals(Character.class)) {
            return true;
        } else if (clz.equals(Byte.class)) {
            return true;
        } else if (clz.equals(Void.class)) {
            return true;
        }
        return false;
    }
}
