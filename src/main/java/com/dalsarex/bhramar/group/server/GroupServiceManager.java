/*
 * Keeps the session user's group structure in a per-user cache file named "groups". writeToFile
 * replaces that file with a server reply, and getCurrentUserGroupProviders reads it back through
 * readFromFile, which turns the JSON into Provider objects with readGroupFromJson. Both sides key
 * the FileCache on the session user name, so a read sees the last successful write for that user.
 * Parsing is lenient: malformed parts are mostly skipped or logged rather than thrown, and callers
 * get an empty list rather than null.
 */
package com.dalsarex.bhramar.group.server;

import android.content.Context;

import com.dalsarex.bhramar.group.model.Category;
import com.dalsarex.bhramar.group.model.Group;
import com.dalsarex.bhramar.group.model.Provider;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.utils.imageManagement.FileCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is core Class which contains methods to fetch data from file as well as to write data to file
 */
public class GroupServiceManager {

	/**
	 * Returns currently reading user's all the group providers
	 * @return ArrayList <Provider>
	 */
	public static ArrayList<Provider> getCurrentUserGroupProviders(Context context)
	{
		// Starts empty, so a null cache file yields an empty list, never null.
		ArrayList<Provider> groupArray = new ArrayList<Provider>();
		
		FileCache cache = new FileCache(context, ProfileServiceManager.getUserNameInSession(context) + "");
		File f = cache.getFile(null,"groups");
		if (f != null) {
			String filePath = f.getAbsolutePath();
			groupArray = readFromFile(filePath);
		}
		return groupArray; 			
	}
			
