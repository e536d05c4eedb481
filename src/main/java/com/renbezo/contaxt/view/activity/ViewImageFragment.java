/*
 * Shows one zoomable image with optional user and description overlays. onCreateView loads a
 * preview URL and then a high-resolution URL into the same Picasso target, and that target keeps
 * the bitmap, displays it and fades out the progress bar. A tap toggles the overlays, zooming to
 * medium scale or beyond hides them, and a long press opens a bottom sheet that saves the last
 * delivered bitmap to the device's images. The overlay state is read from the activity's back
 * button visibility, so every page and the back button share one shown/hidden state.
 */
package com.renbezo.contaxt.view.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.SwiftPicasso;
import com.renbezo.contaxt.model.ImageData;
import com.renbezo.contaxt.model.User;

import java.lang.ref.WeakReference;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewImageFragment extends Fragment {

    /**
     * Holds the last bitmap delivered to the target; the long-press save writes this bitmap.
     */
    Bitmap bitmap;

    String description;

    TextView descriptionTextView;

    PhotoViewAttacher photoViewAttacher;

    View progressBar;

    /**
     * Set at creation so that fadeInInfo reveals only overlays that have content.
     */
    boolean showDescription;

    boolean showUser;

    View userView;

    WeakReference<ViewImageActivity> viewImageActivity;

    ImageView zoomableImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_view_image, container, false);

        ImageData imageData = (ImageData) getArguments().getSerializable("imageData");

        viewImageActivity = new WeakReference<ViewImageActivity>((ViewImageActivity) getActivity());

        progressBar = rootView.findViewById(R.id.progress_bar);

        zoomableImageView = (ImageView) rootView.findViewById(R.id.zoomable_image_view);
        // Adds pinch zoom and tap handling to the image view; it must exist before the target's
        // callbacks run, because they call update() on it.
        photoViewAttacher = new PhotoViewAttacher(zoomableImageView);

        String previewImageUrl = imageData.getPreviewImageUrl();
        SwiftPicasso.getPicasso().load(previewImageUrl).into(target);

        String imageUrl = imageData.getHiresImageUrl();
        SwiftPicasso.getPicasso().load(imageUrl).into(target);

        userView = rootView.findViewById(R.id.user);
        User user = imageData.getUser();
        if (user != null) {
            showUser = true;
            userView.setVisibility(View.VISIBLE);

            TextView timeTextView = (TextView) rootView.findViewById(R.id.time);
            String timeString = imageData.getTime();
            timeTextView.setText(timeString);

            TextView nameTextView = (TextView) rootView.findViewById(R.id.name);
            nameTextView.setText(user.getFullName());

            ImageView profileImageView = (ImageView) rootView.findViewById(R.id.profile_image);
            // fit() scales the avatar to the measured bounds of the profile image view.
            SwiftPicasso.getPicasso().load(user.getAvatarWithAlphaMaskUrl()).fit().into(profileImageView);
        } else {
            showUser = false;
            userView.setVisibility(View.GONE);
        }

        description = imageData.getDescription();
        descriptionTextView = (TextView) rootView.findViewById(R.id.description);
        // A null or empty description hides the text view. Otherwise a scrolling movement method
        // lets long text be read inside the view's fixed area.
        if (description != null && !description.isEmpty()) {
            showDescription = true;
            descriptionTextView.setText(description);
            descriptionTextView.setMovementMethod(new ScrollingMovementMethod());
        } else {
            showDescription = false;
            descriptionTextView.setVisibility(View.GONE);
        }

        photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                toggleViews();
            }
        });

        photoViewAttacher.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
            // For example, with a medium scale of 1.75 and a zoom that ends at 1.7499, both values
            // round to 175, so the overlays hide rather than reappear.
            @Override
            public void onMatrixChanged(RectF rect) {
                // Zooming to medium scale or beyond hides the overlays; zooming back below shows
                // them. Compared in hundredths: the zoom animation can end a rounding error short.
                if (Math.round(photoViewAttacher.getScale() * 100) < Math.round(photoViewAttacher.getMediumScale() * 100)) {
                    fadeInInfo();
                } else {
                    fadeOutInfo();
                }
            }
        });

        photoViewAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final Dialog dialog = new Dialog(viewImageActivity.get(), R.style.action_sheet_style);
                dialog.setContentView(R.layout.actionsheet_save_photo);

                // The dim amount only takes effect together with FLAG_DIM_BEHIND, which darkens
                // the content behind the sheet.
                dialog.getWindow().getAttributes().dimAmount = 0.8f;
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                View saveButton = dialog.findViewById(R.id.save_photo);
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Saves whichever bitmap arrived last, passing the description as the
                        // image title and no description.
                        MediaStore.Images.Media.insertImage(viewImageActivity.get().getContentResolver(), bitmap, description, null);
                    }
                });
                View cancelButton = dialog.findViewById(R.id.cancel);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The width and the animation are set before show, and the gravity after it;
                // together they stretch the sheet across the screen and pin it to the bottom.
                dialog.getWindow().getAttributes().width = viewImageActivity.get().screenWidth;
                dialog.getWindow().getAttributes().windowAnimations = R.style.action_sheet_animation;
                dialog.show();
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                // Returning true marks the long press as handled.
                return true;
            }
        });

        return rootView;
    }

    /**
     * Kept in a field because Picasso holds targets weakly, so a local target could be collected
     * before its callbacks run.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            // Each delivery replaces the previous bitmap, so a later high-resolution result
            // overrides the preview. update() recomputes the attacher's matrix for the new image
            // size.
            ViewImageFragment.this.bitmap = bitmap;
            zoomableImageView.setImageBitmap(bitmap);
            photoViewAttacher.update();
            viewImageActivity.get().fadeOut(progressBar);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed load still hides the progress bar and leaves any image already shown in
            // place.
            viewImageActivity.get().fadeOut(progressBar);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending loads so callbacks don't arrive after the view is gone. A stopped page
        // keeps loading, so its image is there when the user returns.
        SwiftPicasso.getPicasso().cancelRequest(target);
    }

    public void toggleViews() {
        // The back button's visibility decides the direction of the toggle.
        if (viewImageActivity.get().getBackButton().getVisibility() == View.VISIBLE) {
            fadeOutInfo();
        } else {
            fadeInInfo();
        }
    }

    private void fadeInInfo() {
        // The guard turns a repeat call into a no-op, so the many matrix-change callbacks during
        // one zoom start only one fade.
        if (viewImageActivity.get().getBackButton().getVisibility() != View.VISIBLE) {
            viewImageActivity.get().fadeIn(viewImageActivity.get().getBackButton());
            if (showDescription) viewImageActivity.get().fadeIn(descriptionTextView);
            if (showUser) viewImageActivity.get().fadeIn(userView);
        }
    }

    private void fadeOutInfo() {
        // All three views are faded out without checking the flags; the guard again limits this to
        // one fade per hide.
        if (viewImageActivity.get().getBackButton().getVisibility() == View.VISIBLE) {
            viewImageActivity.get().fadeOut(viewImageActivity.get().getBackButton());
            viewImageActivity.get().fadeOut(descriptionTextView);
            viewImageActivity.get().fadeOut(userView);
        }
    }
}
