/*
 * Shows the signed-in user's update conversations in a pull-to-refresh, load-more list, with a
 * placeholder image while the list is empty. Each resume first checks for friends or group
 * providers: with neither, it offers a dialog to search for friends, and otherwise it starts a
 * server request through MessageHttpGetRequestorTask. The task calls back onTaskComplete, which
 * swaps in a new adapter while keeping the scroll position. The count field sets how many items
 * each request asks for, while size and isMoreUpdate decide whether load-more keeps asking. Typing
 * in the action-bar search filters the current adapter.
 */
package com.dalsarex.bhramar.chat.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SearchView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.chat.server.MessageHttpGetRequestorTask;
import com.dalsarex.bhramar.group.model.Provider;
import com.dalsarex.bhramar.group.server.GroupServiceManager;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.social.data.FriendDataManager;
import com.dalsarex.bhramar.social.model.Friend;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NotificationHelper;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.dalsarex.bhramar.utils.swipeui.SlidingMenu;
import com.dalsarex.bhramar.utils.uiManagement.ui.PullAndLoadListView;
import com.dalsarex.bhramar.utils.uiManagement.ui.PullToRefreshListView;

import java.util.ArrayList;

public class ChatFragment extends BaseFragment {
	private Message message;
	private PullAndLoadListView listResult;
	private CustomUpdateMessageAdapter customUpdateMessageAdapter;
	private ArrayList<Message> arrayListMessages;
	private ChatFragment chatFragment;
	private ImageView iv;
	/**
	 * Number of items requested from the server. It starts at 10 and only grows, by 5 for each
	 * load-more in pullToLoad.
	 */
	private int count = 10;
	/**
	 * Item count of the last non-empty result. It is reset to 0 before a fresh load so that load's
	 * result always counts as new.
	 */
	private int size = 0;
	/**
	 * Cleared when a load returns as many items as the one before, after which load-more gestures
	 * just close the footer.
	 */
	private boolean isMoreUpdate = true;
	/**
	 * Read and written by CustomUpdateScheduleAdapter's filter: its no-results toast shows only
	 * while this is 0, and a non-empty filter result sets it back to -1.
	 */
	private int isSomethingNew = -1;
	public int getIsSomethingNew() {
		return isSomethingNew;
	}

