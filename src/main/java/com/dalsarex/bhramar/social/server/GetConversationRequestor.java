/*
 * Asks the server for a conversation id for one friend and passes it, with that friend's name and
 * user name, to the fragment's doneWithConversationId. One constructor takes the friend from a
 * Message and the other from a Friend. Each constructor sets only its own field, which decides the
 * branch used in onPostExecute. The wait dialog is shown during construction and dismissed on
 * every path through onPostExecute.
 */
package com.dalsarex.bhramar.social.server;

import android.app.ProgressDialog;

import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.social.model.Friend;
import com.dalsarex.bhramar.utils.jsonManagement.HttpGetRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class GetConversationRequestor extends HttpGetRequestorTask{
	private ProgressDialog pDialog;
	BaseFragment baseFragment ;
	Message message ;
	Friend friend;
	public GetConversationRequestor(BaseFragment fragment, String url,Message message) {
		super(fragment.getActivity(), url,false);
		this.baseFragment = fragment;
		this.message = message;
		pDialog = new ProgressDialog(fragment.getActivity());
		_onCreateDialog();
	}
	private void _onCreateDialog()
	{
		pDialog.setMessage("Please Wait..");
		pDialog.setIndeterminate(false);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setCancelable(true);
		// The dialog is shown as soon as the requestor is constructed, not in onPreExecute.
		pDialog.show();
	}
	public GetConversationRequestor(BaseFragment fragment, String url,Friend friend) {
		super(fragment.getActivity(), url,false);
		this.baseFragment = fragment;
		this.friend = friend;
		pDialog = new ProgressDialog(fragment.getActivity());
		_onCreateDialog();
	}
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(result != null){
			try {
				// A response without "conversationId" throws JSONException. The fragment is then
				// not called, but finally still dismisses the dialog.
				String conversationId = result.getString("conversationId");
				// Only the message-based constructor sets message, so this branch covers that
				// constructor and the next covers the Friend one.
				if(baseFragment != null && message != null){
					baseFragment.doneWithConversationId(conversationId,message.getFriendName(),message.getFriendUserName());
				}else if(baseFragment != null && friend != null){	
					baseFragment.doneWithConversationId(conversationId,friend.getFriendName(),friend.getUserName());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				if(pDialog != null)
				{
					pDialog.dismiss();
				}
			}
		}else if(pDialog != null){
			pDialog.dismiss();
		}
	}


}
