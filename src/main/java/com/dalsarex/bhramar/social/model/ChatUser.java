package com.dalsarex.bhramar.social.model;

import java.io.Serializable;

/**
 * One chat line: chatId 1 or 2 picks the side (the bubble layout) it is shown on.
 */
public class ChatUser implements Serializable {

	private static final long serialVersionUID = 2918456401268043517L;

	int chatId;
	String chatMessage;

	public int getChatId() {
		return chatId;
	}

	public void setChatId(int chatId) {
		this.chatId = chatId;
	}

	public String getChatMessage() {
		return chatMessage;
	}

	public void setChatMessage(String chatMessage) {
		this.chatMessage = chatMessage;
	}
}
