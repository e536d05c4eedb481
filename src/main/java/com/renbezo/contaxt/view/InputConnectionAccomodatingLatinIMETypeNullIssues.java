/*
 * Input connection that gives keyboards a one-character editable instead of the view's own text.
 * From API 14, getEditable returns a single EditableAccomodatingLatinIMETypeNullIssues kept in
 * myEditable and refilled with the placeholder whenever it is emptied. On older versions,
 * deleteSurroundingText turns a one-character backward delete into a DEL key press and release.
 */
package com.renbezo.contaxt.view;

import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public class InputConnectionAccomodatingLatinIMETypeNullIssues extends BaseInputConnection {

    @SuppressWarnings("FieldCanBeLocal")
    Editable myEditable = null;

    public InputConnectionAccomodatingLatinIMETypeNullIssues(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }

    @Override
    public Editable getEditable() {

        Editable result;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // refill with the placeholder character when it is currently empty
            if (myEditable == null) {
                myEditable = new EditableAccomodatingLatinIMETypeNullIssues(EditableAccomodatingLatinIMETypeNullIssues.ONE_UNPROCESSED_CHARACTER);
                // The cursor goes after the placeholder, so a backspace has a character before it
                // to delete.
                Selection.setSelection(myEditable, 1);
            }
            else {
                int len = myEditable.length();
                if (len == 0) {
                    myEditable.append(EditableAccomodatingLatinIMETypeNullIssues.ONE_UNPROCESSED_CHARACTER);
                    Selection.setSelection(myEditable, 1);
                }
            }

            result = myEditable;
        }
        else {
            // Below API 14, the base class editable is used unchanged.
            result = super.getEditable();
        }

        return result;
    }

    @Override
    public boolean deleteSurroundingText( int beforeLength, int afterLength ) {
        final boolean result;

        // on API 14 to 18 a single backward delete is sent as DEL key events
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
            Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT &&
            beforeLength == 1 &&
            afterLength == 0) {

            // Both events go through sendKeyEvent to the view, where onKeyDown handles
            // KEYCODE_DEL. The && skips the release if the press fails, and the result is true
            // only when both succeed.
            result = super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                    && super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
        else {
            result = super.deleteSurroundingText(beforeLength, afterLength);
        }


        return result;
    }

}
