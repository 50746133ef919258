/*
 * Opens Resources from the sliding menu and reads the title and image on the pager's page. While
 * the featured updates have no image, or there are none, the page shows the placeholder title.
 * Once an update carries a PNG, the page shows that update's title and a bitmap of the uploaded
 * width. openResources finds the menu entry by its title resource, and image() returns null until
 * the ImageView holds a bitmap, so waits can poll it.
 */
package com.dalsarex.bhramar.updates;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;
import com.dalsarex.bhramar.utils.uiManagement.model.Menu;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Job 24: Resources (HotUpdateFragmentMain) pages through the clinic's featured updates, or shows the asset placeholder. */
public class ResourcesTest extends UpdatesTestCase {

	@Test
	public void featuredUpdateIsPagedWithItsImage() throws Exception {
		member("clinic", "Administrator");
		member("mira", "Viewer");
		// while no featured update has an image, the pager shows the placeholder page
		post("clinic", "Diet", "Plain tips", "");
		HomeActivity before = openInbox("mira", "Plain tips");
		openResources(before);
		assertEquals("To be featured in this premium space, contact us today!",
				((TextView) waitFor(before, R.id.textViewTitleHot)).getText().toString());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 40×20 PNG is drawn in memory, so a bitmap 40 wide tells the downloaded image
		// apart from the placeholder.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		// Base64 is URL-encoded as well, because its '+', '/' and '=' would otherwise be altered
		// by form decoding.
		post("clinic", "Diet", "Healthy plate", "&fileExt1=pic.png&file1="
				+ URLEncoder.encode(Base64.getEncoder().encodeToString(png.toByteArray()), "UTF-8"));
		// A new login, so the inbox and the pager are loaded again with the update that has the
		// image.
		final HomeActivity home = openInbox("mira", "Healthy plate");
		openResources(home);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return image(home) != null && image(home).getWidth() == 40;
			}
		});
		assertEquals("Healthy plate", ((TextView) find(home, R.id.textViewTitleHot)).getText().toString());
	}

	@Test
	public void placeholderWithoutFeaturedUpdates() throws Exception {
		member("noor", "Viewer");
		HomeActivity home = logIn("noor", "pw");
		openResources(home);
		assertEquals("To be featured in this premium space, contact us today!",
				((TextView) waitFor(home, R.id.textViewTitleHot)).getText().toString());
		assertEquals(64, image(home).getWidth());
	}

	/** The sliding menu's Resources entry. */
	private static void openResources(HomeActivity home) throws Exception {
		home.getSm().showMenu();
		ListView menu = (ListView) find(home, R.id.listMenu);
		// Matches the entry by its title string resource, so it is found wherever it sits in the
		// menu.
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (((Menu) menu.getAdapter().getItem(i)).getMenuTitles() == R.string.resources)
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
		waitFor(home, R.id.imageHot);
	}

	private static Bitmap image(HomeActivity home) {
		ImageView v = (ImageView) find(home, R.id.imageHot);
		// Returns null while the view is absent or its drawable is not a bitmap, so callers can
		// poll until a bitmap is set.
		return v == null || !(v.getDrawable() instanceof BitmapDrawable) ? null : ((BitmapDrawable) v.getDrawable()).getBitmap();
	}
}
