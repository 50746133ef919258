/*
 * Collects one value per test title, an optional comment, a date and an optional photo, then
 * either posts them as a publication or writes them to a file when there is no network. inIt
 * inflates and labels the layout, and onResume gathers the tagged edit texts into
 * editTextArrayList and picks a new offline file, so sending relies on onResume having run first.
 * A send click runs onClickSendUpdate, then validation, makeXML and sentToServer. sentToServer
 * either serializes the form pairs to fileName or starts CreatePublicationPostRequestor with this
 * fragment. captureImage and onActivityResult share mImageCaptureUri and actuallyUsableBitmap with
 * sentToServer, which prefers the decoded bitmap.
 */
package com.dalsarex.bhramar.updates.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.server.CreatePublicationPostRequestor;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.LimitedRangeDatePickerDialog;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.imageManagement.FileInternal;
import com.dalsarex.bhramar.utils.imageManagement.ImageUtils;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.dalsarex.bhramar.utils.swipeui.SlidingMenu;
import com.dalsarex.bhramar.utils.uiManagement.ui.AlertDialogManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class CreateTestFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Scratch reference, reassigned for each label in the loop in inIt.
	 */
	private TextView textViewTest, textPublishDate;
	private EditText editTextComments;
	private Button button_send,button_capture, button_cancel;
	/**
	 * Date in "yyyy/MM/dd" form, set by the date picker or defaulted to today at send time;
	 * onPause clears it so a picked date does not outlive the visit.
	 */
	private String publishDate;
	/**
	 * Root view kept so onResume can find the tagged edit texts again.
	 */
	View view;
	private ImageView image_test;
	/**
	 * Offline target file chosen by makeFile on each resume; it stays unchanged if makeFile fails.
	 */
	private File fileName;
	
	/**
	 * Index i lines up with Constants.TestTitles[i] and Constants.TestKeys[i]; an entry is null
	 * when no view carries that tag.
	 */
	private ArrayList<EditText> editTextArrayList;
	/**
	 * Decoded camera photo; while it is null, sentToServer decodes the image at mImageCaptureUri
	 * instead.
	 */
	private Bitmap actuallyUsableBitmap=null;

	public String getmImageCaptureUri() {
		return mImageCaptureUri;
	}

	public void setmImageCaptureUri(String mImageCaptureUri) {
		this.mImageCaptureUri = mImageCaptureUri;
	}

	/**
	 * String form of the image URI; it is null until captureImage or resetImage runs, and then the
	 * fallback decode in sentToServer fails inside its catch, leaving file1 null.
	 */
	String mImageCaptureUri;
	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	static final int PICK_FROM_CAMERA = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// inIt catches its own exceptions, so the null below is reached only if something escapes
		// it.
		try
		{
			view = inIt(inflater, container);

			return view;
		}
		catch (Exception e)
		{
		}
		return null;
	}

	private View inIt(LayoutInflater inflater, ViewGroup container)
	{
		View v=null;
		try
		{
			// Being offline only shows a warning: the form is still built, and a later send writes
			// to the offline file.
			if (!NetworkConnection.isNetworkConnected(getActivity().getApplicationContext()))
				Toast.makeText(getActivity().getApplicationContext(), R.string.alert_no_connection, Toast.LENGTH_LONG).show();
			
			v = inflater.inflate(R.layout.fragment_create_tests, container, false);

			button_send = (Button) v.findViewById(R.id.buttonSend);
			button_send.setOnClickListener(this);
			editTextComments = (EditText) v.findViewById(R.id.editTextComments);
			
			textPublishDate = (TextView) v.findViewById(R.id.textPublishDate);
			textPublishDate.setOnClickListener(this);
			image_test=(ImageView)v.findViewById(R.id.imageView_tests);
			button_capture=(Button)v.findViewById(R.id.button_capture);
			button_cancel=(Button)v.findViewById(R.id.button_cancel);
			button_capture.setOnClickListener(this);
			button_cancel.setOnClickListener(this);
			
			// Labels are found by tags textViewTest0, textViewTest1 and so on; a missing tag
			// throws inside the per-index try, so the other labels are still set.
			for(int i=0; i<Constants.TestTitles.length; i++)
			{
				try
				{
					textViewTest = (TextView) v.findViewWithTag("textViewTest"+i);
					textViewTest.setText(Constants.TestTitles[i]);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		
			try
			{
				LinearLayout ll = (LinearLayout)v.findViewById(R.id.layoutMain);
				// hide the soft keyboard when the user touches outside the input fields
				ll.setOnTouchListener(new View.OnTouchListener(){

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						Constants.hideSoftKeyboard(getActivity());
						// Returning false leaves the touch unconsumed, so child views still
						// receive it.
						return false;
					}});
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return v;
	}


	

	@Override
	public void onResume()
	{
		super.onResume();

		FragmentControl.setTitle(getSherlockActivity(),"Create Test");
		setHasOptionsMenu(true);
		// This matches publishDate having been nulled in onPause.
		textPublishDate.setText("Test Date");
		// The list is rebuilt on every resume so that it refers to the views of the current
		// layout.
		editTextArrayList = new ArrayList<EditText>(Constants.TestTitles.length);
		for(int i=0; i<Constants.TestTitles.length; i++)
		{
			EditText editText = (EditText) view.findViewWithTag("editTextTest"+i);
			editTextArrayList.add(editText);
		}
		// The file name includes the current Date, so each resume picks a different file.
		makeFile();
		
		
	}


	@Override
	public void onPause()
	{
		super.onPause();
		publishDate = null;
	}

	private void onClickSendUpdate()
	{
		if(validation())
		{
			// Month is 0-based in Calendar, so +1 is added; for example month index 2 and day 5
			// give "03" and "05".
			if(publishDate==null)
			{
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH) + 1;
				int day = c.get(Calendar.DAY_OF_MONTH);
				publishDate=year+"/"+new DecimalFormat("00").format(month)+"/"+new DecimalFormat("00").format(day);
			}
			String title = encodeString(editTextComments.getText().toString().trim());
			// A blank comment is replaced by Constants.BLANK_MSG_TEXT, so the title is never sent
			// empty.
			if("".equals(title)) title = encodeString(Constants.BLANK_MSG_TEXT);
			String descr = makeXML();
			Log.e("Description is", descr);
			sentToServer(title, descr, null, publishDate);
		}
		else
		{
			Constants.showAlert(getActivity(), R.string.enterAtleastOne);
		}
	}


	/**
	 * Returns true once any non-null field has non-blank text; null entries are skipped, and an
	 * empty list gives false.
	 */
	private boolean validation()
	{
		boolean hasValue=false;
		for(EditText editText : editTextArrayList)
		{
			if(editText==null) continue;
			String value = editText.getText().toString().trim();
			if(value!=null && "".equals(value)==false)
			{
				hasValue=true;
				break;
			}
		}
		return hasValue;
	}


	/**
	 * Builds one element per test title, using TestKeys[i] as the tag name and the HTML-escaped,
	 * trimmed field text as the content, with a blank field written as "0". For example, a key k
	 * with field " 12 " gives <k>12</k>. If an exception occurs, the partial text is returned
	 * without the closing root tag.
	 */
	private String makeXML()
	{
		//<root><key1>value1</key1><key2>value2</key2></root>
		StringBuffer xml=new StringBuffer("<root>");
		try
		{
			for(int i=0; i< Constants.TestTitles.length; i++)
			{
				editTextArrayList.get(i).getText().toString();
				xml.append("<"+Constants.TestKeys[i]+">")
				.append(TextUtils.htmlEncode(getValue(editTextArrayList.get(i).getText().toString()))).append("</"+Constants.TestKeys[i]+">");
			}			
			xml.append("</root>");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return xml.toString();
	}
	
	/**
	 * Trims the text and maps an empty result to "0"; a null input throws inside the try, and null
	 * is returned.
	 */
	private String getValue(String text)
	{
		String val =null;
		try{
			val = text.trim();
			if("".equals(val)) val="0";
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return val;
	}

	private void sentToServer(String title, String description, String location, String publishDate)
	{
		UrlEncodedFormEntity entity;
		try
		{
			String base64Image = null;
			try
			{
				// The photo decoded in onActivityResult is used when present; otherwise the image
				// at mImageCaptureUri is decoded here.
				if(actuallyUsableBitmap!=null)
				{
					base64Image =ImageUtils.getImageBase64String(actuallyUsableBitmap);
				}
				else
				{
					BitmapFactory.Options options=new BitmapFactory.Options();
					// Sample size 2 halves each dimension, which cuts the pixel count to a
					// quarter.
					options.inSampleSize = 2;
					AssetFileDescriptor fileDescriptor =getActivity().getContentResolver().openAssetFileDescriptor(Uri.parse(getmImageCaptureUri()), "r");
					Bitmap bitmap;
					try
					{
						bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
					}
					finally
					{
						fileDescriptor.close();
					}
					base64Image =ImageUtils.getImageBase64String(bitmap);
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
			/*encode this image with base 64 and send*/
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
			nameValuePairs.add(new BasicNameValuePair("appVersion", Constants.APPVERSION));
			nameValuePairs.add(new BasicNameValuePair("uname", ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext())));
			nameValuePairs.add(new BasicNameValuePair("pwd", ProfileServiceManager.getUserPasswordInSession(getActivity().getApplicationContext())));
			nameValuePairs.add(new BasicNameValuePair("providerName", Constants.PROVIDER_NAME));
			nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
			nameValuePairs.add(new BasicNameValuePair("appVersion", Constants.APPVERSION));
			nameValuePairs.add(new BasicNameValuePair("orderId", ProfileServiceManager.getUserOrderIdInSession(getActivity().getApplicationContext())));
			nameValuePairs.add(new BasicNameValuePair("productName", "Regular"));
			nameValuePairs.add(new BasicNameValuePair("categoryName", "Progress"));
			nameValuePairs.add(new BasicNameValuePair("groupNames", null));
			nameValuePairs.add(new BasicNameValuePair("file1", base64Image));
			nameValuePairs.add(new BasicNameValuePair("locationName", "18.547792482496646-73.84156990796328"));
			nameValuePairs.add(new BasicNameValuePair("publicationId", null));
			nameValuePairs.add(new BasicNameValuePair("latlon", "18.547792482496646-73.84156990796328"));
			nameValuePairs.add(new BasicNameValuePair("title", title));
			nameValuePairs.add(new BasicNameValuePair("details", description));
			nameValuePairs.add(new BasicNameValuePair("status", "1"));
			// onClickSendUpdate always sets a date before calling, so from there this pair is
			// always added.
			if(publishDate!=null)nameValuePairs.add(new BasicNameValuePair("eventStartDate", publishDate));
			
			if (!NetworkConnection.isNetworkConnected(getActivity()))
			{
				try
				{
					// The pairs are copied into a map for serialization; when a name repeats, the
					// later value replaces the earlier one.
					HashMap<String, String> privateNamevalue = new HashMap<String, String>();
					for(int i=0;i<nameValuePairs.size();i++)
					{
						privateNamevalue.put(nameValuePairs.get(i).getName(), nameValuePairs.get(i).getValue());
					}
					FileOutputStream fos;
					fos = new FileOutputStream(fileName.getAbsoluteFile());
					try
					{
						//ObjectOutputStream is used to convert the hashmap into a stream of bytes and store that into the file.
						ObjectOutputStream oos = new ObjectOutputStream(fos);
						oos.writeObject(privateNamevalue);
						oos.close();
					}
					finally
					{
						fos.close();
					}

					// After saving, the user is told, the text fields are cleared and the view
					// moves to the conversations screen, just as after an online post.
					AlertDialogManager.showAlertDialog(getActivity(), getResources().getString(R.string.offlineDialogTitle), getResources().getString(R.string.offlineDialogMessage), false);
					clearData();
					System.out.println(getResources().getString(R.string.offlineDialogMessage)+fileName.getName());
					FragmentControl.replaceFragment(getActivity(), "ConversationsOnAPostFragment", R.id.frameBhramar);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			else
			{
				// The pairs are sent URL-encoded as a form body.
				entity = new UrlEncodedFormEntity(nameValuePairs);
				CreatePublicationPostRequestor httpGetRequest = new CreatePublicationPostRequestor("createPublication", entity, "application/x-www-form-urlencoded",CreateTestFragment.this);
				httpGetRequest.execute();
				// Send is made unclickable once the request starts, so a second tap cannot start
				// another post.
				button_send.setClickable(false);
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View v)
	{
		// Each of these views registered this fragment as its listener in inIt.
		int id = v.getId();
		if (id == R.id.buttonSend)
		{
			onClickSendUpdate();
		}
		else if (id == R.id.textPublishDate)
		{
			displayPublishDate();
		}
		else if (id == R.id.button_capture)
		{
			captureImage();
		}
		else if (id == R.id.button_cancel)
		{
			resetImage();
		}
	}

	@SuppressLint("NewApi")
	private void displayPublishDate()
	{
		// monthOfYear is 0-based, so +1 is applied; for example monthOfYear 0 and day 7 give
		// ".../01/07".
		DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth)
			{
				publishDate= year +"/"+new DecimalFormat("00").format(monthOfYear + 1)+"/"+new DecimalFormat("00").format(dayOfMonth);
				System.out.println(publishDate);
				textPublishDate.setText(publishDate);
			}
		};

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// The picker opens on today's date.
		LimitedRangeDatePickerDialog datePickerDialog = new LimitedRangeDatePickerDialog(getActivity(),pickerListener, year, month, day,
				null,Calendar.getInstance());
		// setMaxDate needs API level 11 or higher; on older devices this cap is not applied here.
		if (Build.VERSION.SDK_INT >= 11)
		{
			/*stop future date selection*/
			DatePicker datePicker = datePickerDialog.getDatePicker();
			datePicker.setMaxDate(c.getTimeInMillis());
		}
		datePickerDialog.show();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.inbox_header_more_slider, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean flag;
		if (item.getItemId() == R.id.moreOption)
		{
			// The cast assumes the hosting activity is a HomeActivity; any other host throws
			// ClassCastException.
			SlidingMenu sm = ((HomeActivity) getActivity()).getSm();
			sm.showSecondaryMenu();

			flag = true;
		}
		else
		{
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	/**
	 * Re-runs onResume, which rebuilds the field list, resets the date label and picks a new
	 * offline file. It then clears the text, shows a toast and moves to the conversations screen.
	 */
	public void donePublishUpdate()
	{
		onResume();
		clearData();
		Toast.makeText(getActivity().getApplicationContext(), Constants.YAHOO, Toast.LENGTH_SHORT).show();
		FragmentControl.replaceFragment(getActivity(), "ConversationsOnAPostFragment", R.id.frameBhramar);
	}

	/**
	 * Only text fields are cleared; the photo and publishDate are left as they are.
	 */
	private void clearData()
	{
		if(editTextArrayList!=null)
		{
		for(EditText editText : editTextArrayList)
		{
			if(editText==null) continue;
			editText.setText("");
		}
		}
		if(editTextComments!=null) editTextComments.setText("");
	}


	
	/**
	 * Directory is the user name plus "SyncData" under FileInternal's root; the file name is
	 * "newPost_" plus the user name plus Date.toString(). Any failure is printed, and fileName
	 * keeps its previous value.
	 */
	private void makeFile()
	{
		try
		{
			FileInternal fileCache = new FileInternal(getActivity(), ProfileServiceManager.getUserNameInSession(getActivity()) + File.separator+ "/"+"SyncData");
			try
			{
				fileName = fileCache.getFile(null, "newPost_"+ ProfileServiceManager.getUserNameInSession(getActivity())+ new Date());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	private void resetImage()
	{
		Uri uri = Uri.parse("android.resource://com.dalsarex.bhramar.ankur/drawable/camera");
		// setmImageCaptureUri below stores the same value again.
		mImageCaptureUri =uri.toString(); 
		setmImageCaptureUri(mImageCaptureUri);
		// Dropping the bitmap makes sentToServer decode the resource URI set above instead.
		actuallyUsableBitmap = null;
		image_test.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.camera));
	}


	private void captureImage()
	{
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The URI is stored before the camera starts so that onActivityResult can read the picture
		// from it; the file name is made unique by the current time in milliseconds.
		mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg")).toString();
		setmImageCaptureUri(mImageCaptureUri);		
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(mImageCaptureUri));
		try
		{
			intent.putExtra("return-data", true);
			// With no camera app the exception is swallowed, but the URI set above stays in place.
			startActivityForResult(intent, PICK_FROM_CAMERA);
			
		}
		catch (ActivityNotFoundException e)
		{

		}
	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// -1 is Activity.RESULT_OK; a cancelled or failed capture is ignored and the earlier image
		// is kept.
		if (resultCode != -1) { return; }

		switch (requestCode)
		{		
			case PICK_FROM_CAMERA:
				try
				{
					final BitmapFactory.Options options=new BitmapFactory.Options();
					options.inSampleSize = 2;
					final Uri imageUri = (data != null && data.getData() != null) ? data.getData() : Uri.parse(getmImageCaptureUri());
					// A URI returned in data replaces the one set in captureImage. The fallback
					// in sentToServer decodes this URI from then on.
					setmImageCaptureUri(imageUri.toString());			
					AssetFileDescriptor fileDescriptor =		        
									getActivity().getContentResolver().openAssetFileDescriptor(Uri.parse(getmImageCaptureUri()), "r");
					try
					{
						// decodeFileDescriptor returns null for undecodable data, which clears the
						// bitmap so that sending falls back to the URI.
						actuallyUsableBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
					}
					finally
					{
						fileDescriptor.close();
					}
					image_test.setImageBitmap(actuallyUsableBitmap);
				}		
				catch(Exception e)
				{
					e.printStackTrace();
				}
				catch(Error e)
				{					
				}
									
				break;		
			default:
				break;
		}
	}

}
