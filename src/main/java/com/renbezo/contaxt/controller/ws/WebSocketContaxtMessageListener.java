/*
 * Listener for chat messages that adds a per-message hook to the connection callbacks.
 */
package com.renbezo.contaxt.controller.ws;

import com.renbezo.contaxt.model.Message;

/**
 * WebSocket Contaxt message listener
 * 
 */
public interface WebSocketContaxtMessageListener extends WebSocketListener{
	/**
	 * WebSocketController calls this for each message.new event, and passes null when the message
	 * JSON could not be converted.
	 */
	void onMessageReceived(Message message);
}
