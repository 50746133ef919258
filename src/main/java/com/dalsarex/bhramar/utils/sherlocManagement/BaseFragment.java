/*
 * Shared base for the app's screen fragments: it builds form-encoded POST bodies for publications,
 * chat messages and message deletion, and hands each body to a requestor task started with
 * execute(). With no network, a publication's fields are serialized to a file as a HashMap.
 * getSyncDataFromFile reads files in that same format back from the user's SyncData folder and
 * posts them. sendPendingMessage resends chat messages that ChatServiceManager still holds as
 * pending. Static helpers handle URL text coding, per-day date headers, bitmap files, and
 * gzip-compressed Java-serialized caches of updates; each writer is paired with a reader that
 * expects the same stream layering.
 */
package com.dalsarex.bhramar.utils.sherlocManagement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.chat.server.ChatServiceManager;
import com.dalsarex.bhramar.chat.server.DeleteConversationPostRequestor;
import com.dalsarex.bhramar.chat.ui.MessagesTrailFragment;
import com.dalsarex.bhramar.profile.model.Test;
import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.server.CreatePublicationPostRequestor;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.imageManagement.FileCache;
import com.dalsarex.bhramar.utils.imageManagement.FileInternal;
import com.dalsarex.bhramar.utils.imageManagement.ImageUtils;
import com.dalsarex.bhramar.utils.jsonManagement.HttpPostRequestorTask;
import com.dalsarex.bhramar.utils.uiManagement.ui.AlertDialogManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class BaseFragment extends SherlockFragment{
	/**
	 * Stays null until setFriendRoleMap is called, and no method here reads it, so any reader must
	 * check for null.
	 */
	public HashMap<Long,String> friendRolesMap = null;

	/**
	 * The default returns false for every key, leaving it to other handlers; a subclass can
	 * override this to react to keys.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event){

		return false;		
	}

	/**
	 * The default only prints a marker line; a subclass can override it to reset its own screen.
	 */
	protected void clearScreen() {
		System.out.println("BaseFragment");

	}

	/**
	 * Passes null for both title and publish date, so the full overload builds a timestamp title
	 * and leaves out eventStartDate.
	 */
	public void sendToServer(BaseFragment baseFragment, String xml,String categoryName, File fileName) 
	{
		sendToServer(baseFragment, xml, categoryName,null,null, fileName);
	}	

	/**
	 * Builds the createPublication form from the session's order id, user name and password plus
	 * the given category and details. It either posts the form now or, with no network, saves the
	 * fields to fileName. baseFragment receives the online request's callbacks and is used for the
	 * offline dialog; fileName is only used offline.
	 */
	public void sendToServer(BaseFragment baseFragment, String xml,String categoryName, String Title, String publishDate, File fileName) 
	{

		try {
			//sending publication to server
			String title = Title;

			if(title == null)
			{
				// Date.toString gives the current time in the device zone, so the title reads
				// "Status update at " followed by that text.
				title = "Status update at "+new Date();
			}

			List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>();		
			nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
			nameValuePairs.add(new BasicNameValuePair("appVersion",Constants.APPVERSION));
			nameValuePairs.add(new BasicNameValuePair("orderId" ,ProfileServiceManager.getUserOrderIdInSession(getActivity())));
			nameValuePairs.add(new BasicNameValuePair("uname", ProfileServiceManager.getUserNameInSession(getActivity())));
			nameValuePairs.add(new BasicNameValuePair("pwd", ProfileServiceManager.getUserPasswordInSession(getActivity())));
			nameValuePairs.add(new BasicNameValuePair("providerName", Constants.PROVIDER_NAME));
			nameValuePairs.add(new BasicNameValuePair("categoryName",categoryName));
			nameValuePairs.add(new BasicNameValuePair("groupNames",null));
			nameValuePairs.add(new BasicNameValuePair("locationName","18.547792482496646-73.84156990796328"));
			nameValuePairs.add(new BasicNameValuePair("publicationId",null));
			nameValuePairs.add(new BasicNameValuePair("latlon","18.547792482496646-73.84156990796328"));
			nameValuePairs.add(new BasicNameValuePair("title", title));
			nameValuePairs.add(new BasicNameValuePair("details",xml));
			nameValuePairs.add(new BasicNameValuePair("status", "1"));

			// Only added when a date was given, so the four-argument overload never sends
			// eventStartDate.
			if(publishDate != null)
			{
				nameValuePairs.add(new BasicNameValuePair("eventStartDate",publishDate));

			}

			if(!NetworkConnection.isNetworkConnected(getActivity()))
			{
				try {
					// Pairs are flattened into a map keyed by field name so the whole request
					// serializes as one object; a repeated name would keep only its last value,
					// and field order is not kept.
					HashMap<String, String> privateNamevalue = new HashMap<String, String>();

					for (int i = 0; i < nameValuePairs.size(); i++) 
					{
						privateNamevalue.put(nameValuePairs.get(i).getName(), nameValuePairs.get(i).getValue());		
					}

					// If the file's directory does not exist, the FileNotFoundException is printed
					// and the method ends without navigating or showing the offline dialog.
					FileOutputStream fos = new FileOutputStream(fileName.getAbsoluteFile());
					//----------Write key value parameters to file.
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(privateNamevalue);
					// Closing the object stream also closes the file stream beneath it.
					oos.close();
					// Only after a successful save is the user moved to the
					// ConversationsOnAPostFragment screen and shown the offline notice.
					FragmentControl.replaceFragment(getActivity(), "ConversationsOnAPostFragment", R.id.frameBhramar);
					AlertDialogManager.showAlertDialog(baseFragment.getActivity(),getResources().getString(R.string.offlineDialogTitle),getResources().getString(R.string.offlineDialogMessage),false);


					System.out.println(getResources().getString(R.string.offlineDialogMessage)+fileName.getName());
					return;

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			else
			{
				// Online path: the form is posted under the createPublication action, and the
				// requestor reports back to baseFragment.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
				CreatePublicationPostRequestor httpGetRequest = new CreatePublicationPostRequestor("createPublication", entity, "application/x-www-form-urlencoded" ,baseFragment);
				httpGetRequest.execute();

				try {
					entity = new UrlEncodedFormEntity(nameValuePairs);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Any other failure, such as a session lookup throwing or getResources on a detached
			// fragment, is printed and the call ends with nothing sent or saved.
			e.printStackTrace();

		}

	}
	/**
	 * Order variant: it always posts at once with no offline save, and takes the order id,
	 * location, customer name, phone and status from the caller rather than the session.
	 */
	public void sendToServer(BaseFragment baseFragment, String xml,String categoryName, String Title, String publishDate, String status, String orderID,String locName,String locLatLon,String orderFirstName,String orderLastName,String orderPhoneNumber) 
	{
		String latLon = locLatLon;
		String approverUName = null;
		try {
			// A session role of Approver or Administrator makes the current user the approver; any
			// failure in this lookup is ignored and leaves approverUName null.
			String role = ProfileServiceManager.getUserRoleInSession(getActivity().getApplicationContext());
			if("Approver".equals(role) || "Administrator".equals(role))
			{
				approverUName = ProfileServiceManager.getUserNameInSession(this.getActivity());
			}
		} catch (Exception e) {
		}


		try { 

			//sending publication to server
			String title = Title;

			if(title == null)
			{
				title = "Status update at "+new Date();
			}

			//analyze date________________
			Date dateEnd = null;
			try {

				// Expects year/month/day, then a 12-hour time and an AM/PM marker.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm a");
				// The zone ID is the raw offset in hours as a double, e.g. 19800000 ms / 3600000
				// gives "5.5", and a zero offset gives "0.0".
				sdf.setTimeZone(TimeZone.getTimeZone(""+(TimeZone.getDefault().getRawOffset()*1.0/(1000.0*60.0*60.0))));

				// A null or non-matching publishDate throws here, is printed, and leaves dateEnd
				// null, so eventStartDateTime is left out below.
				dateEnd = sdf.parse(publishDate);

			} catch (Exception e) {

				e.printStackTrace();
			}


			try {
				// locLatLon may carry an approver after "#@#": "coords#@#name" sets latLon to
				// coords and overrides approverUName with name. For "coords#@#" split drops the
				// empty tail, so split[1] throws after latLon is already set. A null locLatLon
				// throws on contains and leaves latLon null.
				if(locLatLon.contains("#@#")){

					String[] split = locLatLon.split("#@#");
					latLon = split[0];
					approverUName = split[1];
				}
			} catch (Exception e) {
			}

			// Missing or empty coordinates fall back to the location name, so latlon is empty only
			// if locName is too.
			if(latLon == null || "".equals(latLon))
			{
				latLon = locName;
			}

			List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>();		
			nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
			nameValuePairs.add(new BasicNameValuePair("appVersion",Constants.APPVERSION));
			nameValuePairs.add(new BasicNameValuePair("orderId" ,orderID));
			nameValuePairs.add(new BasicNameValuePair("uname", ProfileServiceManager.getUserNameInSession(getActivity())));
			nameValuePairs.add(new BasicNameValuePair("pwd", ProfileServiceManager.getUserPasswordInSession(getActivity())));
			nameValuePairs.add(new BasicNameValuePair("providerName", Constants.PROVIDER_NAME));
			nameValuePairs.add(new BasicNameValuePair("productName", "Regular"));
			nameValuePairs.add(new BasicNameValuePair("categoryName",categoryName));
			nameValuePairs.add(new BasicNameValuePair("groupNames",null));
			nameValuePairs.add(new BasicNameValuePair("locationName",locName));
			nameValuePairs.add(new BasicNameValuePair("publicationId",null));
			nameValuePairs.add(new BasicNameValuePair("latlon",latLon));
			nameValuePairs.add(new BasicNameValuePair("title", title));
			nameValuePairs.add(new BasicNameValuePair("details",xml));
			nameValuePairs.add(new BasicNameValuePair("orderFirstName",orderFirstName));
			nameValuePairs.add(new BasicNameValuePair("orderLastName",orderLastName));
			nameValuePairs.add(new BasicNameValuePair("orderPhoneNumber",orderPhoneNumber));
			nameValuePairs.add(new BasicNameValuePair("approverUName",approverUName));

			// eventStartDate is always added, even when null; the parsed time goes in epoch
			// milliseconds as eventStartDateTime only when parsing succeeded.
			nameValuePairs.add(new BasicNameValuePair("eventStartDate",publishDate));
			if(dateEnd != null)
			{
				nameValuePairs.add(new BasicNameValuePair("eventStartDateTime",""+dateEnd.getTime()));
			}
			nameValuePairs.add(new BasicNameValuePair("status", status));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
			// The request is started here, and its callbacks go to baseFragment.
			CreatePublicationPostRequestor httpGetRequest = new CreatePublicationPostRequestor("createPublication", entity, "application/x-www-form-urlencoded" ,baseFragment);
			httpGetRequest.execute();

			try {
				entity = new UrlEncodedFormEntity(nameValuePairs);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * Callback invoked after task completion
	 */
	public void onTaskComplete(User resultUser, String message) {



	}

	public void setFriendRoleMap(HashMap<Long, String> friendRolesMap)
	{
		// Keeps the caller's map reference, so later changes the caller makes are seen through
		// friendRolesMap.
		this.friendRolesMap =friendRolesMap;
	}
	/**
	 * Null or the literal text "null" gives an empty string; otherwise the text is URL-decoded as
	 * UTF-8, so "a+b" or "a%20b" becomes "a b". A malformed escape such as a lone "%" throws
	 * IllegalArgumentException, which is not caught here.
	 */
	public static String decodeString(String msg) {
		String myString = "";
		if(msg != null && !"null".equals(msg))
		{

			try {
				myString = URLDecoder.decode(msg, "UTF-8");// Decode text
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return myString;
	}
	/**
	 * Inverse of decodeString: "a b" becomes "a+b" and "&" becomes "%26". Null or "null" gives an
	 * empty string, so a round trip turns either into "".
	 */
	public static String encodeString(String msg) {
		String chatMsg = "";
		try {
			if(msg != null && !"null".equals(msg)){
				chatMsg = URLEncoder.encode(msg,"UTF-8");// encode text
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return chatMsg;
	}

	/**
	 * Each entry is split on "#@#" into name, before and after values: "X#@#1#@#2" sets all three,
	 * and "X#@#1" sets name and before. Four or more parts add an empty Test, so the output always
	 * has one Test per input, in the same order. String.split never yields null elements, so the
	 * null checks always pass.
	 */
	public static ArrayList<Test> StringToTestClass(ArrayList<String> arrayList) {
		ArrayList<Test> arrayListTest = new ArrayList<Test>();

		for (int i = 0; i < arrayList.size(); i++) {
			Test test =new Test();
			
			String[] stringValue =  arrayList.get(i).split("#@#");
			switch (stringValue.length) {
			case 1:
				// An entry that is exactly "null" takes its name from Constants.TestNameAll at the
				// same index, so that array must reach that index. An empty entry splits to one
				// empty part and gets an empty name.
				if(stringValue[0] != null && !"null".equals(stringValue[0])){
					test.setTestName(stringValue[0]);
				}
				else
				{
					test.setTestName(Constants.TestNameAll[i]);
				}
				break;
				
			case 2:
				if(stringValue[0] != null){
					test.setTestName(stringValue[0]);
				}
				if(stringValue[1] != null){
					test.setTestBefore(stringValue[1]);
				}
				break;

			case 3:

				if(stringValue[0] != null){
					test.setTestName(stringValue[0]);
				}
				if(stringValue[1] != null){
					test.setTestBefore(stringValue[1]);
				}
				if(stringValue[2] != null){
					test.setTestAfter(stringValue[2]);
				}
				break;

			default:

				break;
			}
			arrayListTest.add(test);
		}
		return arrayListTest;
		
	}

	/**
	 * Walks the messages in list order and sets a header on the first message of each calendar
	 * day, formatted like "Mar 07, 2015"; the other messages are not touched. Days are compared
	 * only with the previous dated message, so the list must be sorted by time to get one header
	 * per day: days A, B, A put a header on the second A as well.
	 */
	public static void setDateHeader(ArrayList<Message> arrayList) {
		try {
			if(arrayList !=null)
			{
				String dateDisplay = null;
				SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
				for (int i = 0; i < arrayList.size(); i++) {

					Message _message =  arrayList.get(i);
					// The "See more Messages" row and messages with a zero created time neither
					// get a header nor change the running day.
					if(!"See more Messages".equals(_message.getText()))
					{
						

						if(_message.getServerCreatedDate() != 0L)
						{
							Date dateOfPrescription = new Date(_message.getServerCreatedDate());
							if(dateDisplay == null || !(dateDisplay.equals(sdf.format(dateOfPrescription)) ))
							{
								dateDisplay = sdf.format(dateOfPrescription);
								System.out.println("dateDisplay______"+dateDisplay);
								_message.setDateHeader(dateDisplay);
							}
						}
					}

				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes the bitmap as PNG into the "messages" cache under tempId, replacing any file already
	 * there, and returns its absolute path. It returns null if any step fails. PNG is lossless, so
	 * the quality value 100 does not change the output.
	 */
	public String saveBitMapToFile(Activity activity, Bitmap bitmap,String tempId) {
		String s = null;
		try {
			FileCache fCache = new FileCache(activity, "messages");
			File file = fCache.getFile(null,tempId);

			FileOutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
			s = file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return s;
	}
	
	/**
	 * Same as saveBitMapToFile but writes into the "people" cache, so message and profile images
	 * with the same tempId do not collide.
	 */
	public String saveProfileBitMapToFile(Activity activity, Bitmap bitmap,String tempId) {

		String s = null;
		try {
			FileCache fCache = new FileCache(activity, "people");
			File file = fCache.getFile(null,tempId);

			FileOutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
			s = file.getAbsolutePath();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * The path depends on the session user name, so each logged-in user gets a separate
	 * pending-message file, named "0" in their PendingMessage folder.
	 */
	public static String getPendingMSGFile (Context context){

		FileInternal fCache = new FileInternal(context, ProfileServiceManager.getUserNameInSession(context)+File.separator+"/"+"PendingMessage");
		File file = fCache.getFile(null, "0");
		String fileName = file.getAbsolutePath();
		return fileName;	
	
	}


	/**
	 * Replays saved publications. Each file in the current user's SyncData folder is read as the
	 * HashMap that the offline branch of sendToServer writes. The map is rebuilt into form pairs
	 * and posted with createPublication, passing the file to the requestor and no callback
	 * fragment.
	 */
	public static void getSyncDataFromFile(Context context) {
		try {
			FileInternal fileDirectory =  new FileInternal(context, ProfileServiceManager.getUserNameInSession(context)+File.separator+"/"+"SyncData"+"/");
			File[] dirFiles = fileDirectory.getFilesArray();
			if(dirFiles.length != 0)
			{
				for (int ii=0; ii < dirFiles.length; ii++) {
					String fileOutput = dirFiles[ii].toString();
					System.out.println(fileOutput);
					File fileName = new File(fileOutput);

					try 
					{ 
						if(fileName.exists())
						{
							// reading saved request parameters from file
							FileInputStream fis = new FileInputStream(fileName.getAbsolutePath());
							HashMap<String, String> privateNamevalue;
							try {
								ObjectInputStream ois = new ObjectInputStream(fis);
								// The cast is unchecked; a file holding another object type throws
								// ClassCastException, which skips the per-file catches and ends
								// the whole loop at the outer catch.
								privateNamevalue =(HashMap<String, String>) ois.readObject();
								ois.close();
							} finally {
								fis.close();
							}

							// Keys are copied into a list so that names and values pair up by
							// index. Field order follows the map's iteration, not the original
							// form order, and an empty map sends nothing.
							if(!privateNamevalue.isEmpty()){
								List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>();	
								ArrayList<String> keySet = new ArrayList<String>();

								for (String key : privateNamevalue.keySet()){
									keySet.add(key);
								}

								for (int i = 0; i < privateNamevalue.size(); i++) 
								{
									nameValuePairs.add(new BasicNameValuePair(keySet.get(i), privateNamevalue.get(keySet.get(i))));		
								}

								UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
								CreatePublicationPostRequestor httpGetRequest = new CreatePublicationPostRequestor("createPublication", entity, "application/x-www-form-urlencoded" ,null,fileName);
								httpGetRequest.execute();
							}
						}
					}
					catch (StreamCorruptedException e) {
						e.printStackTrace();
					}
					catch (OptionalDataException e){
						e.printStackTrace();
					}catch (FileNotFoundException e){
						e.printStackTrace();
					}
					catch (ClassNotFoundException e) {
						e.printStackTrace();
					}catch (IOException ioe) {
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Messages with an image path are sent as files, the rest as text, each as its own request in
	 * list order. An exception from any message stops the remaining ones silently, because the
	 * catch is outside the loop.
	 */
	public static void sendPendingMessage(Context context) {
		try {

			if(context != null){
				ArrayList<Message> pendingMessage = ChatServiceManager.readPendingMessages(context, -1);

				if(pendingMessage != null && pendingMessage.size()>0 ){
					for (Message message : pendingMessage) {

						if(message.getImagePath() != null && !"".equals(message.getImagePath())){
							sendFileToServer(context,message);
						}
						else{
							sendMsgToServer(context,message);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	
	}
	/**
	 * Posts a createMessage form with the text, recipient and tempMsgId, and passes the Message
	 * itself to HttpPostRequestorTask along with the request. The numeric conversation id is sent
	 * as its decimal text. An encoding failure is swallowed and nothing is sent.
	 */
	private static void sendMsgToServer(Context context, Message message) {
		try {
			List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
			nameValuePairs.add(new BasicNameValuePair("appVersion",Constants.APPVERSION));
			nameValuePairs.add(new BasicNameValuePair("publicationId",message.getPublication()));
			nameValuePairs.add(new BasicNameValuePair("uname", ProfileServiceManager.getUserNameInSession(context)));
			nameValuePairs.add(new BasicNameValuePair("text", message.getText()));
			nameValuePairs.add(new BasicNameValuePair("conversationId", ""+message.getConversationIdOnServer()));
			nameValuePairs.add(new BasicNameValuePair("toIds", message.getFriendUserName()));
			nameValuePairs.add(new BasicNameValuePair("tempMsgId", message.getTempMsgId()));
			nameValuePairs.add(new BasicNameValuePair("providerName",Constants.PROVIDER_NAME));
			nameValuePairs.add(new BasicNameValuePair("pwd", ProfileServiceManager.getUserPasswordInSession(context)));
			
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
			HttpPostRequestorTask httpGetRequest = new HttpPostRequestorTask(context,"createMessage", entity, "application/x-www-form-urlencoded",message);
			httpGetRequest.execute();

		} catch (UnsupportedEncodingException e) {

		}
	
		
	}
	
	/**
	 * Reads the image from disk, converts it with ImageUtils.getImageBase64String and posts it as
	 * createMessage with empty text. If the file is missing or decoding throws, including an Error
	 * such as running out of memory, file stays null and nothing is sent. Unlike text sends, toIds
	 * is null and providerName is left out.
	 */
	private static void sendFileToServer(Context context, Message message) {
		System.out.println("2. sendMsg"+ new Date());
		String file = null;
		UrlEncodedFormEntity entity ;

		try {
			File imgFile = new  File(message.getImagePath());
			if(imgFile.exists()){
				Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				file = ImageUtils.getImageBase64String(myBitmap);
			} 

		} 
		catch (Exception e) {
			e.printStackTrace();
		}

		catch (Error e){
			e.printStackTrace();
		}
		if(file != null){
			try {	
				Date date = new Date();
				long time = date.getTime(); 

				List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
				nameValuePairs.add(new BasicNameValuePair("appVersion",Constants.APPVERSION));
				nameValuePairs.add(new BasicNameValuePair("publicationId", message.getPublication()));
				nameValuePairs.add(new BasicNameValuePair("uname", ProfileServiceManager.getUserNameInSession(context)));
				nameValuePairs.add(new BasicNameValuePair("text", ""));
				nameValuePairs.add(new BasicNameValuePair("file", file));
				// The upload name is the current epoch milliseconds, so two sends in the same
				// millisecond get the same name.
				nameValuePairs.add(new BasicNameValuePair("fileName", ""+time));
				nameValuePairs.add(new BasicNameValuePair("toIds", null));
				nameValuePairs.add(new BasicNameValuePair("tempMsgId", message.getTempMsgId()));
				nameValuePairs.add(new BasicNameValuePair("pwd", ProfileServiceManager.getUserPasswordInSession(context)));
				nameValuePairs.add(new BasicNameValuePair("conversationId", ""+message.getConversationIdOnServer()));

				entity = new UrlEncodedFormEntity(nameValuePairs);
				HttpPostRequestorTask httpGetRequest = new HttpPostRequestorTask(context,"createMessage", entity, "application/x-www-form-urlencoded",message);
				httpGetRequest.execute();

				System.out.println("3. sendMsg"+ new Date());		

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
	
	}

	/**
	 * Opens MessagesTrailFragment in the main frame with friendName as its title. A real
	 * conversation id is passed as is; a null or "0" id is sent as "0" together with fromIds set
	 * to the friend's user name.
	 */
	public void doneWithConversationId(String conversationId, String friendName, String friendUserName) 
	{

		MessagesTrailFragment fragment =new MessagesTrailFragment();
		Bundle bundle=new Bundle();
		if(conversationId != null && !("0").equals(conversationId))
		{
			bundle.putString("ConversationId", conversationId);
		}
		else
		{
			bundle.putString("ConversationId","0");
			bundle.putString("fromIds" , friendUserName);
		}
		bundle.putString("Title" , friendName);
		fragment.setArguments(bundle);
		FragmentControl.replaceFragment(this.getSherlockActivity(),fragment, R.id.frameBhramar);
		
		
	}
	/**
	 * Posts deleteMessage with the message id and session credentials, and
	 * DeleteConversationPostRequestor reports back to baseFragment. baseFragment must be attached,
	 * because getActivity() is used to read the session.
	 */
	public void deleteMessageFromServer(String messageId, BaseFragment baseFragment) 
	{
		
		try {
			List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>();	
			nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
			nameValuePairs.add(new BasicNameValuePair("appVersion",Constants.APPVERSION));
			nameValuePairs.add(new BasicNameValuePair("msgId" ,messageId));			

			nameValuePairs.add(new BasicNameValuePair("uname", ProfileServiceManager.getUserNameInSession(baseFragment.getActivity().getApplicationContext())));
			nameValuePairs.add(new BasicNameValuePair("pwd", ProfileServiceManager.getUserPasswordInSession(baseFragment.getActivity().getApplicationContext())));

		


			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
			DeleteConversationPostRequestor reportSpam = new DeleteConversationPostRequestor("deleteMessage", entity, "application/x-www-form-urlencoded" ,baseFragment);
			reportSpam.execute();		

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	public View setDateView(LayoutInflater inflater,String date)
	{
		
		// Inflating with a null parent means layout parameters from the XML root are not applied
		// until the view is added to a list.
		View view = inflater.inflate(R.layout.list_date, null);	
		RelativeLayout layout1 = (RelativeLayout)view.findViewById(R.id.layout);

		TextView textViewTotal = (TextView)view.findViewById(R.id.textViewTotal);
		textViewTotal.setText(date);

		view.setVisibility(View.VISIBLE);
		layout1.setVisibility(View.VISIBLE);
		textViewTotal.setVisibility(View.VISIBLE);

		// A colour int of 0 has zero alpha, so the row background is fully transparent.
		layout1.setBackgroundColor(0);
		return view;
	}
	/**
	 * Writes the map with Java serialization inside gzip, replacing any existing file;
	 * readHashMapFromFile expects exactly this layering. A null map or name writes nothing. If
	 * Update or any of its fields cannot be serialized, a NotSerializableException is caught here
	 * as an IOException and printed, which can leave a partial file.
	 */
	public static void writeHashMapToFile(HashMap<String, ArrayList<Update>> datewiseUpdates,String fileName) {
		if(datewiseUpdates != null && fileName != null)
		{
			
			GZIPOutputStream gzos=null;
			OutputStream myOutput= null;
			try {
			    
			    myOutput = new BufferedOutputStream (new FileOutputStream(fileName));
			    gzos = new GZIPOutputStream(myOutput);
		    	ObjectOutputStream oos= new ObjectOutputStream(gzos);
		    	oos.writeObject(datewiseUpdates);
		    	// Closing the gzip stream writes its trailer; without that trailer the reader
		    	// fails at end of stream. The finally block closes the streams again, which has no
		    	// further effect once they are closed.
		    	gzos.close();
			} 

			catch (FileNotFoundException e)	{
			    e.printStackTrace();
			}

			catch (IOException e) {
			    e.printStackTrace();
			}

			finally{
				try {
					if(gzos != null){
						gzos.close();
					}
					if(myOutput != null){
						myOutput.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}
	/**
	 * Returns null when the file is missing, unreadable or fails to read, so callers must treat
	 * null as no cached data. A file holding something other than a HashMap throws an uncaught
	 * ClassCastException, while wrong element types only show up when entries are used.
	 */
	public static HashMap<String, ArrayList<Update>> readHashMapFromFile(File fileName)
	{
		HashMap<String, ArrayList<Update>> datewiseUpdates = null;

		InputStream inputStream = null;
		GZIPInputStream gzis= null;
		try {
			if (!fileName.exists())
			{
				return datewiseUpdates;
			}
			
			if(fileName.canRead())
			{
				inputStream = new BufferedInputStream (new FileInputStream(fileName.getAbsolutePath()));
				gzis = new GZIPInputStream(inputStream);
				ObjectInputStream ois= new ObjectInputStream(gzis);
				datewiseUpdates = (HashMap<String, ArrayList<Update>>) ois.readObject();
			}
		}
		catch(StreamCorruptedException e)
		{
			e.printStackTrace();
		}
		catch (OptionalDataException e)
		{
			e.printStackTrace();
		}catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		}catch (IOException ioe) 
		{
		  ioe.printStackTrace();	
		}

		finally{
			try {
				if(gzis != null){
					gzis.close();
				}
				if(inputStream != null){
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return datewiseUpdates;
	}
	/**
	 * Reader paired with writeTestimonialToFile, with the same gzip and serialization layering. It
	 * returns null on a missing, unreadable or corrupt file.
	 */
	public static ArrayList<Update> readTestimonialFromFile(File fileName) 
	{
		ArrayList<Update> datewiseUpdates = null;
		InputStream inputStream = null;
		GZIPInputStream gzis= null;
		try {
			if (!fileName.exists())
			{
				return datewiseUpdates;
			}

			if(fileName.canRead())
			{
				inputStream = new BufferedInputStream (new FileInputStream(fileName.getAbsolutePath()));
				gzis = new GZIPInputStream(inputStream);
				ObjectInputStream ois= new ObjectInputStream(gzis);
				datewiseUpdates = (ArrayList<Update>) ois.readObject();

			}
		}
		catch(StreamCorruptedException e)
		{
			
			e.printStackTrace();
		}
		catch (OptionalDataException e)
		{
			e.printStackTrace();

		}catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			
		}
		catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		}catch (IOException ioe) 
		{
			
			ioe.printStackTrace();	
		}
		finally{
			try {
				if(gzis != null){
					gzis.close();

				}
				if(inputStream != null){
					inputStream.close();

				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return datewiseUpdates;
	}


	/**
	 * Same format as writeHashMapToFile but for a flat list; null input or name writes nothing,
	 * and an existing file is replaced.
	 */
	public static void writeTestimonialToFile(ArrayList<Update> datewiseUpdates, String fileName) 
	{
		if(datewiseUpdates != null && fileName != null)
		{
		
			GZIPOutputStream gzos=null;
			OutputStream myOutput= null;
			try {
			    
			    myOutput = new BufferedOutputStream (new FileOutputStream(fileName));
			    gzos = new GZIPOutputStream(myOutput);
		    	ObjectOutputStream oos= new ObjectOutputStream(gzos);
		    	oos.writeObject(datewiseUpdates);
		    	gzos.close();
			} 

			catch (FileNotFoundException e)	{
			    e.printStackTrace();
			}

			catch (IOException e) {
			    e.printStackTrace();
			}

			finally{
				try {
					if(gzos != null){
						gzos.close();
					}
					if(myOutput != null){
						myOutput.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}
	/**
	 * Delegates to ChatServiceManager.readConversations with the same arguments.
	 */
	public static ArrayList<Message> readConversations(Context activity, int conversationId) 
	{
		return ChatServiceManager.readConversations(activity, conversationId);		
	}
}
