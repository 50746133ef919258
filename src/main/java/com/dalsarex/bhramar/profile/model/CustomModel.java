/*
 * Data holder for one labelled input control: a display name, its current value, a CONTROL_TYPE
 * and, optionally, the items a spinner shows. The four-argument constructor takes name, value,
 * type and items in that order and keeps the caller's item list itself, so later changes to that
 * list are visible here; the no-argument constructor leaves every field null.
 */
package com.dalsarex.bhramar.profile.model;

import com.dalsarex.bhramar.updates.model.UpdateInterface;
import com.dalsarex.bhramar.utils.uiManagement.model.CONTROL_TYPE;

import java.util.ArrayList;

public class CustomModel implements UpdateInterface
{

	private CONTROL_TYPE dataType;
	private String textName;
	private String value;
	private ArrayList <String > arrayListSpinnerItem;
	
	
	public ArrayList <String > getArrayListSpinnerItem() {
		return arrayListSpinnerItem;
	}

	public void setArrayListSpinnerItem(ArrayList <String > arrayListSpinnerItem) {
		this.arrayListSpinnerItem = arrayListSpinnerItem;
	}

	public CustomModel()
	{
		super();
	}
	
	
	public CustomModel( String param_textName , String param_value , CONTROL_TYPE param_dataType , ArrayList <String > param_arrayListSpinnerItem)
	{
		super();
		this.dataType	= param_dataType;
		this.textName 	= param_textName;
		this.value 		= param_value;
		this.arrayListSpinnerItem = param_arrayListSpinnerItem;
		
	}
	
	public CONTROL_TYPE getDataType() {
		return dataType;
	}

	public void setDataType(CONTROL_TYPE dataType) {
		this.dataType = dataType;
	}

	public String getTextName() {
		return textName;
	}

	public void setTextName(String textName) {
		this.textName = textName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
}
