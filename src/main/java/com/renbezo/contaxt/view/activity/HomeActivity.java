/*
 * Runs the home screen: a slide-out drawer, the list of contaxts and invitations, a waiting panel
 * shown until the account is confirmed, and a six-field panel for joining a contaxt by code. When
 * confirmed, onStart calls getMe, whose listener stores the user, may show an EAM or terms dialog,
 * and then calls getBoard; the board listener stores the board in DataController, drops stale
 * cached contaxts and opens any pending new contaxt or push invitation. When unconfirmed,
 * getAmIConfirmed polls every five seconds through a handler until the server says yes. Push
 * extras read in onCreate wait in fields until a listener uses them once. Messages arriving over
 * the web socket between onResume and onStop reorder the shared board.
 */
package com.renbezo.contaxt.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.ConnectionChangeReceiver;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.controller.SwiftPicasso;
import com.renbezo.contaxt.controller.rest.AccessTokenDeleteRequest;
import com.renbezo.contaxt.controller.rest.AmIConfirmedGetRequest;
import com.renbezo.contaxt.controller.rest.BoardGetRequest;
import com.renbezo.contaxt.controller.rest.ContaxtsAttendancesPostRequest;
import com.renbezo.contaxt.controller.rest.ContaxtsGetRequest;
import com.renbezo.contaxt.controller.rest.EAMGetRequest;
import com.renbezo.contaxt.controller.rest.MeGetRequest;
import com.renbezo.contaxt.controller.rest.PushNotificationDeviceTokensPostRequest;
import com.renbezo.contaxt.controller.rest.ResendConfirmationInstructionsPostRequest;
import com.renbezo.contaxt.controller.ws.WebSocketContaxtMessageListener;
import com.renbezo.contaxt.controller.ws.WebSocketController;
import com.renbezo.contaxt.model.Board;
import com.renbezo.contaxt.model.Confirmed;
import com.renbezo.contaxt.model.Contaxt;
import com.renbezo.contaxt.model.ContaxtInvitations;
import com.renbezo.contaxt.model.EAM;
import com.renbezo.contaxt.model.Message;
import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.model.wrapper.MessageWrapper;
import com.renbezo.contaxt.view.CheatSheet;
import com.renbezo.contaxt.view.ContaxtCodeEditText;
import com.renbezo.contaxt.view.ContaxtCodeEditTextListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Serves as the ContaxtCodeEditTextListener for all six code fields, turning their back, delete
 * and clear events into focus moves and field resets.
 */
public class HomeActivity extends BaseActivity implements ContaxtCodeEditTextListener {

    DrawerLayout drawerLayout;
    View leftDrawer;
    /**
     * contentFrame is moved sideways by ContaxtDrawerListener by a fraction of leftDrawer's width,
     * so both must come from the same layout.
     */
    View contentFrame;
    SwipeRefreshLayout swipeRefreshLayout;
    ListView homeListView;
    /**
     * Notified after each change to DataController's board, whether the change comes from a board
     * fetch or from a web socket message.
     */
    HomeListAdapter homeListAdapter;
    View waitingView;
    View congratulationsView;
    View footer;
    View welcomeView;
    View enterContaxtCodeView;
    /**
     * The six fields together hold one contaxt code; getEnteredContaxtCode joins them in order 1
     * to 6 once none is blank.
     */
    ContaxtCodeEditText contaxtCode1;
    ContaxtCodeEditText contaxtCode2;
    ContaxtCodeEditText contaxtCode3;
    ContaxtCodeEditText contaxtCode4;
    ContaxtCodeEditText contaxtCode5;
    ContaxtCodeEditText contaxtCode6;
    
