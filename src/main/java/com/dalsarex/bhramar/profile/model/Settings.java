/*
 * Per-user settings with fixed starting values. The constructor sets radius 55000, ring 1 and GPS
 * use 0, then replaces the field default homePage of 1 with the page it is given. Values are read
 * back through plain getters and setters, and FLYBY_SEARCH_RADIUS is a separate constant of 1000.
 */
package com.dalsarex.bhramar.profile.model;

public class Settings
{

	 public static final long FLYBY_SEARCH_RADIUS=1000;

 protected long radius;   
 protected int ring;
 protected int useGPS;
 protected int homePage=1;
 User user;



public Settings(User user , int dfltHomePage)
{
	  // parseInt of the literal gives 55000, which the cast widens to long.
	  this.setRadius ((long) Integer.parseInt("55000"));
	    this.setRing(Integer.parseInt("1"));
	    this.setUseGPS(0);
	    this.setHomePage(dfltHomePage);
	    this.setUser(user);
}

public int getHomePage() {
	return homePage;
}
public void setHomePage(int homePage) {
	this.homePage = homePage;
}
public User getUser() {
	return user;
}
public void setUser(User user) {
	this.user = user;
}
public long getRadius() {
	return radius;
}
public void setRadius(long radius) {
	this.radius = radius;
}
public int getRing() {
	return ring;
}
public void setRing(int ring) {
	this.ring = ring;
}
public int getUseGPS() {
	return useGPS;
}
public void setUseGPS(int useGPS) {
	this.useGPS = useGPS;
}
}
