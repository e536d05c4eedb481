/*
 * Shows a contaxt's attachments in two tabs: a grid of images, taken from messages that carry an
 * uploaded file, and a list of surveys. The host ContaxtActivity is held through a WeakReference
 * and supplies the current contaxt, the database helper and the header heights. onCreateView wires
 * the views and restores the last tab from DataController's per-contaxt map. Each onStart matches
 * the top padding to the header state and reloads both lists from the local database with ORMLite.
 * Scrolling either list asks the activity to hide its header, and showHeader animates this
 * fragment's padding to follow.
 */
package com.renbezo.contaxt.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.model.ImageData;
import com.renbezo.contaxt.model.ImageDataListWrapper;
import com.renbezo.contaxt.model.Message;
import com.renbezo.contaxt.model.Survey;
import com.renbezo.contaxt.view.activity.BaseActivity;
import com.renbezo.contaxt.view.activity.ContaxtActivity;
import com.renbezo.contaxt.view.activity.EditSurveyActivity;
import com.renbezo.contaxt.view.activity.SurveyResultsActivity;
import com.renbezo.contaxt.view.activity.SurveyVoteActivity;
import com.renbezo.contaxt.view.activity.ViewImageActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AttachmentsFragment extends Fragment {

  WeakReference<ContaxtActivity> contaxtActivity;

  View contentFrame;

  GridView imagesGridView;

  ListView surveyListView;

  View imagesButton;
  View surveysButton;
  View imagesBody;
  View surveysBody;
  View imagesGreenBorder;
  View surveysGreenBorder;
  View noImagesView;
  View noSurveysView;
  View progressBar;

  ImageAdapter imageAdapter;

  SurveyListAdapter surveyListAdapter;
  int currentTab;
  /**
   * A single instance serves both lists, so lastFirstVisibleItem is shared between them. The
   * listener only ever hides the header and never shows it. For example, scrolling so the first
   * visible item goes from 0 to 1 calls showHeader(false), while a callback that repeats the same
   * first item does nothing.
   */
  AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
    int lastFirstVisibleItem = 0;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

      if (lastFirstVisibleItem != firstVisibleItem) {
        contaxtActivity.get().showHeader(false);
      }

      lastFirstVisibleItem = firstVisibleItem;
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_attachments, container, false);

    // fields
    contaxtActivity = new WeakReference<ContaxtActivity>((ContaxtActivity) getActivity());

    // views
    contentFrame = view.findViewById(R.id.content_frame);
    imagesBody = view.findViewById(R.id.images_body);
    imagesGridView = (GridView) view.findViewById(R.id.images_grid_view);

    imagesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The wrapper holds every image in the adapter, not only the tapped one, and the tapped
        // index is the start position, so the viewer opens on it and can page through the rest.
        // The getUploadedFile() calls rely on refreshMessages loading only messages whose
        // uploadedFile is not null.
        ImageDataListWrapper imageDataListWrapper = new ImageDataListWrapper();
        imageDataListWrapper.setStartPosition(position);

        for (int i = 0; i < imageAdapter.getCount(); i++) {
          Message message = (Message) imageAdapter.getItem(i);
          ImageData imageData = new ImageData();
          imageDataListWrapper.getImageDataList().add(imageData);

          imageData.setDescription(message.getBody());
          imageData.setHiresImageUrl(message.getUploadedFile().getFileUrl());
          imageData.setPreviewImageUrl(message.getUploadedFile().getThumbFileUrl());
          imageData.setTime(MessagesListAdapter.getDayString(getActivity(), message.getSentAt()));
          imageData.setUser(message.getSender());
        }

        Intent intent = new Intent(getActivity(), ViewImageActivity.class);
        intent.putExtra("imageDataList", imageDataListWrapper);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
      }
    });

    imagesGridView.setOnScrollListener(onScrollListener);

    noImagesView = view.findViewById(R.id.no_images);

    surveysBody = view.findViewById(R.id.surveys_body);
    surveyListView = (ListView) view.findViewById(R.id.survey_list_view);
    surveyListView.setOnScrollListener(onScrollListener);
    surveyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Survey survey = (Survey) surveyListAdapter.getItem(position);
        Intent intent = null;

        // States are matched case-insensitively: "preparing" opens the editor, "running" opens
        // voting and "finished" opens the results.
        if (survey.getState().equalsIgnoreCase("preparing")) {
          intent = new Intent(contaxtActivity.get(), EditSurveyActivity.class);
        } else if (survey.getState().equalsIgnoreCase("running")) {
          intent = new Intent(contaxtActivity.get(), SurveyVoteActivity.class);
        } else if (survey.getState().equalsIgnoreCase("finished")) {
          intent = new Intent(contaxtActivity.get(), SurveyResultsActivity.class);
        }
        // Any other state has no screen, so the tap does nothing.
        if (intent == null) {
          return;
        }

        intent.putExtra("surveyId", survey.getId());
        intent.putExtra("contaxt", contaxtActivity.get().getContaxt());
        // Started on the activity, so the result goes to the activity's onActivityResult under
        // REQUEST_CODE_SURVEY, not to this fragment.
        contaxtActivity.get().startActivityForResult(intent, BaseActivity.REQUEST_CODE_SURVEY);

        contaxtActivity.get().overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
      }
    });
    noSurveysView = view.findViewById(R.id.no_surveys);

    imagesButton = view.findViewById(R.id.images_button);
    imagesButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showImages(view);
      }
    });
    imagesGreenBorder = view.findViewById(R.id.images_green_border);

    surveysButton = view.findViewById(R.id.surveys_button);
    surveysButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showSurveys(view);
      }
    });
    surveysGreenBorder = view.findViewById(R.id.surveys_green_border);

    // The saved tab is keyed by contaxt id, and a missing entry means the images tab. A stored 0
    // shows images and a stored 1 shows surveys. Any other value selects neither tab and leaves
    // both bodies as the layout defines them. showImages and showSurveys write the choice back
    // through formatTabs.
    Integer attachmentTab = DataController.getContaxtAttachmentsTabMap().get(contaxtActivity.get().getContaxt().getId());
    if (attachmentTab == null) {
      attachmentTab = 0;
    }
    switch (attachmentTab) {
      case 0:
        showImages(null);
        break;
      case 1:
        showSurveys(null);
      default:
        break;
    }

    progressBar = view.findViewById(R.id.progress_bar);

    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    // The top padding keeps the content below the activity's header, whichever height the header
    // currently has.
    contentFrame.setPadding(0,
            contaxtActivity.get().isShowHeader() ? contaxtActivity.get().getShowHeaderHeight() : contaxtActivity.get().getHideHeaderHeight(), 0, 0);

    // Both lists are reloaded on every start, so data stored while the fragment was stopped
    // appears when it returns.
    refreshMessages();
    refreshSurveys();
  }

      /**
       * Animates the top padding from its current value to the target over
       * headerAnimationDuration. For example, going from 200 to 50, at interpolatedTime 0.5 the
       * padding is 200 + (int)(-150 * 0.5) = 125. The start value is read at call time, so a call
       * that interrupts a running animation continues from the padding reached so far.
       */
      public void showHeader(final boolean showHeader) {

        final int oldPadding = contentFrame.getPaddingTop();
        final int newPadding = showHeader ? contaxtActivity.get().getShowHeaderHeight() : contaxtActivity.get().getHideHeaderHeight();

        Animation animation = new Animation() {
          @Override
          protected void applyTransformation(float interpolatedTime, Transformation t) {
            contentFrame.setPadding(0, oldPadding + (int) ((newPadding - oldPadding) * interpolatedTime), 0, 0);
          }
        };
        animation.setDuration(ContaxtActivity.headerAnimationDuration);
        contentFrame.startAnimation(animation);
      }

      /**
       * The view argument is never read, which is why onCreateView can pass null.
       */
      public void showImages(View view) {

        currentTab = 0;
        formatTabs();

        contaxtActivity.get().getFileMessageIds();
      }

      public void showSurveys(View view) {

        currentTab = 1;
        formatTabs();

        contaxtActivity.get().getSurveys();
      }

      /**
       * The active tab gets a transparent button, a visible green border and a visible body. The
       * other tab gets the light color, and its border and body become INVISIBLE, so they keep
       * their layout space. The chosen tab is then stored and saved under the contaxt id, so
       * reopening the same contaxt restores it.
       */
      private void formatTabs() {

        if (currentTab == 0) {
          imagesButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
          imagesGreenBorder.setVisibility(View.VISIBLE);
          imagesBody.setVisibility(View.VISIBLE);
          surveysButton.setBackgroundColor(getResources().getColor(R.color.light));
          surveysGreenBorder.setVisibility(View.INVISIBLE);
          surveysBody.setVisibility(View.INVISIBLE);
        } else if (currentTab == 1) {
          imagesButton.setBackgroundColor(getResources().getColor(R.color.light));
          imagesGreenBorder.setVisibility(View.INVISIBLE);
          imagesBody.setVisibility(View.INVISIBLE);
          surveysButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
          surveysGreenBorder.setVisibility(View.VISIBLE);
          surveysBody.setVisibility(View.VISIBLE);
        }

        DataController.getContaxtAttachmentsTabMap().put(contaxtActivity.get().getContaxt().getId(), currentTab);
        DataController.saveContaxtAttachmentsTabMap();
      }

      /**
       * Loads in two steps. A raw query collects the ids of this contaxt's messages that have an
       * uploaded file, then a builder query fetches those messages sorted by sentAt descending,
       * newest first. Any exception is printed and leaves the list empty, which shows the
       * no-images view.
       */
      public void refreshMessages() {

        List<Message> messageList = new ArrayList<Message>();

        try {

          RuntimeExceptionDao<Message, Integer> messageDao = contaxtActivity.get().getDatabaseHelper().getMessageRuntimeExceptionDao();

          GenericRawResults<String[]> result = messageDao.queryRaw(
                  "select id from message where contaxtId=" + contaxtActivity.get().getContaxt().getId() + " and uploadedFile is not null"
          );

          List<Integer> messageIdList = new ArrayList<Integer>();

          for (String[] strings : result) {
            // The raw query selects only id, so column 0 of each row holds it as a string.
            messageIdList.add(Integer.valueOf(strings[0]));
          }

          QueryBuilder<Message, Integer> messageQb = messageDao.queryBuilder();
          Where<Message, Integer> messageWhere = messageQb.where();
          messageWhere.in("id", messageIdList);
          messageQb.orderBy("sentAt", false);

          PreparedQuery<Message> preparedQuery = messageQb.prepare();
          messageList = contaxtActivity.get().getDatabaseHelper().getMessageRuntimeExceptionDao().query(preparedQuery);
        } catch (Exception e) {
          System.err.println(e);
        }

        boolean notify = false;

        if (imageAdapter == null) {
          imageAdapter = new ImageAdapter(contaxtActivity.get(), messageList);
          imagesGridView.setAdapter(imageAdapter);
          // Only on first creation is the grid scrolled to the top; later refreshes keep the
          // scroll position.
          imagesGridView.setSelection(0);
          notify = true;
        } else {
          // The comparison is by reference, not by content, so a freshly queried list counts as a
          // change even when it holds the same messages.
          notify |= messageList != imageAdapter.getMessages();
          imageAdapter.setMessages(messageList);
        }

        if (notify) {
          imageAdapter.notifyDataSetChanged();
        }

        noImagesView.setVisibility(messageList.size() == 0 ? View.VISIBLE : View.GONE);
      }

      /**
       * Loads every survey whose contaxtId matches the current contaxt and sorts them by Survey's
       * own ordering. On any exception it shows an empty list. Unlike refreshMessages, it always
       * notifies the adapter.
       */
      public void refreshSurveys() {

        List<Survey> surveys = new ArrayList<Survey>();

        try {

          RuntimeExceptionDao<Survey, Integer> surveyDao = contaxtActivity.get().getDatabaseHelper().getSurveyRuntimeExceptionDao();

          QueryBuilder<Survey, Integer> surveyQb = surveyDao.queryBuilder();
          Where<Survey, Integer> surveyWhere = surveyQb.where();

          surveyWhere.eq("contaxtId", contaxtActivity.get().getContaxt().getId());

          PreparedQuery<Survey> preparedQuery = surveyQb.prepare();
          surveys = contaxtActivity.get().getDatabaseHelper().getSurveyRuntimeExceptionDao().query(preparedQuery);
          Collections.sort(surveys);
        } catch (Exception e) {
          System.err.println(e);
        }

        if (surveyListAdapter == null) {
          surveyListAdapter = new SurveyListAdapter(contaxtActivity.get(), surveys);
          surveyListView.setAdapter(surveyListAdapter);
        } else {
          surveyListAdapter.setSurveys(surveys);
        }

        surveyListAdapter.notifyDataSetChanged();

        noSurveysView.setVisibility(surveys.size() == 0 ? View.VISIBLE : View.GONE);
    }
  }
