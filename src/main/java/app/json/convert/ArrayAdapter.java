/*
 * Converts between Java arrays and values for the JSON side. read builds a typed array from an
 * instance of class a, deserializing each element through JsonBinder. write turns each element
 * into a List entry through JsonSerializer.
 */
package app.json.convert;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.alipay.a;

/**
 * 数组转换
 */
public final class ArrayAdapter implements JsonReader,JsonWriter{

	@Override
	public final boolean supports(Class<?> type) {
		return type.isArray();
	}

	@Override
	public final Object read(final Object v, final Type type) {
		// Any value whose class is not exactly a yields null, so JsonBinder moves on to its next
		// reader.
		if( !v.getClass().equals( a.class ) ){
			return null;
		}
		final a jsonArray = (a)v;
		if( type instanceof GenericArrayType ){
			throw new IllegalArgumentException("Does not support generic array!");
		}else{
			Class<?> componentClass = ((Class<?>)type).getComponentType();
			final int len = jsonArray.a();
			// The component class fixes the array's type. For int[], Array.set unboxes each
			// deserialized Integer into an int slot.
			final Object array = Array.newInstance( componentClass , len );
			for( int i=0;i<len;i++ ){
				final Object o = jsonArray.a( i );
				Object item = JsonBinder.deserialize( o , componentClass );
				Array.set( array, i , item);
			}
			return array;
		}
	}

	@Override
	public final Object write(Object v) {
		// Array.get also boxes the items of primitive arrays such as int[].
		final List<Object> list = new ArrayList<>();
		for( int i=0;i<Array.getLength( v );i++ ){
			list.add( JsonSerializer.toJsonValue( Array.get( v , i ) ) );
		}
		return list;
	}
}
