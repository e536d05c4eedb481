/*
 * A token field whose tokens are User objects, each drawn as an inflated user_token layout showing
 * the full name.
 */
package com.renbezo.contaxt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.model.User;

public class UserTokenCompleteTextView extends TokenCompleteTextView {

	public UserTokenCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View getViewForObject(Object object) {

		User user = (User) object;

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The parent is passed only for layout parameters; attachToRoot false leaves the view
		// unattached for the caller to place.
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.user_token,
				(ViewGroup) getParent(), false);
		((TextView) view.findViewById(R.id.name)).setText(user.getFullName());

		return view;
	}

	@Override
	protected Object defaultObject(String completionText) {
		return null;
	}

}
