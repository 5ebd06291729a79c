/*
 * Stores and reads car records, each tied to an account, in a SQLite table named carinfo, and
 * keeps a text flag per row marking which car is selected for that account. Every data method
 * locks on the shared helper and reopens the database if it is closed. It then runs its statement
 * inside a transaction and closes the database in its finally block, so each call leaves the
 * connection closed for the next one. Errors are printed rather than thrown, so a failing call
 * simply returns its default value. Selection is changed by first clearing the flag for an account
 * and then setting it on one car.
 */
package com.letv.auto.userinfo.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.letv.auto.res.utils.LogHelper;
import com.letv.auto.userinfo.beans.CarBean;

import java.util.ArrayList;

/**
 * Data access object for the carinfo table; callers create it with a Context and call
 * createCarTable before the other methods.
 */
public class LetvAutoSQLiteCarDAO {

	private static final LogHelper sLogger = LogHelper
			.getLogger(LetvAutoSQLiteCarDAO.class.getSimpleName());

	/**
	 * Shared helper whose instance is also the lock object, so all instances of this class built
	 * from the same helper serialize their work.
	 */
	private LetvAutoSQLiteHelper mLetvAutoSQLiteHelper;
	/**
	 * Current handle; methods close it on exit and replace it on entry when isOpen reports false.
	 */
	private SQLiteDatabase mDatabase;
	
	/**
	 * Values stored in the isselected column as text, so queries compare against these exact
	 * strings rather than a boolean.
	 */
	public final static String IS_SELECTED = "true";
	public final static String IS_NOT_SELECTED = "false";

	public LetvAutoSQLiteCarDAO(Context ctx) {
		mLetvAutoSQLiteHelper = LetvAutoSQLiteHelper.getInstance(ctx) ;
		// Opens the database at construction, so the first call does not need to reopen it.
		mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
	}

	/**
	 * Drops the named table if present; the name is joined into the SQL text rather than bound, so
	 * it must be a plain identifier.
	 */
	public void dropTable(String taleName){
		synchronized (mLetvAutoSQLiteHelper) {
			if (!mDatabase.isOpen()) {
				mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
			}
			mDatabase.execSQL("DROP TABLE IF EXISTS " + taleName);
		}
	}

	/**
	 * Closes the current handle; the next data method reopens it through its isOpen check.
	 */
	public void closeDatabase() {
		mDatabase.close();
	}

	/**
	 * Creates carinfo with an autoincrement id plus text columns; IF NOT EXISTS makes repeat calls
	 * harmless, and a SQLite failure is only logged.
	 */
	public void createCarTable(){
		if (!mDatabase.isOpen()) {
			mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
		}
		try {
			String sql = "CREATE TABLE IF NOT EXISTS carinfo(id integer primary key autoincrement,car_id varchar(60),account varchar(60),car_number varchar(60),car_engine_number varchar(60),car_frame_number varchar(60),car_type varchar(60),isselected varchar(4))";
			mDatabase.execSQL(sql);
		} catch (SQLiteException e) {
			sLogger.v("createCarTable SQLiteException !" + e.getMessage());
		}
	}
	
	/**
	 * Inserts one row from the bean, including its selected flag; the id column is left to
	 * autoincrement, so inserting the same car twice yields two rows.
	 */
	public void newCarElement(CarBean carBean) {
		synchronized (mLetvAutoSQLiteHelper) {
			if (!mDatabase.isOpen()) {
				mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
			}
			mDatabase.beginTransaction();
			try {
				mDatabase.execSQL("insert into carinfo(car_id,account,car_number,car_engine_number,car_frame_number,car_type,isselected) values(?,?,?,?,?,?,?)", 
						new Object[] {carBean.getmWebId(), carBean.getmAccount(), carBean.getmCarNum(), carBean.getmMotorNum(), 
								carBean.getmFrameNum(), carBean.getmModelName(), carBean.getmSelected()});				
				// Marking success before endTransaction commits; if execSQL throws, this line is
				// skipped and endTransaction rolls the insert back.
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				// Closing here means the next call must reopen through its isOpen check at the
				// start.
				mDatabase.close();
			}
		}
	}
	
