/*
 * A text view that draws in one of four Verb font files loaded from assets. The fonts are static:
 * the first instance created outside the layout editor loads them, and all later instances share
 * them. The light and semibold styled attributes, or a bold typeface already set by the base
 * class, pick which font applies, and setLight switches between light and regular at runtime.
 */
package com.renbezo.contaxt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renbezo.contaxt.R;

public class VerbTextView extends TextView {

	private boolean light;
	private boolean semibold;
	static private Typeface typeface;
	static private Typeface typefaceLight;
	static private Typeface typefaceBold;
	static private Typeface typefaceSemibold;

	public VerbTextView(Context context) {
		this(context, null);
	}

	public VerbTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VerbTextView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initTypeface(context, attrs);
	}

	private void initTypeface(final Context context, final AttributeSet attrs) {

		// In the layout editor nothing is loaded, and the base class typeface stays.
		if (!this.isInEditMode()) {

			// Only typeface is checked, since all four are assigned together in this block.
			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getAssets(),
						"fonts/VerbRegular.otf");

				typefaceLight = Typeface.createFromAsset(context.getAssets(),
						"fonts/VerbLight.otf");

				typefaceBold = Typeface.createFromAsset(context.getAssets(),
						"fonts/VerbBold.otf");

				typefaceSemibold = Typeface.createFromAsset(context.getAssets(),
						"fonts/VerbSemibold.otf");
			}

			light = false;
			
			if (attrs != null) {
				final TypedArray a = context.obtainStyledAttributes(attrs,
						R.styleable.VerbTextView, 0, 0);
				try {
					// Without attrs, semibold stays false.
					light = a.getBoolean(R.styleable.VerbTextView_light, false);
					semibold = a.getBoolean(R.styleable.VerbTextView_semibold, false);
					
				} finally {
					a.recycle();
				}
			}

			// Light wins when both flags are set. With neither, a bold typeface from the base
			// class maps to the bold file, and anything else maps to regular.
			if (light || semibold) {
				if (light)
					setTypeface(typefaceLight);
				else if (semibold)
					setTypeface(typefaceSemibold);
			} else {
				if (getTypeface() != null && getTypeface().isBold()) {
					setTypeface(typefaceBold);
				} else {
					setTypeface(typeface);
				}
			}

			setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}
	}

	public boolean isLight() {
		return light;
	}

	public void setLight(final boolean light) {
		// Unchanged values return early and skip the relayout. Turning light off always gives the
		// regular face, even if semibold or bold chose the face at creation.
		if (this.light == light) return;
		this.light = light;
		if (!this.light) {
			setTypeface(typeface);
		} else {
			setTypeface(typefaceLight);
		}
		invalidate();
		requestLayout();
	}

}
