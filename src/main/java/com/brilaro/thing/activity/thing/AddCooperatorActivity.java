/*
 * Lets the user pick cooperators from three sources and returns to the caller once the choice is
 * made. The three sources are a frequent-contacts list read through UserDao, an in-app address
 * book fetched over the network with AsyncCommit, and the phone's own contacts read through a
 * CursorLoader. The lists, their adapters and the chosen set all live in the
 * SelectedCooperatorEntity singleton, so a list is loaded only while its singleton copy is empty.
 * Each fill method refills a displayed list, ticks entries that match a chosen cooperator by
 * source and phone number, then redraws the avatar strip. Both search boxes share one TextWatcher,
 * and the category field decides which book they filter.
 */
package com.brilaro.thing.activity.thing;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilaro.thing.R;
import com.brilaro.thing.activity.BaseActivity;
import com.brilaro.thing.adapter.thing.AssociaterAdapter;
import com.brilaro.thing.adapter.thing.LocalContactAdapter;
import com.brilaro.thing.adapter.thing.ThingContactAdapter;
import com.brilaro.thing.cache.ApplicationData;
import com.brilaro.thing.common.CommonResolve;
import com.brilaro.thing.common.CommonUtils;
import com.brilaro.thing.db.dao.UserDao;
import com.brilaro.thing.entity.Contact;
import com.brilaro.thing.entity.ContactMember;
import com.brilaro.thing.entity.SelectedCooperatorEntity;
import com.brilaro.thing.utils.AsyncCommit;
import com.brilaro.thing.utils.ImageUtil;
import com.brilaro.thing.utils.PingYinUtil;
import com.brilaro.thing.view.addressbook.SideBar;
import com.brilaro.thing.view.circleimageview.CircleImageView;
import com.brilaro.thing.view.floatgroup.WrapperExpandableListAdapter;
import com.brilaro.thing.view.userdefined_listview.ListViewForScrollView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddCooperatorActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,TextWatcher{
	
	private EditText et_searchbarlocal;
	private EditText et_searchbarthing;
	private TextView tv_right, tv_back, tv_middle;
	private ListViewForScrollView lv_in_the_near_future;
	private ExpandableListView floatListViewLocal;
	private ExpandableListView floatListViewThing;
	private TextView wait_tv;
	private ImageView waitview;
	private RelativeLayout relative_layout;
	private String tip2;
	// 通讯录加载成功与否
	private boolean contactLoadSucceeded;
	private TextView mDialogLocal;
	private TextView mDialogThing;
	private SideBar sideBarLocal;
	private SideBar sideBarThing;
	private Animation animation;
	private CursorLoader loader;
	private List<ContactMember> sourceList;
	private TextView tv_nearfuture;
	private LinearLayout ll_phone_addressbook;
	private LinearLayout ll_thing_addressbook;
	// 协作人选框置
	private LinearLayout ll_checkedcontainer;
	// 选择联系人的界面
	private LinearLayout ll_addressbookLocal;
	private LinearLayout ll_addressbookThing;
	//协作人的集合
	private List<Contact> checkedAssistors = SelectedCooperatorEntity.getInstance().getCooperators();
	/** 记录当前查看的是哪个通讯录(本地或应用内) */
	private String category;
	//本地通讯录的uri
	private Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The adapters must be built and stored in the singleton before loadContact and
		// imitateData run, because every fill method calls getXxxAdapter().notifyDataSetChanged()
		// on them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.associater_addmain);
		this.findViewByID();
		//初始化adapter
		LocalContactAdapter localContactAdapter=new LocalContactAdapter(this.floatListViewLocal, this, SelectedCooperatorEntity.getInstance().getLocalContactList(), checkedAssistors, ll_checkedcontainer);
		ThingContactAdapter thiingContactAdapter=new ThingContactAdapter(this.floatListViewThing, this, SelectedCooperatorEntity.getInstance().getThingContactList(), checkedAssistors, ll_checkedcontainer);
		AssociaterAdapter associaterAdapter = new AssociaterAdapter(this, SelectedCooperatorEntity.getInstance().getFrequentContactList(), checkedAssistors,ll_checkedcontainer);
		//将adapter放到单例中去
		SelectedCooperatorEntity.getInstance().setLocalContactAdapter(localContactAdapter);
		SelectedCooperatorEntity.getInstance().setThingContactAdapter(thiingContactAdapter);
		SelectedCooperatorEntity.getInstance().setAssociaterAdapter(associaterAdapter);
		//加载通讯录
		loadContact();
		//加载临近联系人
		imitateData();
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void findViewByID() {
		tv_nearfuture = (TextView) findViewById(R.id.tv_nearfuture);
		tv_back = (TextView) findViewById(R.id.tv_back);  
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_back.setVisibility(View.VISIBLE);
		tv_middle.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.VISIBLE);
		tv_back.setText(getResources().getString(R.string.back));
		tv_middle.setText(getResources().getString(R.string.add_associater));
		tv_right.setText(getResources().getString(R.string.complete));
		lv_in_the_near_future = (ListViewForScrollView) findViewById(R.id.lv_in_the_near_future);
		ll_checkedcontainer = (LinearLayout) this.findViewById(R.id.ll_checkedcontainer);
		floatListViewLocal = (ExpandableListView) this.findViewById(R.id.floatListViewLocal);
		floatListViewThing = (ExpandableListView) this.findViewById(R.id.floatListViewThing);
		sideBarLocal = (SideBar) this.findViewById(R.id.sideBarLocaL);
		mDialogLocal = (TextView) this.findViewById(R.id.tv_contact_local_dialog);
		// Each SideBar gets its own popup TextView, which shows the letter under the finger while
		// scrolling.
		sideBarLocal.setTextView(mDialogLocal);
		sideBarThing =(SideBar)this.findViewById(R.id.sideBarThing);
		mDialogThing = (TextView) this.findViewById(R.id.tv_contact_thing_dialog);
		sideBarThing.setTextView(mDialogThing);
		ll_phone_addressbook = (LinearLayout) findViewById(R.id.ll_phone_addressbook);
		ll_thing_addressbook = (LinearLayout) findViewById(R.id.ll_thing_addressbook);
		ll_addressbookLocal = (LinearLayout) findViewById(R.id.ll_addressbookLocal);
		ll_addressbookThing = (LinearLayout) findViewById(R.id.ll_addressbookThing);
		// The wait animation is loaded once here and restarted on waitview whenever the network
		// load shows the overlay.
		animation = AnimationUtils.loadAnimation(this, R.anim.wait);
		wait_tv = (TextView) findViewById(R.id.wait_tv);
		waitview = (ImageView) findViewById(R.id.waitview);
		et_searchbarthing = (EditText) findViewById(R.id.et_searchbarthing);
		et_searchbarlocal = (EditText) findViewById(R.id.et_searchbarlocal);
		et_searchbarthing.addTextChangedListener(this);
		// Both boxes share one watcher (this activity); afterTextChanged tells them apart only
		// through the category field.
		et_searchbarlocal.addTextChangedListener(this);
		// 整个布局
		relative_layout = (RelativeLayout) findViewById(R.id.relative_layout);
		// 点击可以拦截事件
		relative_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		this.trussUpClick();
	}

	private void trussUpClick() {
		tv_back.setOnClickListener(clickListener);
		tv_right.setOnClickListener(clickListener);
		ll_phone_addressbook.setOnClickListener(clickListener);
		ll_thing_addressbook.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The result intent carries no extras; the caller finds the chosen cooperators in the
			// shared singleton list.
			switch (v.getId()) {
			case R.id.tv_back:
				backEvent();
				break;
			case R.id.tv_right:
				overridePendingTransition(R.anim.activity_alpha_in,R.anim.activity_alpha_in);
				Intent intent = new Intent(AddCooperatorActivity.this,AddThingDaytodayActivity.class);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.ll_phone_addressbook://点击从本地通讯录中添加
				// A new wrapper adapter is set on each open, and the side bar is re-bound to the
				// same list and adapter so letter taps scroll the visible book.
				floatListViewLocal.setAdapter(new WrapperExpandableListAdapter(SelectedCooperatorEntity.getInstance().getLocalContactAdapter()));
				ll_addressbookLocal.setVisibility(View.VISIBLE);
				ll_addressbookThing.setVisibility(View.GONE);
				sideBarLocal.setListView(floatListViewLocal,SelectedCooperatorEntity.getInstance().getLocalContactAdapter());			
				// category is set before setText(""), because setText fires afterTextChanged,
				// which must already see the right book to rebuild it from its unfiltered copy.
				category = "local";
				et_searchbarlocal.setVisibility(View.VISIBLE);
				et_searchbarthing.setVisibility(View.GONE);
				et_searchbarlocal.setText("");
				break;
			case R.id.ll_thing_addressbook:	//点击从应用通讯录中选择添加
				floatListViewThing.setAdapter(new WrapperExpandableListAdapter(SelectedCooperatorEntity.getInstance().getThingContactAdapter()));
				ll_addressbookLocal.setVisibility(View.GONE);
				ll_addressbookThing.setVisibility(View.VISIBLE);
				// Set before the setText("") call below for the same reason as in the local
				// branch.
				category = "thing";
				et_searchbarthing.setText("");
				et_searchbarthing.setVisibility(View.VISIBLE);
				et_searchbarlocal.setVisibility(View.GONE);
				sideBarThing.setListView(floatListViewThing, SelectedCooperatorEntity.getInstance().getThingContactAdapter());
				break;
				
			default:
				break;
			}

		}
	};

	/**
	 * These two lists hold the full, unfiltered data; searches filter from them and refill the
	 * displayed lists, so nothing is lost when a filter narrows the view.
	 */
	private List<Contact> list2 = SelectedCooperatorEntity.getInstance().getList2();
	private List<ContactMember> localContactList2 = SelectedCooperatorEntity.getInstance().getLocalContactList2();

	// 返回键的执行的方法
	private void backEvent() {
		if (ll_addressbookLocal.isShown() || ll_addressbookThing.isShown()) {
			ll_addressbookLocal.setVisibility(View.GONE);
			ll_addressbookThing.setVisibility(View.GONE);
		} else {
			overridePendingTransition(R.anim.activity_alpha_in,R.anim.activity_alpha_in);
			Intent intent = new Intent(AddCooperatorActivity.this,AddThingDaytodayActivity.class);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	// 往最近联系人列表中添加数据
	private void imitateData() {
		// The database is read only while the shared frequent list is empty, so reopening the
		// screen reuses the list and its on/off ticks.
		if (SelectedCooperatorEntity.getInstance().getFrequentContactList() == null || SelectedCooperatorEntity.getInstance().getFrequentContactList().size() <= 0) {
			UserDao userDao = new UserDao(this);
			List<Contact> tempFreList = userDao.getFrequentContacts2(mAppPreferences.getAccount());
			fillFrequentContactListVew(tempFreList);
		}
		// The header stays hidden when the account has no frequent contacts.
		if (SelectedCooperatorEntity.getInstance().getFrequentContactList() != null && SelectedCooperatorEntity.getInstance().getFrequentContactList().size() > 0) {
			tv_nearfuture.setVisibility(View.VISIBLE);
		}
		lv_in_the_near_future.setAdapter(SelectedCooperatorEntity.getInstance().getAssociaterAdapter());
	}
	
	// 初始化通讯录。
	private void loadContact() {
		// Each book is fetched only when its unfiltered copy in the singleton is empty; otherwise
		// the lists kept from an earlier visit are reused.
		if (SelectedCooperatorEntity.getInstance().getList2()== null || SelectedCooperatorEntity.getInstance().getList2().size() <= 0) {
			this.netThingContact();
		}
		if (SelectedCooperatorEntity.getInstance().getLocalContactList2() == null || SelectedCooperatorEntity.getInstance().getLocalContactList2().size() <= 0) {
			// initLoader reuses an existing loader with id 0 if there is one. onContentChanged
			// then forces a fresh query, so onLoadFinished runs and the local book is built either
			// way.
			getLoaderManager().initLoader(0, null, this);
			getLoaderManager().getLoader(0).onContentChanged();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The avatar strip is rebuilt on every resume from checkedAssistors, so it always matches
		// the current selection.
		showAssisitor();
	}

	// 网络获取应用联系人
	private void netThingContact() {
		// Shows the blocking overlay with a spinning wait image until dismissRelativeLayout hides
		// it.
		relative_layout.setVisibility(View.VISIBLE);
		wait_tv.setText("\u52a0\u8f7d\u8054\u7cfb\u4eba");
		waitview.setVisibility(View.VISIBLE);
		waitview.startAnimation(animation);
		String url = getResources().getString(R.string.thing_domain)
				+ getResources().getString(R.string.bookaddress);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 进入这个界面的时候 联网获取号码
		params.add(new BasicNameValuePair("userid", String.valueOf(mUserInfo.getUserid())));
		AsyncCommit commit = new AsyncCommit(this, url, params) {
			@Override
			protected boolean getResult(String result) throws IOException {
				// getResult parses the server reply; the adapter update waits for onSuccess below.
				CommonResolve<Contact> resolve = new CommonResolve<Contact>(result, true, Contact.class);
				contactLoadSucceeded = resolve.mStatus;
				if (contactLoadSucceeded) {
					List<Contact> list = null;
					if (ApplicationData.isNotEmptyList(resolve.mList)) {
						list = resolve.mList;
						for (Contact contact : list) {
							// Source "0" marks in-app contacts and "1" marks phone contacts.
							// Matching elsewhere uses source plus phone number, so the same number
							// in both books counts as two entries.
							contact.setSource("0");
						}
					}
					// An empty reply leaves the earlier list2 in place, and it is still passed to
					// convertContactList below.
					if (list != null) {
						SelectedCooperatorEntity.getInstance().setList2(list);
					}
					CommonUtils.convertContactList(SelectedCooperatorEntity.getInstance().getList2());
				} 
				tip2 = resolve.tipMsg;
				// Returns true even when the status is false; contactLoadSucceeded is what gates
				// the list update in onSuccess.
				return true;
			}
			/**
			 * 加载提示消失
			 */
			@Override
			protected void dismissRelativeLayout() {
				waitview.clearAnimation();
				relative_layout.setVisibility(View.GONE);
			}
		};
		commit.submit();
		commit.setOnResultListener(new AsyncCommit.OnResultListener() {
			@Override
			public void onSuccess() {
				if (contactLoadSucceeded) {
					// groupForContact turns the flat list2 into ContactMember sections before the
					// thing book is filled and ticked.
					fillThingContactListVew(CommonUtils.groupForContact(SelectedCooperatorEntity.getInstance().getList2()));
				} 
			}

		});
	}
	
	/** 显示已选协作人 */
	@SuppressLint("ClickableViewAccessibility")
	private void showAssisitor() {
		ll_checkedcontainer.removeAllViews();
		// Each avatar is a square 10 px smaller than the strip height; with a height of 60 each
		// avatar is 50 by 50.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ll_checkedcontainer.getLayoutParams().height - 10, this.ll_checkedcontainer.getLayoutParams().height - 10);
		for (int i = 0; i < checkedAssistors.size(); i++) {
			final Contact c = checkedAssistors.get(i);
			ImageView iv = new CircleImageView(this);
			iv.setLayoutParams(lp);
			ImageUtil.setImage(AddCooperatorActivity.this,c.getUsername(), c.getImageulr(), iv);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping an avatar removes it from the strip and from the selection, then
					// clears the tick on every matching row in all three lists so the checkboxes
					// agree.
					ll_checkedcontainer.removeView(v);
					checkedAssistors.remove(c);
					if (SelectedCooperatorEntity.getInstance().getFrequentContactList() != null && SelectedCooperatorEntity.getInstance().getFrequentContactList().size() > 0) {
						for (int j = 0; j < SelectedCooperatorEntity.getInstance().getFrequentContactList().size(); j++) {
							// TextUtils.equals also treats two null phone numbers as equal here,
							// unlike the String.equals calls used for the two address books.
							if (SelectedCooperatorEntity.getInstance().getFrequentContactList().get(j).getSource().equals(c.getSource()) && TextUtils.equals(SelectedCooperatorEntity.getInstance().getFrequentContactList().get(j).getPhonenumber(), c.getPhonenumber())) {
								SelectedCooperatorEntity.getInstance().getFrequentContactList().get(j).setOn_off(false);
							}
						}
						SelectedCooperatorEntity.getInstance().getAssociaterAdapter().notifyDataSetChanged();
					}
					if (SelectedCooperatorEntity.getInstance().getLocalContactList() != null && SelectedCooperatorEntity.getInstance().getLocalContactList().size() > 0) {
						for (int j = 0; j < SelectedCooperatorEntity.getInstance().getLocalContactList().size(); j++) {
							for (int k = 0; k < SelectedCooperatorEntity.getInstance().getLocalContactList().get(j).getList().size(); k++) {
								if (SelectedCooperatorEntity.getInstance().getLocalContactList().get(j).getList().get(k).getSource().equals(c.getSource()) && SelectedCooperatorEntity.getInstance().getLocalContactList().get(j).getList().get(k).getPhonenumber().equals(c.getPhonenumber())) {
									SelectedCooperatorEntity.getInstance().getLocalContactList().get(j).getList().get(k).setOn_off(false);
								}
							}
						}
						// Each adapter is notified only when its list has entries, after all its
						// rows are updated.
						SelectedCooperatorEntity.getInstance().getLocalContactAdapter().notifyDataSetChanged();
					}
					if (SelectedCooperatorEntity.getInstance().getThingContactList() != null && SelectedCooperatorEntity.getInstance().getThingContactList().size() > 0) {
						for (int j = 0; j < SelectedCooperatorEntity.getInstance().getThingContactList().size(); j++) {
							for (int k = 0; k < SelectedCooperatorEntity.getInstance().getThingContactList().get(j).getList().size(); k++) {
								if (SelectedCooperatorEntity.getInstance().getThingContactList().get(j).getList().get(k).getSource().equals(c.getSource()) && SelectedCooperatorEntity.getInstance().getThingContactList().get(j).getList().get(k).getPhonenumber().equals(c.getPhonenumber())) {
									SelectedCooperatorEntity.getInstance().getThingContactList().get(j).getList().get(k).setOn_off(false);
								}
							}
						}
						SelectedCooperatorEntity.getInstance().getThingContactAdapter().notifyDataSetChanged();
					}
				}
			});
			ll_checkedcontainer.addView(iv);
		}
	}
	
	// 往最近联系人中放要显示的数据
	private void fillFrequentContactListVew(List<Contact> contacts) {
		// A null or empty result leaves the current frequent list as it was; only a non-empty one
		// replaces it.
		if (contacts != null && contacts.size() > 0) {
			SelectedCooperatorEntity.getInstance().getFrequentContactList().clear();
			SelectedCooperatorEntity.getInstance().getFrequentContactList().addAll(contacts);
			// For each selected cooperator every row is scanned and ticked when source and phone
			// match, so the work grows with selected count times list size.
			for (int i = 0; i < checkedAssistors.size(); i++) {
				Contact c = checkedAssistors.get(i);
				if (SelectedCooperatorEntity.getInstance().getFrequentContactList() != null  && SelectedCooperatorEntity.getInstance().getFrequentContactList().size() > 0) {
					for (int j = 0; j <  SelectedCooperatorEntity.getInstance().getFrequentContactList().size(); j++) {
						if ( SelectedCooperatorEntity.getInstance().getFrequentContactList().get(j).getSource().equals(c.getSource()) &&  TextUtils.equals(SelectedCooperatorEntity.getInstance().getFrequentContactList().get(j).getPhonenumber(), c.getPhonenumber())) {
							 SelectedCooperatorEntity.getInstance().getFrequentContactList().get(j).setOn_off(true);
						}
					}
					SelectedCooperatorEntity.getInstance().getAssociaterAdapter().notifyDataSetChanged();
				}
			}
		}
		// Called even when nothing was refilled, and showAssisitor then redraws the strip from the
		// current selection.
		SelectedCooperatorEntity.getInstance().getAssociaterAdapter().notifyDataSetChanged();
		showAssisitor();
	}

	// 往本地通讯录中放要显示的数据
	private void fillLocalContactListVew(List<ContactMember> contactMembers) {
		// Only null skips the refill; an empty list clears the displayed local book, for example
		// when a search matches nobody.
		if (contactMembers != null) {
			SelectedCooperatorEntity.getInstance().getLocalContactList().clear();
			SelectedCooperatorEntity.getInstance().getLocalContactList().addAll(contactMembers);
			for (int i = 0; i < checkedAssistors.size(); i++) {
				Contact c = checkedAssistors.get(i);
				if (SelectedCooperatorEntity.getInstance().getLocalContactList() != null && SelectedCooperatorEntity.getInstance().getLocalContactList().size() > 0) {
					for (int j = 0; j < SelectedCooperatorEntity.getInstance().getLocalContactList().size(); j++) {
						for (int k = 0; k < SelectedCooperatorEntity.getInstance().getLocalContactList().get(j).getList().size(); k++) {
							if (SelectedCooperatorEntity.getInstance().getLocalContactList().get(j).getList().get(k).getSource().equals(c.getSource()) && SelectedCooperatorEntity.getInstance().getLocalContactList().get(j).getList().get(k).getPhonenumber().equals(c.getPhonenumber())) {
								SelectedCooperatorEntity.getInstance().getLocalContactList().get(j).getList().get(k).setOn_off(true);
							}
						}
					}
					SelectedCooperatorEntity.getInstance().getLocalContactAdapter().notifyDataSetChanged();
				}
			}
		}
		// The refill alone only changes data, so this notify is what makes the list show it.
		SelectedCooperatorEntity.getInstance().getLocalContactAdapter().notifyDataSetChanged();
		showAssisitor();
	}
	
	// 往应用通讯录中放要显示的数据
	private void fillThingContactListVew(List<ContactMember> contactMembers) {
		if (contactMembers != null) {
			// Same refill-and-tick pattern as the local list. An empty filter result empties the
			// displayed list.
			SelectedCooperatorEntity.getInstance().getThingContactList().clear();
			SelectedCooperatorEntity.getInstance().getThingContactList().addAll(contactMembers);
			for (int i = 0; i < checkedAssistors.size(); i++) {
				Contact c = checkedAssistors.get(i);
				if (SelectedCooperatorEntity.getInstance().getThingContactList() != null && SelectedCooperatorEntity.getInstance().getThingContactList().size() > 0) {
					for (int j = 0; j < SelectedCooperatorEntity.getInstance().getThingContactList().size(); j++) {
						for (int k = 0; k < SelectedCooperatorEntity.getInstance().getThingContactList().get(j).getList().size(); k++) {
							if (SelectedCooperatorEntity.getInstance().getThingContactList().get(j).getList().get(k).getSource().equals(c.getSource()) && SelectedCooperatorEntity.getInstance().getThingContactList().get(j).getList().get(k).getPhonenumber().equals(c.getPhonenumber())) {
								SelectedCooperatorEntity.getInstance().getThingContactList().get(j).getList().get(k).setOn_off(true);
							}
						}
					}
					SelectedCooperatorEntity.getInstance().getThingContactAdapter().notifyDataSetChanged();
				}
			}
		}
		SelectedCooperatorEntity.getInstance().getThingContactAdapter().notifyDataSetChanged();
		showAssisitor();
	}

	// 获取本地通讯录中的名称和号码
	private void getPhoneContact(Cursor cursor) {
		// map finds the group for a letter, and memberList keeps the groups in first-seen order,
		// which follows the cursor's sort_key order.
		List<ContactMember> memberList = new ArrayList<ContactMember>();
		Map<Character, ContactMember> map = new HashMap<Character, ContactMember>();
		while (cursor.moveToNext()) {
			// Column indexes follow the projection in onCreateLoader: 0 _id, 1 sort_key, 2
			// display_name, 3 data1 (the number).
			int _id = cursor.getInt(0);
			// 获取拼音首字母，最后进行分组
			char sortKey = PingYinUtil.convertChar(cursor.getString(1).charAt(0));
			// 获取联系人姓名
			String displayName = cursor.getString(2);
			Contact contact = new Contact();
			contact.setContactid(_id);
			contact.setUsername(displayName);
			contact.setSource("1");
			// 获取联系人号码
			String num = cursor.getString(3).replaceAll("\\D+", "");
			// Accepts an optional 86 prefix followed by an 11-digit number starting with 1 and a
			// second digit of 3, 4, 5, 7 or 8. The stripped example above matches and, after
			// removing "86", is stored as "13000000000".
			String reg = "^(86)?1[34758][0-9]\\d{8}$";
			Pattern pattern = Pattern.compile(reg);
			Matcher matcher = pattern.matcher(num);
			// Rows whose number fails the pattern are skipped, so a group is created only when its
			// first valid contact arrives and no group is ever empty.
			if (matcher.find()) {
				if (num.startsWith("86")) {
					num = num.substring(2);
				}
				contact.setPhonenumber(num);
				ContactMember member;
				if (map.containsKey(sortKey)) {
					member = map.get(sortKey);
				} else {
					// A new group gets its letter and an empty list before the contact is added
					// below.
					member = new ContactMember();
					map.put(sortKey, member);
					memberList.add(member);
					member.setSortKey(String.valueOf(sortKey));
					member.setList(new ArrayList<Contact>());
				}
				List<Contact> contactList = member.getList();
				contactList.add(contact);
			}
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		// The full grouped list is stored as the unfiltered copy first, then copied into the
		// displayed list and ticked.
		SelectedCooperatorEntity.getInstance().setLocalContactList2(memberList);
		fillLocalContactListVew(SelectedCooperatorEntity.getInstance().getLocalContactList2());
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Sorting by sort_key makes rows with the same first letter arrive together, and it sets
		// the order in which getPhoneContact creates groups.
		loader = new CursorLoader(this, uri, new String[] { "_id", "sort_key", "display_name", "data1" }, null, null, "sort_key");
		return loader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Each finished load rebuilds both local lists from scratch, since getPhoneContact starts
		// from an empty map.
		getPhoneContact(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routing the hardware back key through backEvent gives it the same two-step behaviour as
		// the on-screen back button; true marks the key as handled.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			this.backEvent();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each change refilters from the unfiltered copies. The thing book is regrouped from the
		// flat list2 on every keystroke, while the local copy is already grouped.
		if("thing".equals(category)){
			fillThingContactListVew(CommonUtils.filterData(s.toString(),CommonUtils.groupForContact(SelectedCooperatorEntity.getInstance().getList2())));
		}else{
			fillLocalContactListVew(CommonUtils.filterData(s.toString(),SelectedCooperatorEntity.getInstance().getLocalContactList2()));
		}
	}
}
