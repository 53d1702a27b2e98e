/*
 * Maps plain objects to and from key-value data by reflection over declared fields, walking from
 * the concrete class up through each superclass until Object. read creates the target with its
 * no-argument constructor and sets each non-static field for which json.b(fieldName) is true,
 * converting through JsonBinder with the field's generic type. write collects non-null field
 * values, converted through JsonSerializer, into a TreeMap keyed by field name. Both methods
 * rethrow any reflective failure unchanged via Lombok.sneakyThrow.
 */
package app.json.convert;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

import app.util.TypeUtils;
import lombok.Lombok;
import org.json.alipay.b;

/**
 * POJO与JSON对象互转, 通过反射逐层读写包括父类在内的字段
 */
public final class ObjectAdapter implements JsonReader,JsonWriter{
	
	@Override
	public final boolean supports(Class<?> type) {
		// Accepts every class. Since write never returns null, any writer placed after this one
		// would never run.
		return true;
	}
	
	@Override
	public final Object read(final Object v, Type type) {
		if( !v.getClass().equals( b.class ) ){
			return null;
		}
		final b json = (b) v;
		final Class<?> rawClass = TypeUtils.getRawClass( type );
		try {
			final Object target = rawClass.newInstance();
			Class<?> clazz = rawClass;
			// A field name declared in both a subclass and its superclass is set at each level
			// from the same key.
			while( !clazz.equals( Object.class ) ){
				final Field[] fields = clazz.getDeclaredFields();
				if (fields != null && fields.length > 0) {
					for( Field field : fields ){
						final String fieldName = field.getName();
						final Type fieldType = field.getGenericType();
						// Fields with no key in the JSON keep the value set by the constructor;
						// static fields belong to the class, not to the object, and are not read.
						if( json.b( fieldName ) && !Modifier.isStatic( field.getModifiers() ) ){
							field.setAccessible(true);
							field.set( target, JsonBinder.deserialize( json.a(fieldName) , fieldType ) );
						}
					}
				}
				clazz = clazz.getSuperclass();
			}
			return target;
		}catch (Throwable ex) {
			throw Lombok.sneakyThrow(ex);
		}
	}

	@Override
	public final Object write(final Object v) {
		try {
			// TreeMap orders keys by field name. If a superclass declares a field with the same
			// name, its non-null value replaces the subclass's because it is put later.
			final Map<String, Object> map = new TreeMap<String, Object>();
			Class<?> clazz = v.getClass();
			while( !clazz.equals( Object.class ) ){
				final Field[] fields = clazz.getDeclaredFields();
				if (fields != null && fields.length > 0) {
					for( Field field : fields ){
						Object fieldValue = null;
						// 跳过内部类对外部类实例的引用, and static fields, which belong to the class
						if (field != null && v != null && !"this$0".equals(field.getName()) && !Modifier.isStatic(field.getModifiers())) {
							final boolean oldAccessible = field.isAccessible();
							field.setAccessible(true);
							final Object value = field.get(v);
							if (value != null) {
								field.setAccessible(oldAccessible);
								fieldValue = JsonSerializer.toJsonValue(value);
							}
						}
						if (fieldValue != null) {
							map.put(field.getName(), fieldValue);
						}
					}
				}
				clazz = clazz.getSuperclass();
			}
			return map;
		}catch( Throwable ex ){
			throw Lombok.sneakyThrow(ex);
		}
	}
}
