package com.dalsarex.bhramar.utils.imageManagement;

import android.content.Context;

import com.dalsarex.bhramar.utils.common.Constants;

import java.io.File;

/**
 * The internal-storage twin of FileCache: files live under the app's private files directory,
 * in the given sub path (for example "<user>/SyncData").
 */
public class FileInternal {

	private File cacheDir;

	public FileInternal(Context context, String subPath) {
		cacheDir = context.getFilesDir();
		if (subPath != null) {
			cacheDir = new File(cacheDir, subPath);
		}
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	/**
	 * The url is ignored, as in FileCache.
	 */
	public File getFile(String url, String fileName) {
		File f = new File(cacheDir, fileName);
		return f;
	}

	public int listFile() {
		File[] files = cacheDir.listFiles();
		if (files == null)
			return 0;
		return files.length;
	}

	public File[] getFilesArray() {
		File[] files = cacheDir.listFiles();
		if (files == null)
			return new File[0];
		return files;
	}

	/**
	 * Deletes the conversation and message-trail caches.
	 */
	public void deleteMessageDirectory() {
		deleteStartingWith(Constants.FILE_COPF);
		deleteStartingWith(Constants.FILE_MTF);
	}

	/**
	 * Deletes the detail, patient and friend caches.
	 */
	public void deleteDetailPatientFriendDirectory() {
		deleteStartingWith(Constants.FILE_DETAIL);
		deleteStartingWith(Constants.FILE_PATIENT);
		deleteStartingWith(Constants.FILE_FRIENDS);
	}

	private void deleteStartingWith(String prefix) {
		for (File f : getFilesArray()) {
			if (f.getName().startsWith(prefix))
				delete(f);
		}
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children)
				delete(child);
		}
		f.delete();
	}
}
