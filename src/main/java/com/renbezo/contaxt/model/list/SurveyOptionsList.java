/*
 * A named list type that fixes SurveyOption as the element type.
 */
package com.renbezo.contaxt.model.list;

import com.renbezo.contaxt.model.SurveyOption;

import java.util.ArrayList;

public class SurveyOptionsList extends ArrayList<SurveyOption> {
	
	private static final long serialVersionUID = 1L;

}
