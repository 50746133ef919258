/*
 * Backs a list of editable prescription rows, one per Medicines entry, and optionally drives a
 * dialog's Update and Cancel buttons. Each row has a medicine spinner plus dose, three frequency
 * and instruction fields. The spinner offers "none", the sorted Constants.medicinesName and
 * "Others". Listeners write every edit straight back into the row's Medicines object in arrayList.
 * On Update, validation checks every entry, then either shows the errors in textError or sends
 * makeXml("Prescription") through the fragment's sendToServer.
 */
package com.dalsarex.bhramar.updates.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.updates.model.Medicines;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MedicinesAdopter extends ArrayAdapter<Medicines> {
	ArrayList<Medicines> arrayList;
	DetailFragment baseFragment;
	Activity activity;
	List<String> medicinesList;
	private Button buttonUpdate;
	private Button buttonCancle;
	private TextView textError;
	Dialog dialog;
	/**
	 * The super call gets no items, so the count and item overrides below read arrayList instead.
	 * If dialog is null, the two buttons and textError stay null and getView wires no button
	 * listeners.
	 */
	public MedicinesAdopter(DetailFragment baseFragment, int textViewResourceId, ArrayList<Medicines> arrayList,  Dialog dialog) {
		super(baseFragment.getActivity(), textViewResourceId);
		this.arrayList = arrayList;
		this.activity= baseFragment.getActivity();
		this.baseFragment=baseFragment;
		medicinesList = new ArrayList<String>();
		medicinesList.add(0,"none");
		// Arrays.asList is backed by Constants.medicinesName, so this sort reorders that shared
		// array in place.
		List<String> list = Arrays.asList(Constants.medicinesName);
		Collections.sort(list);
		medicinesList.addAll(list);
		medicinesList.add("Others");
		if(dialog!=null){
			this.dialog=dialog;
			buttonUpdate = (Button) dialog.findViewById(R.id.buttonUpdate);
			buttonCancle = (Button) dialog.findViewById(R.id.buttonCancle);
			textError = (TextView) dialog.findViewById(R.id.textError);
		}
	}

	
	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Medicines getItem(int i) {
		return arrayList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call rather than reusing view, so each call attaches its
		// listeners to fresh widgets.
		view = inflater.inflate(R.layout.list_item_medicines, null);
		final Medicines medicines = arrayList.get(position);
		
		final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
		final EditText editTextDose = (EditText) view.findViewById(R.id.editTextDose);
		final EditText editTextFreq1 = (EditText) view.findViewById(R.id.editTextFreq1);
		final EditText editTextFreq2 = (EditText) view.findViewById(R.id.editTextFreq2);
		final EditText editTextFreq3 = (EditText) view.findViewById(R.id.editTextFreq3);
		final EditText editTextinst = (EditText) view.findViewById(R.id.editTextinst);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(activity,R.layout.spinner_item, medicinesList);
		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item_custom);
		spinner.setAdapter(spinnerArrayAdapter);
		// The stored name is decoded before lookup, and only names found in the spinner list
		// restore the row; otherwise the fields stay blank. Dose and frequencies are shown as
		// stored, while the instruction is decoded.
		if(!"none".equals(BaseFragment.decodeString(medicines.getMedicineName()))){
			if (medicinesList.contains(BaseFragment.decodeString(medicines.getMedicineName()))) {
				spinner.setSelection(medicinesList.indexOf(BaseFragment.decodeString(medicines.getMedicineName())));
				editTextDose.setText(medicines.getMedDossages());
				editTextFreq1.setText(medicines.getMedFrequency1());
				editTextFreq2.setText(medicines.getMedFrequency2());
				editTextFreq3.setText(medicines.getMedFrequency3());
				editTextinst.setText(BaseFragment.decodeString(medicines.getMedInstruction()));
		   }
		}
		editTextDose.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Dose, frequency and instruction fields are written even when empty.
				medicines.setMedDossages(editTextDose.getText().toString());
				// position and medicines are captured per row, so each listener updates only the
				// entry it was built for.
				arrayList.set(position, medicines);
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

				
			}
		});
		editTextFreq1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Hides a stale error as soon as the user edits a frequency.
				if(textError!=null)
					textError.setVisibility(View.INVISIBLE);
				medicines.setMedFrequency1(editTextFreq1.getText().toString());
				arrayList.set(position, medicines);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		editTextFreq2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(textError!=null)
					textError.setVisibility(View.INVISIBLE);
				medicines.setMedFrequency2(editTextFreq2.getText().toString());
				arrayList.set(position, medicines);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		editTextFreq3.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(textError!=null)
					textError.setVisibility(View.INVISIBLE);
				medicines.setMedFrequency3(editTextFreq3.getText().toString());
				arrayList.set(position, medicines);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		editTextinst.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The instruction is kept encoded; makeXml decodes it and encodes it again when
				// building the payload.
				medicines.setMedInstruction(BaseFragment.encodeString(editTextinst.getText().toString()));
				arrayList.set(position, medicines);	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

				
			}
		});
		
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        	// Stores the plain spinner text, not the encoded form; makeXml encodes the name and
        	// compares it against "none".
        	medicines.setMedicineName(parent.getItemAtPosition(pos).toString());
        	try {
        		arrayList.set(position, medicines);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

	    });
		
		if (buttonUpdate != null) {
			// Every getView call re-registers this listener on the same dialog button, and each
			// copy checks the whole arrayList, so the last one registered behaves like any other.
			buttonUpdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The header is the baseline: if nothing was appended, validation passed. For
					// an "Others" row with a blank instruction and a row "X" missing a frequency,
					// the text becomes "Please check the values:\nOthers\nX\n".
					StringBuffer error =  new StringBuffer("Please check the values:\n");
					for (int i = 0; i < arrayList.size(); i++) {
						String _error = validation(arrayList.get(i));
						if (_error != null) {
							error.append(_error).append("\n");
						}
					}
					if (!("Please check the values:\n".equals(error.toString())) && textError != null) {
						textError.setVisibility(View.VISIBLE);
						textError.setText(error);
					} else {
						textError.setVisibility(View.INVISIBLE);
						baseFragment.sendToServer(makeXml("Prescription"));
					}
				}
			});
		}
		if (buttonCancle != null) {
			buttonCancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
		}
		return view;
	}
	
	/**
	 * Drops "none" rows and numbers the rest fieldName1, fieldName2 and so on; each value joins
	 * six parts with "#@#". One row named A, with an empty dose, frequencies 1, 0, 1 and no
	 * instruction, gives <root><Prescription1>encoded A#@#-#@#1#@#0#@#1#@#encoded
	 * -</Prescription1></root>. It changes the Medicines objects themselves, and an exception
	 * skips the closing root tag.
	 */
	public String makeXml(String fieldName) {
		StringBuffer xml = new StringBuffer("<root>");
		try {
			ArrayList<Medicines> arrayListRecomended = new ArrayList<Medicines>();
			for(int j = 0; j < arrayList.size(); j++){
				if(!"none".equals(arrayList.get(j).getMedicineName())){
					arrayListRecomended.add(arrayList.get(j));
				}
			}	for (int i = 0; i < arrayListRecomended.size(); i++) {
					String _fieldName = fieldName + (i + 1);
					Medicines medicines = arrayListRecomended.get(i);
					// Decoding comes first so the emptiness test sees plain text; the value is
					// encoded again when the field string is built.
					medicines.setMedInstruction(BaseFragment.decodeString(medicines.getMedInstruction()));
					if (medicines.getMedDossages() == null || "".equals(medicines.getMedDossages())) {
						medicines.setMedDossages("-");
					}
					if (medicines.getMedInstruction() == null || "".equals(medicines.getMedInstruction())) {
						medicines.setMedInstruction("-");
					}
					String fieldValues = BaseFragment.encodeString(medicines.getMedicineName()) + "#@#"
							+ medicines.getMedDossages() + "#@#" + 
							medicines.getMedFrequency1()+ "#@#" + 
							medicines.getMedFrequency2()+ "#@#" + 
							medicines.getMedFrequency3() + 
							"#@#" + BaseFragment.encodeString(medicines.getMedInstruction());
					xml.append("<" + _fieldName + ">").append(fieldValues)
							.append("</" + _fieldName + ">");
				} xml.append("</root>");
			} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(xml.toString());
		return xml.toString();
	}

	/**
	 * Returns the medicine name when the entry is incomplete, or null when it passes. "Others"
	 * needs a non-blank instruction and no frequencies. Any other name except "none" needs all
	 * three frequencies non-empty. "none" and a null entry pass, and the dose is never checked.
	 */
	private String validation(Medicines medicine) {
		String errorMed = null; 
			if(medicine!=null&&"Others".equals(medicine.getMedicineName())){
				if(medicine.getMedInstruction() == null||"".equals(medicine.getMedInstruction().trim()) ){
					errorMed = medicine.getMedicineName();
				} 		
			}else  if ((medicine!=null&&!"none".equals(medicine.getMedicineName()))&&(medicine.getMedFrequency1() == null || "".equals(medicine.getMedFrequency1()) ||
					   medicine.getMedFrequency2() == null || "".equals(medicine.getMedFrequency2()) ||
					   medicine.getMedFrequency3() == null || "".equals(medicine.getMedFrequency3()))){ 
				errorMed = medicine.getMedicineName();
			} 	
		return errorMed;
	}

}