	/**
	 * Rewrites the car fields of rows matching both the bean's web id and account; account itself
	 * is never changed, and car_id is set to the same value it is matched on.
	 */
	public void updateCarElement(CarBean carBean)
	{
		synchronized (mLetvAutoSQLiteHelper) {
			if (!mDatabase.isOpen()) {
				mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
			}
			mDatabase.beginTransaction();
			try {
				mDatabase.execSQL("update carinfo set car_id=?,car_number=?,car_engine_number=?,car_frame_number=?,car_type=?,isselected=? where car_id=? and account=?",
						new Object[] { carBean.getmWebId(), carBean.getmCarNum(),
								carBean.getmMotorNum(), carBean.getmFrameNum(), carBean.getmModelName(),
								carBean.getmSelected(), carBean.getmWebId(), carBean.getmAccount()});
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				mDatabase.close();
			}
		}
	}
	
	/**
	 * find single car info by car's web id
	 */
	public CarBean findCarElement(String cardId){
		// Stays null when no row matches or the query fails.
		CarBean carBean = null; 
		synchronized (mLetvAutoSQLiteHelper) {
			if (!mDatabase.isOpen()) {
				mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
			}
			mDatabase.beginTransaction();
			try {
				// Runs the query on a handle fetched from the helper while the transaction was
				// begun on mDatabase.
				SQLiteDatabase db = mLetvAutoSQLiteHelper.getWritableDatabase();
				Cursor cursor = db.rawQuery("select car_id,account,car_number,car_engine_number,car_frame_number,car_type,isselected from carinfo where car_id=?", 
						new String[]{cardId});
				// Only the first matching row is read; later rows with the same car_id are
				// ignored.
				if(cursor.moveToNext())
				{
					carBean = new CarBean();
					carBean.setmWebId(cursor.getString(0));
					carBean.setmAccount(cursor.getString(1));
					carBean.setmCarNum(cursor.getString(2));
					carBean.setmMotorNum(cursor.getString(3));
					carBean.setmFrameNum(cursor.getString(4));
					carBean.setmModelName(cursor.getString(5));
					carBean.setmSelected(cursor.getString(6));
				}
				
				cursor.close();
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				mDatabase.close();
			}
		}
		return carBean;
	}

	/**
	 * Returns the car number of the first row flagged selected for the account, or an empty string
	 * when none is found or the query fails.
	 */
	public String findCurrentSelectedCarNumUnderAccount(String account){
		String selectedCarNum = "";
		synchronized (mLetvAutoSQLiteHelper) {
			if (!mDatabase.isOpen()) {
				mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
			}
			mDatabase.beginTransaction();
			try {
				SQLiteDatabase db = mLetvAutoSQLiteHelper.getWritableDatabase();
				Cursor cursor = db.rawQuery("select car_number from carinfo where isselected=? and account=?", 
						new String[]{IS_SELECTED, account});
				if(cursor.moveToNext())
				{
					selectedCarNum = cursor.getString(0);
				}
				cursor.close();
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				mDatabase.close();
			}
		}

		return selectedCarNum;
	}
	
	/**
	 * find car_id where isselected is selected under some account
	 * 
	 * @return car_id of the selected car, or an empty string
	 */
	public String findCurrentSelectedCarId(String account){

		String selectedCarId = "";
		// A null account returns the empty string at once, before the lock is taken or any query
		// is run.
		if(account == null){
			return selectedCarId;
		}
		synchronized (mLetvAutoSQLiteHelper) {
			if (!mDatabase.isOpen()) {
				mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
			}
			mDatabase.beginTransaction();
			try {
				SQLiteDatabase db = mLetvAutoSQLiteHelper.getWritableDatabase();
				Cursor cursor = db.rawQuery("select car_id from carinfo where isselected=? and account=?", 
						new String[]{IS_SELECTED, account});
				if(cursor.moveToNext())
				{
					selectedCarId = cursor.getString(0);
				}
				cursor.close();
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				mDatabase.close();
			}
		}

		return selectedCarId;
	}

