/*
 * Callbacks that a code entry field fires for delete, Back and Enter keys.
 */
package com.renbezo.contaxt.view;

public interface ContaxtCodeEditTextListener {

	public abstract void fieldCleared(int fieldId);

	public abstract void backPressed();
	
	public abstract void moveBack(int fieldId);

	public abstract void enterPressed();
	

}
