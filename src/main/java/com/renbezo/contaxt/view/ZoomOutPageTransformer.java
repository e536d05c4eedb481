package com.renbezo.contaxt.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink and fade while they leave the centre and grow back while they come in. A page at
 * position 0 is centred at full size; at -1 or 1 it is beside the centre at MIN_SCALE and
 * MIN_ALPHA; further away it is hidden.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();
		int pageHeight = view.getHeight();

		if (position < -1 || position > 1) {
			// Off screen
			view.setAlpha(0);
		} else {
			float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
			float verticalMargin = pageHeight * (1 - scaleFactor) / 2;
			float horizontalMargin = pageWidth * (1 - scaleFactor) / 2;
			// Moves the shrunken page back toward the centre, so the gap between pages stays small.
			if (position < 0) {
				view.setTranslationX(horizontalMargin - verticalMargin / 2);
			} else {
				view.setTranslationX(-horizontalMargin + verticalMargin / 2);
			}

			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);

			// The alpha follows the scale: MIN_ALPHA at MIN_SCALE, 1 at full size.
			view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
		}
	}
}
