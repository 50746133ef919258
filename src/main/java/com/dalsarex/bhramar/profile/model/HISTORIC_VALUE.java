/*
 * Nine plain constants, with no fields or methods, naming history categories.
 */
package com.dalsarex.bhramar.profile.model;

public enum HISTORIC_VALUE
{
	Parameters,
	Diet,
	Exercise,
	Prescription,
	Notes,
	Test,
	Report,
	Progress,
	Appearance
}
