/*
 * Feeds an ExpandableListView with contacts grouped by sort key, and maps between groups and index
 * sections. Each ContactMember is a group and its getList supplies the children. Group rows show
 * the sort key; child rows show name and avatar, and show the phone number when isShowNum is set.
 * Every time a group row is drawn, that group is expanded on the held list view, so drawn groups
 * stay open. Rows carry group and child indexes in keyed tags, with -1 as the child index on group
 * rows.
 */
package com.brilaro.thing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brilaro.thing.R;
import com.brilaro.thing.entity.Contact;
import com.brilaro.thing.entity.ContactMember;
import com.brilaro.thing.utils.ImageUtil;

import java.util.List;

public class ContactAdapter extends BaseExpandableListAdapter implements SectionIndexer{

	private Context mContext;
	
	//分组  位置标识
	public static final int GROUPPOSITION = R.id.tv_department;
	//子项  位置标识
	public static final int CHILDPOSITION = R.id.avatar;
	
	
	//展开
	private ExpandableListView exListView;
	
	private List<ContactMember> mList;
	/**
	 * Read only when a child row is first inflated; true makes the number view visible, and false
	 * leaves the layout's own visibility.
	 */
	private boolean isShowNum;
	
	public ContactAdapter(ExpandableListView exListView,Context mContext,List<ContactMember> mList){
		// Defaults to hiding phone numbers.
		this(exListView,mContext, mList, false);
	}
	
	public ContactAdapter(ExpandableListView exListView,Context mContext,List<ContactMember> mList, boolean isShowNum){
		this.mContext = mContext;
		this.exListView = exListView;
		this.mList = mList;
		this.isShowNum = isShowNum;
	}
	
	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mList.get(groupPosition).getList().size();
	}

	@Override
	public ContactMember getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Contact getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups: the first child of each group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView ==null) {
			holder = new GroupHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_contact_group_item, parent,false);
			holder.sortKey = (TextView) convertView.findViewById(R.id.tv_list_item_sortkey);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		holder.sortKey.setText(getGroup(groupPosition).getSortKey());
		convertView.setTag(GROUPPOSITION, groupPosition); //id 是全局变量用以下标存放
		convertView.setTag(CHILDPOSITION, -1);
		// A clickable row view handles its own touches, so the list's group click, which would
		// collapse the group, does not run.
		convertView.setClickable(true);
		// Called during drawing, so each group is expanded whenever its row is built.
		exListView.expandGroup(groupPosition);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		if (convertView ==null) {
			holder = new ChildHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_contact_child_item, parent,false);
			holder.diaplayName = (TextView) convertView.findViewById(R.id.tv_list_item_name);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.num = (TextView) convertView.findViewById(R.id.tv_list_item_num);
			holder.line = convertView.findViewById(R.id.line);
			// Only in the inflate branch, which is enough because isShowNum does not change after
			// construction.
			if (isShowNum) {
				holder.num.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		if (getChildrenCount(groupPosition)-1 == childPosition) {
			holder.line.setVisibility(View.INVISIBLE);
		}else {
			holder.line.setVisibility(View.VISIBLE);
		}
		Contact c=getChild(groupPosition,childPosition);
		String displayName = c.getUsername();
		holder.diaplayName.setText(displayName);
		// TextUtils.isEmpty covers both null and "", so either shows the placeholder text.
		if (!TextUtils.isEmpty(c.getPhonenumber())) {
			holder.num.setText(c.getPhonenumber());
		}else {
			holder.num.setText("暂无号码");
		}
		// Set on every bind because a recycled row still holds the indexes of the row it last
		// showed.
		convertView.setTag(GROUPPOSITION, groupPosition); //id 是全局变量用以下标存放
		convertView.setTag(CHILDPOSITION, childPosition);
		
		String imgurl = getChild(groupPosition,childPosition).getImageulr();
		ImageUtil.setImage(mContext, displayName, imgurl, holder.avatar);
		return convertView;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		//ListView 是否可以点击
		return true;
	}

	
	private final class ChildHolder{
		TextView diaplayName,num;
		ImageView avatar;
		View line;
	}
	
	
	private final class GroupHolder{
		TextView sortKey;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans groups in order and returns the first whose upper-cased first sort-key character
		// equals the section code, e.g. section 66 ('B') matches a key "bob"; -1 if none matches.
		// An empty sort key makes charAt(0) throw.
		String c = null;
		for (int i = 0; i < getGroupCount(); i++) {
			 c = getGroup(i).getSortKey();
			 char firstChar = c.toUpperCase().charAt(0);
            if (firstChar == section) {
              return i;
            }
        }
        return -1;
	}

	@Override
	public Object[] getSections() {
		// No section array is provided; section data comes only from the two mapping methods.
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the character code of the group's first sort-key character without upper-casing,
		// so "bob" gives 98; with no groups it returns -1.
		int section = -1;
		if (getGroupCount() > 0) {
			char firstChar = getGroup(position).getSortKey().charAt(0);
			section = (int) firstChar;
		}
		return section;
	}

}
