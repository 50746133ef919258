/*
 * Renders a detail screen as a list with three row kinds, chosen purely by position. Row 0 is a
 * full view of one Update. Row 1 is a "see more comments" footer driven by that update's total.
 * Every later row is a Comment. The backing list must therefore hold an Update at index 0 and at
 * index 1, and Comment objects from index 2 on; a different type ends up in that row's catch
 * block. Row 0 wires dialogs and intents for calls, a cached PDF, the website link, images and
 * unpublishing, and these handlers share the activity, the fragment and the lazily created
 * telephony fields.
 */
package com.dalsarex.bhramar.updates.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.profile.ui.SettingFragment;
import com.dalsarex.bhramar.updates.model.Comment;
import com.dalsarex.bhramar.updates.model.Tests;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.model.UpdateInterface;
import com.dalsarex.bhramar.updates.server.UpdatesServiceManager;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.imageManagement.CircularImageView;
import com.dalsarex.bhramar.utils.imageManagement.FileCache;
import com.dalsarex.bhramar.utils.imageManagement.ImageLoader;
import com.dalsarex.bhramar.utils.imageManagement.ImageUtils;
import com.dalsarex.bhramar.utils.jsonManagement.HttpPostRequestorTask;
import com.dalsarex.bhramar.utils.jsonManagement.JsonHelper;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Extends ArrayAdapter but keeps its own list. The super constructor gets no items, so getCount,
 * getItem and getItemId are overridden to read arrayListComment instead.
 */
public class UpdateDetailAdapter extends ArrayAdapter<UpdateInterface>{

	/**
	 * Holds the caller's list by reference, so items the caller adds or removes show up on the
	 * next getCount and getView.
	 */
	ArrayList<UpdateInterface> arrayListComment;
	Activity activity;
	/**
	 * Three separate loaders, each with its own placeholder drawable and cache tag: store logos
	 * (no placeholder, -1), commenter avatars and update images.
	 */
	private ImageLoader imageLoaderLogo,imageLoaderPeople,imageLoaderUpdate;
	/**
	 * These view fields are reassigned every time row 0 is built, so they always point at the most
	 * recently inflated header views.
	 */
	private TextView  textViewLike;
	private TextView textViewShare;
	private TextView textViewBrand;
	private TextView textViewGroup;
	private TextView textViewTitle;
	private TextView textViewAddress,textViewWebsite, textViewSharingText;
	/**
	 * Both stay null until the first call-button tap in callUs. They are then reused, so a new
	 * listener is registered only while one of them is still null.
	 */
	TelephonyManager telephonyManager=null;
	PhoneCallListener phoneListener=null;
	private WebView viewDetails;
	private ImageView imageLogo,myImage;
	private Button  buttonMoreOpt;
	private ImageButton buttonDeleteUpdate,pdfButton;
	private View viewAbove;

	/**
	 * Session user name, read only while row 0 is built. Comment rows compare against it to
	 * highlight the user's own comments, so it stays null until row 0 has rendered once.
	 */
	private String uname;

	/**
	 * Set to true when an update with images is shown and never reset in this class. It decides
	 * whether imageClickControl attaches its gallery handler.
	 */
	private boolean moreClick=false;
	Fragment fragment;
	/**
	 * The context must be an Activity because it is cast here and later used for window metrics,
	 * dialogs and startActivity. The fragment must already be attached, since getActivity() is
	 * called here for two of the loaders.
	 */
	public UpdateDetailAdapter(Context context,int resource, ArrayList<UpdateInterface> arrayList,Fragment fragment) {
		super(context, resource);
		arrayListComment=arrayList;
		activity=(Activity) context;
		this.fragment=fragment;
		imageLoaderLogo= new ImageLoader(fragment.getActivity(),-1,"Logo");


		imageLoaderPeople = new ImageLoader(activity.getApplicationContext(),R.drawable.unknown,"people");
		imageLoaderUpdate= new ImageLoader(fragment.getActivity().getApplicationContext(), R.drawable.no_category,"update");



	}
	@Override
	public int getCount() {
		// Counts every row, including the header and footer, so a list holding only the Update
		// yields one row and the footer is never requested.
		return arrayListComment.size();
	}
	@Override
	public UpdateInterface getItem(int position) {
		return arrayListComment.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable when the list changes.
		return position;
	}




	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		UpdateInterface updateInterface=null;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vi=null;

