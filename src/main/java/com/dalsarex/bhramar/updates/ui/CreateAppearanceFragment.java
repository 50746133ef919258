package com.dalsarex.bhramar.updates.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.server.CreatePublicationPostRequestor;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;
import com.dalsarex.bhramar.utils.imageManagement.ImageUtils;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * A photo of the patient's appearance (before or after the programme, Constants.listPhotoAppearance)
 * with a note, posted as an Appearance publication of the patient's order (arg MyObjDetail, or the
 * user's own order). The photos come back in the record's "Photos" history.
 */
public class CreateAppearanceFragment extends BaseFragment implements View.OnClickListener {
	private static final int PICK_IMAGE = 31;
	private static final String LOCATION = "18.547792482496646-73.84156990796328";
	private Spinner spinnerTitle;
	private EditText editTextNote;
	private ImageView imageView;
	private Bitmap bitmap;
	private String orderId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_form_post, container, false);
		((TextView) view.findViewById(R.id.textFormHeading)).setText(Constants.Appearance);
		view.findViewById(R.id.spinnerForm2).setVisibility(View.GONE);
		view.findViewById(R.id.textFormDate).setVisibility(View.GONE);
		view.findViewById(R.id.editTextFormTitle).setVisibility(View.GONE);
		spinnerTitle = (Spinner) view.findViewById(R.id.spinnerForm1);
		editTextNote = (EditText) view.findViewById(R.id.editTextFormDetails);
		imageView = (ImageView) view.findViewById(R.id.imageForm);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
				Constants.listPhotoAppearance);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTitle.setAdapter(adapter);
		imageView.setOnClickListener(this);
		view.findViewById(R.id.buttonFormSend).setOnClickListener(this);
		orderId = ProfileServiceManager.getUserOrderIdInSession(getActivity());
		if (getArguments() != null && getArguments().getSerializable("MyObjDetail") != null) {
			orderId = ((Message) getArguments().getSerializable("MyObjDetail")).getUpdateOrderId();
		}
		return view;
	}

	@Override
	public void onClick(View v) {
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
		if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			try {
				InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
				Bitmap picked = BitmapFactory.decodeStream(in);
				in.close();
				if (picked != null) {
					bitmap = picked;
					imageView.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void send() {
		if (bitmap == null) {
			Toast.makeText(getActivity(), R.string.pls_select_image, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!NetworkConnection.isNetworkConnected(getActivity())) {
			Toast.makeText(getActivity(), R.string.alert_no_connection, Toast.LENGTH_LONG).show();
			return;
		}
		Calendar c = Calendar.getInstance();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appKey", "ANDROID"));
			params.add(new BasicNameValuePair("appVersion", Constants.APPVERSION));
			params.add(new BasicNameValuePair("uname", ProfileServiceManager.getUserNameInSession(getActivity())));
			params.add(new BasicNameValuePair("pwd", ProfileServiceManager.getUserPasswordInSession(getActivity())));
			params.add(new BasicNameValuePair("providerName", Constants.PROVIDER_NAME));
			params.add(new BasicNameValuePair("orderId", orderId));
			params.add(new BasicNameValuePair("categoryName", Constants.Appearance));
			params.add(new BasicNameValuePair("groupNames", null));
			params.add(new BasicNameValuePair("locationName", LOCATION));
			params.add(new BasicNameValuePair("publicationId", null));
			params.add(new BasicNameValuePair("latlon", LOCATION));
			params.add(new BasicNameValuePair("title", spinnerTitle.getSelectedItem().toString()));
			params.add(new BasicNameValuePair("details", encodeString(editTextNote.getText().toString().trim())));
			params.add(new BasicNameValuePair("status", "1"));
			params.add(new BasicNameValuePair("eventStartDate", Constants.serverDateFormatToSend(
					c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR))));
			params.add(new BasicNameValuePair("file1", ImageUtils.getImageBase64String(bitmap)));
			params.add(new BasicNameValuePair("fileExt1", "pic.png"));
			new CreatePublicationPostRequestor("createPublication", new UrlEncodedFormEntity(params),
					"application/x-www-form-urlencoded", this).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void donePublishUpdate() {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), Constants.YAHOO, Toast.LENGTH_SHORT).show();
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}
}
