/*
 * Builds one row per update in a list of reports, each with a bold title, a formatted start time
 * and a thumbnail. The thumbnail is requested from the server once per image of the update,
 * through the shared ImageLoader and into the same image view. When a local image path is set,
 * that file is decoded and also set on the view. Tapping the thumbnail opens the update's stored
 * image paths in MoreImageFragment, and tapping the row opens UpdateDetailFragment with the
 * update. Both first dismiss the dialog given to the constructor, though the thumbnail does so
 * only when the update has at least one image.
 */
package com.dalsarex.bhramar.updates.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.profile.ui.SettingFragment;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.server.UpdatesServiceManager;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.imageManagement.ImageLoader;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.util.ArrayList;

public class HistoricReportsAdapter extends ArrayAdapter<Update>
{	
	private BaseFragment baseFragment;
	private ImageLoader imageLoaderUpdate;
	private Dialog dialog;	
	Context context;
	/* adapter input */
	ArrayList<Update> arrayList;

	/*	 function HistoricReportsAdapter class constructor
	 * 	messagePojoArrayList - array list of messagePojo
	 */

	public HistoricReportsAdapter(BaseFragment baseFragment2, int textViewResourceId, ArrayList<Update> messagePojoArrayList,Dialog dialog)
	{ 
		// The application context serves both the superclass and the inflater, while session
		// credentials are read through the fragment's activity. The superclass gets no list, so
		// getCount and getItem read arrayList directly.
		super(baseFragment2.getActivity().getApplicationContext(), textViewResourceId);
		this.arrayList=messagePojoArrayList;  
		this.context=baseFragment2.getActivity().getApplicationContext();
		this.baseFragment=baseFragment2;
		this.dialog=dialog;
		imageLoaderUpdate=new ImageLoader(context,R.drawable.no_category,"update");		
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	// function to get the item at the specified position in the list
	@Override
	public Update getItem(int position) {
		return arrayList.get(position);
	}

	// function to get id of view  in the list
	@Override
	public long getItemId(int position) {
		return position;
	}

	// function  to get a View to display the data at the specified 
	//position in the list
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final Update update=arrayList.get(position);
		// A fresh update_message row is inflated on every call. It is final so that the click
		// listeners below can capture it.
		final View view=vi.inflate(R.layout.update_message, null);
		try{

			// Rows alternate by position: even positions get dark_skin and odd positions get
			// ligth_skin.
			if((position%2)==0)
			{
				view.setBackgroundColor(context.getResources().getColor(R.color.dark_skin));

			}
			else
			{
				view.setBackgroundColor(context.getResources().getColor(R.color.ligth_skin));


			}
			TextView textViewTitlePost=(TextView)view.findViewById(R.id.textViewName);
			TextView textViewDesc=(TextView)view.findViewById(R.id.textViewDesc);
			TextView textViewTime=(TextView)view.findViewById(R.id.textViewTime);
			TextView textViewCount=(TextView)view.findViewById(R.id.textViewCount);
			textViewTitlePost.setTypeface(textViewTitlePost.getTypeface(), Typeface.BOLD);  
			
			final ImageView imageViewReport=(ImageView)view.findViewById(R.id.imageViewUser);
			// A null or empty title shows "New Message". Any other title is decoded with
			// BaseFragment.decodeString.
			if(update.getTitle()!=null&&!"".equals(update.getTitle()))
			{				
				String   textViewTitle = update.getTitle();
				if(textViewTitle!=null&&!"".equals(textViewTitle))
				{
					textViewTitlePost.setText(BaseFragment.decodeString(textViewTitle));
				}
				else
				{
					textViewTitlePost.setText("New Message");
				}
			}
			else
			{
				textViewTitlePost.setText("New Message");
			}			
			textViewTime.setText(Constants.getTimeFormat1(update.getStartDate(), context));	

			String imageUrl="";
			// Both Exceptions and Errors from building URLs, loading or decoding are caught and
			// printed, so the row is still returned with its title and time.
			try
			{
				// With zero images the loop is skipped. With three images, indexes 0, 1 and 2 are
				// requested with keys ending in _0, _1 and _2, and only index 0 passes true as the
				// last argument.
				for(int i = 0; i <update.getNumberOfImages(); i++)
				{
					String  userName = ProfileServiceManager.getUserNameInSession(baseFragment.getActivity());
					String  password = ProfileServiceManager.getUserPasswordInSession(baseFragment.getActivity());
					imageUrl = SettingFragment.changeUrl + "/match/downloadPublicationImage?uname=" + Uri.encode(userName) + "&pubId=" + update.getUpdateIdOnServer()
									+ "&imgId=" + i + "&pwd=" + Uri.encode(password);
					if(i == 0)
					{
						imageLoaderUpdate.DisplayImage(imageUrl, imageViewReport, "/"+update.getUpdateIdOnServer()+"_0", false, true);
					}
					else
					{
						imageLoaderUpdate.DisplayImage(imageUrl, imageViewReport, "/" + update.getUpdateIdOnServer()+"_"+i, false, false);
					}
					// the password is left out of the logged url
					Log.e("My url is ",SettingFragment.changeUrl + "/match/downloadPublicationImage?uname=" + userName + "&pubId=" + update.getUpdateIdOnServer()
									+ "&imgId=" + i);
				}
				// The local file is decoded and set on the same view after the loader requests
				// have been made.
				if(update.getImgpath() != null)
				{
					Bitmap bitmap = BitmapFactory.decodeFile(update.getImgpath());
					imageViewReport.setImageBitmap(bitmap);
				}
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			catch(Error e)
			{
				e.printStackTrace();
			}
				
			imageViewReport.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					// An update with no images leaves the dialog open, but onClickMoreImagesBtn is
					// called in either case.
					if(update.getNumberOfImages()>=1)
					{
						if(dialog!=null)
						{
							dialog.dismiss();
						}
					}
					onClickMoreImagesBtn(view,update);							
				}
			});

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					try
					{
						if(update!=null)
						{
							if(dialog!=null)
							{
								dialog.dismiss();
							}
							// The update is passed serialized under "MyObjDetail", and the detail
							// fragment replaces whatever is in frameBhramar.
							Bundle bundle=new Bundle();
							bundle.putSerializable("MyObjDetail", update);
							UpdateDetailFragment fragment=new UpdateDetailFragment();
							fragment.setArguments(bundle);
							FragmentControl.replaceFragment(baseFragment.getActivity(),fragment, R.id.frameBhramar);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}

			});
		}
		catch(Resources.NotFoundException e)
		{
			e.printStackTrace();
		}		
		return view;
	} 
	/**
	 * Asks UpdatesServiceManager for the stored paths of the update's images. If it returns an
	 * array, the paths are copied into an ArrayList under "fileNames" and MoreImageFragment is
	 * shown in frameBhramar. A null result does nothing, and any exception is printed.
	 */
	public void onClickMoreImagesBtn(View view1,Update update)
	{
		try
		{
			String[] fileNamesArr = UpdatesServiceManager.getDealImgPaths(baseFragment.getActivity(),update.getUpdateIdOnServer(), update.getNumberOfImages());
			if(fileNamesArr!=null){
				
			ArrayList<String> fileNames = new ArrayList<String>();
			int noOfImages = fileNamesArr.length;
			for(int i = 0; i < noOfImages; i++)
			{
				fileNames.add(fileNamesArr[i]);
			}			
			Bundle b = new Bundle();
			b.putStringArrayList("fileNames", fileNames);
			MoreImageFragment moreImageActivity=new MoreImageFragment();
			moreImageActivity.setArguments(b);
			FragmentControl.replaceFragment(baseFragment.getActivity(),moreImageActivity, R.id.frameBhramar);
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}


	}
}
