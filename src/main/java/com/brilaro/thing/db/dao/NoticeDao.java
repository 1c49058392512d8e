/*
 * Stores notices in the notice table and reads back those still at state 0; update moves a notice
 * to state 1, so it drops out of later select results. Each method opens the database through its
 * own SQLiteDBHelper and closes it before returning, so calls share no open connection.
 */
package com.brilaro.thing.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brilaro.thing.db.SQLiteDBHelper;
import com.brilaro.thing.entity.Notice;

import java.util.ArrayList;
import java.util.List;

public class NoticeDao {
	
	private SQLiteDBHelper mSQLiteDBHelper;
	
	public NoticeDao(Context context){
		mSQLiteDBHelper = new SQLiteDBHelper(context);
	}
	
	/**
	 * Writes the notice's id, source, datetime and state as given; the row's id column, which
	 * select reads back, is not written here.
	 */
	public void insert(Notice notice){
		SQLiteDatabase db = mSQLiteDBHelper.getWritableDatabase();
		if(db.isOpen()) {
			String sql = "insert into notice(notice_id, source,datetime,state) values(?,?,?,?);";
			db.execSQL(sql, new Object[]{notice.getNotice_id(),notice.getSource(),notice.getDatetime(),notice.getState()});
			db.close();
		}
	}
	
	public void update(Notice notice){
		SQLiteDatabase db = mSQLiteDBHelper.getWritableDatabase();
		if(db.isOpen()) {
			// Only the state changes, and always to the fixed value 1, whatever state the passed
			// notice holds; its other fields are ignored.
			String sql = "update notice set state=1 where notice_id=?;";
			db.execSQL(sql, new Object[]{notice.getNotice_id()});
			db.close();
		}
	}
	
	/**
	 * Returns the state-0 notices in a new list, or null when none match, the database is not
	 * open, or reading throws, so callers must handle null rather than an empty list.
	 */
	public List<Notice> select(){
		SQLiteDatabase db = mSQLiteDBHelper.getWritableDatabase();
		List<Notice> notices = null;
		Cursor cursor = null;
		try {
			if(db.isOpen()) {
				String sql = "select id,notice_id, state,source,datetime from notice where state=0;";
				cursor = db.rawQuery(sql,null);
				if(cursor != null && cursor.getCount() > 0){
					notices = new ArrayList<Notice>();
					while(cursor.moveToNext()){
						Notice notice = new Notice();
						notice.setId(cursor.getInt(cursor.getColumnIndex("id")));
						notice.setNotice_id(cursor.getInt(cursor.getColumnIndex("notice_id")));
						notice.setState(cursor.getInt(cursor.getColumnIndex("state")));
						notice.setSource(cursor.getString(cursor.getColumnIndex("source")));
						notice.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
						notices.add(notice);
					}
					cursor.close();
					db.close();
					return notices;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(cursor != null){
			cursor.close();
		}
		db.close();
		return null;
	}
}
