package com.renbezo.contaxt.controller.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renbezo.contaxt.StandInTestSupport;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.standin.StandInServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.web.client.HttpClientErrorException;

@RunWith(RobolectricTestRunner.class)
public class ConditionalRequestTest {

	private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

	@Before
	public void setUp() {
		StandInTestSupport.start();
		StandInTestSupport.bindSpiceService();
		DataController.clearCaches();
		BaseRequest.setStaging(true);
		spiceManager.start(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		spiceManager.shouldStop();
	}

	/** Runs the request; answers its result, or the SpiceException it failed with. */
	private Object run(SpiceRequest<?> request) {
		// A null retry policy lets a failed request report at once instead of being tried again.
		request.setRetryPolicy(null);
		// The reference stays null until a listener callback fills it, which is the condition
		// idleUntil polls for.
		final AtomicReference<Object> answer = new AtomicReference<Object>();
		spiceManager.execute((SpiceRequest<Object>) request, new RequestListener<Object>() {
			@Override
			public void onRequestFailure(SpiceException e) {
				answer.set(e);
			}

			@Override
			public void onRequestSuccess(Object result) {
				answer.set(result);
			}
		});
		assertTrue(StandInTestSupport.idleUntil(() -> answer.get() != null, 20000));
		return answer.get();
	}

	@Test
	public void conditionalGetKeepsTheCachedObjectUntilItChanges() {
		String token = StandInServer.addUser("Ann", "Etag", "ann.etag@example.org", "secret1");
		DataController.setAccessToken(token);
		User me = (User) run(new MeGetRequest(null));

		// Passing the user just fetched makes the request conditional; an unchanged server answer
		// must hand back that very instance.
		assertSame(me, run(new MeGetRequest(me)));

		// Changing the first name on the server makes the next conditional GET return a new object
		// with the new value.
		StandInServer.call(token, "PUT", "users/" + me.getId(), "{\"user\":{\"first_name\":\"Anna\"}}");
		User changed = (User) run(new MeGetRequest(me));
		assertNotSame(me, changed);
		assertEquals("Anna", changed.getFirstName());
	}

	@Test
	public void aBadTokenIsRefusedWith401() {
		DataController.setAccessToken("no-such-token");
		SpiceException e = (SpiceException) run(new MeGetRequest(null));
		// The failure's cause is Spring's HttpClientErrorException, which carries the HTTP status.
		assertEquals(401, ((HttpClientErrorException) e.getCause()).getStatusCode().value());
	}
}
