/*
 * Wraps Settings under the JSON key "settings". Unknown keys are ignored, so extra fields in a
 * response do not stop parsing.
 */
package com.renbezo.contaxt.model.wrapper;

import com.renbezo.contaxt.model.BaseResponseObject;
import com.renbezo.contaxt.model.Settings;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingsWrapper extends BaseResponseObject {

	private static final long serialVersionUID = 1L;

	private Settings settings;

	public Settings getSettings() {
		return settings;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}
}
