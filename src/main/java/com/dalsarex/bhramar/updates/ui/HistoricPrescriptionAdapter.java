/*
 * Builds the rows of a mixed list of prescription history items and picks a layout from the
 * runtime type of each item: medicines, exercises, diets, doctors' notes, appointments or tests.
 * For medicines, exercises, diets and tests, an item whose date is set becomes a date header row
 * built by setDateView, so headers can sit between the entries in one list. A test item that
 * carries an update id becomes a report row, and the shared ImageLoader fetches its thumbnail.
 * Tapping that thumbnail passes its bitmap to onClickImage, which shows it full screen in a
 * dialog.
 */
package com.dalsarex.bhramar.updates.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.model.Diet;
import com.dalsarex.bhramar.profile.model.Exercise;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.profile.ui.SettingFragment;
import com.dalsarex.bhramar.updates.model.Appointment;
import com.dalsarex.bhramar.updates.model.DoctorsNote;
import com.dalsarex.bhramar.updates.model.Medicines;
import com.dalsarex.bhramar.updates.model.Tests;
import com.dalsarex.bhramar.updates.model.UpdateInterface;
import com.dalsarex.bhramar.utils.imageManagement.ImageLoader;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.util.ArrayList;

public class HistoricPrescriptionAdapter extends ArrayAdapter<UpdateInterface>
{	
	Context c1;
	int sizeOfPrescription;
	ArrayList<UpdateInterface> arrayList;
	private	ImageLoader imageLoaderUpdate;
	BaseFragment baseFragment;
	
