/*
 * Forwards checked state and listener to another Switch, and can change that switch's state
 * without firing its listener.
 */
package com.renbezo.contaxt.view;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Switch;

public class SilentSwitch extends Switch {

	private Switch switchButton; 
	private CompoundButton.OnCheckedChangeListener listener = null; 
	
	public SilentSwitch(Context context) {
		super(context);
	}
	public SilentSwitch(Context context, Switch switchButton) {
		super(context);
		this.switchButton = switchButton; 
	}
	
	public void setOnCheckedChangeListener(
			CompoundButton.OnCheckedChangeListener listener) {
		// Only the first non-null listener is stored for restoring, while each one passed is still
		// set on the wrapped switch.
		if (this.listener == null)
			this.listener = listener; 
		
			switchButton.setOnCheckedChangeListener(listener);
	}
	
	public void silentlySetChecked(boolean isChecked) {
		// The stored listener is taken off the wrapped switch around setChecked and put back
		// afterwards, so this change raises no callback.
		toggleListener(false);
			
		switchButton.setChecked(isChecked);
		
		toggleListener(true);
	}
	
	private void toggleListener(boolean on) {
		if (on)
			setOnCheckedChangeListener(listener);
		else 
			setOnCheckedChangeListener(null); 
	}
	
	@Override
    public boolean isChecked() {
    	return switchButton != null ? switchButton.isChecked() : super.isChecked();
    }
	
}
