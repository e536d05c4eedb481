package com.renbezo.contaxt.surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.StandInTestSupport;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.controller.ws.WebSocketController;
import com.renbezo.contaxt.model.Contaxt;
import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.model.wrapper.ContaxtWrapper;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.ContaxtActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Ann (signed in on this device) and Bob (another device, through StandInServer.call) attend one
 * contaxt (after meet()); opens it, its surveys list and its chat the way the user gets there.
 */
abstract class SurveyTestBase {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	String ann;
	String bob;
	Contaxt contaxt;

	@Before
	public void bindSpiceService() {
		StandInTestSupport.bindSpiceService();
	}

	void meet() throws Exception {
		StandInTestSupport.start();
		DataController.clearCaches();
		WebSocketController.close();
		long n = System.nanoTime();
		ann = StandInServer.addUser("Ann", "Survey", "ann.survey" + n + "@example.org", "secret1");
		bob = StandInServer.addUser("Bob", "Survey", "bob.survey" + n + "@example.org", "secret2");
		Map<?, ?> created = (Map<?, ?>) json(ann, "POST", "contaxts", "{\"contaxt\":{\"title\":\"Poll team\"}}").get("contaxt");
		StandInServer.call(bob, "POST", "contaxts/" + created.get("code") + "/attendances", null);
		contaxt = MAPPER.readValue(StandInServer.call(ann, "GET", "contaxts/" + created.get("id"), null).body, ContaxtWrapper.class).getContaxt();
		DataController.setAccessToken(ann);
		DataController.setMe(MAPPER.readValue(StandInServer.call(ann, "GET", "me", null).body, User.class));
	}

	/** One request from the given user's device; its JSON answer. */
	static Map<?, ?> json(String token, String method, String path, String body) throws Exception {
		return MAPPER.readValue(StandInServer.call(token, method, path, body).body, Map.class);
	}

	/** Makes a survey (started if asked) from the given user's device; returns its id. */
	int survey(String token, String title, String type, boolean start, String... options) throws Exception {
		String attributes = "";
		for (String option : options) {
			attributes += (attributes.isEmpty() ? "" : ",") + "{\"title\":\"" + option + "\"}";
		}
		Map<?, ?> survey = (Map<?, ?>) json(token, "POST", "surveys", "{\"survey\":{\"contaxt_id\":" + contaxt.getId() + ",\"title\":\""
				+ title + "\",\"survey_type\":\"" + type + "\",\"survey_options_attributes\":[" + attributes + "]}}").get("survey");
		if (start) {
			StandInServer.call(token, "POST", "surveys/" + survey.get("id") + "/start", null);
		}
		return (Integer) survey.get("id");
	}

	/** Field key of each option of the survey, as the given user's device reads it from the server. */
	static List<Object> options(String token, int id, String key) throws Exception {
		List<Object> values = new ArrayList<Object>();
		for (Object option : (List<?>) ((Map<?, ?>) json(token, "GET", "surveys/" + id, null).get("survey")).get("survey_options")) {
			values.add(((Map<?, ?>) option).get(key));
		}
		return values;
	}

	/** Opens the contaxt as Home does (with the given push extras, if any). */
	ContaxtActivity open(Intent extras) {
		return Robolectric.buildActivity(ContaxtActivity.class, extras.putExtra("contaxt", contaxt)).setup().get();
	}

	/** Opens the contaxt, then the attachments tab, then its surveys part. */
	ContaxtActivity openSurveys() {
		ContaxtActivity activity = open(new Intent());
		activity.scrollToAttachments(null);
		await(() -> activity.findViewById(R.id.surveys_button) != null);
		activity.findViewById(R.id.surveys_button).performClick();
		return activity;
	}

	/** The rows of a list as they bind now. */
	static List<View> rowViews(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	/** The titles the surveys list shows, section headers in brackets. */
	static List<String> rows(Activity activity) {
		List<String> rows = new ArrayList<String>();
		for (View row : rowViews(activity, R.id.survey_list_view)) {
			if (row.findViewById(R.id.section_header).getVisibility() == View.VISIBLE) {
				rows.add("[" + text(row, R.id.section_header_text_view) + "]");
			}
			rows.add(text(row, R.id.title_text_view));
		}
		return rows;
	}

	/** Waits for the surveys list to show the title, taps its row and starts the screen it opens. */
	static <T extends Activity> T openRow(ContaxtActivity activity, String title, Class<T> cls) {
		await(() -> rows(activity).contains(title));
		ListView list = (ListView) activity.findViewById(R.id.survey_list_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(text(list.getAdapter().getView(i, null, list), R.id.title_text_view))) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
			}
		}
		return next(activity, cls);
	}

	/** The chat's survey messages, as their rows bind them. */
	static List<View> chatSurveys(Activity activity) {
		List<View> rows = new ArrayList<View>();
		for (View row : rowViews(activity, R.id.messages_list_view)) {
			if (row.findViewById(R.id.survey_frame).getVisibility() == View.VISIBLE) {
				rows.add(row);
			}
		}
		return rows;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Waits for the condition, failing the test when it does not come. */
	static void await(BooleanSupplier condition) {
		assertTrue(StandInTestSupport.idleUntil(condition, 20000));
	}

	/** Clicks a view of the latest dialog (an action sheet). */
	static void clickInSheet(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Starts the activity the given one started, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
