/*
 * Shows a read-only list of mixed UpdateInterface items and picks each row's layout by the item's
 * runtime type. A CustomModel becomes a field/value row or a section title, depending on its data
 * type. A Medicines item shows its name, dosage, frequency and instruction, and a Test shows its
 * name with before and after text. Count and items come straight from the caller's list, not from
 * ArrayAdapter's own storage.
 */
package com.dalsarex.bhramar.updates.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.model.CustomModel;
import com.dalsarex.bhramar.profile.model.Test;
import com.dalsarex.bhramar.updates.model.Medicines;
import com.dalsarex.bhramar.updates.model.UpdateInterface;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.uiManagement.model.CONTROL_TYPE;

import java.util.ArrayList;

public class PatientProfileAdapter extends ArrayAdapter<UpdateInterface> {

	Activity activity;
	ArrayList<UpdateInterface> arrayList;
	ArrayList<Medicines> arrayListMedicines;
	PatientProfileFragment baseFragment;

	public PatientProfileAdapter(PatientProfileFragment baseFragment,
			int textViewResourceId, ArrayList<UpdateInterface> list) {
		// The parent gets no items; getCount and getItem read arrayList, so ArrayAdapter's add or
		// clear would not change the rows.
		super(baseFragment.getActivity(), textViewResourceId);

		this.activity = baseFragment.getActivity();
		this.baseFragment = baseFragment;
		this.arrayList = list;
		this.arrayListMedicines = new ArrayList<Medicines>();
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public UpdateInterface getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = null;
		UpdateInterface UI = arrayList.get(position);
		// For CustomModel, only the TEXT_VIEW and TITLE data types inflate a row here.
		if (UI instanceof CustomModel) {
			CustomModel customModel = (CustomModel) arrayList.get(position);
			if (CONTROL_TYPE.TEXT_VIEW.equals(customModel.getDataType())) {
				v = mInflater.inflate(R.layout.patient_profile_adapterview,
						null);
				TextView field = (TextView) v.findViewById(R.id.field);
				TextView value = (TextView) v.findViewById(R.id.value);

				field.setText(customModel.getTextName());
				value.setText(customModel.getValue());
			} else if (CONTROL_TYPE.TITLE.equals(customModel.getDataType())) {
				v = mInflater.inflate(R.layout.patient_profile_title_layout,
						null);
				TextView title = (TextView) v.findViewById(R.id.textView_title);
				title.setText(customModel.getValue());
			}
		}

		else if (UI instanceof Medicines) {
			v = mInflater.inflate(R.layout.list_item_prescription_readonly,
					null);

			Medicines medicines = ((Medicines) arrayList.get(position));
			TextView textViewTab = (TextView) v.findViewById(R.id.textViewTab);
			TextView textViewFreq1 = (TextView) v
					.findViewById(R.id.textViewFreq1);
			TextView textViewFreq2 = (TextView) v
					.findViewById(R.id.textViewFreq2);
			TextView textViewFreq3 = (TextView) v
					.findViewById(R.id.textViewFreq3);

			// The literal string "null" counts as missing and leaves the layout's own text. A
			// present name is passed through BaseFragment.decodeString, while dosage, frequency
			// and instruction are set without checks.
			if (medicines.getMedicineName() != null
					&& !"null".equals(medicines.getMedicineName())) {
				textViewTab.setText(BaseFragment.decodeString(medicines
						.getMedicineName()));
			}
			textViewFreq1.setText(medicines.getMedDossages());
			textViewFreq2.setText(medicines.getMedFrequency());
			textViewFreq3.setText(medicines.getMedInstruction());
		}

		else if (UI instanceof Test) {
			v = mInflater.inflate(R.layout.list_test_readonly, null);

			Test test = (Test) arrayList.get(position);
			TextView testTitle = (TextView) v.findViewById(R.id.testTitle);
			TextView actionBefore = (TextView) v
					.findViewById(R.id.actionBefore);
			TextView actionAfter = (TextView) v.findViewById(R.id.actionAfter);

			// Each of the three Test fields is skipped when it is null or the string "null".
			if (test != null) {
				if (test.getTestName() != null
						&& !"null".equals(test.getTestName())) {
					testTitle.setText(test.getTestName());
				}
				if (test.getTestBefore() != null
						&& !"null".equals(test.getTestBefore())) {
					actionBefore.setText(test.getTestBefore());
				}
				if (test.getTestAfter() != null
						&& !"null".equals(test.getTestAfter())) {
					actionAfter.setText(test.getTestAfter());
				}
			}
		}

		return v;
	}

}
