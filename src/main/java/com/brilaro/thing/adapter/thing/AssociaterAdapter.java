/*
 * Binds a flat list of contacts to rows that show a name, an avatar, a phone number and a
 * checkbox, and keeps the selection in step in several places. Checking a row sets the contact's
 * on_off flag. It appends the contact to the caller's checkedAssistors list, adds a round avatar
 * to a horizontal container, and sets the same flag on matching entries in the local and thing
 * contact lists held by SelectedCooperatorEntity, whose adapters are then refreshed. Unchecking a
 * row, or tapping its avatar in the container, reverses these steps. Contacts are matched by
 * source plus phone number, so separate objects that stand for one person stay in agreement.
 */
package com.brilaro.thing.adapter.thing;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilaro.thing.R;
import com.brilaro.thing.entity.Contact;
import com.brilaro.thing.entity.ContactMember;
import com.brilaro.thing.entity.SelectedCooperatorEntity;
import com.brilaro.thing.utils.ImageUtil;
import com.brilaro.thing.view.circleimageview.CircleImageView;

import java.util.List;

public class AssociaterAdapter extends BaseAdapter {
	private List<Contact> datas;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Row of selected-contact avatars; on check an avatar is added here at the same moment its
	 * contact is appended to checkedAssistors.
	 */
	private LinearLayout ll_checkedcontainer;
	/**
	 * Square size given to every avatar added to the container, built once in the constructor.
	 */
	private LinearLayout.LayoutParams lp;
	private List<Contact> checkedAssistors;

