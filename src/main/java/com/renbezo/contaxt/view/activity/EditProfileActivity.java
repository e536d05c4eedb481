/*
 * An Android screen for editing the signed-in user's own profile: company, position, business and
 * private contact details, birthday and avatar. onCreate fills the form from the user held by
 * DataController, and the birthday picker writes its choice straight into that user object. save
 * checks both email fields, copies the form into the profile and sends it with any cropped image
 * in a ProfilePutRequest. Only after that upload succeeds does getMe fetch the user again; when
 * that succeeds, the fresh user replaces the cached one and the screen closes. A failure at either
 * step leaves the screen open with the form as typed.
 */
package com.renbezo.contaxt.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Transformation;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.controller.EmailController;
import com.renbezo.contaxt.controller.ImageController;
import com.renbezo.contaxt.controller.SwiftPicasso;
import com.renbezo.contaxt.controller.rest.MeGetRequest;
import com.renbezo.contaxt.controller.rest.ProfilePutRequest;
import com.renbezo.contaxt.model.Address;
import com.renbezo.contaxt.model.Birthday;
import com.renbezo.contaxt.model.Profile;
import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.view.CircularImageView;

import java.util.Calendar;
import java.util.Date;

/**
 * The form widgets are found once in onCreate and read again in save, so save expects onCreate to
 * have run.
 */
public class EditProfileActivity extends BaseActivity {

    ImageView headerImageView;
    CircularImageView profileImageView;

    /**
     * The same object DataController.getMe() returned, so edits made here change it before any
     * request succeeds.
     */
    private User user;

    EditText company;
    EditText position;
    AutoCompleteTextView businessEmail;
    EditText businessMobilePhone;
    EditText businessPhone;
    EditText businessStreet;
    EditText businessZip;
    EditText businessCity;
    AutoCompleteTextView privateEmail;
    EditText privateMobilePhone;
    EditText privatePhone;
    EditText privateStreet;
    EditText privateZip;
    EditText privateCity;
    EditText birthday;

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
        setContentView(R.layout.activity_edit_profile);

        // The profile, its addresses and its birthday may each be null; the code below checks
        // every level before reading it.
        user = DataController.getMe();

        profileImageView = (CircularImageView) findViewById(R.id.profile_image_view);
        profileImageView.setBorderWidth(dp2px(6));

        headerImageView = (ImageView) findViewById(R.id.header_image);

        TextView fullNameTextView = (TextView) findViewById(R.id.user_name);
        fullNameTextView.setClickable(true);
        fullNameTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                builder.setMessage(R.string.edit_name)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        SwiftPicasso.getPicasso().load(user.getAvatarWithAlphaMaskUrl())
                .into(profileImageView);

        // The header gets a blurred copy of the full avatar, while the circular view above gets
        // the alpha-masked version.
        SwiftPicasso.getPicasso().load(user.getAvatarUrl()).transform(new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // Picasso expects a transformation that returns a new bitmap to recycle its
                // source, which is why the original is released once the blurred copy exists.
                Bitmap targetBitmap = ImageController.fastblur(source, 10);
                source.recycle();
                return targetBitmap;
            }

