/*
 * Lets the user crop a bitmap handed over through the static originalImage field, with aspect
 * ratio and circle shape taken from the intent extras. The crop button stores the result in
 * croppedImage for the caller to read in onActivityResult, and going back recycles and clears both
 * static bitmaps.
 */
package com.renbezo.contaxt.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.renbezo.contaxt.R;

public class CropActivity extends Activity {

	public static Bitmap originalImage;

	public static Bitmap croppedImage;

	CropImageView cropImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With nothing to crop the screen closes at once, and the caller gets no OK result.
		if (originalImage == null) {
			finish();
		} else {
			setContentView(R.layout.activity_crop);

			cropImageView = (CropImageView) findViewById(R.id.crop_image_view);

			int width = getIntent().getExtras().getInt("width");
			int height = getIntent().getExtras().getInt("height");
			boolean circle = getIntent().getExtras().getBoolean("circle");

			cropImageView.setAspectRatio(width, height);
			cropImageView.setCircle(circle);

			cropImageView.setImageBitmap(originalImage);

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);

		if (originalImage != null) {
			originalImage.recycle();
			originalImage = null;
		}
		if (croppedImage != null) {
			croppedImage.recycle();
			croppedImage = null;
		}
	}

	public void back(View view) {
		onBackPressed();
	}

	public void crop(View view) {
		Intent returnIntent = new Intent();

		setResult(RESULT_OK, returnIntent);
		finish();
		overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);

		// finish only schedules the close, so this field is filled before the caller's
		// onActivityResult reads it.
		croppedImage = cropImageView.getCroppedImage();

		if (originalImage != null) {
			originalImage.recycle();
			originalImage = null;
		}
	}
}
