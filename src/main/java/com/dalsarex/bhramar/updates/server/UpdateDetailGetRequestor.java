/*
 * Fetches one update's details with an HTTP GET, turns the JSON reply into an Update and hands the
 * result to the waiting UpdateDetailFragment through done. A parsed update is stored with
 * refreshUpdate and read back by its server id, so the fragment gets the stored row, while every
 * failure path passes null instead. The parser reads many optional keys, each guarded so that a
 * missing key skips only its own field.
 */
package com.dalsarex.bhramar.updates.server;

import android.content.Context;
import android.util.Log;

import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.ui.InboxFragment;
import com.dalsarex.bhramar.updates.ui.UpdateDetailFragment;
import com.dalsarex.bhramar.utils.jsonManagement.HttpGetRequestorTask;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateDetailGetRequestor extends HttpGetRequestorTask {
	
	/**
	 * Holds the requesting fragment, not an Android Context, and receives every result through
	 * done.
	 */
	private UpdateDetailFragment applicationContext;
	public UpdateDetailGetRequestor(UpdateDetailFragment applicationContext,String url) {
		// The base task is given the fragment's activity, which is what the inherited context
		// field used below refers to.
		super(applicationContext.getActivity(), url);
		this.applicationContext = applicationContext;
	}

	@Override
	protected void onPostExecute(JSONObject response) {		
		// A logged-out user gets null even when the reply has data, so no update is stored.
		if(!ProfileServiceManager.isUserInSession(context))
		{
			applicationContext.done(null);
			return;
		} else {
			if(response==null){
				applicationContext.done(null);
				return;
			}
		}
		try{
			// Read before parsing because both the store and the read-back are keyed by the
			// session user.
			int userId =  ProfileServiceManager.getUserIdInSession(context);
			if(response != null){
				Update d = parseJSONArray(applicationContext.getActivity(),response);
				if(d==null) {
					applicationContext.done(null);
					return;
				}else{
					// The update is stored first and then read back by its server id, so the
					// fragment receives the stored row, with the reply's file count and path (not stored).
					UpdatesServiceManager.refreshUpdate(context, d, userId);
					try {
						Update parsed = d;
						// The server id comes from the parsed reply's "id" key.
						d = UpdatesServiceManager.readUpdate(context, userId, d.getUpdateIdOnServer());
						d.setNoOfFiles(parsed.getNoOfFiles()); d.setFilePath(parsed.getFilePath());
						applicationContext.done(d);
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
			}
			// Reached only when the read-back throws, so the fragment still gets a callback.
			applicationContext.done(null);
			
			 
		}catch(Exception e){
			applicationContext.done(null);
		} finally{
			// Runs after every path inside the try, including the early returns, so the base
			// cleanup and the flag reset always happen.
			super.onPostExecute(response);
			// Clears the inbox's shared busy flag so that another request can start.
			InboxFragment.isAsyncWorking = false;
			
		}
	}

	/**
	 * Parses the "Publication" entry of the response into an Update.
	 * @param applicationContext
	 * @param entry
	 * @return the parsed update, or null if the entry has no publication
	 */
	public static Update parseJSONArray(Context applicationContext, JSONObject entry){
		JSONObject p=null;
		int flag=0;
		if(entry!=null){
			try{				
				p=entry.getJSONObject("Publication");
				if(p==null) return null;
			}catch (Exception e) {
				e.printStackTrace();
				return null;
			}			
		} else  {
			return null;
		}
			
		Update d = null;
		try{
			d = new Update();
			// Each field sits in its own try, so a missing key leaves only that field at its
			// default.
			try{d.setUpdateIdOnServer(p.getString("id"));}catch (Exception e1) {}
			// Creator and contact email come from a second "Publication" object nested inside the
			// first.
			try{d.setCreator(p.getJSONObject("Publication").getString("creator"));}catch(Exception e1){}
			try{d.setContactEmail(p.getJSONObject("Publication").getString("contactEmail"));}catch(Exception e1){}
			try{
				String dates = null;
				// The start date defaults to the current time and is replaced only when
				// "startDate" parses as a long; a value like "abc" keeps the current time.
				long start =  new Date().getTime();
				d.setStartDate(start); 
				dates=p.getString("startDate");
				if(dates!=null&&!dates.equals("")) d.setStartDate(Long.parseLong(dates));
				
			}catch (Exception e1) {
			}
			
			// The regional title shares this try, so a missing "title" also skips "titleRegional".
			try{d.setTitle(BaseFragment.decodeString(p.getString("title")));d.setTitleRegional(p.getString("titleRegional"));}catch(Exception e1){}
			try{d.setDetails(p.getString("description"));d.setDetailRegional(p.getString("descriptionRegional"));}catch(Exception e1){}
			try{d.setNumberOfImages(p.getInt("numberOfImages"));}catch(Exception e1){}
			// When "numberOfFiles" is missing, filePath is not set either.
			try{d.setNoOfFiles(p.getInt("numberOfFiles"));d.setFilePath(p.getString("filePath"));}catch(Exception e1){}
			try{d.setRating(Float.parseFloat(p.getString("avgRating")));}catch(Exception e1){}
			
			
			
			
			
			// These flags share one try, so the first missing key stops the rest; only "type" has
			// its own guard.
			try{d.setRing(flag);
			d.setIsVideoExternal(p.getString("isVideoExternal"));
			d.setIsEvent(p.getString("isEvent"));
			
			try{d.setType(p.getString("type"));}catch(Exception e1){}
			d.setIsClosedGroup(p.getString("isClosedGroup"));
			d.setVideoPath(p.getString("videoPath"));
			d.setIsUploadable(p.getString("isUploadable"));
			d.setIsUniqueCoupon(p.getString("isUniqueCoupon"));
			d.setShareable(p.getString("isShareable"));
			d.setDiscussable(p.getString("isDiscussable"));
			d.setReviewable(p.getString("isReviewable"));}catch(Exception e1){}
			
			
			try{d.setCouponCode(p.getString("couponCode"));}catch(Exception e1){}
			try{d.setPoints(p.getString("points"));}catch(Exception e1){}
			
			
			try{d.setDownLoadedTime(new Date().getTime());}catch(Exception e1){}
			try{
				// An empty or missing "endDate" leaves the end date unset.
				String end=p.getString("endDate");
				if(end!=null&&!end.equals("")){
					d.setEndDate(Long.parseLong(end));
				}
				
			}catch (Exception e1) {}
			
			try{
				String end=p.getJSONObject("Publication").getString("eventStartDate");
				if(end!=null&&!end.equals("")){
					
					d.setEventStartDate(Long.parseLong(end));
				}
				
			}catch (Exception e1) {}
			
			try{
				String end=p.getJSONObject("Publication").getString("eventEndDate");
				if(end!=null&&!end.equals("")){
					d.setEventEndDate(Long.parseLong(end));
				}
				
			}
			catch(Exception e1) {}
			
			try{d.setNumberOfReviews(p.getInt("numReviews"));}catch(Exception e1){}
			
			try{
				// The literal string "null" is turned into a real null.
				String flagsBitSetted =p.getString("friendsWhoActedOnUpdate");
				Log.e("friendsWhoActedOnUpdate", flagsBitSetted+" ...");
				if("null".equals(flagsBitSetted))flagsBitSetted=null;
				d.setFriendsWhoActedOnUpdate(flagsBitSetted);
			}catch (Exception e) {
				try{
					Log.e("Failed to parse deal points", e.getMessage());
				}catch (Exception e1) {
					// If logging the parse error throws, the whole update is dropped and null is
					// returned.
					return null;
				}
			}
			try{d.setInterestIdOnServer(p.getLong("matchedRequirementIdOnServer"));}catch(Exception e1){}
			try{
				if(p.getJSONObject("Product")!=null){
					try{d.setProductName(p.getJSONObject("Product").getString("name"));d.setProductNameRegional(p.getJSONObject("Product").getString("nameRegional"));}catch(Exception e1){}
					try{d.setDealcategory(p.getJSONObject("Product").getString("category"));}catch(Exception e1){}
					try{
						d.setMrp(Float.parseFloat(p.getJSONObject("Product").getString("price")));
					}catch(Exception e1){}
					
				}
			}catch(Exception e1){}   //would throw exceptions if path does not exist
			
			// Price is read again outside the Product block, so mrp is set whenever Product.price
			// parses.
			try{
				d.setMrp(Float.parseFloat(p.getJSONObject("Product").getString("price")));
			}catch(Exception e1){}
			
			try{
				// When the nested avgRating parses, it replaces the rating read from the top
				// level.
				d.setRating(Float.parseFloat(p.getJSONObject("Publication").getString("avgRating")));
			}catch(Exception e1){}
			
			
			// The "Provider" value is the fallback store name whenever the store data can't be
			// used.
			String storeName=null;
			try{storeName=p.getString("Provider");}catch(Exception e1){}
			try{
			
				if(p.getJSONArray("stores")!=null){
					try{
						JSONArray array = p.getJSONArray("stores");
						// Only the first entry of "stores" is used.
						if(array!=null&&array.getJSONObject(0)!=null&&array.getJSONObject(0).getJSONObject("Store")!=null){
							d.setStoreName(array.getJSONObject(0).getJSONObject("Store").getString("name"));
							
							// An empty store name also falls back to "Provider".
							if(d.getStoreName()==null||"".equals(d.getStoreName())){
								d.setStoreName(p.getString("Provider"));
							}
							
							d.setStoreNameRegional(array.getJSONObject(0).getJSONObject("Store").getString("nameRegional"));
							
							
							// If any of these keys is missing, the catch below keeps the name
							// already set and skips every later store field.
							d.setAddress(array.getJSONObject(0).getJSONObject("Store").getString("Address"));
							d.setAddressRegional(array.getJSONObject(0).getJSONObject("Store").getString("AddressRegional"));
							
							
							d.setPhoneNumber(array.getJSONObject(0).getJSONObject("Store").getString("Phone"));
				
							try{
								d.setPhoneNumber1(array.getJSONObject(0).getJSONObject("Store").getString("SecPhone"));
							}catch (Exception e) {}
							
							try{
								d.setWebsite(array.getJSONObject(0).getJSONObject("Store").getString("Website"));
							}catch (Exception e) {}
							
							if(array.getJSONObject(0).getJSONObject("Store").getJSONObject("Location")!=null){
								d.setLocation(array.getJSONObject(0).getJSONObject("Store").getJSONObject("Location").getString("name"));
								
								// "latlon" holds latitude and longitude joined by '-'
								String latlon = array.getJSONObject(0).getJSONObject("Store").getJSONObject("Location").getString("latlon");
								if(latlon!=null){
									// For "12.9-77.5" the tokens are "12.9" and "77.5". A value
									// with a leading minus gives three tokens, so lat and lon stay
									// unset.
									String tokens[] = latlon.split("-"); 
									if(tokens!=null){
										if(tokens.length==2){
											String lat = tokens[0]; 
											String lon = tokens[1];
											
											d.setLat(lat);
											d.setLon(lon);
										}
									}
									
								}
							}
							

							
						} else {
							
							// The name is filled from "Provider" only if nothing set it earlier.
							if(d.getStoreName()==null){
								d.setStoreName(storeName);
							}
						}
					}catch (Exception e1) {
						if(d.getStoreName()==null){
							d.setStoreName(storeName);
						}
					}
				} else {
					
					if(d.getStoreName()==null){
						d.setStoreName(storeName);
					}
				}
			}catch (Exception e1) {
				if(d.getStoreName()==null){
					d.setStoreName(storeName);
					
				}
			}
			
		
	        
	    	try{
				
				// Keywords are joined with commas. For entries "a", "null" and "c" the result is
				// "a,,c", because the separator is added even when an entry is skipped.
				if(p.getJSONArray("keywords")!=null){
					JSONArray array = p.getJSONArray("keywords");
					if(array!=null){
						
						d.setKeywords("");
						for(int i=0;i<array.length();i++){
							JSONObject k= array.getJSONObject(i);
							if(k!=null&&k.getString("Keyword")!=null&&!"null".equals(k.getString("Keyword"))){
								d.setKeywords(d.getKeywords()+k.getString("Keyword"));
							}
								// No comma is added after the last entry.
								if(i+1!=array.length()){
									d.setKeywords(d.getKeywords()+","); 
								}	
							
						}
						
					} else {
						
					}
				}
			}catch(Exception e1){
				
			}
	    			
			return d;
		}catch(Exception e){
		} 
		// Reached only when something outside the per-field guards throws.
		return null;
		
	} 

}
