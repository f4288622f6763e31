/*
 * Caches phone-number lookups in an SQLite database. One table holds each looked-up number with a
 * timestamp and a call/search flag. The other holds the contact names found for that number,
 * linked both by the number's row id and by the number text. Callers store a number with AddNumber
 * and pass the returned id to AddNumberNamesList; checkNumberExistence and getNumberNamesList read
 * it back and delete entries that fail the age check, while getLogResults lists the history. Every
 * data method calls openConnection first, so they all share the one handle held by the single
 * instance from getInsttance.
 */
package net.evdavex.rest.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.evdavex.model.Contact;
import net.evdavex.model.LogResult;

public class CashingSqlitOpenHelper extends SQLiteOpenHelper {

	//DB properties

	private static final int DATABASE_VERSION = 3;

	// Database Name
	private static final String DATABASE_NAME = "PhoneBookEgyptDB";

	//Tables Names
	private final String NUMBERS_TABLE = "NumbersTable";
	private final String NAMES_TABLE = "NamesTable";

	//Numbers Table keys
	private String NUMBER_ID_KEY="number_id";
	private final String NUMBER_DATE_KEY="number_date";
	private final String NUMBER_KEY ="number";
	/**
	 * Integer column filled from AddNumber's callSearchFlag argument; rows that existed before
	 * this column was added get 0 from the DEFAULT clause.
	 */
	private final String NUMBER_CALL_SEARCH_FLAG_KEY ="call_search";


	//Numbers Table Colums
	private final String[] NUMBERS_TABLE_COLUMS =
	{
			NUMBER_ID_KEY,NUMBER_DATE_KEY,NUMBER_KEY,NUMBER_CALL_SEARCH_FLAG_KEY
	};


	//Numbers Table CREATE statment
	private final String CREATE_NUMBERS_TABLE =
			"CREATE TABLE "+NUMBERS_TABLE+"("+
					NUMBER_ID_KEY+" INTEGER PRIMARY KEY ,"+
					NUMBER_DATE_KEY+" TEXT , "+
					NUMBER_KEY+" TEXT ,"+
					NUMBER_CALL_SEARCH_FLAG_KEY+" INTEGER DEFAULT 0 )";


	// Names keys
	private final String NAME_ID_KEY="name_id";
	/**
	 * Holds the number table's row id, so removeNum can delete a number's names by that id.
	 * NAME_NUMBER_KEY holds the prefixed number text, which getLogResults joins on.
	 */
	private String NAME_NUMBER_ID_KEY="name_number_id";
	private final String NAME_KEY="name";
	private String NAME_NUMBER_KEY ="name_number";

	//Names Table Colums
	private final String[] NAMES_TABLE_COLUMS =
	{
			NAME_ID_KEY,NAME_NUMBER_ID_KEY,NAME_KEY,NAME_NUMBER_KEY
	};

	//Names Table CREATE statment
	private final String CREATE_NAMES_TABLE =
			"CREATE TABLE "+NAMES_TABLE+"("+
					NAME_ID_KEY+" INTEGER PRIMARY KEY ,"+
					NAME_NUMBER_ID_KEY+" INTEGER, "+
					NAME_KEY+" TEXT, "+
					NAME_NUMBER_KEY+" TEXT )";


	private final String TAG="CashingDataBase";

	/**
	 * Created on the first getInsttance call and reused after that, so the context passed to later
	 * calls is ignored.
	 */
	static CashingSqlitOpenHelper mInstance;


	/**
	 * Shared handle for every query; closeConnection closes it and openConnection reopens it.
	 */
	SQLiteDatabase db;



	public String getNUMBER_ID_KEY() {
		return NUMBER_ID_KEY;
	}

	/**
	 * Opening the writable database here runs onCreate on a fresh install, or onUpgrade when the
	 * stored version is below DATABASE_VERSION, before any data method is called.
	 */
	private CashingSqlitOpenHelper( Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		db=this.getWritableDatabase();

	}


