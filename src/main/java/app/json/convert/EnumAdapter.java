/*
 * Converts enums by constant name. write emits name(), and read looks up the constant with
 * Enum.valueOf on v's text, which throws IllegalArgumentException for an unknown name.
 */
package app.json.convert;

import java.lang.reflect.Type;

/**
 * 枚举与名称互转
 */
public final class EnumAdapter implements JsonReader,JsonWriter{

	@SuppressWarnings({"rawtypes","unchecked"})
	@Override
	public final Object read(Object v, Type type) {
		return Enum.valueOf( (Class)type , v.toString() );
	}

	@Override
	public final boolean supports(Class<?> type) {
		return Enum.class.isAssignableFrom( type );
	}

	@Override
	public final Object write(Object v) {
		return ((Enum<?>)v).name();
	}
}
