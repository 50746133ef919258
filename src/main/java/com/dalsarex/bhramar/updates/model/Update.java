/*
 * Holds the data of one update shown on the home screen: titles and details with regional
 * variants, contact and store details, deal prices, dates, alarm settings, counters and sharing
 * flags, almost all exposed through plain getters and setters. Many yes/no flags are kept as the
 * strings "true"/"false" rather than booleans, so callers compare text. The only method with
 * logic, setImgpathFromUrl, sets the thumbnail path to either a remote URL or a local file path,
 * using numberOfImages, keywordMatched and updateIdOnServer, so those must be set before calling
 * it. equals and hashCode look only at updateIdOnServer, and MODE is a static value shared by
 * every instance rather than part of any one update.
 */
package com.dalsarex.bhramar.updates.model;

import android.content.Context;
import android.os.Environment;

import com.dalsarex.bhramar.profile.model.User;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

/**
 * This class defines an update which can be shown on the home screen
 *
 */

public class Update implements Serializable, UpdateInterface {
    /**
     * Local numeric id; equals and hashCode ignore it, so two updates with different ids but the
     * same updateIdOnServer count as equal.
     */
    private int id;
    /**
     * Package-private, and not transient, so serializing an Update also writes this User; User
     * must be serializable for that write to succeed.
     */
    User user;
    private int userId;
    private String title;
    private String titleRegional;
    private String details;
    private String detailRegional;
    private String phoneNumber1;
    private String phoneNumber2;

    public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getOrderPhone() {
		return orderPhone;
	}

	public void setOrderPhone(String orderPhone) {
		this.orderPhone = orderPhone;
	}

	private String email;
    private String website;

    //alarm settings
    private int ring; //The type of ringtone to use in the notification
    private String timeAlarm; //time at which the alarm should trigger

    private double distance; //distance from current location

    private String location; //location where the deal/event is valid
    private String addressRegional;
    private String imgpath; // path to thumbnail image of update, it can be url or phone path
    private String videoPath; // path to video ...url or phone path
    private String isVideoExternal;
    private long alarmTime; //The absolute time of when the alarm should trigger

    private String points; // no of points associated with the update 
    private String isEvent; //Whether the deal is linked to an event or not
    private long eventStartDate; //start time date of the event
    
    private float rating;
    private String favStatusWithViewer;
	private long eventEndDate; //end time date of the event

    private String dealcategory; //category of the deal
    private String storeName; // Brand of the product
    private String storeNameRegional; // Brand of the product

    //Store information
    private String phoneNumber;
    private String address;
    private String lat;
    private String lon;

    private String dealStatus;

    //Deal related information
    private double dealPrice; //price offered in the deal
    private float mrp; //MRP
    private String dealSave; //deal offer e.g 20% off
    private String productName; //Name of the product offered in the deal
    private String productNameRegional; //Name of the product offered in the deal
    private String couponCode; //coupon code that can be used for the deal

    //Event related information
    private long startDate; //start time date of the event/deal/coupon
    private long endDate; //end time date of the event/deal/coupon

    private String keywordMatched; // the keyword that was the basis to the user being alerted a new update is available

    private long numberOfReviews;

    private long interestIdOnServer; //the id of the interest of which this is a part
    /**
     * Flag stored as text; a new update starts as "false", and getIsClosedGroup returns the string
     * itself, so callers check it by string comparison.
     */
    private String isClosedGroup = "false";

    private int total;
	private int progressLevel=0;
    
	public int getProgressLevel() {
		return progressLevel;
	}

	public void setProgressLevel(int progressLevel) {
		this.progressLevel = progressLevel;
	}

	int numberOfComments;
	
	
 
	private String orderName;
	String updateOrderId;

	public String getUpdateOrderId() {
		return updateOrderId;
	}

	public void setUpdateOrderId(String updateOrderId) {
		this.updateOrderId = updateOrderId;
	}

	private String orderPhone;

	/**
	 * Returns the stored map itself, not a copy, so entries a caller adds or removes change this
	 * update's data directly.
	 */
	public HashMap<String, String> getDetailData() {
		return detailData;
	}

