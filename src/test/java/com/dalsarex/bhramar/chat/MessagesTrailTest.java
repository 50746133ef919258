/*
 * Checks the open message trail while a second account acts through plain requests. The tests
 * cover text both ways, an image sent from the picker, favouriting and deleting single messages,
 * paging older messages, and two server refusals that leave a message pending. openTrail logs in,
 * opens the only Home conversation and waits for a given message count, so each test starts from a
 * known trail. fetched reads the conversation as the other party's device would. That lets a test
 * check what reached the server apart from what the screen shows.
 */
package com.dalsarex.bhramar.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.chat.server.ChatServiceManager;
import com.dalsarex.bhramar.chat.ui.MSG_STATUS;
import com.dalsarex.bhramar.chat.ui.MessagesTrailFragment;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 11: the message trail of one conversation. */
public class MessagesTrailTest extends ChatCase {

	/** Logs in and opens the only conversation on Home. */
	private static HomeActivity openTrail(String user, final int messages) throws Exception {
		final HomeActivity home = logIn(user, "pw");
		waitUntil(() -> rows(home, R.id.list_get_Msg).size() == 1);
		tap(home, R.id.list_get_Msg, 0);
		waitUntil(() -> trail(home).size() == messages);
		return home;
	}

	private static void type(HomeActivity home, String text) {
		((EditText) home.findViewById(R.id.editTextMessage)).setText(text);
		home.findViewById(R.id.buttonSend).performClick();
	}

	/** The conversation as the other user's device fetches it. */
	private static String fetched(String user, String conversationId) throws Exception {
		// A count of 1000 is far above any conversation built here, so the fetched text holds
		// every message.
		return call("GET", "getMessagesToMe?publicationId=-1&toId=" + user + "&pwd=pw&count=1000&conversationId=" + conversationId, null);
	}

	private static String conversationOf(String reply) {
		// Takes the text between the first "=" and the first ",". For a reply shaped like x=57,y=9
		// it returns 57, the conversation id.
		return reply.substring(reply.indexOf('=') + 1, reply.indexOf(','));
	}

