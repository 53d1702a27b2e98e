/*
 * Reads any declared Set type as a HashSet of elements deserialized through JsonBinder. It only
 * reads, so writing a set goes through CollectionAdapter.
 */
package app.json.convert;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.alipay.a;

/**
 * JSON数组转换为HashSet
 */
public final class SetAdapter implements JsonReader {
	
	@Override
	public final boolean supports(Class<?> type) {
		return Set.class.isAssignableFrom( type );
	}

	@Override
	public final Object read(Object v, Type type) {
		if( !v.getClass().equals( a.class ) ){
			return null;
		}
		a jsonArray = (a)v;
		// A HashSet is built whatever Set subtype is declared, so duplicates collapse and element
		// order is lost.
		Collection<Object> collection = new HashSet<Object>();
		// Without a type argument, elements are deserialized as Object.
		Type itemType = Object.class;
		if (type instanceof ParameterizedType) {
			itemType = ((ParameterizedType) type).getActualTypeArguments()[0];
		}
		for (int i = 0; i < jsonArray.a(); i++) {
			collection.add( JsonBinder.deserialize( jsonArray.a(i), itemType ) );
		}
		return collection;
	}
}
