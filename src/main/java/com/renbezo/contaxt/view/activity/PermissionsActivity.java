package com.renbezo.contaxt.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.ConnectionChangeReceiver;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.controller.rest.PermissionsGetRequest;
import com.renbezo.contaxt.controller.rest.PublishPermissionsPostRequest;
import com.renbezo.contaxt.controller.rest.PublishPermissionsPutRequest;
import com.renbezo.contaxt.model.Contaxt;
import com.renbezo.contaxt.model.list.PermissionList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chooses which of the own profile fields the attendees of the "contaxt" extra may see. The first
 * save publishes with POST, later saves with PUT. Finishes with RESULT_OK once saved.
 */
public class PermissionsActivity extends AbstractProfileActivity {

	private Contaxt contaxt;

	/** Switch per permission name, in layout order */
	private Map<String, Switch> switches = new LinkedHashMap<String, Switch>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_permissions);

		contaxt = (Contaxt) getIntent().getSerializableExtra("contaxt");

		((TextView) findViewById(R.id.title_text_view)).setText(getResources().getString(R.string.permissions_for, contaxt.getTitle()));

		switches.put("company", (Switch) findViewById(R.id.switch_company));
		switches.put("position", (Switch) findViewById(R.id.switch_position));
		switches.put("business_email", (Switch) findViewById(R.id.switch_business_email));
		switches.put("business_mobile_phone", (Switch) findViewById(R.id.switch_business_mobile_phone));
		switches.put("business_phone", (Switch) findViewById(R.id.switch_business_phone));
		switches.put("business_address", (Switch) findViewById(R.id.switch_business_address));
		switches.put("home_email", (Switch) findViewById(R.id.switch_home_email));
		switches.put("home_mobile_phone", (Switch) findViewById(R.id.switch_home_mobile_phone));
		switches.put("home_phone", (Switch) findViewById(R.id.switch_home_phone));
		switches.put("home_address", (Switch) findViewById(R.id.switch_home_address));
		switches.put("birthday", (Switch) findViewById(R.id.switch_birthday));
		switches.put("birthyear", (Switch) findViewById(R.id.switch_birthyear));

		// The cached permissions show at once; the request below brings the current ones.
		PermissionList permissionList = DataController.getPermissionsMap().get(contaxt.getId());
		if (permissionList != null) {
			setSwitches(permissionList);
		}
		if (ConnectionChangeReceiver.isConnected()) {
			PermissionsGetRequest permissionsGetRequest = new PermissionsGetRequest(contaxt.getId(), permissionList);
			spiceManager.execute(permissionsGetRequest, new PermissionsGetRequestListener());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Read again on every start, because the profile may have been edited meanwhile.
		user = DataController.getMe();
		user.setMyProfile(true);
		refresh(false);

		// Position and company sit in rows with their switches, which refresh does not hide.
		findViewById(R.id.position_row).setVisibility(positionTextView.getVisibility());
		findViewById(R.id.company_row).setVisibility(companyTextView.getVisibility());

		// The birth year gets its own switch, shown with the birthday.
		if (user.getProfile() != null && user.getProfile().getBirthday() != null && user.getProfile().getBirthday().getDate() != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(user.getProfile().getBirthday().getDate());
			((TextView) findViewById(R.id.birthyear)).setText(Integer.toString(calendar.get(Calendar.YEAR)));
			findViewById(R.id.birthyear_row).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.birthyear_row).setVisibility(View.GONE);
		}

		// Without any profile data there is nothing to publish; the user is offered to add some.
		boolean noData = positionTextView.getVisibility() == View.GONE && companyTextView.getVisibility() == View.GONE
				&& businessTable.getVisibility() == View.GONE && homeTable.getVisibility() == View.GONE;
		findViewById(R.id.no_data_available).setVisibility(noData ? View.VISIBLE : View.GONE);
		findViewById(R.id.add_data_table).setVisibility(noData ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
	}

	private void setSwitches(List<String> permissions) {
		for (Map.Entry<String, Switch> entry : switches.entrySet()) {
			entry.getValue().setChecked(permissions.contains(entry.getKey()));
		}
	}

	public void editProfile(View view) {
		startActivity(new Intent(this, EditProfileActivity.class));
	}

	/**
	 * Publishes the names of all switched-on fields.
	 */
	public void save(View view) {
		if (!ConnectionChangeReceiver.isConnected()) {
			showOffline();
			return;
		}

		List<String> permissions = new ArrayList<String>();
		for (Map.Entry<String, Switch> entry : switches.entrySet()) {
			if (entry.getValue().isChecked()) {
				permissions.add(entry.getKey());
			}
		}

		if (contaxt.isPublishedAdditionalData()) {
			PublishPermissionsPutRequest request = new PublishPermissionsPutRequest(contaxt.getId(), permissions);
			spiceManager.execute(request, new PublishPermissionsRequestListener());
		} else {
			PublishPermissionsPostRequest request = new PublishPermissionsPostRequest(contaxt.getId(), permissions);
			spiceManager.execute(request, new PublishPermissionsRequestListener());
		}
		progressBar.setVisibility(View.VISIBLE);
		// Cleared again by both listener callbacks.
		stopUserInteractions = true;
	}

	private class PermissionsGetRequestListener implements RequestListener<PermissionList> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			checkRequestException(spiceException);
		}

		@Override
		public void onRequestSuccess(PermissionList permissionList) {
			DataController.getPermissionsMap().put(contaxt.getId(), permissionList);
			DataController.savePermissionsMap();
			setSwitches(permissionList);
		}

	}

	private class PublishPermissionsRequestListener implements RequestListener<Void> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			progressBar.setVisibility(View.GONE);
			stopUserInteractions = false;
			checkRequestException(spiceException);
		}

		@Override
		public void onRequestSuccess(Void result) {
			progressBar.setVisibility(View.GONE);
			stopUserInteractions = false;

			// The cached contaxt is marked published, so the next save uses PUT and the attendee
			// list stops asking for permissions.
			contaxt.setPublishedAdditionalData(true);
			Contaxt cachedContaxt = DataController.getContaxtMap().get(contaxt.getId());
			if (cachedContaxt != null) {
				cachedContaxt.setPublishedAdditionalData(true);
				DataController.saveContaxtMap();
			}

			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
		}

	}

}