    /**
     * Registered in onResume and removed in onStop; connect and disconnect events are ignored, and
     * only message delivery changes state.
     */
    final WebSocketContaxtMessageListener webSocketContaxtMessageListener = new WebSocketContaxtMessageListener() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onMessageReceived(final Message message) {
            // createIfNotExists keeps a message or survey that is delivered twice from being
            // stored twice.
            getDatabaseHelper().getMessageRuntimeExceptionDao().createIfNotExists(message);
            if (message.getSurvey() != null) {
                getDatabaseHelper().getSurveyRuntimeExceptionDao().createIfNotExists(message.getSurvey());
            }

            // A new Board replaces the old one instead of editing the old list in place;
            // invitations are carried over and contaxt summaries are rebuilt so the contaxt that
            // got the message moves to the front. Example: summaries A, B, C and a message for C
            // give C, A, B, with C's unread count going from 2 to 3. If no id matches, the order
            // stays the same.
            Board board = new Board();
            board.setContaxtInvitationSummaries(DataController.getBoard().getContaxtInvitationSummaries());
            List<Contaxt> contaxtSummaries = new ArrayList<Contaxt>();
            board.setContaxtSummaries(contaxtSummaries);
            for (Contaxt contaxt : DataController.getBoard().getContaxtSummaries()) {
                if (contaxt.getId().equals(message.getContaxtId())) {
                    // The count is raised on the shared summary object itself, so holders of the
                    // old board see the new count too.
                    contaxt.setUnreadMessageCount(contaxt.getUnreadMessageCount() + 1);
                    contaxtSummaries.add(0, contaxt);
                    // Keeps the full cached contaxt, if there is one, at the same unread count as
                    // its summary.
                    Contaxt cachedContaxt = DataController.getContaxtMap().get(contaxt.getId());
                    if (cachedContaxt != null) {
                        cachedContaxt.setUnreadMessageCount(contaxt.getUnreadMessageCount());
                    }
                } else {
                    contaxtSummaries.add(contaxt);
                }
            }
            DataController.setBoard(board);
            
            // notifyDataSetChanged must run on the UI thread, while this callback may not, so the
            // call is posted with runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    homeListAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Set from the create-contaxt result; BoardGetRequestListener opens it after the next board
     * load and then sets it back to null, so it opens only once.
     */
    Contaxt newContaxt;
    /**
     * pushEvent stays non-null until a listener uses it; each id stays at -1 when the push did not
     * carry it.
     */
    String pushEvent;
    int pushContaxtId = -1;
    int pushUserId = -1;
    int pushContaxtInvitationId = -1;
    int pushSurveyId = -1;
    
    /**
     * Drives the delayed confirmation polling; see GetAmIConfirmedHandler.
     */
    final GetAmIConfirmedHandler getAmIConfirmedHandler = new GetAmIConfirmedHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftDrawer = findViewById(R.id.left_drawer);
        contentFrame = findViewById(R.id.content_frame);

        DrawerLayout.DrawerListener drawerListener = new ContaxtDrawerListener();
        drawerLayout.setDrawerListener(drawerListener);
        // A transparent scrim keeps the content from darkening; ContaxtDrawerListener shifts the
        // content beside the drawer instead.
        drawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));
        
        footer = findViewById(R.id.footer);
        welcomeView = findViewById(R.id.welcome_view);
        waitingView = findViewById(R.id.waiting_for_confirmation);
        congratulationsView = findViewById(R.id.congratulations);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, no request is sent, so the spinner has to be stopped here. Online, the
                // Me listener's failure path stops it, or its success path leads to getBoard,
                // whose listener stops it.
                if (!ConnectionChangeReceiver.isConnected()) {
                    showOffline();
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    getMe();
                }

            }
        });

        homeListView = (ListView) findViewById(R.id.home_list_view);

        homeListAdapter = new HomeListAdapter(this);
        homeListView.setAdapter(homeListAdapter);
        
        homeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Any scroll of the list dismisses a CheatSheet that is showing.
                if (CheatSheet.getCheatSheet() != null) {
                    CheatSheet.getCheatSheet().cancel();
                }
            }
        });

        enterContaxtCodeView = findViewById(R.id.enter_contaxt_code);
        
        contaxtCode1 = (ContaxtCodeEditText) findViewById(R.id.contaxt_code_1);
        contaxtCode2 = (ContaxtCodeEditText) findViewById(R.id.contaxt_code_2);
        contaxtCode3 = (ContaxtCodeEditText) findViewById(R.id.contaxt_code_3);
        contaxtCode4 = (ContaxtCodeEditText) findViewById(R.id.contaxt_code_4);
        contaxtCode5 = (ContaxtCodeEditText) findViewById(R.id.contaxt_code_5);
        contaxtCode6 = (ContaxtCodeEditText) findViewById(R.id.contaxt_code_6);
        
        // These calls route each field's back, delete-back and clear events to backPressed,
        // moveBack and fieldCleared below.
        contaxtCode1.setContaxtCodeEditTextListener(this);
        contaxtCode2.setContaxtCodeEditTextListener(this);
        contaxtCode3.setContaxtCodeEditTextListener(this);
        contaxtCode4.setContaxtCodeEditTextListener(this);
        contaxtCode5.setContaxtCodeEditTextListener(this);
        contaxtCode6.setContaxtCodeEditTextListener(this);
        
        // Each watcher knows its own field, so it can move focus to the next one or submit once
        // all six are filled.
        contaxtCode1.addTextChangedListener(new GenericTextWatcher(contaxtCode1));
        contaxtCode2.addTextChangedListener(new GenericTextWatcher(contaxtCode2));
        contaxtCode3.addTextChangedListener(new GenericTextWatcher(contaxtCode3));
        contaxtCode4.addTextChangedListener(new GenericTextWatcher(contaxtCode4));
        contaxtCode5.addTextChangedListener(new GenericTextWatcher(contaxtCode5));
        contaxtCode6.addTextChangedListener(new GenericTextWatcher(contaxtCode6));
        
        // Re-sent on each onCreate when a registration id exists and the device is online.
        sendRegistrationIdToBackend();
        
        // The "confirmedUser" extra sets the confirmed flag before the check further down, which
        // skips the waiting panel.
        if (getIntent().getBooleanExtra("confirmedUser", false)) {
            DataController.setAmIConfirmed(true);
        } 
        
        // Each extra is removed after it is read so a later read of the same intent does not
        // replay the push. For message, attendee and survey events the contaxt opens at once
        // through getContaxt. For invitations only the id is kept, and BoardGetRequestListener
        // opens it once the board has loaded.
        pushEvent = getIntent().getStringExtra("event");
        if (pushEvent != null) {
            if ("messages.new".equals(pushEvent) || "attendees.new".equals(pushEvent) || "surveys.new".equals(pushEvent)) {
                // contaxt_id must be present and numeric for these events, because
                // Integer.parseInt throws NumberFormatException otherwise; user_id and survey_id
                // are optional and stay at -1 when absent.
                pushContaxtId = Integer.parseInt(getIntent().getStringExtra("contaxt_id"));
                getIntent().removeExtra("contaxt_id");
                if (getIntent().getStringExtra("user_id") != null) {
                    pushUserId = Integer.parseInt(getIntent().getStringExtra("user_id"));
                    getIntent().removeExtra("user_id");
                }
                if (getIntent().getStringExtra("survey_id") != null) {
                    pushSurveyId = Integer.parseInt(getIntent().getStringExtra("survey_id"));
                    getIntent().removeExtra("survey_id");
                }
                getContaxt(pushContaxtId, false);
            } else if ("contaxt.invitation".equals(pushEvent)) {
                pushContaxtInvitationId = Integer.parseInt(getIntent().getStringExtra("contaxt_invitation_id"));
                getIntent().removeExtra("contaxt_invitation_id");
            }
            getIntent().removeExtra("event");
        }
        // Until the account is confirmed, the list, the footer and the drawer's profile, settings
        // and intro items are hidden; showHome makes them visible again.
        if (!DataController.amIConfirmed()) {
            waitingView.setVisibility(View.VISIBLE);
            homeListView.setVisibility(View.INVISIBLE);
            footer.setVisibility(View.INVISIBLE);
            leftDrawer.findViewById(R.id.profile_image_container).setVisibility(View.INVISIBLE);
            leftDrawer.findViewById(R.id.profile_button).setVisibility(View.INVISIBLE);
            leftDrawer.findViewById(R.id.settings_button).setVisibility(View.INVISIBLE);
            leftDrawer.findViewById(R.id.play_intro_button).setVisibility(View.INVISIBLE);
        }
        
        if (DataController.getMe() != null) {
            // Uses the user already held in DataController so the avatar shows before getMe
            // returns.
            SwiftPicasso.getPicasso().load(DataController.getMe().getAvatarWithAlphaMaskUrl()).into((ImageView) findViewById(R.id.profile_image_view));
        }

        if (!isStaging()) {
            // The staging marker stays visible only when isStaging() returns true.
            findViewById(R.id.staging).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getIntent().removeExtra("signUp");
        
        // Confirmed users get a fresh user and board fetch each time the screen starts;
        // unconfirmed users start or continue the five-second confirmation polling.
        if (DataController.amIConfirmed()) {
            getMe();
        } else {
            getAmIConfirmed();
        }
        
        // Each unsent message gets a new upload listener attached, keyed by its contaxt's upload
        // cache key, so a pending upload that fails after the activity restarts still marks the
        // message and shows a dialog. addListenerIfPending attaches only to a request still in
        // progress; otherwise the listener's onRequestNotFound is called, and it does nothing.
        DataController.getLoadingContaxtMap().clear();
        for (final Integer contaxtId : DataController.getUnsentMessagesMap().keySet()) {
            Message unsentMessage = DataController.getUnsentMessagesMap().get(contaxtId);
            spiceManager.addListenerIfPending(
                    MessageWrapper.class,
                    DataController.getUploadPostRequestCacheKey(contaxtId),
                    new UploadFilePostRequestListener(contaxtId, unsentMessage));
        }
        
        homeListAdapter.notifyDataSetChanged();
        
        // The email view may be missing from the layout, and the user may not be loaded yet;
        // either case skips the update.
        if (findViewById(R.id.email) != null && DataController.getMe() != null) {
            ((TextView) findViewById(R.id.email)).setText(DataController.getMe().getEmail());
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The socket is set up again on each resume with the current access token, and then this
        // screen's message listener is attached.
        WebSocketController.init(DataController.getAccessToken(), isStaging());
        WebSocketController.setContaxtMessageListener(webSocketContaxtMessageListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the listener is detached here; the socket setup done in onResume is left in place.
        WebSocketController.removeContaxtMessageListener(webSocketContaxtMessageListener);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the home screen
    }

    @Override
    public boolean onKeyDown(final int keycode, final KeyEvent e) {
        boolean ret;
        // The hardware menu key opens or closes the drawer and consumes the event; all other keys
        // go to the default handling.
        if (keycode == KeyEvent.KEYCODE_MENU && e.getAction() == KeyEvent.ACTION_DOWN) {
            toggleMenu(null);
            ret = true;
        } else {
            ret = super.onKeyDown(keycode, e);
        }
        return ret;
    }
    
    /**
     * REQUEST_CODE_NEW_CONTAXT is the request code used by createContaxt. A successful create
     * keeps the returned contaxt so the next board load opens it. Any other request code clears it.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_NEW_CONTAXT:
                if (resultCode == RESULT_OK) {
                    // getMe starts the user-then-board chain right away so the board load that
                    // opens this contaxt happens now. Offline, getMe sends nothing and newContaxt
                    // waits for a later board load.
                    newContaxt = (Contaxt) data.getSerializableExtra("contaxt");
                    getMe();
                }
                break;
                
            default:
                newContaxt = null;
                break;
        }
    }

    private void getMe() {
        // Offline, nothing is sent; callers that show a spinner stop it themselves.
        if (ConnectionChangeReceiver.isConnected()) {
            // The cached user, which may be null, is passed to the request along with the
            // listener.
            MeGetRequest request = new MeGetRequest(DataController.getMe());
            spiceManager.execute(request, new MeGetRequestListener());
        }
    }
    
    private void getBoard() {
        // The stored board is passed to the request; the listener treats a returned instance
        // identical to the stored one as unchanged and skips cache invalidation.
        BoardGetRequest request = new BoardGetRequest(DataController.getBoard());
        spiceManager.execute(request, new BoardGetRequestListener());
    }
    
    private void getEAM() {
        EAMGetRequest request = new EAMGetRequest(DataController.getEam());
        spiceManager.execute(request, new EAMGetRequestListener());
    }
    
    /**
     * An empty EAM clears the stored one. Otherwise the dialog shows when showmax is -1 (no limit)
     * or the shown count is still below showmax. Example: showmax 3 with 2 shows gives a dialog,
     * with 3 shows it does not. The count goes up only when the tapped button is marked discard,
     * so a button that is not marked discard lets the dialog come back on the next check.
     */
    private void checkEAM(final EAM eam) {
        if (eam.isEmpty()) {
            DataController.setEam(null);
        } else if (eam.getShowmax() == -1 || eam.getShowmax() > eam.getNumberOfTimesShown()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            if (eam.getHeadline() != null) {
                builder.setTitle(eam.getHeadline());
            }
            builder.setMessage(eam.getText());
            // Button 1 is always added, as the negative button; button 2 is optional and becomes
            // the positive button.
            builder.setNegativeButton(eam.getButton1().getText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // A blank or null link opens nothing; otherwise the link is handed to any app
                    // that can view it.
                    if (eam.getButton1().getLink() != null && !eam.getButton1().getLink().isEmpty()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(eam.getButton1().getLink()));
                        startActivity(intent);
                    }
                    if (eam.getButton1().isDiscard()) {
                        eam.setNumberOfTimesShown(eam.getNumberOfTimesShown() + 1);
                        DataController.setEam(eam);
                    }
                }
            });
            if (eam.getButton2() != null) {
                builder.setPositiveButton(eam.getButton2().getText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (eam.getButton2().getLink() != null && !eam.getButton2().getLink().isEmpty()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(eam.getButton2().getLink()));
                            startActivity(intent);
                        }
                        if (eam.getButton2().isDiscard()) {
                            eam.setNumberOfTimesShown(eam.getNumberOfTimesShown() + 1);
                            DataController.setEam(eam);
                        }
                    }
                });
            }
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Static, holding only a weak reference, so a delayed message still queued does not keep a
     * finished activity in memory; once the activity is gone, the message is dropped.
     */
    private static class GetAmIConfirmedHandler extends Handler {

      private final WeakReference<HomeActivity> homeActivity; 

      public GetAmIConfirmedHandler(HomeActivity activity) {
          homeActivity = new WeakReference<HomeActivity>(activity);
      }

      @Override
      public void handleMessage(android.os.Message msg) {
          // The message's contents are ignored; any message triggers another confirmation check.
          if (homeActivity.get() != null) {
              homeActivity.get().getAmIConfirmed();
          }
      }
    }
    
    private void waitGetAmIConfirmed() {
        // The what value 1 is not read by the handler; the retry comes 5000 ms, or five seconds,
        // later.
        getAmIConfirmedHandler.sendEmptyMessageDelayed(1, 5000);
    }
    
    private void getAmIConfirmed() {
        // Offline, the check is just rescheduled. Together with the listener, which reschedules on
        // failure and on an unconfirmed reply, this keeps polling every five seconds until the
        // server reports confirmed.
        if (!ConnectionChangeReceiver.isConnected()) {
            waitGetAmIConfirmed();
        } else {
            AmIConfirmedGetRequest request = new AmIConfirmedGetRequest();
            spiceManager.execute(request, new AmIConfirmedRequestListener());
        }
    }

    /**
     * Takes a View so it can serve as a click handler; the view is not used. It fades the
     * congratulations panel out and restores everything onCreate hid for unconfirmed users.
     */
    public void showHome(final View view) {
        fadeOut(congratulationsView);
        homeListView.setVisibility(View.VISIBLE);
        fadeIn(footer);
        fadeIn(welcomeView);
        leftDrawer.findViewById(R.id.profile_image_container).setVisibility(View.VISIBLE);
        leftDrawer.findViewById(R.id.profile_button).setVisibility(View.VISIBLE);
        leftDrawer.findViewById(R.id.settings_button).setVisibility(View.VISIBLE);
        leftDrawer.findViewById(R.id.play_intro_button).setVisibility(View.VISIBLE);
    }
    
    /**
     * onKeyDown passes null, which works because the view is not used.
     */
    public void toggleMenu(final View view) {
        if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.openDrawer(Gravity.LEFT);
        } else {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }
    
    public void profile(final View view) {
        drawerLayout.closeDrawer(Gravity.LEFT);
        Intent intent = new Intent(this, MyProfileActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    
    public void settings(final View view) {
        drawerLayout.closeDrawer(Gravity.LEFT);
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    
    public void playIntro(final View view) {
        drawerLayout.closeDrawer(Gravity.LEFT);
        Intent intent = new Intent(this, IntroActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
    }

    /**
     * Offline, the offline notice is shown and the drawer stays open; online, the drawer closes
     * before the base class opens the page.
     */
    @Override
    void openWebView(String url) {
        if (!ConnectionChangeReceiver.isConnected()) {
            showOffline();
        } else {
            drawerLayout.closeDrawer(Gravity.LEFT);
            super.openWebView(url);
        }
    }
    
    public void imprint(final View view) {
        openWebView("https://touch.company.example/about/imprint/");
    }
    
    public void terms(final View view) {
        // The terms address comes from DataController instead of being fixed here.
        openWebView(DataController.getTosUrl());
    }
    
    public void privacy(final View view) {
        openWebView("https://api.service.example/text/dataprivacy.html");
    }
    
    public void logout(final View view) {
        // Offline, only the local logout runs. Online, a token delete for the registration id is
        // sent with no listener, and the local logout runs without waiting for it.
        if (!ConnectionChangeReceiver.isConnected()) {
            logout();
        } else {
            drawerLayout.closeDrawer(Gravity.LEFT);
            AccessTokenDeleteRequest request = new AccessTokenDeleteRequest(DataController.getRegId());
            spiceManager.execute(request, null);
            logout();
        }
    }
    
    public void createContaxt(final View view) {
        Intent intent = new Intent(this, EditContaxtActivity.class);
        // The result comes back through onActivityResult under REQUEST_CODE_NEW_CONTAXT.
        startActivityForResult(intent, REQUEST_CODE_NEW_CONTAXT);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
    }
    
    public void showEnterContaxtCode(final View view) {
        // The input method service can be missing, so the keyboard toggle is guarded; the panel
        // replaces the footer, and focus starts at the first field.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        enterContaxtCodeView.setVisibility(View.VISIBLE);
        footer.setVisibility(View.GONE);
        contaxtCode1.requestFocus();
    }
    
    public void hideEnterContaxtCode(final View view) {
        // Focus goes back to the first field before the panel is hidden and the footer shown
        // again.
        hideKeyboard();
        contaxtCode1.requestFocus();
        enterContaxtCodeView.setVisibility(View.GONE);
        footer.setVisibility(View.VISIBLE);
    }
    
    private boolean isEmpty(final EditText editText) {
        // Text made only of whitespace counts as empty.
        return editText.getText().toString().trim().length() <= 0;
    }
    
    /**
     * Returns null unless all six fields are non-blank; the check trims, but the joined result
     * uses the text as typed. Example: A, B, C, 1, 2, 3 gives "ABC123".
     */
    private String getEnteredContaxtCode() {
        return !isEmpty(contaxtCode1) 
                && !isEmpty(contaxtCode2) 
                && !isEmpty(contaxtCode3) 
                && !isEmpty(contaxtCode4) 
                && !isEmpty(contaxtCode5) 
                && !isEmpty(contaxtCode6) ?
                contaxtCode1.getText().toString()
                + contaxtCode2.getText().toString()
                + contaxtCode3.getText().toString()
                + contaxtCode4.getText().toString()
                + contaxtCode5.getText().toString()
                + contaxtCode6.getText().toString()
                : null;
    }
    
    private void joinContaxt(final String contaxtCode) {
        // Focus is cleared from all six fields before the duplicate check and the request.
        contaxtCode1.clearFocus();
        contaxtCode2.clearFocus();
        contaxtCode3.clearFocus();
        contaxtCode4.clearFocus();
        contaxtCode5.clearFocus();
        contaxtCode6.clearFocus();

        // A contaxt with this code is already on the board: offer to open it instead of joining
        if (DataController.getBoard() != null
                && DataController.getBoard().getContaxtSummaries() != null) {
            for (final Contaxt myContaxt : DataController.getBoard().getContaxtSummaries()) {
                if (myContaxt.getCode() != null && myContaxt.getCode().equals(contaxtCode)) {
                    hideKeyboard();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.already_joined_contaxt).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // A code already joined is not sent again; tapping OK fetches and
                            // opens the existing contaxt, and the method returns without a
                            // request.
                            getContaxt(myContaxt.getId(), false);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return;
                }
            }
        }
        ContaxtsAttendancesPostRequest request = new ContaxtsAttendancesPostRequest(contaxtCode);
        spiceManager.execute(request, new ContaxtAttendancesPostRequestListener());
        // Interaction stays blocked until ContaxtAttendancesPostRequestListener clears the flag on
        // success or on failure.
        stopUserInteractions = true;
    }
    
    /**
     * newContaxt only travels through to ContaxtActivity as the "newContaxt" extra; the request
     * gets null as its second argument.
     */
    private void getContaxt(final Integer contaxtId, final boolean newContaxt) {
        ContaxtsGetRequest request = new ContaxtsGetRequest(contaxtId, null);
        spiceManager.execute(request, new ContaxtGetRequestListener(newContaxt));
    }

    @Override
    public void backPressed() {
        // Back pressed inside a code field closes the whole panel; enterPressed below does
        // nothing.
        hideEnterContaxtCode(null);
    }

    @Override
    public void enterPressed() {
    }

    /**
     * Moves focus one field back; field 1 and unknown ids have no earlier field, so focus stays
     * where it is.
     */
    @Override
    public void moveBack(int resId) {
        EditText targetEditText = null;
        switch (resId) {
        case R.id.contaxt_code_2:
            targetEditText = contaxtCode1;
            break;

        case R.id.contaxt_code_3:
            targetEditText = contaxtCode2;
            break;

        case R.id.contaxt_code_4:
            targetEditText = contaxtCode3;
            break;

        case R.id.contaxt_code_5:
            targetEditText = contaxtCode4;
            break;

        case R.id.contaxt_code_6:
            targetEditText = contaxtCode5;
            break;

        default:
            break;
        }
        if (targetEditText != null) {
            targetEditText.requestFocus();
        }
    }

    /**
     * Clearing a field also empties every field after it. Example: clearing field 3 empties 4, 5
     * and 6. Field 6 has nothing after it. The resulting empty texts are ignored by
     * GenericTextWatcher, so clearing never moves focus forward.
     */
    @Override
    public void fieldCleared(int resId) {
        switch (resId) {
        case R.id.contaxt_code_1:
            contaxtCode2.setText("");
            contaxtCode3.setText("");
            contaxtCode4.setText("");
            contaxtCode5.setText("");
            contaxtCode6.setText("");
            break;

        case R.id.contaxt_code_2:
            contaxtCode3.setText("");
            contaxtCode4.setText("");
            contaxtCode5.setText("");
            contaxtCode6.setText("");
            break;

        case R.id.contaxt_code_3:
            contaxtCode4.setText("");
            contaxtCode5.setText("");
            contaxtCode6.setText("");
            break;

        case R.id.contaxt_code_4:
            contaxtCode5.setText("");
            contaxtCode6.setText("");
            break;

        case R.id.contaxt_code_5:
            contaxtCode6.setText("");
            break;

        default:
            break;
        }
    }
    
    private void sendRegistrationIdToBackend() {
        // Without a registration id or a connection, nothing is sent and no retry is scheduled
        // here.
        if (DataController.getRegId() != null && ConnectionChangeReceiver.isConnected()) {
            PushNotificationDeviceTokensPostRequest request = new PushNotificationDeviceTokensPostRequest(DataController.getRegId());
            spiceManager.execute(request, new PushNotificationDeviceTokensPostRequestListener());    
        }
    }

    public void resendEmail(final View view) {
        // Uses the login email kept in DataController and blocks interaction until a listener
        // callback clears the flag.
        ResendConfirmationInstructionsPostRequest request = new ResendConfirmationInstructionsPostRequest(DataController.getLoginEmail());
        spiceManager.execute(request, new ResendConfirmationInstructionsPostRequestListener());
        stopUserInteractions = true;
    }

    private class BoardGetRequestListener implements RequestListener<Board> {

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            // Both outcomes stop the pull-to-refresh spinner, which ends the refresh that began
            // with getMe.
            swipeRefreshLayout.setRefreshing(false);
            checkRequestException(spiceException);
        }

        @Override
        public void onRequestSuccess(final Board board) {
            swipeRefreshLayout.setRefreshing(false);
            // delete cache if there was a change of last_activity_at or updated_at on the board
            if (board != DataController.getBoard() && DataController.getBoard() != null) {
                for (Contaxt newContaxtSummary : board.getContaxtSummaries()) {
                    for (Contaxt oldContaxtSummary : DataController.getBoard().getContaxtSummaries()) {
                        if (oldContaxtSummary.getId().equals(newContaxtSummary.getId())) {
                            if ((newContaxtSummary.getLastActivityAt() != null && oldContaxtSummary.getLastActivityAt() != null && newContaxtSummary.getLastActivityAt().after(oldContaxtSummary.getLastActivityAt()))
                                    || (newContaxtSummary.getUpdatedAt() != null && oldContaxtSummary.getUpdatedAt() != null && newContaxtSummary.getUpdatedAt().after(oldContaxtSummary.getUpdatedAt()))) {
                                DataController.getContaxtMap().remove(oldContaxtSummary.getId());
                            }
                            break;
                        }
                    }
                }
            }
            DataController.setBoard(board);
            homeListAdapter.notifyDataSetChanged();
            
            // The welcome panel shows only when both the contaxt and the invitation lists are
            // empty.
            if (board.getContaxtSummaries().size() == 0 && board.getContaxtInvitationSummaries().size() == 0) {
                welcomeView.setVisibility(View.VISIBLE);
            } else {
                welcomeView.setVisibility(View.GONE);
            }
            
            // Scrolls to the top, fetches the new contaxt starting from the copy returned on
            // create, and clears the field so the open happens once.
            if (newContaxt != null) {
                homeListView.smoothScrollToPosition(0);
                ContaxtsGetRequest request = new ContaxtsGetRequest(newContaxt.getId(), newContaxt);
                getSpiceManager().execute(request, new NewContaxtGetRequestListener(newContaxt.getId()));
                newContaxt = null;
            }
            
            // Only the invitation push is handled here; message-type pushes were opened from
            // onCreate. pushEvent is cleared first so the invitation opens only once. If no
            // invitation on the board has the id, the extra passed is null.
            if (pushEvent != null && pushContaxtInvitationId != -1) {
                pushEvent = null;
                ContaxtInvitations pushContaxtInvitation = null;
                for (ContaxtInvitations contaxtInvitation : board.getContaxtInvitationSummaries()) {
                    if (contaxtInvitation.getId() == pushContaxtInvitationId) {
                        pushContaxtInvitation = contaxtInvitation;
                        break;
                    }
                }
                Intent intent = new Intent(HomeActivity.this, AcceptInvitationActivity.class);
                intent.putExtra("contaxtInvitation", pushContaxtInvitation);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }
    
    /**
     * Used only for the contaxt created through EditContaxtActivity; unlike
     * ContaxtGetRequestListener, it adds no newContaxt or push extras.
     */
    private class NewContaxtGetRequestListener implements RequestListener<Contaxt> {
        private int contaxtId;
        
        public NewContaxtGetRequestListener(final int contaxtId) {
            this.contaxtId = contaxtId;
        }
        
        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            checkRequestException(spiceException);
            // On failure the cached entry for this id is dropped from the map.
            DataController.getContaxtMap().remove(contaxtId);
        }

        @Override
        public void onRequestSuccess(final Contaxt contaxt) {
            // The fetched contaxt is cached and saved before ContaxtActivity opens with it.
            DataController.getContaxtMap().put(contaxt.getId(), contaxt);
            DataController.saveContaxtMap();
            Intent intent = new Intent(HomeActivity.this, ContaxtActivity.class);
            intent.putExtra("contaxt", contaxt);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
    
    private class AmIConfirmedRequestListener implements RequestListener<Confirmed> {

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            checkRequestException(spiceException);
            // A failed check is reported and then retried five seconds later, so polling continues
            // after errors.
            waitGetAmIConfirmed();
        }

        @Override
        public void onRequestSuccess(final Confirmed confirmed) {
            // Once confirmed, polling stops because nothing reschedules it, and the waiting panel
            // gives way to congratulations showing the user's email; showHome finishes the switch.
            DataController.setAmIConfirmed(confirmed.isConfirmed());
            if (DataController.amIConfirmed()) {
                fadeOut(waitingView);
                fadeIn(congratulationsView);
                ((TextView) findViewById(R.id.congrats_email)).setText(DataController.getMe().getEmail());
            } else {
                waitGetAmIConfirmed();
            }
        }
    }
    
    private class EAMGetRequestListener implements RequestListener<EAM> {

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            checkRequestException(spiceException);
        }

        @Override
        public void onRequestSuccess(final EAM eam) {
            // The EAM is stored before checkEAM so a discard can update and store the same object.
            DataController.setEam(eam);
            checkEAM(eam);
        }
    }
    
    private class MeGetRequestListener implements RequestListener<User> {

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            swipeRefreshLayout.setRefreshing(false);
            checkRequestException(spiceException);
        }

        @Override
        public void onRequestSuccess(final User me) {
            // Stores the user and reloads the drawer avatar from the fresh data.
            DataController.setMe(me);
            SwiftPicasso.getPicasso().load(DataController.getMe().getAvatarWithAlphaMaskUrl()).into((ImageView) findViewById(R.id.profile_image_view));
            
            if (me.getContaxtResponseField() != null) {
                if (me.getContaxtResponseField().getEam() != null) {
                    // If the stored EAM has the uid the server names, it is checked again (its
                    // shown count may still allow it); otherwise the named EAM is fetched and
                    // checked when it arrives.
                    if (DataController.getEam() != null && DataController.getEam().getUid().equals(me.getContaxtResponseField().getEam())) {
                        if (DataController.getEam() != null) {
                            checkEAM(DataController.getEam());
                        }
                    } else {
                        getEAM();
                    }
                }
                // A terms value from the server produces a dialog whose only button opens
                // AcceptTosActivity with that value as the "url" extra.
                if (me.getContaxtResponseField().getTos() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setMessage(R.string.to_continue_you_must_accept_terms).setNegativeButton(R.string.view_tos, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            Intent intent = new Intent(HomeActivity.this, AcceptTosActivity.class);
                            intent.putExtra("url", me.getContaxtResponseField().getTos());
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
            
            // The board is fetched after every successful user fetch, with or without these
            // dialogs.
            getBoard();
        }
    }
    
    private class ContaxtAttendancesPostRequestListener implements RequestListener<Integer> {

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            // Interaction is re-enabled before any dialog. A 404 shows the not-found message and a
            // 422 the cannot-join message; both return early, and OK puts focus back on the first
            // field. Every other error, including one without an HTTP cause, goes to
            // checkRequestException.
            stopUserInteractions = false;
            if (spiceException.getCause() instanceof HttpClientErrorException) {
                HttpClientErrorException httpClientErrorException = (HttpClientErrorException) spiceException.getCause();
                int msg = -1;
                if (httpClientErrorException.getStatusCode().value() == HttpStatus.NOT_FOUND.value()) {
                    msg = R.string.contaxt_not_found;
                } else if (httpClientErrorException.getStatusCode().value() == HttpStatus.UNPROCESSABLE_ENTITY.value()) {
                    msg = R.string.cannot_join_contaxt;
                }
                if (msg != -1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setMessage(msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            contaxtCode1.requestFocus();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return;
                }
            }
            checkRequestException(spiceException);
        }

        @Override
        public void onRequestSuccess(final Integer contaxtId) {
            stopUserInteractions = false;
            // The fields are emptied and the panel hidden before the joined contaxt is fetched;
            // getContaxt with true marks it as new for ContaxtActivity.
            contaxtCode1.setText("");
            contaxtCode2.setText("");
            contaxtCode3.setText("");
            contaxtCode4.setText("");
            contaxtCode5.setText("");
            contaxtCode6.setText("");
            hideEnterContaxtCode(null);
            getContaxt(contaxtId, true);
        }
    }
    
    private class ContaxtGetRequestListener implements RequestListener<Contaxt> {
        boolean newContaxt;
        
        public ContaxtGetRequestListener(final boolean newContaxt) {
            this.newContaxt = newContaxt;
        }
        
        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            checkRequestException(spiceException);
        }

        @Override
        public void onRequestSuccess(final Contaxt contaxt) {
            // The contaxt is cached and saved, and attendees are added to the users map only when
            // their id is missing, so users already stored are kept as they are.
            DataController.getContaxtMap().put(contaxt.getId(), contaxt);
            DataController.saveContaxtMap();
            for (User user : contaxt.getAttendees()) {
                if (!DataController.getUsersMap().containsKey(user.getId())) {
                    DataController.getUsersMap().put(user.getId(), user);
                }
            }
            DataController.saveUsersMap();
            
            Intent intent = new Intent(HomeActivity.this, ContaxtActivity.class);
            intent.putExtra("contaxt", contaxt);
            intent.putExtra("newContaxt", newContaxt);
            // Push details travel with the first contaxt opened after a push, and clearing
            // pushEvent keeps later opens from carrying them.
            if (pushEvent != null) {
                intent.putExtra("pushContaxtId", pushContaxtId);
                intent.putExtra("pushUserId", pushUserId);
                intent.putExtra("pushEvent", pushEvent);
                intent.putExtra("pushSurveyId", pushSurveyId);
                pushEvent = null;
            }
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
    
    private class PushNotificationDeviceTokensPostRequestListener implements RequestListener<Void> {
        
        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            checkRequestException(spiceException);
        }

        /**
         * Success needs no action; only a failure is reported.
         */
        @Override
        public void onRequestSuccess(final Void result) {
            
        }
    }
    
    /**
     * Attached in onStart to an upload already in progress; only failure acts, while success,
     * not-found and progress updates are ignored.
     */
    private class UploadFilePostRequestListener implements PendingRequestListener<MessageWrapper>, RequestProgressListener {

        private int contaxtId;
        private Message unsentMessage;

        public UploadFilePostRequestListener(final int contaxtId, final Message unsentMessage) {
            this.contaxtId = contaxtId;
            this.unsentMessage = unsentMessage;
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            // The message is marked failed and saved, and the list is refreshed so it shows the
            // failure.
            unsentMessage.setUploadFailed(true);
            DataController.saveUnsentMessagesMap();
            homeListAdapter.notifyDataSetChanged();
            
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            Contaxt contaxt = DataController.getContaxtMap().get(contaxtId);
            // The dialog names the contaxt's title, so it appears only when that contaxt is
            // cached; otherwise the failure shows only in the list.
            if (contaxt != null) { 
                String msg = String.format(getResources().getString(R.string.image_could_not_be_uploaded_to), contaxt.getTitle());
                builder.setMessage(msg) 
                       .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                           public void onClick(final DialogInterface dialog, final int id) {
                           }
                       });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        @Override
        public void onRequestSuccess(final MessageWrapper result) {
        }

        @Override
        public void onRequestNotFound() {
        }

        @Override
        public void onRequestProgressUpdate(final RequestProgress progress) {
        }
    }
    
    private class ResendConfirmationInstructionsPostRequestListener implements RequestListener<Void> {

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            // Both outcomes re-enable interaction, which resendEmail blocked.
            stopUserInteractions = false;
            checkRequestException(spiceException);
        }

        @Override
        public void onRequestSuccess(final Void result) {
            stopUserInteractions = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setMessage(R.string.sent_email).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
    
    /**
     * Moves the content frame to follow the drawer instead of letting the drawer overlap it.
     */
    private class ContaxtDrawerListener extends DrawerLayout.SimpleDrawerListener {
        
        private float lastTranslate = 0.0f;
        
        @Override
        public void onDrawerSlide(final View drawerView, final float slideOffset) {
            // The shift is the drawer width times the slide fraction. Example: a 300 px drawer at
            // offset 0.5 moves the content 150 px.
            float moveFactor = (leftDrawer.getWidth() * slideOffset);

            // From Honeycomb on, setTranslationX moves the view directly; older versions use a
            // zero-length TranslateAnimation with fill-after from the previous position, and
            // lastTranslate records where each one ended so the next starts there.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                contentFrame.setTranslationX(moveFactor);
            } else {
                TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
                anim.setDuration(0);
                anim.setFillAfter(true);
                contentFrame.startAnimation(anim);

                lastTranslate = moveFactor;
            }
        }
    }
    
    /**
     * One per code field; it advances focus after input and submits once all six fields are
     * filled.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(final View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            final String text = editable.toString();
            // Empty text, as left by fieldCleared or by the reset after a successful join, is
            // ignored so that clearing never moves focus or submits.
            if (text == null || "".equals(text)) {
                return;
            }
            
            // When all six fields are non-blank, the joined code is submitted; otherwise focus
            // moves to the next field. Example: typing into field 2 while field 5 is still empty
            // moves focus to field 3. Field 6 has no next field, so focus stays there.
            if (getEnteredContaxtCode() != null) {
                joinContaxt(getEnteredContaxtCode());
            } else {
                View targetView = null;
                switch(view.getId()) {
                case R.id.contaxt_code_1:
                    targetView = contaxtCode2;
                    break;

                case R.id.contaxt_code_2:
                    targetView = contaxtCode3;
                    break;

                case R.id.contaxt_code_3:
                    targetView = contaxtCode4;
                    break;

                case R.id.contaxt_code_4:
                    targetView = contaxtCode5;
                    break;

                case R.id.contaxt_code_5:
                    targetView = contaxtCode6;
                    break;

                default:
                    break;
                }

                if (targetView != null) {
                    targetView.requestFocus();
                }
            }
        }
    }
    
}
