/*
 * Builds the contacts tab: four tappable blocks open the phone and thing address books, the
 * company screen and the new-friends list, and below them a swipe-to-delete list shows the
 * frequent contacts that UserDao returns for the current account. Each onResume re-reads those
 * contacts, rebuilds the adapter, and recounts notice_push rows of type '3' and state '1' to
 * decide whether the new-friends badge shows. A broadcast receiver registered in onAttach and
 * removed in onDetach can also switch the badge on, and so can onResultShow. Opening the
 * new-friends screen clears those notices and hides both this badge and the host activity's
 * warning view.
 */
package com.brilaro.thing.activity.contacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brilaro.thing.R;
import com.brilaro.thing.activity.HomeFragmentActivity;
import com.brilaro.thing.activity.thing.StatusChanged;
import com.brilaro.thing.adapter.contacts.InTheNearFutureAdapter;
import com.brilaro.thing.common.AppPreferences;
import com.brilaro.thing.db.dao.NoticePushDao;
import com.brilaro.thing.db.dao.UserDao;
import com.brilaro.thing.entity.NoticePushEntity;
import com.brilaro.thing.entity.UserInfo;
import com.brilaro.thing.utils.DensityUtils;
import com.brilaro.thing.view.swipelistview.SwipeMenu;
import com.brilaro.thing.view.swipelistview.SwipeMenuCreator;
import com.brilaro.thing.view.swipelistview.SwipeMenuItem;
import com.brilaro.thing.view.swipelistview.SwipeMenuListView;
import com.brilaro.thing.view.userdefined_listview.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储ContactsFragment类的所有相关属性方法，如好友通讯录、公司通讯录、最近联系人等...
 *
 */
public class ContactsFragment extends Fragment implements StatusChanged {
	private TextView tv_right;
	private TextView tv_middle;
	private AppPreferences mAppPreferences;
	private LinearLayout ll_phone_addressbook, ll_thing_addressbook,
			ll_company_addressbook, ll_new_friend;
	private ListViewForScrollView lv_in_the_near_future;
	private ScrollView scrollView;
	private InTheNearFutureAdapter adapter;
	protected Animation ToBig_animation;
	private UserDao userDao;
	private TextView tv_nearfuture;
	/**
	 * Replaced by every imitateData call; the swipe-delete handler removes from this list and then
	 * notifies the adapter that loadAdapter built over it.
	 */
	private List<UserInfo> contacts;
	private ImageView iv_warn_new_friends;// 未读的通知框
	/**
	 * Holds the rows mapped from the COUNT query in getlocalNotice; showLocalNotice sums their num
	 * values.
	 */
	private List<NoticePushEntity> notices;
	private Activity activity;
	private NoticePushDao noticePushDao;// 推送通知数据库

	// 广播接收者，当通知来的时候
	BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the INTENT_NOTIFICATION_CONTACT action only shows the badge; the
			// stored count is not read again until the next onResume.
			iv_warn_new_friends.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * 监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = null;
			// The four cases match the four LinearLayouts that trussUpClick binds to this
			// listener.
			switch (view.getId()) {
			// 手机通讯录
			case R.id.ll_phone_addressbook:
				intent = new Intent();
				intent.setClass(getActivity(), ListContactsActivity.class);
				// The category extra carries the localized address-book label, the same string
				// resource that DetailContactActivity compares a contact's source against.
				intent.putExtra("category",
						getResources().getString(R.string.phone_addressbook));
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.activity_alpha_in, R.anim.activity_alpha_out);
				break;

