/*
 * Only openFile and getType do work; query, insert, delete and update return null or 0.
 * CONTENT_URI names the same file as FILE_NAME.
 */
package com.dalsarex.bhramar.updates.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the camera a writable file for its picture: every uri of this provider opens
 * "newImage.png" in the app's files directory, which AddImageActivity then reads back.
 */
public class MyFileContentProvider extends ContentProvider {
	public static final String AUTHORITY = "com.dalsarex.bhramar.diabetes.updates.ui.MyFileContentProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/newImage.png");
	public static final String FILE_NAME = "newImage.png";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(getContext().getFilesDir(), FILE_NAME);
		// The path part of the uri is ignored. READ_WRITE with CREATE makes the file if it is
		// missing, so the camera can write into it.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
