/*
 * Checks that the own-profile screen shows the account's server data and turns row clicks into
 * intents for other apps, and that the edit-profile flow saves fields, a birthday and a cropped
 * photo. The first test seeds the profile with StandInServer.call and the account's token before
 * Home starts, since SignedIn.home waits for the current user and the board that the profile
 * reads. The second test chains profile, menu, editor, gallery pick and crop, and hands each
 * result back by hand with receiveResult. While editing, it keeps the profile stopped so that the
 * profile reloads on restart. Native graphics mode lets the test JPEG be decoded and cropped.
 */
package com.renbezo.contaxt.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.CropActivity;
import com.renbezo.contaxt.view.activity.EditProfileActivity;
import com.renbezo.contaxt.view.activity.HomeActivity;
import com.renbezo.contaxt.view.activity.MyProfileActivity;
import com.renbezo.contaxt.view.activity.MyProfileMenuActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

	/**
	 * Package-visible so that EditLoginTest can import it statically; it returns a TextView's text
	 * as a String.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Drawer "profile" shows my data; rows mail, dial, map, open XING and add the birthday (December stays December). */
	@Test
	public void drawerProfileShowsMyDataAndRowsOpenApps() {
		// xingUser signs up through the sign-in page under that name, which is why the profile is
		// expected to show its profile-link button.
		String token = SignedIn.xingUser("Mia");
		// The PUT leaves the private e-mail unset, so the home e-mail row is expected GONE, and
		// street, zip code and city are joined into two lines, "Main 1" then "12345 Town".
		StandInServer.call(token, "PUT", "my/profile", "{\"profile\":{\"company_name\":\"Acme\",\"position\":\"Chief\","
				+ "\"business_address\":{\"email\":\"mia@acme.example\",\"phone\":\"0301234\",\"street\":\"Main 1\",\"zip_code\":\"12345\",\"city\":\"Town\"},"
				+ "\"private_address\":{\"mobile_phone\":\"0170555\"},\"birthday\":{\"day\":24,\"month\":12,\"year\":1990}}}");
		HomeActivity home = SignedIn.home();

		home.findViewById(R.id.profile_button).performClick();
		MyProfileActivity profile = SignedIn.next(home, MyProfileActivity.class).get();
		assertEquals("Mia Tester", text(profile, R.id.user_name));
		assertEquals("Chief", text(profile, R.id.position));
		assertEquals("Acme", text(profile, R.id.company));
		assertEquals("mia@acme.example", text(profile, R.id.business_email));
		assertEquals("Main 1\n12345 Town", text(profile, R.id.business_address));
		assertEquals("0170555", text(profile, R.id.home_mobile_phone));
		assertEquals(View.GONE, profile.findViewById(R.id.home_email_row).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.shared_contaxts).getVisibility());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.xing_profile_button).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.xing_add_contact_button).getVisibility());

		profile.findViewById(R.id.business_email_row).performClick();
		// The started intent carries the mail intent in EXTRA_INTENT, and the address sits first
		// in its EXTRA_EMAIL array.
		Intent mail = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mia@acme.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		profile.findViewById(R.id.business_phone_row).performClick();
		assertEquals("tel:0301234", shadowOf(profile).getNextStartedActivity().getDataString());
		profile.findViewById(R.id.business_address_row).performClick();
		// The two-line address becomes the geo query, with each space encoded as %20 and the
		// newline as %0A.
		assertEquals("geo:0,0?q=Main%201%0A12345%20Town", shadowOf(profile).getNextStartedActivity().getDataString());
		profile.findViewById(R.id.xing_profile_button).performClick();
		assertTrue(shadowOf(profile).getNextStartedActivity().getDataString().contains("/xing/profiles/"));

		// The server sends month 12, and Calendar numbers months from zero, so DECEMBER (11) shows
		// that the app shifts the month by one instead of passing it through.
		profile.findViewById(R.id.birthday_row).performClick();
		Intent event = shadowOf(profile).getNextStartedActivity();
		assertEquals("Birthday", event.getStringExtra("description"));
		Calendar begin = Calendar.getInstance();
		begin.setTimeInMillis(event.getLongExtra("beginTime", 0));
		assertEquals(Calendar.DECEMBER, begin.get(Calendar.MONTH));
		assertEquals(24, begin.get(Calendar.DAY_OF_MONTH));
	}

	/** Menu "edit profile", type, pick a birthday and a photo cropped as a circle, save: the profile shows the new data. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void menuEditProfileSavesDataBirthdayAndPhoto() throws Exception {
		SignedIn.user("Noah");
		HomeActivity home = SignedIn.home();
		home.profile(null);
		ActivityController<MyProfileActivity> profile = SignedIn.next(home, MyProfileActivity.class);
		profile.get().findViewById(R.id.more_button).performClick();
		// The intent is peeked, not taken, because SignedIn.next consumes it, while receiveResult
		// needs it to deliver the menu's result.
		Intent menuIntent = shadowOf(profile.get()).peekNextStartedActivity();
		MyProfileMenuActivity menu = SignedIn.next(profile.get(), MyProfileMenuActivity.class).get();
		menu.findViewById(R.id.edit_profile_button).performClick();
		shadowOf(profile.get()).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		EditProfileActivity edit = SignedIn.next(profile.get(), EditProfileActivity.class).get();
		// Stopping the profile while the editor is in front mirrors Android, and the restart
		// further down makes it show the saved data.
		profile.pause().stop();

		((EditText) edit.findViewById(R.id.company)).setText("Globex");
		((EditText) edit.findViewById(R.id.business_email)).setText("noah@globex.example");
		((EditText) edit.findViewById(R.id.private_city)).setText("Springfield");
		// Focusing the birthday field, with no click, is what opens the date picker.
		edit.findViewById(R.id.birthday).requestFocus();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MARCH is 2; the saved birthday is expected to have month 3, so the picker's
		// zero-based month is stored one-based.
		picker.updateDate(1985, Calendar.MARCH, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		edit.showPhotoSourceSelection(null);
		// Choosing the gallery in the photo-source dialog starts a pick intent, which is taken
		// here so the result can be sent back to it.
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivity();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 400 by 300 JPEG is served for the content URI, and each supplier call gives a fresh
		// stream, so the image can be read more than once.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		Uri photo = Uri.parse("content://media/external/images/media/1");
		shadowOf(edit.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg.toByteArray()));
		// After the pick result the editor starts a crop screen, and the "circle" extra asks for a
		// round crop.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Intent cropIntent = shadowOf(edit).peekNextStartedActivity();
		assertTrue(cropIntent.getBooleanExtra("circle", false));
		CropActivity crop = SignedIn.next(edit, CropActivity.class).get();
		crop.crop(null);
		// The crop result goes back to the editor, which then holds the photo that save uploads;
		// the non-null avatar URL checked at the end shows the upload happened.
		shadowOf(edit).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		edit.save(null);
		assertTrue(SignedIn.idle(edit::isFinishing));
		profile.restart().resume();
		assertEquals("Globex", text(profile.get(), R.id.company));
		assertEquals("noah@globex.example", text(profile.get(), R.id.business_email));
		assertEquals("Springfield", text(profile.get(), R.id.home_address));
		// Month 3 here is the Calendar.MARCH picked above plus one.
		assertEquals(3, (int) DataController.getMe().getProfile().getBirthday().getMonth());
		assertNotNull(DataController.getMe().getAvatarUrl());
	}
}
