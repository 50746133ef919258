/*
 * After a GET finishes, rebuilds the session account from the response's "Subscriber" object. The
 * user name and password held by this task are kept, while role, active flags and order details
 * come from the response. A missing body or a status other than 200 leaves the session as it was.
 * The new User replaces the session through ProfileServiceManager.createUserSession, and only then
 * is a ConversationsOnAPostFragment told the check is done, so that screen reads the refreshed
 * session.
 */
package com.dalsarex.bhramar.profile.server;

import com.dalsarex.bhramar.chat.ui.ConversationsOnAPostFragment;
import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.utils.jsonManagement.HttpGetRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import org.json.JSONObject;

/**
 * Re-checks the account in session (GET validateAndFetchSubscriber): the session takes the role,
 * the active flags and the order that the server holds now.
 */
public class FetchConsumerOrderIDGetRequestor extends HttpGetRequestorTask {
	/**
	 * The screen that asked for the check; only a ConversationsOnAPostFragment gets a callback
	 * when it finishes.
	 */
	private BaseFragment fragment;
	/**
	 * Copied into the new session user, since the code reads no credentials from the response.
	 */
	private String uname, password;

	public FetchConsumerOrderIDGetRequestor(String url, BaseFragment fragment, String uname, String password, boolean isDailyCheck) {
		// The fragment must be attached to an activity here, because its application context is
		// taken at construction.
		super(fragment.getActivity().getApplicationContext(), url);
		this.fragment = fragment;
		this.uname = uname;
		this.password = password;
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		try {
			// resCode is the status kept by the base task; returning here keeps the existing
			// session and skips the callback.
			if (json == null || resCode != 200)
				return;
			// getJSONObject throws when "Subscriber" is absent, so the catch below runs and the
			// session stays unchanged.
			JSONObject subscriber = json.getJSONObject("Subscriber");
			User user = new User();
			user.setUserName(uname);
			user.setPassword(password);
			user.setRole(subscriber.optString("role"));
			user.setActive(subscriber.optString("isActive"));
			// Without an isActiveInGroup field the user counts as active in the group ("true").
			user.setIsActiveInGroup(subscriber.optString("isActiveInGroup", "true"));
			// optJSONObject gives null when there is no order, so order id, agents and mentor stay
			// unset in the new session user.
			JSONObject order = subscriber.optJSONObject("Order");
			if (order != null) {
				user.setOrderId(order.optString("id"));
				user.setAgentsName(order.optString("agents"));
				if (order.optJSONObject("mentor") != null)
					user.setMentor(order.optJSONObject("mentor").optString("fullName"));
			}
			ProfileServiceManager.createUserSession(context, user, false);
			if (fragment instanceof ConversationsOnAPostFragment)
				((ConversationsOnAPostFragment) fragment).userActiveInSessionComplete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
