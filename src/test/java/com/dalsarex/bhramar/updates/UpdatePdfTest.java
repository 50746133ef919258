package com.dalsarex.bhramar.updates;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalsarex.bhramar.updates.ui.UpdateDetailFragment;
import com.dalsarex.bhramar.utils.imageManagement.FileCache;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.Callable;

import org.junit.Test;

/** Job 22, attached PDF: the one new update's notification opens its detail, which downloads the file (downloadPDFFile). */
public class UpdatePdfTest extends UpdatesTestCase {

	@Test
	public void detailFromNotificationDownloadsThePdf() throws Exception {
		member("pia", "Viewer");
		member("raj", "Viewer");
		byte[] pdf = "%PDF-1.4 HbA1c 6.1".getBytes("UTF-8");
		final String id = post("raj", "Tests", "Lab report", "&fileExt1=report.pdf&file1="
				+ URLEncoder.encode(Base64.getEncoder().encodeToString(pdf), "UTF-8"));
		HomeActivity inbox = openInbox("pia", "Lab report");
		NotificationManager nm = (NotificationManager) inbox.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent open = null;
		for (Notification n : shadowOf(nm).getAllNotifications())
			if (n.contentIntent != null && shadowOf(n.contentIntent).getSavedIntent().hasExtra("OPEN_POST_DETAIL"))
				open = shadowOf(n.contentIntent).getSavedIntent();
		final HomeActivity home = startHome(open);
		final File f = new FileCache(home, id).getFile("", id + ".pdf");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return home.getSupportFragmentManager().findFragmentById(com.dalsarex.bhramar.R.id.frameBhramar)
						instanceof UpdateDetailFragment && f.length() > 0;
			}
		});
		assertArrayEquals(pdf, Files.readAllBytes(f.toPath()));
	}
}
