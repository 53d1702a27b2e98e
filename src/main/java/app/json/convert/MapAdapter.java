package app.json.convert;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import app.util.TypeUtils;
import org.json.alipay.b;

/**
 * Map与JSON对象互转, 键只能是字符串
 */
public final class MapAdapter implements JsonReader,JsonWriter{
	// 按声明的Map类型选择具体实现, 否则通过无参构造创建
	@SuppressWarnings("unchecked")
	private static Map<Object, Object> newMap(Class<?> rawClass) {
		// Checks whether the declared type accepts each implementation. Map and AbstractMap get a
		// HashMap, SortedMap gets a TreeMap, and ConcurrentMap gets a ConcurrentHashMap.
		if (rawClass.isAssignableFrom( HashMap.class )) {
			return new HashMap<Object, Object>();
		} else if (rawClass.isAssignableFrom( TreeMap.class )) {
			return new TreeMap<Object, Object>();
		} else if (rawClass.isAssignableFrom( ConcurrentHashMap.class )) {
			return new ConcurrentHashMap<Object, Object>();
		}
		try {
			// Any other type needs a public no-argument constructor. Interfaces and failed
			// construction become IllegalArgumentException.
			return (Map<Object, Object>) rawClass.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("create instane error, class " + rawClass.getName());
		}
	}

	@Override
	public final boolean supports(Class<?> type) {
		return Map.class.isAssignableFrom( type );
	}

	@Override
	public final Object read(Object v, Type type) {
		// Only an object of exactly class b is read. Anything else, including a subclass, gives
		// null. v must not be null.
		if( !v.getClass().equals( b.class ) ){
			return null;
		}
		final b json = (b) v;
		final Map<Object, Object> map = newMap( TypeUtils.getRawClass(type) );
		Type valueType = Object.class;
		if (type instanceof ParameterizedType) {
			// Index 1 is V in Map<K, V>. A raw Map leaves values typed as Object.
			valueType = ((ParameterizedType) type).getActualTypeArguments()[1];
		}
		final Iterator<?> keys = json.a();
		while( keys.hasNext() ){
			final String key = (String) keys.next();
			map.put( key, JsonBinder.deserialize( json.a(key), valueType ) );
		}
		return map;
	}

	@Override
	public final Object write(Object v) {
		// A TreeMap gives a stable key order in the output.
		final Map<String, Object> map = new TreeMap<String, Object>();
		for( Map.Entry<?, ?> entry : ((Map<?, ?>) v).entrySet() ){
			// A null or non-string key fails the whole write, because JSON object keys are
			// strings.
			if( !(entry.getKey() instanceof String) ){
				throw new IllegalArgumentException("Map key must be String!");
			}
			map.put( (String) entry.getKey(), JsonSerializer.toJsonValue( entry.getValue() ) );
		}
		return map;
	}
}
