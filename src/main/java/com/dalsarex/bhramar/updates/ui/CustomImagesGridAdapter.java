/*
 * Grid adapter that pairs each label in mobileValues with the drawable named at the same index in
 * resources. Both lists are read by position, so resources must be at least as long as
 * mobileValues. When freshCounts has an entry for the label, the count is shown with " NEW "
 * appended; otherwise the count view is hidden. getItem always returns null and getItemId always
 * returns 0.
 */
package com.dalsarex.bhramar.updates.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsarex.bhramar.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class CustomImagesGridAdapter extends BaseAdapter
{

	private Context context;
	private final ArrayList<String> mobileValues;
	private ArrayList<String> resources;
	/**
	 * Maps a label to the count text shown on its cell.
	 */
	private HashMap<String, String> freshCounts;

	public CustomImagesGridAdapter(Context context,ArrayList<String> mobileValues, ArrayList<String> resources,HashMap<String, String> freshCounts)
	{
		this.context = context;
		this.mobileValues = mobileValues;
		this.resources=resources;
		this.freshCounts=freshCounts;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		View gridView;
		try
		{
	
		String value = mobileValues.get(position);			
		
		LayoutInflater inflater = (LayoutInflater) context	.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		gridView = inflater.inflate(R.layout.mobile, null);

		// set value into textview
		TextView text = (TextView) gridView.findViewById(R.id.grid_item_label);
		text.setText(value);
		String interest = text.getText().toString();
		TextView textCount=(TextView) gridView.findViewById(R.id.textView1);
		// Hidden by default and shown only when the label has a count.
		textCount.setVisibility(View.GONE);
		if(freshCounts.containsKey(interest))
		{
			// For example, an entry "Art" mapped to "3" with label "Art" shows "3 NEW ".
			textCount.setText(freshCounts.get(interest));
			textCount.append(" NEW ");
			textCount.setVisibility(View.VISIBLE);
		}
		// set image from the drawable name given for this position
		ImageView image = (ImageView) gridView.findViewById(R.id.grid_item_image);
		// resources holds drawable field names, looked up by reflection. An unknown name throws,
		// and any failure is rethrown with the cell's position.
		Field f = R.drawable.class.getDeclaredField(resources.get(position));
		// For a static field, the object passed to getInt is ignored.
		int imgId = f.getInt(f);
		image.setImageDrawable(context.getResources().getDrawable(imgId));
		}
		catch(Exception | Error e)
		{
			throw new RuntimeException("Failed to build cell at position " + position, e);
		}

		return gridView;
	}

	@Override
	public int getCount()
	{
		// The cell count follows mobileValues alone.
		return mobileValues.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

}
