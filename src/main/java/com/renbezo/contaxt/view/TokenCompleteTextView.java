package com.renbezo.contaxt.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

/**
 * TokenAutoComplete's token field under the app's own name. Tokens are plain Objects; subclasses
 * build the token views. It adds public access to the text typed after the last token, which
 * callers search for and turn into tokens themselves.
 */
public abstract class TokenCompleteTextView extends com.tokenautocomplete.TokenCompleteTextView<Object> {

	/**
	 * The library keeps its tokenizer private, so the one it sets is remembered here. The library
	 * sets it while its constructor runs, so this field must have no initializer.
	 */
	private Tokenizer tokenizer;

	public TokenCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setTokenizer(Tokenizer tokenizer) {
		super.setTokenizer(tokenizer);
		this.tokenizer = tokenizer;
	}

	/**
	 * The text between the last token (or the prefix) and the cursor's token end; empty, never
	 * null, when nothing is typed.
	 */
	public String getCurrentCompletionText() {
		return currentCompletionText();
	}

	/**
	 * Removes the typed text that getCurrentCompletionText returns, leaving the tokens and the
	 * prefix as they are.
	 */
	public void clearCurrentCompletionText() {
		String completionText = currentCompletionText();
		if (completionText.length() == 0) {
			return;
		}
		Editable editable = getText();
		int end = tokenizer.findTokenEnd(editable, getSelectionEnd());
		clearComposingText();
		editable.delete(end - completionText.length(), end);
	}
}