	@Test
	public void aSentMessageReachesTheOtherAccountWhoseReplyArrivesOnReload() throws Exception {
		account("gil", "Gil G");
		account("hal", "Hal H");
		String c = conversationOf(send("hal", "gil", "Hello Gil"));
		final HomeActivity home = openTrail("gil", 1);
		type(home, "Hi Hal & co");
		// Row 1 is the message just typed. Once it reaches SENT it must also carry the id the
		// server gave it.
		waitUntil(() -> trailItem(home, 1).getMsgStatus() == MSG_STATUS.SENT);
		assertTrue(trailItem(home, 1).getMessageIdOnServer() > 0);
		// The server stores the text as sent, with spaces as "+" and "&" as %26. trail() decodes
		// it back to "Hi Hal & co".
		assertTrue(fetched("hal", c).contains("\"text\":\"Hi+Hal+%26+co\""));
		// Hal answers inside the existing conversation by its id, with toIds empty.
		send("hal", "", Long.parseLong(c), -1, "Fine, thanks");
		MessagesTrailFragment.onReload(home, false);
		waitUntil(() -> trail(home).size() == 3);
		assertEquals(Arrays.asList("hal: Hello Gil", "gil: Hi Hal & co", "hal: Fine, thanks"), trail(home));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPickedImageIsSentAndCanBeDownloaded() throws Exception {
		account("ida", "Ida I");
		account("jon", "Jon J");
		String c = conversationOf(send("jon", "ida", "Send me a photo"));
		final HomeActivity home = openTrail("ida", 1);
		File png = File.createTempFile("pick", ".png");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(png);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The image button starts a content picker. The test reads that intent and feeds the
		// file's URI back as the OK result.
		home.findViewById(R.id.buttonImage).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		waitUntil(() -> trail(home).size() == 2 && trailItem(home, 1).getMsgStatus() == MSG_STATUS.SENT);
		String id = "" + trailItem(home, 1).getMessageIdOnServer();
		// The server lists the image under downloadMessageImage with the new message id, and that
		// path answers with status 200.
		assertTrue(fetched("jon", c).contains("\"imagePath\":\"downloadMessageImage?msgId=" + id + "\""));
		assertTrue(call("GET", "downloadMessageImage?msgId=" + id, null).startsWith("200 "));
	}

	@Test
	public void aMessageIsSavedAsFavouriteAndAnotherDeleted() throws Exception {
		account("kit", "Kit K");
		account("lou", "Lou L");
		final String c = conversationOf(send("lou", "kit", "Keep this"));
		send("lou", "kit", "Drop this");
		final HomeActivity home = openTrail("kit", 2);
		// Tapping a trail row opens a list dialog, and choose picks the entry by its label.
		tap(home, R.id.listViewTrail, 0);
		choose("Save as your favorite");
		// The test waits for the server flag first, then checks that the local item shows it too.
		waitUntil(() -> fetched("kit", c).contains("\"favStatusWithViewer\":\"1\""));
		assertEquals("1", trailItem(home, 0).getFavStatusWithViewer());
		tap(home, R.id.listViewTrail, 1);
		choose("Delete");
		// The deleted row leaves the screen at once. The server stops listing it for Kit, while
		// Lou still gets it, so deletion applies only to the viewer.
		assertEquals(Arrays.asList("lou: Keep this"), trail(home));
		waitUntil(() -> !fetched("kit", c).contains("Drop"));
		assertTrue(fetched("lou", c).contains("Drop"));
	}

	@Test
	public void olderMessagesArePagedIn() throws Exception {
		account("max", "Max M");
		account("ned", "Ned N");
		for (int i = 1; i <= 22; i++)
			send("ned", "max", "m" + i);
		// 22 messages give 21 rows: a "See more Messages" row on top, then the 20 newest, m3 to
		// m22.
		final HomeActivity home = openTrail("max", 21);
		assertEquals("See more Messages", trail(home).get(0));
		assertEquals("ned: m3", trail(home).get(1));
		// Tapping the top row brings in m1 and m2 and removes that row, for 22 rows from m1 to
		// m22.
		tap(home, R.id.listViewTrail, 0);
		assertEquals(22, trail(home).size());
		assertEquals(Arrays.asList("ned: m1", "ned: m22"), Arrays.asList(trail(home).get(0), trail(home).get(21)));
	}

	@Test
	public void aMessageTheServerRefusesAsInvalidConversationStaysPending() throws Exception {
		account("oli", "Oli O");
		account("pam", "Pam P");
		account("quy", "Quy Q");
		String theirs = conversationOf(send("pam", "quy", "Not for Oli"));
		send("pam", "oli", "For Oli");
		final HomeActivity home = logIn("oli", "pw");
		// a chat notification for a conversation Oli is not part of
		final HomeActivity notified = startHome(new Intent(home, HomeActivity.class).putExtra("Action", "MessagesTrailFragment")
				.putExtra("MessagesTrailFragment", true).putExtra("TOCKENS", theirs + ",-1"));
		type(notified, "Who is this?");
		// Right after typing, the message is still PENDING.
		assertEquals(MSG_STATUS.PENDING, trailItem(notified, 0).getMsgStatus());
		FragmentControl.replaceFragment(notified, "ConversationsOnAPostFragment", R.id.frameBhramar);
		waitUntil(() -> rows(notified, R.id.list_get_Msg).size() == 1);
		// The pending store keeps the unsent message with its encoded text and server id 0, and
		// Quy's conversation never receives it.
		List<Message> pending = ChatServiceManager.readPendingMessages(notified, -1);
		assertEquals(1, pending.size());
		assertEquals("Who+is+this%3F", pending.get(0).getText());
		assertEquals(0, pending.get(0).getMessageIdOnServer());
		assertFalse(fetched("quy", theirs).contains("Who"));
	}

	@Test
	public void aMessageRefusedForAStalePasswordStaysPending() throws Exception {
		account("rex", "Rex R");
		account("sue", "Sue S");
		String c = conversationOf(send("sue", "rex", "Are you there?"));
		final HomeActivity home = openTrail("rex", 1);
		// the password is changed from another device: the server now refuses this session's posts
		call("POST", "editConsumer", "{\"userName\":\"rex\",\"password\":\"changed\"}");
		// Requests are counted before typing, so the test can assert exactly one new post.
		int posts = server.requests("createMessage");
		// With a paused executor, background tasks run only at runAll. Idling the main looper
		// afterwards delivers their results, so the post and the handling of its refusal have both
		// finished before the asserts.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		type(home, "Yes, here");
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// The refused post is made once and not retried here.
		assertEquals(posts + 1, server.requests("createMessage"));
		List<Message> pending = ChatServiceManager.readPendingMessages(home, -1);
		assertEquals("the refused message is still pending", 1, pending.size());
		assertEquals(MSG_STATUS.PENDING, pending.get(0).getMsgStatus());
		assertEquals(0, pending.get(0).getMessageIdOnServer());
		assertFalse(fetched("sue", c).contains("Yes"));
	}
}
