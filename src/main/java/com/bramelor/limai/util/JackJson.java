package com.bramelor.limai.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

/**
 * JSON text to maps through Jackson.
 */
public class JackJson {

	/**
	 * One mapper serves all calls; it is never reconfigured after creation.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Parses a JSON object into nested maps and lists; throws on text that is not JSON.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> buildObjectMap(String json) throws Exception {
		// JSON whose top level is an array or a plain value cannot become a Map and throws.
		return mapper.readValue(json, Map.class);
	}
}
