package com.renbezo.contaxt.controller.ws;

import com.renbezo.contaxt.model.Message;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

/**
 * WebSocket Controller 
 * 
 * The WebSocketController holds the designated WebSocketClient.
 * It uses the ContaxtServer WebSocket Rails API
 * 
 */
public class WebSocketController {
	/**
	 * static url to access the production contaxt server
	 */
	final static String productionUrl = "wss://api.chatservice.example/websocket";
	/**
	 * static url to access the staging contaxt server 
	 */
	final static String stagingUrl = "ws://staging.chatservice.example:84/websocket";
	
	/**
	 * String sent to authorize the session when the socket is opened
	 * needs accessToken in it
	 */
	String accessResponse;
	/**
	 * String to respond to any ping
	 * needs connectionId in it
	 */
	String pingResponse;
	/**
	 * the connection id delivered by the client connected event
	 */
	String connectionId;
	/**
	 * a single instance of the connectionController
	 */
	private static WebSocketController singleton;
	/** 
	 * the ContaxtMessageListener is called with the newly arrived message object
	 */
	WeakReference<WebSocketContaxtMessageListener> contaxtMessageListener;
	/**
	 * global socket client that handles the whole websocket connection
	 */
	WebSocketClient webSocketClient;
	/**
	 * Jackson ObjectMapper 
	 * used to parse the event arrays
	 */
	static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * has been set to true by the client connected event
	 */
	boolean isConnected = false;
	
	/**
	 * true to use the staging server (ws), false to use the production server (wss)
	 */
	boolean isStaging = false;
	
	/**
	 * initialize the controller class with the secret accessToken
	 */
	private WebSocketController(String accesToken, boolean isStaging){
		// isStaging must be set before connect(), which picks the server URL from it.
		this.isStaging = isStaging;
		// Built before connect() so onOpen can send it as soon as the socket opens.
		accessResponse = sessionAuthorizeString(accesToken);
		connect();
	}

	/**
	 * initialize the controller from app context
	 */
	public static void init (String accessToken, boolean isStaging){
		// A new controller is built only when none exists or the current one has not yet received
		// client_connected. A connected instance keeps its first token and server choice.
		if(singleton==null || !singleton.isConnected){
			// A controller still connecting is closed before it is replaced.
			if(singleton!=null){
				singleton.disconnect();
			}
			singleton = new WebSocketController(accessToken, isStaging);
		}
	}

	/**
	 * close the websocket connection
	 */
	public static void close(){
		if(singleton!=null){
			singleton.disconnect();
			singleton = null;
		}
	}

