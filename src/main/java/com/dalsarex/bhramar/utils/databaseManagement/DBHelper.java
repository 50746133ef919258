/*
 * Keeps one SQLiteOpenHelper for the app's local database, runs twelve create statements when the
 * database is first made, and migrates older schema versions in onUpgrade. Callers use static
 * methods that take a Context. Each fetches the shared helper through getMySelf, opens the
 * writable database, stores it in the static db field and runs one query, insert, update, delete
 * or raw statement. Any exception is printed and a default value is returned instead of being
 * thrown. compileStatement and the three transaction methods only use that stored db, so an
 * earlier data call must have set it.
 */
package com.dalsarex.bhramar.utils.databaseManagement;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.imageManagement.FileInternal;

public class DBHelper extends SQLiteOpenHelper
{
	/**
	 * The database file name comes from the shared Constants rather than being fixed in this
	 * class.
	 */
	private static final String DATABASE_NAME = Constants.DATABASE_NAME;
	
	
	/**
	 * Database schema version; raise it whenever tables are added or altered.
	 */
	private static final int DATABASE_VERSION = 5;
	/**
	 * Shared helper created lazily by getMySelf. closeDb closes its database but keeps the
	 * instance, so later data calls reopen through the same helper.
	 */
	private static DBHelper myself;
	/**
	 * Last writable database handed out. Every static data method overwrites it, while
	 * compileStatement and the transaction methods read it without opening anything, so it is null
	 * until one of those data methods has run.
	 */
	static SQLiteDatabase db = null;
	private String queryStrTblInterests = 
			"create table interestTable ( primarykey integer primary key ," +
			"idOnServer integer, uid integer, category text, pin text, brand text, store text, location text, lattitude text, longitude text, alertMode integer, privacy text, newUpdates integer, " +
			" FOREIGN KEY ( uid ) REFERENCES TABLE_REGISTRATION ( uid )  );";
	private String queryStrTblUsers = 
			"create table registrationTable ( uid integer primary key , uidOnServer integer, name text, userName text, password text, mobileNumber text, emailId text, age integer, gender integer, education text, profession text, totalPoints text, pImage text, profile text, detailsXml text, agentsName text, mentor text, lastName text, designation text, organizationName text, address text, orderId text, gcmRegId text, role text, isActive text, marital integer);";

	/**
	 * Deal table with one wide row per deal. Columns declared long, such as alertdate,
	 * eventStartDate and eventEndDate, get SQLite numeric affinity, because the type name matches
	 * none of the INT, TEXT, CHAR, BLOB or REAL rules.
	 */
	private String queryStrTblUpdates = 
			"create table dealTable ( id integer primary key ," +      
			" dealid text , uid integer , couponcode text, category text, dealbrand text," +
			" dealprice text, dealmrp text, deallocation text, dealrating text," +
			" dealpoints integer, dealtitle text, dealdetail text, dealimgpath text," +
			" numberOfImages integer ," +
			" dealStatus text," +
			" dealSave text, dealkeywords text, dealDownTime text," +
			" dealProductName text," +
			" deal_address text," +
			" deal_phonenumber text," +
			" startDate text," +
			" noOfReviews integer," +
			" primarykey integer," +
			" deal_lat text," +
			" deal_lon text," +
			" ring integer ," +
			" deal_phonenumber1 text," +
			" deal_phonenumber2 text," +
			" deal_email text," +
			" deal_website text," +
			" deal_sharingtext text," +
	" isVideoExternal text," +
	" isEvent text," +
	" eventAction integer," +
	" videoPath text," +
	" isClosedGroupe text," +
	" titleRegional text," +
	" detailRegional text," +
	" storeNameRegional text," +
	" addressRegional text," +
	" productNameRegional text," +
	" isHot text," +
	" isOfInterest text," +
	" endDate text," +
	" keywordMatched text, " +
	" uniqueCoupon text, " +
	" uploadable text, " +
	" alertdate long, " +
	" timealarm text, " +
	" friendsWhoActedOnUpdate text, " +
	" contactEmail text, " +
	" creator text, " +
	" eventStartDate long, " +
	" eventEndDate long, " +
	" isDiscussable text, " +
	" isReviewable text, " +
	" isShareable text, " +
	" type text, " + //event or business
	" FOREIGN KEY ( uid ) REFERENCES TABLE_REGISTRATION ( uid ) ," +
	" FOREIGN KEY ( category ) REFERENCES TABLE_ADDCONTENT ( category )  );";