	public static CashingSqlitOpenHelper getInsttance(Context context)
	{

		if(mInstance==null)
		{
			mInstance=new CashingSqlitOpenHelper(context);

		}
		return mInstance;

	}


	/**
	 * Creates both tables with every current column, so a fresh database never needs the ALTER
	 * statements in onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(CREATE_NUMBERS_TABLE);
		db.execSQL(CREATE_NAMES_TABLE);
		Log.d(TAG+" CreateNumbersTable", CREATE_NUMBERS_TABLE);
		Log.d(TAG+" CreateNamesTable", CREATE_NAMES_TABLE);

	}



	/**
	 * No id is supplied, so SQLite assigns a new row id and CONFLICT_REPLACE has no key to clash
	 * on; each call adds a row, and one number can have many dated rows. For example,
	 * AddNumber("123", 1) stores "20123" with the current local time and call_search 1. The row id
	 * is cast to int, and insertWithOnConflict returns -1 if the insert fails.
	 */
	public int AddNumber(String mNumber,int callSearchFlag)
	{


		//date and time format
		DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

		// get date and time
		Date mDate = Calendar.getInstance().getTime();

		// Display a date and time
		String dateStr = df.format(mDate);


		Log.d(TAG+" NumberRecordTime", dateStr);

		ContentValues values=new ContentValues();
		values.put(NUMBER_DATE_KEY, dateStr);

		// numbers are stored with the country code prefix
		values.put(NUMBER_KEY, "20"+mNumber);
		values.put(NUMBER_CALL_SEARCH_FLAG_KEY,callSearchFlag);
		int newId = 0;

		openConnection();
		newId=(int)db.insertWithOnConflict(NUMBERS_TABLE,
				null, values,SQLiteDatabase.CONFLICT_REPLACE);


		Log.d(TAG+"Number","Added");

		return newId;

	}


	/**
	 * Returns the row id of the first stored row for the number, -1 when none exists, or -2 when
	 * that row was too old and has just been deleted along with its names.
	 */
	public int checkNumberExistence(String CheckedNumber)
	{
		int numID=-1;
		openConnection();
		Cursor cursor;

		cursor = db.query(NUMBERS_TABLE, NUMBERS_TABLE_COLUMS,
				NUMBER_KEY + "=?", new String[]{"20"+CheckedNumber}, null,
				null, null);

		if (cursor!=null&&cursor.getCount()>0) {

			if(cursor.moveToFirst())
			{

				Log.d(TAG+" NumberExistence", "Found");
				String numDate=cursor.getString(cursor.getColumnIndex(NUMBER_DATE_KEY));

				numID=cursor.getInt(cursor.getColumnIndex(NUMBER_ID_KEY));

				// When the age computed from the stored MM/dd/yyyy HH:mm:ss text is above 1, the
				// entry counts as stale.
				int d=net.evdavex.model.Number.calculateDuration(numDate);

				//if the number has been cached too long delete it from cache
				if(d>1)
				{

					//delete number from cache
					removeNum(numID);
					// Using -2 instead of -1 lets the caller tell an expired entry from a number
					// it has never seen.
					numID=-2;

				}

			}
		}
		cursor.close();

		return numID;

	}






	/**
	 * One ContentValues is reused, but all four keys are overwritten on each pass, so no value
	 * carries over between contacts. Because name_id takes the contact's user_id, REPLACE removes
	 * any earlier row with that id, even one filed under another number.
	 */
	public void AddNumberNamesList(List<Contact> mUserNamesList,int mNameNumberID,String mNameNumber)
	{

		openConnection();
		ContentValues values=new ContentValues();

		for (int iName = 0; iName < mUserNamesList.size(); iName++) {
			values.put(NAME_ID_KEY, mUserNamesList.get(iName).
					user_id);

			values.put(NAME_KEY, mUserNamesList.get(iName).
					name);
			values.put(NAME_NUMBER_ID_KEY, mNameNumberID);
			values.put(NAME_NUMBER_KEY, "20"+mNameNumber);

			try {
				db.insertWithOnConflict(NAMES_TABLE,
						null, values,SQLiteDatabase.CONFLICT_REPLACE);


				Log.d(TAG+" NumberName","Added");

			} catch (Exception e) {

				// A failed insert is only logged, and the loop continues with the next contact.
				Log.d("", e.toString());


			}

		}
	}