	/**
	 * connect the websocket rails client
	 */
	private void connect(){
		final URI uri;
		
		try {
			uri = new URI(isStaging ? stagingUrl : productionUrl);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return;
		}

		//create web socket client for the server uri
		webSocketClient = new WebSocketClient(uri){

			@Override
			public void onOpen(ServerHandshake handshakeData) {	
				//send authorize string
				webSocketClient.send(accessResponse);
			}

			@Override
			public void onMessage(String message) {
				
				//decode any event that is submitted by server
				JsonArrayList eventArray = null;
				try {
					// Each frame is a JSON array of events. Frames that fail to parse leave
					// eventArray null and are dropped silently.
					eventArray = mapper.readValue(message,  JsonArrayList.class);
				} catch (JsonGenerationException e) {
				} catch (JsonMappingException e) {
				} catch (IOException e) {
				}

				if(eventArray!=null){	
					// Only the first event of a frame is read. Each event is an array of the event
					// name followed by a payload map.
					List<Object> event = (List<Object>) eventArray.get(0);
					String eventName = (String) event.get(0);

					//all pings will answer with a ping response message
					if("websocket_rails.ping".equals(eventName)){
						// Pings that arrive before client_connected go unanswered, because
						// pingResponse is built from the connection id.
						if(connectionId!=null){
							webSocketClient.send(pingResponse);
						}
					}
					else{		
						// Every event other than a ping is expected to carry a payload map with a
						// data entry.
						Map<String, Object> data = (Map<String, Object>) ((Map<String, Object>)event.get(1)).get("data");

						if("client_connected".equals(eventName)){
							//handle client connected event
							isConnected = true;
							connectionId = (String) data.get("connection_id");
							// The pong string is built once per connection from this id and reused
							// for every ping.
							pingResponse = pongString(connectionId);

							if(contaxtMessageListener != null && contaxtMessageListener.get()!=null){
								contaxtMessageListener.get().onConnected();
							}
						}
						else if("message.new".equals(eventName)){
							Message chatMessage = null;
						    
							try {
								//convert to string and then to object
								String jsonString = mapper.writeValueAsString(data.get("message"));
								chatMessage = mapper.readValue(jsonString, Message.class);
							} catch (JsonGenerationException e) {} 
							  catch (JsonMappingException e) {} 
							  catch (IOException e) {}
							  
							if(contaxtMessageListener != null && contaxtMessageListener.get()!=null){
								contaxtMessageListener.get().onMessageReceived(chatMessage);
							}						
						}
					}
				}
			}
			@Override
			public void onClose(int code, String reason, boolean remote) {
				// Any close or error drops the listener and the singleton, so init() must be
				// called again to reconnect.
				WebSocketController.this.disconnect();
			}

			@Override
			public void onError(Exception ex) {
				WebSocketController.this.disconnect();
			}
		};


		// Only a wss URL gets a TLS socket. The staging ws URL keeps the plain socket.
		if(uri.getScheme().equalsIgnoreCase("wss")){
			//TODO Check security!
			SSLContext sslContext = null;

			try {
				sslContext = SSLContext.getInstance( "TLS" );
			} catch (NoSuchAlgorithmException e1) {}


			try {
				// Null key managers, trust managers and random source select the platform
				// defaults.
				sslContext.init(null, null, null );
			} catch (KeyManagementException e1) {}

			SSLSocketFactory factory = sslContext.getSocketFactory();

			try {
				// The socket has to be set before connect() below, or the client opens its own
				// plain socket.
				webSocketClient.setSocket(factory.createSocket());
			} catch (IOException e1) {}
		}

		webSocketClient.connect();

	}
	
	/**
	 * disconnect the websocket and set singleton instance to null again
	 */
	private void disconnect(){
		//close the client, also while it is still connecting
		if(webSocketClient != null && webSocketClient.getConnection() != null){
			// close(int) also stops a socket that is still connecting, which close() skips.
			webSocketClient.close(CloseFrame.NORMAL);
		}
		
		// The listener is notified before the reference is dropped.
		if(contaxtMessageListener != null && contaxtMessageListener.get()!=null){
			contaxtMessageListener.get().onDisconnected();
		}
		
		//this will set all listener to null
		contaxtMessageListener = null;
		
		//take care the singleton instance is constructed again; a replaced controller closing late
		//leaves its successor alone
		if(singleton == this){
			singleton = null;
		}
	}

	/** set the message listener that is called with new messages */
	public static void setContaxtMessageListener(WebSocketContaxtMessageListener listener){
		if(singleton!=null && listener != null){
			// Held weakly, so the controller does not keep the listener alive. Ignored when no
			// controller exists yet.
			singleton.contaxtMessageListener = new WeakReference<WebSocketContaxtMessageListener>(listener);
		}
	}
	
	/** remove the message listener */
	public static void removeContaxtMessageListener(WebSocketContaxtMessageListener listener){
		if(singleton != null && singleton.contaxtMessageListener != null
				&& singleton.contaxtMessageListener.get() == listener){
			singleton.contaxtMessageListener = null;
		}
	}
	
    /**
     * The data string that will be sent to the server when first connecting
     *
     * has accessToken as variable part
     */
	private String sessionAuthorizeString(String accessToken) {
		// The token is inserted verbatim. For example, token abc gives ["session.authorize",
		// {"data": {"user_access_token": "abc"}}].
		return "[\"session.authorize\", {\"data\": {\"user_access_token\": \""+accessToken+"\"}}]";
	}
	
	/**
	 * the string that will be sent when responding to a ping
	 */
	private String pongString(String connectionId){
		// For example, id 42 gives ["websocket_rails.pong", {"data": {"connection_id": "42"}}].
		return "[\"websocket_rails.pong\", {\"data\": {\"connection_id\": \""+connectionId+"\"}}]";
	}
	
	
	/**
	 * Indicates whether the singleton object is connected to the ContaxtServer with WebSocketRails Authorization passed
	 */
	public static boolean isConnected(){
		// Returns false when no controller exists, including after any disconnect.
		return singleton!=null?singleton.isConnected:false;
	}
	
}
