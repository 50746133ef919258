/*
 * Provides static wrappers over FriendDataManager for the device's friend table. Saving shows a
 * validation failure as a long toast and swallows any other exception. Both read methods return
 * FriendDataManager's result unchanged. Deleting does nothing when the context or friend is null
 * and ignores errors.
 */
package com.dalsarex.bhramar.social.server;

import android.content.Context;
import android.widget.Toast;

import com.dalsarex.bhramar.social.data.FriendDataManager;
import com.dalsarex.bhramar.social.model.Friend;
import com.dalsarex.bhramar.utils.common.ValidationException;

import java.util.ArrayList;

public class FriendServiceManager {
	
	public static void saveAsFriendInDeviceDb(Context context ,Friend user,int userId) throws ValidationException
	{
		try{
			FriendDataManager.inserFriendOnDb(context , user,userId);
		}
		catch(ValidationException valiExc)
		{
			// The toast shows the ValidationException's message, so the wording is set by
			// FriendDataManager.
			Toast.makeText(context, valiExc.getMessage(), Toast.LENGTH_LONG).show();
		}
		catch(Exception e)
		{

		}
	}
	public static ArrayList <Friend> readAllFriends(Context context,int userId)
	{
		return FriendDataManager.readAllFriends(context,userId);
	}
	/**
	 * friendId is passed as a string, unlike the int userId.
	 */
	public static ArrayList <Friend> readChatFriends(Context context,int userId,String friendId)
	{
		return FriendDataManager.readChatFriends(context, userId, friendId);
	}
	public static void deleteFriendInDeviceDb(Context context ,Friend user,int userId)
	{
		// A null context or friend returns without touching the database.
		if(context != null && user != null){
			try{
				FriendDataManager.deleteFriendInDeviceDb(context, user,userId);
			}
			catch(Exception e){}
		}
	}

}
