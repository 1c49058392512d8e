/*
 * Caches a user's things in three tables. The things table holds one row per entity, tagged with
 * the date of the ThingEntity it came from; attachments and associaters hold child rows keyed by
 * things_id and user_id. insert replaces the user's whole cache. queryThingCache rebuilds the
 * nested ThingEntity, Entity, Attachment and Associater structure by grouping things rows by date.
 * Each method opens the database from its own SQLiteDBHelper and closes it at the end.
 */
package com.brilaro.thing.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brilaro.thing.db.SQLiteDBHelper;
import com.brilaro.thing.entity.Attachment;
import com.brilaro.thing.entity.thing.Associater;
import com.brilaro.thing.entity.thing.Entity;
import com.brilaro.thing.entity.thing.ThingEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ThingDao {
	
	private SQLiteDBHelper mSQLiteDBHelper;
	
	public ThingDao(Context context){
		mSQLiteDBHelper = new SQLiteDBHelper(context);
	}
	
	public void insert(List<ThingEntity> ts, int user_id){
		SQLiteDatabase db = mSQLiteDBHelper.getWritableDatabase();
		if(db.isOpen()) {
			// Deletes all cached rows for this user in all three tables first, so the list passed
			// in becomes the full cache. These deletes run outside the later transactions and stay
			// in effect even if an insert fails.
			db.execSQL("delete from things where user_id =?;",new Integer[]{user_id});
			db.execSQL("delete from attachments where user_id =?;",new Integer[]{user_id});
			db.execSQL("delete from associaters where user_id =?;",new Integer[]{user_id});
			for(ThingEntity t:ts){
				// A ThingEntity with a null or empty entity list writes nothing, so it does not
				// appear in the cache after this call.
				if(t.getEntitys() != null && t.getEntitys().size() > 0){
					// Each ThingEntity gets its own transaction. If any insert for it throws,
					// endTransaction runs without setTransactionSuccessful and that ThingEntity's
					// rows are rolled back, while ThingEntities written before it stay committed.
					db.beginTransaction();
					try {
						for (Entity e : t.getEntitys()) {
							String sqlt = "insert into things(_id,date,user_id,type,startdate,enddate,reminddate,isCompleted,place,content,initiatorid,initiatorname)values(?,?,?,?,?,?,?,?,?,?,?,?);";
							// The date comes from the parent ThingEntity, and queryThingCache
							// groups on it to rebuild that parent.
							db.execSQL(sqlt, new Object[]{e.getId(),t.getDate(),user_id,e.getType(),e.getStartdate(),e.getEnddate(),e.getReminddate(),e.getIsCompleted(),e.getPlace(),e.getContent(),e.getInitiatorid(),e.getInitiatorname()});
							for (Attachment att:e.getAttachments()) {
								String sqla = "insert into attachments(things_id,_id,user_id,attachmentname,attachmenttype,attachmenturl)values(?,?,?,?,?,?);";
								db.execSQL(sqla, new Object[]{e.getId(),att.getAttachmentid(),user_id,att.getAttachmentname(),att.getAttachmenttype(),att.getAttachmenturl()});
							}
							for (Associater associate: e.getAssociaters()) {
								String sqls = "insert into associaters(things_id,_id,user_id,associatename,associateiscompleted)values(?,?,?,?,?);";
								db.execSQL(sqls, new Object[]{e.getId(),associate.getAssociateid(),user_id,associate.getAssociatename(),associate.getAssociateiscompleted()});
							}
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				}
			}
			db.close();
		}
	}
	
	public List<ThingEntity> queryThingCache(final int user_id){
		List<ThingEntity> ts = null;
		SQLiteDatabase db = mSQLiteDBHelper.getWritableDatabase();
		// Yields each distinct date for the user once, newest first, so one ThingEntity is built
		// per date.
		String sql = "select date,user_id from things where user_id = " + user_id + " group by user_id, date order by date desc";
		if(db.isOpen()) {
			Cursor cursor = db.rawQuery(sql, null);
			if(cursor != null && cursor.getCount() > 0){
				ts = new ArrayList<ThingEntity>();
				while(cursor.moveToNext()){
					String date = cursor.getString(cursor.getColumnIndex("date"));
					String sqle = "select _id,date,user_id,type,startdate,enddate,reminddate,isCompleted,place,content,initiatorid,initiatorname from things where date = ? and user_id =" + user_id;
					// For each date, a second query loads that date's entity rows, and each row
					// becomes one Entity under the date's ThingEntity.
					Cursor curs = db.rawQuery(sqle, new String[]{date});
					if(curs != null && curs.getCount() > 0){
						ThingEntity t = new ThingEntity();
						t.setDate(date);
						t.setEntitys(new ArrayList<Entity>());
						ts.add(t);
						while(curs.moveToNext()){
							Entity e = new Entity();
							t.getEntitys().add(e);
							String id = curs.getString(curs.getColumnIndex("_id"));
			 				e.setId(id);
			 				e.setStartdate(curs.getString(curs.getColumnIndex("startdate")));
							e.setEnddate(curs.getString(curs.getColumnIndex("enddate")));
							e.setReminddate(curs.getString(curs.getColumnIndex("reminddate")));
							e.setIsCompleted(curs.getString(curs.getColumnIndex("isCompleted")));
							// The type is read as a string and parsed to an int; a value that is
							// not a number makes Integer.parseInt throw NumberFormatException.
							e.setType(Integer.parseInt(curs.getString(curs.getColumnIndex("type"))));
							e.setPlace(curs.getString(curs.getColumnIndex("place")));
							e.setContent(curs.getString(curs.getColumnIndex("content")));
							e.setInitiatorid(curs.getString(curs.getColumnIndex("initiatorid")));
							e.setInitiatorname(curs.getString(curs.getColumnIndex("initiatorname")));
							// Attachments and associaters are looked up only when the entity's id
							// is non-empty; an entity without an id skips both lookups.
							if(StringUtils.isNotEmpty(id)){
								String sqla = "select id,_id,attachmentname, attachmenttype,attachmenturl from attachments where things_id = ? and user_id =" + user_id + " order by id";
								List<Attachment> atts = null;
								Cursor curs1 = db.rawQuery(sqla, new String[]{id});
								if(curs1 != null && curs1.getCount() > 0){
									atts = new ArrayList<Attachment>();
									while(curs1.moveToNext()){
										Attachment att = new Attachment();
										att.setAttachmentid(curs1.getString(curs1.getColumnIndex("_id")));
										att.setAttachmentname(curs1.getString(curs1.getColumnIndex("attachmentname")));
										att.setAttachmenttype(curs1.getString(curs1.getColumnIndex("attachmenttype")));
										att.setAttachmenturl(curs1.getString(curs1.getColumnIndex("attachmenturl")));
										atts.add(att);
									}
								}
								curs1.close();
								// atts stays null when the entity has no attachment rows, so the
								// entity gets null rather than an empty list; otherwise
								// attachments come in id order.
								e.setAttachments(atts);
							}
							if(StringUtils.isNotEmpty(id)){
								String sqla = "select id,_id,associatename, associateiscompleted from associaters where things_id = ? and user_id =" + user_id + " order by id";
								List<Associater> associaters = null;
								Cursor curs1 = db.rawQuery(sqla, new String[]{id});
								if(curs1 != null && curs1.getCount() > 0){
									associaters = new ArrayList<Associater>();
									while(curs1.moveToNext()){
										Associater associater = new Associater();
										associater.setAssociateid(curs1.getString(curs1.getColumnIndex("_id")));
										associater.setAssociatename(curs1.getString(curs1.getColumnIndex("associatename")));
										associater.setAssociateiscompleted(curs1.getString(curs1.getColumnIndex("associateiscompleted")));
										associaters.add(associater);
									}
								}
								curs1.close();
								// Associaters follow the same rule: null when there are none,
								// otherwise listed in id order.
								e.setAssociaters(associaters);
							}
						}
					}
					curs.close();
				}
			}
			cursor.close();
			db.close();
		}
		// ts is null when the user has no cached things or the database is not open.
		return ts;
	}
}
