/*
 * Shared base for the app's screens. onCreate reads the "env" manifest meta-data into a static
 * staging flag, measures the screen and makes sure the image loader exists, and onStart and onStop
 * tie the request manager to the screen's visible lifetime. Photo picking runs as a chain:
 * showPhotoSourceSelection picks a source, onActivityResult receives the result, cropImage hands a
 * bitmap to CropActivity through its static fields, and onImageCropped stores the scaled result in
 * cropBitmap. Request failures go through checkRequestException, which logs out on 401 and
 * otherwise shows a dialog. In staging builds an accelerometer listener turns repeated shaking
 * into a feedback email.
 */
package com.renbezo.contaxt.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.controller.ImageController;
import com.renbezo.contaxt.controller.SwiftPicasso;
import com.renbezo.contaxt.controller.db.DatabaseHelper;
import com.renbezo.contaxt.controller.rest.BaseRequest;
import com.renbezo.contaxt.controller.ws.WebSocketController;
import com.renbezo.contaxt.model.ResponseMap;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public abstract class BaseActivity extends FragmentActivity implements
		SensorEventListener {

	/**
	 * Codes 1001 to 1003 are the only ones onActivityResult below reacts to, so any other request
	 * code a subclass uses must differ from them or it would trigger the photo handling.
	 */
	public static final int REQUEST_CODE_CAMERA = 1001;
	public static final int REQUEST_CODE_GALLERY = 1002;
	public static final int REQUEST_CODE_CROP = 1003;
	public static final int REQUEST_CODE_CONTEXT_MENU = 1004;

	public static final int REQUEST_CODE_EDIT_CONTAXT = 2001;
	public static final int REQUEST_CODE_MESSAGES = 2002;
	public static final int REQUEST_CODE_VIEW_PROFILE = 2003;
	public static final int REQUEST_CODE_EDIT_PERMISSIONS = 2004;
	public static final int REQUEST_CODE_INVITE = 2005;
	public static final int REQUEST_CODE_ATTENDANCE_SETTINGS = 2006;
	public static final int REQUEST_CODE_SURVEY = 2007;

	public static final int REQUEST_CODE_NEW_MESSAGE = 3001;

	public static final int REQUEST_CODE_COLOR_PICKER = 6001;

	public static final int REQUEST_CODE_NEW_CONTAXT = 5001;

	/** Staging flag */
	private static boolean isStaging = false;

	/** Sensor sensitivity threshold */
	private static final int SHAKE_THRESHOLD = 1000;
	/** How often is it necessary to shake */
	private static final int SHAKES_FOR_ACTION = 4;
	/** Sensor manager */
	private SensorManager sensorManager;
	/** Accelerometer */
	private Sensor accelerometer;
	/** Accelerometer current values */
	private float x, y, z;
	/** Accelerometer last values */
	private float lastX, lastY, lastZ;
	/** Last sensor update time mark */
	private long lastUpdate;
	/** How many times already shook */
	private int numberOfShakes;

	/**
	 * Started in onStart and asked to stop in onStop, so subclasses issue their requests while the
	 * screen is visible.
	 */
	SpiceManager spiceManager = new SpiceManager(
			JacksonSpringAndroidSpiceService.class);

	/**
	 * Filled in onCreate from the default display; used as the decode size for picked photos and
	 * as the photo-source sheet's width.
	 */
	int screenWidth, screenHeight;

	/**
	 * Path of the picked or captured image; showCamera sets it before launching the camera because
	 * the camera result is read back from this path rather than from the returned intent.
	 */
	String currentPhotoPath;

	/**
	 * When true, every photo source goes through CropActivity; a subclass that sets it false gets
	 * onImageSelected with the raw file instead.
	 */
	boolean crop = true;

	Bitmap cropBitmap;
	/**
	 * Width and height for both the crop aspect ratio and the final scaled bitmap; a subclass must
	 * assign it before any crop path runs, since cropImage and onImageCropped index it without a
	 * check.
	 */
	int[] cropTargetSize;
	/**
	 * A 158 by 158 preset that subclasses can assign to cropTargetSize.
	 */
	static final int[] cropProfileTargetSize = new int[] { 158, 158 };
	boolean cropCircle;

	/**
	 * While true, dispatchTouchEvent swallows every touch; onStart resets it so a screen returning
	 * to the foreground accepts touches again.
	 */
	protected boolean stopUserInteractions = false;

	/**
	 * Created lazily by getDatabaseHelper and released in onDestroy.
	 */
	private DatabaseHelper databaseHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The flag is static, so each screen's onCreate sets it for all screens and passes the
		// same value to BaseRequest; a failed package lookup leaves the previous value.
		try {
			final ApplicationInfo applicationInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			String env = (String) applicationInfo.metaData.get("env");
			setStaging("staging".equals(env));
			BaseRequest.setStaging(isStaging());
		} catch (PackageManager.NameNotFoundException e) {
		}

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		// Sensor objects are obtained only in staging; onResume and onPause test the same flag
		// before using them.
		if (isStaging) {
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			accelerometer = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}

		// The null check means the shared loader is built only the first time any screen is
		// created, so subclasses can use SwiftPicasso.getPicasso() right after super.onCreate.
		if (SwiftPicasso.getPicasso() == null) {
			SwiftPicasso.init(getApplicationContext());
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Pairs with shouldStop in onStop; clearing stopUserInteractions here unfreezes a screen
		// left blocked by a request that never answered.
		spiceManager.start(this);
		stopUserInteractions = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Listening only while resumed keeps the shake detector off for screens in the background.
		if (isStaging) {
			sensorManager.registerListener(this, accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (isStaging) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		spiceManager.shouldStop();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Subclasses that call super and then set their own transition replace this slide.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void back(View view) {
		hideKeyboard();
		onBackPressed();
	}

	public SpiceManager getSpiceManager() {
		return spiceManager;
	}

	/**
	 * Only a focused view supplies the window token needed to close the keyboard, so nothing
	 * happens when no view has focus.
	 */
	public void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = this.getCurrentFocus();
		if (view != null) {
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Closes the socket and clears cached data first, then starts the login screen in a fresh task
	 * so Back cannot reach any earlier screen.
	 */
	void logout() {
		WebSocketController.close();

		DataController.clearCaches();

		hideKeyboard();
		Intent loginIntent = new Intent(this, SelectLoginActivity.class);
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(loginIntent);
		finish();
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
	}

	/**
	 * Chooses feedback from e's cause: an HTTP client error with status 401 logs out, any other
	 * client error shows a dialog built from the response body, and anything else shows a network
	 * error dialog.
	 */
	public void checkRequestException(Exception e) {
		if (e.getCause() instanceof HttpClientErrorException) {
			HttpClientErrorException exception = (HttpClientErrorException) e
					.getCause();
			if (exception.getStatusCode().value() == HttpStatus.UNAUTHORIZED.value()) {
				// unauthorized - log out
				if (!getClass().equals(SelectLoginActivity.class)) {
					logout();
				}
			} else {

				String msg = exception.getLocalizedMessage();

				byte[] bytes = exception.getResponseBodyAsByteArray();
				String string = "";
				try {
					string = new String(bytes, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
				}
				// Message precedence: "error", then the known "status_message" code, then all
				// "errors" values. A body that fails to parse, or gives none of them, keeps the
				// exception's localized message.
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					ResponseMap map = objectMapper.readValue(string,
							ResponseMap.class);
					msg = (String) map.get("error");
					if (msg == null) {
						if (map.containsKey("status_message")) {
							// Only this one status code maps to a local string; a body that
							// carries status_message skips the errors lookup even when the code is
							// unknown.
							if ("UNABLE_TO_RESET_PASSWORD_OF_XING_USER"
									.equals(map.get("status_message"))) {
								msg = getResources()
										.getString(
												R.string.UNABLE_TO_RESET_PASSWORD_OF_XING_USER);
							}
						} else if (map.containsKey("errors")) {
							Map errorsMap = (Map) map.get("errors");
							if (errorsMap != null) {
								msg = "";
								// Values are joined with no separator, so errors of "Name missing"
								// and "Email taken" give "Name missingEmail taken", in the map's
								// iteration order.
								for (Object d : errorsMap.values()) {
									msg += d;
								}
							}
						}
					}
				} catch (JsonParseException e1) {
				} catch (JsonMappingException e1) {
				} catch (IOException e1) {
				}
				if (msg == null) {
					msg = exception.getLocalizedMessage();
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(msg)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String message = getString(R.string.network_error);
			// Without a cause the generic network error string is shown; with one, e's own
			// localized message wins, then its plain message.
			if (e.getCause() != null) {
				if (e.getLocalizedMessage() != null) {
					message = e.getLocalizedMessage();
				} else if (e.getMessage() != null) {
					message = e.getMessage();
				}
			}
			builder.setMessage(message).setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Skips views that are already visible so the animation does not replay on repeated calls.
	 */
	void fadeIn(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			Animation animFadeIn = AnimationUtils.loadAnimation(
					getApplicationContext(), android.R.anim.fade_in);
			view.setAnimation(animFadeIn);
			view.setVisibility(View.VISIBLE);
		}
	}

	void fadeOut(View view) {
		// GONE counts as already hidden and is left alone; a visible view ends INVISIBLE and keeps
		// its layout space.
		if (view.getVisibility() != View.INVISIBLE
				&& view.getVisibility() != View.GONE) {
			Animation animFadeOut = AnimationUtils.loadAnimation(
					getApplicationContext(), android.R.anim.fade_out);
			view.setAnimation(animFadeOut);
			view.setVisibility(View.INVISIBLE);
		}
	}

	void openWebView(String url) {
		Intent webViewIntent = new Intent(this, WebViewActivity.class);
		webViewIntent.putExtra("url", url);
		startActivity(webViewIntent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		long curTime = System.currentTimeMillis();
		long diffTime = (curTime - lastUpdate);
		// Samples closer than 100 ms apart are dropped without updating lastX, lastY and lastZ, so
		// the next delta spans the whole gap.
		if (diffTime > 100) {
			lastUpdate = curTime;

			x = sensorEvent.values[0];
			y = sensorEvent.values[1];
			z = sensorEvent.values[2];

			// The change in the summed axes per millisecond, times 10000: a sum change of 15 over
			// 120 ms gives 15 / 120 * 10000 = 1250, above SHAKE_THRESHOLD.
			float speed = Math.abs(x + y + z - lastX - lastY - lastZ)
					/ diffTime * 10000;
			if (speed > SHAKE_THRESHOLD) { // shake detected
				// diffTime is the gap since the previous accepted sample, so shakes only add up
				// while readings keep arriving within 500 ms; a longer pause restarts the count at
				// this shake.
				if (diffTime > 500) {
					numberOfShakes = 0;
				}
				numberOfShakes++;
				// The count must exceed SHAKES_FOR_ACTION, so the fifth counted shake opens the
				// chooser, and resetting to zero means one chooser per burst.
				if (numberOfShakes > SHAKES_FOR_ACTION) {
					numberOfShakes = 0;

					Intent email = new Intent(Intent.ACTION_SEND);
					email.setType("text/plain");
					email.putExtra(Intent.EXTRA_EMAIL,
							new String[] { "feedback@mail.example" });
					email.putExtra(Intent.EXTRA_SUBJECT,
							"Contaxt App Feedback");

					String msg = getResources().getString(
							R.string.app_name);
					// Version name and code are added only when the package lookup succeeds;
					// otherwise the text carries the app name and device details alone.
					try {
						PackageInfo pInfo = getPackageManager()
								.getPackageInfo(getPackageName(), 0);
						msg += " " + pInfo.versionName + " ("
								+ pInfo.versionCode + ")";
					} catch (PackageManager.NameNotFoundException e) {
					}
					msg += " / " + Build.MANUFACTURER + " " + Build.MODEL
							+ " Android " + Build.VERSION.RELEASE + "\n";

					email.putExtra(Intent.EXTRA_TEXT, msg);
					startActivity(Intent.createChooser(email,
							"Contaxt App Feedback"));
				}
			}

			// Stored for every accepted sample, shake or not, as the base for the next delta.
			lastX = x;
			lastY = y;
			lastZ = z;
		}
	}

	/**
	 * Converts with the current display density and truncates: 10 dp at density 1.5 gives 15 px,
	 * while 3 dp gives 4.5 and becomes 4.
	 */
	public int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Bottom action sheet offering last photo, gallery and camera; each choice dismisses the sheet
	 * before starting its source.
	 */
	public void showPhotoSourceSelection(View view) {

		final Dialog dialog = new Dialog(this, R.style.action_sheet_style);
		dialog.setContentView(R.layout.actionsheet_select_photo_source);
		dialog.getWindow().getAttributes().dimAmount = 0.8F;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		dialog.findViewById(R.id.last_photo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						getLastPhoto();
					}
				});

		dialog.findViewById(R.id.gallery).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showGallery();
					}
				});

		// On devices without a camera feature the camera row is removed rather than disabled.
		PackageManager packageManager = getPackageManager();
		View camera = dialog.findViewById(R.id.camera);
		if (!packageManager
				.hasSystemFeature(PackageManager.FEATURE_CAMERA)) { // no camera
			// on this
			// device
			camera.setVisibility(View.GONE);
		} else {
			camera.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					showCamera();
				}
			});
		}

		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Stretches the sheet to the full screen width measured in onCreate.
		dialog.getWindow().getAttributes().width = screenWidth;
		dialog.getWindow().getAttributes().windowAnimations = R.style.action_sheet_animation;
		dialog.show();
		dialog.getWindow().setGravity(Gravity.BOTTOM);
	}

	/**
	 * Uses the newest image found by ImageController without starting another activity, so it goes
	 * straight to cropping or onImageSelected.
	 */
	void getLastPhoto() {
		currentPhotoPath = ImageController.latestImage(this).getAbsolutePath();
		if (crop) {
			cropImage(ImageController.decodeSampledBitmapFromFile(null, null,
					currentPhotoPath, screenWidth, screenHeight));
		} else {
			onImageSelected(null, currentPhotoPath);
		}
	}

	/**
	 * Makes an empty file named JPEG_ plus a yyyyMMdd_HHmmss stamp, random digits and .jpg in the
	 * app's external Pictures directory, and records its path in currentPhotoPath for the camera
	 * result.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
				.format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(imageFileName, /* prefix */
		".jpg", /* suffix */
		storageDir /* directory */
		);

		currentPhotoPath = image.getAbsolutePath();

		return image;
	}

	/**
	 * Launches the camera only when some app handles the capture intent and the target file was
	 * created, and returns silently otherwise; the camera writes into the file given as
	 * EXTRA_OUTPUT.
	 */
	private void showCamera() {
		// create Intent to take a picture and return control to the calling
		// application
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Ensure that there's a camera activity to handle the intent
		if (intent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile;
			try {
				photoFile = createImageFile();
				if (photoFile == null) {
					return;
				}
			} catch (IOException ex) {
				// Error occurred while creating the File
				return;
			}

			// Continue only if the File was successfully created
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(photoFile));
			startActivityForResult(intent, REQUEST_CODE_CAMERA); // 1001
		}
	}

	/**
	 * The picker returns a content URI that onActivityResult resolves to a file path.
	 */
	private void showGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY); // 1002
	}

	/**
	 * The bitmap travels through CropActivity's static field instead of the intent, and
	 * cropTargetSize supplies the aspect ratio as the width and height extras.
	 */
	void cropImage(Bitmap bitmap) {
		CropActivity.originalImage = bitmap;
		Intent intent = new Intent(this, CropActivity.class);
		intent.putExtra("width", cropTargetSize[0]);
		intent.putExtra("height", cropTargetSize[1]);
		intent.putExtra("circle", cropCircle);
		startActivityForResult(intent, REQUEST_CODE_CROP); // 1003
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
	}

	/**
	 * Reads the cropped bitmap from CropActivity's static field, scales it to cropTargetSize into
	 * cropBitmap, then recycles the bitmap CropActivity produced.
	 */
	void onImageCropped() {
		cropBitmap = CropActivity.croppedImage;
		cropBitmap = ImageController.scaleBitmap(cropBitmap,
				cropTargetSize[0], cropTargetSize[1]);
		CropActivity.croppedImage.recycle();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled; a cancelled pick, capture or crop does nothing here.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_GALLERY) { // 1002

				// The URI is resolved to a file path first and is also passed on for the decode
				// and to onImageSelected.
				currentPhotoPath = ImageController.getRealPathFromURI(
						getContentResolver(), data.getData());
				if (crop) {
					cropImage(ImageController.decodeSampledBitmapFromFile(
							getContentResolver(), data.getData(),
							currentPhotoPath, screenWidth, screenHeight));
				} else {
					onImageSelected(data.getData(), currentPhotoPath);
				}
			} else if (requestCode == REQUEST_CODE_CAMERA) { // 1001
				// The camera wrote into the file created in showCamera, so the path recorded there
				// is read back.
				if (crop) {
					cropImage(ImageController.decodeSampledBitmapFromFile(null,
							null, currentPhotoPath, screenWidth, screenHeight));
				} else {
					onImageSelected(null, currentPhotoPath);
				}
			} else if (requestCode == REQUEST_CODE_CROP) { // 1003
				onImageCropped();
			}
		}
	}

	/**
	 * Hook for subclasses when crop is false: gallery picks pass the URI and path, while camera
	 * and last-photo picks pass null and the path.
	 */
	void onImageSelected(Uri fileUri, String filename) {
	}

	public static boolean isStaging() {
		return isStaging;
	}

	public static void setStaging(boolean isStaging) {
		BaseActivity.isStaging = isStaging;
	}

	/**
	 * Reporting the event as handled keeps it from ever reaching the views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (stopUserInteractions) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void showImageErrorAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.broken_image).setPositiveButton(
				R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showOffline() {
		Toast.makeText(this, R.string.you_are_offline, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Releases the helper only if this screen acquired one, clearing the message DAO's object
	 * cache first, and drops the field so a later getDatabaseHelper acquires again.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (databaseHelper != null) {
			databaseHelper.getMessageRuntimeExceptionDao()
					.clearObjectCache();
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}

		System.gc();
	}

	/**
	 * Acquires the shared ORMLite helper on first use and turns on the message DAO's object cache;
	 * each acquisition here is matched by one release in onDestroy.
	 */
	public DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this,
					DatabaseHelper.class);
			databaseHelper.getMessageRuntimeExceptionDao().setObjectCache(true);
		}
		return databaseHelper;
	}

}
