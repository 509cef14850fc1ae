package com.taldario.android.util;

import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Reads JSON text into a T with Jackson; unknown properties are skipped.
 */
public class JsonHelper<T> {
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public T fromJsonByJskonType(String json, TypeReference<T> type) throws IOException {
		return MAPPER.readValue(json, type);
	}
}