	/**
	 * Loads the full selected row for an account, including the numeric id, which findCarElement
	 * does not read; returns null when nothing is selected.
	 */
	public CarBean findCurrentCarElement(String account){
		CarBean carBean = null;
		synchronized (mLetvAutoSQLiteHelper) {
			if (!mDatabase.isOpen()) {
				mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
			}
			mDatabase.beginTransaction();
			try {
				SQLiteDatabase db = mLetvAutoSQLiteHelper.getWritableDatabase();
				Cursor cursor = db.rawQuery("select id ,car_id,account,car_number,car_engine_number,car_frame_number,car_type,isselected" +
						" from carinfo where isselected=? and account=?", 
						new String[]{IS_SELECTED, account});
				if(cursor.moveToNext())
				{
					carBean = new CarBean();
					// Column 0 is the autoincrement id, so each later field is shifted one index
					// compared with findCarElement.
					carBean.setId(cursor.getInt(0));
					carBean.setmWebId(cursor.getString(1));
					carBean.setmAccount(cursor.getString(2));
					carBean.setmCarNum(cursor.getString(3));
					carBean.setmMotorNum(cursor.getString(4));
					carBean.setmFrameNum(cursor.getString(5));
					carBean.setmModelName(cursor.getString(6));
					carBean.setmSelected(cursor.getString(7));
				}
				cursor.close();
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				mDatabase.close();
			}
		}
		return carBean;
	}

	/**
	 * Same query as findCurrentSelectedCarId, but it starts from null instead of an empty string
	 * and has no null-account check.
	 */
	public String findCurrentSelectedCarWebId(String currAccount){
		String selectedCarWebId = null;
		synchronized (mLetvAutoSQLiteHelper) {
			if (!mDatabase.isOpen()) {
				mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
			}
			mDatabase.beginTransaction();
			try {
				SQLiteDatabase db = mLetvAutoSQLiteHelper.getWritableDatabase();
				Cursor cursor = db.rawQuery("select car_id from carinfo where isselected=? and account=?", 
						new String[]{IS_SELECTED, currAccount});
				if(cursor.moveToNext())
				{
					selectedCarWebId = cursor.getString(0);
				}
				cursor.close();
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				mDatabase.close();
			}
		}

		return selectedCarWebId;
	}

	/**
	 * Returns the car_type of the selected car, or null when none is flagged or the query fails.
	 */
	public String findCurrentSelectedCarModelName(String currAccount){
		String carModelName = null;
		synchronized (mLetvAutoSQLiteHelper) {
			if (!mDatabase.isOpen()) {
				mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
			}
			mDatabase.beginTransaction();
			try {
				SQLiteDatabase db = mLetvAutoSQLiteHelper.getWritableDatabase();
				Cursor cursor = db.rawQuery("select car_type from carinfo where isselected=? and account=?", 
						new String[]{IS_SELECTED, currAccount});
				if(cursor.moveToNext())
				{
					carModelName = cursor.getString(0);
				}
				cursor.close();
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				mDatabase.close();
			}
		}

		return carModelName;
	}
	
	/**
	 * Sets every selected row of the account back to the not-selected value; calling it before
	 * setSelectedCurrentCarUnderAccount keeps at most one flagged row per account.
	 */
	public void resetSelectedFlagBeforeUpdateNewSelectedCarWebId(String currAccount){
		synchronized (mLetvAutoSQLiteHelper) {
			if (!mDatabase.isOpen()) {
				mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
			}
			mDatabase.beginTransaction();
			try {
				SQLiteDatabase db = mLetvAutoSQLiteHelper.getWritableDatabase();
				// Parameters are bound in order: new value, old value, then account.
				db.execSQL("update carinfo set isselected=? where isselected=? and account=?",
						new String[] { IS_NOT_SELECTED, IS_SELECTED, currAccount });
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				mDatabase.close();
			}
		}
	}

