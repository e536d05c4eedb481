package com.renbezo.contaxt.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.model.Contaxt;
import com.renbezo.contaxt.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Contaxts that the user from the "user" extra attends too. No request supplies them, so they are
 * taken from the cached contaxts and the board's summaries whose attendees include that user.
 */
public class SharedContaxtsActivity extends BaseActivity {

	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shared_contaxts);

		user = (User) getIntent().getSerializableExtra("user");

		// The opened (cached) contaxts, then the board's summaries of the others.
		List<Contaxt> knownContaxts = new ArrayList<Contaxt>(DataController.getContaxtMap().values());
		if (DataController.getBoard() != null && DataController.getBoard().getContaxtSummaries() != null) {
			for (Contaxt summary : DataController.getBoard().getContaxtSummaries()) {
				if (!DataController.getContaxtMap().containsKey(summary.getId()) && summary.getAttendees() != null) {
					knownContaxts.add(summary);
				}
			}
		}
		List<Contaxt> sharedContaxts = new ArrayList<Contaxt>();
		for (Contaxt contaxt : knownContaxts) {
			for (User attendee : contaxt.getAttendees()) {
				if (attendee.getId().equals(user.getId())) {
					sharedContaxts.add(contaxt);
					break;
				}
			}
		}

		final SharedContaxtsListAdapter sharedContaxtsListAdapter = new SharedContaxtsListAdapter(sharedContaxts, user, this);
		ListView contaxtListView = (ListView) findViewById(R.id.contaxt_list_view);
		contaxtListView.setAdapter(sharedContaxtsListAdapter);
		contaxtListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, which has no contaxt.
				Contaxt contaxt = (Contaxt) sharedContaxtsListAdapter.getItem(position);
				if (contaxt != null) {
					Intent intent = new Intent(SharedContaxtsActivity.this, ContaxtActivity.class);
					intent.putExtra("contaxt", contaxt);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}

		});
	}

}