	public void setDetailData(HashMap<String, String> detailData) {
		this.detailData = detailData;
	}

	/**
	 * A HashMap is serializable, so the map travels with the update as long as its keys and values
	 * do.
	 */
	HashMap<String,String> detailData;

	public String getFavStatusWithViewer() {
		return favStatusWithViewer;
	}

	public void setFavStatusWithViewer(String favStatusWithViewer) {
		this.favStatusWithViewer = favStatusWithViewer;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Starts as the string "0" rather than null, so getType on a fresh update returns "0" until
	 * setType is called.
	 */
	private String type = "0";
	private String recipientUname;
	
	
	public String getType() {
		return type;
	}

	/**
	 * Fixed stream id for Java serialization; changing it makes previously serialized Update
	 * objects fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = -5857094442595871797l;
    
	public void setType(String type) {
		this.type = type;
	}

	public String getRecipientUname() {
		return recipientUname;
	}

	public void setRecipientUname(String recipientUname) {
		this.recipientUname = recipientUname;
	}

	/**
	 * Both flags start as "false", so an update that never has them set reads as neither hot nor
	 * of interest.
	 */
	private String isHot = "false";
	private String isOfInterest = "false";
	/**
	 * Starts as an empty string rather than null, so getCreator returns a non-null value until
	 * setCreator is given null.
	 */
	private String creator = ""; // the user name of the creator of the update




	



	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}



	
	private String contactEmail;

