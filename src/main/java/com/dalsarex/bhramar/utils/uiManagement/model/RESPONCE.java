/*
 * Pairs two constants with the int codes 200 and 201, read through getValue.
 */
package com.dalsarex.bhramar.utils.uiManagement.model;

public enum RESPONCE 
{
	RES200(200),
	RES201(201);
	
	private final int value;
	
	private RESPONCE(int value) 
	{	
		this.value = value;
	}

	public int getValue() {
		return value;
	}	
}