	private String queryStrTblFriends = "create table friendsTable ( friendid integer primary key , uid integer ," +
			" idOnServer integer ," +
			" friendname text , friendusername text ,"  +
			" friendmail text, friendgroup text, friendmob text, friendgrpid text," +
			" FOREIGN KEY ( uid ) REFERENCES TABLE_REGISTRATION ( uid ) ," +
			" FOREIGN KEY ( friendgrpid ) REFERENCES TABLE_GROUPS ( groupid )  );";
	private String queryStrTblGroups = "create table groupTable ( groupid integer primary key , groupname text," +
			" groupuserid text, groupRole text, groupAdmin text, canPostForGroup text," +
			" FOREIGN KEY ( groupuserid ) REFERENCES TABLE_REGISTRATION ( uid )  );";

	private String queryStrTblLoyalty =  
			"create table loyaltyTable ( loyaltyId integer primary key , loyaltyName text, loyaltyPlace text); ";

	private String queryStrTblSettings = "create table settingTable ( settingId integer primary key, settingUser integer , mode text , timemode text  , hours text  , minutes text , ringer text , distance text ,homelatlon text ); FOREIGN KEY ( settingUser ) REFERENCES TABLE_REGISTRATION ( uid )  );";



	//for synch purpose

	private String queryStrTblSynch = 
			"create table SynchTable ( dealid integer ,userName text, action_id text, starttime text, endtime text, additionalinfo text, additionalinfo1 text );";

	/**
	 * Message table whose last column, friendAddress, is the one queryAlterTblMSG adds to
	 * databases upgraded from version 3 or 4. A new column here must also be handled in onUpgrade,
	 * or upgraded databases will lack it.
	 */
	private String queryStrTblMSG = 
			"create table messageTable ( msgIdPK integer primary key, messageIdOnServer long, tempMsgId text, conversationIdOnServer long," +
					" updateIdOnServer long, userIdOnServer long, providerName text, productName text, Text text, imagePath text," +
					" participants text, friendLastUpdatedProfileTime long, friendName text, friendEmailAddress text, friendMobileNumber text," +
					" friendUserName text, title text, updateOrderId text, progressLevel integer, friendsName text, dateHeader text," +
					" favStatusWithViewer text, msgStatus integer, createdDate long, serverCreatedDate long, sentDate long," +
					" rcvdDate long, isLocalImage text, maxGroupSize text, archiveStart text, PostedAs text," +
					" publication text, otherPhoneNumber text,friendAddress text) ";
	/**
	 * Favourite copy of the message table. It has the same columns, but otherPhoneNumber and
	 * publication come in a different order, so code should read columns by name rather than by
	 * position.
	 */
	private String queryStrTblFAV = 
			"create table favMessageTable ( msgIdPK integer primary key, messageIdOnServer long, tempMsgId text," +
					" conversationIdOnServer long, updateIdOnServer long, userIdOnServer long, providerName text," +
					" productName text, Text text, imagePath text, participants text, friendLastUpdatedProfileTime long," +
					" friendName text, friendEmailAddress text, friendMobileNumber text, friendUserName text, title text," +
					" updateOrderId text, progressLevel integer, friendsName text, dateHeader text, favStatusWithViewer text," +
					" msgStatus integer, createdDate long, serverCreatedDate long, sentDate long, rcvdDate long, isLocalImage text," +
					" maxGroupSize text, archiveStart text, PostedAs text, otherPhoneNumber text,publication text,friendAddress text)";

	private String queryStrTblConvo =
			"create table conversationTable ( convoIdPK integer primary key, convoIdOnServer long, messageIdPK long," +
					" messageIdOnServer long, userIdOnServer long, updateIdOnServer long, orderIdOnServer text," +
					" badgeSize text, text text, participants text, serverCreatedDate long, imagePath text, title text," +
					" maxGroupSize integer, userLastUpdatedProfileTime long, userFullName text, userName text," +
					" userEmailAddress text, userMobileNumber text, progressLevel integer, otherPhoneNumber text," +
					" storeName text, readStatus text); ";
	
	
	/**
	 * Has no primary key, so repeated notifications are stored as separate rows.
	 */
	private String queryStrTblPush =
			"create table pushNotificationTable ( pushUId integer, pushType text, pushMsg text, pushTime text); ";
	
