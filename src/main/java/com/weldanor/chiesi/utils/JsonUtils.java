package com.weldanor.chiesi.utils;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Binds JSON text to the entities; fields the entity lacks are ignored.
 */
public class JsonUtils {

	private static final ObjectMapper MAPPER = new ObjectMapper().configure(
			DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/** Returns null when the text is empty or does not parse as a cls. */
	public static <T> T parseJson(Class<T> cls, String json) {
		try {
			return MAPPER.readValue(json, cls);
		} catch (Exception e) {
			LogUtils.e("JsonUtils", "cannot parse " + cls.getSimpleName(), e);
			return null;
		}
	}
}
