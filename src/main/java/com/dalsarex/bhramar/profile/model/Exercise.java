/*
 * Holds one exercise entry: its name, value, date and a hint text. The two-argument constructor
 * sets the name and hint only, so value and date stay null until their setters run. The
 * no-argument constructor leaves all four fields null.
 */
package com.dalsarex.bhramar.profile.model;

import com.dalsarex.bhramar.updates.model.UpdateInterface;

public class Exercise implements UpdateInterface
{

	private static final long serialVersionUID = 2943553015249279121L;
	private String exerciseValue;
	private String exerciseName;	
	private String exerciseHint;
	private String date;

	public Exercise()
	{
		super();
	}
	
	public Exercise(String param_exerciseName, String param_exerciseHint)
	{
		super();
		this.exerciseName	=param_exerciseName;
		this.exerciseHint	=param_exerciseHint;
	}

	public String getExerciseName() {
		return exerciseName;
	}

	public void setExerciseName(String param_exerciseName) {
		exerciseName = param_exerciseName;
	}

	public String getExerciseHint() {
		return exerciseHint;
	}

	public void setExerciseHint(String param_exerciseHint) {
		this.exerciseHint = param_exerciseHint;
	}

	public String getExerciseValue()
	{
		return exerciseValue;
	}

	public void setExerciseValue(String exerciseValue)
	{
		this.exerciseValue = exerciseValue;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	
	
}