	/**
	 * The superclass is given no item list, so its own storage stays empty. getCount and getItem
	 * are overridden to read the arrayList passed in here. The adapter keeps that same list
	 * reference, so later changes made by the caller appear on the next redraw.
	 */
	public HistoricPrescriptionAdapter(BaseFragment baseFragment2,int textViewResourceId,ArrayList<UpdateInterface> objects)
	{ 
		super(baseFragment2.getActivity(), textViewResourceId);
		this.baseFragment=baseFragment2;
		c1=baseFragment2.getActivity();
		arrayList=objects;
		// One loader is created per adapter, with the application context and the no_category
		// drawable, and every report row this adapter builds shares it.
		imageLoaderUpdate=new ImageLoader(baseFragment2.getActivity().getApplicationContext(),R.drawable.no_category,"update");
	}
	
	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public UpdateInterface getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so each row starts
		// from a fresh layout.
		LayoutInflater vi = (LayoutInflater)c1.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		UpdateInterface obj=arrayList.get(position);
		// The view stays null when the item is none of the handled types, and null is then
		// returned.
		View view = null;
		if(obj instanceof Medicines)
		{
			Medicines med=(Medicines)obj;
			// A null date marks a medicine entry. A non-null date marks a header row that shows
			// only that date.
			if(med.getDate()==null)
			{
				view = vi.inflate(R.layout.list_detail_prscription,null);				
				// Even positions get the dark strip and odd positions the light strip, so
				// positions 0 and 2 are dark and position 1 is light.
				if(position%2==0)
				{
					view.setBackgroundColor(c1.getResources().getColor(R.color.slider_background_dark_strip));
				}
				else
				{
					view.setBackgroundColor(c1.getResources().getColor(R.color.slider_background_light_strip));
				}
				TextView med0 = (TextView)view.findViewById(R.id.med0);
				TextView med1 = (TextView)view.findViewById(R.id.med1);
				TextView med2 = (TextView)view.findViewById(R.id.med2);
				TextView med3 = (TextView)view.findViewById(R.id.med3);
				med0.setText(BaseFragment.decodeString(med.getMedicineName()));
				// The dosage is shown as it is, while the name and the instruction pass through
				// BaseFragment.decodeString.
				med1.setText(med.getMedDossages());
				med2.setText(getMedicineFrequency(med));

				med3.setText(BaseFragment.decodeString(med.getMedInstruction()));
			}
			else
			{
				view=setDateView(vi,med.getDate());				
			}
		}
		else if(obj instanceof Exercise)
		{
			Exercise med=(Exercise)obj;
			if(med.getDate()==null)
			{	
				view = vi.inflate(R.layout.list_detail_exercise,null);				
				if(position%2==0)
				{
					view.setBackgroundColor(c1.getResources().getColor(R.color.slider_background_dark_strip));
				}
				else
				{
					view.setBackgroundColor(c1.getResources().getColor(R.color.slider_background_light_strip));
				}
				TextView exercixe0 = (TextView)view.findViewById(R.id.exercixe0);
				TextView exercixe1 = (TextView)view.findViewById(R.id.exercixe1);
				exercixe0.setText(BaseFragment.decodeString(med.getExerciseName()));
				exercixe1.setText(BaseFragment.decodeString(med.getExerciseValue()));
			}
			else
			{
				view=setDateView(vi,med.getDate());				
			}

		}
		else if(obj instanceof Diet)
		{
			Diet med=(Diet)obj;
			if(med.getDate()==null)
			{	
				// Diets share the exercise layout: the first text view holds the diet time and the
				// second holds the diet name.
				view = vi.inflate(R.layout.list_detail_exercise,null);				
				if(position%2==0)
				{
					view.setBackgroundColor(c1.getResources().getColor(R.color.slider_background_dark_strip));
				}
				else
				{
					view.setBackgroundColor(c1.getResources().getColor(R.color.slider_background_light_strip));
				}
				TextView exercixe0 = (TextView)view.findViewById(R.id.exercixe0);
				TextView exercixe1 = (TextView)view.findViewById(R.id.exercixe1);
				exercixe0.setText(BaseFragment.decodeString(med.getDietTime()));
				exercixe1.setText(BaseFragment.decodeString(med.getDietName()));
			}
			else
			{
				view=setDateView(vi,med.getDate());				
			}

		}
		else if(obj instanceof DoctorsNote)
		{
			DoctorsNote note=(DoctorsNote)obj;			
			// Notes always use the exercise layout and have no header case: the note's date goes
			// in the first view and its text in the second.
			view=vi.inflate(R.layout.list_detail_exercise, null);
			// For notes, even positions get the light strip and odd positions the dark strip.
			if(position%2==0)
			{
				view.setBackgroundColor(this.c1.getResources().getColor(R.color.slider_background_light_strip));
			}
			else
			{
				view.setBackgroundColor(this.c1.getResources().getColor(R.color.slider_background_dark_strip));
			}
			TextView exercixe0 = (TextView)view.findViewById(R.id.exercixe0);
			TextView exercixe1 = (TextView)view.findViewById(R.id.exercixe1);
			exercixe0.setText(note.getDate());
			exercixe1.setText(note.getNoteText());

		}
		else if(obj instanceof Appointment)
		{
			Appointment appointment=(Appointment)obj;			
			view=vi.inflate(R.layout.list_detail_exercise, null);
			// Statuses 1 to 4 each select a named alert colour. Any other value falls back to
			// green_light_skin, so status 0 or 5 gets the light skin background.
			if(appointment.getStatus()==1)
				view.setBackgroundColor(this.c1.getResources().getColor(R.color.green_alert_color));
			else if(appointment.getStatus()==2)
				view.setBackgroundColor(this.c1.getResources().getColor(R.color.red_alert_color));
			else if(appointment.getStatus()==3)
				view.setBackgroundColor(this.c1.getResources().getColor(R.color.darkRed_alert_color));
			else if(appointment.getStatus()==4)
				view.setBackgroundColor(this.c1.getResources().getColor(R.color.yellow_alert_color));
			else
				view.setBackgroundColor(this.c1.getResources().getColor(R.color.green_light_skin));
			TextView exercixe0 = (TextView)view.findViewById(R.id.exercixe0);
			TextView exercixe1 = (TextView)view.findViewById(R.id.exercixe1);
			exercixe0.setText(appointment.getText());
			exercixe1.setText(appointment.getDateText());

		}
		else if(obj instanceof Tests)
		{
			Tests test=(Tests)obj;
			// There are three cases. No date and no update id gives a test result row. An update
			// id gives a report image row whatever the date. Otherwise the date alone gives a
			// header row.
			if(test.getDate()==null&&test.getUpdateId()==null)
			{
				view = vi.inflate(R.layout.list_detail_exercise,null);				
				if(position%2==0)
				{
					view.setBackgroundColor(c1.getResources().getColor(R.color.slider_background_dark_strip));
				}
				else
				{
					view.setBackgroundColor(c1.getResources().getColor(R.color.slider_background_light_strip));
				}
				TextView exercixe0 = (TextView)view.findViewById(R.id.exercixe0);
				TextView exercixe1 = (TextView)view.findViewById(R.id.exercixe1);
				String des=test.getTestDescription();
				// A description or unit of exactly "-" is shown as empty. For example, description
				// "-" with unit "mg" shows " mg", and description "5.2" with a null unit shows
				// "5.2 ".
				if(des!=null&&("-").equals(des))
				{
					des="";
				}
				String unit=test.getUnit();
				if(unit!=null&&("-").equals(unit))
				{
					unit="";
				}
				exercixe0.setText(test.getTestTitle());
				exercixe1.setText(des+" "+(unit==null?"":unit));
			}
			else if(test.getUpdateId()!=null)
			{
				
				view=vi.inflate(R.layout.update_message, null);			
				TextView textViewTitlePost=(TextView)view.findViewById(R.id.textViewName);
				final ImageView imageViewReport=(ImageView)view.findViewById(R.id.imageViewUser);
				textViewTitlePost.setText("New Report");
				try
				{
					String userName = ProfileServiceManager.getUserNameInSession(c1);
					String  password = ProfileServiceManager.getUserPasswordInSession(c1);
					String	imageUrl = SettingFragment.changeUrl + "/match/downloadPublicationImage?uname=" + Uri.encode(userName) + "&pwd=" + Uri.encode(password)
									+ "&pubId=" + test.getUpdateId();
					// The key passed with the URL is "/" + update id + "_0". Any exception while
					// reading the session or starting the load is only printed, and the row is
					// still returned.
					imageLoaderUpdate.DisplayImage(imageUrl, imageViewReport, "/"+test.getUpdateId()+"_0");
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				imageViewReport.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) 
					{
						try
						{
							// The cast needs the drawable to be a BitmapDrawable. If it is not, or
							// no image has been set, the exception is swallowed and no dialog
							// opens.
							Drawable d = imageViewReport.getDrawable();
					        Bitmap bitmap = ((BitmapDrawable)d).getBitmap(); 
					        onClickImage(v,bitmap);
						}
						catch(Exception ex)
						{							
						}
					}
				});
			}
			else
			{
				view=setDateView(vi,test.getDate());				
			}
		}
		return view;
	}
	/**
	 * Joins the three frequency slots with dashes, writing 0 for a blank slot and skipping null
	 * ones. "1", " ", "2" gives "1-0-2", while "1", "1", null gives "1-1-" with a trailing dash,
	 * and three nulls give an empty string.
	 */
	private String getMedicineFrequency(Medicines med)
	{
		StringBuilder medFrequency=new StringBuilder();
		if(med.getMedFrequency1()!=null)
		{
			if("".equals(med.getMedFrequency1().trim()))
			{
				medFrequency.append("0-");
			}
			else
			{
				medFrequency.append(med.getMedFrequency1()+"-");
			}
		}
		if(med.getMedFrequency2()!=null)
		{
			if("".equals(med.getMedFrequency2().trim()))
			{
				medFrequency.append("0-");
			}
			else
			{
				medFrequency.append(med.getMedFrequency2()+"-");
			}
		}
		if(med.getMedFrequency3()!=null)
		{
			if("".equals(med.getMedFrequency3().trim()))
			{
				medFrequency.append("0");
			}
			else
			{
				medFrequency.append(med.getMedFrequency3());
			}
		}
		
		return medFrequency.toString();
		
	}
	/**
	 * Builds a header row that shows only the given text. It forces the row, its inner layout and
	 * its text view visible, and clears the inner layout's background so the header has no strip
	 * colour.
	 */
	private View setDateView(LayoutInflater vi,String textViewTitle)
	{
		View view=vi.inflate(R.layout.list_date, null);
		RelativeLayout layout1=(RelativeLayout)view.findViewById(R.id.layout);
		TextView textViewTotal=(TextView)view.findViewById(R.id.textViewTotal);
		textViewTotal.setText(textViewTitle);
		view.setVisibility(View.VISIBLE);
		layout1.setVisibility(View.VISIBLE);
		textViewTotal.setVisibility(View.VISIBLE);
		layout1.setBackgroundColor(Color.TRANSPARENT);
		return view;
	}
	/**
	 * Does nothing for a null bitmap. Otherwise it opens a title-less full-screen dialog on the
	 * fragment's activity and shows the bitmap in its zoomable image view.
	 */
	public void onClickImage(View v,Bitmap bitmap) 
	{
		try
		{
			if(bitmap!=null)
			{
				Dialog dialog=new Dialog(baseFragment.getActivity());
				// The feature must be requested before setContentView, because Android throws if
				// it is requested after the content is set.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_image);
				dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);     
				dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				dialog.show();
				// The image view is looked up only after setContentView, since the dialog holds no
				// views to find before that.
				ZoomableImageView imageView=(ZoomableImageView)dialog.findViewById(R.id.imageChat);
				imageView.setImageBitmap(bitmap);
			}
		}
		catch(Exception e)
		{
		e.printStackTrace();	
		}
		
		
	}



}