            @Override
            public String key() {
                // Picasso uses this key in its cache key, so the blurred result is stored apart
                // from an unblurred load of the same URL.
                return "blur";
            }
        }).into(headerImageView);

        // These inherited crop settings must be in place before any image is cropped;
        // onImageCropped later reads the result from cropBitmap.
        cropTargetSize = cropProfileTargetSize;
        cropCircle = true;

        fullNameTextView.setText(user.getFirstName() + " " + user.getLastName());

        company = (EditText) findViewById(R.id.company);
        position = (EditText) findViewById(R.id.position);
        businessEmail = (AutoCompleteTextView) findViewById(R.id.business_email);
        // One adapter serves both email fields; its only suggestion is the account email, so
        // either field can be filled from it.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, new String[] { user.getEmail() });
        businessEmail.setAdapter(adapter);
        // AutoCompleteTextView treats a threshold of zero or less as one, so the suggestion
        // appears after the first typed character.
        businessEmail.setThreshold(0);
        businessMobilePhone = (EditText) findViewById(R.id.business_mobile_phone);
        businessPhone = (EditText) findViewById(R.id.business_phone);
        businessStreet = (EditText) findViewById(R.id.business_street);
        businessZip = (EditText) findViewById(R.id.business_zip);
        businessCity = (EditText) findViewById(R.id.business_city);
        privateEmail = (AutoCompleteTextView) findViewById(R.id.private_email);
        privateEmail.setAdapter(adapter);
        privateEmail.setThreshold(0);
        privateMobilePhone = (EditText) findViewById(R.id.private_mobile_phone);
        privatePhone = (EditText) findViewById(R.id.private_phone);
        privateStreet = (EditText) findViewById(R.id.private_street);
        privateZip = (EditText) findViewById(R.id.private_zip);
        privateCity = (EditText) findViewById(R.id.private_city);
        birthday = (EditText) findViewById(R.id.birthday);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // Focusing the birthday field opens the date picker instead of letting the user type; the
        // picker clears focus afterwards so the next tap opens it again.
        birthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    pickBirthday();
                }
            }
        });

        // With no stored profile every field stays empty; save creates the missing objects later.
        if (user.getProfile()!=null){

            company.setText(user.getProfile().getCompanyName());
            position.setText(user.getProfile().getPosition());

            if (user.getProfile().getBusinessAddress()!=null){
                businessEmail.setText(user.getProfile().getBusinessAddress().getEmail());
                businessMobilePhone.setText(user.getProfile().getBusinessAddress().getMobilePhone());
                businessPhone.setText(user.getProfile().getBusinessAddress().getPhone());
                businessStreet.setText(user.getProfile().getBusinessAddress().getStreet());
                businessZip.setText(user.getProfile().getBusinessAddress().getZipCode());
                businessCity.setText(user.getProfile().getBusinessAddress().getCity());
            }

            if (user.getProfile().getPrivateAddress()!=null) {
                privateEmail.setText(user.getProfile().getPrivateAddress().getEmail());
                privateMobilePhone.setText(user.getProfile().getPrivateAddress().getMobilePhone());
                privatePhone.setText(user.getProfile().getPrivateAddress().getPhone());
                privateStreet.setText(user.getProfile().getPrivateAddress().getStreet());
                privateZip.setText(user.getProfile().getPrivateAddress().getZipCode());
                privateCity.setText(user.getProfile().getPrivateAddress().getCity());
            }
            // The birthday shows whether or not a private address is stored.
            if (user.getProfile().getBirthday() != null && user.getProfile().getBirthday().getDate() != null) {
                birthday.setText(DateFormat.getMediumDateFormat(this).format(user.getProfile().getBirthday().getDate()));
            }

        }

    }

    /**
     * Plays the slide-out animation that reverses the slide-in from onCreate.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
    }

    /**
     * Opens a date picker set to the stored birthday, or to today if none exists, and writes the
     * chosen date into the user's profile.
     */
    private void pickBirthday() {
        Date date;
        if (user.getProfile() != null && user.getProfile().getBirthday() != null && user.getProfile().getBirthday().getDate() != null) {
            date = user.getProfile().getBirthday().getDate();
        } else {
            date = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this
                , new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {

                // The profile and birthday may not exist yet, so each is created on demand before
                // the fields are set.
                if (user.getProfile() == null) {
                    user.setProfile(new Profile());
                }
                if (user.getProfile().getBirthday() == null) {
                    user.getProfile().setBirthday(new Birthday());
                }

                user.getProfile().getBirthday().setDay(dayOfMonth);
                // DatePicker months are zero-based and Birthday takes them one-based: picking
                // March gives monthOfYear 2, which is stored as 3.
                user.getProfile().getBirthday().setMonth(monthOfYear + 1);
                user.getProfile().getBirthday().setYear(year);

                // The text is formatted from getDate() after the three setters run, so it shows
                // the date just stored rather than the picker's raw values.
                birthday.setText(DateFormat.getMediumDateFormat(EditProfileActivity.this).format(user.getProfile().getBirthday().getDate()));
                birthday.clearFocus();

            }
        },
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        calendar.set(1900, Calendar.JANUARY, 1);
        // The range runs from 1 January 1900 to the current moment, so a birthday cannot be in the
        // future.
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Shows the freshly cropped image at once and blurs it for the header the same way onCreate
     * blurs the loaded avatar; the same cropBitmap is later uploaded by save.
     */
    @Override
    void onImageCropped() {
        super.onImageCropped();
        profileImageView.setImageBitmap(cropBitmap);
        profileImageView.invalidate();
        headerImageView.setImageBitmap(ImageController.fastblur(cropBitmap, 10));
    }

    /**
     * Validates, then uploads. An empty email is accepted, and only a non-empty, invalid one stops
     * the save. The business email is checked first, so while it is invalid the private email is
     * not checked and nothing is sent.
     */
    public void save(View view){

        if (!businessEmail.getText().toString().isEmpty() && !EmailController.isEmailValid(businessEmail.getText().toString())){
            businessEmail.setError(getResources().getString(R.string.invalid_email));
        } else {
            // The error is cleared only after a field passes, so an earlier error disappears once
            // the text is fixed.
            businessEmail.setError(null);
            if (!privateEmail.getText().toString().isEmpty() && !EmailController.isEmailValid(privateEmail.getText().toString())){
                privateEmail.setError(getResources().getString(R.string.invalid_email));
            } else {
                privateEmail.setError(null);

                // Missing profile and address objects are created here, so every form field, even
                // an empty one, is stored as a string rather than left null.
                if (user.getProfile() == null) {
                    user.setProfile(new Profile());
                }

                // The birthday is not read from its text field here; pickBirthday has already
                // written it into the profile.
                user.getProfile().setCompanyName(company.getText().toString());
                user.getProfile().setPosition(position.getText().toString());
                if (user.getProfile().getBusinessAddress() == null) {
                    user.getProfile().setBusinessAddress(new Address());
                }
                user.getProfile().getBusinessAddress().setCity(businessCity.getText().toString());
                user.getProfile().getBusinessAddress().setEmail(businessEmail.getText().toString());
                user.getProfile().getBusinessAddress().setMobilePhone(businessMobilePhone.getText().toString());
                user.getProfile().getBusinessAddress().setPhone(businessPhone.getText().toString());
                user.getProfile().getBusinessAddress().setStreet(businessStreet.getText().toString());
                user.getProfile().getBusinessAddress().setZipCode(businessZip.getText().toString());

                if (user.getProfile().getPrivateAddress() == null) {
                    user.getProfile().setPrivateAddress(new Address());
                }
                user.getProfile().getPrivateAddress().setCity(privateCity.getText().toString());
                user.getProfile().getPrivateAddress().setEmail(privateEmail.getText().toString());
                user.getProfile().getPrivateAddress().setMobilePhone(privateMobilePhone.getText().toString());
                user.getProfile().getPrivateAddress().setPhone(privatePhone.getText().toString());
                user.getProfile().getPrivateAddress().setStreet(privateStreet.getText().toString());
                user.getProfile().getPrivateAddress().setZipCode(privateZip.getText().toString());

                // The request is built from the profile now held in the user object, together with
                // whatever cropBitmap currently holds.
                ProfilePutRequest request = new ProfilePutRequest(user.getProfile(), cropBitmap);
                spiceManager.execute(request, new ProfilePutRequestListener());
                progressBar.setVisibility(View.VISIBLE);
                // Stays set until a ProfilePutRequestListener callback clears it, whether the
                // request succeeds or fails.
                stopUserInteractions = true;

                hideKeyboard();

            }
        }
    }

    /**
     * Reloads the current user after a successful upload; the result is handled by
     * MeGetRequestListener.
     */
    private void getMe(){
        MeGetRequest request = new MeGetRequest(DataController.getMe());
        spiceManager.execute(request, new MeGetRequestListener());
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the profile upload result. Both outcomes hide the progress bar and clear
     * stopUserInteractions, but only success goes on to the reload.
     */
    private class ProfilePutRequestListener implements RequestListener<Void> {

        @Override
        public void onRequestFailure(SpiceException e) {
            progressBar.setVisibility(View.GONE);
            stopUserInteractions = false;
            // On failure the screen stays open, the form keeps what was typed, and the user can
            // call save again.
            checkRequestException(e);
        }

        @Override
        public void onRequestSuccess(Void result) {
            progressBar.setVisibility(View.GONE);
            stopUserInteractions = false;
            // The progress bar is hidden here and shown again at once by getMe, so it stays
            // visible through the reload.
            getMe();
        }

    }

    /**
     * Handles the reload that follows a successful upload; stopUserInteractions is already false
     * by the time either callback runs.
     */
    private class MeGetRequestListener implements RequestListener<User> {

        @Override
        public void onRequestFailure(SpiceException e) {
            progressBar.setVisibility(View.GONE);
            checkRequestException(e);
        }

        @Override
        public void onRequestSuccess(User me) {
            progressBar.setVisibility(View.GONE);
            // The map held by DataController is emptied before the fresh user is stored, so
            // nothing kept from before the edit stays in it alongside the new user.
            DataController.getContaxtMap().clear();
            DataController.setMe(me);
            // The screen closes only after both the upload and the reload succeed; finish is
            // followed by the same slide-out animation that onBackPressed uses.
            finish();
            overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
        }

    }

}
