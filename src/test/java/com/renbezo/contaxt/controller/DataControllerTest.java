/*
 * Tests that DataController keeps the signed-in session and per-contaxt data across a fresh init,
 * and what clearCaches drops or keeps. Each test fills DataController's static maps and fields,
 * saves where needed, then calls init with the Robolectric application so the values must come
 * back from storage and not from memory. The third test writes a broken entry straight into the
 * "contaxt" shared preferences to check that loading carries on past it.
 */
package com.renbezo.contaxt.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renbezo.contaxt.model.Contaxt;
import com.renbezo.contaxt.model.Message;
import com.renbezo.contaxt.model.User;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataControllerTest {

	@Test
	public void sessionSurvivesANewInit() {
		Context context = RuntimeEnvironment.getApplication();
		User me = new User();
		me.setId(7);
		me.setEmail("ann@example.org");
		Contaxt contaxt = new Contaxt();
		contaxt.setId(3);
		contaxt.setTitle("Team");
		DataController.setAccessToken("token-1");
		DataController.setMe(me);
		DataController.getContaxtMap().put(3, contaxt);
		// The map is saved and then emptied in memory, so the title can only be found again at the
		// end if init reads it back from storage.
		DataController.saveContaxtMap();
		DataController.getContaxtMap().clear();

		DataController.init(context);

		assertEquals("token-1", DataController.getAccessToken());
		assertTrue(DataController.isLoggedIn());
		assertEquals("ann@example.org", DataController.getMe().getEmail());
		assertEquals("Team", DataController.getContaxtMap().get(3).getTitle());
	}

	@Test
	public void clearCachesDropsTheSessionAndKeepsTheDevice() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DataController.setRegId("reg-1");
		DataController.setLoginEmail("ann@example.org");
		DataController.setAccessToken("token-1");
		DataController.setMe(new User());
		DataController.getContaxtMap().put(3, new Contaxt());
		DataController.saveContaxtMap();
		DataController.getFirstMessageIdsMap().put(3, 40);
		// Two files go into the cache directory; clearCaches must delete the JPEG and leave the
		// text file, as the last two assertions check.
		File image = new File(context.getCacheDir(), "avatar.jpg");
		File other = new File(context.getCacheDir(), "notes.txt");
		image.createNewFile();
		other.createNewFile();

		DataController.clearCaches();
		DataController.init(context);

		assertFalse(DataController.isLoggedIn());
		assertNull(DataController.getMe());
		assertTrue(DataController.getContaxtMap().isEmpty());
		assertEquals("reg-1", DataController.getRegId());
		assertEquals("ann@example.org", DataController.getLoginEmail());
		// The id 40 was put without a save call, yet it must still be there after clearCaches and
		// init, like the registration id and login email.
		assertEquals(Integer.valueOf(40), DataController.getFirstMessageIdsMap().get(3));
		assertFalse(image.exists());
		assertTrue(other.exists());
	}

	@Test
	public void anEntryThatCannotBeParsedLeavesTheLaterOnesLoaded() {
		Context context = RuntimeEnvironment.getApplication();
		Message unsent = new Message();
		unsent.setBody("Not sent yet");
		DataController.getUnsentMessagesMap().put(3, unsent);
		DataController.saveUnsentMessagesMap();
		DataController.getFirstMessageIdsMap().put(3, 40);
		DataController.saveFirstMessageIdsMap();
		DataController.getUnsentMessagesMap().clear();
		DataController.getFirstMessageIdsMap().clear();
		// A truncated JSON object under "me" cannot be parsed; the unsent message and the first
		// message id must still load despite it.
		context.getSharedPreferences("contaxt", Context.MODE_PRIVATE).edit().putString("me", "{\"id\":").commit();

		DataController.init(context);

		assertEquals("Not sent yet", DataController.getUnsentMessagesMap().get(3).getBody());
		assertEquals(Integer.valueOf(40), DataController.getFirstMessageIdsMap().get(3));
	}
}
