/*
 * Converts Collection types. read creates a collection that fits the declared type, then fills it
 * with elements deserialized through JsonBinder using the first type argument. write flattens any
 * Iterable into a List of converted values. In newCollection the implementation checks run in
 * order, so a declared interface gets the first listed class it can hold.
 */
package app.json.convert;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

import app.util.TypeUtils;
import org.json.alipay.a;

/**
 * 集合转换
 */
public final class CollectionAdapter implements JsonReader,JsonWriter{
	// 按声明的集合类型选择具体实现, 否则通过无参构造创建
	@SuppressWarnings({"rawtypes","unchecked"})
	private static Collection<Object> newCollection(Class<?> rawClass, Type type) {
		Collection collection;
		// Each check asks whether the declared type can hold the candidate class. So Collection
		// and Set get a HashSet, SortedSet gets a TreeSet, and List gets an ArrayList.
		if (rawClass == AbstractCollection.class) {
			collection = new ArrayList<Object>();
		} else if (rawClass.isAssignableFrom( HashSet.class )) {
			collection = new HashSet<Object>();
		} else if (rawClass.isAssignableFrom( LinkedHashSet.class )) {
			collection = new LinkedHashSet<Object>();
		} else if (rawClass.isAssignableFrom( TreeSet.class )) {
			collection = new TreeSet<Object>();
		} else if (rawClass.isAssignableFrom( ArrayList.class )) {
			collection = new ArrayList<Object>();
		} else if (rawClass.isAssignableFrom( EnumSet.class )) {
			Type itemType;
			if (type instanceof ParameterizedType) {
				itemType = ((ParameterizedType) type).getActualTypeArguments()[0];
			} else {
				itemType = Object.class;
			}
			collection = EnumSet.noneOf((Class) itemType);
		} else {
			try {
				// Any other type, such as a concrete class, needs an accessible no-argument
				// constructor; if creation fails, IllegalArgumentException is thrown.
				collection = (Collection<Object>) rawClass.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException("create instane error, class " + rawClass.getName());
			}
		}
		return collection;
	}
	
	@Override
	public final boolean supports(Class<?> type) {
		return Collection.class.isAssignableFrom(type);
	}

	@Override
	public final Object read(Object v, Type type) {
		if( !v.getClass().equals( a.class ) ){
			return null;
		}
		final Class<?> rawClass = TypeUtils.getRawClass(type);
		a jsonArray = (a) v;
		// The collection is created before the type-argument check below, so newCollection runs
		// even for a raw type.
		Collection<Object> collection = newCollection( rawClass, type);
		// Element types come only from a ParameterizedType, so a raw type such as plain List is
		// rejected with IllegalArgumentException.
		if( type instanceof ParameterizedType ){
			final Type itemType = ((ParameterizedType) type).getActualTypeArguments()[0];
			for (int i = 0; i < jsonArray.a(); i++) {
				collection.add( JsonBinder.deserialize( jsonArray.a(i), itemType ) );
			}
		}else{
			throw new IllegalArgumentException("Does not support the implement for generics.");
		}
		return collection;
	}

	@Override
	public final Object write(Object v) {
		final List<Object> list = new ArrayList<>();
		// Each element goes through JsonSerializer, so nested collections and objects become lists
		// and maps in turn.
		for( Object o : (Iterable<?>)v ){
			list.add( JsonSerializer.toJsonValue( o ) );
		}
		return list;
	}
}