	/**
	 * Used only by onUpgrade for old versions 3 and 4. Running it on a table that already has
	 * friendAddress fails with a duplicate column error.
	 */
	private String queryAlterTblMSG = "alter table messageTable ADD COLUMN friendAddress text; ";
	private String queryAlterTblFAV = "alter table favMessageTable ADD COLUMN friendAddress text; ";

	/**
	 * Application context saved by the constructor. onUpgrade uses it to find the session user's
	 * cached files.
	 */
	private Context context;

	/**
	 * Constructor method
	 * @param context
	 */
	private DBHelper(Context context)
	{
		// Passing DATABASE_VERSION makes the framework call onCreate for a new file, or onUpgrade
		// when the stored version is lower.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		this.context = context;
	}

	/**
	 * Returns the single instance, creating it on first use
	 * @param context
	 * @return
	 */
	private static DBHelper getMySelf(Context context)
	{
		// The application context of the first caller is stored and used for every later call.
		if(myself == null)
			myself = new DBHelper(context.getApplicationContext());
		return myself;
	}

	/**
	 * Create tables 
	 */
	public void onCreate(SQLiteDatabase db)
	{
		// The message and favourite definitions already include friendAddress, so a fresh database
		// at version 5 needs no alter statements.
		db.execSQL(queryStrTblInterests);
		db.execSQL(queryStrTblUsers);
		db.execSQL(queryStrTblUpdates);
		db.execSQL(queryStrTblSettings);
		db.execSQL(queryStrTblFriends);
		db.execSQL(queryStrTblGroups);
		db.execSQL(queryStrTblLoyalty);
		db.execSQL(queryStrTblSynch);
     	  db.execSQL(queryStrTblPush);
		db.execSQL(queryStrTblMSG);	
		db.execSQL(queryStrTblFAV);
		db.execSQL(queryStrTblConvo);

	}
	
	/**
	 * Returns the installed app's versionCode from PackageManager, unrelated to the database
	 * schema version. If the package lookup fails, the exception is swallowed and 0 is returned.
	 */
	public int getVersion(Context context)
    {
       int newVersionCode=0;
       try
       {
           PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
           newVersionCode = pInfo.versionCode;
       }
       catch(PackageManager.NameNotFoundException e)
       {
       }
       return newVersionCode;
    }

	/**
	 * Update tables based on new version 
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Only one branch runs per upgrade. From version 1 or 2, cached message and friend-detail
		// directories are deleted and the three messaging tables are created with current columns.
		// From 3 or 4, only friendAddress is added; from 5, nothing runs. For example, oldVersion
		// 2 skips the alter, which would fail on the column just created.
		if(oldVersion < 3){
			// The cached directories are found through the user name of the current session.
			FileInternal imageCacheFileInternal = new FileInternal(context, ProfileServiceManager.getUserNameInSession(context));
			imageCacheFileInternal.deleteMessageDirectory();
			imageCacheFileInternal.deleteDetailPatientFriendDirectory();
			db.execSQL(queryStrTblMSG);	
			db.execSQL(queryStrTblFAV);
			db.execSQL(queryStrTblConvo);
		}

		else if(oldVersion < 5)
		{
			db.execSQL(queryAlterTblMSG);
			db.execSQL(queryAlterTblFAV);
		}

	}

	/**
	 * Database executing queries method
	 * @param context
	 * @param table
	 * @param columns
	 * @param selection
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param limit
	 * @return
	 */
	public static Cursor query(Context context, String table,
			String[] columns, String selection,
			String groupBy, String having, String orderBy, String limit)
	{
		// Selection arguments are passed as null, so any values must already be written into the
		// selection string. On an exception the stack trace is printed and null is returned, so
		// callers must check for null before reading and close the cursor afterwards.
		Cursor cursor = null;		
		try
		{
			DBHelper dbHelper = getMySelf(context);
			db = dbHelper.getWritableDatabase();

			cursor = db.query(table, columns, selection, null,
					groupBy,
					having, orderBy, limit);
		}catch(Exception exception){
			exception.printStackTrace();
		}

		return cursor;
	}

