/*
 * Second sign-up step: shows the new user's initials and lets them crop a circular profile picture
 * and upload it, or skip. onCreate sets the inherited crop settings, the inherited crop flow calls
 * onImageCropped, which shows the bitmap and swaps the two step views. save sends a
 * ProfilePutRequest with the cropped bitmap and, on success, continues through skip. skip clears
 * the task and opens HomeActivity with a "signUp" flag set.
 */
package com.renbezo.contaxt.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.controller.rest.ProfilePutRequest;
import com.renbezo.contaxt.model.Profile;
import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.view.CircularImageView;

/**
 *
 * The second Sign up activity
 *
 */
public class SignUpPhotoActivity extends BaseActivity {

    private TextView initialsTextView;
    private CircularImageView profileImageView;
    private ProgressBar progressBar;
    private View step1View;
    private View step2View;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_photo);

        initialsTextView = (TextView) findViewById(R.id.initials);

        User me = DataController.getMe();

        // First letter of each name, e.g. "Ada" and "Lovelace" give "AL".
        String initials = me.getFirstName().substring(0,1) + me.getLastName().substring(0,1);

        initialsTextView.setText(initials);

        profileImageView = (CircularImageView) findViewById(R.id.profile);

        step1View = findViewById(R.id.step_1);
        step2View = findViewById(R.id.step_2);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // Set before any crop starts, so the inherited crop code yields a profile-sized circular
        // bitmap.
        cropTargetSize = cropProfileTargetSize;
        cropCircle = true;

    }

    /**
     * Called once the image has been cropped.
     */
    @Override
    void onImageCropped() {

        // Superclass handling runs before cropBitmap is shown.
        super.onImageCropped();

        profileImageView.setImageBitmap(cropBitmap);
        profileImageView.invalidate();

        // Moves the screen from the first step view to the second once a crop exists.
        fadeOut(step1View);
        fadeIn(step2View);

    }

    /**
     *
     * Called when the save button is pressed. Uploads the cropped profile image.
     *
     * @param view
     */
    public void save(View view) {
        // A new Profile is sent together with cropBitmap, the bitmap from the latest crop.
        ProfilePutRequest profilePutRequest = new ProfilePutRequest(new Profile(), cropBitmap);
        spiceManager.execute(profilePutRequest, new ProfilePutRequestListener());
        progressBar.setVisibility(View.VISIBLE);

        // Cleared again in both ProfilePutRequestListener callbacks.
        stopUserInteractions = true;
    }

    /**
     *
     * Called when the skip is pressed
     *
     * @param view
     */
    public void skip(View view) {

        Intent intent = new Intent(SignUpPhotoActivity.this, HomeActivity.class);
        // Clears the back stack so Back from home does not return to the sign-up steps.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("signUp", true);
        finish();
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     *
     * Update Profile request callback
     *
     */
    private class ProfilePutRequestListener implements RequestListener<Void> {

        @Override
        public void onRequestFailure(SpiceException exception) {

            progressBar.setVisibility(View.GONE);

            stopUserInteractions = false;

            checkRequestException(exception);

        }

        @Override
        public void onRequestSuccess(Void args0) {

            progressBar.setVisibility(View.GONE);

            stopUserInteractions = false;

            // Reuses the skip navigation after a successful upload; the view argument is not read.
            skip(null);
        }
    }

}
