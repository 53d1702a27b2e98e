package app.json.convert;

import java.lang.reflect.Type;

import app.util.TypeUtils;

/**
 * 基础类型原样返回
 */
public final class PrimitiveAdapter implements JsonReader,JsonWriter{
	@Override
	public final boolean supports(Class<?> type) {
		// The same check chooses both reading and writing of simple values.
		return TypeUtils.isSimpleType( type );
	}
	
	@Override
	public final Object read(Object v, Type type) {
		// Values pass through unchanged, with no numeric conversion toward the target type.
		return v;
	}
	
	@Override
	public final Object write(Object v) {
		return v;
	}
}
