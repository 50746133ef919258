/*
 * One lab test result: a name, before and after values, and the XML tag it belongs to. Name,
 * before and after start as "-", so a Test built with only some of them still prints a
 * placeholder. testTagName has no default and stays null unless set.
 */
package com.dalsarex.bhramar.profile.model;

import com.dalsarex.bhramar.updates.model.UpdateInterface;

public class Test implements UpdateInterface
{
	private static final long serialVersionUID = -8631697644181320813L;
	private String testName ="-";	
	private String testBefore="-";
	private String testAfter ="-";
	private String testTagName;
	
	public Test()
	{
		super();
	}
	
	public Test(String param_testName,  String param_testTagName )
	{
		super();
		this.testName 	= param_testName;
		this.testTagName= param_testTagName;
	}

	public Test(String param_testName, String param_testBefore, String param_testAfter)
	{
		super();
		this.testName 	= param_testName;
		this.testBefore	= param_testBefore;
		this.testAfter	= param_testAfter;
	}
	
	/**
	 * Joins name, before and after with #@# and adds a trailing #@#; for example name BP, before
	 * 140 and after 120 give BP#@#140#@#120#@#. String.split on #@# drops the empty piece after
	 * the trailing separator, giving three values.
	 */
	public String toString()
	{
		return this.testName + "#@#" + this.testBefore + "#@#" + this.testAfter + "#@#" ;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public String getTestBefore() {
		return testBefore;
	}

	public void setTestBefore(String testBefore) {
		this.testBefore = testBefore;
	}

	public String getTestAfter() {
		return testAfter;
	}

	public void setTestAfter(String testAfter) {
		this.testAfter = testAfter;
	}

	public String getTestTagName() {
		return testTagName;
	}

	public void setTestTagName(String testTagName) {
		this.testTagName = testTagName;
	}
}
