/*
 * Shows the contaxt header and its attendees through ProfileListAdapter in a ProfileListView, and
 * moves the activity's header in step with scrolling. Tapping an attendee opens that profile, or
 * the permission editor for the own row; the header row does nothing. The list's top padding
 * follows the header height. onStart sets it directly and showHeader animates it.
 */
package com.renbezo.contaxt.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.view.activity.ContaxtActivity;

import java.lang.ref.WeakReference;

public class ProfilesFragment extends Fragment {

	WeakReference<ContaxtActivity> contaxtActivity;


	ProfileListView profileListView;
	ProfileListAdapter profileListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profiles, container, false);

		contaxtActivity = new WeakReference<ContaxtActivity>((ContaxtActivity)getActivity());

		profileListView = (ProfileListView) view.findViewById(R.id.contaxt_list_view);
		profileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Position 0 holds the contaxt, not a User, so it is skipped before the cast.
				if(position != 0) {
					User user = (User) profileListAdapter.getItem(position);

					if(!user.isMyProfile()) {
						contaxtActivity.get().showProfile(user);
					} else {
						contaxtActivity.get().editPermissions(null);
					}
				}
			}
		});
		profileListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops at the top after a downward scroll, the header is shown and
				// the list is brought to offset 0. Any other state change while scrolling up hides
				// the header.
				if(scrollState == SCROLL_STATE_IDLE && profileListView.getFirstVisiblePosition() == 0) {
					if(profileListView.getScrollDirection() == ProfileListView.ScrollDirection.DOWN) {
						contaxtActivity.get().showHeader(true);

						profileListView.setOnScrollListener(null);
						profileListView.smoothScrollToPositionFromTop(0, 0);
						// this is the anonymous listener itself, so the same instance is attached
						// again.
						profileListView.setOnScrollListener(this);
					}
				} else {
					if(profileListView.getScrollDirection() == ProfileListView.ScrollDirection.UP) {
						contaxtActivity.get().showHeader(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});

		profileListAdapter = new ProfileListAdapter(contaxtActivity.get().getContaxt(), contaxtActivity.get());
		profileListView.setAdapter(profileListAdapter);

		return view;
	}


	@Override
	public void onStart() {
		super.onStart();

		// Padding starts at the header's current height with no animation, so the first row sits
		// below the header.
		profileListView.setPadding(profileListView.getPaddingLeft(),
				contaxtActivity.get().isShowHeader() ? contaxtActivity.get().getShowHeaderHeight() : contaxtActivity.get().getHideHeaderHeight(),
						profileListView.getPaddingRight(),
						profileListView.getPaddingBottom());
	}


	public ProfileListView getProfileListView() {
		return profileListView;
	}


	public ProfileListAdapter getProfileListAdapter() {
		return profileListAdapter;
	}


	/**
	 * Animates the top padding from its current value to the target over headerAnimationDuration.
	 * For example, from 40 to 120 at interpolatedTime 0.5 the padding is 40 + 80 * 0.5 = 80.
	 */
	public void showHeader(final boolean showHeader) {
		final int oldPadding = profileListView.getPaddingTop();
		final int newPadding = showHeader ? contaxtActivity.get().getShowHeaderHeight() : contaxtActivity.get().getHideHeaderHeight();

		Animation animation = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime, Transformation transformation) {
				profileListView.setPadding(profileListView.getPaddingLeft(),
						oldPadding + (int) ((newPadding - oldPadding) * interpolatedTime),
						profileListView.getPaddingRight(),
						profileListView.getPaddingBottom());

				// While the header opens at the top, each frame puts the first row back at offset
				// 0, so the content moves down with the padding.
				if(showHeader && profileListView.getFirstVisiblePosition() == 0) {
					profileListView.setSelectionFromTop(0, 0);
				}
			}
		};
		animation.setDuration(ContaxtActivity.headerAnimationDuration);

		profileListView.startAnimation(animation);
	}
}
