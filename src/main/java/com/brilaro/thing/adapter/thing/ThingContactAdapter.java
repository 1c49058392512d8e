/*
 * Shows contacts grouped under sort-key headers in an ExpandableListView, each row with an avatar,
 * a name and a checkbox, and keeps a selection in step with it. Checking a row appends the contact
 * to checkedAssistors and a circular avatar thumbnail to ll_checkedcontainer, so entry i of the
 * list and child i of the container belong together. Unchecking, by the checkbox or by tapping a
 * thumbnail, removes every entry that matches on phone number and source from both, at the same
 * index. Matching entries of the frequent-contact list held by SelectedCooperatorEntity get the
 * same on/off flag, and that list's adapter is then refreshed. Section lookups use the character
 * code of a group's sort key.
 */
package com.brilaro.thing.adapter.thing;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brilaro.thing.R;
import com.brilaro.thing.entity.Contact;
import com.brilaro.thing.entity.ContactMember;
import com.brilaro.thing.entity.SelectedCooperatorEntity;
import com.brilaro.thing.utils.ImageUtil;
import com.brilaro.thing.view.circleimageview.CircleImageView;

import java.util.List;

/**
 * As a SectionIndexer it works on groups only: positions and sections both refer to group headers,
 * not to child rows.
 */
public class ThingContactAdapter extends BaseExpandableListAdapter implements
		SectionIndexer {
	/**
	 * Groups, each carrying its sort key and the list of contacts shown beneath it.
	 */
	private List<ContactMember> mList;
	private Context mContext;
	/**
	 * The caller's selection list, kept by reference and changed here. Its order must mirror the
	 * thumbnails in ll_checkedcontainer, because removals use the same index for both.
	 */
	public List<Contact> checkedAssistors;
	/**
	 * One LayoutParams object, reused by every thumbnail added to the container.
	 */
	private LinearLayout.LayoutParams lp;
	/**
	 * Kept only so that each group can be forced open when its header is bound.
	 */
	private ExpandableListView exListView;
	private final class ChildHolder {
		TextView diaplayName;
		ImageView avatar;
		CheckBox checked;
		View line;
	}

	private final class GroupHolder {
		TextView sortKey;
	}
	
	/**
	 * Row that holds the selected-contact thumbnails.
	 */
	private LinearLayout ll_checkedcontainer;
	public ThingContactAdapter(ExpandableListView exListView, Context context,
			List<ContactMember> list, List<Contact> checkedList,
			LinearLayout ll_checkedcontainer) {
		checkedAssistors = checkedList;
		mContext = context;
		this.exListView = exListView;
		this.ll_checkedcontainer = ll_checkedcontainer;
		// Thumbnails are square, each side the container's layout height minus 10 pixels; a height
		// of 60 gives 50 by 50. The container must already have layout params when the adapter is
		// built.
		lp = new LinearLayout.LayoutParams(ll_checkedcontainer.getLayoutParams().height-10, ll_checkedcontainer.getLayoutParams().height-10);
		this.mList = list;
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
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final GroupHolder holder;
		// Holder reuse: a recycled header already carries its GroupHolder in the view tag.
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.xml.associater_list_contact_group_item, parent, false);
			holder.sortKey = (TextView) convertView
					.findViewById(R.id.tv_list_item_sortkey);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		holder.sortKey.setText(getGroup(groupPosition).getSortKey());
		convertView.setClickable(true);
		// Expanding on every bind keeps all groups open; a group the user collapses is opened
		// again the next time its header is drawn.
		exListView.expandGroup(groupPosition);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final Contact contact = getChild(groupPosition, childPosition);

		final ChildHolder holder;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.xml.associater_list_contact_child_item, parent, false);
			holder.diaplayName = (TextView) convertView
					.findViewById(R.id.tv_list_item_name);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.checked = (CheckBox) convertView
					.findViewById(R.id.checked);
			holder.line = convertView.findViewById(R.id.line);

			// 将viewHolder设置到当前convertView
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();

		}
		
		// The divider is hidden under the last contact of a group. The else branch is needed
		// because recycled rows may arrive with the divider hidden.
		if ((getChildrenCount(groupPosition) - 1) == childPosition) {
			holder.line.setVisibility(View.INVISIBLE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}

		// Each of these views carries the bound contact in its tag, so the contact can be read
		// back from any of them.
		holder.avatar.setTag(contact);
		holder.checked.setTag(contact);
		holder.diaplayName.setTag(contact);

		String displayName = contact.getUsername();
		String imgurl = contact.getImageulr();
		holder.diaplayName.setText(displayName);

		ImageUtil.setImage(mContext, displayName, imgurl, holder.avatar);

		// Calling setChecked from code does not fire the click listener below. The listener is
		// replaced on every bind, so it acts on this row's current contact.
		holder.checked.setChecked(contact.isOn_off());

		holder.checked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 对选中以及非选中效果进行不同的处理
				if (!((CheckBox) v).isChecked()) {
					// The CheckBox toggles itself before onClick runs, so reaching this branch
					// means the user has just unchecked it.
					contact.setOn_off(false);
					((CheckBox) v).setChecked(false);
					// Removes every match, not just the first; j-- re-tests the element that
					// shifted into slot j. Phone numbers are compared with TextUtils.equals, which
					// treats two nulls as equal. Source is compared with equals, so this contact's
					// source must be non-null.
					for (int j = 0; j < checkedAssistors.size(); j++) {
						if (TextUtils.equals(contact.getPhonenumber(),
								checkedAssistors.get(j).getPhonenumber())
								&& contact.getSource().equals(
										checkedAssistors.get(j).getSource())) {
							checkedAssistors.remove(j);
							ll_checkedcontainer.removeViewAt(j);
							j--;
						}
					}
					
					// 同步取消常用联系人中来源和电话号码都相同的联系人的选中状态
					if (SelectedCooperatorEntity.getInstance()
							.getFrequentContactList() != null
							&& SelectedCooperatorEntity.getInstance()
									.getFrequentContactList().size() > 0) {
						// Same-source, same-number frequent entries are switched off. Their
						// adapter is refreshed only when the frequent list is non-null and
						// non-empty.
						for (int j = 0; j < SelectedCooperatorEntity
								.getInstance().getFrequentContactList().size(); j++) {
							if (SelectedCooperatorEntity.getInstance()
									.getFrequentContactList().get(j).getSource()
									.equals(contact.getSource())
									&& TextUtils.equals(SelectedCooperatorEntity.getInstance()
											.getFrequentContactList().get(j)
											.getPhonenumber(),
											contact.getPhonenumber())) {

								SelectedCooperatorEntity.getInstance()
										.getFrequentContactList().get(j)
										.setOn_off(false);
							}
						}
						SelectedCooperatorEntity.getInstance()
								.getAssociaterAdapter().notifyDataSetChanged();
					}
				} else {
					/*---------把选中的头像添加到已选容器中显示---------*/
					ImageView iv = new CircleImageView(mContext);
					// Each thumbnail gets the shared size and carries the contact as its tag.
					iv.setLayoutParams(lp);
					iv.setTag(contact);
					
					ImageUtil.setImage(mContext,
							contact.getUsername(), contact.getImageulr(), iv);
					
					// Tapping a thumbnail unselects the contact. It removes the matching
					// checkedAssistors entries with the thumbnails at their indexes, this one
					// among them, then clears the frequent-contact flag.
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v1) {
							// Clearing the flag first means the rebind below draws the row
							// unchecked.
							contact.setOn_off(false);
							// The row's checkbox may show another contact by now, so the rows are
							// bound again from the data.
							notifyDataSetChanged();
							
							for (int i = 0; i < checkedAssistors.size(); i++) {
								if (TextUtils.equals(checkedAssistors.get(i).getPhonenumber(),
										contact.getPhonenumber())
										&& checkedAssistors.get(i).getSource()
												.equals(contact.getSource())) {
									checkedAssistors.remove(i);
									ll_checkedcontainer.removeViewAt(i);
									i--;
								}
							}
	
							if (SelectedCooperatorEntity.getInstance()
									.getFrequentContactList() != null
									&& SelectedCooperatorEntity.getInstance()
											.getFrequentContactList().size() > 0) {
								for (int j = 0; j < SelectedCooperatorEntity
										.getInstance().getFrequentContactList()
										.size(); j++) {
									if (SelectedCooperatorEntity.getInstance()
											.getFrequentContactList().get(j)
											.getSource()
											.equals(contact.getSource())
											&& TextUtils.equals(SelectedCooperatorEntity
													.getInstance()
													.getFrequentContactList()
													.get(j).getPhonenumber(),
													contact.getPhonenumber())) {
	
										SelectedCooperatorEntity.getInstance()
												.getFrequentContactList().get(j)
												.setOn_off(false);
									}
								}
								SelectedCooperatorEntity.getInstance()
										.getAssociaterAdapter()
										.notifyDataSetChanged();
							}
						}
					});
					// Selection is mirrored onto matching frequent-contact entries in the same
					// way, this time setting their flag on.
					if (SelectedCooperatorEntity.getInstance()
							.getFrequentContactList() != null
							&& SelectedCooperatorEntity.getInstance()
									.getFrequentContactList().size() > 0) {
						for (int j = 0; j < SelectedCooperatorEntity.getInstance()
								.getFrequentContactList().size(); j++) {
							if (SelectedCooperatorEntity.getInstance()
									.getFrequentContactList().get(j).getSource()
									.equals(contact.getSource())
									&& TextUtils.equals(SelectedCooperatorEntity.getInstance()
											.getFrequentContactList().get(j)
											.getPhonenumber(),
											contact.getPhonenumber())) {
	
								SelectedCooperatorEntity.getInstance()
										.getFrequentContactList().get(j)
										.setOn_off(true);
							}
						}
						SelectedCooperatorEntity.getInstance().getAssociaterAdapter()
								.notifyDataSetChanged();
					}
	
					// The contact goes into the list and its thumbnail into the container in the
					// same step, which keeps their indexes aligned for later removals.
					contact.setOn_off(true);
					checkedAssistors.add(contact);
					
					ll_checkedcontainer.addView(iv);
				}
			}
		});

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Treats position as a group index and returns the code of the sort key's first character
		// as it stands; a key starting with 'B' gives 66. Returns -1 when there are no groups.
		return mList.size() > 0 ? (int) getGroup(position).getSortKey().charAt(
				0) : -1;
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan for the first group whose sort key, once upper-cased, starts with the
		// character whose code is section; section 66 matches both 'Bob' and 'bob'. Returns -1
		// when no group matches. Sort keys must be non-empty for charAt(0).
		for (int i = 0; i < mList.size(); ++i) {
			String name = getGroup(i).getSortKey();
			char first = name.toUpperCase().charAt(0);// 取首个字母的大写
			if ((int) first == section) {
				return i;
			}

		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section objects are provided, so only the two position lookups above carry the
		// indexing.
		return null;
	}
}
