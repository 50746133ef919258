/*
 * The fragment builds a list of Tests and hands it, with the save button, target file, mode, order
 * id and publication id, to an InvestigationAdapter that does the sending. onCreateView chooses
 * the list's source: the test packages when creating, the CurrentTests argument when present,
 * otherwise an asynchronous request whose answer arrives in doneWithHistoricTests. The report
 * photo stays in image_pres and the PDF in mPdfUri, read through the public getters.
 * donePublishUpdate confirms and leaves the screen.
 */
package com.dalsarex.bhramar.updates.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Tests;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.model.UpdateInterface;
import com.dalsarex.bhramar.updates.server.UpdatesGetRequestor;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.imageManagement.FileInternal;
import com.dalsarex.bhramar.utils.imageManagement.Utils;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A patient's tests. With isCreateNew the doctor ticks tests of Constants.TestPackages to be done
 * (POST createPublication, Progress, status 2). Otherwise the tests asked for last (arg
 * CurrentTests, or fetched as "Current Tests") are filled with their results (POST
 * editPublication, status 1). A report photo and a PDF can go with either; InvestigationAdapter
 * builds and sends the request.
 */
public class InvestigationFragment extends BaseFragment {
	/**
	 * Request codes tell onActivityResult which picker returned.
	 */
	private static final int PICK_IMAGE = 21;
	private static final int PICK_PDF = 22;

	private ListView listView;
	private Button buttonSave;
	private ImageView image_pres;
	private TextView textViewPdf;
	private Uri mPdfUri;
	/**
	 * Stays true when there are no arguments or the argument is absent.
	 */
	private boolean isCreateNew = true;
	private String orderId;
	/**
	 * Its name carries the current time, so each opening of the screen gets a new file name.
	 */
	private File fileName;

	public ImageView getImage_pres() {
		return image_pres;
	}

