/*
 * Backs an ExpandableListView of things grouped by date. Each ThingEntity is a header showing its
 * date and a completed-over-total count, and each of its Entity children is a swipeable row with
 * complete and delete buttons. The buttons and the release of a swipe are forwarded to the one
 * OnSwipeListener set through setOnSwipeListener. That listener is read when the event happens, so
 * it may be set after rows exist. Rows show content, start time, category, completion, reminder
 * state, attachments and, for things started by someone else, the initiator. Headers are colored
 * by whether their date matches the current formatted date and by whether they are expanded.
 */
package com.brilaro.thing.adapter.thing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.brilaro.thing.R;
import com.brilaro.thing.activity.HomeFragmentActivity;
import com.brilaro.thing.cache.ApplicationData;
import com.brilaro.thing.entity.thing.Entity;
import com.brilaro.thing.entity.thing.ThingEntity;
import com.brilaro.thing.utils.DateUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ThingListAdapter2 extends BaseExpandableListAdapter {
	private HomeFragmentActivity activity;
	private LayoutInflater inflater;
	/**
	 * Read at event time by every row; while it is null, complete, delete and swipe release do
	 * nothing.
	 */
	private OnSwipeListener onSwipeListener;

	/**
	 * Groups in display order; each group's entity list supplies its child rows.
	 */
	private List<ThingEntity> groups = null;

	public ThingListAdapter2(HomeFragmentActivity activity, List<ThingEntity> g) {
		this.activity = activity;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.groups = g;
	}

	/**
	 * Swaps the group list by reference only. Nothing is redrawn until the caller invokes
	 * notifyDataSetChanged.
	 */
	public void setContacter(List<ThingEntity> g) {
		this.groups = g;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getEntitys().get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions: the group index for groups and the index within the group for
		// children.
		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ChoildHolder childHolder;
		// Fetched before the holder so that the click listeners below capture this row's entity.
		final Entity e = groups.get(groupPosition).getEntitys()
				.get(childPosition);
		if (convertView == null) {
			convertView = inflater.inflate(R.xml.thing_list_item_child, null);
			childHolder = new ChoildHolder();
			childHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			childHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			childHolder.tv_assist = (TextView) convertView
					.findViewById(R.id.tv_assist);
			childHolder.tv_type = (TextView) convertView
					.findViewById(R.id.tv_type);
			childHolder.tv_completed = (TextView) convertView
					.findViewById(R.id.tv_completed);
			childHolder.line_tv = (TextView) convertView
					.findViewById(R.id.line_tv);
			childHolder.iv_tip = (ImageView) convertView
					.findViewById(R.id.iv_tip);
			childHolder.iv_imgSign = (ImageView) convertView
					.findViewById(R.id.iv_imgSign);
			childHolder.iv_warn = (ImageView) convertView
					.findViewById(R.id.iv_warn);

			childHolder.classification_img = (ImageView) convertView
					.findViewById(R.id.classification_img);
			childHolder.childlinearLayout = (LinearLayout) convertView
					.findViewById(R.id.childlinearLayout);
			childHolder.sv_complete = (TextView) convertView
					.findViewById(R.id.sv_complete);
			childHolder.sv_delete = (TextView) convertView
					.findViewById(R.id.sv_delete);
			childHolder.swipeLayout = (SwipeLayout) convertView
					.findViewById(R.id.swipelayout);

			childHolder.iv_attach = (ImageView) convertView
					.findViewById(R.id.iv_attach);
			// Added once, when the row view is made, so a recycled row keeps a single one. Releasing
			// a swipe always asks the listener to close. With no listener set, the release is
			// ignored.
			childHolder.swipeLayout
					.addSwipeListener(new SwipeLayout.SwipeListener() {
						@Override
						public void onStartOpen(SwipeLayout layout) {
						}

						@Override
						public void onOpen(SwipeLayout layout) {
						}

						@Override
						public void onStartClose(SwipeLayout layout) {
						}

						@Override
						public void onClose(SwipeLayout layout) {
						}

						@Override
						public void onUpdate(SwipeLayout layout, int leftOffset,
								int topOffset) {
						}

						@Override
						public void onHandRelease(SwipeLayout layout,
								float xvel, float yvel) {
							if (onSwipeListener != null) {
								onSwipeListener.close();
							}
						}
					});
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChoildHolder) convertView.getTag();
		}
		// Completed things ("1") get a disabled complete button and a dimmed row. Any other value
		// restores both, which a recycled row needs.
		if ("1".equals(e.getIsCompleted())) {
			childHolder.sv_complete.setEnabled(false);
			childHolder.swipeLayout.setAlpha(0.6f);
		} else {
			childHolder.sv_complete.setEnabled(true);
			childHolder.swipeLayout.setAlpha(1f);
		}
		// Listeners are set on every bind and replace those left from the row's previous entity.
		childHolder.sv_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSwipeListener != null) {
					onSwipeListener.complete(e);
				}
			}
		});
		childHolder.sv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSwipeListener != null) {
					onSwipeListener.delete(e);
				}
			}
		});
		childHolder.tv_content.setTag(e);
		childHolder.classification_img.setTag(e);
		childHolder.tv_time.setTag(e);
		childHolder.tv_completed.setTag(e);
		childHolder.iv_imgSign.setTag(e);
		childHolder.tv_assist.setTag(e);

		// Stored under an id key, so it sits beside the holder kept in the plain tag instead of
		// replacing it.
		convertView.setTag(R.id.childlinearLayout, e);

		if (e.getContent() != null) {
			childHolder.tv_content.setText(e.getContent());
		}

		if (e.getStartdate() != null
				&& e.getStartdate().contains(" ")) {
			// Shows only the text after the first space, so a "yyyy-MM-dd HH:mm:ss" start date
			// shows its "HH:mm:ss" part. A value without a space leaves the field unchanged.
			childHolder.tv_time.setText(e.getStartdate().split(
					" ")[1]);
		}
		if (e.getIsCompleted() != null
				&& e.getIsCompleted().equals("1")) {
			// Completed things show the completed label and, when a reminder is set, the normal
			// alarm icon.
			childHolder.tv_completed.setText(activity.getResources()
					.getString(R.string.completed));
			if (e.getReminddate() != null) {
					childHolder.iv_warn
							.setBackgroundResource(R.drawable.alarmclock_normal);
			}
		} else if (e.getIsCompleted() != null
				&& e.getIsCompleted().equals("0")) {
			// Open things ("0") clear the label, and the alarm icon then depends on how the
			// reminder compares with the current time.
			childHolder.tv_completed.setText("");
			if (e.getReminddate() != null) {
				// Both times are passed as "yyyy-MM-dd HH:mm:ss" strings. A negative result picks
				// the pressed icon and any other result the normal one. With no reminder, or a
				// status other than "0" or "1", the icon is left untouched.
				long m = DateUtil.math_dateTime(
						e.getReminddate(),
						DateUtil.getCurDateStr("yyyy-MM-dd HH:mm:ss"),
						"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
				// 过期的事件
				if (m < 0) {
					childHolder.iv_warn
							.setBackgroundResource(R.drawable.alarmclock_pressed);
				} else {
					childHolder.iv_warn
							.setBackgroundResource(R.drawable.alarmclock_normal);
				}
			}
		}

		// 附件
		if (e.getAttachments() != null
				&& e.getAttachments().size() > 0) {
			// The attachment icon appears for one or more attachments and is hidden for a null or
			// empty list.
			childHolder.iv_attach.setVisibility(View.VISIBLE);
		} else {
			childHolder.iv_attach.setVisibility(View.GONE);
		}
		if (StringUtils.isNotEmpty(e.getInitiatorid())) {
			// The line shows only when the initiator id differs from the current user's id turned
			// into a string. An empty initiator id leaves tv_assist unchanged.
			if (!e.getInitiatorid().equals(
					ApplicationData.getUserInfoInstance().getUserid() + "")) {
				// The text is "@", the initiator name, a space and the initiator string.
				childHolder.tv_assist.setText("@"
						+ e.getInitiatorname() + " "
						+ activity.getResources().getString(R.string.initiator));
				childHolder.tv_assist.setVisibility(View.VISIBLE);
			} else {
				childHolder.tv_assist.setVisibility(View.GONE);
			}
		}

		// Sets the category text for type ids "1" to "4"; any other id keeps the previous text.
		classification(e.getTypeid(), childHolder.tv_type);

		// The separator is shown first and then hidden for the group's last child, so recycled
		// rows always end up in the right state.
		childHolder.line_tv.setVisibility(View.VISIBLE);
		if (childPosition == groups.get(groupPosition)
				.getEntitys().size() - 1) {
			childHolder.line_tv.setVisibility(View.GONE);
		}

		childHolder.iv_tip.setTag(e);
		// The tip icon follows the entity's on/off flag.
		if (e.isOn_off()) {
			childHolder.iv_tip.setVisibility(View.VISIBLE);
		} else {
			childHolder.iv_tip.setVisibility(View.GONE);
		}

		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getEntitys().size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final ThingEntity entity = groups.get(groupPosition);
		GroupHolder groupHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.xml.thing_list_group_item, null);
			groupHolder = new GroupHolder();
			groupHolder.tv_groupdate = (TextView) convertView
					.findViewById(R.id.tv_groupdate);
			groupHolder.tv_groupcomplete = (TextView) convertView
					.findViewById(R.id.tv_groupcomplete);
			groupHolder.groupline_tv = (TextView) convertView
					.findViewById(R.id.groupline_tv);
			groupHolder.iv_groupmore_ico = (ImageView) convertView
					.findViewById(R.id.iv_groupmore_ico);
			groupHolder.groupName_linear = (LinearLayout) convertView
					.findViewById(R.id.groupName_linear);
			groupHolder.tv_todatyTip = (TextView) convertView
					.findViewById(R.id.tv_todatyTip);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		// 当前日期
		if (entity.getCurrentDateInFormatter().equals(entity.getDate())) {
			// Headers whose date equals the entity's current formatted date get the highlighted
			// background and white text whether or not they are expanded. tv_todatyTip is made
			// invisible on both branches.
			groupHolder.tv_todatyTip.setVisibility(View.INVISIBLE);

			// On every branch, isTip takes the warn icon ahead of the dots variant.
			if (entity.isTip()) {
				groupHolder.iv_groupmore_ico
						.setImageResource(R.drawable.warn_group);
			} else {
				groupHolder.iv_groupmore_ico
						.setImageResource(R.drawable.my_thing_dots_white);
			}

			groupHolder.groupName_linear
					.setBackgroundColor(activity.getResources().getColor(
							R.color.c_thing_list));
			groupHolder.tv_groupdate.setTextColor(activity.getResources()
					.getColor(R.color.white));
			groupHolder.tv_groupcomplete.setTextColor(activity.getResources()
					.getColor(R.color.white));
		} else {
			groupHolder.tv_todatyTip.setVisibility(View.INVISIBLE);
			groupHolder.groupName_linear.setBackgroundColor(activity
					.getResources().getColor(R.color.white));
			groupHolder.tv_groupdate
					.setTextColor(activity.getResources().getColor(
							R.color.c_929292));
			groupHolder.tv_groupcomplete
					.setTextColor(activity.getResources().getColor(
							R.color.c_929292));

			// For other dates, an expanded header shows the underline, the accent-colored text and
			// the pressed dots icon.
			if (isExpanded) {
				groupHolder.groupline_tv.setVisibility(View.VISIBLE);
				groupHolder.tv_groupdate.setTextColor(activity.getResources()
						.getColor(R.color.c_07aff));
				groupHolder.tv_groupcomplete
						.setTextColor(activity.getResources().getColor(
								R.color.c_07aff));
				if (entity.isTip()) {
					groupHolder.iv_groupmore_ico
							.setImageResource(R.drawable.warn_group);
				} else {
					groupHolder.iv_groupmore_ico
							.setImageResource(R.drawable.three_point_pressed);
				}
			} else {
				// A collapsed header has grey text, no underline and the normal dots icon.
				groupHolder.groupline_tv.setVisibility(View.GONE);
				groupHolder.tv_groupdate
						.setTextColor(activity.getResources().getColor(
								R.color.c_929292));
				groupHolder.tv_groupcomplete
						.setTextColor(activity.getResources().getColor(
								R.color.c_929292));
				if (entity.isTip()) {
					groupHolder.iv_groupmore_ico
							.setImageResource(R.drawable.warn_group);
				} else {
					groupHolder.iv_groupmore_ico
							.setImageResource(R.drawable.three_point_normal);
				}
			}
		}
		groupHolder.tv_groupdate.setText(groups.get(groupPosition)
				.getDate());
		// The count is recomputed from the children on every bind.
		groupHolder.tv_groupcomplete.setText(countCompleted(groups.get(
				groupPosition).getEntitys()));
		// The date string goes into the tag so that it can be read back from the header view.
		groupHolder.tv_groupdate.setTag(groups.get(groupPosition)
				.getDate());
		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// 事件分类
	private void classification(String typeid, ImageView iv) {
		// Maps the same type ids to sign drawables set as the background; ids outside "1" to "4"
		// leave the background unchanged.
		if ("2".equals(typeid)) {
			iv.setBackgroundResource(R.drawable.thing_daytoday_sign);
		} else if ("1".equals(typeid)) {
			iv.setBackgroundResource(R.drawable.thing_work_sign);
		} else if ("4".equals(typeid)) {
			iv.setBackgroundResource(R.drawable.thing_tourism_sign);
		} else if ("3".equals(typeid)) {
			iv.setBackgroundResource(R.drawable.thing_private_sign);
		}
	}

	/**
	 * Text counterpart used by the rows; ids are checked in the order "2", "1", "4", "3".
	 */
	private void classification(String typeid, TextView tv) {
		if ("2".equals(typeid)) {
			tv.setText(R.string.category_life);
		} else if ("1".equals(typeid)) {
			tv.setText(R.string.category_job);
		} else if ("4".equals(typeid)) {
			tv.setText(R.string.category_tour);
		} else if ("3".equals(typeid)) {
			tv.setText(R.string.category_person);
		}
	}

	/**
	 * 计算事件完成情况
	 */
	private String countCompleted(List<Entity> entitys) {
		// Counts entities whose status is exactly "1" and appends count/total to the "complete"
		// string. Two done out of five gives that string followed by "2/5", and an empty group
		// gives "0/0".
		int completedNum = 0;
		for (Entity e : entitys) {
			if (e.getIsCompleted() != null
					&& e.getIsCompleted().equals("1")) {
				completedNum++;
			}
		}
		return activity.getResources().getString(R.string.complete)
				+ completedNum + "/" + entitys.size();
	}

	/**
	 * Views of one child row, found once at inflation and kept in the row's plain tag.
	 */
	class ChoildHolder {
		TextView tv_content;
		TextView tv_time;
		TextView tv_assist;
		TextView tv_type;
		TextView tv_completed;
		TextView line_tv;
		ImageView iv_tip;
		ImageView iv_imgSign;
		ImageView iv_warn;
		ImageView iv_attach;
		ImageView classification_img;
		TextView sv_complete;
		TextView sv_delete;
		SwipeLayout swipeLayout;
		LinearLayout childlinearLayout;
	}

	/**
	 * Views of one header, found once at inflation and kept in its tag.
	 */
	class GroupHolder {
		TextView tv_groupdate;
		TextView tv_groupcomplete;
		TextView groupline_tv;
		LinearLayout groupName_linear;
		ImageView iv_groupmore_ico;
		TextView tv_todatyTip;
	}

	/**
	 * Replaces any earlier listener; passing null turns the actions off.
	 */
	public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
		this.onSwipeListener = onSwipeListener;
	}

	/**
	 * complete and delete receive the row's Entity. close takes no argument and is called whenever
	 * a swipe is released.
	 */
	public interface OnSwipeListener {
		void complete(Entity entity);

		void delete(Entity entity);

		void close();
	}
}
