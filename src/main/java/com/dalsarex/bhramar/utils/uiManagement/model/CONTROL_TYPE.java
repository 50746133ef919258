/*
 * Enumerates four control kinds: spinner, edit text, text view and title.
 */
package com.dalsarex.bhramar.utils.uiManagement.model;

public enum CONTROL_TYPE {
	
	SPINNER,
	
	EDIT_TEXT,
	
	TEXT_VIEW,
	
	TITLE;
}
