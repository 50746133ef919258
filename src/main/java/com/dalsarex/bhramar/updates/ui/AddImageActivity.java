/*
 * Lets the user attach a photo and a description to an update and upload them. The update's id,
 * image path and title arrive as intent extras, and the existing image is shown first. The camera
 * and gallery buttons start an external activity, onActivityResult decodes the returned image into
 * bitM, and onClickSave encodes bitM as Base64 and posts it as a form to "postUpdate" with the
 * description, user name and location. bitM is the single bitmap shown in imageView, and each new
 * decode recycles the previous one.
 */
package com.dalsarex.bhramar.updates.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.server.GpsTracker;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.imageManagement.ImageUtils;
import com.dalsarex.bhramar.utils.jsonManagement.HttpPostRequestorTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class AddImageActivity extends Activity {

	private String dealId;
	private String imagePath;
	private String updateTitle;
	/**
	 * These request codes let onActivityResult tell camera results from gallery results.
	 */
	private static final int REQUEST_CODE_CAMERA = 0x2;
	private static final int REQUEST_CODE_GALLERY = 0x3;
	private ImageView imageView;
	private EditText editTextDesc;
	private File out;
	private Bitmap bitM;
	/**
	 * onClickSave uploads only once selectedImagePath is set or isCameraImage is true; the image
	 * loaded in init does not count.
	 */
	private String selectedImagePath = null, userName = null;
	private boolean isCameraImage = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_add_image);
		Intent intent = getIntent();
		dealId = intent.getStringExtra("DealId");
		imagePath = intent.getStringExtra("DealImagePath");
		updateTitle = intent.getStringExtra("DealTitle");
		init();
	}

	private void init() {
		imageView = (ImageView) findViewById(R.id.imagePhoto);

		try {
			// The old bitmap is recycled to free its pixel memory before the new one is decoded.
			// Decode failures, including OutOfMemoryError, are swallowed and leave the image
			// empty.
			if (bitM != null)
				bitM.recycle();
			bitM = BitmapFactory.decodeFile(imagePath);
			imageView.setImageBitmap(bitM);
		} catch (Exception e) {
		} catch (Error e) {
		}
		userName = ProfileServiceManager.getUserNameInSession(this);

		editTextDesc = (EditText) findViewById(R.id.editBoxDesc);
		TextView textView = (TextView) findViewById(R.id.dealTitle);
		textView.setText(updateTitle);
	}

	public void onClickCamera(View view) {
		// The camera path checks for a connection up front, while the gallery path checks only
		// when saving.
		if (!NetworkConnection.isNetworkConnected(getApplicationContext())) {
			alertNoConnection();
		} else {
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes its capture to this content URI, and onActivityResult later reads
			// newImage.png from the app's files directory.
			i.putExtra(MediaStore.EXTRA_OUTPUT,
					MyFileContentProvider.CONTENT_URI);
			startActivityForResult(i, REQUEST_CODE_CAMERA);
		}

	}

	public void onClickGallery(View view) {
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, REQUEST_CODE_GALLERY);

	}

	public void onClickSave(View view) {
		if (NetworkConnection.isNetworkConnected(getApplicationContext())) {
			if (selectedImagePath == null && !isCameraImage)
				Toast.makeText(getApplicationContext(),
						R.string.pls_select_image, Toast.LENGTH_SHORT).show();
			else {
				String desc = editTextDesc.getText().toString();
				String base64Image = ImageUtils.getImageBase64String(bitM,
						false);
				// The upload runs asynchronously, so the success toast and the closing of the
				// screen happen before any server response.
				postPhotoToServer(base64Image, userName, desc);
				editTextDesc.setText("");
				Toast.makeText(getApplicationContext(),
						R.string.succesfully_uploaded_image, Toast.LENGTH_SHORT)
						.show();
				onBackPressed();
			}
		} else {
			alertNoConnection();
		}
	}

	/**
	 * Dismissing this alert also closes the activity through onBackPressed.
	 */
	private void alertNoConnection() {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setTitle(R.string.noInternet);
		builder1.setMessage(R.string.network_demodeal_unavail);
		builder1.setCancelable(true);
		builder1.setIcon(R.drawable.fail);
		builder1.setNeutralButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						onBackPressed();
					}
				});

		AlertDialog alert11 = builder1.create();
		alert11.show();
	}

	private void postPhotoToServer(String profImage, String uname, String desc) {
		// Any exception while building or starting the request is swallowed, so onClickSave cannot
		// tell whether an upload began.
		try {
			Double[] latlon = GpsTracker.getCurrentLocationLatLons(
					getApplicationContext(), ProfileServiceManager
							.getUserIdInSession(getApplicationContext()));
			String s = "";
			// Location is sent as "lat-lon", so 12.5 and 77.25 give "12.5-77.25". A null or
			// malformed result sends an empty string.
			if (latlon != null) {
				if (latlon != null && latlon.length == 2) {
					s = latlon[0] + "-" + latlon[1];
				}
			}
			// Build Post Values
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
			nameValuePairs.add(new BasicNameValuePair("appVersion",
					Constants.APPVERSION));
			nameValuePairs.add(new BasicNameValuePair("file", profImage));
			nameValuePairs.add(new BasicNameValuePair("fileName", uname
					+ (new Date()).getTime() + ".jpg"));
			nameValuePairs.add(new BasicNameValuePair("uname", uname));
			nameValuePairs.add(new BasicNameValuePair("dealId", "" + dealId));
			nameValuePairs.add(new BasicNameValuePair("timeSent", ""
					+ (new Date()).getTime()));
			nameValuePairs.add(new BasicNameValuePair("title", desc));

			nameValuePairs.add(new BasicNameValuePair("latlon", s));
			// Build Entity
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8");
			HttpPostRequestorTask httpRequest = new HttpPostRequestorTask(
					"postUpdate", entity, "application/x-www-form-urlencoded",
					this.getParent());

			httpRequest.execute();
		} catch (Exception e) {

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		try {
			super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

			// A cancelled pick leaves the current image and selection unchanged.
			if (resultCode == RESULT_OK) {

				if (requestCode == REQUEST_CODE_GALLERY
						&& imageReturnedIntent != null) {
					Cursor cursor = null;
					try {
						Uri selectedImage = imageReturnedIntent.getData();
						// The gallery returns a content URI, and its DATA column gives the file
						// path that setImage decodes.
						String[] filePathColumn = { MediaStore.Images.Media.DATA };

						// Get the cursor
						cursor = getContentResolver().query(selectedImage,
								filePathColumn, null, null, null);

						if (cursor != null) {
							// Move to first row
							cursor.moveToFirst();
							int columnIndex = cursor
									.getColumnIndex(filePathColumn[0]);
							selectedImagePath = cursor.getString(columnIndex);
							setImage(selectedImagePath);
						}

					} catch (Exception e) {
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				} else if (requestCode == REQUEST_CODE_CAMERA) {
					try {

						// If newImage.png is absent, a toast reports the failure and the previous
						// image stays.
						out = new File(getFilesDir(), "newImage.png");
						if (!out.exists()) {
							Toast.makeText(getBaseContext(),
									"Error while capturing image",
									Toast.LENGTH_LONG).show();
						} else {
							if (bitM != null)
								bitM.recycle();
							bitM = ImageUtils.decodeFile(
									out.getAbsolutePath(), false);
							imageView.setScaleType(ScaleType.FIT_CENTER);
							imageView.setImageBitmap(bitM);
							// Marks that a camera image exists, which onClickSave accepts in place
							// of selectedImagePath.
							isCameraImage = true;
						}
					} catch (Exception e) {

					}
				}

			}
		} catch (Exception e) {

		}
	}

	/**
	 * Decodes selectedImagePath into bitM and shows it. The field takes priority over the
	 * argument, because imagePath is used only when the field is still null.
	 */
	private void setImage(String imagePath) {
		if (selectedImagePath != null || imagePath != null) {
			if (selectedImagePath == null) {
				selectedImagePath = imagePath;
			}

			if (bitM != null)
				bitM.recycle();
			bitM = ImageUtils.decodeFile(selectedImagePath, false);
			imageView.setScaleType(ScaleType.FIT_CENTER);
			imageView.setImageBitmap(bitM);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageView = null;
		// Releases the bitmap's pixel memory when the screen is destroyed.
		if (bitM != null)
			bitM.recycle();
	}
}
