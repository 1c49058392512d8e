/*
 * Feeds an ExpandableListView with departments as groups and each department's staff as children,
 * read straight from the caller's CompanyEntity list. Group rows show the department name and a
 * head count and switch colors when expanded. Child rows show a contact name and avatar, and hide
 * the divider on a group's last child. Both kinds of row store their group and child index in
 * keyed view tags, so a click handler can recover the position from the view alone; group rows
 * store -1 as the child index.
 */
package com.brilaro.thing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilaro.thing.R;
import com.brilaro.thing.entity.CompanyEntity;
import com.brilaro.thing.entity.Contact;
import com.brilaro.thing.utils.ImageUtil;

import java.util.List;

/**
 * 
 * 组织架构 列表适配器
 *
 */
public class CompanyContactAdapter extends BaseExpandableListAdapter{

	private Context mContext;
	//分组  位置标识
	public static final int GROUPPOSITION = R.id.tv_department;
	//子项  位置标识
	public static final int CHILDPOSITION = R.id.avatar;
	
	/**
	 * Held by reference, so changes the caller makes to this list appear in the rows once the list
	 * is redrawn.
	 */
	private List<CompanyEntity> mList;
	
	public CompanyContactAdapter(Context mContext, List<CompanyEntity> mList){
		this.mContext = mContext;
		this.mList = mList;
	}
	
	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// getStaff must not return null; an empty staff list gives a group with a count of zero
		// and no children.
		return mList.get(groupPosition).getStaff().size();
	}

	@Override
	public CompanyEntity getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Contact getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).getStaff().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only unique within a group: the first child of every group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// View holder pattern: a newly inflated row keeps its looked-up views in the untagged tag,
		// and a recycled row reads them back instead of searching again.
		GroupHolder holder = null;
		if (convertView ==null) {
			holder = new GroupHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_department_group_item, parent,false);
			holder.sortKey = (TextView) convertView.findViewById(R.id.tv_department);
			holder.personCount=(TextView) convertView.findViewById(R.id.tv_personnum);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		// Written on every call, outside the inflate branch, because a recycled view still carries
		// the previous row's indexes.
		convertView.setTag(GROUPPOSITION, groupPosition); //id 是全局变量用以下标存放
		convertView.setTag(CHILDPOSITION, -1);
		holder.sortKey.setText(getGroup(groupPosition).getDepartmentname());
		// The count is the number of children, so a department with 5 staff shows "5人".
		holder.personCount.setText(getChildrenCount(groupPosition)+"人");
		// Both branches set every color and the enabled state, so a recycled row never keeps the
		// other state's look.
		if (isExpanded) {
			holder.sortKey.setTextColor(mContext.getResources().getColor(R.color.c_07aff));
			holder.personCount.setTextColor(mContext.getResources().getColor(R.color.c_07aff));
			holder.personCount.setEnabled(false);
		}else {
			holder.sortKey.setTextColor(mContext.getResources().getColor(R.color.c_0e0e0e));
			holder.personCount.setTextColor(mContext.getResources().getColor(R.color.c_a9a9a9));
			holder.personCount.setEnabled(true);
		}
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
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		convertView.setTag(GROUPPOSITION, groupPosition); //id 是全局变量用以下标存放
		convertView.setTag(CHILDPOSITION, childPosition);
		// Divider is hidden only on the last child: with 3 staff, childPosition 2 hides it and 0
		// and 1 show it.
		if (getChildrenCount(groupPosition)-1 == childPosition) {
			holder.line.setVisibility(View.INVISIBLE);
		}else {
			holder.line.setVisibility(View.VISIBLE);
		}
		String displayName = getChild(groupPosition,childPosition).getUsername();
		holder.diaplayName.setText(displayName);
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
		TextView diaplayName;
		ImageView avatar;
		View line;
	}
	
	
	private final class GroupHolder{
		TextView sortKey,personCount;
	}

	
}
