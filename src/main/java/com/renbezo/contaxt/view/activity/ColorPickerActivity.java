package com.renbezo.contaxt.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.model.SurveyOption;

/**
 * Picks one of the survey option colours. Returns it under "color" together with the "viewTag" it
 * was given, which names the option row.
 */
public class ColorPickerActivity extends BaseActivity {

	/** Swatch ids, in the order of SurveyOption.colors */
	private static final int[] COLOR_VIEW_IDS = new int[] { R.id.color1, R.id.color2, R.id.color3, R.id.color4, R.id.color5, R.id.color6,
			R.id.color7, R.id.color8, R.id.color9, R.id.color10, R.id.color11, R.id.color12 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color_picker);

		for (int i = 0; i < COLOR_VIEW_IDS.length; i++) {
			findViewById(COLOR_VIEW_IDS[i]).setBackgroundColor(Color.parseColor(SurveyOption.colors[i]));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
	}

	public void pickColor(View view) {
		for (int i = 0; i < COLOR_VIEW_IDS.length; i++) {
			if (COLOR_VIEW_IDS[i] == view.getId()) {
				Intent data = new Intent();
				data.putExtra("color", SurveyOption.colors[i]);
				data.putExtra("viewTag", getIntent().getIntExtra("viewTag", 0));
				setResult(RESULT_OK, data);
				finish();
				overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
				return;
			}
		}
	}

}
