/*
 * Turns a list of DrawableMenu items into rows that each show a title and, when the item has an
 * image id, an icon. The row count and the items come from the list held here, not from
 * ArrayAdapter's own storage.
 */
package com.dalsarex.bhramar.utils.uiManagement.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.utils.uiManagement.model.DrawableMenu;

import java.util.ArrayList;

public class DrawableMenuAdapter extends ArrayAdapter<DrawableMenu>{


	MenuActivity activity;
	ArrayList<DrawableMenu> origarray;
	
	public DrawableMenuAdapter(Activity activity,ArrayList<DrawableMenu>  origarray) {
		// Starts the base adapter with no items, so getCount and getView must read origarray.
		super(activity,android.R.layout.simple_list_item_1);
		// Casts the given activity, so any activity that is not a MenuActivity fails here with
		// ClassCastException.
		this.activity = (MenuActivity) activity;
		this.origarray = origarray;		
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows instead of failing.
		return origarray == null? 0: origarray.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			DrawableMenu dm = this.origarray.get(position);
			LayoutInflater inflater = activity.getLayoutInflater();
			// Every call inflates a new row and ignores convertView.
			RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fb_drawable,null);
			TextView textViewComments = (TextView) view.findViewById(R.id.textMenuTitle);
			textViewComments.setText(dm.getTitle());
			ImageView image_user = (ImageView) view.findViewById(R.id.imageMenu);
			// An image id of 0 means no icon, and the image view is hidden.
			if(dm.getImageId() != 0)
				image_user.setImageDrawable(activity.getResources().getDrawable(dm.getImageId()));
			else
				image_user.setVisibility(View.GONE);
			return view;
		} catch (Resources.NotFoundException e) {
			throw new RuntimeException("Failed to build row at position " + position, e);
		}
	}

}
