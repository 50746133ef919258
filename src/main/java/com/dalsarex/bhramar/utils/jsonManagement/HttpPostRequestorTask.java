/*
 * Sends one HTTP request on a background thread and, once it ends, records the server's reply
 * against a chat Message. doInBackground sends a POST when the task was given a body and a GET
 * otherwise. In both cases it builds the URL from SettingFragment's host and base path plus this
 * task's path, and stores the status and body in resCode and responseText. onPostExecute runs on
 * the UI thread and acts only on a 200 or 201 with a body. With a MessagesTrailFragment or
 * DetailFragment it parses the reply and hands the values to that fragment. With no fragment but a
 * context and message, it parses on a new thread and then reloads the visible chat screen.
 */
package com.dalsarex.bhramar.utils.jsonManagement;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.chat.server.ChatServiceManager;
import com.dalsarex.bhramar.chat.ui.ConversationsOnAPostFragment;
import com.dalsarex.bhramar.chat.ui.MSG_STATUS;
import com.dalsarex.bhramar.chat.ui.MessagesTrailFragment;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.profile.ui.SettingFragment;
import com.dalsarex.bhramar.updates.ui.DetailFragment;
import com.dalsarex.bhramar.utils.common.NotificationHelper;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpPostRequestorTask extends
		AsyncTask<String, Integer, Void> {

	protected ProgressDialog dialog;

	protected int resCode;

	protected String responseText;

	/**
	 * Starts true, and every constructor clears it when the entity is null, so a null body turns
	 * the request into a GET that takes its query from the first execute argument.
	 */
	protected boolean isPost = true;
	private String path = null;
	protected StringEntity entity;
	protected String contentType;
	private Context context;
	private Message message;
	private BaseFragment baseFragment = null;

	public String getResponseText() {
		return this.responseText;
	}

	public int getResCode() {
		return this.resCode;
	}

	/**
	 * Has no fragment, so with a context and message a successful reply takes the
	 * background-thread path in onPostExecute.
	 */
	public HttpPostRequestorTask(Context context, String path,
			StringEntity entity, String contentType, Message message) {
		this.path = path;
		this.entity = entity;
		this.contentType = contentType;
		this.context = context;
		this.message = message;
		if (entity == null) {
			isPost = false;
		}
	}

	/**
	 * The fragment passed here picks the branch in onPostExecute: MessagesTrailFragment and
	 * DetailFragment are told of the sent message, and any other type gets nothing.
	 */
	public HttpPostRequestorTask(BaseFragment baseFragment, Context context, Message message,
			String path, StringEntity entity, String contentType) {
		this.path = path;
		this.entity = entity;
		this.contentType = contentType;
		this.baseFragment = baseFragment;
		this.context = context;
		this.message = message;
		if (entity == null) {
			isPost = false;
		}
	}

	/**
	 * Leaves context, message and fragment null, so onPostExecute does nothing with the reply;
	 * callers read it through getResCode and getResponseText.
	 */
	public HttpPostRequestorTask(String path, StringEntity entity,
			String contentType) {
		this.path = path;
		this.entity = entity;
		this.contentType = contentType;
		if (entity == null) {
			isPost = false;
		}
	}

	/**
	 * The only constructor that builds a ProgressDialog; onPostExecute dismisses it if it is
	 * showing.
	 */
	public HttpPostRequestorTask(String path, StringEntity entity,
			String contentType, Context context) {
		this.path = path;
		this.entity = entity;
		this.contentType = contentType;
		this.context = context;
		if (entity == null) {
			isPost = false;
		}
		if (context != null) {
			dialog = new ProgressDialog(context);
			dialog.setCancelable(true);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(String... uri) {
		try {
			String restUrl = null;
			HttpRequestBase httpRequest;
			if (isPost) {
				// The multi-argument URI constructor quotes characters that are illegal in a path,
				// so the path and base need not be pre-encoded.
				restUrl = new URI("http", SettingFragment.hostUrl,
						SettingFragment.baseUrl + path, null, null).toURL()
						.toString();
				Log.e("Post Url ************)", "Url is : -" + restUrl);
				httpRequest = new HttpPost(restUrl);
				((HttpPost) httpRequest).setEntity(entity);
				httpRequest.setHeader("Content-type", contentType);
			} else {
				// uri[0] becomes the query string, so a GET needs at least one execute argument;
				// with none the index throws, the catch below swallows it, and resCode stays 0.
				restUrl = new URI("http", SettingFragment.hostUrl,
						SettingFragment.baseUrl + path, uri[0], null).toURL()
						.toString();
				httpRequest = new HttpGet(restUrl);
				System.out.println(restUrl);
			}

			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse httpResponse = client.execute(httpRequest);
			resCode = httpResponse.getStatusLine().getStatusCode();
			Log.e("resCode", "resCode" + resCode);
			responseText = EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void unused) {
		super.onPostExecute(unused);

		String[] keyTime = null;
		try {
			if (context != null && dialog != null)
				if (dialog.isShowing())
					dialog.dismiss();

			if (responseText != null && (resCode == 200 || resCode == 201)) {
				if (baseFragment != null && baseFragment instanceof MessagesTrailFragment) {
					keyTime = updateMessageIDonDatabases(context, message,
							responseText);
					// keyTime is null when a reply part lacked an '='. The fragment must still be
					// attached, since getActivity is null once it is detached.
					if (baseFragment.getActivity() != null && keyTime != null && keyTime.length > 0) {
						MessagesTrailFragment messageFragment = ((MessagesTrailFragment) baseFragment);
						messageFragment.doneWithMessageSent(keyTime);
					}
				} else if (baseFragment != null && baseFragment instanceof DetailFragment) {
					keyTime = updateMessageIDonDatabases(context, message, responseText);
					if(baseFragment.getActivity() != null && keyTime != null && keyTime.length > 0) {
						DetailFragment messageFragment = ((DetailFragment)baseFragment);
						messageFragment.doneWithMessageSent(keyTime);
					}
				} else if (baseFragment == null && context != null
						&& message != null
						&& (resCode == 200 || resCode == 201)) {
					// Parsing and saving run off the UI thread here because no fragment is waiting
					// to be told.
					updateMessageForPending(context, message, responseText);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateMessageForPending(final Context context,
			final Message message, final String responseText) {

		try {

			// Holds the final parameters through the local class, so the new thread sees the same
			// context, message and reply.
			class MyThread implements Runnable {
				@Override
				public void run() {
					if (responseText != null
							&& !"Invalid conversation".equals(responseText)) {
						try {
							updateMessageIDonDatabases(context, message,
									responseText);
							if (context != null) {
								reloadScreen(context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			MyThread runnable = new MyThread();
			Thread thread = new Thread(runnable);
			thread.start();

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Expects a comma-separated reply of key=value parts and keeps the text after the first '=' of
	 * each. For "a=5,b=42,c=900" it returns ["5","42","900"], and the message gets server id 42
	 * and created date 900. A part without '=' makes the whole call return null, and a reply of
	 * "Invalid conversation" returns three nulls.
	 */
	private String[] updateMessageIDonDatabases(Context context,
			Message message, String responseText) {

		String[] msgidKeyTime = new String[3];
		if (responseText != null && !("Invalid conversation".equals(responseText))) {
			try {
				if (context != null && message != null) {
					String[] split = responseText.split(",");
					try {
						if (split.length >= 1 && split[0] != null) {
							String string1 = split[0].split("=")[1];
							msgidKeyTime[0] = string1;
						}
						if (split.length >= 2 && split[1] != null) {
							String string2 = split[1].split("=")[1];
							msgidKeyTime[1] = string2;
							// A non-numeric value throws here and returns null before the status
							// is set, so the message is not marked SENT.
							message.setMessageIdOnServer(Long
									.parseLong(string2));
						}
						if (split.length >= 3 && split[2] != null) {
							String string3 = split[2].split("=")[1];
							msgidKeyTime[2] = string3;
							message.setServerCreatedDate(Long.parseLong(string3));
						}

					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}

					// Runs even when the reply had fewer than three parts, so the message is
					// marked SENT with only the fields that were present.
					message.setMsgStatus(MSG_STATUS.SENT);
					ChatServiceManager.updateMessageIdOnServer(context, message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return msgidKeyTime;
	}

	/**
	 * Works only for a logged-in user. getRunningTasks(1) returns at most one task, so the loop
	 * runs at most once, and a reload happens only when the app is in the foreground.
	 */
	private void reloadScreen(final Context context) {
		if (ProfileServiceManager.isUserInSession(context)) {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// The first in the list of RunningTasks is always the foreground
			// task.
			List<ActivityManager.RunningTaskInfo> alltasks = am.getRunningTasks(1);
			try {
				for (ActivityManager.RunningTaskInfo aTask : alltasks) {
					String activeFragment = FragmentControl
							.getActiveFragmentTag(HomeActivity.getInstance());
					// The tag comes from HomeActivity's current instance, not from the task entry,
					// so it reflects whatever fragment that activity last showed.
					if (NotificationHelper.isAppInForeground(context)
							&& activeFragment != null
							&& (activeFragment
									.equals("MessagesTrailFragment") || activeFragment
									.equals("ConversationsOnAPostFragment") || activeFragment
									.equals("DetailFragment"))) {

						if (activeFragment.equals("MessagesTrailFragment")) {
							MessagesTrailFragment.onReload(context, true);
						} else if (activeFragment.equals("DetailFragment")) {
							DetailFragment.onReload(context, true);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@SuppressWarnings("deprecation")
	private void updateScreen() {

		try {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// The first in the list of RunningTasks is always the foreground
			// task.
			List<ActivityManager.RunningTaskInfo> alltasks = am.getRunningTasks(1);
			for (ActivityManager.RunningTaskInfo aTask : alltasks) {

				if (aTask.topActivity.getClassName().equals(
						"com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity")) {

					String activeFragment = FragmentControl
							.getActiveFragmentTag(HomeActivity.getInstance());
					if (activeFragment != null
							&& activeFragment
									.equals("ConversationsOnAPostFragment")) {

						ConversationsOnAPostFragment.onReload(context);
					}
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

}