	/**
	 * Returns null when the number is not cached, when its first row is stale (that row and its
	 * names are then deleted), or when it has no names. Otherwise it returns one Contact per name
	 * row.
	 */
	public List<Contact> getNumberNamesList(String number)
	{
		List<Contact> namesList=null;
		openConnection();
		Cursor cursor;
		cursor = db.query(NUMBERS_TABLE, NUMBERS_TABLE_COLUMS,
				NUMBER_KEY + "=?", new String[]{"20"+number}, null,
				null, null);

		if (cursor!=null&&cursor.getCount()>0) {
			if(cursor.moveToFirst())
			{

				String numDate=cursor.getString(cursor.getColumnIndex(NUMBER_DATE_KEY));

				int numID=cursor.getInt(cursor.getColumnIndex(NUMBER_ID_KEY));

				int d=net.evdavex.model.Number.calculateDuration(numDate);

				//if the number has been cached too long delete it from cache
				if(d>1)
				{

					//delete number from cache
					removeNum(numID);


				}

				else

				{
					// SELECT * puts the names table's columns first: index 0 is name_id and index
					// 2 is name, which the loop below reads by position.
					String mQuery="SELECT * FROM "+NAMES_TABLE+" a"
							+" INNER JOIN "+NUMBERS_TABLE+" b"
							+" ON "+"a."+
							NAME_NUMBER_ID_KEY+"=b."+NUMBER_ID_KEY+
							" WHERE b."+NUMBER_ID_KEY+"=?";

					Cursor namesCursor=db.rawQuery(mQuery,
							new String[]{String.valueOf(numID)});

					if(namesCursor!=null&&namesCursor.getCount()>0)

					{
						if(namesCursor.moveToFirst())
						{
							namesList=new ArrayList<Contact>();

							do {

								Contact mUserName = new Contact();

								// Stores the integer name_id back as a string.
								mUserName.user_id=String.valueOf(namesCursor.getInt(0));

								mUserName.name=namesCursor.getString(2);
								namesList.add(mUserName);
							}
							while (namesCursor.moveToNext());


						}
					}
					namesCursor.close();

				}

			}
		}
		cursor.close();
		return namesList;

	}


	/**
	 * Rows are joined on the number text, so every dated number row pairs with every name cached
	 * for that number. GROUP BY date then keeps one row per timestamp, and SQLite chooses which
	 * name is kept. Rows come newest first: the MM/dd/yyyy dates are compared as yyyyMMdd. Returns
	 * an empty list when nothing matches.
	 */
	public List<LogResult> getLogResults()
	{
		openConnection();
		List<LogResult> logResultsList=new ArrayList<LogResult>();

		String mQuery="SELECT * FROM "+NUMBERS_TABLE+" a"
				+" INNER JOIN "+NAMES_TABLE+" b"
				+" ON "+"a."+NUMBER_KEY+"=b."+NAME_NUMBER_KEY
				+ " GROUP BY "+NUMBER_DATE_KEY
				+ " ORDER BY substr("+NUMBER_DATE_KEY+",7,4)||substr("+NUMBER_DATE_KEY+",1,2)||substr("
				+NUMBER_DATE_KEY+",4,2)||substr("+NUMBER_DATE_KEY+",11) DESC";

		// The query has no placeholders, so an empty argument array is passed.
		Cursor namesCursor=db.rawQuery(mQuery,
				new String[]{});




		if(namesCursor!=null&&namesCursor.getCount()>0)

		{
			if(namesCursor.moveToFirst())
			{


				do {

					LogResult logResult=new LogResult();

					// The column names differ across the two tables, so getColumnIndex on the
					// joined SELECT * finds each value without ambiguity.
					logResult.id=namesCursor.getInt(namesCursor.getColumnIndex(NUMBER_ID_KEY));
					logResult.number=namesCursor.getString(namesCursor.getColumnIndex(NUMBER_KEY));
					logResult.name=namesCursor.getString(namesCursor.getColumnIndex(NAME_KEY));
					logResult.date=namesCursor.getString(namesCursor.getColumnIndex(NUMBER_DATE_KEY));
					logResult.callSearchFlag=namesCursor.getInt(namesCursor.getColumnIndex(NUMBER_CALL_SEARCH_FLAG_KEY));
					logResultsList.add(logResult);
				}
				while (namesCursor.moveToNext());


			}
		}


		namesCursor.close();

		return logResultsList;



	}


