/*
 * Posts an update carrying a small PDF, encoded as the device sends it, and checks that opening
 * its detail writes the same bytes into the FileCache file named after the update id. One test
 * reaches the detail by starting a new HomeActivity with the intent saved in the notification that
 * carries OPEN_POST_DETAIL. The other opens it from the inbox, waits for the PDF button, goes back
 * to the list and then unpublishes its update. That last step leaves the first test's update as
 * the only new one.
 */
package com.dalsarex.bhramar.updates;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dalsarex.bhramar.updates.ui.UpdateDetailFragment;
import com.dalsarex.bhramar.utils.imageManagement.FileCache;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.Callable;

import org.junit.Test;

/** Job 22, attached PDF: the detail opened from the notification or the inbox downloads the file (downloadPDFFile). */
public class UpdatePdfTest extends UpdatesTestCase {

	@Test
	public void detailFromNotificationDownloadsThePdf() throws Exception {
		member("pia", "Viewer");
		member("raj", "Viewer");
		// The bytes only need to start like a PDF, since the check compares them byte for byte.
		byte[] pdf = "%PDF-1.4 HbA1c 6.1".getBytes("UTF-8");
		final String id = post("raj", "Tests", "Lab report", "&fileExt1=report.pdf&file1="
				+ URLEncoder.encode(Base64.getEncoder().encodeToString(pdf), "UTF-8"));
		HomeActivity inbox = openInbox("pia", "Lab report");
		NotificationManager nm = (NotificationManager) inbox.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent open = null;
		// Goes through every notification and keeps the saved intent of the last one that carries
		// OPEN_POST_DETAIL; if none does, open stays null.
		for (Notification n : shadowOf(nm).getAllNotifications())
			if (n.contentIntent != null && shadowOf(n.contentIntent).getSavedIntent().hasExtra("OPEN_POST_DETAIL"))
				open = shadowOf(n.contentIntent).getSavedIntent();
		final HomeActivity home = startHome(open);
		// The file path is worked out before the wait, so the loop only reads its length, which is
		// 0 while the file does not exist.
		final File f = new FileCache(home, id).getFile("", id + ".pdf");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return home.getSupportFragmentManager().findFragmentById(com.dalsarex.bhramar.R.id.frameBhramar)
						instanceof UpdateDetailFragment && f.length() > 0;
			}
		});
		assertArrayEquals(pdf, Files.readAllBytes(f.toPath()));
	}

	/** The detail's re-read update keeps the reply's file count and path: the PDF button shows, the file downloads. */
	@Test
	public void detailFromInboxShowsThePdfButtonAndDownloadsThePdf() throws Exception {
		member("lena", "Viewer");
		member("omar", "Viewer");
		byte[] pdf = "%PDF-1.4 Lipid profile".getBytes("UTF-8");
		String id = post("omar", "Tests", "Lipid report", "&fileExt1=lipids.pdf&file1="
				+ URLEncoder.encode(Base64.getEncoder().encodeToString(pdf), "UTF-8"));
		HomeActivity home = openInbox("lena", "Lipid report");
		final UpdateDetailFragment d = openUpdate(home, "Lipid report");
		final File f = new FileCache(home, id).getFile("", id + ".pdf");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The PDF button is the buttonMap view of the detail's first row, and it becomes
				// visible once the detail has been read again with its file.
				return row(d, 0).findViewById(com.dalsarex.bhramar.R.id.buttonMap).getVisibility() == View.VISIBLE
						&& f.length() > 0;
			}
		});
		assertArrayEquals(pdf, Files.readAllBytes(f.toPath()));
		// Going back must return to the inbox with the update still listed.
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rows(home).contains("Lipid report"));
		call("POST", "deactivatePublication", "uname=omar&pwd=pw&pubId=" + id); // the other test's update stays pia's one new update
	}
}