	/**
	 * Flags the rows matching both web id and account as selected without clearing other rows, so
	 * the reset method must run first for the flag to stay unique.
	 */
	public void setSelectedCurrentCarUnderAccount(String carWebId, String currAccount){
		synchronized (mLetvAutoSQLiteHelper) {
			if (!mDatabase.isOpen()) {
				mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
			}
			mDatabase.beginTransaction();
			try {
				SQLiteDatabase db = mLetvAutoSQLiteHelper.getWritableDatabase();
				db.execSQL("update carinfo set isselected=? where car_id=? and account=?",
						new String[] { IS_SELECTED, carWebId, currAccount });
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				mDatabase.close();
			}
		}
	}
	
	/**
	 * Returns the number of rows for the account, or -1 when there are none or the query fails;
	 * for example three stored cars give 3, while zero cars give -1 instead of 0.
	 */
	public int findTotalNumUnderAccount(String account){
		int totalNum = -1 ;
		synchronized (mLetvAutoSQLiteHelper) {
			if (!mDatabase.isOpen()) {
				mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
			}
			mDatabase.beginTransaction();
			try {
				SQLiteDatabase db = mLetvAutoSQLiteHelper.getWritableDatabase();
				Cursor cursor = db.rawQuery("select *  from carinfo where account=?", 
						new String[]{account});
				// getCount is read only after moveToNext finds a first row, which is why an empty
				// result keeps the -1 default.
				if(cursor.moveToNext()){
					totalNum = cursor.getCount() ;
				}
				cursor.close();
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				mDatabase.close();
			}
		}
		return totalNum ;
	}
	/**
	 * find car bean list
	 */

	public ArrayList<CarBean> findCarBeansUnderAccount(String currAccount){
		// Starts empty and stays empty when the account has no rows or the query fails, so callers
		// never get null.
		ArrayList<CarBean> carlist = new ArrayList<CarBean>();
		synchronized (mLetvAutoSQLiteHelper) {
			if (!mDatabase.isOpen()) {
				mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
			}
			mDatabase.beginTransaction();
			try {
				SQLiteDatabase db = mLetvAutoSQLiteHelper.getWritableDatabase();
				Cursor cursor = db.rawQuery("select id,car_id,account,car_number,car_engine_number,car_frame_number,car_type,isselected from carinfo where account=?", 
						new String[]{currAccount});
				// The first moveToNext puts the cursor on row 0; the loop then reads getCount
				// rows, advancing after each one.
				if(cursor.moveToNext())
				{
					// With two rows, pass 0 reads row 0 and moves to row 1, and pass 1 reads row 1
					// and moves past the end; that last move returns false, and the loop stops on
					// its count.
					for(int i=0;i<cursor.getCount();i++) {
						CarBean carBean = new CarBean();
						carBean.setId(cursor.getInt(0));
						carBean.setmWebId(cursor.getString(1));
						carBean.setmAccount(cursor.getString(2));
						carBean.setmCarNum(cursor.getString(3));
						carBean.setmMotorNum(cursor.getString(4));
						carBean.setmFrameNum(cursor.getString(5));
						carBean.setmModelName(cursor.getString(6));
						carBean.setmSelected(cursor.getString(7));
						carlist.add(carBean);
						cursor.moveToNext();
					}
				}
				cursor.close();
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				mDatabase.close();
			}
		}
		
		return carlist ;
	}

	/**
	 * Deletes every car row for the account in one statement; an account with no rows is a no-op.
	 */
	public void deleteAllItemData(String currAccount){
		synchronized (mLetvAutoSQLiteHelper) {
			if (!mDatabase.isOpen()) {
				mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
			}
			mDatabase.beginTransaction();
			try {
				mDatabase.execSQL("delete from carinfo where account=?", new Object[] { currAccount });
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				mDatabase.close();
			}
		}
	}

	/**
	 * Deletes rows by car_id alone, so matching rows under any account are removed.
	 */
	public void deleteItemData(String carId)
	{
		synchronized (mLetvAutoSQLiteHelper) {
			if (!mDatabase.isOpen()) {
				mDatabase = mLetvAutoSQLiteHelper.getWritableDatabase();
			}
			mDatabase.beginTransaction();
			try {
				SQLiteDatabase db = mLetvAutoSQLiteHelper.getWritableDatabase();
				db.execSQL("delete from carinfo where car_id=?",
						new Object[] { carId });
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				mDatabase.close();
			}
		}
	}
}
