/*
 * Posts one picked image as a createPublication form request in the Constants.Appearance category,
 * with a title from Constants.listPhotoAppearance and an encoded note. The publication belongs to
 * the order of the passed Message when there is one, otherwise to the session user's order, and
 * its event start date is today. send refuses without an image in the base class's bitmap or
 * without a network; on success the screen returns to the one below it.
 */
package com.dalsarex.bhramar.updates.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.server.CreatePublicationPostRequestor;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NetworkConnection;

import java.util.Arrays;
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
public class CreateAppearanceFragment extends FormPostFragment {
	private Spinner spinnerTitle;
	private EditText editTextNote;
	/**
	 * The session user's order, replaced in onCreateView by the order of the MyObjDetail message
	 * when that argument is present.
	 */
	private String orderId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflateForm(inflater, container, Constants.Appearance, R.id.spinnerForm2, R.id.textFormDate,
				R.id.editTextFormTitle);
		spinnerTitle = (Spinner) view.findViewById(R.id.spinnerForm1);
		editTextNote = (EditText) view.findViewById(R.id.editTextFormDetails);
		spinnerTitle.setAdapter(adapter(Arrays.asList(Constants.listPhotoAppearance)));
		orderId = ProfileServiceManager.getUserOrderIdInSession(getActivity());
		if (getArguments() != null && getArguments().getSerializable("MyObjDetail") != null) {
			orderId = ((Message) getArguments().getSerializable("MyObjDetail")).getUpdateOrderId();
		}
		return view;
	}

	@Override
	void send() {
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
			List<NameValuePair> params = publicationParams(Constants.PROVIDER_NAME, Constants.Appearance, null,
					spinnerTitle.getSelectedItem().toString(), encodeString(editTextNote.getText().toString().trim()));
			params.add(new BasicNameValuePair("orderId", orderId));
			// The month gets + 1 because Calendar months count from 0, so March is sent as 3.
			params.add(new BasicNameValuePair("eventStartDate", Constants.serverDateFormatToSend(
					c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR))));
			// The photo goes into the same parameter list before the form entity is built from it.
			addPhoto(params);
			new CreatePublicationPostRequestor("createPublication", new UrlEncodedFormEntity(params),
					"application/x-www-form-urlencoded", this).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void donePublishUpdate() {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), Constants.YAHOO, Toast.LENGTH_SHORT).show();
			// Returns to the screen that opened this form.
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}
}
