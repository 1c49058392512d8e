package com.brilaro.thing.entity.thing;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The comparator is the entity type itself. It shares one SimpleDateFormat, which is not
 * thread-safe.
 */
public class ThingEntity implements Comparator<ThingEntity> {
	private String date;
	private List<Entity> entitys;
	private boolean isOpenChild;
	private boolean isTip;
	DateFormat fmt  =new SimpleDateFormat( "yyyy-MM-dd"); 
	public boolean isTip() {
		return isTip;
	}
	public void setTip(boolean isTip) {
		this.isTip = isTip;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public boolean isOpenChild() {
		return isOpenChild;
	}
	public void setOpenChild(boolean isOpenChild) {
		this.isOpenChild = isOpenChild;
	}
	public List<Entity> getEntitys() {
		return entitys;
	}
	public void setEntitys(List<Entity> entitys) {
		this.entitys = entitys;
	}
	/**
	 * Newest first: rhs is compared against lhs, so a later yyyy-MM-dd sorts ahead of an earlier
	 * one. If either date fails to parse, the date strings are compared the same way.
	 */
	@Override
	public int compare(ThingEntity lhs, ThingEntity rhs) {
		int i=-1;
		try {
			i=fmt.parse(rhs.getDate()).compareTo(fmt.parse(lhs.getDate()));
		} catch (ParseException e) {
			e.printStackTrace();
			i=String.valueOf(rhs.getDate()).compareTo(String.valueOf(lhs.getDate()));
		}
		return i;
	}
	
	/**
	 * Today in the default time zone, in the same yyyy-MM-dd pattern that compare parses.
	 */
	public String getCurrentDateInFormatter(){
		Date nDate = new Date();
		String date = fmt.format(nDate);
		return date;
	}

}
