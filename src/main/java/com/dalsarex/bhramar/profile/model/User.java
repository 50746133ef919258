/*
 * A plain serializable holder of the user's account, profile and health data, with no logic of its
 * own. Every field is set and read only through its accessors, so any rule on the values is kept
 * by the callers. The setters store the lists and the DiabeticUser object by reference, and the
 * getters return those same objects.
 */
package com.dalsarex.bhramar.profile.model;

import com.dalsarex.bhramar.social.model.Friend;
import com.dalsarex.bhramar.updates.model.Interest;
import com.dalsarex.bhramar.updates.model.Medicines;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The app's user: one row of registrationTable, the server's Subscriber, and the "USER" argument
 * of the profile editors. id is the local row id, uidOnServer the server's id.
 */
public class User implements Serializable
{
	/**
	 * A fixed value keeps stored or passed instances readable by Java serialization. Changing it
	 * makes older serialized data fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 4726419306511427390L;

	/**
	 * Both ids are int and read 0 until they are set.
	 */
	int id;
	int uidOnServer;
	/**
	 * Reads 0 until set, so 0 cannot be told apart from "not entered".
	 */
	int age;
	/**
	 * 1 male, 0 female; any other value is "not entered".
	 */
	int gender;
	String userName;
	String password;
	/**
	 * Has a setter but no getter in this class.
	 */
	String rePassword;
	String name;
	String lastName;
	String mobileNumber;
	String emailId;
	String education;
	String profession;
	/**
	 * "1" married, "0" not.
	 */
	String marital;
	String profileImagepath;
	/**
	 * Stored as text and passed through unchanged.
	 */
	String gcmRegistrationId;
	/**
	 * "Public" or "Private".
	 */
	String chkProfile;
	String orderId;
	String detailsXml;
	String agentsName;
	String mentor;
	String designation;
	String workplace;
	String city;
	String role;
	String homeLatLon;
	/**
	 * The server's isActive, kept as text: "true" unlocks the features.
	 */
	String isActive;
	/**
	 * Also kept as text, like isActive.
	 */
	String isActiveInGroup;
	/**
	 * True for a user that is still to be created on the server.
	 */
	boolean isNewOnServer;
	/**
	 * The list fields are null until set. The getters return the stored lists themselves, so a
	 * caller's changes affect this user.
	 */
	ArrayList<Interest> interests;
	ArrayList<Friend> friends;
	ArrayList<Medicines> medicinesList;
	DiabeticUser diabeticUser;

	/**
	 * Leaves every field at its default: numbers 0, the boolean false and references null. gender
	 * therefore reads 0, which its comment defines as female.
	 */
	public User()
	{
		super();
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUidOnServer() {
		return uidOnServer;
	}
	public void setUidOnServer(int uidOnServer) {
		this.uidOnServer = uidOnServer;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	/**
	 * Returns the raw int without checking it against the 1/0 meanings.
	 */
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setRePassword(String rePassword) {
		this.rePassword = rePassword;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getMobileNumber() {
		return mobileNumber;
	}
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
	public String getEmailId() {
		return emailId;
	}
	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}
	public String getEducation() {
		return education;
	}
	public void setEducation(String education) {
		this.education = education;
	}
	public String getProfession() {
		return profession;
	}
	public void setProfession(String profession) {
		this.profession = profession;
	}
	public String getMarital() {
		return marital;
	}
	public void setMarital(String marital) {
		this.marital = marital;
	}
	public String getProfileImagepath() {
		return profileImagepath;
	}
	public void setProfileImagepath(String profileImagepath) {
		this.profileImagepath = profileImagepath;
	}
	public String getGcmRegistrationId() {
		return gcmRegistrationId;
	}
	public void setGcmRegistrationId(String gcmRegistrationId) {
		this.gcmRegistrationId = gcmRegistrationId;
	}
	public String getChkProfile() {
		return chkProfile;
	}
	public void setChkProfile(String chkProfile) {
		this.chkProfile = chkProfile;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getDetailsXml() {
		return detailsXml;
	}
	public void setDetailsXml(String detailsXml) {
		this.detailsXml = detailsXml;
	}
	public String getAgentsName() {
		return agentsName;
	}
	public void setAgentsName(String agentsName) {
		this.agentsName = agentsName;
	}
	public String getMentor() {
		return mentor;
	}
	public void setMentor(String mentor) {
		this.mentor = mentor;
	}
	public String getDesignation() {
		return designation;
	}
	public void setDesignation(String designation) {
		this.designation = designation;
	}
	public String getWorkplace() {
		return workplace;
	}
	public void setWorkplace(String workplace) {
		this.workplace = workplace;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public String getHomeLatLon() {
		return homeLatLon;
	}
	public void setHomeLatLon(String homeLatLon) {
		this.homeLatLon = homeLatLon;
	}
	public String getIsActive() {
		return isActive;
	}
	/**
	 * Takes the text form of isActive; only "true" counts as active, as the field's comment says.
	 */
	public void setActive(String isActive) {
		this.isActive = isActive;
	}
	public String getIsActiveInGroup() {
		return isActiveInGroup;
	}
	public void setIsActiveInGroup(String isActiveInGroup) {
		this.isActiveInGroup = isActiveInGroup;
	}
	/**
	 * False for a new object until it is set.
	 */
	public boolean getIsNewOnServer() {
		return isNewOnServer;
	}
	public void setIsNewOnServer(boolean isNewOnServer) {
		this.isNewOnServer = isNewOnServer;
	}
	public ArrayList<Interest> getInterests() {
		return interests;
	}
	public void setInterests(ArrayList<Interest> interests) {
		this.interests = interests;
	}
	public ArrayList<Friend> getFriends() {
		return friends;
	}
	public void setFriends(ArrayList<Friend> friends) {
		this.friends = friends;
	}
	public ArrayList<Medicines> getMedicinesList() {
		return medicinesList;
	}
	public void setMedicinesList(ArrayList<Medicines> medicinesList) {
		this.medicinesList = medicinesList;
	}
	/**
	 * null until a DiabeticUser is set.
	 */
	public DiabeticUser getDiabeticUser() {
		return diabeticUser;
	}
	public void setDiabeticUser(DiabeticUser diabeticUser) {
		this.diabeticUser = diabeticUser;
	}
}
