/*
 * Turns an ArrayList of Menu entries into list rows for HomeActivity. Each row shows an optional
 * icon and the string whose resource id is the entry's title. getCount, getItem and getItemId read
 * the list held here instead of ArrayAdapter's own storage, and an item's id is simply its
 * position.
 */
package com.dalsarex.bhramar.utils.uiManagement.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.dalsarex.bhramar.utils.uiManagement.model.Menu;

import java.util.ArrayList;

public class MenuAdopter extends ArrayAdapter<Menu>{
	
	ArrayList<Menu> arrayListMenu;
    HomeActivity activity;
	
    public MenuAdopter(Activity context,int textViewResourceId, ArrayList<Menu> object) {
		// The base adapter gets the application context, while views are inflated and resources
		// read through the activity stored below.
		super(context.getApplicationContext(),textViewResourceId);
		this.arrayListMenu = object;
		// Casts the context, so an activity that is not a HomeActivity fails here with
		// ClassCastException.
		this.activity = (HomeActivity) context;
	}
    
    @Override
    public int getCount() {
    	return arrayListMenu.size();
    }
    
    @Override
    public Menu getItem(int position) {
    	return arrayListMenu.get(position);
    }
    
    @Override
    public long getItemId(int position) {
    	return position;
    }
    
    /**
     * Suppresses the lint warning about inflating without reuse, since every call builds a fresh
     * row and ignores convertView.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {   
    	try {
			
    		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		Menu menu = arrayListMenu.get(position);
            View row = inflater.inflate(R.layout.list_menu, null);
            ImageView imageMenu = (ImageView) row.findViewById(R.id.imageMenu);
            TextView textMenuTitle = (TextView) row.findViewById(R.id.textTitle );
            LinearLayout layout = (LinearLayout) row.findViewById(R.id.layout);
            // Only positions 0 through 3 get the dark strip background, so position 3 is dark and
            // position 4 keeps the layout default. A fresh row each time keeps the dark color from
            // carrying over to later rows.
            if(position <=3)
            {
            	layout.setBackgroundColor(activity.getResources().getColor(R.color.slider_background_dark_strip));
            }
            // An image id of 0 means no icon, and the image view is hidden. Otherwise the id is
            // used as a background drawable.
            if(menu.getImgIds() != 0)
            	imageMenu.setBackgroundResource(menu.getImgIds());
            else
            	imageMenu.setVisibility(View.GONE);
            // The title int is taken as a string resource id. An id that does not exist throws
            // NotFoundException, which is caught below.
            textMenuTitle.setText(activity.getResources().getString(menu.getMenuTitles()));
            return row;
            
		} catch (Resources.NotFoundException e) {
			// A missing resource fails the row with its position, instead of a null row.
			throw new RuntimeException("Failed to build row at position " + position, e);
		}
    }    
}
