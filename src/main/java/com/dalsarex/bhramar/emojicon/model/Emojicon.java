/*
 * Wraps one emoji as a String, built from a Unicode code point (two chars above the Basic
 * Multilingual Plane), a single char, or an existing string.
 */
package com.dalsarex.bhramar.emojicon.model;

import java.io.Serializable;

/**
 * One emoji, held as its text.
 */
public class Emojicon implements Serializable {

	private static final long serialVersionUID = 1L;

	private String emoji;

	public Emojicon(String emoji) {
		this.emoji = emoji;
	}

	public static Emojicon fromCodePoint(int codePoint) {
		return new Emojicon(new String(Character.toChars(codePoint)));
	}

	public static Emojicon fromChar(char ch) {
		return new Emojicon(Character.toString(ch));
	}

	public static Emojicon fromChars(String chars) {
		return new Emojicon(chars);
	}
}