	/**
	 * Deletes the number row, then every name linked to that row id.
	 */
	public void removeNum(int NumberID)

	{
		openConnection();
		db.delete(NUMBERS_TABLE, NUMBER_ID_KEY+"=?", new String[]{String.valueOf(NumberID)});
		db.delete(NAMES_TABLE, NAME_NUMBER_ID_KEY+"=?", new String[]{String.valueOf(NumberID)});
	}


	/**
	 * Matches the number text exactly as given, with no prefix added, so it takes the stored text,
	 * for example LogResult.number. If this is the number's only row, its names are deleted too.
	 * Otherwise only the dated row goes, and the names stay so the remaining rows still join to
	 * them by number text.
	 */
	public void logRemoveNum(int NumberID,String number)

	{
		openConnection();
		Cursor cursor=db.query(NUMBERS_TABLE, NUMBERS_TABLE_COLUMS,
				NUMBER_KEY + "=? ", new String[]{number}, null,
				null, null);

		if (cursor!=null&&cursor.getCount()>0) {
			if(cursor.moveToFirst())
			{

				if(cursor.getCount()==1)
				{
					removeNum(NumberID);
				}
				else
				{
					//remove date of the log
					db.delete(NUMBERS_TABLE, NUMBER_ID_KEY+"=?", new String[]{String.valueOf(NumberID)});
				}
			}
		}
		cursor.close();
	}

	/**
	 * Empties only the names table; cached numbers remain and then have no names.
	 */
	public void clearNamesTable()
	{
		openConnection();
		db.delete(NAMES_TABLE, null,null);
	}

	/**
	 * Empties only the numbers table; the names rows are not deleted with it.
	 */
	public void clearNumbersTable()
	{
		openConnection();
		db.delete(NUMBERS_TABLE, null,null);
	}



	/**
	 * Each ALTER runs only if the stored version is below the version that added that column.
	 * Upgrading from 1 adds both columns, and upgrading from 2 adds only name_number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		String numberAlert="ALTER TABLE "+NUMBERS_TABLE
				+ " ADD COLUMN "+NUMBER_CALL_SEARCH_FLAG_KEY+" INTEGER DEFAULT 0 ";

		String nameAlert="ALTER TABLE "+NAMES_TABLE
				+ " ADD COLUMN "+NAME_NUMBER_KEY+" TEXT ";

		if(2 > oldVersion)
		{
			db.execSQL(numberAlert);
		}
		if(3 > oldVersion)
		{
			// call add column here.
			db.execSQL(nameAlert);

		}

	}


	/**
	 * Because each data method calls openConnection first, the next call after this reopens the
	 * database.
	 */
	public void closeConnection()
	{
		if(db!=null&&db.isOpen())
		{
			db.close();
		}

	}
	/**
	 * getWritableDatabase returns an open handle, which replaces the one closed by
	 * closeConnection.
	 */
	private void openConnection()
	{

		if(!db.isOpen()||db == null)
		{
			db=this.getWritableDatabase();
		}

	}



}
