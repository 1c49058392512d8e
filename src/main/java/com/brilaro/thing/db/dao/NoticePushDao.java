/*
 * Keeps per-user push flags in the notice_push table. insertNoticePush records a notice type,
 * identity and related id with noticeState '1'. The two clear methods set noticeState back to '0',
 * either by a set of types or by one related id. The query methods read rows back through SQL the
 * caller supplies. Each method opens its own database handle from the SQLiteDBHelper and closes it
 * before returning.
 */
package com.brilaro.thing.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brilaro.thing.db.SQLiteDBHelper;
import com.brilaro.thing.entity.NoticePushEntity;

import java.util.ArrayList;
import java.util.List;

public class NoticePushDao {
		private SQLiteDBHelper mSQLiteDBHelper;

	 	/**
	 	 * Turns the cursor's current row into one T; queryForList passes the cursor position as
	 	 * rowNum, which is 0 for the first row.
	 	 */
	 	public interface RowMapper<T> {
		  T mapRow(Cursor cursor, int rowNum);
	    }
	 
		public NoticePushDao(Context context){
			mSQLiteDBHelper = new SQLiteDBHelper(context);
		}
		
		public void insertNoticePush(String noticeType,String userIdentity,String relativeID){
			SQLiteDatabase db = mSQLiteDBHelper.getWritableDatabase();
			if(db.isOpen()){
				// Builds insert into notice_push (noticeType,identity,relativeID,noticeState)
				// values(?,?,?,'1'); the flag is written as the literal string '1', so only the
				// first three values are bound.
				StringBuffer buffer = new StringBuffer();
				buffer.append("insert into ");
				buffer.append("notice_push");
				buffer.append(" (");
				buffer.append("noticeType");
				buffer.append(",");
				buffer.append("identity");
				buffer.append(",");
				buffer.append("relativeID");
				buffer.append(",");
				buffer.append("noticeState");
				buffer.append(") values(");
				buffer.append("?");
				buffer.append(",");
				buffer.append("?");
				buffer.append(",");
				buffer.append("?");
				buffer.append(",");
				buffer.append("'");
				buffer.append(1);
				buffer.append("')");
				db.execSQL(buffer.toString(), new Object[]{noticeType, userIdentity, relativeID});
				db.close();
			}
		}
		
		/**
		 * 根据sql查询推送消息的关系ID的集合
		 * @param sql
		 * @return
		 */
		public List<NoticePushEntity> queryList(String sql){
			// Only the relativeID column of each row is read, so the caller's SQL must select a
			// column of that name; the result is null, not an empty list, when the query finds no
			// rows or the database is not open.
			List<NoticePushEntity> mEntities = null;
			SQLiteDatabase db = mSQLiteDBHelper.getReadableDatabase();	
			if( db.isOpen() ){
				Cursor cursor = db.rawQuery(sql, null);
				if(cursor != null && cursor.getCount() > 0){
					mEntities = new ArrayList<NoticePushEntity>();
					while(cursor.moveToNext()){
						NoticePushEntity notice = new NoticePushEntity();
						String relevantid = cursor.getString(cursor.getColumnIndex("relativeID"));
						notice.setNotice_relevantid(relevantid);
						mEntities.add(notice);
					}
					cursor.close();
					db.close();
					return mEntities;
				}
				cursor.close();
				db.close();
			}
			return mEntities;
		}
		
		/**
		 * 清除推送表中某些类型的 noticeState 标志位
		 * @param userIdentity
		 * @param noticeType
		 */
		public void clearNoticePush(String userIdentity,String... noticeType){
			SQLiteDatabase db = mSQLiteDBHelper.getWritableDatabase();
			if(db.isOpen()){
				StringBuffer updateSql = new StringBuffer();
				List<Object> args = new ArrayList<Object>();
				updateSql.append("update ");
				updateSql.append("notice_push");
				updateSql.append(" set ");
				updateSql.append("noticeState");
				updateSql.append(" = ");
				updateSql.append("'"+0+"'");
				updateSql.append(" where ");
				updateSql.append("noticeType");
				updateSql.append(" in");
				updateSql.append(" (");
				// Adds one placeholder per type, with commas between them but none after the last.
				// For types "a" and "b" the statement ends with noticeType in (?,?) and identity =
				// ?, and args becomes [a, b, userIdentity]. With no types the parentheses stay
				// empty.
				if(noticeType != null && noticeType.length > 0 ){
					for(int i =0 ; i<noticeType.length ; i++){
						if(i!= noticeType.length-1){
							updateSql.append("?,");
						}else{
							updateSql.append("?");
						}
						args.add(noticeType[i]);
					}
				}
				updateSql.append(")");
				updateSql.append(" and ");
				updateSql.append("identity");
				updateSql.append( " = ");
				updateSql.append("?");
				// The identity is added to args after the type values because placeholders are
				// bound in the order they appear.
				args.add(userIdentity);
				db.execSQL(updateSql.toString(), args.toArray());
				db.close();
			}
		}
		
		/**
		 * 清除特定任务的推送标志位
		 * @param relativeId
		 * @param identity
		 */
		public void clearNoticePushAt(String relativeId,String identity){
			// Matches a single related id rather than a set of types, and is still limited to the
			// given identity.
			SQLiteDatabase db = mSQLiteDBHelper.getWritableDatabase();
			if(db.isOpen()){
				StringBuffer updateSql = new StringBuffer();
				updateSql.append("update ");
				updateSql.append("notice_push");
				updateSql.append(" set ");
				updateSql.append("noticeState");
				updateSql.append(" = ");
				updateSql.append("'"+0+"'");
				updateSql.append(" where ");
				updateSql.append("relativeID");
				updateSql.append(" = ");
				updateSql.append("?");
				updateSql.append(" and ");
				updateSql.append("identity");
				updateSql.append(" = ");
				updateSql.append("?");
				db.execSQL(updateSql.toString(), new Object[]{relativeId, identity});
				db.close();
			}
		}
		
		 public <T> List<T> queryForList(RowMapper<T> mapper, String selectSql,String[] selectionArgs) {
			 List<T> mEntities = null;
			 SQLiteDatabase db = mSQLiteDBHelper.getWritableDatabase();
			 if(db.isOpen()) {	
				 Cursor cursor = db.rawQuery(selectSql, selectionArgs);
				 // The list is created before reading, so a query with no rows gives an empty
				 // list, unlike queryList, which gives null; null comes back here only when the
				 // database is not open.
				 mEntities = new ArrayList<T>();
				 while(cursor.moveToNext()){
					 T t = mapper.mapRow(cursor,cursor.getPosition());
					 mEntities.add(t);
				 }
				 cursor.close();
				 db.close();
				 return mEntities;
			}
			return mEntities;
		}
}
