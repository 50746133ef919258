/*
 * Tests the favourites screen with messages favourited through plain requests, as from another
 * device. The screen must list them, remove one, open the conversation of another, and start a new
 * conversation from a favourited group message. messageId reads a message id from a createMessage
 * reply. act picks a labelled entry in the action list that a tapped row opens.
 */
package com.dalsarex.bhramar.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.utils.layoutManagement.DialogErrorForAction;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 13: favourite messages (MyFavoritesFragment). */
public class MyFavoritesTest extends ChatCase {

	private static String messageId(String reply) {
		// Takes the value of the second comma field. For a reply shaped like x=57,y=9 it returns
		// 9.
		return reply.split(",")[1].split("=")[1];
	}

	/** Picks an entry of the action list the favourites screen shows for a tapped row. */
	private static void act(String label) {
		// Every entry matching the label is clicked. If none matches, nothing happens and no error
		// is raised.
		ListView actions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_list);
		for (int i = 0; i < actions.getCount(); i++)
			if (label.equals(actions.getItemAtPosition(i)))
				actions.performItemClick(null, i, i);
	}

	@Test
	public void favouritesAreListedUnfavouritedAndLeadToTheirConversation() throws Exception {
		account("tia", "Tia T");
		account("uma", "Uma U");
		account("vic", "Vic V");
		String pick = messageId(send("uma", "tia", "Pick me"));
		send("uma", "tia", "And me");
		String too = messageId(send("vic", "tia", "Me too"));
		// saved as favourites on Tia's other device
		call("POST", "saveToFavorites", "uname=tia&pwd=pw&entityType=1&saved=true&pubId=" + pick);
		// The first field of the reply holds the conversation id, which is later used to read
		// Vic's messages back.
		final String vicConversation = send("vic", "tia", "Later").split(",")[0].split("=")[1];
		call("POST", "saveToFavorites", "uname=tia&pwd=pw&entityType=1&saved=true&pubId=" + too);
		final HomeActivity home = logIn("tia", "pw");
		waitUntil(() -> rows(home, R.id.list_get_Msg).size() == 2);
		FragmentControl.replaceFragment(home, "MyFavoritesFragment", R.id.frameBhramar);
		waitUntil(() -> rows(home, R.id.listViewPosts).size() > 0);
		// Vic's later message heads the list, and rows carry no badge.
		assertEquals(Arrays.asList("Vic V|Me too|", "Uma U|Pick me|"), rows(home, R.id.listViewPosts));
		tap(home, R.id.listViewPosts, 0);
		act("Remove as your favorite");
		waitUntil(() -> rows(home, R.id.listViewPosts).size() == 1);
		// After the removal the server reports the favourite flag of "Me too" as 0.
		assertTrue(call("GET", "getMessagesToMe?publicationId=-1&toId=tia&pwd=pw&count=1000&conversationId=" + vicConversation, null)
				.contains("\"favStatusWithViewer\":\"0\""));
		tap(home, R.id.listViewPosts, 0);
		// Message Contact on Uma's favourite opens her conversation, which shows both of her
		// messages.
		act("Message Contact");
		waitUntil(() -> trail(home).size() == 2);
		assertEquals(Arrays.asList("uma: Pick me", "uma: And me"), trail(home));
		// removing the last favourite clears the list
		FragmentControl.replaceFragment(home, "MyFavoritesFragment", R.id.frameBhramar);
		waitUntil(() -> rows(home, R.id.listViewPosts).size() == 1);
		tap(home, R.id.listViewPosts, 0);
		act("Remove as your favorite");
		// Removing the last favourite ends in a DialogErrorForAction, and the list is empty.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogErrorForAction);
		assertEquals(Arrays.asList(), rows(home, R.id.listViewPosts));
	}

	@Test
	public void aFirstMessageToTheSenderOfAGroupFavouriteStartsTheirConversation() throws Exception {
		account("wes", "Wes W");
		account("yan", "Yan Y");
		account("zed", "Zed Z");
		// Yan's message goes to both Wes and Zed, and Wes favourites it.
		call("POST", "saveToFavorites", "uname=wes&pwd=pw&entityType=1&saved=true&pubId=" + messageId(send("yan", "wes,zed", "Group hello")));
		final HomeActivity home = logIn("wes", "pw");
		waitUntil(() -> rows(home, R.id.list_get_Msg).size() == 1);
		FragmentControl.replaceFragment(home, "MyFavoritesFragment", R.id.frameBhramar);
		waitUntil(() -> rows(home, R.id.listViewPosts).size() == 1);
		tap(home, R.id.listViewPosts, 0);
		act("Message Contact");
		waitUntil(() -> home.findViewById(R.id.editTextMessage) != null);
		((EditText) home.findViewById(R.id.editTextMessage)).setText("Just us");
		home.findViewById(R.id.buttonSend).performClick();
		// The conversation id starts at 0 and must become non-zero once the server accepts the
		// first message.
		waitUntil(() -> trail(home).size() == 1 && trailItem(home, 0).getConversationIdOnServer() != 0);
		String c = "" + trailItem(home, 0).getConversationIdOnServer();
		// The server now reports a conversation between Yan and Wes with exactly that id.
		assertEquals("200 {\"conversationId\":\"" + c + "\"}", call("GET", "getConversationBetween?uname=yan&pwd=pw&friendName=wes", null));
		assertTrue(call("GET", "getMessagesToMe?publicationId=-1&toId=yan&pwd=pw&count=1000&conversationId=" + c, null).contains("Just+us"));
	}
}
