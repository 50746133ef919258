/*
 * Holds two int ids for one menu entry: MenuAdopter uses the title as a string resource and the
 * image as a drawable. Entries compare by title only.
 */
package com.dalsarex.bhramar.utils.uiManagement.model;

public class Menu {
	
	int menuTitles;
	int imgIds;
	
	public Menu () {
		
	}

	public int getMenuTitles() {
		return menuTitles;
	}

	public void setMenuTitles(int menuTitles) {
		this.menuTitles = menuTitles;
	}

	public int getImgIds() {
		return imgIds;
	}

	public void setImgIds(int imgIds) {
		this.imgIds = imgIds;
	}
	
	
	public Menu (int menuTitles)
	{
		this.menuTitles = menuTitles;
	}
	
	/**
	 * Equal only when the other entry's title is nonzero and matches, so a title of 0 never
	 * matches, not even itself.
	 */
	@Override
	public boolean equals(Object o) {
		if(o == null || ((Menu)o).getMenuTitles() == 0 )
			return false;
		else
			return ((Menu)o).getMenuTitles() == getMenuTitles();
	}
}
