/*
 * Runs the screen for inviting people to a contaxt. Typed text is debounced, then matched against
 * the device address book and a server user search. The address book is read once on a background
 * thread, and server answers are cached per query. updateList merges both sources, drops
 * duplicates and people already chosen, sorts the rest and shows them in the results list. Picking
 * a row, or confirming a typed valid e-mail, adds a token. The tokens and the current text decide
 * which of five panels showState displays. The invite button sends every token in one bulk
 * request, then clears the field and shows a confirmation.
 */
package com.renbezo.contaxt.view.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.EmailController;
import com.renbezo.contaxt.controller.SwiftPicasso;
import com.renbezo.contaxt.controller.rest.ContaxtInvitationsBulkPostRequest;
import com.renbezo.contaxt.controller.rest.UsersSearchGetRequest;
import com.renbezo.contaxt.model.Contaxt;
import com.renbezo.contaxt.model.ContaxtInvitations;
import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.model.wrapper.UsersWrapper;
import com.renbezo.contaxt.view.TokenCompleteTextView;
import com.renbezo.contaxt.view.UserTokenCompleteTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers itself as the token field's TokenListener, so adding or removing a token switches
 * between the INVITE and INFO panels.
 */
public class InviteActivity extends BaseActivity implements TokenCompleteTextView
	.TokenListener {

	/**
	 * Read from the "contaxt" intent extra and dereferenced straight away in onCreate, so the
	 * activity needs that extra to start.
	 */
	private Contaxt contaxt;

	/**
	 * The six tab views are assigned only for a public contaxt, so showPersonal, showCode and
	 * formatTabs work only after that branch of onCreate has run.
	 */
	private View personalButton;
	private View codeButton;
	private View personalGreenBorder;
	private View codeGreenBorder;
	private View personalBody;
	private View codeBody;

	/**
	 * 0 selects the personal tab and 1 the code tab; it starts at 0, so a public contaxt opens on
	 * the personal tab.
	 */
	private int currentTab;

	private UserTokenCompleteTextView inviteesTokenEditText;
	private InviteListAdapter resultsListAdapter;
	private View inviteButton;
	private ListView resultsListView;
	private View noResultsView;
	private View searchingView;
	private View infoView;

	/**
	 * Time of the latest edit; the debounce runnable compares it with the current time.
	 */
	private Date textChangedDate;

	private final Handler handler = new Handler();

	/**
	 * The last state passed to showState; the editor action reads it so a typed address is
	 * accepted only while NO_RESULTS is shown.
	 */
	private ActivityState state;

	private ProgressBar progressBar;
	/**
	 * Keyed by the lower-cased query; the stored answer is handed to the next request for the same
	 * query.
	 */
	private Map<String, UsersWrapper> queryCache = new HashMap<String, UsersWrapper>();
	/**
	 * Server matches for the current search; searchForUsers replaces it with an empty list before
	 * each search, and updateList copies it.
	 */
	private List<User> contaxtUsers;
	/**
	 * True while the background thread reads contacts; it blocks a second load and makes an empty
	 * list show SEARCHING instead of NO_RESULTS.
	 */
	private boolean loadingAddressBook;
	/**
	 * Keeps at most one debounce runnable pending on handler.
	 */
	private boolean handlerPosted;
	/**
	 * Null until the first load starts; after that it is never reset, so contacts are read once
	 * per activity.
	 */
	private List<User> addressBookUsers;

	/**
	 * Each state fades in one panel and fades out the rest, except SEARCHING, which may show the
	 * old results list instead of the spinner.
	 */
	private enum ActivityState {
		INFO, SEARCHING, NO_RESULTS, RESULTS, INVITE
	}

	private class ContaxtInvitationsPostRequestListener implements
		RequestListener<Void> {
		/**
		 * Set when more than one token was sent; it picks the plural or singular confirmation
		 * message.
		 */
		private boolean plural;

		public ContaxtInvitationsPostRequestListener(boolean plural) {
			this.plural = plural;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			progressBar.setVisibility(View.GONE);
			// Undoes the flag set in postContaxtInvitations, on failure as well as on success.
			stopUserInteractions = false;
			checkRequestException(spiceException);
		}

		@Override
		public void onRequestSuccess(Void result) {
			progressBar.setVisibility(View.GONE);
			stopUserInteractions = false;
			ArrayList<Object> tokens = new ArrayList<Object>(
				inviteesTokenEditText.getObjects());
			// The listener is detached while tokens are removed, so onTokenRemoved does not run
			// showState for each one; it is reattached afterwards.
			inviteesTokenEditText.setTokenListener(null);
			for (Object token : tokens) {
				inviteesTokenEditText.removeObject(token);
			}
			inviteesTokenEditText.setTokenListener(InviteActivity.this);

			AlertDialog.Builder builder = new AlertDialog.Builder(
				InviteActivity.this);
			builder
				.setMessage(
					plural ? R.string.invitations_were_sent
						: R.string.invitation_was_sent)
				.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
			// The token field is now empty, so the screen goes back to the info panel.
			showState(ActivityState.INFO);
		}
	}

	private class UserComparator implements Comparator<User> {
		@Override
		public int compare(User o1, User o2) {
			// Plain String.compareTo on full names is case-sensitive, so "Zed" sorts before "bob".
			return o1.getFullName().compareTo(o2.getFullName());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_invite);

		contaxt = (Contaxt) getIntent().getSerializableExtra("contaxt");

		ImageView logoImageView = (ImageView) findViewById(R.id.logo_image_view);
		SwiftPicasso.getPicasso().load(contaxt.getLogoUrl()).into(
			logoImageView);

		inviteesTokenEditText = (UserTokenCompleteTextView) findViewById(R.id.names);
		inviteesTokenEditText.setPrefix(Html.fromHtml(getResources().getString(R
			.string.to_colon)));

		inviteesTokenEditText
			.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.SelectDeselect);

		inviteesTokenEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit stamps its time and makes sure a debounce check is pending.
				textChangedDate = new Date();
				waitSearchForUsers();
			}
		});
		inviteesTokenEditText.setTokenListener(this);
		inviteesTokenEditText
			.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
				                              KeyEvent event) {

					// Done is accepted only when no result matched and the typed text is a valid
					// e-mail. The new User carries only that address, so postContaxtInvitations
					// sends it in the e-mail list. The method returns true in every case, so the
					// action is always consumed.
					if (actionId == EditorInfo.IME_ACTION_DONE && state == ActivityState
						.NO_RESULTS && EmailController.isEmailValid(inviteesTokenEditText
						.getCurrentCompletionText())) {
						Toast
							.makeText(InviteActivity.this,
								inviteesTokenEditText.getCurrentCompletionText(),
								Toast.LENGTH_SHORT).show();
						User user = new User();
						user.setEmail(inviteesTokenEditText.getCurrentCompletionText());
						inviteesTokenEditText.addObject(user);
						inviteesTokenEditText.clearCurrentCompletionText();
					}

					return true;
				}
			});

		// A private contaxt hides the code tab and its buttons, and the tab fields stay null.
		if (!contaxt.isPublic()) {
			findViewById(R.id.code_title).setVisibility(View.GONE);
			findViewById(R.id.buttons).setVisibility(View.GONE);
			findViewById(R.id.code_body).setVisibility(View.GONE);
		} else {
			findViewById(R.id.code_title).setVisibility(View.VISIBLE);
			findViewById(R.id.buttons).setVisibility(View.VISIBLE);

			TextView codeTextView1 = (TextView) findViewById(R.id.code_text_view_1);
			codeTextView1.setText(contaxt.getFormattedCode());
			TextView codeTextView2 = (TextView) findViewById(R.id.code_text_view_2);
			codeTextView2.setText(contaxt.getFormattedCode());

			personalButton = findViewById(R.id.personal_button);
			personalGreenBorder = findViewById(R.id.personal_green_border);
			personalBody = findViewById(R.id.personal_body);

			codeButton = findViewById(R.id.code_button);
			codeGreenBorder = findViewById(R.id.code_green_border);
			codeBody = findViewById(R.id.code_body);

			formatTabs();
		}

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		infoView = findViewById(R.id.info);
		searchingView = findViewById(R.id.searching);
		resultsListView = (ListView) findViewById(R.id.results);
		noResultsView = findViewById(R.id.no_results);
		inviteButton = findViewById(R.id.invite_button);

		// Starts on the info panel because the token field is empty.
		showState(ActivityState.INFO);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
	}

	public void showContaxtCode(View v) {
		Intent intent = new Intent(this, ContaxtCodeActivity.class);
		intent.putExtra("contaxt", contaxt);
		startActivity(intent);
	}

	public void showPersonal(View v) {

		currentTab = 0;
		formatTabs();
	}

	public void showCode(View v) {

		currentTab = 1;
		formatTabs();
	}

	/**
	 * Only 0 and 1 are handled; any other value changes nothing.
	 */
	private void formatTabs() {
		if (currentTab == 0) {
			personalButton.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
			personalGreenBorder.setVisibility(View.VISIBLE);
			personalBody.setVisibility(View.VISIBLE);
			codeButton.setBackgroundColor(getResources().getColor(R.color.light));
			codeGreenBorder.setVisibility(View.INVISIBLE);
			codeBody.setVisibility(View.INVISIBLE);

			// The personal tab holds the token field, so the keyboard is shown for it; the code
			// tab hides the keyboard instead.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context
				.INPUT_METHOD_SERVICE);
			imm.showSoftInput(inviteesTokenEditText, 0);
			getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		} else if (currentTab == 1) {
			hideKeyboard();
			getWindow()
				.setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			personalButton.setBackgroundColor(getResources().getColor(R.color.light));
			personalGreenBorder.setVisibility(View.INVISIBLE);
			personalBody.setVisibility(View.INVISIBLE);
			codeButton.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
			codeGreenBorder.setVisibility(View.VISIBLE);
			codeBody.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * handler is final and non-null, so only handlerPosted decides whether to post. Example: edits
	 * at 0 ms and 300 ms. The runnable fires at 500 ms, sees 200 ms since the last edit and
	 * reposts. At 1000 ms it sees 700 ms, which is over 500, and searches. A search therefore runs
	 * only after a pause of more than half a second.
	 */
	private void waitSearchForUsers() {
		if (handler == null || !handlerPosted) {
			handlerPosted = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Date now = new Date();
					if (now.getTime() - textChangedDate.getTime() > 500) {
						handlerPosted = false;
						String query = inviteesTokenEditText.getCurrentCompletionText();
						searchForUsers(query);
					} else {
						handlerPosted = false;
						waitSearchForUsers();
					}
				}
			}, 500);
		}
	}

	/**
	 * The query is not lower-cased here. SEARCHING is set after getAddressBookUsers has already
	 * run updateList, so it stays until the server listener calls updateList. With empty text, the
	 * panel depends on whether any token exists.
	 */
	private void searchForUsers(String query) {
		if (query.length() > 0) {
			contaxtUsers = new ArrayList<User>();
			getAddressBookUsers(query.toLowerCase(Locale.getDefault()));
			showState(ActivityState.SEARCHING);
		} else if (inviteesTokenEditText.getObjects().size() > 0) {
			showState(ActivityState.INVITE);
		} else {
			showState(ActivityState.INFO);
		}
	}

	/**
	 * The Email content URI returns one row per address, so a contact with several addresses
	 * appears on several rows.
	 */
	private static final String[] PROJECTION = new String[]{
		ContactsContract.CommonDataKinds.Email.CONTACT_ID,
		ContactsContract.Contacts.DISPLAY_NAME,
		ContactsContract.CommonDataKinds.Email.DATA
	};

	/**
	 * Starts the one-time contacts load if needed, then always refreshes the list from the data
	 * already held and starts a server search.
	 */
	private void getAddressBookUsers(final String query) {
		if (addressBookUsers == null && !loadingAddressBook) {
			loadingAddressBook = true;

			final Handler uiHandler = new Handler();

			new Thread(new Runnable() {
				public void run() {
					// Rows are grouped by contact id. The first row's address becomes email, and
					// later ones go into emails. Example: contact 7 with rows a@x and b@x gives
					// email a@x and emails [b@x].
					final Map<Long, User> contacts = new HashMap<Long, User>();
					// The list is created empty on the worker thread; updateList skips it while
					// loadingAddressBook is true, so the partly built data is never read.
					addressBookUsers = new ArrayList<User>();
					ContentResolver cr = getContentResolver();
					Cursor cursor = cr.query(
						ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						PROJECTION, null, null, null);
					if (cursor != null) {
						try {
							final int contactIdIdx = cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
							final int displayNameIdx = cursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
							final int emailDataIdx = cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
							while (cursor.moveToNext()) {
								long contactId = cursor.getLong(contactIdIdx);
								String displayName = cursor.getString(displayNameIdx);
								String emailData = cursor.getString(emailDataIdx);
								if (!contacts.containsKey(contactId)) {
									User user = new User();
									user.setEmail(emailData);
									user.setFullName(displayName);
									user.setContactId(contactId);
									user.setEmails(new ArrayList<String>());
									contacts.put(contactId, user);
								} else {
									User user = contacts.get(contactId);
									user.getEmails().add(emailData);
								}

							}
						} finally {
							cursor.close();
						}
					}

					// uiHandler was created on the calling thread, so the results are published,
					// the flag cleared and the list rebuilt there, using whatever text is current
					// by then.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							addressBookUsers.addAll(contacts.values());
							loadingAddressBook = false;
							updateList();
						}
					});

				}
			}).start();
		}

		updateList();
		getUsers(query);
	}

	public Uri getPhotoUri(long contactId) {
		try {
			Cursor cur = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				null,
				ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND " +
					ContactsContract.Data.MIMETYPE + "='" + ContactsContract
					.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
			if (cur != null) {
				if (!cur.moveToFirst()) {
					cur.close();
					return null; // no photo
				}
				cur.close();
			} else {
				return null; // error in cursor process
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
			contactId);
		return Uri.withAppendedPath(person,
			ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	}

	/**
	 * Empty or null text sends no request; otherwise any cached answer for this exact query
	 * travels with the request.
	 */
	private void getUsers(String query) {
		if (query != null && query.length() != 0) {
			showState(ActivityState.SEARCHING);

			UsersSearchGetRequest request = new UsersSearchGetRequest(
				queryCache.get(query), query);
			spiceManager.execute(request, new UserSearchGetRequestListener(query));
		}
	}

	private class UserSearchGetRequestListener implements RequestListener<UsersWrapper> {
		private String query;

		public UserSearchGetRequestListener(String query) {
			this.query = query;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// On failure the list is still rebuilt, so address book matches are shown.
			updateList();
		}

		@Override
		public void onRequestSuccess(UsersWrapper usersWrapper) {
			// The answer is cached even when the user has typed on since.
			queryCache.put(query, usersWrapper);
			// An answer to an older query is only cached; the list keeps to the text typed now.
			String current = inviteesTokenEditText.getCurrentCompletionText();
			if (current != null && query.equals(current.toLowerCase(Locale.getDefault()))) {
				contaxtUsers = usersWrapper.getUsers();
			}
			updateList();
		}
	}

	private void updateList() {
		String query = inviteesTokenEditText.getCurrentCompletionText();
		if (query == null || query.length() == 0) {
			if (inviteesTokenEditText.getObjects().size() > 0) {
				showState(ActivityState.INVITE);
			} else {
				showState(ActivityState.INFO);
			}
			return;
		}
		// names and e-mails are compared in lower case
		String lowerQuery = query.toLowerCase(Locale.getDefault());
		// A copy, so adding address book entries leaves contaxtUsers unchanged.
		List<User> users = new ArrayList<User>(contaxtUsers);
		if (!loadingAddressBook && addressBookUsers != null) {
			for (User user : addressBookUsers) {
				// An address book contact matches if its full name, any space-separated word of
				// it, or any of its e-mails starts with the query. Example: "sm" matches "John
				// Smith" through the word "smith".
				boolean add = false;
				if (user.getFullName().toLowerCase(Locale.getDefault())
					.startsWith(lowerQuery)) {
					add = true;
				}

				if (!add) {
					for (String name : user.getFullName()
						.toLowerCase(Locale.getDefault()).split(" ")) {
						if (name.startsWith(lowerQuery)) {
							add = true;
							break;
						}
					}
				}

				if (!add) {
					for (String email : user.getAllEmails()) {
						if (email.toLowerCase(Locale.getDefault()).startsWith(lowerQuery)) {
							add = true;
							break;
						}
					}
				}

				if (add) {

					// A contact sharing an address (ignoring case) with a server user is not
					// listed; that server user is flagged instead. The break leaves only the
					// innermost loop, so the last server user sharing an address is the one
					// flagged.
					User existingUser = null;
					for (User existingContaxtUser : contaxtUsers) {
						for (String existingEmail : existingContaxtUser.getAllEmails()) {
							for (String email : user.getAllEmails()) {
								if (email.equalsIgnoreCase(existingEmail)) {
									existingUser = existingContaxtUser;
									break;
								}
							}
						}
					}
					if (existingUser != null) {
						existingUser.setAlsoInAddressBook(true);
					} else {
						users.add(user);
					}
				}
			}
		}

		// Drops people already added as tokens.
		users = filterSelected(users);

		// With nothing to show, NO_RESULTS waits until the address book has loaded; the server
		// search may still be running.
		if (users.size() == 0) {
			if (!loadingAddressBook) {
				showState(ActivityState.NO_RESULTS);
			} else {
				showState(ActivityState.SEARCHING);
			}
		} else {
			showState(ActivityState.RESULTS);
			Collections.sort(users, new UserComparator());
			// The adapter and its click listener are created once and reused through setUsers
			// afterwards.
			if (resultsListAdapter == null) {
				resultsListAdapter = new InviteListAdapter(users, this);
				resultsListView.setAdapter(resultsListAdapter);
				resultsListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
						                        int position, long id) {
							User user = (User) resultsListAdapter.getItem(position);
							// The typed text is cleared before the token is added; adding it
							// triggers onTokenAdded, which shows the invite button.
							inviteesTokenEditText.clearCurrentCompletionText();
							inviteesTokenEditText.addObject(user);
						}
					});
			} else {
				resultsListAdapter.setUsers(users);
			}
			// Receives the raw text as typed, not the lower-cased form.
			resultsListAdapter.setQuery(query);
			resultsListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Every token is cast to User. A result counts as chosen when its non-null id equals a token's
	 * id, or its non-null e-mail equals a token's e-mail, compared with case.
	 */
	private List<User> filterSelected(List<User> users) {
		List<User> filtered = new ArrayList<>();
		for (User user : users) {
			boolean contains = false;
			for (Object object : inviteesTokenEditText.getObjects()) {
				User invitedUser = (User) object;
				if (((user.getId() != null) && user.getId().equals(invitedUser.getId())) ||
					((user.getEmail() != null) && user.getEmail().equals
						(invitedUser.getEmail()))) {
					contains = true;
					break;
				}
			}
			if (!contains) {
				filtered.add(user);
			}
		}
		return filtered;
	}

	private void showState(ActivityState state) {
		this.state = state;
		switch (state) {

			case INFO:
				fadeIn(infoView);
				fadeOut(searchingView);
				fadeOut(resultsListView);
				fadeOut(noResultsView);
				fadeOut(inviteButton);
				break;
			case SEARCHING:
				fadeOut(infoView);
				// If the adapter already holds rows, the old list stays visible during a search
				// instead of the spinner.
				if (resultsListAdapter == null || resultsListAdapter.getCount() == 0) {
					fadeIn(searchingView);
					fadeOut(resultsListView);
				} else {
					fadeOut(searchingView);
					fadeIn(resultsListView);
				}
				fadeOut(noResultsView);
				fadeOut(inviteButton);
				break;
			case NO_RESULTS:
				fadeOut(infoView);
				fadeOut(searchingView);
				fadeOut(resultsListView);
				fadeIn(noResultsView);
				fadeOut(inviteButton);
				break;
			case RESULTS:
				fadeOut(infoView);
				fadeOut(searchingView);
				fadeIn(resultsListView);
				fadeOut(noResultsView);
				fadeOut(inviteButton);
				break;
			case INVITE:
				fadeOut(infoView);
				fadeOut(searchingView);
				fadeOut(resultsListView);
				fadeOut(noResultsView);
				fadeIn(inviteButton);
				break;
		}
	}

	@Override
	public void onTokenRemoved(Object token) {
		// The remaining tokens decide the panel: the invite button while any remain, otherwise the
		// info panel.
		if (inviteesTokenEditText.getObjects().size() > 0) {
			showState(ActivityState.INVITE);
		} else {
			showState(ActivityState.INFO);
		}
	}

	@Override
	public void onTokenAdded(Object token) {
		showState(ActivityState.INVITE);
	}

	/**
	 * Does nothing with no tokens. Users with a server id are sent by id, and the rest by e-mail.
	 * Example: tokens for user id 5 and a typed address a@b give inviteeIds [5], emails [a@b], and
	 * the plural message. stopUserInteractions stays true until the request listener clears it.
	 */
	public void postContaxtInvitations(View v) {
		if (inviteesTokenEditText.getObjects().size() == 0) {
			return;
		}

		progressBar.setVisibility(View.VISIBLE);

		final ContaxtInvitations contaxtInvitations = new ContaxtInvitations();

		ArrayList<Integer> inviteeIds = new ArrayList<>();
		ArrayList<String> emails = new ArrayList<>();
		for (Object object : inviteesTokenEditText.getObjects()) {
			User user = (User) object;
			if (user.getId() != null) {
				inviteeIds.add(user.getId());
			} else {
				emails.add(user.getEmail());
			}
		}

		contaxtInvitations.setInviteeIds(inviteeIds);
		contaxtInvitations.setEmails(emails);

		ContaxtInvitationsBulkPostRequest request = new ContaxtInvitationsBulkPostRequest
			(contaxt.getId(), contaxtInvitations);
		spiceManager
			.execute(request, new ContaxtInvitationsPostRequestListener(
				inviteesTokenEditText.getObjects().size() > 1));
		stopUserInteractions = true;
	}

}
