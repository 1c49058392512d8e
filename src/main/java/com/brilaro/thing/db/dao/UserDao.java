/*
 * Keeps a per-identity list of frequent contacts in the frequent_contacts table. insert adds one
 * row each time a contact is used, and limits the rows for the same userid, phone number and
 * identity to ten. The two getFrequentContacts methods collapse those rows into one entry per
 * contact, ordered by the most recent date. The remaining methods rename or delete a contact's
 * rows by name, phone number and identity. Each method opens the database from its own
 * SQLiteDBHelper and closes it before returning.
 */
package com.brilaro.thing.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brilaro.thing.db.SQLiteDBHelper;
import com.brilaro.thing.entity.Contact;
import com.brilaro.thing.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserDao {

	private SQLiteDBHelper mSQLiteDBHelper;
	
	public UserDao(Context context){
		mSQLiteDBHelper = new SQLiteDBHelper(context);
	}
	
	public void insert(UserInfo user,String identity){
		SQLiteDatabase db = mSQLiteDBHelper.getWritableDatabase();
		if(db.isOpen()) {
			// The same three values, converted to strings, are bound to both the count query and
			// the oldest-row query below.
			String[] args = new String[]{String.valueOf(user.getUserid()), String.valueOf(user.getPhonenumber()), String.valueOf(identity)};
			String sqlq = "select count(*) from frequent_contacts where userid = ? and phonenumber = ? and identity = ?";
			Cursor curs = db.rawQuery(sqlq, args);
			int count = 0;
			if(curs != null && curs.moveToFirst()){
				count = curs.getInt(0);
			}
			curs.close();
			String sql = "insert into frequent_contacts(userid, username, phonenumber, area, source, date,imgurl,identity) values(?, ?, ?, ?, ?, ?,?,?);";
			// When this contact already has ten or more rows, the oldest one is deleted and the
			// new row is inserted, both in one transaction. A contact at exactly ten rows
			// therefore stays at ten, while any other count gains one row.
			if(count >= 10){
				int id = -1;
				// Only the first row is read, so ordering by date ascending picks the oldest
				// entry.
				curs = db.rawQuery("select id from frequent_contacts where userid = ? and phonenumber = ? and identity = ? order by date asc", args);
				if(curs != null && curs.moveToFirst()){
					id = curs.getInt(0);
				}
				curs.close();
				try {
					db.beginTransaction();
					db.execSQL("delete from frequent_contacts where id =?;",new Integer[]{id});
					db.execSQL(sql, new Object[]{user.getUserid(),user.getUsername(),user.getPhonenumber(),user.getArea(),user.getSource(),user.getDate(),user.getImageulr(),identity});
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}else{
				db.execSQL(sql, new Object[]{user.getUserid(),user.getUsername(),user.getPhonenumber(),user.getArea(),user.getSource(),user.getDate(),user.getImageulr(),identity});
			}
			db.close();
		}
	}
	
	public List<UserInfo> getFrequentContacts(String identity){
		SQLiteDatabase db = mSQLiteDBHelper.getReadableDatabase();
		if(db.isOpen()) {
			// Grouping by userid, username and phonenumber turns repeated rows for one contact
			// into a single entry, and ordering by max(date) descending puts the contact used most
			// recently first.
			String sql = "select id,userid, username, phonenumber, area, source, date,imgurl  from frequent_contacts where identity = ? group by userid, username, phonenumber order by max(date) desc;";
			Cursor curs = db.rawQuery(sql, new String[]{String.valueOf(identity)});
			// Returns null, not an empty list, when the identity has no contacts or the database
			// is not open.
			if(curs != null && curs.getCount() > 0){
				List<UserInfo> users = new ArrayList<UserInfo>();
				while(curs.moveToNext()){
					int id = curs.getInt(curs.getColumnIndex("id"));
					int userid = curs.getInt(curs.getColumnIndex("userid"));
					String username = curs.getString(curs.getColumnIndex("username"));
					String phonenumber = curs.getString(curs.getColumnIndex("phonenumber"));
					String area = curs.getString(curs.getColumnIndex("area"));
					String source = curs.getString(curs.getColumnIndex("source"));
					long date = curs.getLong(curs.getColumnIndex("date"));
					String imgurl = curs.getString(curs.getColumnIndex("imgurl"));
					UserInfo user = new UserInfo();
					user.setId(id);
					user.setUserid(userid);
					user.setUsername(username);
					user.setPhonenumber(phonenumber);
					user.setArea(area);
					user.setSource(source);
					user.setDate(date);
					user.setImageulr(imgurl);
					users.add(user);
				}
				curs.close();
				db.close();
				return users;
			}
			curs.close();
			db.close();
		}
		return null;
	}
	
	/**
	 * Removes every stored row that matches this name, phone number and identity, so the contact
	 * disappears from both getFrequentContacts results.
	 */
	public void delFrequentContact(String name,String phonenumber, String identity){
		SQLiteDatabase db = mSQLiteDBHelper.getReadableDatabase();
		if(db.isOpen()) {
			db.execSQL("delete from frequent_contacts where phonenumber = ? and username = ? and identity = ?", new Object[]{phonenumber, name, identity});
			db.close();
		}
	}

	/**
	 * Reads the same grouped, date-ordered rows as getFrequentContacts, but into Contact objects
	 * whose source holds the '1' or '0' marker.
	 */
	public List<Contact> getFrequentContacts2(String identity){
		SQLiteDatabase db = mSQLiteDBHelper.getReadableDatabase();
		if(db.isOpen()) {
			// entries whose source is the phone's address book are marked '1', all others '0'
			String sql = "select id,userid, username, phonenumber, area, (case source when '手机通讯录' then '1' else '0' end) as source, date ,imgurl  " +
					"from frequent_contacts where identity = ? group by userid, username, phonenumber order by max(date) desc;";
			Cursor curs = db.rawQuery(sql, new String[]{String.valueOf(identity)});
			if(curs != null && curs.getCount() > 0){
				List<Contact> users = new ArrayList<Contact>();
				while(curs.moveToNext()){
					int id = curs.getInt(curs.getColumnIndex("id"));
					int userid = curs.getInt(curs.getColumnIndex("userid"));
					String username = curs.getString(curs.getColumnIndex("username"));
					String phonenumber = curs.getString(curs.getColumnIndex("phonenumber"));
					String area = curs.getString(curs.getColumnIndex("area"));
					String source = curs.getString(curs.getColumnIndex("source"));
					long date = curs.getLong(curs.getColumnIndex("date"));
					String imgurl = curs.getString(curs.getColumnIndex("imgurl"));
					Contact user = new Contact();
					user.setId(id);
					user.setUserid(userid);
					user.setUsername(username);
					user.setPhonenumber(phonenumber);
					user.setArea(area);
					user.setSource(source);
					user.setDate(date);
					user.setImageulr(imgurl);
					users.add(user);
				}
				curs.close();
				db.close();
				return users;
			}
			curs.close();
			db.close();
		}
		return null;
	}
	
	public void updateAliasInFrequentContacts(String oldusername, String username, String phonenumber, String identity){
		SQLiteDatabase db = mSQLiteDBHelper.getReadableDatabase();
		if(db.isOpen()) {
			// Rows with userid 0 are left unchanged; only entries with a non-zero userid are
			// renamed.
			String sql = "update frequent_contacts set username = ? where identity = ? and username = ? and phonenumber = ? and userid != 0";
			db.execSQL(sql, new Object[]{username, identity, oldusername, phonenumber});
			db.close();
		}
	}
	
	public void deleteInFrequentContacts(String username, String phonenumber, String identity){
		SQLiteDatabase db = mSQLiteDBHelper.getReadableDatabase();
		if(db.isOpen()) {
			// Like the rename, this skips rows whose userid is 0, whereas delFrequentContact
			// removes matching rows whatever their userid.
			String sql = "delete from frequent_contacts where identity = ? and username = ? and phonenumber = ?  and userid != 0";
			db.execSQL(sql, new Object[]{identity, username, phonenumber});
			db.close();
		}
	}
}
