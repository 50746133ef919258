/*
 * Shows the comments on one publication and lets the user post a new one. The publication id comes
 * from the "pubId" argument, and the user name and password come from the session; together they
 * build every "viewCommentsForPublication" query, which asks for the newest count comments.
 * Pulling to refresh and loading more each raise count by 10 and fetch again. Each response
 * reaches onTaskComplete, which rebuilds the list and ends whichever gesture the
 * isLoading/isRefreshing flags mark. A post goes out through CreateComment, and a 200 or 201 reply
 * to onTaskCompleteCreateComment triggers a fresh fetch.
 */
package com.dalsarex.bhramar.updates.ui;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Comment;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.server.CreateCommentPostRequestor;
import com.dalsarex.bhramar.updates.server.ViewCommentGetRequester;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.uiManagement.ui.PullAndLoadListView;
import com.dalsarex.bhramar.utils.uiManagement.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class CommentFragment extends CommentBaseFragment implements View.OnClickListener{
	private PullAndLoadListView listViewComments = null;
	private Button button_post;
	private EditText comment_edit_text;
	/**
	 * Set to this fragment in onCreate and passed to each ViewCommentGetRequester as the object
	 * that receives onTaskComplete.
	 */
	private CommentFragment activity;
	private String cmtText;
	private String coomentPostedName;
	private Update update;
	private int spamStatus;
	private long pubId;
	private String uname, password;
	private CommentFragment commentFragment;
	private ArrayList<String> reportedUsers;
	/**
	 * Size of the comment window asked of the server: it starts at 20 and grows by 10 per refresh
	 * or load-more, so one pull and one load-more make it 40.
	 */
	private int count = 20; 
	/**
	 * These two flags record which list gesture is waiting for a response, so onTaskComplete can
	 * end the matching spinner.
	 */
	boolean isLoading = false;
	boolean isRefreshing = false;
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_comment, container, false);
		listViewComments = (PullAndLoadListView)view.findViewById(R.id.listViewComments);
		button_post = (Button)view.findViewById(R.id.buttonPost);
		button_post.setOnClickListener(CommentFragment.this);
		// The Post button starts gray; the text watcher added in onResume turns it black once
		// there is non-blank text.
		button_post.setTextColor(getResources().getColor(R.color.gray_1));
		comment_edit_text = (EditText)view.findViewById(R.id.editTextComment);
		reportedUsers = new ArrayList<String>();
		// The credentials are read here, before onResume runs, because every query and post below
		// needs them.
		uname = ProfileServiceManager.getUserNameInSession(getActivity());
		password = ProfileServiceManager.getUserPasswordInSession(getActivity());
		
		return view;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try{
			
			FragmentControl.setTitle(getSherlockActivity(), "Comments");
			commentFragment = this;
			
			
			Bundle arg = getArguments();
			if (arg != null) {
				pubId = arg.getLong("pubId", 0);
				
				// A pubId of 0 is the default when the argument is missing, and then nothing is
				// fetched.
				if(pubId!=0){
					// Uri.encode escapes the credentials for the query string, while pubId and
					// count are numbers appended as they are.
					String remoteJsonUrl = "uname="+Uri.encode(uname)+"&pwd="+Uri.encode(password)+"&pubId="+pubId+"&count="+count+"&appKey="+Constants.APPKEY_ANDROID;
					ViewCommentGetRequester getRequester = new ViewCommentGetRequester(activity, "viewCommentsForPublication",true);
	 				getRequester.execute(remoteJsonUrl);
				}
			}
			comment_edit_text.addTextChangedListener(new TextWatcher(){

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String cmtText = comment_edit_text.getText().toString().trim();
					if(cmtText !=null){
						// The text is trimmed first, so input made only of spaces keeps the button
						// unclickable and gray.
						if(cmtText.length()!=0 && !"".equals(cmtText)){
							button_post.setClickable(true);
							button_post.setTextColor(Color.BLACK);
						}else{
							button_post.setClickable(false);
							button_post.setTextColor(getResources().getColor(R.color.gray_1));
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {}
				
			});
	  		
	  		listViewComments.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					// A refresh does not fetch a separate page: it asks for a larger window, and
					// the response replaces the whole list.
					count = count + 10;
					String remoteJsonUrl = "uname="+Uri.encode(uname)+"&pwd="+Uri.encode(password)+"&pubId="+pubId+"&count="+count+"&appKey="+Constants.APPKEY_ANDROID;
					ViewCommentGetRequester getRequester = new ViewCommentGetRequester(activity, "viewCommentsForPublication",true);
	 				getRequester.execute(remoteJsonUrl);
	 				isRefreshing = true;
			
				}
			});
	  		
	  		listViewComments.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					count = count + 10;
					String remoteJsonUrl = "uname="+Uri.encode(uname)+"&pwd="+Uri.encode(password)+"&pubId="+pubId+"&count="+count+"&appKey="+Constants.APPKEY_ANDROID;
					ViewCommentGetRequester getRequester = new ViewCommentGetRequester(activity, "viewCommentsForPublication",true);
	 				getRequester.execute(remoteJsonUrl);
	 				isLoading = true;
				}
	  		});
	  		
	  		listViewComments.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
			});
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}
	@Override
	public void onTaskComplete(ArrayList<?> topicList){
		try{
			// The Update of the first comment is kept in update; an empty result leaves the
			// previous value in place.
			super.onTaskComplete(topicList);
			if (topicList != null && !topicList.isEmpty()) {
				Comment comment = new Comment();
				comment = (Comment) topicList.get(0);
				update = comment.getUpdate();
			}
				
			ArrayList<Comment> commentList = (ArrayList<Comment>) topicList;
			// A new adapter is built for each response, so the list always shows exactly the
			// latest result.
			CommentAdopter adaptor = new CommentAdopter(getActivity(), R.id.listViewComments, commentList);
			listViewComments.setAdapter(adaptor);
	 			
			// After a load-more the list jumps to the last item (30 comments select position 29);
			// after a refresh it keeps its position; any other fetch, such as the first load or a
			// reload after posting, also jumps to the end.
			if (isLoading) {
				listViewComments.setSelection(commentList.size() - 1);
				listViewComments.onLoadMoreComplete();
				isLoading = false;
			} else if (isRefreshing) {
				listViewComments.onRefreshComplete();
				isRefreshing = false;
			} else {
				listViewComments.setSelection(commentList.size() - 1);
				listViewComments.onRefreshComplete();
			}
	 			
			adaptor.notifyDataSetChanged();
		}catch(Exception e){
			
		}
	}

	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
			
			case R.id.buttonPost:
				
				cmtText = comment_edit_text.getText().toString().trim();
				if(cmtText !=null && !"".equals(cmtText)){
					// Breaking out here keeps the typed text, so the user can retry once
					// connected.
					if (!NetworkConnection.isNetworkConnected(getActivity())) {
						Toast.makeText(getActivity().getApplicationContext(), R.string.alert_no_connection, Toast.LENGTH_LONG).show();
						break;
					}
					Constants.hideSoftKeyboard(getActivity());
					// The button is disabled before the request starts, and clearing the field at
					// the end fires the watcher, which keeps it disabled until new text is typed.
					button_post.setClickable(false);
					button_post.setTextColor(getResources().getColor(R.color.gray_1));
					CreateComment(uname, password, pubId, cmtText, "1", getActivity(), this);
					comment_edit_text.setText("");
				}
				
				break;
		}
			} catch( Exception e){
				
				e.printStackTrace();
			}catch (Error e) {
				e.printStackTrace();
			}
	}
	
	public void onTaskCompleteCreateComment(int resCode, String jsonResponse) {
		
		// Only 200 and 201 count as success; the reload uses the current count, so the new comment
		// shows within the same window size.
		if(resCode==200 || resCode==201){
			String remoteJsonUrl = "uname="+Uri.encode(uname)+"&pwd="+Uri.encode(password)+"&pubId="+pubId+"&count="+count+"&appKey="+Constants.APPKEY_ANDROID;
			ViewCommentGetRequester getRequester = new ViewCommentGetRequester(activity,"viewCommentsForPublication" ,true);
			getRequester.execute(remoteJsonUrl);
		}
		
	}
	/**
	 * Sends the comment as a URL-encoded form POST named "createComment"; the network is checked
	 * again, and when offline nothing is sent and no callback follows.
	 */
	public void CreateComment(String uname, String pwd, long pubId,String text,String postedAs, Activity activity, Fragment frag){
		
		try {
			if( NetworkConnection.isNetworkConnected(activity)){
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(); 
				nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
				nameValuePairs.add(new BasicNameValuePair("appVersion", Constants.APPVERSION));
				nameValuePairs.add(new BasicNameValuePair("uname", uname)); 
				nameValuePairs.add(new BasicNameValuePair("pwd", pwd));
				nameValuePairs.add(new BasicNameValuePair("pubId", ""+pubId));
				nameValuePairs.add(new BasicNameValuePair("postedAs",postedAs));
				nameValuePairs.add(new BasicNameValuePair("text", text));
				nameValuePairs.add(new BasicNameValuePair("providerName",Constants.PROVIDER_NAME));
				// The form is encoded as UTF-8 so that non-ASCII comment text reaches the server
				// intact; an encoding failure ends in the catch below.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				
				CreateCommentPostRequestor createOrder = new CreateCommentPostRequestor("createComment",entity,"application/x-www-form-urlencoded",activity, frag);
				createOrder.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
