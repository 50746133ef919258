package com.dalsarex.bhramar.nearby.model;

/**
 * A row of the 24x7 services list: an icon resource, a name and a short description.
 */
public class Local24_7 {
	private int imageId;
	private String name;
	private String description;

	public Local24_7(int imageId, String name, String description) {
		this.imageId = imageId;
		this.name = name;
		this.description = description;
	}

	public int getImageId() {
		return imageId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
