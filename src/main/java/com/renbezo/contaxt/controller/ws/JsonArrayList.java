package com.renbezo.contaxt.controller.ws;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * WebSocket Json array array list wrapper 
 * Used to parse the event arrays from websocket
 * 
 */
public class JsonArrayList extends ArrayList<Object> implements Serializable{

	/**
	 * simple eclipse serial version id
	 */
	private static final long serialVersionUID = 1L;

}
