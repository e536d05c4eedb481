package com.renbezo.contaxt.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * HashMap for raw responses parsed by jackson.
 */
public class ResponseMap extends HashMap<String, Object> implements Serializable {

	/**
	 * A named subclass gives Jackson a concrete map type for untyped responses.
	 */
	private static final long serialVersionUID = 1L;
}
