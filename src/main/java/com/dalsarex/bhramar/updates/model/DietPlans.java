/*
 * Serializable value holding a diet's id and name, plus a flag marking whether the entry is a
 * header rather than a plan.
 */
package com.dalsarex.bhramar.updates.model;

import java.io.Serializable;

public class DietPlans implements Serializable {
     
	private static final long serialVersionUID = 1L;
	String dietName;
    boolean isHeader;
    int dietID;
 
    public DietPlans(){
         
    }
 
    /**
     * isHeader stays false here, so entries built this way are plain items.
     */
    public DietPlans(int id, String dietName){
        this.dietName = dietName;      
        this.dietID = id;          
    }
 
    public DietPlans(int id, String dietName, boolean isHeader){      
        this.dietName = dietName;
        this.isHeader = isHeader;
        this.dietID = id;
    }
     
    public String getDietName() {
        return dietName;
    }
    public void setDietName(String custName) {
        this.dietName = custName;
    }
 
    public boolean isHeader() {
        return isHeader;
    }
 
    public void setHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

	public int getDietID() {
		return dietID;
	}

	public void setDietID(int dietID) {
		this.dietID = dietID;
	}
     
     
}