	public Uri getmPdfUri() {
		return mPdfUri;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_investigation, container, false);
		listView = (ListView) view.findViewById(R.id.listViewInvestigation);
		buttonSave = (Button) view.findViewById(R.id.buttonSave);
		image_pres = (ImageView) view.findViewById(R.id.image_pres);
		textViewPdf = (TextView) view.findViewById(R.id.textViewPdf);
		image_pres.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pick("image/*", PICK_IMAGE);
			}
		});
		textViewPdf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pick("application/pdf", PICK_PDF);
			}
		});

		String uname = ProfileServiceManager.getUserNameInSession(getActivity());
		// The session order id is the default; a MyObjDetail message argument overrides it below.
		orderId = ProfileServiceManager.getUserOrderIdInSession(getActivity());
		Update currentTests = null;
		Bundle args = getArguments();
		if (args != null) {
			isCreateNew = args.getBoolean("isCreateNew", true);
			Message message = (Message) args.getSerializable("MyObjDetail");
			if (message != null) {
				orderId = message.getUpdateOrderId();
			}
			currentTests = (Update) args.getSerializable("CurrentTests");
		}
		// Built before choosing the branch because every adapter created by showTests receives it.
		fileName = new FileInternal(getActivity(), uname + File.separator + "SyncData").getFile(null,
				"investigation_" + System.currentTimeMillis());

		if (isCreateNew) {
			showTests(testsToChoose(), null);
		} else if (currentTests != null) {
			showCurrentTests(currentTests);
		} else {
			// Only uname and pwd go through Uri.encode; provider name, order id and app key are
			// appended as they are.
			String query = "uname=" + Uri.encode(uname) + "&pwd="
					+ Uri.encode(ProfileServiceManager.getUserPasswordInSession(getActivity()))
					+ "&providerName=" + Constants.PROVIDER_NAME + "&orderId=" + orderId
					+ "&categoryName=Progress&appKey=" + Constants.APPKEY_ANDROID + "&status=-1";
			// In this branch no adapter is set until the answer arrives, so the list stays empty
			// meanwhile.
			UpdatesGetRequestor task = new UpdatesGetRequestor(this, "getUpdatesForSpecificParams",
					Constants.Current_Tests, true);
			task.setMessageLoading("Getting remote JSON...");
			task.execute(new String[] { query });
		}
		return view;
	}

	/** Headers and tests of every package; a name "Weight:kg" carries its unit after the colon. */
	private ArrayList<UpdateInterface> testsToChoose() {
		ArrayList<UpdateInterface> tests = new ArrayList<UpdateInterface>();
		// A null package table yields an empty list.
		if (Constants.TestPackages != null) {
			for (String[] testPackage : Constants.TestPackages) {
				Tests header = new Tests();
				header.setTestTitle(testPackage[0]);
				header.setHeader(true);
				tests.add(header);
				// Index 0 holds the package title, so tests start at 1. Example: {"Blood",
				// "Weight:kg", "Sugar"} gives header Blood, test Weight with unit kg, and test
				// Sugar with a null unit; any text after a second colon is dropped.
				for (int i = 1; i < testPackage.length; i++) {
					String[] nameUnit = testPackage[i].split(":");
					Tests test = new Tests();
					test.setTestTitle(nameUnit[0]);
					test.setTestDescription("");
					test.setUnit(nameUnit.length > 1 ? nameUnit[1] : null);
					tests.add(test);
				}
			}
		}
		return tests;
	}

	/** Progress1, Progress2, ... of the publication: title#@#result#@#unit#@#instruction. */
	private void showCurrentTests(Update update) {
		// Integer keys sort numerically, so Progress10 follows Progress2, which plain string order
		// would not do.
		TreeMap<Integer, String> ordered = new TreeMap<Integer, String>();
		HashMap<String, String> data = update.getDetailData();
		if (data != null) {
			for (Map.Entry<String, String> entry : data.entrySet()) {
				try {
					if (entry.getKey().startsWith(Constants.Progress)) {
						ordered.put(Integer.parseInt(entry.getKey().substring(Constants.Progress.length())),
								entry.getValue());
					}
				} catch (NumberFormatException e) {
				}
			}
		}
		ArrayList<UpdateInterface> tests = new ArrayList<UpdateInterface>();
		for (String value : ordered.values()) {
			// Limit -1 keeps trailing empty fields. Example: "Sugar#@#110#@#mg/dL" gives title
			// Sugar, result 110, unit mg/dL and an empty instruction.
			String[] v = value.split("#@#", -1);
			Tests test = new Tests();
			test.setTestTitle(decodeString(v[0]));
			test.setTestDescription(v.length > 1 ? decodeString(v[1]) : "");
			test.setUnit(v.length > 2 ? decodeString(v[2]) : "");
			test.setTestInstruction(v.length > 3 ? decodeString(v[3]) : "");
			test.setCheckChange(true);
			tests.add(test);
		}
		// The empty list is still passed to showTests so that an adapter is set.
		if (tests.isEmpty()) {
			Toast.makeText(getActivity(), Constants.NO_TESTS_TOSHOW, Toast.LENGTH_SHORT).show();
		}
		// The publication's server id goes to the adapter, which needs it to edit that
		// publication.
		showTests(tests, update.getUpdateIdOnServer());
	}

	private void showTests(ArrayList<UpdateInterface> tests, String publicationId) {
		listView.setAdapter(new InvestigationAdapter(this, R.layout.list_investigation_doctor, tests, buttonSave,
				fileName, isCreateNew, orderId, publicationId));
	}

	/** Answer of the "Current Tests" request: the newest Progress publication. */
	public void doneWithHistoricTests(ArrayList<Update> updates, boolean isProgress) {
		// The answer can come after the fragment is detached, when no activity is left to show it.
		if (getActivity() == null) {
			return;
		}
		Update newest = null;
		if (updates != null) {
			for (Update update : updates) {
				// The strictly larger start date wins, so on a tie the earlier entry in the list
				// is kept.
				if (newest == null || update.getStartDate() > newest.getStartDate()) {
					newest = update;
				}
			}
		}
		if (newest == null) {
			Toast.makeText(getActivity(), Constants.NO_TESTS_TOSHOW, Toast.LENGTH_SHORT).show();
			showTests(new ArrayList<UpdateInterface>(), null);
		} else {
			showCurrentTests(newest);
		}
	}

	/**
	 * Only while attached: confirms and pops this screen off the back stack.
	 */
	public void donePublishUpdate() {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), Constants.YAHOO, Toast.LENGTH_SHORT).show();
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	private void pick(String type, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(type);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * A picked image is shown (and sent from the view); a picked PDF is copied into the cache so
	 * that the adapter can read it as a file.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or one with no uri leaves the photo and PDF as they were.
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
			if (requestCode == PICK_IMAGE) {
				// When the stream is not a decodable image, the view keeps its previous picture.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap != null) {
					image_pres.setImageBitmap(bitmap);
				}
			} else if (requestCode == PICK_PDF) {
				// The file name is fixed, so a second PDF overwrites the first and mPdfUri keeps
				// pointing at the latest.
				File pdf = new File(getActivity().getCacheDir(), "investigation.pdf");
				OutputStream out = new FileOutputStream(pdf);
				Utils.CopyStream(in, out);
				out.close();
				mPdfUri = Uri.fromFile(pdf);
				textViewPdf.setText(pdf.getName());
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
