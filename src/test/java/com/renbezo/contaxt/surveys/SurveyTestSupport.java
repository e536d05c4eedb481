package com.renbezo.contaxt.surveys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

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

import org.codehaus.jackson.map.ObjectMapper;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Ann (signed in on this device, initiator) and Bob (another device, through StandInServer.call)
 * attend one contaxt; opens it and its surveys list the way the user gets there.
 */
class SurveyTestSupport {

	static final ObjectMapper MAPPER = new ObjectMapper();
	private static int count;

	String ann;
	String bob;
	Contaxt contaxt;

	SurveyTestSupport() throws Exception {
		StandInTestSupport.start();
		StandInTestSupport.bindSpiceService();
		DataController.clearCaches();
		WebSocketController.close();
		int n = ++count;
		ann = StandInServer.addUser("Ann", "Survey", "ann.survey" + n + "." + System.nanoTime() + "@example.org", "secret1");
		bob = StandInServer.addUser("Bob", "Survey", "bob.survey" + n + "." + System.nanoTime() + "@example.org", "secret2");
		Map<?, ?> created = (Map<?, ?>) json(StandInServer.call(ann, "POST", "contaxts", "{\"contaxt\":{\"title\":\"Poll team\"}}").text()).get("contaxt");
		StandInServer.call(bob, "POST", "contaxts/" + created.get("code") + "/attendances", null);
		contaxt = MAPPER.readValue(StandInServer.call(ann, "GET", "contaxts/" + created.get("id"), null).body, ContaxtWrapper.class).getContaxt();
		DataController.setAccessToken(ann);
		DataController.setMe(MAPPER.readValue(StandInServer.call(ann, "GET", "me", null).body, User.class));
	}

	static Map<?, ?> json(String text) throws Exception {
		return MAPPER.readValue(text, Map.class);
	}

	/** Makes a survey through the given user's device; returns its id. */
	int survey(String token, String title, String type, boolean start, String... options) throws Exception {
		String attributes = "";
		for (String option : options) {
			attributes += (attributes.isEmpty() ? "" : ",") + "{\"title\":\"" + option + "\"}";
		}
		Map<?, ?> survey = (Map<?, ?>) json(StandInServer.call(token, "POST", "surveys", "{\"survey\":{\"contaxt_id\":" + contaxt.getId()
				+ ",\"title\":\"" + title + "\",\"survey_type\":\"" + type + "\",\"survey_options_attributes\":[" + attributes + "]}}").text()).get("survey");
		if (start) {
			StandInServer.call(token, "POST", "surveys/" + survey.get("id") + "/start", null);
		}
		return (Integer) survey.get("id");
	}

	/** The survey as the given user's device reads it from the server. */
	Map<?, ?> serverSurvey(String token, int id) throws Exception {
		return (Map<?, ?>) json(StandInServer.call(token, "GET", "surveys/" + id, null).text()).get("survey");
	}

	/** Opens the contaxt, then the attachments tab, then its surveys part. */
	ContaxtActivity openSurveys() {
		Intent intent = new Intent().putExtra("contaxt", contaxt);
		ContaxtActivity activity = Robolectric.buildActivity(ContaxtActivity.class, intent.setClassName("com.renbezo.contaxt",
				ContaxtActivity.class.getName())).setup().get();
		activity.scrollToAttachments(null);
		StandInTestSupport.idleUntil(() -> activity.findViewById(R.id.surveys_button) != null, 5000);
		activity.findViewById(R.id.surveys_button).performClick();
		return activity;
	}

	/** The titles the surveys list shows, as its rows bind them (section headers in brackets). */
	static List<String> rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.survey_list_view);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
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
		ListView list = (ListView) activity.findViewById(R.id.messages_list_view);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.survey_frame).getVisibility() == View.VISIBLE) {
				rows.add(row);
			}
		}
		return rows;
	}

	static String text(View view, int id) {
		return ((android.widget.TextView) view.findViewById(id)).getText().toString();
	}

	/** Waits for the condition, failing the test when it does not come. */
	static void await(java.util.function.BooleanSupplier condition) {
		assertTrue(StandInTestSupport.idleUntil(condition, 20000));
	}

	/** Clicks a view of the latest dialog (an action sheet). */
	static void clickInSheet(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Starts the activity the given one started (for a result), as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName().equals(cls.getName()));
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
