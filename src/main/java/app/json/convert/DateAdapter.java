/*
 * Maps Date to and from its millisecond timestamp. read requires v to be a Long, and write returns
 * getTime().
 */
package app.json.convert;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * 日期与毫秒时间戳互转
 */
public final class DateAdapter implements JsonReader , JsonWriter{

	@Override
	public final boolean supports(Class<?> type) {
		return Date.class.isAssignableFrom( type );
	}

	@Override
	public final Object read(Object v, Type type) {
		return new Date(((Long)v));
	}

	@Override
	public final Object write(Object v) {
		return ((Date)v).getTime();
	}
}
