/*
 * Passes values of classes that TypeUtils counts as simple straight through in both directions,
 * converting numbers to the target type on read.
 */
package app.json.convert;

import java.lang.reflect.Type;

import app.util.TypeUtils;

/**
 * 基础类型原样返回
 */
public final class PrimitiveAdapter implements JsonReader,JsonWriter{
	@Override
	public final boolean supports(Class<?> type) {
		return TypeUtils.isSimpleType( type );
	}
	
	@Override
	public final Object read(Object v, Type type) {
		// A number becomes the target's numeric type; other values pass through unchanged.
		if( v instanceof Number ){
			Number n = (Number)v;
			// For example, Integer 5 read for long.class returns 5L, and Double 2.9 read for int
			// returns 2 because intValue truncates. Other targets, such as Byte, get the number
			// unchanged.
			if( type == Long.class || type == long.class ) return n.longValue();
			if( type == Integer.class || type == int.class ) return n.intValue();
			if( type == Short.class || type == short.class ) return n.shortValue();
			if( type == Float.class || type == float.class ) return n.floatValue();
			if( type == Double.class || type == double.class ) return n.doubleValue();
		}
		return v;
	}
	
	@Override
	public final Object write(Object v) {
		return v;
	}
}