	public String getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}
	
	public long getEventStartDate() {
		return eventStartDate;
	}

	public void setEventStartDate(long eventStartDate) {
		this.eventStartDate = eventStartDate;
	}

	public long getEventEndDate() {
		return eventEndDate;
	}

	public void setEventEndDate(long eventEndDate) {
		this.eventEndDate = eventEndDate;
	}

	/**
	 * All three start as "true", so a new update is shareable, discussable and reviewable unless a
	 * setter changes them; the getters drop the "is" prefix but still return these strings.
	 */
	private String isShareable="true", isDiscussable="true", isReviewable="true"; 

	public String getShareable() {
		return isShareable;
	}

	public void setShareable(String isShareable) {
		this.isShareable = isShareable;
	}

	public String getDiscussable() {
		return isDiscussable;
	}

	public void setDiscussable(String isDiscussable) {
		this.isDiscussable = isDiscussable;
	}

	public String getReviewable() {
		return isReviewable;
	}

	public void setReviewable(String isReviewable) {
		this.isReviewable = isReviewable;
	}
	public String getIsEvent() {
		return isEvent;
	}

	public void setIsEvent(String isEvent) {
		this.isEvent = isEvent;
	}


	private int eventAction;

	public int getEventAction() {
		return eventAction;
	}

	public void setEventAction(int eventAction) {
		this.eventAction = eventAction;
	}

	public String getTimeAlarm() {
		return timeAlarm;
	}

	public void setTimeAlarm(String alarm) {
		this.timeAlarm = alarm;
	}


	private String friendsWhoActedOnUpdate; //this is a comma separated string having the processed names of the friends


	public String getFriendsWhoActedOnUpdate() {
		return friendsWhoActedOnUpdate;
	}

	public void setFriendsWhoActedOnUpdate(String friendsWhoActedOnUpdate) {
		this.friendsWhoActedOnUpdate = friendsWhoActedOnUpdate;
	}


	public long getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(long alarmTime) {
		this.alarmTime = alarmTime;
	}

	public String getKeywordMatched() {
		return keywordMatched;
	}

	public void setKeywordMatched(String keywordMatched) {
		this.keywordMatched = keywordMatched;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public String getIsOfInterest() {
		return isOfInterest;
	}

	public void setIsOfInterest(String isOfInterest) {
		this.isOfInterest = isOfInterest;
	}

	public String getIsHot() {
		return isHot;
	}

	public void setIsHot(String isHot) {
		this.isHot = isHot;
	}

	public String getPhoneNumber1() {
		return phoneNumber1;
	}

	public void setPhoneNumber1(String phoneNumber1) {
		this.phoneNumber1 = phoneNumber1;
	}

	public String getPhoneNumber2() {
		return phoneNumber2;
	}

	public void setPhoneNumber2(String phoneNumber2) {
		this.phoneNumber2 = phoneNumber2;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public int getRing() {
		return ring;
	}

	public void setRing(int ring) {
		this.ring = ring;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * This server id is the sole basis of equals and hashCode and also becomes part of the local
	 * thumbnail file name built in setImgpathFromUrl.
	 */
	private String updateIdOnServer; // the id of the update on servers
	/**
	 * setImgpathFromUrl reads this count; it must already be above zero there, or the image path
	 * is left unchanged.
	 */
	private int numberOfImages; // number of images

    public String getUpdateIdOnServer() {
		return updateIdOnServer;
	}

	public void setUpdateIdOnServer(String updateIdOnServer) {
		this.updateIdOnServer = updateIdOnServer;
	}

	public String getDealcategory() {
		return dealcategory;
	}

	public void setDealcategory(String dealcategory) {
		this.dealcategory = dealcategory;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String brand) {
		this.storeName = brand;
	}

	public double getDealPrice() {
		return dealPrice;
	}

	public void setDealPrice(double dealPrice) {
		this.dealPrice = dealPrice;
	}


	public float getMrp() {
		return mrp;
	}

	public void setMrp(float mrp) {
		this.mrp = mrp;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}


	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	/**
	 * Chooses where the thumbnail is read from: a remote URL when keywordMatched is null,
	 * otherwise a path built from local storage and updateIdOnServer; the incoming URL is ignored
	 * in the local case, and context is only used to find the cache directory.
	 */
	public void setImgpathFromUrl(Context context, String imgpathUrl) {

		// With zero or a negative number of images, the method does nothing, so imgpath keeps
		// whatever value it had, possibly null.
		if (this.numberOfImages > 0 ) {
			// A null keywordMatched means the URL is stored as given, so the image is loaded from
			// the network.
			if (getKeywordMatched() == null) {
					this.imgpath = imgpathUrl;

			}
			else {
				// Defaults to the app's internal cache directory, which is used whenever external
				// storage is not mounted.
				File path=context.getCacheDir();
				
				// When external storage is mounted, the folder "Bhramar" at the root of external
				// storage replaces the cache directory.
				if ((Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED)))
				{
					path = new File(
							Environment.getExternalStorageDirectory(),
							"Bhramar");
				}

				// With storage at /sdcard and updateIdOnServer "42", imgpath becomes
				// "/sdcard/Bhramar/update/42_0"; a null server id gives "..._null_0" via string
				// concatenation, and nothing here checks that the file exists.
				this.imgpath = path.getPath() + "/update/"+this.updateIdOnServer+"_0";
			}
		}

	}

	public String getVideoPath() {
		return videoPath;
	}

	public String getIsVideoExternal() {
		return isVideoExternal;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public void setIsVideoExternal(String isVideoExternal) {
		this.isVideoExternal = isVideoExternal;
	}

	public String getIsClosedGroup() {
		return isClosedGroup;
	}

	public void setIsClosedGroup(String isClosedGroup) {
		this.isClosedGroup = isClosedGroup;
	}

	/**
	 * The regional getters return their own fields as stored; none falls back to the plain title,
	 * details, store name, address or product name when the regional value is null.
	 */
	public String getTitleRegional() {
		return titleRegional;
	}

	public String getDetailRegional() {
		return detailRegional;
	}

	public String getStoreNameRegional() {
		return storeNameRegional;
	}

	public String getAddressRegional() {
		return addressRegional;
	}

	public String getProductNameRegional() {
		return productNameRegional;
	}

	public void setTitleRegional(String titleRegional) {
		this.titleRegional = titleRegional;
	}

	public void setDetailRegional(String detailRegional) {
		this.detailRegional = detailRegional;
	}

	public void setStoreNameRegional(String storeNameRegional) {
		this.storeNameRegional = storeNameRegional;
	}

	public void setAddressRegional(String addressRegional) {
		this.addressRegional = addressRegional;
	}

	public void setProductNameRegional(String productNameRegional) {
		this.productNameRegional = productNameRegional;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public String getDealStatus() {
		return dealStatus;
	}

	public void setDealStatus(String dealStatus) {
		this.dealStatus = dealStatus;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getDealSave() {
		return dealSave;
	}

	public void setDealSave(String dealSave) {
		this.dealSave = dealSave;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getNumberOfReviews() {
		return numberOfReviews;
	}

	public void setNumberOfReviews(long numberOfReviews) {
		this.numberOfReviews = numberOfReviews;
	}

	public long getInterestIdOnServer() {
		return interestIdOnServer;
	}

	public void setInterestIdOnServer(long interestId) {
		this.interestIdOnServer = interestId;
	}

	/**
	 * Reads and writes the static MODE, so a change made through any instance, or the class, is
	 * seen by every Update.
	 */
	public static int getMODE() {
		return MODE;
	}

	public static void setMODE(int mODE) {
		MODE = mODE;
	}

    /**
     * Two updates are equal only when both have a non-null updateIdOnServer and the ids match as
     * strings; if either id is null, the result is false, even when an object is compared with
     * itself.
     */
    public boolean equals(Object anotherUpd) {
        if (anotherUpd != null) {
            Update another = (Update) anotherUpd;
            // Both ids must be non-null; when one is missing, the method falls through to the
            // final return false.
            if ( another.getUpdateIdOnServer() != null && this.updateIdOnServer != null)
                return another.getUpdateIdOnServer().equals(this.updateIdOnServer);
        }
        return false;
    }
    /**
     * Hashes the same field equals compares, so equal updates always share a hash code; an update
     * without a server id hashes to 0.
     */
    public int hashCode() {
       return this.updateIdOnServer == null ? 0 : this.updateIdOnServer.hashCode();
    }

    public int getNumberOfImages() {
        return numberOfImages;
    }

    public void setNumberOfImages(int numberOfImages) {
        this.numberOfImages = numberOfImages;
    }

    public String getSharingText() {
        return sharingText;
    }

    public void setSharingText(String sharingText) {
        this.sharingText = sharingText;
    }

    private String sharingText;
    private long downLoadedTime;

	public long getDownLoadedTime() {
		return downLoadedTime;
	}

	public void setDownLoadedTime(long downLoadedTime) {
		this.downLoadedTime = downLoadedTime;
	}

	/**
	 * Starts as "false"; like the other string flags, it is only changed through setIsUploadable.
	 */
	private String isUploadable = "false";

	public String getIsUploadable() {
		return isUploadable;
	}

	public String getIsUniqueCoupon() {
		return isUniqueCoupon;
	}

	public void setIsUploadable(String isUploadable) {
		this.isUploadable = isUploadable;
	}

	public void setIsUniqueCoupon(String isUniqueCoupon) {
		this.isUniqueCoupon = isUniqueCoupon;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getNumberOfComments() {
		return numberOfComments;
	}

	public void setNumberOfComments(int numberOfComments) {
		this.numberOfComments = numberOfComments;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Static, so it is shared across all updates and is not written by Java serialization; a
	 * deserialized update sees the current value in this process, not the value from when it was
	 * saved.
	 */
	public static int MODE = 0;
    private String keywords;   //comma separated list of keywords


	private String isUniqueCoupon = "false"; // specifies whether the coupon is unique per user

	public String getMsgProductPrice() {
		return msgProductPrice;
	}

	public String getMsgProductName() {
		return msgProductName;
	}

	public void setMsgProductName(String msgProductName) {
		this.msgProductName = msgProductName;
	}

	public String getMsgProductCategory() {
		return msgProductCategory;
	}

	public void setMsgProductCategory(String msgProductCategory) {
		this.msgProductCategory = msgProductCategory;
	}

	public void setMsgProductPrice(String msgProductPrice) {
		this.msgProductPrice = msgProductPrice;
	}

	private String msgProductPrice;
	private String msgProductName;
	private String msgProductCategory;
	
	/**
	 * Stored values only; setImgpathFromUrl does not use filePath or noOfFiles, and they are
	 * independent of imgpath and numberOfImages.
	 */
	private String filePath;
	private int noOfFiles;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getNoOfFiles() {
		return noOfFiles;
	}

	public void setNoOfFiles(int noOfFiles) {
		this.noOfFiles = noOfFiles;
	}

}
