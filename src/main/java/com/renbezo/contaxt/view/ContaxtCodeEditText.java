/*
 * A single-character code entry field that turns keys into listener callbacks instead of ordinary
 * editing. onCreateInputConnection gives the keyboard an
 * InputConnectionAccomodatingLatinIMETypeNullIssues, and keys then reach onKeyDown. There the
 * placeholder character is swallowed, Enter is reported, and delete clears the field after telling
 * the listener whether it was already empty. Back is intercepted earlier in onKeyPreIme. The
 * listener is optional, and each callback is skipped while it is null.
 */
package com.renbezo.contaxt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class ContaxtCodeEditText extends EditText {
	
	private ContaxtCodeEditTextListener contaxtCodeEditTextListener;
	
	public ContaxtCodeEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ContaxtCodeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContaxtCodeEditText(Context context) {
		super(context);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {	
		boolean eventConsumed = false;

		
		// Back is caught before the keyboard handles it, so the listener decides what happens; it is
		// told once, on release, and both events are reported as consumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			if(contaxtCodeEditTextListener != null && event.getAction() == KeyEvent.ACTION_UP)
				contaxtCodeEditTextListener.backPressed();
			eventConsumed = true;
		}
		else{
			// Any other key is dispatched normally, so the return value is whatever the standard
			// handling reports.
			eventConsumed = super.dispatchKeyEvent(event);
		}
		
		return eventConsumed;
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventConsumed = false;
		
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			
			// the placeholder character kept in the editable is swallowed
			if (event.getUnicodeChar() == EditableAccomodatingLatinIMETypeNullIssues.ONE_UNPROCESSED_CHARACTER.charAt(0)){
				eventConsumed = true;
			} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if(contaxtCodeEditTextListener !=null)
					contaxtCodeEditTextListener.enterPressed();
				eventConsumed = true;
			} else if (keyCode == KeyEvent.KEYCODE_DEL) {
				if (contaxtCodeEditTextListener != null) {
					// If the field is already empty, the listener is asked to move back; otherwise
					// it is told this field is being cleared.
					if (this.getText().toString().isEmpty()) {
						contaxtCodeEditTextListener.moveBack(this.getId());
					} else {
						contaxtCodeEditTextListener.fieldCleared(this.getId());
					}
				}
				// Clearing runs whether or not a listener is set, so a delete always leaves the
				// field empty.
				this.setText("");
						
				eventConsumed = true;
			} 
		
			else {
				eventConsumed = super.onKeyDown(keyCode, event);
			}
		}
		return eventConsumed;
	}
	
	
	public ContaxtCodeEditTextListener getContaxtCodeEditTextListener() {
		return contaxtCodeEditTextListener;
	}

	public void setContaxtCodeEditTextListener(
			ContaxtCodeEditTextListener contaxtCodeEditTextListener) {
		this.contaxtCodeEditTextListener = contaxtCodeEditTextListener;
	}


	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// The connection returned here supplies the placeholder-filled editable and the DEL
		// translation, so keys end up in onKeyDown.
		InputConnection baseInputConnection = new InputConnectionAccomodatingLatinIMETypeNullIssues(
				this, false);
		outAttrs.actionLabel = null;
		outAttrs.inputType = EditorInfo.TYPE_NULL;
		outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
		return baseInputConnection;
	}

}
