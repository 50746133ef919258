package com.dalsarex.bhramar.utils.jsonManagement;

public class JsonHelper {

	/**
	 * False for a value that the server left out: null, empty, or the JSON text "null".
	 */
	public static boolean isValidJson(String value) {
		return value != null && value.trim().length() > 0
				&& !"null".equalsIgnoreCase(value.trim());
	}
}
