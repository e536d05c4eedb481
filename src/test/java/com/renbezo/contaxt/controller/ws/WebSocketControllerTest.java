package com.renbezo.contaxt.controller.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renbezo.contaxt.StandInTestSupport;
import com.renbezo.contaxt.model.Message;
import com.renbezo.contaxt.standin.StandInServer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebSocketControllerTest {

	/**
	 * A copy-on-write list lets the listener add messages while the test's wait conditions read
	 * the list.
	 */
	private final List<Message> received = new CopyOnWriteArrayList<Message>();

	private final WebSocketContaxtMessageListener listener = new WebSocketContaxtMessageListener() {
		@Override
		public void onMessageReceived(Message message) {
			received.add(message);
		}

		@Override
		public void onConnected() {
		}

		@Override
		public void onDisconnected() {
		}
	};

	@After
	public void tearDown() {
		WebSocketController.removeContaxtMessageListener(listener);
		WebSocketController.close();
	}

	@Test
	public void aMessagePostedByOneUserReachesTheOther() throws Exception {
		StandInTestSupport.start();
		String ann = StandInServer.addUser("Ann", "Socket", "ann.socket@example.org", "secret1");
		String bob = StandInServer.addUser("Bob", "Socket", "bob.socket@example.org", "secret2");
		Map<?, ?> contaxt = (Map<?, ?>) new ObjectMapper().readValue(
				StandInServer.call(ann, "POST", "contaxts", "{\"contaxt\":{\"title\":\"Team\"}}").body, Map.class)
				.get("contaxt");
		// Bob joins through the contaxt's code, while messages are posted by its numeric id.
		StandInServer.call(bob, "POST", "contaxts/" + contaxt.get("code") + "/attendances", null);

		WebSocketController.close();
		WebSocketController.init(ann, true);
		WebSocketController.setContaxtMessageListener(listener);
		// Bob posts only after the server has authorized Ann's socket, so the message cannot be
		// pushed before she is connected.
		assertTrue(StandInTestSupport.idleUntilSocketAuthorized(ann, 10000));
		StandInServer.call(bob, "POST", "contaxts/" + contaxt.get("id") + "/messages", "{\"message\":{\"body\":\"Hi Ann\"}}");

		assertTrue(StandInTestSupport.idleUntil(() -> !received.isEmpty(), 10000));
		assertEquals("Hi Ann", received.get(0).getBody());
		assertEquals("Bob", received.get(0).getSender().getFirstName());

		WebSocketController.removeContaxtMessageListener(listener);
		StandInServer.call(bob, "POST", "contaxts/" + contaxt.get("id") + "/messages", "{\"message\":{\"body\":\"Still there?\"}}");
		// After the listener is removed the second message must not arrive: idleUntil has to time
		// out after 2000 ms and so answer false.
		assertFalse(StandInTestSupport.idleUntil(() -> received.size() > 1, 2000));
	}

	@Test
	public void aSecondInitBeforeTheFirstConnectsClosesTheFirstSocket() throws Exception {
		StandInTestSupport.start();
		String ann = StandInServer.addUser("Ann", "Twice", "ann.twice@example.org", "secret1");
		Object id = ((Map<?, ?>) StandInServer.call(ann, "GET", "me", null).json()).get("id");

		WebSocketController.close();
		WebSocketController.init(ann, true);
		WebSocketController.init(ann, true);
		assertTrue(StandInTestSupport.idleUntilSocketAuthorized(ann, 10000));

		// More than one entry with Ann's id within two seconds would mean the first socket stayed
		// open beside the second.
		assertFalse(StandInTestSupport.idleUntil(() -> ((List<?>) StandInServer.state().get("websocket_users")).stream()
				.filter(u -> u.toString().equals(id.toString())).count() > 1, 2000));
	}
}