	public AssociaterAdapter(Context context, List<Contact> datas,
                             List<Contact> checkedAssistors, LinearLayout ll_checkedcontainer) {
		super();
		this.datas = datas;
		this.context = context;
		this.ll_checkedcontainer = ll_checkedcontainer;
		this.checkedAssistors = checkedAssistors;
		// The container must already have layout params when the adapter is built, because their
		// height is read here; a height of 60 pixels gives avatars of 50 by 50.
		lp = new LinearLayout.LayoutParams(
				ll_checkedcontainer.getLayoutParams().height - 10,
				ll_checkedcontainer.getLayoutParams().height - 10);
		layoutInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it follows the row and not the contact if the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ItemHolder holder;
		if (view == null) {
			// Inflated with no parent view, so the list supplies the row's layout params when it
			// is attached.
			view = layoutInflater.inflate(R.xml.associater_in_the_near_future,
					null);
			holder = new ItemHolder();
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.avatar = (ImageView) view.findViewById(R.id.avatar);
			holder.line = (TextView) view.findViewById(R.id.line);
			holder.checked = (CheckBox) view.findViewById(R.id.checked);
			holder.num = (TextView) view.findViewById(R.id.tv_list_item_num);
			// Set once when the row is created; reused rows keep the visible state.
			holder.num.setVisibility(View.VISIBLE);
			view.setTag(holder);

		} else {
			holder = (ItemHolder) view.getTag();
		}

		// Final so that the click listeners below act on this row's contact even though they run
		// later.
		final Contact c = (Contact) getItem(position);

		String name = c.getUsername();
		String imgurl = c.getImageulr();

		// A null name becomes empty text, so a recycled row never keeps the previous contact's
		// name.
		if (name != null) {
			holder.tv_name.setText(name);
		} else {
			holder.tv_name.setText("");
		}

		holder.avatar.setTag(c);
		ImageUtil.setImage(context, name, imgurl, holder.avatar);

		// Only the last row hides its divider; the else branch shows it again when a recycled
		// last-row view is reused higher up.
		if (position == getCount() - 1) {
			holder.line.setVisibility(View.INVISIBLE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}

		// A null or empty number shows the fixed placeholder text.
		if (!TextUtils.isEmpty(c.getPhonenumber())) {
			holder.num.setText(c.getPhonenumber());
		} else {
			holder.num.setText("暂无号码");
		}

		holder.checked.setTag(c);
		// The checkbox state comes from the contact's flag, never from whatever the recycled view
		// last showed.
		holder.checked.setChecked(c.isOn_off());
		// A new listener replaces the old one on each bind, so a recycled checkbox always acts on
		// the contact now bound to it.
		holder.checked.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The checkbox has already toggled when onClick runs, so isChecked() gives the
				// state the user just chose.
				if (((CheckBox) v).isChecked()) {
					// The avatar carries its contact as a tag and, when tapped, undoes this
					// selection.
					final ImageView iv = new CircleImageView(context);
					iv.setLayoutParams(lp);
					iv.setTag(c);
					ImageUtil.setImage(context, c.getUsername(),
							c.getImageulr(), iv);
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v1) {
							c.setOn_off(false);
							// The row's checkbox may show another contact by now, so the rows are
							// bound again from the data.
							notifyDataSetChanged();
							// 侧边checkbox操作
							ll_checkedcontainer.removeView(v1);
							// 1.从自己维护的间的列表中删除该联系人
							for (int i = 0; i < checkedAssistors.size(); i++) {
								// Contacts are matched by phone number plus source, not by
								// identity, so copies of one contact in different lists are
								// treated as the same person. Either number may be null.
								if (TextUtils.equals(checkedAssistors.get(i).getPhonenumber(),
										c.getPhonenumber())
										&& checkedAssistors.get(i).getSource()
												.equals(c.getSource())) {
									// Every entry with the same phone number and source is removed
									// here, while the avatar itself was removed by reference just
									// above.
									checkedAssistors.remove(i);
								}
							}

							// 2.从其他显示list的局域
							for (int j = 0; j < SelectedCooperatorEntity
									.getInstance().getLocalContactList().size(); j++) {
								for (int k = 0; k < SelectedCooperatorEntity
										.getInstance().getLocalContactList()
										.get(j).getList().size(); k++) {
									// The local contact list is grouped: each group's getList()
									// holds contacts, and every matching contact in every group is
									// cleared, not only the first.
									if (SelectedCooperatorEntity.getInstance()
											.getLocalContactList().get(j)
											.getList().get(k).getSource()
											.equals(c.getSource())
											&& SelectedCooperatorEntity
													.getInstance()
													.getLocalContactList()
													.get(j).getList().get(k)
													.getPhonenumber()
													.equals(c.getPhonenumber())) {
										SelectedCooperatorEntity.getInstance()
												.getLocalContactList().get(j)
												.getList().get(k)
												.setOn_off(false);
									}
								}
							}
							// Refreshed once after the loops, so the other list redraws its
							// checkboxes from the updated flags.
							SelectedCooperatorEntity.getInstance()
									.getLocalContactAdapter()
									.notifyDataSetChanged();
							for (int j = 0; j < SelectedCooperatorEntity
									.getInstance().getThingContactList().size(); j++) {
								for (int k = 0; k < SelectedCooperatorEntity
										.getInstance().getThingContactList()
										.get(j).getList().size(); k++) {
									if (SelectedCooperatorEntity.getInstance()
											.getThingContactList().get(j)
											.getList().get(k).getSource()
											.equals(c.getSource())
											&& SelectedCooperatorEntity
													.getInstance()
													.getThingContactList()
													.get(j).getList().get(k)
													.getPhonenumber()
													.equals(c.getPhonenumber())) {
										SelectedCooperatorEntity.getInstance()
												.getThingContactList().get(j)
												.getList().get(k)
												.setOn_off(false);
									}
								}
							}
							SelectedCooperatorEntity.getInstance()
									.getThingContactAdapter()
									.notifyDataSetChanged();

						}
					});
					// Copies of this contact in the local and thing lists are marked selected
					// before the contact itself is added, so those lists show it checked when they
					// redraw.
					for (int j = 0; j < SelectedCooperatorEntity.getInstance()
							.getLocalContactList().size(); j++) {
						for (int k = 0; k < SelectedCooperatorEntity
								.getInstance().getLocalContactList().get(j)
								.getList().size(); k++) {
							if (SelectedCooperatorEntity.getInstance()
									.getLocalContactList().get(j).getList()
									.get(k).getSource().equals(c.getSource())
									&& SelectedCooperatorEntity.getInstance()
											.getLocalContactList().get(j)
											.getList().get(k).getPhonenumber()
											.equals(c.getPhonenumber())) {
								SelectedCooperatorEntity.getInstance()
										.getLocalContactList().get(j).getList()
										.get(k).setOn_off(true);
							}
						}
					}
					SelectedCooperatorEntity.getInstance()
							.getLocalContactAdapter().notifyDataSetChanged();
					for (int j = 0; j < SelectedCooperatorEntity.getInstance()
							.getThingContactList().size(); j++) {
						for (int k = 0; k < SelectedCooperatorEntity
								.getInstance().getThingContactList().get(j)
								.getList().size(); k++) {
							if (SelectedCooperatorEntity.getInstance()
									.getThingContactList().get(j).getList()
									.get(k).getSource().equals(c.getSource())
									&& SelectedCooperatorEntity.getInstance()
											.getThingContactList().get(j)
											.getList().get(k).getPhonenumber()
											.equals(c.getPhonenumber())) {
								SelectedCooperatorEntity.getInstance()
										.getThingContactList().get(j).getList()
										.get(k).setOn_off(true);
							}
						}
					}
					// Refreshing the thing list's adapter makes its checkbox for this contact
					// appear checked as well.
					SelectedCooperatorEntity.getInstance()
							.getThingContactAdapter().notifyDataSetChanged();