	/**
	 * Database insertion method
	 * @param context
	 * @param table
	 * @param values
	 * @return
	 */
	public static long insert(Context context, String table,
			ContentValues values)
	{
		// Returns -1 both when SQLiteDatabase.insert reports a failure and when an exception is
		// caught; otherwise it returns the new row id.
		long rowId = -1;
		try
		{
			DBHelper dbHelper = getMySelf(context);
			
			db = dbHelper.getWritableDatabase();

			rowId = db.insert(table, null, values);
		}catch(Exception exception){
			exception.printStackTrace();
		}
		return rowId;
	}

	/**
	 * Database update method
	 * @param context
	 * @param table
	 * @param values
	 * @param whereClause
	 * @return
	 */
	public static long update(Context context, String table,
			ContentValues values, String whereClause)
	{
		// Returns the number of rows changed. A caught exception leaves 0, which looks the same as
		// a where clause matching no row. A null whereClause updates every row.
		long rows = 0;
		try
		{
			DBHelper dbHelper = getMySelf(context);
			db = dbHelper.getWritableDatabase();

			rows = db.update(table, values, whereClause, null);
		}catch(Exception exception){
			exception.printStackTrace();
		}
		return rows;
	}

	/**
	 * Executes a raw SQL statement
	 * @param context
	 * @param sql
	 */
	public static void execSQL(Context context, String sql)
	{
		// Meant for statements that return no rows. Errors are only printed, so the caller cannot
		// tell whether the statement ran.
		try
		{
			DBHelper dbHelper = getMySelf(context);
			db = dbHelper.getWritableDatabase();

			db.execSQL(sql);
		}catch(Exception exception){
			exception.printStackTrace();
		}
	}

	/**
	 * This delete method
	 * @param context
	 * @param table
	 * @param whereClause
	 * @return
	 */
	public static int delete(Context context, String table, String whereClause)
	{
		// Passes no arguments, so the where clause must carry its values literally.
		return delete(context, table, whereClause, null);
	}

	public static int delete(Context context, String table, String whereClause, String[] whereArgs)
	{
		int rows = 0;
		try
		{
			DBHelper dbHelper = getMySelf(context);
			db = dbHelper.getWritableDatabase();

			// Placeholders in whereClause are filled from whereArgs in order. A null whereClause
			// removes every row but reports 0, whereas passing "1" removes all rows and returns
			// the count.
			rows = db.delete(table, whereClause, whereArgs);
		}catch(Exception exception){
			exception.printStackTrace();
		}
		return rows;
	}

	/**
	 * This method releases resources 
	 */
	public static void closeDb()
	{
		// Does nothing when no helper exists yet. Afterwards db still refers to the closed handle
		// until a data method reopens it, so transactions must start only after such a call.
		if ( myself != null )
			myself.close();
	}

	/**
	 * exectue compile sql statement
	 * @param sql
	 * @return
	 */
	public static SQLiteStatement compileStatement(String sql)
	{
		// Compiles against the database stored by the last data call. The statement can be rebound
		// and run repeatedly, usually between beginTransaction and endTransaction.
		return db.compileStatement(sql);
	}

	/**
	 * Database trasnsaction open 
	 */
	public static void beginTransaction()
	{
		// Needs db set by an earlier data call. Each begin must be paired with endTransaction,
		// which commits only if setTransactionSuccessful ran in between and otherwise rolls back.
		db.beginTransaction();
	}

	/**
	 * Set transaction successful
	 */
	public static void setTransactionSuccessful()
	{
		// Marks the open transaction to commit when endTransaction runs. No further database work
		// should be done before that call.
		db.setTransactionSuccessful();
	}

	/**
	 * This method to notify transaction finished
	 */
	public static void endTransaction()
	{
		// Finishes the transaction begun on the stored db. It should also run when a statement
		// throws, for example from a finally block, or the transaction stays open.
		db.endTransaction();
	}
}
