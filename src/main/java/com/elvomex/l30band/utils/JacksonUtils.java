/*
 * Turns an object into a JSON string with a single lazily created ObjectMapper. A failure is
 * rethrown as an unchecked IllegalArgumentException.
 */
package com.elvomex.l30band.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/** One shared Jackson mapper: beans to JSON through their getters. */
public class JacksonUtils {
	private static JacksonUtils instance;
	private final ObjectMapper mapper = new ObjectMapper();

	/**
	 * The method is synchronized, so threads racing on the first call still get one instance.
	 */
	public static synchronized JacksonUtils shareJacksonUtils() {
		if (instance == null) {
			instance = new JacksonUtils();
		}
		return instance;
	}

	public String parseObj2Json(Object obj) {
		try {
			return mapper.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
