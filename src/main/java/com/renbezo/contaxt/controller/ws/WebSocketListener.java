/*
 * Connection lifecycle callbacks, fired after client_connected and on each disconnect.
 */
package com.renbezo.contaxt.controller.ws;

public interface WebSocketListener {
	void onConnected();
	void onDisconnected();

}
