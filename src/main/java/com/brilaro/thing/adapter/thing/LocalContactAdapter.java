/*
 * Shows contacts grouped under sort-key headers in an expandable list, each child row showing a
 * name, a number, an avatar and a checkbox, and keeps the selection in step with the
 * frequent-contact list. Checking a child sets the contact's on_off flag, appends it to
 * checkedAssistors, adds a round avatar to the container, and sets the flag on matching frequent
 * contacts held by SelectedCooperatorEntity before refreshing the associater adapter stored there.
 * Unchecking, or tapping the avatar, removes each matching entry together with the avatar at the
 * same index and clears those flags. The SectionIndexer methods map the first characters of sort
 * keys to group positions.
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

public class LocalContactAdapter extends BaseExpandableListAdapter implements SectionIndexer {
	private Context mContext;
	private List<ContactMember> mList;
	private LinearLayout ll_checkedcontainer;
	private LinearLayout.LayoutParams lp;
	/**
	 * Selection list supplied by the caller and changed in place by this adapter.
	 */
	public List<Contact> checkedAssistors;
	private ExpandableListView exListView;

	public LocalContactAdapter(ExpandableListView exListView, Context context,
                               List<ContactMember> list, List<Contact> checkedAssistors,
                               LinearLayout ll_checkedcontainer) {
		super();
		this.checkedAssistors = checkedAssistors;
		this.mContext = context;
		this.exListView = exListView;
		this.ll_checkedcontainer = ll_checkedcontainer;
		// Square avatar size taken from the container's current layout height minus 10, so the
		// container needs layout params before construction.
		lp = new LinearLayout.LayoutParams(
				ll_checkedcontainer.getLayoutParams().height - 10,
				ll_checkedcontainer.getLayoutParams().height - 10);
		this.mList = list;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each ContactMember is a group whose getList() supplies its child contacts.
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

	/**
	 * Child ids restart at zero in each group, so an id is unique only together with its group.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches the header's text view so it is looked up once per inflated header.
	 */
	private final class GroupHolder {
		TextView sortKey;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
							 ViewGroup parent) {
		GroupHolder holder = null;
		if (null == convertView) {
			holder = new GroupHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.xml.associater_list_contact_group_item, parent, false);
			holder.sortKey = (TextView) convertView.findViewById(R.id.tv_list_item_sortkey);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		// The header shows the group's sort key.
		holder.sortKey.setText(getGroup(groupPosition).getSortKey());
		// A clickable header takes its own taps, so a tap does not reach the list's collapse
		// handling.
		convertView.setClickable(true);
		// Each group is expanded whenever its header is bound, so the list appears as open
		// sections.
		exListView.expandGroup(groupPosition);
		return convertView;
	}

	private final class ChildHolder {
		TextView diaplayName;
		ImageView avatar;
		CheckBox checked;
		TextView num;
		View line;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		// Final so that the listeners below act on this row's contact when they run later.
		final Contact contact = getChild(groupPosition, childPosition);
		ChildHolder holder = null;
		if (null == convertView) {
			holder = new ChildHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.xml.associater_list_contact_child_item, parent, false);
			holder.diaplayName = (TextView) convertView.findViewById(R.id.tv_list_item_name);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.checked = (CheckBox) convertView.findViewById(R.id.checked);
			holder.num = (TextView) convertView.findViewById(R.id.tv_list_item_num);
			holder.num.setVisibility(View.VISIBLE);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		// 控制底部线条
		if (getChildrenCount(groupPosition) - 1 == childPosition) {
			holder.line.setVisibility(View.INVISIBLE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		// Each view carries its contact as a tag, which stays current because the tags are set
		// again on every bind.
		holder.avatar.setTag(contact);
		holder.checked.setTag(contact);
		holder.diaplayName.setTag(contact);
		String displayName = contact.getUsername();
		String imgurl = contact.getImageulr();
		holder.diaplayName.setText(displayName);

		// A null or empty number shows the fixed placeholder text.
		if (!TextUtils.isEmpty(contact.getPhonenumber())) {
			holder.num.setText(contact.getPhonenumber());
		} else {
			holder.num.setText("暂无号码");
		}
		ImageUtil.setImage(mContext, displayName, imgurl, holder.avatar);

		// The checkbox is drawn from the contact's flag, and its listener is replaced on every
		// bind.
		holder.checked.setChecked(contact.isOn_off());
		holder.checked.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The checkbox has already toggled when onClick runs, so an unchecked box means
				// the user is deselecting.
				if (!((CheckBox) v).isChecked()) {
					contact.setOn_off(false);
					((CheckBox) v).setChecked(false);

					// Each match is removed together with the avatar at the same index, and j--
					// tests again the entry that slides into slot j. With the entries [A, A, B]
					// and A unchecked, j=0 removes the first A, steps back, and removes the second
					// A from slot 0.
					for (int j = 0; j < checkedAssistors.size(); j++) {
						if (TextUtils.equals(contact.getPhonenumber(), checkedAssistors.get(j).getPhonenumber())
								&& contact.getSource().equals(
								checkedAssistors.get(j).getSource())) {
							checkedAssistors.remove(j);
							ll_checkedcontainer.removeViewAt(j);
							j--;
						}
					}
					// The frequent list may be null or empty, and in that case nothing is cleared
					// and the associater adapter is not refreshed.
					if (SelectedCooperatorEntity.getInstance().getFrequentContactList() != null
							&& SelectedCooperatorEntity.getInstance().getFrequentContactList()
							.size() > 0) {
						for (int j = 0; j < SelectedCooperatorEntity.getInstance()
								.getFrequentContactList().size(); j++) {
							// The frequent list is flat, unlike the grouped list here, so one loop
							// covers it.
							if (SelectedCooperatorEntity.getInstance().getFrequentContactList()
									.get(j).getSource().equals(contact.getSource())
									&& TextUtils.equals(SelectedCooperatorEntity.getInstance()
									.getFrequentContactList().get(j).getPhonenumber(),
									contact.getPhonenumber())) {
								SelectedCooperatorEntity.getInstance().getFrequentContactList()
										.get(j).setOn_off(false);
							}
						}
						SelectedCooperatorEntity.getInstance().getAssociaterAdapter()
								.notifyDataSetChanged();
					}
				} else {
					// The check path builds a round avatar sized by lp and tagged with the
					// contact, whose tap undoes the selection.
					final ImageView iv = new CircleImageView(mContext);
					iv.setLayoutParams(lp);
					iv.setTag(contact);
					ImageUtil.setImage(mContext, contact.getUsername(), contact.getImageulr(), iv);
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v1) {
							contact.setOn_off(false);
							// The row's checkbox may show another contact by now, so the rows are
							// bound again from the data.
							notifyDataSetChanged();
							// 1.从自己维护的间的列表中删除该联系人. Each matching entry goes with the avatar
							// at its index, this one among them.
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

							if (SelectedCooperatorEntity.getInstance().getFrequentContactList() != null
									&& SelectedCooperatorEntity.getInstance()
									.getFrequentContactList().size() > 0) {
								for (int j = 0; j < SelectedCooperatorEntity.getInstance()
										.getFrequentContactList().size(); j++) {
									if (SelectedCooperatorEntity.getInstance()
											.getFrequentContactList().get(j).getSource()
											.equals(contact.getSource())
											&& TextUtils.equals(SelectedCooperatorEntity.getInstance()
											.getFrequentContactList().get(j)
											.getPhonenumber(), contact.getPhonenumber())) {
										SelectedCooperatorEntity.getInstance()
												.getFrequentContactList().get(j).setOn_off(false);
									}
								}
								SelectedCooperatorEntity.getInstance().getAssociaterAdapter()
										.notifyDataSetChanged();
							}
						}
					});
					// Matching frequent contacts are marked before the contact is added, so the
					// associater list shows them checked on its refresh.
					if (SelectedCooperatorEntity.getInstance().getFrequentContactList() != null
							&& SelectedCooperatorEntity.getInstance().getFrequentContactList()
							.size() > 0) {
						for (int j = 0; j < SelectedCooperatorEntity.getInstance()
								.getFrequentContactList().size(); j++) {
							if (SelectedCooperatorEntity.getInstance().getFrequentContactList()
									.get(j).getSource().equals(contact.getSource())
									&& TextUtils.equals(SelectedCooperatorEntity.getInstance()
									.getFrequentContactList().get(j).getPhonenumber(),
									contact.getPhonenumber())) {
								SelectedCooperatorEntity.getInstance().getFrequentContactList()
										.get(j).setOn_off(true);
							}
						}
						SelectedCooperatorEntity.getInstance().getAssociaterAdapter()
								.notifyDataSetChanged();
					}
					// Appending the contact and its avatar at the same time keeps the avatar's
					// container index equal to the contact's list index, which the removal loops
					// above depend on.
					contact.setOn_off(true);
					checkedAssistors.add(contact);
					ll_checkedcontainer.addView(iv);
				}

			}
		});

		return convertView;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the character code of the first character of the sort key, unchanged, for the
		// group at position, or -1 when there are no groups; a group keyed "B" gives 66.
		return getGroupCount() > 0 ? getGroup(position).getSortKey().charAt(0) : -1;
	}

	@Override
	public int getPositionForSection(int section) {
		// A linear scan that upper-cases each key's first character before comparing, so a key "b"
		// matches section 66.
		for (int i = 0; i < getGroupCount(); i++) {
			String sortStr = getGroup(i).getSortKey();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		// -1 means no group starts with that section character.
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section objects are supplied; sections are used only as character codes.
		return null;
	}
}