	public void setIsSomethingNew(int isSomethingNew) {
		this.isSomethingNew = isSomethingNew;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(
					R.layout.activity_view_messages_to_me, container,
					false);
			listResult = (PullAndLoadListView) view.findViewById(R.id.listMsg);
			iv =((ImageView)view.findViewById(R.id.imageViewFrnds));
			// Kept so the anonymous refresh listener in onResume can pass this fragment as the
			// task's callback target.
			chatFragment = this;

		} catch (Exception e) {
			e.printStackTrace();
			view = null;
		}
		return view;
	}

	private void inviteBhramarFriends() {
		ArrayList<Friend> arrayListFrnd = new ArrayList<Friend>();
		arrayListFrnd = FriendDataManager.readAllFriendsOfBhramar(getActivity()
				.getApplicationContext(), ProfileServiceManager.getUserIdInSession(getActivity()
						.getApplicationContext()));
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ArrayList<Provider> groupProviders = GroupServiceManager.getCurrentUserGroupProviders(
				getActivity().getApplicationContext());
		// The no-friends dialog appears only when both the friend list and the group provider list
		// are null or empty; having either one starts a normal load.
		if ((arrayListFrnd == null || arrayListFrnd.isEmpty())&&(groupProviders == null || groupProviders.isEmpty())) {
			dialog.setContentView(R.layout.dialog_no_friends_for_chat);
			inItDialog(dialog);

			dialog.show();
		} else {
			// Passing count itself keeps pullToLoad from growing the page size, so the first load
			// asks for the current count.
			size = 0;
			pullToLoad(count);
		}
	}
	private void inItDialog(final Dialog d) {
		Button buttonYes = (Button) d.findViewById(R.id.buttonYes);
		Button buttonNo = (Button) d.findViewById(R.id.buttonNo);

		buttonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Yes opens the friend search screen in the main frame, and No falls back to the
				// empty-list placeholder.
				FragmentControl.replaceFragment(getSherlockActivity(), "SearchBhramarFriendsFragment", R.id.frameBhramar);
				d.dismiss();
			}
		});
		buttonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				showDemo();
			}
		});

	}
	private void listViewOnClick(){
		listResult.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				try {
					message = (Message)listResult.getItemAtPosition(pos);
					if(message != null) {
						if (pos != -1) {
							int count = listResult.getCount();
						}
					}
				} catch (Exception e) {

				}

			}
		});

	}
	@Override
	public void onResume() {
		super.onResume();
		setHasOptionsMenu(true);
		FragmentControl.setTitle(getSherlockActivity(), "Home");
		// Runs on every resume, so returning to the screen either reloads the list or shows the
		// no-friends dialog again.
		inviteBhramarFriends();
		if(listResult.getCount()<=0)
		{
			listResult.setVisibility(View.GONE);
			iv.setVisibility(View.VISIBLE);
		}
		listViewOnClick();
		// Load-more always passes 5, which differs from count (at least 10), so each accepted
		// gesture widens the request by 5.
		listResult.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

			public void onLoadMore() {
				if(isMoreUpdate)
				{pullToLoad(5);}
				else
				{listResult.onLoadMoreComplete();}
			}
		});



		listResult.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				String uname = ProfileServiceManager.getUserNameInSession(getActivity()
						.getApplicationContext());
				NotificationHelper.CancelNotification(getActivity().getApplicationContext(), 102);
				if(uname != null)
				{
					String remoteJsonUrl = "toId="
							+ Uri.encode(uname) + "&count=" +count+"&appKey="+Constants.APPKEY_ANDROID;
					MessageHttpGetRequestorTask msgRequestorTask = new MessageHttpGetRequestorTask(
							getActivity().getApplicationContext(),
							"viewUpdatesHavingConversations", chatFragment);
					// Resetting size makes the refreshed result count as new, so load-more is
					// enabled again after a refresh.
					size = 0;
					msgRequestorTask.execute(new String[] { remoteJsonUrl });
				}
			}
		});
	}
	private void pullToLoad(int _count) {
		// Example: with count 10, a call with 10 keeps the request at 10, while a load-more call
		// with 5 raises count to 15 and then to 20 on the next call. No request is sent when no
		// user name is in session.
		if(_count!=count)
			count += 5;
		String uname = ProfileServiceManager.getUserNameInSession(getActivity()
				.getApplicationContext());
		NotificationHelper.CancelNotification(getActivity().getApplicationContext(), 102);
		if(uname != null)
		{
			String remoteJsonUrl = "toId="
					+ Uri.encode(uname) + "&count=" +count+"&appKey="+Constants.APPKEY_ANDROID;
			MessageHttpGetRequestorTask msgRequestorTask = new MessageHttpGetRequestorTask(
					getActivity().getApplicationContext(),
					"viewUpdatesHavingConversations", this);
			msgRequestorTask.execute(new String[] { remoteJsonUrl });
		}
	}	
	public void onTaskComplete(ArrayList<Message> arrayMessages) {
		try {
			int index = 0,defaultTop = 0;
			if(arrayMessages != null && !arrayMessages.isEmpty()) {
				// Example: the previous size was 10 and a request for 15 returns 12, so more is
				// still possible; the next request for 20 returns 12 again, which turns load-more
				// off.
				isMoreUpdate = size != arrayMessages.size();
				// The first visible row and its pixel offset are saved before the adapter is
				// replaced, then restored with setSelectionFromTop so the list does not jump to
				// the top.
				index = listResult.getFirstVisiblePosition();
				View v = listResult.getChildAt(0);
				int childTop = (v!=null) ? v.getTop() : defaultTop;
				arrayListMessages = arrayMessages;
				customUpdateMessageAdapter = new CustomUpdateMessageAdapter(
						this,
						getActivity().getApplicationContext(),
						arrayListMessages);
				listResult.setAdapter(customUpdateMessageAdapter);
				customUpdateMessageAdapter.notifyDataSetChanged();
				listResult.onLoadMoreComplete();
				SharedPreferences spref =getActivity().getApplicationContext().
						getSharedPreferences("BhramarLogin", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = spref.edit();
				// Showing a result resets the stored MSGCOUNT in the BhramarLogin preferences to
				// zero.
				editor.putInt("MSGCOUNT", 0);
				editor.commit();
				listResult.setVisibility(View.VISIBLE);
				listResult.setSelectionFromTop(index, childTop);
				iv.setVisibility(View.GONE);
				size = arrayMessages.size();
			}
			// Both the footer and header indicators are closed even when the result is null or
			// empty, so an empty fetch does not leave a spinner running.
			listResult.onLoadMoreComplete();
			listResult.onRefreshComplete();
		} catch (Exception e) {

		}
	}
	private void showDemo() {
		try {

			listResult.setVisibility(View.GONE);
			iv.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@SuppressLint("NewApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_header_chatscreen, menu);
		SearchView search = (SearchView)menu.findItem(R.id.menu_search).getActionView();
		SearchManager manager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);

		// Search configuration is looked up for the host activity as the component.
		ComponentName component = getActivity().getComponentName();

		search.setSearchableInfo(manager.getSearchableInfo(component));
		search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit to the SearchView's default handling; filtering
				// already happens on every text change.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				System.out.println("/*/*//*/*"+query);

				loadData(query);

				return true;
			}

			private void loadData(String query) {
				// There is no adapter before the first result arrives, so typed text is ignored
				// until then.
				if(customUpdateMessageAdapter != null)
				{

					customUpdateMessageAdapter.getFilter().filter(query.toString());

				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		switch (item.getItemId()) {
		case R.id.moreOption:
			// Assumes the host is HomeActivity; the more-options item opens its secondary sliding
			// menu.
			SlidingMenu sm=((HomeActivity)getActivity()).getSm();  
			sm.showSecondaryMenu();
			return true;
		case R.id.postUpdate:
			FragmentControl.replaceFragment(getActivity(), "NewPostFragment",
					R.id.frameBhramar);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
