package com.renbezo.contaxt.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * A hint toast shown beside a view on long press, as action bar items show their titles. Only one
 * hint shows at a time; the last one shown stays reachable through getCheatSheet, so a scrolling
 * list can cancel it.
 */
public class CheatSheet {

	/**
	 * Above this distance from the top of the window there is room for the hint above the view.
	 */
	private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;

	private static Toast cheatSheet;

	/**
	 * The hint shown last, or null when none was shown yet. It may already have disappeared;
	 * cancelling it then does nothing.
	 */
	public static Toast getCheatSheet() {
		return cheatSheet;
	}

	/**
	 * A long press on view shows text. The long press is consumed.
	 */
	public static void setup(View view, final CharSequence text) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return showCheatSheet(view, text);
			}
		});
	}

	/**
	 * Shows the hint centred over the view, above it, or below it when the view sits too close to
	 * the top of the window. An empty text shows nothing and leaves the long press unconsumed.
	 */
	private static boolean showCheatSheet(View view, CharSequence text) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}

		Context context = view.getContext();
		int[] screenPosition = new int[2];
		Rect displayFrame = new Rect();
		view.getLocationOnScreen(screenPosition);
		view.getWindowVisibleDisplayFrame(displayFrame);

		int viewCenterX = screenPosition[0] + view.getWidth() / 2;
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int estimatedToastHeight = (int) (ESTIMATED_TOAST_HEIGHT_DIPS
				* context.getResources().getDisplayMetrics().density);

		if (cheatSheet != null) {
			cheatSheet.cancel();
		}
		cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		if (screenPosition[1] - displayFrame.top < estimatedToastHeight) {
			// Below the view
			cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
					viewCenterX - screenWidth / 2,
					screenPosition[1] - displayFrame.top + view.getHeight());
		} else {
			// Above the view
			cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
					viewCenterX - screenWidth / 2,
					displayFrame.bottom - screenPosition[1]);
		}
		cheatSheet.show();
		return true;
	}
}
