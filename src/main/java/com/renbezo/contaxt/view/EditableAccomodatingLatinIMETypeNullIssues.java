package com.renbezo.contaxt.view;

import android.text.SpannableStringBuilder;

public class EditableAccomodatingLatinIMETypeNullIssues extends SpannableStringBuilder {

    // placeholder character the field always holds while nothing else is in it
    public static CharSequence ONE_UNPROCESSED_CHARACTER = "/";

    EditableAccomodatingLatinIMETypeNullIssues(CharSequence source) {
        super(source);
    }

    // uppercases the replacement and keeps the content to the latest input,
    // falling back to the placeholder character on deletion
    public SpannableStringBuilder replace(int spannableStringStart, int spannableStringEnd, CharSequence replacementSequence, int replacementStart, int replacementEnd) {
    	
    	String replacementString = replacementSequence.toString().toUpperCase();
    	 SpannableStringBuilder result;
    	
      // Any insertion replaces the whole content, so the buffer holds only the latest input,
      // uppercased; e.g. "A" plus typed "b" becomes "B".
      if (replacementEnd > replacementStart) {
            super.replace(0, this.length(), "", 0, 0);
            result = super.replace(0, 0, replacementString, replacementStart, replacementEnd);
        }
        else if (spannableStringEnd > spannableStringStart) {
            // A pure deletion empties the buffer and puts the placeholder back, so it is never
            // left empty after a delete.
            super.replace(0, this.length(), "", 0, 0);
            result = super.replace(0, 0, ONE_UNPROCESSED_CHARACTER, 0, 1);
        }
      else {
    	  // Empty-for-empty replacements pass through unchanged.
    	  result = super.replace(spannableStringStart, spannableStringEnd, replacementString, replacementStart, replacementEnd);
      }
    			
    	return result;
    
    }
}