					// The contact and its avatar are appended to the ends of their lists together,
					// so the avatar's index in the container equals the contact's index in
					// checkedAssistors, which the uncheck branch relies on.
					c.setOn_off(true);
					checkedAssistors.add(c);
					ll_checkedcontainer.addView(iv);

				} else {
					// The flag is cleared first, so the next bind of this row draws an unchecked
					// box.
					c.setOn_off(false);
					((CheckBox) v).setChecked(false);

					// The uncheck path removes the entry and its avatar at the same index, keeping
					// the two in step. Either number may be null.
					for (int j = 0; j < checkedAssistors.size(); j++) {
						if (TextUtils.equals(c.getPhonenumber(),
								checkedAssistors.get(j).getPhonenumber())
								&& c.getSource().equals(
										checkedAssistors.get(j).getSource())) {
							checkedAssistors.remove(j);
							ll_checkedcontainer.removeViewAt(j);
						}
					}

					// 2.从其他显示list的局域
					for (int j = 0; j < SelectedCooperatorEntity.getInstance()
							.getLocalContactList().size(); j++) {
						for (int k = 0; k < SelectedCooperatorEntity
								.getInstance().getLocalContactList().get(j)
								.getList().size(); k++) {
							if (SelectedCooperatorEntity.getInstance()
									.getLocalContactList().get(j).getList()
									.get(k).getSource().equals(c.getSource())
									&& SelectedCooperatorEntity.getInstance()
											.getLocalContactList().get(j)
											.getList().get(k).getPhonenumber()
											.equals(c.getPhonenumber())) {
								SelectedCooperatorEntity.getInstance()
										.getLocalContactList().get(j).getList()
										.get(k).setOn_off(false);
							}
						}
					}
					SelectedCooperatorEntity.getInstance()
							.getLocalContactAdapter().notifyDataSetChanged();
					// The same clearing is applied to the thing list, and after it both other
					// adapters have been refreshed.
					for (int j = 0; j < SelectedCooperatorEntity.getInstance()
							.getThingContactList().size(); j++) {
						for (int k = 0; k < SelectedCooperatorEntity
								.getInstance().getThingContactList().get(j)
								.getList().size(); k++) {
							if (SelectedCooperatorEntity.getInstance()
									.getThingContactList().get(j).getList()
									.get(k).getSource().equals(c.getSource())
									&& SelectedCooperatorEntity.getInstance()
											.getThingContactList().get(j)
											.getList().get(k).getPhonenumber()
											.equals(c.getPhonenumber())) {
								SelectedCooperatorEntity.getInstance()
										.getThingContactList().get(j).getList()
										.get(k).setOn_off(false);
							}
						}
					}
					SelectedCooperatorEntity.getInstance()
							.getThingContactAdapter().notifyDataSetChanged();

				}
			}
		});

		return view;
	}

	/**
	 * Caches the row's child views in the view tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private class ItemHolder {
		TextView tv_name;
		TextView line;
		TextView num;
		ImageView avatar;
		CheckBox checked;
	}
}
