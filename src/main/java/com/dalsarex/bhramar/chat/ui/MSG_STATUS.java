/*
 * Lists three message states: pending, sent and read.
 */
package com.dalsarex.bhramar.chat.ui;

public enum MSG_STATUS {
	PENDING, SENT, READ;

}
