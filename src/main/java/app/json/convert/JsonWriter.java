/*
 * Contract for writers: supports filters by runtime class, and a null from write hands the value
 * to the next writer.
 */
package app.json.convert;

/**
 * Java Object转换为JsonValue内容
 */
public interface JsonWriter {
	public boolean supports( Class<?> type );

	public Object write( Object v );
}
