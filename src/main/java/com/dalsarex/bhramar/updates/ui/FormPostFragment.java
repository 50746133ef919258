/*
 * Base for the post forms that share one layout. A subclass builds its view with inflateForm,
 * which makes this fragment the click listener for the image and the send button. A tap on the
 * image opens a picker, and onActivityResult decodes the chosen picture into the shared bitmap
 * field. The send button calls the subclass's send(), which can build params with
 * publicationParams and then addPhoto, which appends the photo only once one has been picked.
 */
package com.dalsarex.bhramar.updates.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.imageManagement.ImageUtils;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * What the forms on fragment_form_post share: the layout with the views a form does not use
 * hidden, spinner adapters, a photo picked from the gallery (a tap on the image) and the params
 * of a createPublication post. The send button calls send().
 */
abstract class FormPostFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Sent twice, as both locationName and latlon.
	 */
	static final String LOCATION = "18.547792482496646-73.84156990796328";
	/**
	 * Request code that onActivityResult checks, so that results from other requests are ignored.
	 */
	private static final int PICK_IMAGE = 31;
	ImageView imageView;
	/**
	 * Null until a picture decodes, and addPhoto sends nothing while it is null.
	 */
	Bitmap bitmap;

	abstract void send();

	/** The form under this heading, without the views named. */
	View inflateForm(LayoutInflater inflater, ViewGroup container, CharSequence heading, int... hidden) {
		View view = inflater.inflate(R.layout.fragment_form_post, container, false);
		((TextView) view.findViewById(R.id.textFormHeading)).setText(heading);
		// Each id must exist in fragment_form_post, or findViewById returns null and this line
		// throws.
		for (int id : hidden) {
			view.findViewById(id).setVisibility(View.GONE);
		}
		// Set only here, so a result that reaches onActivityResult before inflateForm has run
		// would fail on imageView.
		imageView = (ImageView) view.findViewById(R.id.imageForm);
		imageView.setOnClickListener(this);
		view.findViewById(R.id.buttonFormSend).setOnClickListener(this);
		return view;
	}

	ArrayAdapter<String> adapter(List<String> values) {
		// Needs the fragment attached, since getActivity() supplies the context.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, values);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	@Override
	public void onClick(View v) {
		// The image and the button share this one listener, so the view id picks the action.
		if (v.getId() == R.id.imageForm) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_IMAGE);
		} else if (v.getId() == R.id.buttonFormSend) {
			send();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request code or a result without a URI leaves any earlier
		// photo in place.
		if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			try {
				InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
				Bitmap picked = BitmapFactory.decodeStream(in);
				in.close();
				// decodeStream gives null for data it cannot decode, and then the previous bitmap
				// and its preview stay.
				if (picked != null) {
					bitmap = picked;
					imageView.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** The params of a createPublication post by the user in session, up to its status. */
	List<NameValuePair> publicationParams(String providerName, String categoryName, String groupNames, String title,
			String details) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appKey", "ANDROID"));
		params.add(new BasicNameValuePair("appVersion", Constants.APPVERSION));
		params.add(new BasicNameValuePair("uname", ProfileServiceManager.getUserNameInSession(getActivity())));
		params.add(new BasicNameValuePair("pwd", ProfileServiceManager.getUserPasswordInSession(getActivity())));
		params.add(new BasicNameValuePair("providerName", providerName));
		params.add(new BasicNameValuePair("categoryName", categoryName));
		params.add(new BasicNameValuePair("groupNames", groupNames));
		params.add(new BasicNameValuePair("locationName", LOCATION));
		params.add(new BasicNameValuePair("publicationId", null));
		params.add(new BasicNameValuePair("latlon", LOCATION));
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("details", details));
		// Callers append further params after status, as addPhoto does with file1 and fileExt1.
		params.add(new BasicNameValuePair("status", "1"));
		return params;
	}

	/** The picked photo, if any, as file1. */
	void addPhoto(List<NameValuePair> params) {
		if (bitmap != null) {
			// The bitmap goes as a Base64 string from ImageUtils, and fileExt1 is always the fixed
			// name pic.png.
			params.add(new BasicNameValuePair("file1", ImageUtils.getImageBase64String(bitmap)));
			params.add(new BasicNameValuePair("fileExt1", "pic.png"));
		}
	}
}