		if(position==0){


			try{
				updateInterface = arrayListComment.get(position);
			 	// The cast happens before inflation, so a non-Update at index 0 goes straight to
			 	// the catch with vi still null.
			 	final Update dealPro=(Update)updateInterface;
				vi = inflater.inflate(R.layout.list_update_detail, null);
				uname =ProfileServiceManager.getUserNameInSession(activity);
				viewDetails = (WebView) vi.findViewById(R.id.webViewDetail);
				textViewSharingText = (TextView) vi.findViewById(R.id.textViewShare);
				// Color 0 is fully transparent, so the row background shows through the WebView.
				viewDetails.setBackgroundColor(0);
				viewDetails.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				viewDetails.setScrollbarFadingEnabled(true);

				textViewLike = (TextView) vi.findViewById(R.id.imageLike);
				textViewLike.setVisibility(View.GONE);

				textViewShare = (TextView) vi.findViewById(R.id.textShare);
				textViewShare.setVisibility(View.GONE);


				pdfButton=(ImageButton)vi.findViewById(R.id.buttonMap);
				// The PDF is looked up in a cache keyed by the server id, under the name
				// "<id>.pdf". The button becomes visible when a File object comes back and the
				// update reports at least one file, even if nothing is stored yet. The click
				// handler checks whether the file exists.
				final FileCache fileCache = new FileCache(activity, dealPro.getUpdateIdOnServer());
				final File f= fileCache.getFile("",dealPro.getUpdateIdOnServer()+".pdf");
				if(f!=null && dealPro.getNoOfFiles()>0){
					pdfButton.setVisibility(View.VISIBLE);
				}
				imageLogo = (ImageView) vi.findViewById(R.id.image_logo);

				// Builds the logo URL from the configurable base URL, the session credentials and
				// the URL-encoded store name. That encoded name, prefixed with "/", is also the
				// logo's cache key.
				String url1=SettingFragment.changeUrl+"/match/downloadProviderImage?uname="+ Uri.encode(ProfileServiceManager.getUserNameInSession(activity))+
						"&password="+Uri.encode(ProfileServiceManager.getUserPasswordInSession(activity))+"&storeName="+URLEncoder.encode(dealPro.getStoreName());

				imageLoaderLogo.DisplayImage(url1, imageLogo, "/"+ URLEncoder.encode(dealPro.getStoreName()), false, true, true);

				textViewBrand = (TextView) vi.findViewById(R.id.textBrand);
				textViewGroup = (TextView) vi.findViewById(R.id.textGroup);
				textViewTitle = (TextView) vi.findViewById(R.id.textTitle);
				textViewAddress = (TextView) vi.findViewById(R.id.textAddress);
				textViewWebsite = (TextView) vi.findViewById(R.id.textWebsite);

				viewAbove=(View) vi.findViewById(R.id.viewAbo);


				textViewBrand.setText(dealPro.getStoreName());
				textViewBrand.setTypeface(Typeface.DEFAULT_BOLD);
				String title=dealPro.getTitle();
				if (title != null)
				{
					textViewTitle.setText(BaseFragment.decodeString(title));
					textViewTitle.setTypeface(Typeface.DEFAULT_BOLD);

				}
				// Any image count above zero enables the gallery click wiring further down.
				if(dealPro.getNumberOfImages() >0){
					moreClick=true;
				}

				// Only closed groups get a subtitle. It is "by <creator>" when a creator is
				// present, with " for <keyword>" added when a keyword matched, or the keyword
				// alone otherwise. For example, creator "club" and keyword "yoga" give "by club
				// for yoga". The text is set while the view stays INVISIBLE.
				if("true".equals(dealPro.getIsClosedGroup()))
				{

					String potentialGroupedTitle = null;
					// Null, the empty string and the literal text "null" all count as having no
					// creator.
					if((dealPro.getCreator() != null) && (!(dealPro.getCreator().equals("")) ) && (!(dealPro.getCreator().equals("null")) ))
					{
						potentialGroupedTitle = "by "+dealPro.getCreator();
					}
					if(dealPro.getKeywordMatched() != null)
					{
						if(potentialGroupedTitle != null)
						{
							potentialGroupedTitle = potentialGroupedTitle +" for " + dealPro.getKeywordMatched();
						}
						else{
							potentialGroupedTitle = dealPro.getKeywordMatched();
						}
					}
					if(potentialGroupedTitle != null)
					{
						textViewGroup.setVisibility(View.INVISIBLE);
						textViewGroup.setText(potentialGroupedTitle);
					}
				}

				 // Three cases follow. Plain text neither starts with "<html>" nor contains
				 // "<root>". Structured "<root>" data is rebuilt from getDetailData(). Anything
				 // else hides the WebView and the divider, though the details string is still
				 // loaded further down.
				 String details=dealPro.getDetails();



				 if (details != null && !(dealPro.getDetails().startsWith("<html>"))  && !(dealPro.getDetails().contains("<root>"))) {
					 viewAbove.setVisibility(View.INVISIBLE);
					 viewDetails.setVisibility(View.VISIBLE);
						// Newlines become <br/> so line breaks survive HTML rendering; "a\nb"
						// shows as two lines. The text is then wrapped in a full page with inline
						// styles.
						details = details.replaceAll("\n", "<br/>");
					 	details="<html><body> <style>body { margin: 0; padding: 0; color: #000; font-size: 14px;  } ul { font-size: 12px; list-style: square; margin: 0; } </style>"+details+"</body></html>";
				}else if (details != null && (dealPro.getDetails().contains("<root>"))) {
						 // Structured details: entries are "#@#"-separated test fields, ordered by key
						 ArrayList<String> keyItems = new ArrayList<String>();
						 HashMap<String, String>  msgDataMap = dealPro.getDetailData();
						 if(msgDataMap != null)
						 {
							 // Keys are sorted as plain strings, so "k10" comes before "k2".
							 // Entries whose value is null are skipped.
							 List<String> keys = new ArrayList<String>(msgDataMap.keySet());
							 Collections.sort(keys);
							 for (String key : keys)
							 {
								if(msgDataMap.get(key)!=null)
								{
									keyItems.add(msgDataMap.get(key));
								}
							 }
							 ArrayList<UpdateInterface> updateInterfacesArray=new ArrayList<UpdateInterface>();
							 for(int len=0;len<keyItems.size();len++)
							 {
								 Tests  testObj= new Tests();
								 // Only values containing "#@#" become Tests. The split fields are
								 // title, description, unit and instruction, in that order. A
								 // missing field throws ArrayIndexOutOfBoundsException, which its
								 // own catch ignores. For example, "A#@#B" sets only the title and
								 // the description.
								 if(keyItems.get(len).contains("#@#"))
								 {
									 String[] testData=keyItems.get(len).split("#@#");

									 try{
										testObj.setTestTitle(BaseFragment.decodeString(testData[0]));
									 }
									 catch(Exception e)
									 {

									 }

									 try{
										testObj.setTestDescription(BaseFragment.decodeString(testData[1]));
									 }
									 catch(Exception e)
									 {

									 }

									 try{
										testObj.setUnit(BaseFragment.decodeString(testData[2]));
									 }
									 catch(Exception e)
									 {

									 }
									 try
									 {
										testObj.setTestInstruction(BaseFragment.decodeString(testData[3]));
									}
									catch(Exception e)
									{

									}
									try{
										testObj.setCheckChange(true);
									}
									catch(Exception e)
									{

									}
									updateInterfacesArray.add(testObj);
								 }

							 }

							 // Each test's toString() is appended in bold after a line break, so
							 // the page depends on Tests.toString. No tests gives an empty body.
							 StringBuffer detailsData=new StringBuffer();
							 for(int len=0;len<updateInterfacesArray.size();len++)
							 {
							 	detailsData.append("<br><b>"+updateInterfacesArray.get(len).toString()+"</b>");
							 }
							 details="<html><body>"+detailsData.toString()+"</body></html>";
						 }
					} else {
					viewDetails.setVisibility(View.GONE);
					viewAbove.setVisibility(View.GONE);
				}
				// The page's plain text is copied into the sharing text view
				viewDetails.getSettings().setJavaScriptEnabled(false);
				// Style blocks are removed first, non-greedily and across lines because of (?s),
				// so CSS text does not end up in the plain text Html.fromHtml produces for
				// sharing.
				if (details != null) {
					textViewSharingText.setText(Html.fromHtml(details.replaceAll("(?s)<style>.*?</style>", "")).toString());
				}
				// The script in onPageFinished passes the body's innerText to processContent on
				// the object registered under the name "INTERFACE".
				viewDetails.addJavascriptInterface(new MyJavaScriptInterface(textViewSharingText), "INTERFACE");
				viewDetails.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						view.loadUrl("javascript:window.INTERFACE.processContent(document.getElementsByTagName('body')[0].innerText);");

				    }
				});


				// Uses an empty base URL and UTF-8. When details is null, the WebView was already
				// hidden by the else branch above.
				viewDetails.loadDataWithBaseURL("", details, "text/html", "UTF-8", null);

		         // Null and the literal "null" both leave the address view unchanged.
		         if(dealPro.getAddress()!=null&& !(dealPro.getAddress().equals("null"))) {
		             textViewAddress.setText(dealPro.getAddress());
		         }


				 buttonMoreOpt=(Button)vi.findViewById(R.id.brandMore);

				// The call button is hidden only when all three numbers are null, empty or the
				// literal "null". One usable number keeps it visible.
				if((dealPro.getPhoneNumber()==null|| dealPro.getPhoneNumber().equals("null")||
						dealPro.getPhoneNumber().equals(""))&&(dealPro.getPhoneNumber1()==null ||
						dealPro.getPhoneNumber1().equals("null")||dealPro.getPhoneNumber1().equals(""))
						&&(dealPro.getPhoneNumber2()==null||dealPro.getPhoneNumber2().equals("null")
						||dealPro.getPhoneNumber2().equals(""))) {
					buttonMoreOpt.setVisibility(View.GONE);
				}


				// A zero count leaves both counters hidden, as set earlier. Otherwise the count is
				// cast to int before it is shown.
				if(dealPro.getNumberOfReviews()!=0)
				{
					textViewLike.setVisibility(View.VISIBLE);
					textViewShare.setVisibility(View.VISIBLE);
					textViewLike.setText(String.valueOf((int)dealPro.getNumberOfReviews()));

				}

                String friendsWhoActedOnUpdate=dealPro.getFriendsWhoActedOnUpdate();
                String[] frnds=null;
                if((friendsWhoActedOnUpdate!=null))
                {
                    // The count shown is the number of comma-separated pieces, so "a,b,c" shows 3.
                    // A null string hides both the count and its label.
                    frnds= friendsWhoActedOnUpdate.split(",");
                    for(int i=0;i<frnds.length;i++){
                        System.out.println(frnds[i]+"......................");
                    }

                }


                TextView button=(TextView)vi.findViewById(R.id.buttonFriendViewdUpdate);
                TextView textViewFrnd=(TextView)vi.findViewById(R.id.textfrnd);

                if(frnds!=null && frnds.length>0){
                    int len=frnds.length;
                    button.setText(String.valueOf(len));
                }else{
                    button.setVisibility(View.GONE);
                    textViewFrnd.setVisibility(View.GONE);

                }


		        myImage = (ImageView) vi.findViewById(R.id.imageView1);
		        DisplayMetrics displaymetrics = new DisplayMetrics();
		        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);



				// With no images the view is hidden, but the placeholder, cache check and sizing
				// below still run.
				if(dealPro.getNumberOfImages()==0){
					myImage.setVisibility(View.GONE);

				}

				myImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.no_category));
				Display display = activity.getWindowManager().getDefaultDisplay();

				String dealId =dealPro.getUpdateIdOnServer();
				// The cache root is a "Bhramar" folder on external storage when that is mounted,
				// otherwise the app's cache dir. Images live in its "update" subfolder, which is
				// created if absent.
				File cacheDir;
				if (android.os.Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED))
					cacheDir = new File(
							android.os.Environment.getExternalStorageDirectory(),
							"Bhramar");
				else
					cacheDir = activity.getCacheDir();

				File imgDir=new File(cacheDir.getAbsolutePath()+"/update");
				if(!imgDir.exists()){
					imgDir.mkdirs();
				}

				// Counts cached files named "<id>_...". isUpdate becomes true only when the folder
				// is non-empty and that count differs from the expected image count. For example,
				// 3 images expected and 1 cached file runs the download loop. An empty or
				// unlistable folder leaves isUpdate false, and the single-image branch runs
				// instead.
				String fileCh[] = imgDir.list();
				boolean isUpdate = false;
				if (fileCh != null && fileCh.length > 0) {
					ArrayList<String> dealIdList = new ArrayList<String>();
					for (int i = 0; i < fileCh.length; i++) {
						if (fileCh[i].startsWith(dealId + "_")) {
							dealIdList.add(fileCh[i]);
							isUpdate = false;
						}

					}
					if(dealIdList.size()!=dealPro.getNumberOfImages())
					{
						isUpdate = true;

					}
				}

				if (isUpdate) {
					try {
							// Requests every image index 0 to n-1 into the same myImage. Index 0
							// is cached as "<id>_0", each other index as "<id>_<i>", and the final
							// flag differs between the two.
							for(int i=0;i<dealPro.getNumberOfImages();i++){
								String urls= SettingFragment.changeUrl+"/match/downloadPublicationImage?uname="+ Uri.encode(ProfileServiceManager.getUserNameInSession(activity))+
										"&pubId="+dealPro.getUpdateIdOnServer()+ "&imgId="+i+"&pwd="+Uri.encode(ProfileServiceManager.getUserPasswordInSession(activity));

								if(i==0){
									imageLoaderUpdate.DisplayImage(urls, myImage, "/"+dealPro.getUpdateIdOnServer()+"_0", false, true);
								}else{
									imageLoaderUpdate.DisplayImage(urls, myImage,
											"/"+dealPro.getUpdateIdOnServer()+"_"+i, false, false);

								}

								// Cuts the logged URL at "&pwd=". Since pwd is the last parameter,
								// the password is left out of the log.
								Log.e("My url is ", urls.substring(0, urls.indexOf("&pwd=")));



							}
						// A local image path, when present, replaces whatever the loader put into
						// myImage.
						if (dealPro.getImgpath() != null) {
							myImage.setImageBitmap(ImageUtils.decodeFile(dealPro.getImgpath(), true));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						if (dealPro.getImgpath() != null) {
							myImage.setImageBitmap(ImageUtils.decodeFile(dealPro.getImgpath(), true));
						} else {

							// Without a local path, only one image is requested, from a URL
							// without imgId, and it is cached as "<id>_0".
							String url= SettingFragment.changeUrl+"/match/downloadPublicationImage?uname="+ Uri.encode(ProfileServiceManager.getUserNameInSession(activity))+
									"&pubId="+dealPro.getUpdateIdOnServer()+"&pwd="+Uri.encode(ProfileServiceManager.getUserPasswordInSession(activity));

							imageLoaderUpdate.DisplayImage(url, myImage,
									"/"+dealPro.getUpdateIdOnServer()+"_0", false, false);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}


				try {
		            // Resizing runs only when a non-empty local path exists and "<path>.jpg"
		            // decodes to a bitmap.
		            if (dealPro.getImgpath() != null && !"".equals(dealPro.getImgpath()))
		            {
		                Bitmap image = ImageUtils.getImageFromSdCard(dealPro.getImgpath() + ".jpg");
		                if(image!=null)

		                {
		                	int x=image.getWidth();
		                	int y=image.getHeight();

		                	int p=display.getWidth();
		                	int q=display.getHeight();

		                	Log.e("p -"+p+" q -"+q, "x-"+x+" y -"+y);
		                	// Scale the image to the screen width, keeping its aspect ratio
		                	int z=(p * y)/x;
		        	        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(p, z);


		        	        parms.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		        	        myImage.setLayoutParams(parms);
		                }

		            }
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
				// FIT_XY stretches the bitmap to exactly the width and height set in the layout
				// params above.
				myImage.setScaleType (ScaleType.FIT_XY);
				if(moreClick)
				imageClickControl(myImage,activity,(UpdateDetailFragment)fragment,dealPro.getUpdateIdOnServer(),dealPro.getNumberOfImages());

				// The view with the calendar id acts as the unpublish button; its click opens the
				// confirmation dialog in unPublish.
				buttonDeleteUpdate=(ImageButton)vi.findViewById(R.id.buttonCalendar);

				// The website row is hidden whenever JsonHelper.isValidJson rejects the value.
				// callUs uses the same check to decide which phone buttons to show.
				if(!JsonHelper.isValidJson(dealPro.getWebsite()))
				{
					textViewWebsite.setVisibility(View.GONE);
				}
				else
				{
					textViewWebsite.setText(dealPro.getWebsite());
				}


			buttonDeleteUpdate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						unPublish(dealPro);
					}

					private void onClickCalendar(){
					    	final Dialog dialog1 = new Dialog(fragment.getActivity());
			    			dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    			dialog1.setContentView(R.layout.dialog_event_startdate);
			    			dialog1.show();
			    			TextView startDate=(TextView)dialog1.findViewById(R.id.startDate);
			    			TextView endDate=(TextView)dialog1.findViewById(R.id.endDate);
			    			SimpleDateFormat df2 = new SimpleDateFormat("dd/MMM");
			    			Date startingDate = new Date(dealPro.getEventStartDate());
			    			Date endingDate=new Date(dealPro.getEventEndDate());
			    			String dateStart = df2.format(startingDate);
			    			String dateEnd = df2.format(endingDate);
			    			startDate.setText("Starts On "+dateStart);
			    			endDate.setText("Ends On "+dateEnd);

			    			dialog1.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {

			    					@Override
			    					public void onClick(View v) {
			    						dialog1.dismiss();
			    					}


			    				});
			    	}
			    		});

				pdfButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						 // Existence is checked at tap time, so a PDF stored after the row was
						 // built can still open. A missing file makes the tap do nothing.
						 if (f.exists()) {

					          Uri path = Uri.fromFile(f);
					          Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
					          pdfIntent.setDataAndType(path, "application/pdf");
					          pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					          try{
					        	  activity.startActivity(pdfIntent);
					          } catch (ActivityNotFoundException e) {
					            // Reached when no installed app handles the application/pdf view
					            // intent.
					            Toast.makeText(activity, "No Application Available to View PDF",Toast.LENGTH_SHORT).show();
					          }
					        }

					}
				});
				textViewWebsite.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try{

							// When offline, a tap only shows a toast. When online, the text view
							// gets LinkMovementMethod so its links respond, and the click is
							// reported with activity code "7" and the current time in
							// milliseconds. Any exception is swallowed.
							if (!NetworkConnection.isNetworkConnected(activity)) {
								Toast.makeText(activity,R.string.alert_no_connection,Toast.LENGTH_LONG).show();
							}else{

							textViewWebsite.setMovementMethod(LinkMovementMethod.getInstance());

							//Send click being made on Weblink  to server
							UpdatesServiceManager.sendOrLogActivityToServer(activity, dealPro.getUpdateIdOnServer(),ProfileServiceManager.getUserNameInSession(activity), "7"
									, "" + new Date().getTime(), null, null, null);
							}
						}catch(Exception e){

						}

					}
				});

				buttonMoreOpt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Opens the phone-choice dialog, which builds its views on the activity
						// rather than on the context passed here.
						callUs(activity.getApplicationContext(), dealPro);
					}
				});
				myImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Guards against opening an empty gallery when the update has no images.
						if(dealPro.getNumberOfImages() != 0)
						{
							onClickMoreImagesBtn(v, dealPro);
						}
					}
				});
				}catch(Exception e){
					e.printStackTrace();
				}

		}else if(position==1){

			try {

				updateInterface = arrayListComment.get(position);
				Update update=(Update)updateInterface;
				// The footer also expects an Update at this index; its total drives what is shown.
				vi = inflater.inflate(R.layout.list_update_detail_1, null);
				RelativeLayout layout1=(RelativeLayout)vi.findViewById(R.id.layout);
				TextView textViewTotal=(TextView)vi.findViewById(R.id.textViewTotal);
				// Starts fully hidden; only the total check below can reveal it.
				vi.setVisibility(View.GONE);
				layout1.setVisibility(View.GONE);
				textViewTotal.setVisibility(View.GONE);

				layout1.setBackgroundColor(0);
				// Any total below 6, including 0, keeps the footer hidden. Six or more shows the
				// total minus five; for example, a total of 8 gives "See 3 More Comments".
				if(update.getTotal()!=0)
				{
					if(update.getTotal()<6){
						vi.setVisibility(View.GONE);
						layout1.setVisibility(View.GONE);
						textViewTotal.setVisibility(View.GONE);

					}else{
						vi.setVisibility(View.VISIBLE);
						layout1.setVisibility(View.VISIBLE);
						textViewTotal.setVisibility(View.VISIBLE);
						int x=update.getTotal()-5;
						if(x!=0)
						textViewTotal.setText("See "+x+" More Comments");
					}
				}else{
					vi.setVisibility(View.GONE);
					layout1.setVisibility(View.GONE);
					textViewTotal.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}else if(position>1){

			try{
				updateInterface = arrayListComment.get(position);
				// The cast comes before inflation, so a non-Comment row goes to the catch with vi
				// still null.
				Comment comment=(Comment)updateInterface;
				vi = inflater.inflate(R.layout.list_update_detail_comments, null);

				if(updateInterface!=null){
					TextView textViewName=(TextView)vi.findViewById(R.id.textViewName);
					TextView textViewTime=(TextView)vi.findViewById(R.id.textViewTime);
					TextView textViewDesc=(TextView)vi.findViewById(R.id.textViewDesc);
					RelativeLayout layout1=(RelativeLayout)vi.findViewById(R.id.layout);

					final CircularImageView imageViewPostCommenter= (CircularImageView) vi.findViewById(R.id.imageViewUser);
					// The avatar URL and its cache key are both built from the commenter's user
					// name.
					String url1= SettingFragment.changeUrl+"/match/downloadImage?uname="+comment.getUser().getUserName();
					imageLoaderPeople.DisplayImage(url1, imageViewPostCommenter, "/"+ comment.getUser().getUserName());
					textViewName.setText(comment.getPostedAsName());
					textViewDesc.setText(comment.getText());
					// postedAt goes through Long.valueOf, so a non-numeric value throws
					// NumberFormatException. Setup then ends in the catch, and the highlight and
					// avatar click are skipped.
					textViewTime.setText(Constants.getTimeAgo(Long.valueOf(comment.getPostedAt()), null));

					// Highlight the current user's own comments
					if(((comment.getUser().getUserName()).equals(uname))){
						// Only rows whose user name equals the session name from row 0 get this
						// color. Before row 0 has rendered, uname is null and nothing matches.
						textViewName.setTextColor(Color.parseColor("#07BA6A"));
					}

					imageViewPostCommenter.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Assumes the avatar drawable is a BitmapDrawable. The full-screen
							// dialog opens only when the drawable's constant state differs from
							// the placeholder's, meaning a real avatar has loaded.
							Bitmap bitMap = ((BitmapDrawable) imageViewPostCommenter.getDrawable())  .getBitmap();
							if(bitMap!=null && imageViewPostCommenter.getDrawable().getConstantState() != activity.getResources().getDrawable(R.drawable.unknown).getConstantState())
							{
								final Dialog dialog = new Dialog(activity);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.dialog_image);
								LayoutParams params=dialog.getWindow().getAttributes();
								params.width=LayoutParams.MATCH_PARENT;
								params.height=LayoutParams.MATCH_PARENT;
								dialog.getWindow().setLayout(params.width,params.height);
								dialog.show();
								// This local shadows the outer avatar variable and refers to the
								// zoomable view inside the dialog.
								ZoomableImageView	imageViewPostCommenter= (ZoomableImageView) dialog.findViewById(R.id.imageChat);
								imageViewPostCommenter.setImageBitmap(bitMap);
							}
						}
					});

				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		return vi;
	}

	/**
	 * Shows a dialog with up to three call buttons, all hidden first. Each button becomes visible
	 * only when JsonHelper.isValidJson accepts its number, so zero to three can appear.
	 */
	private void callUs(Context c, final Update dealPro)
	{

    	final Dialog dialogPhone = new Dialog(activity);
    	dialogPhone.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialogPhone.setContentView(R.layout.dialog_list_phone);
    	dialogPhone.show();
    	ImageButton buttonPhone=(ImageButton)dialogPhone.findViewById(R.id.buttonCall);
    	ImageButton buttonPhone1=(ImageButton)dialogPhone.findViewById(R.id.buttonCall1);
    	ImageButton buttonPhone2=(ImageButton)dialogPhone.findViewById(R.id.buttonCall2);

    	buttonPhone.setVisibility(View.GONE);
    	buttonPhone1.setVisibility(View.GONE);
    	buttonPhone2.setVisibility(View.GONE);
    	if(JsonHelper.isValidJson(dealPro.getPhoneNumber())){
    		buttonPhone.setVisibility(View.VISIBLE);
    	}

    	if(JsonHelper.isValidJson(dealPro.getPhoneNumber1())){
    			buttonPhone1.setVisibility(View.VISIBLE);
    	}

    	if(JsonHelper.isValidJson(dealPro.getPhoneNumber2())){
    		buttonPhone2.setVisibility(View.VISIBLE);
    	}


    	buttonPhone.setOnClickListener(new OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			try{
    				// The first tap on any button creates the PhoneCallListener and registers it
    				// for call-state events with the fragment. Later taps reuse it. Exceptions in
    				// this handler are swallowed.
    				if(phoneListener==null||telephonyManager==null){
    					phoneListener = new PhoneCallListener((UpdateDetailFragment) fragment, activity);
    	    			telephonyManager = ((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE));
    	    			telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
    				}



		    		if(dealPro.getPhoneNumber()==null)
		    		{
		    			Toast.makeText(activity,R.string.contact_detail_unavailable,Toast.LENGTH_LONG).show();
		    		}
		    		else
		    		{
		    			String phoneNo=dealPro.getPhoneNumber();

		    			phoneCall(phoneNo, dealPro);


		    		}
    			}catch(Exception e){

    			}
    		}

    	});

    	buttonPhone1.setOnClickListener(new OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			try{
    				if(phoneListener==null||telephonyManager==null){
    					// Unlike the first button, this one gives the listener the application
    					// context instead of the activity.
    					phoneListener = new PhoneCallListener((UpdateDetailFragment) fragment, activity.getApplicationContext());
    					telephonyManager = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
    	    			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    				}
		    		if(dealPro.getPhoneNumber1()==null)
		    		{
		    			Toast.makeText(activity,R.string.contact_detail_unavailable,Toast.LENGTH_LONG).show();
		    		}
		    		else
		    		{
		    			String phoneNo=dealPro.getPhoneNumber1();
		    			phoneCall(phoneNo, dealPro);
		    		}
    			}catch(Exception e){

    			}
    		}

    	});

    	buttonPhone2.setOnClickListener(new OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			try{
    				if(phoneListener==null||telephonyManager==null){
    					// Same lazy setup as the other two buttons; whichever is tapped first
    					// creates the shared listener.
    					phoneListener = new PhoneCallListener((UpdateDetailFragment) fragment, activity.getApplicationContext());
    	    			telephonyManager = ((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE));
    	    			telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
    	    		}

		    		if(dealPro.getPhoneNumber2()==null)
		    		{
		    			Toast.makeText(activity,R.string.contact_detail_unavailable,Toast.LENGTH_LONG).show();
		    		}
		    		else
		    		{
		    			String phoneNo=dealPro.getPhoneNumber2();
		    			phoneCall(phoneNo, dealPro);
		    		}
    			}catch(Exception e){

    			}
    		}

    	});

		}


	/**
	 * ACTION_CALL starts the call directly rather than opening the dialer, and any failure from
	 * startActivity shows a toast. When the update has keywords, a "0" is added in front, so
	 * "98765" becomes "tel:098765".
	 */
	private void phoneCall(String phone, Update dealPro)
	{

		try{
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		if (dealPro.getKeywords() != null)
		{
			callIntent.setData(Uri.parse("tel:0"+phone));
		}
		else
		{
			callIntent.setData(Uri.parse("tel:"+phone));
		}
		activity.startActivity(callIntent);
		}catch(Exception e){
			Toast.makeText(activity, "Unable to place the call", Toast.LENGTH_LONG).show();
		}

	}


	/**
	 * Opens every image path from index 0 in MoreImageFragment inside the frame container.
	 * imageClickControl differs in skipping the first path when more than one exists. A null path
	 * array does nothing.
	 */
	public void onClickMoreImagesBtn(View v ,Update dealPro) {
		try{

		String[] fileNamesArr=UpdatesServiceManager.getDealImgPaths(activity, dealPro.getUpdateIdOnServer(), dealPro.getNumberOfImages());
		if(fileNamesArr!=null){
		ArrayList<String> fileNames = new ArrayList<String>();
		int startFrom=0;
		for (int i = startFrom; i < fileNamesArr.length; i++) {
			fileNames.add(fileNamesArr[i]);
		}

		Bundle bundle=new Bundle();
		bundle.putStringArrayList("fileNames", fileNames);
		MoreImageFragment moreImageActivity=new MoreImageFragment();
		moreImageActivity.setArguments(bundle);
		FragmentControl.replaceFragment(((UpdateDetailFragment)(fragment)).getSherlockActivity(),moreImageActivity,R.id.frameBhramar);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Static, so any ImageView can be wired to the gallery. Paths are fetched at tap time. With
	 * more than one path, index 0 is skipped, so 3 paths pass 2 to the fragment, while a single
	 * path is passed as is.
	 */
	public static void imageClickControl(ImageView img ,final Context context,
			final UpdateDetailFragment activity,final String dealId,final int  noOfImages) {
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				String[] fileNamesArr=UpdatesServiceManager.getDealImgPaths(context, dealId, noOfImages);
				if(fileNamesArr!=null){
				ArrayList<String> fileNames = new ArrayList<String>();
				int startFrom=0;
				if(fileNamesArr.length>1){
					startFrom=1;
				}
				for (int i = startFrom; i < fileNamesArr.length; i++) {
					fileNames.add(fileNamesArr[i]);
				}

				Bundle bundle=new Bundle();
				bundle.putStringArrayList("fileNames", fileNames);
				MoreImageFragment moreImageActivity=new MoreImageFragment();
				moreImageActivity.setArguments(bundle);
				FragmentControl.replaceFragment(activity.getSherlockActivity(),moreImageActivity,R.id.frameBhramar);
				}
			}
		});
	}

	/**
	 * Asks for confirmation first; only the positive button contacts the server and removes the
	 * update.
	 */
	private void unPublish(final Update update)
	{
		try
		{
			new AlertDialog.Builder(fragment.getActivity())
			.setTitle(R.string.alert_unpublish_update)
			.setIcon(R.drawable.delete)
			.setMessage(R.string.reallyWantToUnpublish)
			.setCancelable(false)
			.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					try
					{
						// Posts the provider, app key, version, session credentials and
						// publication id as a form to "deactivatePublication". The local delete,
						// the activity log with code "10" and onBackPressed follow the execute()
						// call directly, with no check of the server response here.
						int uid=ProfileServiceManager.getUserIdInSession(fragment.getActivity().getApplicationContext());
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

						nameValuePairs.add(new BasicNameValuePair("providerName", Constants.PROVIDER_NAME));
						nameValuePairs.add(new BasicNameValuePair("appKey","ANDROID"));
						nameValuePairs.add(new BasicNameValuePair("appVersion",Constants.APPVERSION));

						nameValuePairs.add(new BasicNameValuePair("uname",ProfileServiceManager.getUserNameInSession(fragment.getActivity().getApplicationContext())));
						nameValuePairs.add(new BasicNameValuePair("pubId",update.getUpdateIdOnServer()));
						nameValuePairs.add(new BasicNameValuePair("pwd",ProfileServiceManager.getUserPasswordInSession(fragment.getActivity())));
						// Creating the form entity can throw UnsupportedEncodingException, the
						// only checked exception caught; it skips every later step.
						UrlEncodedFormEntity entity=new UrlEncodedFormEntity(nameValuePairs);

						HttpPostRequestorTask httpPostRequest=new HttpPostRequestorTask("deactivatePublication",entity,"application/x-www-form-urlencoded");
						httpPostRequest.execute();
						Log.e("Deactivate update ","Deactivate   "+update.getUpdateIdOnServer());

						// Hide the deactivated update locally
						UpdatesServiceManager.deleteUpdate(fragment.getActivity().getApplicationContext(),update,uid);
						UpdatesServiceManager.sendOrLogActivityToServer(fragment.getActivity().getApplicationContext(), update.getUpdateIdOnServer(),ProfileServiceManager.getUserNameInSession(fragment.getActivity().getApplicationContext()), "10"
						, "" + new Date().getTime(), null, null, null);

						fragment.getActivity().onBackPressed();
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}
			})
			.setNegativeButton(R.string.no,new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					// Dismisses the dialog and leaves the update unchanged.
					dialog.dismiss();
				}
			})
			.setCancelable(true)
			.create()
			.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Passed to the WebView under the name INTERFACE so the page script can send its body text to
	 * the sharing text view.
	 */
	class MyJavaScriptInterface {
	    private  TextView contentView;
	    public MyJavaScriptInterface(TextView aContentView) {
	        contentView = aContentView;
	    }
	    public void processContent(String aContent) {
	        final String content = aContent;
	        // WebView calls interface methods off the UI thread, so the text is set by posting a
	        // Runnable to the view's thread.
	        contentView.post(new Runnable() {
	            public void run() {
	                contentView.setText(content);
	            }
	        });
	    }
	}
}
