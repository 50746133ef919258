/*
 * An AsyncTask that takes one of two paths depending on whether it was given a message. With a
 * message, doInBackground calls writeFile and yields null; without one, it returns readFile's
 * list. onPostExecute then wakes any threads waiting on the fileName string's monitor, unless the
 * task came from a ConversationsOnAPostFragment and produced a non-null list. getAllCOPMessages
 * copies the messages held by the first fragment tagged "ConversationsOnAPostFragment" in the
 * captured activity.
 */
package com.dalsarex.bhramar.chat.server;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.chat.ui.ConversationsOnAPostFragment;
import com.dalsarex.bhramar.updates.model.UpdateInterface;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.File;
import java.util.ArrayList;

public class AsyncReadWriteMsgFile extends
		AsyncTask<Void, Void, ArrayList<Message>> {

	
	BaseFragment baseFragment;

	private Message message;
	private String fileName;
	long isTime;
	ArrayList<UpdateInterface> arrayListAll = null;
	FragmentActivity fragmentActivity;

	public AsyncReadWriteMsgFile(BaseFragment baseFragment, Message message,
			ArrayList<UpdateInterface> arrayListAll, String fileName,
			File file, String postId) {
		this.message = message;
		this.fileName = fileName;
		this.arrayListAll = arrayListAll;
		this.baseFragment = baseFragment;
		// Dereferences baseFragment straight away, so it must be non-null. Capturing the activity
		// here lets getAllCOPMessages use it later.
		fragmentActivity = baseFragment.getActivity();
	}

	@Override
	protected void onPreExecute() {
		isTime = System.currentTimeMillis();
	}

	@Override
	protected ArrayList<Message> doInBackground(Void... params) {
		// A non-null message selects the write path and a null one selects the read path.
		if (message != null) {
			writeFile();
			return null;
		} else {

			return readFile();
		}
	}

	@Override
	protected void onPostExecute(ArrayList<Message> arrayListNexts) {

		// The write path always returns null, so it always reaches the notify branch.
		if (baseFragment != null
				&& baseFragment instanceof ConversationsOnAPostFragment
				&& arrayListNexts != null) {

		} else {
			try {
				// wake up any thread waiting on this file name
				if (fileName != null) {
					// notifyAll needs the monitor of the very same String instance, so waiters
					// must synchronize on that object and not on an equal copy. Otherwise
					// IllegalMonitorStateException is thrown and caught below.
					synchronized (fileName) {
						fileName.notifyAll();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void writeFile() {
	}

	private ArrayList<Message> readFile() {
		ArrayList<Message> arrayListMSG = null;
		if (baseFragment != null) {

		}
		return arrayListMSG;
	}

	/**
	 * Returns null when there is no activity, an empty list when no fragment has the tag, and
	 * otherwise the messages of the first tagged fragment.
	 */
	public ArrayList<Message> getAllCOPMessages() {
		ArrayList<Message> arrayListAll = null;
		if (fragmentActivity != null) {

			try {
				arrayListAll = new ArrayList<Message>();
				for (Fragment fragment : fragmentActivity
						.getSupportFragmentManager().getFragments()) {

					try {
						// A null entry in the fragment list throws here. The catch below then
						// skips that entry.
						fragment.getTag();
						if (!"ConversationsOnAPostFragment"
								.equals(fragment.getTag())) {
							continue;
						}
						ConversationsOnAPostFragment chatHomeFragment = (ConversationsOnAPostFragment) fragment;
						arrayListAll.addAll(chatHomeFragment.arrayListMessages);
						break;
					} catch (NullPointerException e) {
						continue;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return arrayListAll;

	}

}
