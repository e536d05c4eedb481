/*
 * Creates a new contaxt or edits an existing one, chosen by whether a serialized "contaxt" intent
 * extra arrives. onCreate fills the form and sets up watchers that cap the title and description
 * lengths and enable the save buttons. save() builds a POST or PUT request and runs it through the
 * inherited spiceManager. While the request runs, the progress bar shows and stopUserInteractions
 * is set. The matching listener clears both again and, on success, finishes the activity with
 * RESULT_OK.
 */
package com.renbezo.contaxt.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.ImageController;
import com.renbezo.contaxt.controller.SwiftPicasso;
import com.renbezo.contaxt.controller.rest.ContaxtsPostRequest;
import com.renbezo.contaxt.controller.rest.ContaxtsPutRequest;
import com.renbezo.contaxt.model.Contaxt;

public class EditContaxtActivity extends BaseActivity{

    private EditText descriptionEditText;
    private CheckBox publicCheckBox;
    private CheckBox privateCheckBox;
    private EditText titleEditText;
    private ImageView contaxtImageView;
    private View okButton;
    private TextView createContaxtButton;
    private ProgressBar progressBar;
    private View addPhotoView;
    private View editContaxtImageView;

    /**
     * Null when creating. Otherwise it holds the object passed in, which updateContaxt changes in
     * place and sends back to the server.
     */
    private Contaxt contaxt;
    private boolean newContaxt;
    /**
     * Starts true so a newly cropped image is always sent. It becomes false only when an existing
     * contaxt already has a logo URL, and onImageCropped sets it back to true.
     */
    private boolean imageChanged = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_contaxt);

        okButton = findViewById(R.id.ok_button);

        createContaxtButton = (TextView) findViewById(R.id.create_contaxt_button);

        titleEditText = (EditText) findViewById(R.id.title);
        titleEditText.addTextChangedListener(new TextLengthWatcher(40, titleEditText, R.id.title_error));
        descriptionEditText = (EditText) findViewById(R.id.description);
        descriptionEditText.addTextChangedListener(new TextLengthWatcher(60, descriptionEditText, R.id.description_error));
        addPhotoView = findViewById(R.id.add_photo);
        editContaxtImageView = findViewById(R.id.edit_contaxt_image_view);
        contaxtImageView = (ImageView) findViewById(R.id.contaxt_image_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // Width and height in pixels for the inherited crop step, here 640x324.
        cropTargetSize = new int[]{640, 324};

        contaxt = (Contaxt) getIntent().getSerializableExtra("contaxt");
        newContaxt = (contaxt == null);
        // In edit mode the remove-photo button and privacy settings are hidden. The watchers are
        // attached before these setText calls, so any loaded text over 40 or 60 characters is cut
        // by TextLengthWatcher.
        if(!newContaxt) {
            if(contaxt.getLogoUrl() != null) {
                SwiftPicasso.getPicasso().load(contaxt.getLogoUrl()).into(contaxtImageView);
                fadeOut(addPhotoView);
                fadeIn(editContaxtImageView);
                // The existing logo is loaded from its URL rather than held in cropBitmap, so a
                // save without a new crop must not upload an image.
                imageChanged = false;
            }
            findViewById(R.id.remove_photo_button).setVisibility(View.GONE);
            findViewById(R.id.privacy_settings).setVisibility(View.GONE);
            titleEditText.setText(contaxt.getTitle());
            descriptionEditText.setText(contaxt.getShortDescription());
            createContaxtButton.setText(R.string.save_changes);
        }
        // Called here so the buttons match the prefilled title. For a new contaxt the title is
        // empty, so both buttons start disabled.
        activateButtons();

        publicCheckBox = (CheckBox) findViewById(R.id.public_checkbox);
        privateCheckBox = (CheckBox) findViewById(R.id.private_checkbox);

        //hide createContaxtButton if keyboard shows
        final View activityRootView = findViewById(R.id.content_frame);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Compares the full window height with this view's height. With the keyboard
                    // open the content shrinks, for example 1920 - 1100 = 820, which is over 100,
                    // so the button is hidden.
                    int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                    if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                        createContaxtButton.setVisibility(View.GONE);
                    } else {
                        createContaxtButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        );
    }

    /**
     * Enables the two save controls only when the title has at least one character. It is called
     * again from every TextLengthWatcher change.
     */
    void activateButtons() {
        boolean activate = titleEditText.getText().length() > 0;
        okButton.setEnabled(activate);
        createContaxtButton.setEnabled(activate);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
    }

    /**
     * Clears cropBitmap so a later createContaxt sends no logo, and swaps the edit overlay back to
     * the add-photo prompt.
     */
    public void removePhoto(View v) {
        cropBitmap = null;
        contaxtImageView.setImageBitmap(cropBitmap);
        fadeIn(addPhotoView);
        fadeOut(editContaxtImageView);
    }

    @Override
    void onImageCropped() {
        super.onImageCropped();
        contaxtImageView.setImageBitmap(cropBitmap);
        fadeOut(addPhotoView);
        fadeIn(editContaxtImageView);
        imageChanged = true;
    }

    /**
     * Chooses the request by whether a contaxt was passed in at start, the same test onCreate
     * stored in newContaxt.
     */
    public void save(View v) {
        if(contaxt == null) {
            createContaxt();
        }else {
            updateContaxt();
        }
    }

    private void createContaxt() {
        // A local object that shadows the field; only the server's returned copy reaches the
        // caller, through ContaxtPostRequestListener.
        Contaxt contaxt = new Contaxt();
        contaxt.setTitle(titleEditText.getText().toString());
        contaxt.setShortDescription(descriptionEditText.getText().toString());
        contaxt.setPublic(publicCheckBox.isChecked());
        if(cropBitmap != null) {
            // The logo is sent as a Base64 string inside the contaxt, and only when a crop exists.
            contaxt.setLogo(ImageController.encodeTobase64(cropBitmap));
        }

        ContaxtsPostRequest contaxtsPostRequest = new ContaxtsPostRequest(contaxt);
        spiceManager.execute(contaxtsPostRequest, new ContaxtPostRequestListener());
        progressBar.setVisibility(View.VISIBLE);
        stopUserInteractions = true;
        hideKeyboard();
    }

    private void updateContaxt() {
        contaxt.setTitle(titleEditText.getText().toString());
        contaxt.setShortDescription(descriptionEditText.getText().toString());

        // Only send bitmap to backend if user changed it
        Bitmap bitmap = imageChanged?cropBitmap:null;
        ContaxtsPutRequest contaxtsPutRequest = new ContaxtsPutRequest(contaxt, bitmap);
        spiceManager.execute(contaxtsPutRequest, new ContaxtPutRequestListener());
        progressBar.setVisibility(View.VISIBLE);
        stopUserInteractions = true;
        hideKeyboard();
    }

    /**
     * setPublic and setPrivate keep the two checkboxes mutually exclusive. Only publicCheckBox is
     * read, in createContaxt.
     */
    public void setPublic(View v) {
        publicCheckBox.setChecked(true);
        privateCheckBox.setChecked(false);
    }

    public void setPrivate(View v) {
        publicCheckBox.setChecked(false);
        privateCheckBox.setChecked(true);
    }

    /**
     * Handles the create response. On failure the form becomes usable again and the exception goes
     * to checkRequestException. On success the server's contaxt is returned under the same
     * "contaxt" key used for input.
     */
    private class ContaxtPostRequestListener implements RequestListener<Contaxt> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            progressBar.setVisibility(View.GONE);
            stopUserInteractions = false;
            checkRequestException(spiceException);
        }

        @Override
        public void onRequestSuccess(Contaxt contaxt) {
            progressBar.setVisibility(View.GONE);
            stopUserInteractions = false;
            Intent data = new Intent();
            data.putExtra("contaxt", contaxt);
            // setResult comes before finish() so the caller receives RESULT_OK and the data.
            setResult(RESULT_OK, data);
            finish();
            overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
        }
    }

    /**
     * Same as the POST listener, but the PUT returns no body, so the result carries no data. The
     * caller's own object was already changed in place in updateContaxt.
     */
    private class ContaxtPutRequestListener implements RequestListener<Void> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            progressBar.setVisibility(View.GONE);
            stopUserInteractions = false;
            checkRequestException(spiceException);
        }

        @Override
        public void onRequestSuccess(Void vo) {
            progressBar.setVisibility(View.GONE);
            stopUserInteractions = false;
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
        }
    }

    /**
     * Caps an EditText at maxChars. When the limit is exceeded, it flashes the error view with id
     * errorResId for 300 ms.
     */
    class TextLengthWatcher implements TextWatcher {

        private int maxChars;
        private EditText editText;
        private int errorResId;

        public TextLengthWatcher(int maxChars, EditText editText, int errorResId) {
            this.maxChars = maxChars;
            this.editText = editText;
            this.errorResId = errorResId;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            activateButtons();
            // Pasting 45 characters into the title with its limit of 40 keeps the first 40. The
            // setText call runs onTextChanged again, but at length 40 the test fails, so it does
            // not loop.
            if (editText.getText().toString().length() > maxChars) {
                String textWithoutLastChar = editText.getText().toString().substring(0, maxChars);
                editText.setText(textWithoutLastChar);
                // Puts the cursor at the end of the shortened text, since setText would otherwise
                // reset it.
                editText.setSelection(maxChars);
                fadeIn(findViewById(errorResId));
                // onTextChanged runs on the UI thread, so this Handler posts the fade-out back to
                // that thread's looper.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fadeOut(findViewById(errorResId));
                    }
                }, 300);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {}

    }
}
