package com.renbezo.contaxt.messages;

import static com.renbezo.contaxt.messages.Chat.await;
import static com.renbezo.contaxt.messages.Chat.list;
import static com.renbezo.contaxt.messages.Chat.row;
import static com.renbezo.contaxt.messages.Chat.shows;
import static com.renbezo.contaxt.messages.Chat.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.ws.WebSocketController;
import com.renbezo.contaxt.model.ImageDataListWrapper;
import com.renbezo.contaxt.model.Message;
import com.renbezo.contaxt.view.activity.ContaxtActivity;
import com.renbezo.contaxt.view.activity.ViewImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	@After
	public void end() {
		Chat.end();
	}

	@Test
	public void sendsAPhotoFromTheGalleryThatTheOtherSees() throws Exception {
		Chat chat = new Chat(true);
		ContaxtActivity activity = chat.open();
		await(() -> list(activity).getCount() == 2);
		pick(activity);
		((ViewGroup) activity.findViewById(R.id.upload_thumbnail_view)).getChildAt(1).performClick();
		assertFalse(shows(activity, R.id.upload_thumbnail_view));
		pick(activity);
		((EditText) activity.findViewById(R.id.new_message)).setText("Our team");
		activity.findViewById(R.id.send).performClick();
		assertTrue(shows(row(activity, -1), R.id.uploaded_file_view));
		// Right after sending, the photo row shows at half opacity before the upload is answered.
		assertEquals(0.5f, row(activity, -1).findViewById(R.id.uploaded_file_image).getAlpha(), 0);

		// Three rows with the progress gone means the upload finished and the server's message
		// took the preview's place.
		await(() -> list(activity).getCount() == 3 && shows(row(activity, -1), R.id.uploaded_file_view)
				&& !shows(row(activity, -1), R.id.uploaded_file_progress));
		Message sent = (Message) list(activity).getItemAtPosition(2);
		assertEquals("Our team", sent.getBody());
		assertTrue(sent.getUploadedFile().getThumbFileUrl().endsWith("/thumb.jpg"));
		assertTrue(chat.bobSees("Our team"));
	}

	@Test
	public void aFailedUploadIsMarkedAndCanBeRetried() throws Exception {
		Chat chat = new Chat(true);
		ContaxtActivity activity = chat.open();
		await(() -> list(activity).getCount() == 2);
		pick(activity);
		// Ann leaves on her other device, so the server refuses the photo.
		Chat.call(chat.ann, "DELETE", "contaxts/" + chat.code + "/attendance", null);
		activity.findViewById(R.id.send).performClick();
		await(() -> shows(row(activity, -1), R.id.upload_failed));
		assertTrue(shows(activity, R.id.unsent_message_alert));

		// Ann rejoins before going back, so the retry further down can succeed; the failed upload
		// must outlive leaving and reopening the chat.
		Chat.call(chat.ann, "POST", "contaxts/" + chat.code + "/attendances", null);
		chat.back();
		await(() -> shows(chat.homeRow(), R.id.unsent_message_alert));
		ContaxtActivity again = chat.open();
		await(() -> shows(again, R.id.unsent_message_alert) && shows(row(again, -1), R.id.upload_failed));
		// Tapping a failed photo opens a dialog with delete and retry; retry ends with a server id
		// and the alert hidden.
		row(again, -1).findViewById(R.id.uploaded_file_image).performClick();
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.delete_message_button));
		ShadowDialog.getLatestDialog().findViewById(R.id.retry_upload_button).performClick();
		await(() -> ((Message) list(again).getItemAtPosition(list(again).getCount() - 1)).getId() > 0);
		assertFalse(shows(again, R.id.unsent_message_alert));
	}

	/** Add content, photo, gallery: the gallery hands back a JPEG. */
	static void pick(ContaxtActivity activity) throws Exception {
		// A real 640 by 480 JPEG in a temp file stands in for the gallery pick, handed back as a
		// file Uri with RESULT_OK.
		File jpeg = File.createTempFile("photo", ".jpg");
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		activity.findViewById(R.id.add_content).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.add_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		assertTrue(shows(activity, R.id.upload_thumbnail_view));
	}

	@Test
	public void theImagesPartShowsTheContaxtsPhotosOrNoImages() throws Exception {
		Chat chat = new Chat(true);
		ContaxtActivity activity = chat.open();
		activity.findViewById(R.id.attachments).performClick();
		// A new contaxt has no photos, so the images part shows its empty notice.
		await(() -> activity.findViewById(R.id.images_grid_view) != null && shows(activity, R.id.no_images));

		// With the socket closed Bob's photos are not pushed; tapping the images button must fetch
		// them, newest first, so Second comes at index 0.
		WebSocketController.close();
		chat.photo(chat.bob, "First");
		chat.photo(chat.bob, "Second");
		activity.findViewById(R.id.images_button).performClick();
		GridView grid = activity.findViewById(R.id.images_grid_view);
		await(() -> grid.getAdapter().getCount() == 2);
		assertFalse(shows(activity, R.id.no_images));
		assertEquals("Second", ((Message) grid.getAdapter().getItem(0)).getBody());
	}

	@Test
	public void viewsThePhotosSwipingZoomingAndSavingOne() throws Exception {
		Chat chat = new Chat(true);
		// Posted before Ann opens the chat, so it lists four rows: created, joined and the two
		// photos.
		chat.photo(chat.bob, "First");
		chat.photo(chat.bob, "Second");
		ContaxtActivity activity = chat.open();
		await(() -> list(activity).getCount() == 4);
		row(activity, 3).findViewById(R.id.uploaded_file_image).performClick();
		Intent chatTap = shadowOf(activity).getNextStartedActivity();
		assertEquals("Second", ((ImageDataListWrapper) chatTap.getSerializableExtra("imageDataList")).getImageDataList().get(0).getDescription());
		activity.findViewById(R.id.attachments).performClick();
		GridView grid = activity.findViewById(R.id.images_grid_view);
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// The grid is newest first, so position 1 is First, which is page 1 in the viewer.
		grid.performItemClick(null, 1, 1);

		ActivityController<ViewImageActivity> viewerController = Robolectric.buildActivity(ViewImageActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		// Left and come back to while the laid out pages still load: they load all the same.
		shadowOf(Looper.getMainLooper()).idle();
		viewerController.pause().stop().restart().resume();
		ViewImageActivity viewer = viewerController.get();
		ViewPager pager = viewer.findViewById(R.id.pager);
		View page = page(pager, 1);
		assertEquals("First", text(page, R.id.description));
		assertEquals("Bob Chat", text(page, R.id.name));
		assertEquals("Today", text(page, R.id.time));
		pager.setCurrentItem(0);
		await(() -> page(pager, 0) != null && "Second".equals(text(page(pager, 0), R.id.description)));

		ImageView image = page(pager, 0).findViewById(R.id.zoomable_image_view);
		// The photo itself follows its thumbnail; Picasso hands results over 200 ms apart.
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 800;
		});
		float scale = scale(image);
		long t = SystemClock.uptimeMillis();
		// Two quick taps 100 ms apart make a double tap, which must zoom in and hide the overlay
		// buttons.
		touch(image, t, t, MotionEvent.ACTION_DOWN);
		touch(image, t, t + 50, MotionEvent.ACTION_UP);
		touch(image, t + 100, t + 100, MotionEvent.ACTION_DOWN);
		touch(image, t + 100, t + 150, MotionEvent.ACTION_UP);
		// PhotoView zooms in over 200 ms of wall time; at medium scale the overlays go.
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return scale(image) > scale && !shows(viewer, R.id.back_button);
		});

		// Holding the finger down for one second is a long press, which opens the dialog with the
		// save button.
		touch(image, SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ShadowDialog.getLatestDialog().findViewById(R.id.save_photo).performClick();
		// The save is the first insert into external images, named after the photo's description.
		InsertStatement saved = shadowOf(viewer.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getUri());
		assertEquals("Second", saved.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
	}

	static void touch(View view, long downTime, long time, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, 50, 50, 0));
	}

	static float scale(ImageView image) {
		// The matrix has nine values; MSCALE_X is its horizontal scale, which the zoom raises.
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** The view of the pager's page at position (null while it is not made). */
	static View page(ViewPager pager, int position) {
		// instantiateItem hands back the fragment for that position, whose view is null until the
		// pager has made it.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
	}
}
