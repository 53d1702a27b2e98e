/*
 * Turns Java objects into JSON text in two steps. toJsonValue offers the object to the writers in
 * order and returns plain values, Lists or Maps; writers build these by calling toJsonValue on
 * their parts. toJson then renders that result according to its class.
 */
package app.json.convert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.util.TypeUtils;
import org.json.alipay.a;
import org.json.alipay.b;

/**
 * 用于将对象转换为JSON内容<br>
 * 对象包括:<br>
 * 基础类型:(Number,String,Date)<br>
 * Enum<br>
 * 标准集合数组:Set,List,Array<br>
 * POJO:任何自定义Pojo对象<br>
 */
public final class JsonSerializer {
	private static List<JsonWriter> writers = new ArrayList<>();
	
	// 按顺序尝试, 第一个返回非null结果的转换器生效
	static{
		writers.add( new PrimitiveAdapter() );
		writers.add( new EnumAdapter() );
		writers.add( new DateAdapter() );
		writers.add( new MapAdapter() );
		
		writers.add( new CollectionAdapter() );
		writers.add( new ArrayAdapter() );
		// ObjectAdapter accepts every class and its write returns a map, so it takes whatever the
		// earlier writers skip.
		writers.add( new ObjectAdapter() );
	}
	
	@SuppressWarnings("unchecked")
	public static String toJson(Object v){
		if( v == null ){
			return null;
		}
		final Object jsonValue = toJsonValue(v);
		// A result whose class TypeUtils treats as simple is rendered from its toString text
		// through b.c.
		if( TypeUtils.isSimpleType( jsonValue.getClass() ) ){
			return b.c( jsonValue.toString() );
		}else if( Collection.class.isAssignableFrom( jsonValue.getClass() ) ){
			return new a( (List<Object>)jsonValue ).toString();
		}else if( Map.class.isAssignableFrom( jsonValue.getClass() ) ){
			return new b( (Map<Object, Object>)jsonValue ).toString();
		}else{
			throw new IllegalArgumentException("Unsupported Class : "+jsonValue.getClass());
		}
	}
	
	public static Object toJsonValue(Object v){
		// A null element of a collection or array comes back as null in its list.
		if( v == null ){
			return null;
		}
		final Iterator<JsonWriter> i = writers.iterator();
		while( i.hasNext() ){
			final JsonWriter writer = i.next();
			if( writer.supports( v.getClass() ) ){
				Object r = writer.write( v );
				if( r != null ){
					return r;
				}
			}
		}
		throw new IllegalArgumentException("Unsupported Class : "+v.getClass());
	}
}
