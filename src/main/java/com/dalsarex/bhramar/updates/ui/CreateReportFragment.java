/*
 * Lets the user attach a test report to an order: pick a test name from a spinner, optionally
 * photograph the report with the camera app, add a description, and post everything as one
 * form-encoded request. The order id comes from the Message passed in the fragment arguments. The
 * capture button stores the photo's target URI, and onActivityResult decodes that file into a
 * half-size bitmap for the preview. The update button calls sendToServer, which base64-encodes the
 * cached bitmap, or decodes the stored URI when there is none, and hands the form to
 * CreatePublicationPostRequestor with this fragment as its callback target.
 * donePublishPrescription and donePublishUpdate are the public completion hooks.
 */
package com.dalsarex.bhramar.updates.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Medicines;
import com.dalsarex.bhramar.updates.server.CreatePublicationPostRequestor;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.imageManagement.ImageUtils;
import com.dalsarex.bhramar.utils.layoutManagement.DialogErrorWithInvite;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class CreateReportFragment extends BaseFragment implements View.OnClickListener
{
	private View view;
	private Button buttonUpdate;
	private Spinner spinner_test;
	/**
	 * String form of the URI the photo is read from: the camera output file after captureImage, or
	 * the bundled camera drawable after resetImage.
	 */
	String mImageCaptureUri;

	private ImageView image_pres;
	private Button button_capture;
	private Button button_cancel;
	private EditText editTextDesc;
	private ArrayList<Medicines> arrayListMed;
	private String orderID;
	/**
	 * Decoded preview image; null means sendToServer must decode the image from mImageCaptureUri
	 * itself.
	 */
	private Bitmap actuallyUsableBitmap = null;

	public String getmImageCaptureUri()
	{
		return mImageCaptureUri;
	}

	public void setmImageCaptureUri(String mImageCaptureUri)
	{
		this.mImageCaptureUri = mImageCaptureUri;
	}

	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	static final int PICK_FROM_CAMERA = 1;
	private TextView textError;

	private Message message;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.create_report_fragment, container, false);
		buttonUpdate = (Button) view.findViewById(R.id.buttonUpdate);
		spinner_test = (Spinner) view.findViewById(R.id.spinner_test);
		image_pres = (ImageView) view.findViewById(R.id.imageView_pres);
		button_capture = (Button) view.findViewById(R.id.button_capture);
		button_cancel = (Button) view.findViewById(R.id.button_cancel);
		button_capture.setOnClickListener(this);
		button_cancel.setOnClickListener(this);
		editTextDesc = (EditText) view.findViewById(R.id.editTextDesc);
		buttonUpdate.setOnClickListener(this);

		// The fragment must be created with arguments holding a Serializable Message under
		// "Message", otherwise the lines below throw a NullPointerException.
		message = (Message) getArguments().getSerializable("Message");
		
		orderID = message.getUpdateOrderId();

		// The selected entry of this spinner later becomes the request title.
		ArrayAdapter<String> yearDataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_custom_profile, Constants.listTestsForReports);
		yearDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_test.setAdapter(yearDataAdapter);
		return view;
	}
	


	/**
	 * Builds the image payload first, then the form fields, and sends them asynchronously, so the
	 * result arrives later through the callbacks on this fragment.
	 */
	public void sendToServer(String title,String description)
	{
		String base64Image = null;
		try
		{
			// Reuses the bitmap already decoded for the preview so the file is not read twice.
			if(actuallyUsableBitmap != null)
			{
				base64Image = ImageUtils.getImageBase64String(actuallyUsableBitmap);
			}
			else
			{

				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 2 halves each dimension, so a 4000x3000 photo decodes to
				// 2000x1500 and takes a quarter of the memory.
				options.inSampleSize = 2;

				AssetFileDescriptor fileDescriptor = null;

				fileDescriptor = getActivity().getContentResolver().openAssetFileDescriptor(Uri.parse(getmImageCaptureUri()), "r");

				Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
				fileDescriptor.close();

				base64Image = ImageUtils.getImageBase64String(bitmap);
			}
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		} catch (Error e1)
		{
			e1.printStackTrace();
		}
		try
		{
			UrlEncodedFormEntity entity;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
			nameValuePairs.add(new BasicNameValuePair("appVersion", Constants.APPVERSION));
			nameValuePairs.add(new BasicNameValuePair("orderId", orderID));
			nameValuePairs.add(new BasicNameValuePair("uname", ProfileServiceManager.getUserNameInSession(getActivity())));
			nameValuePairs.add(new BasicNameValuePair("pwd", ProfileServiceManager.getUserPasswordInSession(getActivity())));
			nameValuePairs.add(new BasicNameValuePair("providerName", Constants.PROVIDER_NAME));
			nameValuePairs.add(new BasicNameValuePair("productName", "Regular"));
			nameValuePairs.add(new BasicNameValuePair("categoryName", "Report"));
			nameValuePairs.add(new BasicNameValuePair("groupNames", null));
			nameValuePairs.add(new BasicNameValuePair("file1", base64Image));
			nameValuePairs.add(new BasicNameValuePair("locationName", "18.547792482496646-73.84156990796328"));
			nameValuePairs.add(new BasicNameValuePair("publicationId", null));
			nameValuePairs.add(new BasicNameValuePair("latlon", "18.547792482496646-73.84156990796328"));
			nameValuePairs.add(new BasicNameValuePair("title", title));
			nameValuePairs.add(new BasicNameValuePair("details", description));
			nameValuePairs.add(new BasicNameValuePair("status", "1"));

			// UTF-8 keeps non-ASCII characters in the title and description intact in the encoded
			// body.
			entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

			// Passing this lets the requestor report completion back to the fragment.
			CreatePublicationPostRequestor httpGetRequest = new CreatePublicationPostRequestor("createPublication", entity, "application/x-www-form-urlencoded", this);
			httpGetRequest.execute();

			try
			{
				entity= new UrlEncodedFormEntity(nameValuePairs);
				
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled capture changes nothing, so the previous preview and URI stay in place.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
			case PICK_FROM_CAMERA:
				try
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2;
					// A URI in the result Intent replaces the stored one; otherwise the
					// EXTRA_OUTPUT file chosen in captureImage is read.
					if (data != null && data.getData() != null)
					{
						setmImageCaptureUri(data.getData().toString());
					}

					AssetFileDescriptor fileDescriptor = null;

					fileDescriptor = getActivity().getContentResolver().openAssetFileDescriptor(Uri.parse(getmImageCaptureUri()), "r");

					actuallyUsableBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
					fileDescriptor.close();

					image_pres.setImageBitmap(actuallyUsableBitmap);

					// On an exception this break is skipped and control falls into default, which
					// only breaks.
					break;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Toast.makeText(getActivity(), "Unable to load image", Toast.LENGTH_SHORT).show();
				}
				catch (Error e)
				{
					Toast.makeText(getActivity(), "Unable to load image", Toast.LENGTH_SHORT).show();
				}
			default:
				break;
			}
		}

	}

	/**
	 * Returns to the previous screen; an exception, such as getActivity returning null once the
	 * fragment is detached, is only logged.
	 */
	public void donePublishPrescription()
	{
		try
		{
			getActivity().onBackPressed();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_capture:
		{
			captureImage();
			break;
		}
		case R.id.button_cancel:
		{
			resetImage();
			break;
		}
		case R.id.buttonUpdate:
		{
			// The spinner's selected test name is sent as the title.
			String title =spinner_test.getSelectedItem().toString();
			String description =editTextDesc.getText().toString();
			if(null != description)
			{
				// An empty description is replaced by "Your Reports", so the details field is
				// never sent blank.
				if("".equals(description))
				{
					description = "Your Reports";
				}
			}
			sendToServer(title,description);
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Clears the captured image: the URI points at the bundled camera drawable and the cached
	 * bitmap is dropped, so a later send decodes that resource instead.
	 */
	private void resetImage()
	{
		Uri resourceUri = Uri.parse("android.resource://com.dalsarex.bhramar.ankur/drawable/camera");
		mImageCaptureUri = resourceUri.toString();
		setmImageCaptureUri(mImageCaptureUri);
		image_pres.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.camera));
		actuallyUsableBitmap = null;
	}

	private void captureImage()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The current time in milliseconds makes each capture write a new file in the external
		// storage root, e.g. tmp_avatar_1700000000000.jpg.
		mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg")).toString();
		setmImageCaptureUri(mImageCaptureUri);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(mImageCaptureUri));

		try
		{
			intent.putExtra("return-data", true);

			startActivityForResult(intent, PICK_FROM_CAMERA);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(getActivity(), "No camera app found", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows DialogErrorWithInvite with OK and Invite button labels; ColorDrawable(0) makes the
	 * window background fully transparent so only the dialog's own layout is visible.
	 */
	public void donePublishUpdate()
	{
		DialogErrorWithInvite dialogError = new DialogErrorWithInvite(getActivity(),Constants.YAHOO,getResources().getString(R.string.ok),getResources().getString(R.string.Invite),true);
		dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialogError.show();

	}
}