	/**
	 * This method reads the group structure as follows:
	 * @param jsonObj
	 * 
	 *  FROM FILE			: {"Providers":[{"Provider":{"name":"...","imagePath":"...","Categories":[{"Category":{"id":"...","name":"..."}}],"Groups":[{"Group":{"id":"...","role":"...","name":"...","admin":"...","canSubPostToGroup":"...","hasView":"..."}}]}}]}
	 * 
	 * @return ArrayList <Provider>
	 */
	public static ArrayList<Provider> readGroupFromJson(JSONObject jsonObj) {

		ArrayList<Provider> groupName = null;
		try {
			groupName = new ArrayList<Provider>();
			
			// A missing "Providers" key throws here, and the catch returns the empty list created
			// just above.
			JSONArray providerArray = jsonObj.getJSONArray("Providers");
			
			if (providerArray != null && providerArray.length() > 0) {
				for (int i = 0; i < providerArray.length(); i++) {
					Provider provider = new Provider();
					JSONObject providerJsonObject = providerArray.getJSONObject(i);
					if (providerJsonObject != null) {
						JSONObject providerObject = providerJsonObject.getJSONObject("Provider");
						// A provider without "name" or "imagePath" throws to the outer catch,
						// which returns only the providers added before it.
						provider.setProviderName(providerObject.getString("name"));
						provider.setImagePath(providerObject.getString("imagePath"));
						
						try {
							// Category errors are caught per provider; one bad entry discards that
							// provider's whole category list, since setArrayListCategory is never
							// reached, but the provider itself is still added.
							JSONArray groupCategoryArray = providerObject.getJSONArray("Categories");
							if (groupCategoryArray != null && groupCategoryArray.length() > 0) {		//to check the Category's length
								ArrayList<Category> arrayListCategory = new ArrayList<Category>();
								for (int j = 0; j < groupCategoryArray.length(); j++) {
									
									Category gCategory = new Category();
									
									JSONObject categoryJSONObject = groupCategoryArray.getJSONObject(j);
									if (categoryJSONObject != null) {
										//to store the category array in the group to be returning
										JSONObject category = categoryJSONObject.getJSONObject("Category");
										
										gCategory.setCategoryId(category.getString("id"));
										gCategory.setCategoryName(category.getString("name"));
										
										//Set local categories
										if(providerObject.getString("name").equals("Open Updates"))
											gCategory.setLocal(true);
										
										arrayListCategory.add(gCategory);
									}
								}
								provider.setArrayListCategory(arrayListCategory);
							}
						
						}catch (Exception e) {
							e.printStackTrace();
						}
						
						
						//a provider without groups is not an error
						JSONArray groupArray = null;
						// A missing "Groups" key leaves groupArray null, and the provider keeps no
						// group list.
						try {
							groupArray = providerObject.getJSONArray("Groups");
						} catch (Exception e) {}
						try {
							if(groupArray != null) {
								if (groupArray.length() > 0) {
									ArrayList<Group> _groupArray = new ArrayList<Group>();
									for (int j = 0; j < groupArray.length(); j++) {
										Group _group = new Group();
										JSONObject groupObject = groupArray.getJSONObject(j);
										if (groupObject != null) {
											JSONObject group = groupObject.getJSONObject("Group");
											// A group lacking "name" or "id" throws and drops that
											// provider's whole group list.
											_group.setGroupName(group.getString("name"));
											_group.setGroupId(group.getString("id"));
											try{
											_group.setGroupRole(group.getString("role"));
											}catch(Exception e){}
											try{ 
											_group.setGroupAdmin(group.getString("admin"));
											}catch(Exception e){}
											// These two calls share one try, so a missing
											// "canSubPostToGroup" also leaves hasView unset; role
											// and admin are each optional on their own.
											try{
											_group.setCanPostForGroup(group.getString("canSubPostToGroup"));
											_group.setHasView(group.getString("hasView"));
											}catch(Exception e){}
											_groupArray.add(_group);
										}
									}
									provider.setGroup(_groupArray);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						groupName.add(provider);
					}
				}
			}
			return groupName;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return groupName;
	}
	
	public static void writeToFile(JSONObject jsonObj, Context context) {
		FileWriter jsonFileWriter = null;
		// Only a non-empty object with a non-empty "Providers" array is written; anything else,
		// including a missing key, leaves the previous file untouched.
		if (jsonObj != null && jsonObj.length() != 0) {
			try {
				JSONArray jsonArray = jsonObj.getJSONArray("Providers");
				if(null!=jsonArray && jsonArray.length()>0) {

					FileCache fileCache = new FileCache(context, ProfileServiceManager.getUserNameInSession(context) + "");
					if (fileCache != null) {
						File file = fileCache.getFile(null, "groups");
						if (file != null) {
							//Add the JSON after clearing the old data
							try {
								// Write and close failures are ignored, so callers cannot tell
								// whether the cache was updated.
								jsonFileWriter = new FileWriter(file);
								// JSONObject.toString produces a single line, which matches
								// readFromFile reading line by line.
								jsonFileWriter.write(jsonObj.toString());
								jsonFileWriter.flush();
							} catch (IOException e1) {
							} finally {
								try {
									if (jsonFileWriter != null)
										jsonFileWriter.close();
								} catch (IOException ex) {
								}
							}
						}

					}

				}

			} catch(Exception e){
			}
		}
	}
	
	/**
	 * returns all group providers stored in the given file
	 * @param fileName
	 * @return ArrayList <Provider>
	 */
	public static ArrayList<Provider> readFromFile(String fileName) {
		BufferedReader br = null;
		
		ArrayList<Provider> myGroup = new ArrayList<Provider>();
		
		try {
			String sCurrentLine;
			JSONObject jsonObj = null;
			File file = new File(fileName);
			if(!file.exists())
				return myGroup;
			br = new BufferedReader(new FileReader(fileName));
			// Each line is parsed on its own and replaces the previous result, so the last line
			// decides the list; invalid JSON ends the loop in the catch and returns what earlier
			// lines produced.
			while ((sCurrentLine = br.readLine()) != null) {
				jsonObj = new JSONObject(sCurrentLine);				
				myGroup = readGroupFromJson(jsonObj);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) 
					br.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		return myGroup;
	}	
}
