/*
 * STAND-IN for the app's own server (REST on port 80, websocket on port 84), which can't be had.
 * Not part of the app; compiled with the tests. This file: JSON helpers (Jackson 1.9).
 */
package com.renbezo.contaxt.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

final class Json {

	static final ObjectMapper MAPPER = new ObjectMapper();

	private Json() {
	}

	/** An ordered map from key/value pairs; null values are left out. */
	static Map<String, Object> obj(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			if (keyValues[i + 1] != null) {
				map.put((String) keyValues[i], keyValues[i + 1]);
			}
		}
		return map;
	}

	static byte[] bytes(Object value) {
		try {
			return MAPPER.writeValueAsBytes(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String string(Object value) {
		return new String(bytes(value), StandardCharsets.UTF_8);
	}

	static Object parse(byte[] body) {
		if (body == null || body.length == 0) {
			return null;
		}
		try {
			return MAPPER.readValue(body, Object.class);
		} catch (IOException e) {
			throw ApiException.error(400, "The request body is not valid JSON.");
		}
	}

	static Object parse(String text) {
		return parse(text == null ? null : text.getBytes(StandardCharsets.UTF_8));
	}

	/** The request body as a JSON object; an empty body gives an empty map. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> parseObject(byte[] body) {
		Object value = parse(body);
		if (value == null) {
			return new LinkedHashMap<>();
		}
		if (!(value instanceof Map)) {
			throw ApiException.error(400, "The request body must be a JSON object.");
		}
		return (Map<String, Object>) value;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Map<String, Object> from, String key) {
		Object value = from == null ? null : from.get(key);
		return value instanceof Map ? (Map<String, Object>) value : null;
	}

	static List<?> list(Map<String, Object> from, String key) {
		Object value = from == null ? null : from.get(key);
		return value instanceof List ? (List<?>) value : null;
	}

	static String str(Map<String, Object> from, String key) {
		Object value = from == null ? null : from.get(key);
		return value == null ? null : value.toString();
	}

	static Boolean bool(Map<String, Object> from, String key) {
		Object value = from == null ? null : from.get(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof String) {
			return Boolean.valueOf((String) value);
		}
		return null;
	}

	static Integer integer(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			try {
				return Integer.valueOf(((String) value).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	static List<Integer> integers(List<?> values) {
		List<Integer> result = new ArrayList<>();
		if (values != null) {
			for (Object value : values) {
				Integer i = integer(value);
				if (i != null) {
					result.add(i);
				}
			}
		}
		return result;
	}
}
