/*
 * Contract for readers: supports filters by raw class, and read returns null to hand the value on.
 */
package app.json.convert;

import java.lang.reflect.Type;

/**
 * JsonValue内容与Java Object转换
 */
public interface JsonReader {
	
	public boolean supports( Class<?> type );
	
	public Object read( Object v ,Type type);
}
