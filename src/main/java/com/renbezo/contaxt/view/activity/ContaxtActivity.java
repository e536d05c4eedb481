package com.renbezo.contaxt.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.ConnectionChangeReceiver;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.controller.ImageController;
import com.renbezo.contaxt.controller.MD5Controller;
import com.renbezo.contaxt.controller.SwiftPicasso;
import com.renbezo.contaxt.controller.rest.ContaxtsAttendanceDeleteRequest;
import com.renbezo.contaxt.controller.rest.ContaxtsAttendeesGetRequest;
import com.renbezo.contaxt.controller.rest.ContaxtsGetRequest;
import com.renbezo.contaxt.controller.rest.ContaxtsMutePutRequest;
import com.renbezo.contaxt.controller.rest.ContaxtsSurveysGetRequest;
import com.renbezo.contaxt.controller.rest.FileMessagesPostRequest;
import com.renbezo.contaxt.controller.rest.MessagesMarkAsReadPutRequest;
import com.renbezo.contaxt.controller.rest.MessagesPostRequest;
import com.renbezo.contaxt.controller.rest.SurveysFinishPostRequest;
import com.renbezo.contaxt.controller.rest.SurveysStartPostRequest;
import com.renbezo.contaxt.controller.rest.UsersGetRequest;
import com.renbezo.contaxt.controller.rest.V2MessageIdsGetRequest;
import com.renbezo.contaxt.controller.rest.V2MessagesBulkPostRequest;
import com.renbezo.contaxt.controller.ws.WebSocketContaxtMessageListener;
import com.renbezo.contaxt.controller.ws.WebSocketController;
import com.renbezo.contaxt.model.Contaxt;
import com.renbezo.contaxt.model.Message;
import com.renbezo.contaxt.model.Survey;
import com.renbezo.contaxt.model.UploadedFile;
import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.model.wrapper.MessageWrapper;
import com.renbezo.contaxt.model.wrapper.SurveysWrapper;
import com.renbezo.contaxt.model.wrapper.V2MessageIdsWrapper;
import com.renbezo.contaxt.model.wrapper.V2MessagesWrapper;
import com.renbezo.contaxt.view.fragment.AttachmentsFragment;
import com.renbezo.contaxt.view.fragment.ContaxtSettingsFragment;
import com.renbezo.contaxt.view.fragment.MessagesFragment;
import com.renbezo.contaxt.view.fragment.ProfilesFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class ContaxtActivity extends BaseActivity {

    /**
     * Page indexes must match the order of MyPagerAdapter.getItem.
     */
    public static final int profilesIndex = 0;
    public static final int messagesIndex = 1;
    public static final int attachmentsIndex = 2;
    public static final int settingsIndex = 3;

    /**
     * Header height animation length in ms. The underline animation uses 250 ms separately.
     */
    public static final int headerAnimationDuration = 200;

    /**
     * Delay in ms before marking messages as read. It is also the retry interval while offline.
     */
    static final int MARK_AS_READ_TIME_OUT = 5000;

    ViewPager pager;
    PagerAdapter pagerAdapter;

    View header;
    View iconMute;
    View headerText;
    ImageView logoImageView;
    TextView subtitleTextView;
    TextView titleTextView;
    TextView descriptionTextView;
    boolean showHeader = true;
    /**
     * Collapsed and expanded header heights in pixels.
     */
    static int dp81;
    static int dp163;
    /**
     * True from a send until its listener answers, and also while a cached unsent message is
     * restored. onStop uses it to hand the upload over.
     */
    boolean isSending;
    Message unsentMessage;
    boolean isLoadingPastMessages;
    String uploadImageFilename;
    Bitmap uploadImageThumbnailBitmap;

    View unsentMessageAlert;
    View usersIcon;
    View messagesIcon;
    View attachmentsIcon;
    View settingsIcon;
    View underline;
    View unreadMessagesBubble;
    TextView unreadMessagesTextView;
    ImageView bubbleImageView;
    ProfilesFragment profilesFragment;
    MessagesFragment messagesFragment;
    AttachmentsFragment attachmentsFragment;
    ContaxtSettingsFragment contaxtSettingsFragment;

    /**
     * Holds the activity only weakly, so a delayed poll waiting on the main looper does not keep a
     * finished activity alive. The flag is cleared before the fetch because getMessagesFromServer
     * does nothing while it is set.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<ContaxtActivity> contaxtActivity;

        public MessageHandler(ContaxtActivity contaxtActivity) {
            this.contaxtActivity = new WeakReference<ContaxtActivity>(contaxtActivity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (this.contaxtActivity.get() != null) {
                this.contaxtActivity.get().getMessagesHandlerPosted = false;
                this.contaxtActivity.get().getMessagesFromServer(false);
            }
        }
    }
    final Handler getMessagesHandler = new ContaxtActivity.MessageHandler(this);
    /**
     * True while a delayed poll is queued.
     */
    boolean getMessagesHandlerPosted;
    /**
     * Page of message ids last requested. 1 is the newest page.
     */
    int messagesPage = 1;

    /**
     * While offline this handler re-queues itself every MARK_AS_READ_TIME_OUT ms. Once a
     * connection exists it sends the mark-as-read request once.
     */
    private static class MarkAsReadMessageHandler extends Handler {
        private final WeakReference<ContaxtActivity> contaxtActivity;

        public MarkAsReadMessageHandler(ContaxtActivity contaxtActivity) {
            this.contaxtActivity = new WeakReference<ContaxtActivity>(contaxtActivity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (this.contaxtActivity.get() != null) {
                if (!ConnectionChangeReceiver.isConnected()) {
                    contaxtActivity.get().markAsReadHandler.sendEmptyMessageDelayed(0, MARK_AS_READ_TIME_OUT);
                } else {
                    contaxtActivity.get().putMessagesMarkAsRead();
                }
            }
        }
    }
    final Handler markAsReadHandler = new ContaxtActivity.MarkAsReadMessageHandler(this);

    Contaxt contaxt;
    V2MessageIdsWrapper messageIdsWrapper;
    private SurveysWrapper surveysWrapper;
    private V2MessageIdsWrapper fileMessageIdsWrapper;
    String pushEvent;
    int pushSurveyId;
    int pushUserId;
    /** Follows an upload while this screen is stopped; stopped again in onStart. */
    SpiceManager uploadSpiceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contaxt);

        // The "contaxt" extra is required. Every later step dereferences it.
        contaxt = (Contaxt) getIntent().getSerializableExtra("contaxt");

        // Each wrapper is null when nothing is cached for this contaxt. The requests receive them
        // as they are.
        messageIdsWrapper = DataController.getMessageIdsMap().get(contaxt.getId());
        surveysWrapper = DataController.getSurveysMap().get(contaxt.getId());
        fileMessageIdsWrapper = DataController.getFileMessageIdsMap().get(contaxt.getId());

        // Static fields shared by all instances, recomputed on every create.
        dp81 = dp2px(81);
        dp163 = dp2px(163);

        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // All four pages are made at once: the message listeners use messagesFragment on any tab.
        pager.setOffscreenPageLimit(3);

        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int page) {
                hideKeyboard();
                // The selected page is saved per contaxt so the same tab opens next time.
                DataController.getContaxtFragmentMap().put(contaxt.getId(), page);
                DataController.saveContaxtFragmentMap();

                // The underline's left margin is interpolated from its position before the move.
                // For example, from 0 to 200 px it is at 100 px halfway through.
                final int oldLeft = underline.getLeft();
                int newLeft = 0;
                switch (page) {
                    case profilesIndex:
                        // On the profiles and attachments tabs the target is offset by 4 dp from
                        // the icon's left edge.
                        newLeft = usersIcon.getLeft() + dp2px(4);
                        break;
                    case messagesIndex:
                        // Page 0 sets no subtitle because that page shows the description instead.
                        subtitleTextView.setText(R.string.messages);
                        newLeft = messagesIcon.getLeft();
                        break;
                    case attachmentsIndex:
                        subtitleTextView.setText(R.string.attachments);
                        newLeft = attachmentsIcon.getLeft() + dp2px(4);
                        break;
                    case settingsIndex:
                        subtitleTextView.setText(R.string.settings_and_options);
                        newLeft = settingsIcon.getLeft();
                        break;
                    default:
                        break;
                }
                // When the header is collapsed its text is hidden, so visibility is switched
                // directly without fades.
                if (page == profilesIndex) {
                    if (showHeader) {
                        fadeOut(subtitleTextView);
                        fadeIn(descriptionTextView);
                    } else {
                        subtitleTextView.setVisibility(View.INVISIBLE);
                        descriptionTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (showHeader) {
                        fadeIn(subtitleTextView);
                        fadeOut(descriptionTextView);
                    } else {
                        subtitleTextView.setVisibility(View.VISIBLE);
                        descriptionTextView.setVisibility(View.INVISIBLE);
                    }
                }
                final int targetLeft = newLeft;
                Animation underlineAnimation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) underline.getLayoutParams();
                        lp.leftMargin = oldLeft + (int) ((targetLeft - oldLeft) * interpolatedTime);
                        underline.setLayoutParams(lp);
                    }
                };
                underlineAnimation.setDuration(250);
                underline.startAnimation(underlineAnimation);
                underlineAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    // Icon selection and mark-as-read wait until the underline animation ends.
                    // Leaving the messages page cancels a queued mark-as-read, so messages not yet
                    // seen keep their unread count.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        usersIcon.setSelected(page == profilesIndex);
                        messagesIcon.setSelected(page == messagesIndex);
                        attachmentsIcon.setSelected(page == attachmentsIndex);
                        settingsIcon.setSelected(page == settingsIndex);
                        if (contaxt.getUnreadMessageCount() > 0) {
                            if (page == messagesIndex) {
                                markAsRead();
                            } else {
                                cancelMarkAsRead();
                            }
                        }
                    }
                });
            }
        };
        pager.setOnPageChangeListener(onPageChangeListener);

        header = findViewById(R.id.header);
        headerText = findViewById(R.id.header_text);
        logoImageView = (ImageView) findViewById(R.id.logo_image_view);
        subtitleTextView = (TextView) findViewById(R.id.subtitle);
        titleTextView = (TextView) findViewById(R.id.title_text_view);
        descriptionTextView = (TextView) findViewById(R.id.description);

        usersIcon = findViewById(R.id.users);
        usersIcon.setSelected(true);
        messagesIcon = findViewById(R.id.messages);
        unreadMessagesBubble = findViewById(R.id.unread_messages_bubble);
        bubbleImageView = (ImageView) findViewById(R.id.bubble_image_view);
        unreadMessagesTextView = (TextView) findViewById(R.id.unread_messages);
        unsentMessageAlert = findViewById(R.id.unsent_message_alert);
        attachmentsIcon = findViewById(R.id.attachments);
        settingsIcon = findViewById(R.id.settings);
        iconMute = findViewById(R.id.icon_mute);
        if (contaxt.isMuted()) {
            iconMute.setVisibility(View.VISIBLE);
        } else {
            iconMute.setVisibility(View.INVISIBLE);
        }

        underline = findViewById(R.id.underline);

        // Push extras use -1 and null for "none". Any push event forces the messages page for this
        // contaxt, replacing the stored page.
        pushUserId = getIntent().getIntExtra("pushUserId", -1);
        pushSurveyId = getIntent().getIntExtra("pushSurveyId", -1);
        pushEvent = getIntent().getStringExtra("pushEvent");
        if (pushEvent != null) {
            DataController.getContaxtFragmentMap().put(contaxt.getId(), messagesIndex);
            // For "surveys.new" the surveys are fetched, and showNewSurvey then opens
            // pushSurveyId. For "attendees.new" the attendee matching pushUserId is opened, or
            // nothing if none matches.
            if ("surveys.new".equals(pushEvent)) {
                getSurveys();
            } else if ("attendees.new".equals(pushEvent)) {
                for (User user : contaxt.getAttendees()) {
                    if (user.getId() == pushUserId) {
                        showProfile(user);
                        break;
                    }
                }
            }
        } else {
            // Unread messages open the messages tab, except when the activity was started with
            // newContaxt set to true.
            if (contaxt.getUnreadMessageCount() > 0
                    && !getIntent().getBooleanExtra("newContaxt", false)) {
                DataController.getContaxtFragmentMap().put(contaxt.getId(), messagesIndex);
            }
        }

        // With no stored page the pager stays on profiles and the underline keeps its layout
        // position.
        if (DataController.getContaxtFragmentMap().containsKey(contaxt.getId())) {
            int page = DataController.getContaxtFragmentMap().get(contaxt.getId());
            if (page != profilesIndex) {
                // The listener is detached while the stored page is restored, so onPageSelected
                // does not run. That means no re-save, no underline animation, no keyboard hiding
                // and no mark-as-read. Header texts and tab icons are set directly below instead.
                pager.setOnPageChangeListener(null);
                pager.setCurrentItem(page, false);
                pager.setOnPageChangeListener(onPageChangeListener);

                switch (page) {
                    case messagesIndex:
                        subtitleTextView.setText(R.string.messages);
                        subtitleTextView.setVisibility(View.VISIBLE);
                        descriptionTextView.setVisibility(View.INVISIBLE);
                        break;
                    case attachmentsIndex:
                        subtitleTextView.setText(R.string.attachments);
                        subtitleTextView.setVisibility(View.VISIBLE);
                        descriptionTextView.setVisibility(View.INVISIBLE);
                        break;
                    case settingsIndex:
                        subtitleTextView.setText(R.string.settings_and_options);
                        subtitleTextView.setVisibility(View.VISIBLE);
                        descriptionTextView.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }

                usersIcon.setSelected(page == profilesIndex);
                messagesIcon.setSelected(page == messagesIndex);
                attachmentsIcon.setSelected(page == attachmentsIndex);
                settingsIcon.setSelected(page == settingsIndex);
            }

            // Correctly positions the underline.
            ViewTreeObserver vto = underline.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    int newLeft = 0;
                    switch (pager.getCurrentItem()) {
                        case profilesIndex:
                            break;
                        case messagesIndex:
                            newLeft = messagesIcon.getLeft();
                            break;
                        case attachmentsIndex:
                            newLeft = attachmentsIcon.getLeft();
                            break;
                        case settingsIndex:
                            newLeft = settingsIcon.getLeft();
                            break;
                        default:
                            break;
                    }
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) underline.getLayoutParams();
                    lp.leftMargin = newLeft;
                    underline.setLayoutParams(lp);

                    ViewTreeObserver obs = underline.getViewTreeObserver();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }

        crop = false;
        refreshHeader();

    }

    /**
     * Restores this contaxt's unsent message from the cache. If its image file can no longer be
     * decoded, the message is dropped and the method returns before the message fetch at the end.
     */
    @Override
    public void onStart() {
        super.onStart();

        // This screen's own listener takes the upload over again below.
        if (uploadSpiceManager != null) {
            uploadSpiceManager.shouldStop();
            uploadSpiceManager = null;
        }

        if (DataController.getUnsentMessagesMap().containsKey(contaxt.getId())) {
            isSending = true;
            unsentMessage = DataController.getUnsentMessagesMap().get(contaxt.getId());
            if (unsentMessage.getUploadedFile() != null) {
                uploadImageFilename = unsentMessage.getUploadedFile().getUploadImageFilename();
                if (unsentMessage.getUploadedFile().getPreviewBitmap() == null) {
                    // A cached message may lack its preview bitmap, so the preview is rebuilt from
                    // the upload file within 480 by 480. The full-size decode is recycled once
                    // scaled.
                    Bitmap bitmap = BitmapFactory.decodeFile(uploadImageFilename);
                    if (bitmap == null) {
                        isSending = false;
                        unsentMessage = null;
                        removeUnsentMessageFromCache();
                        return;
                    } else {
                        Bitmap previewBitmap = ImageController.scaleBitmapAspectRatio(bitmap, 480, 480);
                        bitmap.recycle();
                        unsentMessage.getUploadedFile().setPreviewBitmap(previewBitmap);
                    }
                }
            }
            // Re-attaches to an upload still running under this contaxt's cache key. RoboSpice
            // calls onRequestNotFound when no such request is pending, and the listener treats
            // that as a failed upload.
            spiceManager.addListenerIfPending(MessageWrapper.class,
                    DataController.getUploadPostRequestCacheKey(contaxt.getId()),
                    new UploadFilePostRequestListener());
        }

        // force set to true fetches even while the web socket is connected.
        getMessagesFromServer(true);
    }

    /**
     * Every received message is stored, whatever contaxt it belongs to. Surveys use createOrUpdate
     * so a changed state replaces the stored copy. The store is posted to the UI thread too: the
     * batch writes there hold the database while they wait for a DAO, so a store from the socket's
     * thread could lock them both. UI work runs only for this contaxt.
     */
    WebSocketContaxtMessageListener webSocketContaxtMessageListener = new WebSocketContaxtMessageListener() {
        @Override
        public void onMessageReceived(final Message message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getDatabaseHelper().getMessageRuntimeExceptionDao().createIfNotExists(message);
                    if (message.getSurvey() != null) {
                        getDatabaseHelper().getSurveyRuntimeExceptionDao().createOrUpdate(message.getSurvey());
                    }
                }
            });
            if (message.getContaxtId() == contaxt.getId()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The unread count grows only while another page is shown. On the messages
                        // page, mark-as-read is rescheduled instead.
                        if (pager.getCurrentItem() != messagesIndex) {
                            contaxt.setUnreadMessageCount(contaxt.getUnreadMessageCount() + 1);
                            refreshHeader();
                        }
                        refreshFragementMessages();
                        if (attachmentsFragment != null) {
                            attachmentsFragment.refreshSurveys();
                        }
                    }
                });
                if (pager.getCurrentItem() == messagesIndex) {
                    markAsRead();
                }
            }
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
        }
    };

    /**
     * The web socket listener is registered here and removed in onStop.
     */
    @Override
    protected void onResume() {
        super.onResume();

        WebSocketController.init(DataController.getAccessToken(), isStaging());
        WebSocketController.setContaxtMessageListener(webSocketContaxtMessageListener);
    }

    /**
     * If an upload is still running, a separate SpiceManager on the Application context
     * re-attaches to it by the per-contaxt cache key until onStart. The listener is static and
     * holds only the contaxt id and the message, so it can update the unsent-message cache after
     * this activity is gone.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (isSending) {
            uploadSpiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
            uploadSpiceManager.start(getApplication());
            uploadSpiceManager.addListenerIfPending(MessageWrapper.class,
                    DataController.getUploadPostRequestCacheKey(contaxt.getId()),
                    new BackgroundUploadFilePostRequestListener(contaxt.getId(), unsentMessage));
        }

        // Queued polls are dropped and the flag is cleared here. Otherwise getMessagesFromServer
        // would skip the fetch in the next onStart while it believes a poll is still queued.
        if (getMessagesHandler != null) {
            getMessagesHandler.removeCallbacksAndMessages(null);
        }
        getMessagesHandlerPosted = false;

        WebSocketController.removeContaxtMessageListener(webSocketContaxtMessageListener);
    }

    /**
     * Editing the contaxt, its permissions or its attendance settings reloads the contaxt from the
     * cache when present, then from the server. REQUEST_CODE_SURVEY reloads surveys.
     * Results for REQUEST_CODE_VIEW_PROFILE and REQUEST_CODE_INVITE are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_EDIT_CONTAXT:
            case REQUEST_CODE_EDIT_PERMISSIONS:
            case REQUEST_CODE_ATTENDANCE_SETTINGS:
                if (DataController.getContaxtMap().get(contaxt.getId()) != null) {
                    contaxt = DataController.getContaxtMap().get(contaxt.getId());
                }
                getContaxtFromServer();
                break;
            case REQUEST_CODE_SURVEY:
                getSurveys();
                break;
            }
        }
    }

    public int getCurrentPageItem() {
        return pager.getCurrentItem();
    }

    /*
     * Tab Buttons
     */
    public void scrollToUsers(View view) {
        pager.setCurrentItem(profilesIndex, true);
    }

    public void scrollToMessages(View view) {
        pager.setCurrentItem(messagesIndex, true);
    }

    public void scrollToAttachments(View view) {
        pager.setCurrentItem(attachmentsIndex, true);
    }

    public void scrollToSettings(View view) {
        pager.setCurrentItem(settingsIndex, true);
    }

    /*
     * Header
     */
    private void refreshHeader() {
        SwiftPicasso.getPicasso().load(contaxt.getLogoUrl()).into(logoImageView);
        titleTextView.setText(contaxt.getTitle());
        descriptionTextView.setText(contaxt.getShortDescription());

        if (contaxt.isMuted()) {
            fadeIn(iconMute);
        } else {
            fadeOut(iconMute);
        }
        if (contaxt.getUnreadMessageCount() > 0) {
            unreadMessagesBubble.setVisibility(View.VISIBLE);
            if (contaxt.getUnreadMessageCount() < 100){
                bubbleImageView.setImageDrawable(getResources().getDrawable(R.drawable.bubble));
                unreadMessagesTextView.setText(Integer.toString(contaxt.getUnreadMessageCount()));
            } else {
                bubbleImageView.setImageDrawable(getResources().getDrawable(R.drawable.bubble_99plus));
            }
            if (pager.getCurrentItem() == messagesIndex) {
                markAsRead();
            }
        }
    }

    /**
     * Does nothing when the state is unchanged. Height animates from the current layout height to
     * dp163 or dp81. For example, from 162 px to 326 px it is at 244 px halfway through.
     */
    public void showHeader(boolean enabled) {
        if (showHeader != enabled) {
            showHeader = enabled;
            if (enabled) {
                fadeIn(headerText);
            } else {
                fadeOut(headerText);
            }

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) header.getLayoutParams();
            final int oldHeight = lp.height;
            final int newHeight;
            if (enabled) {
                newHeight = dp163;
            } else {
                newHeight = dp81;
            }
            Animation headerAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) header.getLayoutParams();
                    // Change the height
                    lp.height = oldHeight + (int) ((newHeight - oldHeight) * interpolatedTime);

                    // Apply the changes
                    header.setLayoutParams(lp);
                }
            };
            headerAnimation.setDuration(headerAnimationDuration);
            header.startAnimation(headerAnimation);

            // Fragments are null until the pager creates them.
            if (profilesFragment != null) {
                profilesFragment.showHeader(showHeader);
            }
            if (messagesFragment != null) {
                messagesFragment.showHeader(showHeader);
            }
            if (attachmentsFragment != null) {
                attachmentsFragment.showHeader(showHeader);
            }
            if (contaxtSettingsFragment != null) {
                contaxtSettingsFragment.showHeader(showHeader);
            }

        }
    }

    public void toggleHeader(View v) {
        showHeader(!showHeader);
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    /**
     * Heights are in pixels.
     */
    public int getShowHeaderHeight() {
        return dp163;
    }

    public int getHideHeaderHeight() {
        return dp81;
    }

    public Contaxt getContaxt() {
        return contaxt;
    }

    /**
     * May be null until the first id response.
     */
    public V2MessageIdsWrapper getMessageIdsWrapper() {
        return messageIdsWrapper;
    }

    // Requests

    public void getContaxtFromServer() {
        if (ConnectionChangeReceiver.isConnected()) {
            ContaxtsGetRequest request = new ContaxtsGetRequest(contaxt.getId(), contaxt);
            spiceManager.execute(request, new ContaxtGetRequestListener());
        }
    }

    /**
     * Replaces the activity's contaxt and caches it. Attendees are added to the users map only
     * when absent, so existing entries are kept.
     */
    private class ContaxtGetRequestListener implements RequestListener<Contaxt> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            checkRequestException(spiceException);
        }

        @Override
        public void onRequestSuccess(Contaxt contaxt) {
            ContaxtActivity.this.contaxt = contaxt;
            DataController.getContaxtMap().put(contaxt.getId(), contaxt);
            DataController.saveContaxtMap();
            for (User user : contaxt.getAttendees()) {
                if (!DataController.getUsersMap().containsKey(user.getId())) {
                    DataController.getUsersMap().put(user.getId(), user);
                }
            }
            DataController.saveUsersMap();
            if (profilesFragment != null) {
                profilesFragment.getProfileListAdapter().setContaxt(contaxt);
                profilesFragment.getProfileListAdapter().notifyDataSetChanged();
            }
            // The settings fragment is refreshed by calling onStart directly, and only while it is
            // attached.
            if (contaxtSettingsFragment != null
                    && contaxtSettingsFragment.isAdded()
                    && !contaxtSettingsFragment.isDetached()
                    && !contaxtSettingsFragment.isRemoving()) {
                contaxtSettingsFragment.onStart();
            }
            refreshHeader();
        }
    }

    /**
     * Unless forced, does nothing while a poll is already queued (with the web socket connected
     * one always is). When offline, or when the web socket is connected and force is false, it
     * only schedules another check in 5 s. Otherwise it fetches page 1 of the message ids.
     */
    public void getMessagesFromServer(boolean force) {
        if (force || getMessagesHandler == null || !getMessagesHandlerPosted) {
            if (!ConnectionChangeReceiver.isConnected()
                    || (WebSocketController.isConnected() && !force)) {
                waitGetMessages();
            } else {
                V2MessageIdsGetRequest request = new V2MessageIdsGetRequest(contaxt.getId(), messageIdsWrapper, 1);
                getSpiceManager().execute(request, new MessageIdsGetRequestListener(true, 1));
            }
        }
    }

    /**
     * Requires messagesFragment to exist, since its progress bar is faded directly.
     */
    private void setLoadingPastMessages(boolean isLoading) {
        isLoadingPastMessages = isLoading;
        if (isLoading) {
            fadeIn(messagesFragment.getProgressBar());
        } else {
            fadeOut(messagesFragment.getProgressBar());
        }
    }

    /**
     * Requests the next page only while fewer messages are stored locally than the server reports
     * in total. For example, 50 stored of 120 requests page 2. isLoadingPastMessages prevents
     * overlapping page loads.
     */
    public void getPastMessages() {
        if (ConnectionChangeReceiver.isConnected() && !isLoadingPastMessages) {
            int messagesLoaded = 0;
            RuntimeExceptionDao<Message, Integer> messageRuntimeExceptionDao = getDatabaseHelper().getMessageRuntimeExceptionDao();
            GenericRawResults<String[]> rawResults =
                    messageRuntimeExceptionDao.queryRaw("select count(*) from message where contaxtId=" + getContaxt().getId());
            for (String[] row : rawResults) {
                messagesLoaded = Integer.valueOf(row[0]);
                break;
            }
            if (messagesLoaded < messageIdsWrapper.getTotalMessageCount()) {
                setLoadingPastMessages(true);
                // messagesPage is advanced before the request and handed to the listener, which
                // then knows the page it asked for even after polls of page 1.
                messagesPage++;
                V2MessageIdsGetRequest request = new V2MessageIdsGetRequest(contaxt.getId(), messageIdsWrapper, messagesPage);
                getSpiceManager().execute(request, new MessageIdsGetRequestListener(true, messagesPage));
            }
        }
    }

    private void refreshFragementMessages() {
        if (messagesFragment != null) {
            messagesFragment.refreshMessages();
        }
        if (attachmentsFragment != null) {
            attachmentsFragment.refreshMessages();
        }
    }

    /**
     * Queues one poll 5000 ms ahead. The flag stops a second poll from being queued before the
     * first runs.
     */
    private void waitGetMessages() {
        if (getMessagesHandler == null || !getMessagesHandlerPosted) {
            getMessagesHandlerPosted = true;
            getMessagesHandler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    /**
     * Keeps the list visually still while older messages are inserted. It captures the distance
     * from the first visible row to the end of the list, plus that row's top offset. For example,
     * with 50 rows and row 10 first visible, delta is 40. After 20 rows are added, 70 - 40 selects
     * row 30, which is the same message.
     */
    private class MessageBulkPostRequestListener implements RequestListener<V2MessagesWrapper> {

        boolean isMessageBoard;
        int page;

        public MessageBulkPostRequestListener(boolean isMessageBoard, int page) {
            this.isMessageBoard = isMessageBoard;
            this.page = page;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            setLoadingPastMessages(false);
        }

        @Override
        public void onRequestSuccess(final V2MessagesWrapper messagesWrapper) {
            // Only the newest page refreshes the contaxt and persists the id wrapper. Older pages
            // only add messages.
            if (isMessageBoard && page == 1) {
                getContaxtFromServer();
                DataController.getMessageIdsMap().put(contaxt.getId(), messageIdsWrapper);
                DataController.saveMessageIdsMap();
            }

            final int firstVisiblePosition = messagesFragment.getMessagesListView().getFirstVisiblePosition();
            final int count = messagesFragment.getMessagesListView().getCount();
            int delta = count - firstVisiblePosition;
            View firstChild = messagesFragment.getMessagesListView().getChildAt(0);
            final int top = (firstChild == null) ? 0 : firstChild.getTop();

            // Messages get this contaxt's id before storage because the count query in
            // getPastMessages and the id lookup in MessageIdsGetRequestListener both filter on
            // contaxtId. createIfNotExists leaves already stored messages untouched.
            getDatabaseHelper().getMessageRuntimeExceptionDao().callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (Message message : messagesWrapper.getMessages()) {
                        message.setContaxtId(contaxt.getId());
                        getDatabaseHelper().getMessageRuntimeExceptionDao().createIfNotExists(message);
                        if (message.getSurvey() != null) {
                            getDatabaseHelper().getSurveyRuntimeExceptionDao().createIfNotExists(message.getSurvey());
                        }
                    }
                    return null;
                }
            });

            // The id list cannot be empty here. The bulk request is only sent when at least one id
            // from it was missing locally. A poll of page 1 after older pages were loaded keeps
            // their lower bound.
            if (isMessageBoard && page == messagesPage) {
                DataController.getFirstMessageIdsMap().put(
                        contaxt.getId(),
                        messageIdsWrapper.getMessageIds().get(messageIdsWrapper.getMessageIds().size() - 1));
                DataController.saveFirstMessageIdsMap();
            }
            refreshFragementMessages();
            messagesFragment.getMessagesListView().setSelectionFromTop(messagesFragment.getMessagesListView().getCount() - delta, top);

            setLoadingPastMessages(false);
        }
    }

    /**
     * isMessageBoard selects between the message-board ids and the FileMessage ids. The returned
     * ids are checked against stored messages, and only the missing ones are fetched in bulk.
     */
    private class MessageIdsGetRequestListener implements RequestListener<V2MessageIdsWrapper> {

        boolean isMessageBoard;
        int page;

        public MessageIdsGetRequestListener(boolean isMessageBoard, int page) {
            this.isMessageBoard = isMessageBoard;
            this.page = page;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // On failure the input regains focus, the poll is rescheduled, and the past-messages
            // spinner is hidden.
            messagesFragment.getMessageEditText().setFocusable(true);
            waitGetMessages();
            setLoadingPastMessages(false);
        }

        @Override
        public void onRequestSuccess(final V2MessageIdsWrapper messageIdsWrapper) {
            if (messageIdsWrapper.getMessageIds() != null) {
                if (isMessageBoard) {
                    ContaxtActivity.this.messageIdsWrapper = messageIdsWrapper;
                } else {
                    ContaxtActivity.this.fileMessageIdsWrapper = messageIdsWrapper;
                }
                List<Message> loadedMessages;
                try {
                    QueryBuilder<Message, Integer> messageQueryBuilder = getDatabaseHelper().getMessageRuntimeExceptionDao().queryBuilder();
                    Where<Message, Integer> messageWhere = messageQueryBuilder.where();
                    messageWhere.eq("contaxtId", contaxt.getId());
                    messageWhere.and();
                    messageWhere.in("id", messageIdsWrapper.getMessageIds());
                    PreparedQuery<Message> messagePreparedQuery = messageQueryBuilder.prepare();
                    loadedMessages = getDatabaseHelper().getMessageRuntimeExceptionDao().query(messagePreparedQuery);
                } catch (SQLException e) {
                    return;
                }

                List<Integer> newIds = new ArrayList<Integer>();
                for (Integer messageId : messageIdsWrapper.getMessageIds()) {
                    boolean found = false;
                    for (Message loadedMessage : loadedMessages) {
                        if (loadedMessage.getId() == messageId) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        newIds.add(messageId);
                    }
                }

                // At this point we know which messages we haven't downloaded yet
                // Download missing messages in a bulk.
                if (newIds.size() > 0) {
                    V2MessageIdsWrapper newMessageIdsWrapper = new V2MessageIdsWrapper();
                    newMessageIdsWrapper.setMessageIds(newIds);

                    V2MessagesBulkPostRequest request = new V2MessagesBulkPostRequest(contaxt.getId(), newMessageIdsWrapper);
                    getSpiceManager().execute(request, new MessageBulkPostRequestListener(isMessageBoard, page));
                } else {
                    // Store message IDs.
                    if (page == 1) {
                        if (isMessageBoard) {
                            DataController.getMessageIdsMap().put(contaxt.getId(), messageIdsWrapper);
                            DataController.saveMessageIdsMap();
                        } else {
                            DataController.getFileMessageIdsMap().put(contaxt.getId(), messageIdsWrapper);
                            DataController.saveFileMessageIdsMap();
                        }
                    } else {
                        setLoadingPastMessages(false);
                    }
                }
                // Every successful id response, including past pages and file ids, queues the next
                // poll. The posted flag keeps at most one poll queued.
                waitGetMessages();
            } else {
                setLoadingPastMessages(false);
            }
        }
    }

    // FileMessages
    public void getFileMessageIds() {
        if (ConnectionChangeReceiver.isConnected()) {
            V2MessageIdsGetRequest request = new V2MessageIdsGetRequest(
                    contaxt.getId(),
                    fileMessageIdsWrapper,
                    1,
                    "FileMessage");
            getSpiceManager().execute(request, new MessageIdsGetRequestListener(false, 1));
        }
    }

    /* AttendanceList
     */
    public void createAttendeeList(View view) {
        if (!ConnectionChangeReceiver.isConnected()) {
            showOffline();
        } else {
            // Bottom action sheet at full screen width with 0.8 dimming. Gravity is set after
            // show.
            final Dialog dialog = new Dialog(this, R.style.action_sheet_style);
            dialog.setContentView(R.layout.actionsheet_attendance_list);
            dialog.getWindow().getAttributes().dimAmount = 0.8f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.findViewById(R.id.private_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    createAttendanceList("private");
                }
            });
            dialog.findViewById(R.id.business_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    createAttendanceList("business");
                }
            });
            dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.getWindow().getAttributes().width = screenWidth;
            dialog.getWindow().getAttributes().windowAnimations = R.style.action_sheet_animation;
            dialog.show();
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * listType is "private" or "business". It is sent with the request and used in the saved file
     * name.
     */
    private void createAttendanceList(String listType) {
        ContaxtsAttendeesGetRequest request = new ContaxtsAttendeesGetRequest(contaxt.getId(), listType);
        spiceManager.execute(request, new ContaxtsAttendeesGetRequestListener(listType));
        hideKeyboard();
    }

    private class ContaxtsAttendeesGetRequestListener implements RequestListener<byte[]> {

        private String type;

        public ContaxtsAttendeesGetRequestListener(String type) {
            this.type = type;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            checkRequestException(spiceException);
        }

        /**
         * Writes the PDF to the external storage root as <code>_<type>.pdf, replacing any earlier
         * copy. Nothing is shown if writing fails. A toast appears when no viewer is installed.
         */
        @Override
        public void onRequestSuccess(byte[] pdf) {
            String filename = Environment.getExternalStorageDirectory() + "/"
                    + contaxt.getCode() + "_" + type + ".pdf";
            try {
                FileOutputStream out = new FileOutputStream(filename);
                try {
                    out.write(pdf);
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                return;
            }
            File file = new File(filename);
            if (file.exists()) {
                Uri path = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(path, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ContaxtActivity.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /*
     * Edit contaxt
     */

    public void editPermissions(View view) {
        if (!ConnectionChangeReceiver.isConnected()) {
            showOffline();
        } else {
            Intent intent = new Intent(this, PermissionsActivity.class);
            intent.putExtra("contaxt", contaxt);
            startActivityForResult(intent, REQUEST_CODE_EDIT_PERMISSIONS);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
        }
    }

    /**
     * Only the initiator may edit. Others see the alert before connectivity is checked.
     */
    public void editContaxt(View v) {
        if (contaxt.getInitiatorId().compareTo(DataController.getMe().getId()) != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.only_initiator_can_edit_contaxt)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (!ConnectionChangeReceiver.isConnected()) {
            showOffline();
        } else {
            Intent intent = new Intent(this, EditContaxtActivity.class);
            intent.putExtra("contaxt", contaxt);
            startActivityForResult(intent, REQUEST_CODE_EDIT_CONTAXT);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
        }
    }

    /*
     * Edit attendance settings
     */

    public void editAttendanceSettings(View v) {
        if (contaxt.getInitiatorId().compareTo(DataController.getMe().getId()) != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.only_initiator_can_edit_permissions)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (!ConnectionChangeReceiver.isConnected()) {
            showOffline();
        } else {
            Intent intent = new Intent(this, EditAttendanceSettingsActivity.class);
            intent.putExtra("contaxt", contaxt);
            startActivityForResult(intent, REQUEST_CODE_ATTENDANCE_SETTINGS);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /*
     * Leave contaxt
     */
    public void leaveContaxt(View v) {
        if (!ConnectionChangeReceiver.isConnected()) {
            showOffline();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Only the prompt text depends on the attendee count; the same request is sent either
            // way.
            builder.setMessage(contaxt.getAttendeeCount() > 1 ? R.string.really_leave_contaxt :
                            R.string.really_delete_contaxt)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            contaxtAttendanceDelete();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * stopUserInteractions stays set until a listener callback clears it.
     */
    private void contaxtAttendanceDelete() {
        ContaxtsAttendanceDeleteRequest request = new ContaxtsAttendanceDeleteRequest(contaxt.getCode());
        spiceManager.execute(request, new ContaxtsAttendanceDeleteRequestListener());
        stopUserInteractions = true;
    }

    private class ContaxtsAttendanceDeleteRequestListener implements RequestListener<Void> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            stopUserInteractions = false;
            checkRequestException(spiceException);
        }

        @Override
        public void onRequestSuccess(Void nothing) {
            stopUserInteractions = false;
            // The stored tab for this contaxt is forgotten before leaving.
            DataController.getContaxtFragmentMap().remove(contaxt.getId());
            DataController.saveContaxtFragmentMap();
            onBackPressed();
        }
    }

    /*
     * Invite attendee
     */
    public void inviteAttendee(View view) {
        if (!ConnectionChangeReceiver.isConnected()) {
            showOffline();
        } else {
            Intent intent = new Intent(this, InviteActivity.class);
            intent.putExtra("contaxt", contaxt);
            startActivityForResult(intent, REQUEST_CODE_INVITE);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
        }
    }

    /**
     * Prefers the cached user. Offline, it uses the cache or shows the offline notice. Online, it
     * always fetches a fresh profile.
     */
    public void showProfile(User user) {
        if (DataController.getUsersMap().containsKey(user.getId())) {
            user = DataController.getUsersMap().get(user.getId());
        }
        if (!ConnectionChangeReceiver.isConnected()) {
            if (DataController.getUsersMap().containsKey(user.getId())) {
                showProfileActivity(user);
            } else {
                showOffline();
            }
        } else {
            UsersGetRequest request = new UsersGetRequest(user);
            spiceManager.execute(request, new UserGetRequestListener());
        }
    }

    private void showProfileActivity(User user) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("user", user);
        startActivityForResult(intent, REQUEST_CODE_VIEW_PROFILE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private class UserGetRequestListener implements RequestListener<User> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            checkRequestException(spiceException);
        }

        @Override
        public void onRequestSuccess(User user) {
            DataController.getUsersMap().put(user.getId(), user);
            DataController.saveUsersMap();
            showProfileActivity(user);
        }
    }

    /*
     * Mute contaxt
     */
    public void toggleMute(View v) {
        if (!ConnectionChangeReceiver.isConnected()) {
            showOffline();
        } else {
            // The muted state is flipped locally only after the request succeeds.
            ContaxtsMutePutRequest request = new ContaxtsMutePutRequest(contaxt);
            spiceManager.execute(request, new ContaxtsMutePutRequestListener());
            stopUserInteractions = true;
        }
    }

    private class ContaxtsMutePutRequestListener implements RequestListener<Void> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            stopUserInteractions = false;
            checkRequestException(spiceException);
        }

        @Override
        public void onRequestSuccess(Void nothing) {
            stopUserInteractions = false;
            contaxt.setMuted(!contaxt.isMuted());
            if (contaxtSettingsFragment != null
                    && contaxtSettingsFragment.isAdded()
                    && !contaxtSettingsFragment.isDetached()
                    && !contaxtSettingsFragment.isRemoving()) {
                contaxtSettingsFragment.onStart();
            }
            refreshHeader();
        }
    }

    /*
     * Messages
     */

    private void markAsRead() {
        cancelMarkAsRead();
        markAsReadHandler.sendEmptyMessageDelayed(0, MARK_AS_READ_TIME_OUT);

    }

    private void cancelMarkAsRead() {
        if (markAsReadHandler != null) {
            markAsReadHandler.removeCallbacksAndMessages(null);
        }
    }

    private void putMessagesMarkAsRead() {
        MessagesMarkAsReadPutRequest request = new MessagesMarkAsReadPutRequest(contaxt.getId());
        getSpiceManager().execute(request, new MessagesMarkAsReadPutRequestListener());
    }

    private class MessagesMarkAsReadPutRequestListener implements RequestListener<Void> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            checkRequestException(spiceException);
        }

        /**
         * Clears the unread count locally, records the read time and hides the bubble.
         */
        @Override
        public void onRequestSuccess(Void nothing) {
            contaxt.setUnreadMessageCount(0);
            DataController.getContaxtMap().put(contaxt.getId(), contaxt);
            DataController.saveContaxtMap();
            if (messageIdsWrapper != null) {
                messageIdsWrapper.setLastMessageReadAt(new Date());
                DataController.saveMessageIdsMap();
            }
            fadeOut(unreadMessagesBubble);
            messagesFragment.getMessagesListAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Message texts are registered for this menu by MessagesListAdapter. Copying puts the pressed
     * text on the clipboard.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, final View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(R.string.copy_message).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(null, ((TextView) v).getText()));
                Toast.makeText(ContaxtActivity.this, R.string.message_copied, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    public void addContent(View view) {
        if (!ConnectionChangeReceiver.isConnected()) {
            showOffline();
        } else {
            final Dialog dialog = new Dialog(this, R.style.action_sheet_style);
            dialog.setContentView(R.layout.actionsheet_add_content);
            dialog.getWindow().getAttributes().dimAmount = 0.8f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.findViewById(R.id.add_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showPhotoSourceSelection(v);
                }
            });
            dialog.findViewById(R.id.add_survey).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    createSurvey(v);
                }
            });
            dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.getWindow().getAttributes().width = screenWidth;
            dialog.getWindow().getAttributes().windowAnimations = R.style.action_sheet_animation;
            dialog.show();
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    public boolean isSending() {
        return isSending;
    }

    /**
     * When offline, only the offline notice is shown and isSending stays unchanged. Without a
     * selected image the text path is used. With an image, the trimmed input becomes the body of
     * the file message.
     */
    public void sendMessage(View view) {
        if (!ConnectionChangeReceiver.isConnected()) {
            showOffline();
        } else {
            isSending = true;
            if (uploadImageFilename == null) {
                sendTextMessage();
            } else {
                String messageText = "";
                if (messagesFragment.getMessageEditText().getText() != null) {
                    messageText = messagesFragment.getMessageEditText().getText().toString().trim();
                }
                unsentMessage = createPreviewMessage();
                // The image file could not be decoded: nothing is sent or kept, the text stays.
                if (unsentMessage == null) {
                    isSending = false;
                    DataController.getUnsentMessagesMap().remove(contaxt.getId());
                    DataController.saveUnsentMessagesMap();
                    messagesFragment.getMessageEditText().setText(messageText);
                    showImageErrorAlert();
                    messagesFragment.enableMessageButtons();
                    return;
                }
                unsentMessage.setBody(messageText);
                sendImageMessage();
            }
        }
    }

    /**
     * Clears the input and caches the message under the contaxt id before anything is sent, so
     * onStart can restore it later. Image messages get a preview scaled within 480 by 480 and
     * record its size. Returns null when the image file cannot be decoded.
     */
    private Message createPreviewMessage() {
        Message unsentMessage = new Message();
        unsentMessage.setSender(DataController.getMe());
        unsentMessage.setSentAt(new Date());
        unsentMessage.setBody(messagesFragment.getMessageEditText().getText().toString().trim());
        messagesFragment.getMessageEditText().setText(null);

        DataController.getUnsentMessagesMap().put(contaxt.getId(), unsentMessage);
        DataController.saveUnsentMessagesMap();

        if (uploadImageFilename == null) {
            unsentMessage.setType("Message");
        } else {
            unsentMessage.setType("FileMessage");
            UploadedFile uploadedFile = new UploadedFile();
            uploadedFile.setContentType("image");
            uploadedFile.setUploadImageFilename(uploadImageFilename);
            Bitmap bitmap = BitmapFactory.decodeFile(uploadImageFilename);
            if (bitmap == null) {
                return null;
            }
            Bitmap previewBitmap = ImageController.scaleBitmapAspectRatio(bitmap, 480, 480);
            bitmap.recycle();
            uploadedFile.setThumbHeight(previewBitmap.getHeight());
            uploadedFile.setThumbWidth(previewBitmap.getWidth());
            uploadedFile.setPreviewBitmap(previewBitmap);
            unsentMessage.setUploadedFile(uploadedFile);
        }
        messagesFragment.getMessagesListAdapter().setPreviewMessage(unsentMessage);
        messagesFragment.enableMessageButtons();

        return unsentMessage;
    }

    /**
     * Text messages are cached as unsent too. Success removes them from the cache.
     */
    private void sendTextMessage() {
        unsentMessage = createPreviewMessage();

        MessagesPostRequest request = new MessagesPostRequest(contaxt.getId(), unsentMessage.getBody());
        spiceManager.execute(request, new MessagesPostRequestListener());
    }

    private class MessagesPostRequestListener implements RequestListener<MessageWrapper> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            isSending = false;
            unsentMessage = null;
            checkRequestException(spiceException);
            messagesFragment.enableMessageButtons();
        }

        @Override
        public void onRequestSuccess(MessageWrapper messageWrapper) {
            isSending = false;
            unsentMessage = null;
            removeUnsentMessageFromCache();
            getDatabaseHelper().getMessageRuntimeExceptionDao().createIfNotExists(messageWrapper.getMessage());

            refreshFragementMessages();
            getMessagesFromServer(true);
            messagesFragment.enableMessageButtons();
        }
    }

    /**
     * Decodes the image sampled toward 1200 px, then scales it down if either side is still
     * larger. It is saved as JPEG quality 80 in the cache directory, under the MD5 of its path or
     * URI, so the same source always maps to the same file.
     */
    @Override
    void onImageSelected(Uri selectedImageUri, String selectedImagePath) {
        Bitmap bitmap = ImageController.decodeSampledBitmapFromFile(getContentResolver(),
                selectedImageUri,
                selectedImagePath,
                1200,
                1200);
        if (bitmap == null) {
            showImageErrorAlert();
        } else {
            if (bitmap.getWidth() > 1200 || bitmap.getHeight() > 1200) {
                bitmap = ImageController.scaleBitmapAspectRatio(bitmap, 1200, 1200);
            }

            File tempFile = new File(getCacheDir(), MD5Controller.md5(selectedImagePath == null ? selectedImageUri.toString() : selectedImagePath) + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(tempFile);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                // The image could not be written, so it is not offered for upload.
                bitmap.recycle();
                showImageErrorAlert();
                return;
            }
            uploadImageFilename = tempFile.getAbsolutePath();

            fadeIn(messagesFragment.getUploadThumbnailView());
            // The thumbnail is taken before the full bitmap is recycled. It is sized to 120 dp.
            uploadImageThumbnailBitmap = ImageController.scaleBitmapAspectRatio(bitmap, dp2px(120), dp2px(120));
            bitmap.recycle();
            messagesFragment.getUploadThumbnailImageView().setImageBitmap(uploadImageThumbnailBitmap);

            // Input shrinks to 2 lines while the thumbnail is shown. removeUploadImage restores
            // 10.
            messagesFragment.getMessageEditText().setMaxLines(2);

            // The keyboard is shown after 200 ms, and the header collapses to make room for the
            // input.
            messagesFragment.getMessageEditText().postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(messagesFragment.getMessageEditText(), 0);
                }
            }, 200);
            showHeader(false);
            messagesFragment.getMessageEditText().requestFocus();

            messagesFragment.enableMessageButtons();
        }
    }

    public boolean isUploadImageSelected() {
        return uploadImageFilename != null;
    }

    /**
     * Requires a selected image, because new File throws on a null name. It deletes the temporary
     * JPEG and recycles the thumbnail.
     */
    public void removeUploadImage(View view) {
        File uploadImageFile = new File(uploadImageFilename);
        if (uploadImageFile != null) {
            uploadImageFile.delete();
        }
        uploadImageFilename = null;
        if (uploadImageThumbnailBitmap != null) {
            uploadImageThumbnailBitmap.recycle();
        }
        uploadImageThumbnailBitmap = null;
        fadeOut(messagesFragment.getUploadThumbnailView());
        messagesFragment.getMessageEditText().setMaxLines(10);

        messagesFragment.enableMessageButtons();
    }

    /**
     * The per-contaxt cache key is what lets onStart and onStop re-attach to this same upload with
     * addListenerIfPending.
     */
    private void sendImageMessage() {
        hideKeyboard();

        FileMessagesPostRequest request = new FileMessagesPostRequest(
                contaxt.getId(),
                uploadImageFilename,
                unsentMessage.getBody());
        spiceManager.execute(
                request,
                DataController.getUploadPostRequestCacheKey(contaxt.getId()),
                -1L,
                new UploadFilePostRequestListener());
        messagesFragment.getUploadThumbnailView().setVisibility(View.GONE);
    }

    /**
     * On failure, image messages stay cached and flagged as failed so retryUpload can resend them.
     * Text-only messages are dropped from the cache.
     */
    private class UploadFilePostRequestListener implements PendingRequestListener<MessageWrapper> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            isSending = false;
            checkRequestException(spiceException);
            if (unsentMessage.getUploadedFile() != null) {
                unsentMessage.setUploadFailed(true);
            } else {
                unsentMessage = null;
                removeUnsentMessageFromCache();
            }
            DataController.saveUnsentMessagesMap();

            messagesFragment.getMessagesListAdapter().notifyDataSetChanged();
            messagesFragment.enableMessageButtons();
            fadeIn(unsentMessageAlert);
        }

        @Override
        public void onRequestSuccess(final MessageWrapper messageWrapper) {
            isSending = false;
            unsentMessage = null;
            removeUnsentMessageFromCache();
            getDatabaseHelper().getMessageRuntimeExceptionDao().createIfNotExists(messageWrapper.getMessage());

            refreshFragementMessages();
            getMessagesFromServer(true);
            messagesFragment.getMessagesListAdapter().notifyDataSetChanged();
            messagesFragment.enableMessageButtons();
        }

        /**
         * No pending request was found under the cache key when re-attaching. This is handled like
         * a failed upload.
         */
        @Override
        public void onRequestNotFound() {
            isSending = false;
            unsentMessage.setUploadFailed(true);
            unsentMessageAlert.setVisibility(View.VISIBLE);
            messagesFragment.getMessagesListAdapter().notifyDataSetChanged();
            messagesFragment.enableMessageButtons();
        }
    }

    /**
     * Static and free of any activity reference, so it can outlive the activity that started the
     * upload. It only updates the unsent-message cache.
     */
    private static class BackgroundUploadFilePostRequestListener implements PendingRequestListener<MessageWrapper> {
        private int contaxtId;
        private Message unsentMessage;

        public BackgroundUploadFilePostRequestListener(int contaxtId, Message unsentMessage) {
            this.contaxtId = contaxtId;
            this.unsentMessage = unsentMessage;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Mirrors the in-activity listener: a failed image message is kept and flagged, and a
            // text message is removed.
            if (unsentMessage.getUploadedFile() != null) {
                unsentMessage.setUploadFailed(true);
            } else {
                unsentMessage = null;
                removeUnsentMessage();
            }
            DataController.saveUnsentMessagesMap();
        }

        @Override
        public void onRequestSuccess(final MessageWrapper message) {
            removeUnsentMessage();
        }

        @Override
        public void onRequestNotFound() {
            removeUnsentMessage();
        }

        private void removeUnsentMessage() {
            DataController.getUnsentMessagesMap().remove(contaxtId);
            DataController.saveUnsentMessagesMap();
        }
    }

    /**
     * Retry resends the same file and body. Delete recycles the preview, removes the preview row
     * and clears the cache entry. Both paths need unsentMessage to still be set.
     */
    public void retryUpload() {
        final Dialog dialog = new Dialog(this, R.style.action_sheet_style);
        dialog.setContentView(R.layout.actionsheet_retry_upload);
        dialog.getWindow().getAttributes().dimAmount = 0.8f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.findViewById(R.id.retry_upload_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!ConnectionChangeReceiver.isConnected()) {
                    showOffline();
                } else {
                    isSending = true;
                    unsentMessage.setUploadFailed(false);
                    messagesFragment.getMessagesListAdapter().notifyDataSetChanged();
                    fadeOut(unsentMessageAlert);
                    sendImageMessage();
                }
            }
        });
        dialog.findViewById(R.id.delete_message_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                unsentMessage.getUploadedFile().getPreviewBitmap().recycle();
                unsentMessage = null;
                messagesFragment.getMessagesListAdapter().setPreviewMessage(null);
                messagesFragment.getMessagesListAdapter().notifyDataSetChanged();
                fadeOut(unsentMessageAlert);
                removeUnsentMessageFromCache();
            }
        });
        dialog.getWindow().getAttributes().width = screenWidth;
        dialog.getWindow().getAttributes().windowAnimations = R.style.action_sheet_animation;
        dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * Also clears uploadImageFilename, so the next send is a text message unless a new image is
     * picked.
     */
    private void removeUnsentMessageFromCache() {
        DataController.getUnsentMessagesMap().remove(contaxt.getId());
        DataController.saveUnsentMessagesMap();
        uploadImageFilename = null;
    }

    /*
     * Surveys
     */

    public void createSurvey(View v) {
        Intent intent = new Intent(this, EditSurveyActivity.class);
        intent.putExtra("contaxt", contaxt);
        startActivityForResult(intent, REQUEST_CODE_SURVEY);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
    }

    /**
     * Does nothing while offline.
     */
    public void getSurveys() {
        if (ConnectionChangeReceiver.isConnected()) {
            ContaxtsSurveysGetRequest request =
                    new ContaxtsSurveysGetRequest(contaxt.getId(), surveysWrapper);
            getSpiceManager().execute(request, new ContaxtsSurveysGetRequestListener());
        }
    }

    /**
     * Compares by identity, not equals. Only a different wrapper object replaces the cache and
     * rewrites the surveys. Otherwise the pushed survey is just shown.
     */
    private class ContaxtsSurveysGetRequestListener implements RequestListener<SurveysWrapper> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            checkRequestException(spiceException);
        }

        @Override
        public void onRequestSuccess(final SurveysWrapper surveysWrapper) {
            if (surveysWrapper != ContaxtActivity.this.surveysWrapper) {
                DataController.getSurveysMap().put(contaxt.getId(), surveysWrapper);
                DataController.saveSurveysMap();
                ContaxtActivity.this.surveysWrapper = surveysWrapper;
                // The fragment refresh and showNewSurvey run inside the batch call, after the
                // surveys are written.
                getDatabaseHelper().getSurveyRuntimeExceptionDao().callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (Survey survey : surveysWrapper.getSurveys()) {
                            getDatabaseHelper().getSurveyRuntimeExceptionDao().createOrUpdate(survey);
                        }
                        if (attachmentsFragment != null) {
                            attachmentsFragment.refreshSurveys();
                        }
                        refreshFragementMessages();
                        showNewSurvey();
                        return null;
                    }
                });
            } else {
                showNewSurvey();
            }
            refreshFragementMessages();
        }
    }

    /**
     * Runs once per push: pushSurveyId is reset to -1 even when the survey is not found. Running
     * surveys open the vote screen and finished ones open the results screen; others open
     * nothing. REQUEST_CODE_SURVEY reloads surveys on return.
     */
    private void showNewSurvey() {
        if (pushSurveyId != -1) {
            Survey pushSurvey = null;
            List<Survey> surveys;
            try {
                QueryBuilder<Survey, Integer> surveyQueryBuilder = getDatabaseHelper().getSurveyRuntimeExceptionDao().queryBuilder();
                Where<Survey, Integer> surveyWhere = surveyQueryBuilder.where();
                surveyWhere.eq("id", pushSurveyId);
                PreparedQuery<Survey> surveyPreparedQuery = surveyQueryBuilder.prepare();
                surveys = getDatabaseHelper().getSurveyRuntimeExceptionDao().query(surveyPreparedQuery);
            } catch (SQLException e) {
                return;
            }

            if (surveys.size() > 0) {
                pushSurvey = surveys.get(0);
            }
            if (pushSurvey != null) {
                Intent intent = null;
                if (pushSurvey.getState().equalsIgnoreCase("running")) {
                    intent = new Intent(this, SurveyVoteActivity.class);
                } else if (pushSurvey.getState().equalsIgnoreCase("finished")) {
                    intent = new Intent(this, SurveyResultsActivity.class);
                }
                // A survey in any other state, such as one still being prepared, opens nothing.
                if (intent != null) {
                    intent.putExtra("contaxt", contaxt);
                    intent.putExtra("surveyId", pushSurvey.getId());
                    startActivityForResult(intent, REQUEST_CODE_SURVEY);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                }
            }
            pushSurveyId = -1;
        }
    }

    public void startSurvey(Survey survey) {
        if (ConnectionChangeReceiver.isConnected()) {
            SurveysStartPostRequest request =
                    new SurveysStartPostRequest(survey.getId());
            getSpiceManager().execute(request, new SurveysStartPostRequestListener());
        }
    }

    private class SurveysStartPostRequestListener implements RequestListener<Void> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            checkRequestException(spiceException);
        }

        /**
         * A started or finished survey is reloaded so its new state shows.
         */
        @Override
        public void onRequestSuccess(Void nothing) {
            getSurveys();
        }
    }

    public void finishSurvey(Survey survey) {
        if (ConnectionChangeReceiver.isConnected()) {
            SurveysFinishPostRequest request =
                    new SurveysFinishPostRequest(survey.getId());
            getSpiceManager().execute(request, new SurveysFinishPostRequestListener());
        }
    }

    private class SurveysFinishPostRequestListener implements RequestListener<Void> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            checkRequestException(spiceException);
        }

        @Override
        public void onRequestSuccess(Void nothing) {
            getSurveys();
        }
    }

    /*
     * Adapter
     */

    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
            case profilesIndex:
                profilesFragment = new ProfilesFragment();
                fragment = profilesFragment;
                break;
            case messagesIndex:
                messagesFragment = new MessagesFragment();
                fragment = messagesFragment;
                break;
            case attachmentsIndex:
                attachmentsFragment = new AttachmentsFragment();
                fragment = attachmentsFragment;
                break;
            case settingsIndex:
                contaxtSettingsFragment = new ContaxtSettingsFragment();
                fragment = contaxtSettingsFragment;
                break;
            default:
                break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the four page index constants.
            return 4;
        }
    };

}