			// 营协通讯录
			case R.id.ll_thing_addressbook:
				intent = new Intent();
				intent.setClass(getActivity(), ListContactsActivity.class);
				intent.putExtra("category",
						getResources().getString(R.string.thing_addressbook));
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.activity_alpha_in, R.anim.activity_alpha_out);
				break;

			// 企业通讯录
			case R.id.ll_company_addressbook:
				intent = new Intent();
				intent.setClass(getActivity(), AddCompanyActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.activity_alpha_in, R.anim.activity_alpha_out);
				break;

			// 最新加入
			case R.id.ll_new_friend:
				intent = new Intent();
				intent.setClass(getActivity(), NewfriendActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.activity_alpha_in, R.anim.activity_alpha_out);
				// 将其设置为已读
				noticePushDao.clearNoticePush(
						mAppPreferences.getAccount(), "3");
				((HomeFragmentActivity) getActivity()).getTv_warning_thing()
						.setVisibility(View.GONE);
				// Hidden directly here; on the next onResume the recount finds no rows of type "3"
				// for this account, because they were just cleared, so the badge stays hidden.
				iv_warn_new_friends.setVisibility(View.GONE);
				break;
			}

		}
	};

	/**
	 * listview 点击事件
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), DetailContactActivity.class);
			/*
			 * 联系人组装信息
			 */
			UserInfo contact = (UserInfo) lv_in_the_near_future
					.getItemAtPosition(position);
			// The UserInfo goes out as the "contact" extra, which DetailContactActivity reads back
			// with getSerializable.
			intent.putExtra("contact", contact);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_alpha_in,
					R.anim.activity_alpha_out);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used by the new-friends click to clear notices; getlocalNotice creates its own local
		// NoticePushDao instead.
		noticePushDao = new NoticePushDao(getActivity());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so onDetach unregisters the receiver from the same Activity it was registered with.
		this.activity = activity;
		// 绑定广播接收者
		activity.registerReceiver(myReceiver, new IntentFilter(
				"INTENT_NOTIFICATION_CONTACT"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contacts, container,
				false);
		// The order matters: mAppPreferences must be set before imitateData reads the account, and
		// findViewByID must run before loadAdapter uses the list and heading views.
		notices = new ArrayList<NoticePushEntity>();
		mAppPreferences = AppPreferences.getInstance(getActivity());
		findViewByID(view);
		imitateData();
		loadAdapter();
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			// Resetting the scroll when the tab is hidden makes it reopen at the top.
			scrollView.smoothScrollTo(0, 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (scrollView != null) {
			scrollView.smoothScrollTo(0, 0);
		}
		// Re-reading and rebuilding on each resume picks up contacts written while the fragment
		// was away; getlocalNotice must run before showLocalNotice, which reads the notices it
		// fills.
		imitateData();
		loadAdapter();
		getlocalNotice();
		showLocalNotice();
	}

	/**
	 * 解绑定广播受者
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		// Unregisters only when onAttach recorded an Activity.
		if (activity != null)
			activity.unregisterReceiver(myReceiver);
	}

	/**
	 * 初始化项目的组件对象
	 */
	private void findViewByID(View view) {
		tv_middle = (TextView) view.findViewById(R.id.tv_middle);
		tv_right = (TextView) view.findViewById(R.id.tv_right);
		tv_middle.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.VISIBLE);
		tv_middle.setText(getResources().getString(R.string.contacts_list));
		ll_phone_addressbook = (LinearLayout) view
				.findViewById(R.id.ll_phone_addressbook);
		ll_thing_addressbook = (LinearLayout) view
				.findViewById(R.id.ll_thing_addressbook);
		ll_company_addressbook = (LinearLayout) view
				.findViewById(R.id.ll_company_addressbook);
		ll_new_friend = (LinearLayout) view.findViewById(R.id.ll_new_friend);
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		scrollView.smoothScrollTo(0, 0);
		lv_in_the_near_future = (ListViewForScrollView) view
				.findViewById(R.id.lv_in_the_near_future);
		// Loaded here and stored in the protected field; this class does not start it.
		ToBig_animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.view_to_big);
		tv_nearfuture = (TextView) view.findViewById(R.id.tv_contact_nearfuture);
		iv_warn_new_friends = (ImageView) view
				.findViewById(R.id.iv_warn_new_friends);
		// Listeners are bound only after all four blocks have been found.
		trussUpClick();
	}

	/**
	 * 给四大空间块绑定事件
	 */
	private void trussUpClick() {
		ll_phone_addressbook.setOnClickListener(clickListener);
		ll_thing_addressbook.setOnClickListener(clickListener);
		ll_company_addressbook.setOnClickListener(clickListener);
		ll_new_friend.setOnClickListener(clickListener);
	}

	/**
	 * 初始化联系人
	 */
	private void loadAdapter() {
		// When the DAO returns null, only the heading is hidden and the list keeps any earlier
		// adapter; an empty but non-null list still shows the heading.
		if (contacts != null) {

			adapter = new InTheNearFutureAdapter(
					(HomeFragmentActivity) getActivity(), contacts);
			/*
			 * 最新联系人
			 */
			lv_in_the_near_future.setAdapter(adapter);
			tv_nearfuture.setVisibility(View.VISIBLE);
		} else {
			tv_nearfuture.setVisibility(View.GONE);
		}
		/*
		 * 滑出删除按钮
		 */
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// The delete item has a red background and an 80dp width, which DensityUtils
				// converts to pixels for the screen density.
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(DensityUtils.dp2px(getActivity(), 80));
				// set item title
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(16);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// loadAdapter runs on every resume, so each call sets the creator and listeners again,
		// replacing the previous ones.
		lv_in_the_near_future.setMenuCreator(creator);

		/*
		 * 点击删除按钮，删除联系人
		 */
		lv_in_the_near_future
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// position indexes contacts as it stands at the swipe; username, phone
						// number and account identify the database row to delete.
						delFrequentContact(contacts.get(position).getUsername(),
								contacts.get(position).getPhonenumber(),
								mAppPreferences.getAccount(), position);

						return false;
					}

					/**
					 * 移除某个常用联系人
					 * 
					 * @param username
					 * @param phonenumber
					 * @param uid
					 * @param which
					 */
					private void delFrequentContact(String username,
							String phonenumber, String uid, int which) {
						// Only the index equal to which is removed, and j keeps rising past it, so
						// exactly one contact goes: which=1 in [A,B,C] leaves [A,C].
						for (int j = 0; j < contacts.size(); j++) {
							if (which == j) {
								contacts.remove(j);
							}
						}
						// 列表的数据如果为0，则隐藏列表
						if (contacts.size() == 0) {
							tv_nearfuture.setVisibility(View.GONE);
						}
						// The rows are refreshed before the database delete, so the list changes
						// even if that call fails.
						adapter.notifyDataSetChanged();
						// 删除数据库
						userDao.delFrequentContact(username, phonenumber, uid);
					}
				});
		/*
		 * 每个联系人的点击事件
		 */
		lv_in_the_near_future.setOnItemClickListener(itemClickListener);
	}

	/**
	 * 读取常用联系人数据
	 */
	private void imitateData() {
		// 从本地数据库存取最近联系人，或者常用联系人
		userDao = new UserDao(getActivity());
		// Each call makes a new UserDao and replaces both userDao and contacts, which the delete
		// handler then uses.
		contacts = userDao.getFrequentContacts(mAppPreferences.getAccount());
	}

	@Override
	public void onResultShow(NoticePushEntity entity) {
		// Any entity shows the badge; its contents are not read.
		iv_warn_new_friends.setVisibility(View.VISIBLE);
	}

	/**
	 * 查询本地消息通知数据库信息
	 */
	private void getlocalNotice() {
		// 统计本地数据库中未读的新好友通知数
		NoticePushDao noticePushDao = new NoticePushDao(getActivity());
		// The COUNT is aliased as num because mapRow looks that column up by name.
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append("COUNT(*) AS num from ");
		sql.append("notice_push");
		sql.append(" where noticeState = '1' and noticeType = '3' and identity='"
				+ mAppPreferences.getAccount() + "'");
		notices = noticePushDao
				.queryForList(
						new NoticePushDao.RowMapper<NoticePushEntity>() {
							@Override
							public NoticePushEntity mapRow(
									Cursor cursor,
									int index) {
								NoticePushEntity notice = new NoticePushEntity();
								notice.setNum(cursor.getInt(cursor
										.getColumnIndex("num")));
								return notice;
							}
						}, sql.toString(), null);
	}

	/**
	 * 加载本地消息通知数据库信息
	 */
	private void showLocalNotice() {
		// The badge shows only when the summed num is non-zero: one row with num 2 shows it, while
		// num 0, a null list or an empty list hides it.
		if (notices != null && notices.size() > 0) {
			int contact_num = 0;
			for (NoticePushEntity entity : notices) {
				contact_num += entity.getNum();
			}
			if (contact_num != 0) {
				iv_warn_new_friends.setVisibility(View.VISIBLE);
			} else {
				iv_warn_new_friends.setVisibility(View.GONE);
			}
		} else {
			iv_warn_new_friends.setVisibility(View.GONE);
		}
	}

	public ImageView getIv_warn_new_friends() {
		return iv_warn_new_friends;
	}

	/**
	 * Replacing the view changes which ImageView the receiver, onResultShow and showLocalNotice
	 * toggle.
	 */
	public void setIv_warn_new_friends(ImageView iv_warn_new_friends) {
		this.iv_warn_new_friends = iv_warn_new_friends;
	}

}
