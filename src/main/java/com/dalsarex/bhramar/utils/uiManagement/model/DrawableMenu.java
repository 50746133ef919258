package com.dalsarex.bhramar.utils.uiManagement.model;

/**
 * One row of the drawer menu: a title and an icon (0 for none).
 */
public class DrawableMenu {

	private String title;
	private int imageId;

	public DrawableMenu(String title, int imageId) {
		this.title = title;
		this.imageId = imageId;
	}

	public String getTitle() {
		return title;
	}

	public int getImageId() {
		return imageId;
	}
}
