/*
 * Turns parsed JSON values into Java objects of a requested Type by offering each value to a
 * fixed, ordered list of readers. fromJson parses text first and then calls deserialize. The
 * readers also call deserialize back for nested elements and fields, so conversion recurses
 * through the same list.
 */
package app.json.convert;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util.TypeUtils;
import org.json.alipay.a;
import org.json.alipay.b;
import org.json.alipay.c;

/**
 * 用于将JsonValue内容转换为Java Object<br>
 * JSONObject--->Object(POJO,Map)<br>
 * JSONArray--->Object(Array,Set,Collection)<br>
 * 基础类型--->Object(Number,String,Date)
 */
public final class JsonBinder {
	static List<JsonReader> readers;
	
	// 按顺序尝试, 第一个返回非null结果的转换器生效
	static{
		readers = new ArrayList<>();
		readers.add( new PrimitiveAdapter() );
		readers.add( new EnumAdapter() );
		readers.add( new DateAdapter() );
		readers.add( new MapAdapter() );
		// SetAdapter sits before CollectionAdapter, so a value of class a read for a declared Set
		// becomes a HashSet. ObjectAdapter accepts every class and stays last.
		readers.add( new SetAdapter() );
		
		readers.add( new CollectionAdapter() );
		readers.add( new ArrayAdapter() );
		readers.add( new ObjectAdapter() );
	}
	
	public static final <T> T deserialize(final Object jsonValue, final Type type){
		// The raw class chooses the reader, while the full type is passed to read so type
		// arguments stay available.
		final Class<?> rawClass = TypeUtils.getRawClass( type );
		final Iterator<JsonReader> i = readers.iterator();
		while( i.hasNext() ){
			JsonReader reader = i.next();
			if( reader.supports( rawClass ) ){
				final Object r = reader.read( jsonValue , type );
				if( r != null ){
					@SuppressWarnings("unchecked")
					final T t = (T)r;
					return t;
				}
			}
		}
		// Null when no supporting reader returns a result.
		return null;
	}
	
	public static final Object fromJson(final String json, final Type type){
		if( json == null || json.length() == 0 ){
			return null;
		}
		final String v = json.trim();
		Object jsonValue = null;
		// Bracket, brace or quote delimited text is parsed; any other trimmed text is passed on as
		// a plain string.
		if( v.startsWith("[") && v.endsWith("]") ){
			jsonValue = new a( v );
		}else if( v.startsWith("{") && v.endsWith("}") ){
			jsonValue = new b( v );
		}else if( v.length() > 1 && v.startsWith("\"") && v.endsWith("\"") ){
			jsonValue = new c( v ).d();
		}else{
			return deserialize( v , type );
		}
		return deserialize( jsonValue , type );
	}
}
