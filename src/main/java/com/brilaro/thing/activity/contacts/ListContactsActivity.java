/*
 * Shows a grouped, searchable contact list from one of two sources, picked by the intent's
 * category extra. One source is the device's phone numbers, read through a CursorLoader and
 * grouped by the first letter of each sort key. The other is the user's server address book,
 * fetched with AsyncCommit. Both paths end in fillListVew, which refills the contactList the
 * ContactAdapter shows, and both clear sourceList so the next search edit snapshots the new data.
 * In server mode a long press offers remark or remove; each success, and a RESULT_OK from a screen
 * started with request code 2333, fetches the server list again.
 */
package com.brilaro.thing.activity.contacts;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilaro.thing.R;
import com.brilaro.thing.activity.BaseActivity;
import com.brilaro.thing.adapter.ContactAdapter;
import com.brilaro.thing.common.CommonResolve;
import com.brilaro.thing.common.CommonUtils;
import com.brilaro.thing.common.ResolveBaseData;
import com.brilaro.thing.db.dao.UserDao;
import com.brilaro.thing.entity.Contact;
import com.brilaro.thing.entity.ContactMember;
import com.brilaro.thing.utils.AsyncCommit;
import com.brilaro.thing.utils.HttpUtils;
import com.brilaro.thing.utils.PingYinUtil;
import com.brilaro.thing.utils.Tst;
import com.brilaro.thing.view.addressbook.SideBar;
import com.brilaro.thing.view.floatgroup.WrapperExpandableListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 手机通讯录和Thing通讯录的联系人展示(启动方式为intent跳转,区别是标识)
 */
public class ListContactsActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, TextWatcher, ExpandableListView.OnChildClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * Created only in server address-book mode, where remark and remove are its only callers; in
	 * phone mode it stays null.
	 */
	private UserDao mUserDao;
	private ExpandableListView mListView;// 联系人的ListView
	private SideBar mSideBar;// 右侧字母索引条
	private TextView mDialog;// 索引TextView
	private EditText searchBar;// 搜索框
	private CursorLoader loader;
	private Uri uri = Phone.CONTENT_URI;// 内容提供者的URI
	/**
	 * Latest server contacts, grouped by CommonUtils.groupForContact each time they are shown, and
	 * emptied when the server reports a failed status.
	 */
	private List<Contact> list2 = new ArrayList<Contact>();
	private ContactAdapter adapter;// 联系人adapter
	private String netTipMsg;
	/**
	 * Set by the background parse in getResult and read afterwards by the result listener, so the
	 * two callbacks share the outcome through this field.
	 */
	private boolean netSuccess;// 从服务器获取数据的时候用到
	private List<ContactMember> contactList;// 显示的联系人数据
	/**
	 * Null means the next search edit must take a new snapshot of contactList; every loader
	 * delivery and every server refresh sets it back to null.
	 */
	private List<ContactMember> sourceList;// 搜索过滤用的数据备份
	/**
	 * category comes from the launching intent, picks the mode by comparison with thingAddr, and
	 * is also shown as the title.
	 */
	private String category, phoneAddr, thingAddr;
	private Animation animation;
	private TextView wait_tv;
	private ImageView waitview;
	private RelativeLayout relative_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_contact);
		phoneAddr = getResources().getString(R.string.phone_addressbook);
		thingAddr = getResources().getString(R.string.thing_addressbook);
		// The extra must be present: a null category throws at the comparison below.
		category = getIntent().getStringExtra("category");
		findView();
		boolean isShowNum;
		// Server mode hides numbers in rows and adds the add-contact button and the long-press
		// menu; phone mode shows numbers and reads device contacts through this class's loader
		// callbacks.
		if (category.equals(thingAddr)) {
			isShowNum = false;
			mUserDao = new UserDao(this);
			ImageView iv = (ImageView) findViewById(R.id.iv_right);
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.add_contact);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(ListContactsActivity.this,
							AddContactActivity.class), 2333);
					overridePendingTransition(R.anim.translate_in,
							R.anim.activity_alpha_out);
				}
			});
			// The fetched list is applied with fillListVew, which needs contactList and adapter
			// created further down in this method, so the result has to arrive after onCreate has
			// returned.
			netThingContact();
			mListView.setOnItemLongClickListener(this);
		} else {// phone addressbook data
			isShowNum = true;
			getLoaderManager().initLoader(0,// 加载ID,回调用到,如果ID存在相同的.之前的会被替换
					null,// bundle包
					this);// 回调接口
			// Marks the loader's content as changed, so a fresh query runs even when initLoader
			// handed back an existing loader that holds older data.
			getLoaderManager().getLoader(0).onContentChanged();
		}
		initTitleBar();
		contactList = new ArrayList<ContactMember>();
		// The adapter keeps this same list object; fillListVew changes its contents in place, so
		// the field must not be reassigned.
		adapter = new ContactAdapter(mListView, this, contactList, isShowNum);
		mSideBar.setListView(mListView, adapter);
		mListView.setAdapter(new WrapperExpandableListAdapter(adapter));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2333:
			// Both the add screen and the detail screen are started with 2333, so a RESULT_OK from
			// either one refetches the server list.
			if (resultCode == RESULT_OK) {
				netThingContact();
			}
			break;

		default:
			break;
		}
	}

	private void findView() {
		initAnimWidget();// 视图开关需要
		mSideBar = (SideBar) findViewById(R.id.sideBar);
		mDialog = (TextView) findViewById(R.id.tv_contact_dialog);
		mListView = (ExpandableListView) findViewById(R.id.floatListView);
		mListView.setEmptyView(findViewById(R.id.iv_wait));
		mSideBar.setTextView(mDialog);
		searchBar = (EditText) findViewById(R.id.et_searchbar);
		searchBar.addTextChangedListener(this);
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// A touch-down on the list drops focus from the search box and hides the keyboard;
		// returning false lets the list still scroll and handle clicks.
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					searchBar.clearFocus();
					if (imm.isActive() && getCurrentFocus() != null) {
						if (getCurrentFocus().getWindowToken() != null) {
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
				}
				return false;
			}
		});
		mListView.setOnChildClickListener(this);
	}

	private void initTitleBar() {
		TextView tvMiddle = (TextView) findViewById(R.id.tv_middle);
		tvMiddle.setText(category);
		TextView tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setVisibility(View.VISIBLE);
		tvBack.setText(R.string.back);
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 解析游标数据为列表数据.主要是分组
	 */
	private List<ContactMember> getPhoneContact(Cursor cursor) {
		List<ContactMember> memberList = new ArrayList<ContactMember>();
		// The map gives one group per index letter; memberList keeps groups in the order their
		// first contact appears, which follows the loader's sort by SORT_KEY_PRIMARY.
		Map<Character, ContactMember> map = new HashMap<Character, ContactMember>();
		ContactMember member;
		// The loader owns the cursor and may deliver it again, to a recreated screen, so it is read
		// from its start and left open.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			// Columns are read by position 0 to 3, matching the projection order in
			// onCreateLoader.
			int _id = cursor.getInt(0);
			char sortKey = PingYinUtil.convertChar(cursor.getString(1)
					.charAt(0));// 将首字转换为相应的英文字母,非英文则为#
			String displayName = cursor.getString(2);
			Contact contact = new Contact();
			contact.setContactid(_id);
			contact.setUsername(displayName);
			contact.setSource(getResources().getString(R.string.phone_addressbook));
			String num = cursor.getString(3).replaceAll("\\D+", "");// 将非数字转化
																	// 形如86134135135
			String reg = "^(86)?1[34758][0-9]\\d{8}$";
			Pattern pattern = Pattern.compile(reg);
			Matcher matcher = pattern.matcher(num);
			if (!matcher.find()) {// 不是手机号不加载
				continue;
			}
			// A matched number without the prefix starts with 1, so only a real 86 prefix is cut
			// here.
			if (num.startsWith("86")) {// 86开头去除
				num = num.substring(2);
			}
			contact.setPhonenumber(num);
			// Each phone row becomes its own Contact, so a person with two mobile numbers appears
			// twice in the group.
			if (map.containsKey(sortKey)) {
				member = map.get(sortKey);
			} else {
				member = new ContactMember();
				map.put(sortKey, member);
				memberList.add(member);
				member.setSortKey(sortKey + "");
				member.setList(new ArrayList<Contact>());
			}
			List<Contact> contactList = member.getList();
			contactList.add(contact);

		}
		return memberList;
	}
	private List<String> getPhoneNumById(int id) {
		List<String> phoneNumList = new ArrayList<String>();
		Cursor phone = getContentResolver().query(
				Phone.CONTENT_URI,
				null,
				Phone.CONTACT_ID + " = " + id, null,
				null);
		int phoneNumIndex = phone.getColumnIndex(Phone.NUMBER);
		// 遍历电话
		while (phone.moveToNext()) {
			String phoneNum = phone.getString(phoneNumIndex).replaceAll(
					"\\D+", "");
			phoneNumList.add(phoneNum);
		}
		if (!phone.isClosed()) {
			phone.close();
		}
		return phoneNumList;
	}

	private void fillListVew(List<ContactMember> list) {
		// Contents are replaced in place because the adapter reads this same list object.
		contactList.clear();
		contactList.addAll(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {// 完成获取,开始将数据填入列表
		// Dropping the snapshot makes the next search edit filter the freshly loaded contacts
		// instead of old ones.
		sourceList = null;
		fillListVew(getPhoneContact(data));
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {// 通过URL获得课获取的数据的接口适配器
		// getPhoneContact reads these columns by position, so their order must not change; sorting
		// by the sort key keeps each letter's contacts together and in letter order.
		loader = new CursorLoader(
				this,
				// 联系人URI
				uri,
				// 查询的列
				new String[] { Phone._ID, Phone.SORT_KEY_PRIMARY,
						Phone.DISPLAY_NAME, Phone.NUMBER },
				// 查询的条件
				null, null,
				// 排序方式
				Phone.SORT_KEY_PRIMARY);

		return loader;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The filter source is copied from the list shown at the first edit after each load and kept
		// until the next load. Every edit in between filters that copy, so emptying the box shows the
		// copied list again.
		if(sourceList==null){
			sourceList = new ArrayList<ContactMember>();
			sourceList.clear();
			sourceList.addAll(contactList);

		}
		fillListVew(CommonUtils.filterData(s.toString(), sourceList));
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Contact c = adapter.getChild(groupPosition, childPosition);
		// In phone mode the contact keeps the phone address-book source that was set when the
		// cursor was parsed.
		if (category.equals(thingAddr)) {// thing addressbook should source again
			c.setSource(thingAddr);
		}
		Intent intent = new Intent(this, DetailContactActivity.class);
		intent.putExtra("contact", c);
		startActivityForResult(intent, 2333);
		return true;
	}

	// 从服务器获取thing通讯录
	private void netThingContact() {
		// startAnim shows the loading overlay; dismissRelativeLayout hides it again when
		// AsyncCommit ends the request.
		startAnim();
		String url = getResources().getString(R.string.thing_domain)
				+ getResources().getString(R.string.bookaddress);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", mUserInfo.getUserid() + ""));

		AsyncCommit commit = new AsyncCommit(this, url, params) {

			@Override
			protected boolean getResult(String result) throws IOException {
				CommonResolve<Contact> resolve = new CommonResolve<Contact>(
						result, true, Contact.class);
				netSuccess = resolve.mStatus;
				if (netSuccess) {
					list2 = resolve.mList;
					CommonUtils.convertContactList(list2);
				}
				netTipMsg = resolve.tipMsg;
				return true;
			}

			@Override
			protected void dismissRelativeLayout() {
				stopAnim();
			}

		};
		commit.submit();
		commit.setOnResultListener(new AsyncCommit.OnResultListener() {

			@Override
			public void onSuccess() {
				// Any search snapshot is dropped so the next edit filters the new list.
				sourceList = null;
				if (netSuccess) {
					fillListVew(CommonUtils.groupForContact(list2));
				} else {
					// On a failed status the old list is emptied and shown, so the empty view
					// appears instead of stale rows.
					list2.clear();
					fillListVew(CommonUtils.groupForContact(list2));
				}
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Group and child positions come from tags the row views carry under these ids. A child
		// position of -1 marks a group header, where returning false leaves the press unhandled.
		int groupPos = (Integer) view.getTag(R.id.tv_department);
		int childPos = (Integer) view.getTag(R.id.avatar);
		if (childPos != -1) {
			final Contact contact = adapter.getChild(groupPos, childPos);
			new AlertDialog.Builder(this).
					setItems(R.array.context_menu_phone,
							new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Item 0 edits the contact's remark; item 1 removes the contact from
							// the server address book.
							switch (which) {
							case 0:
								initDialog(contact.getPhonenumber(), contact.getContactname());

								break;
							case 1:
								removeContact(mUserInfo.getUserid()+"", contact.getContactid()+"",
										contact.getContactname(), contact.getPhonenumber());
								break;
							}
						}
						
					}).show();
			return true;
		}
		return false;
	}
	private void initDialog(final String phonenum, final String oldname) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		View view = this.getLayoutInflater().inflate(R.layout.dialog_edit, null);
		final EditText remark = (EditText) view.findViewById(R.id.et_tip);
		mBuilder.setTitle("请输入备注")
				.setPositiveButton(R.string.register_alert_positive_btn,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// An empty entry only shows a toast and the dialog still closes,
								// so the user must long-press again to retry.
								final String name = remark.getText().toString(); 
								if(!TextUtils.isEmpty(name)){
									remarkContact(mUserInfo.getUserid()+"", phonenum, name, oldname);
								}else{
									Tst.showShort(getApplicationContext(), "不能为空");
								}
								
							}
						})
				.setNegativeButton(R.string.register_alert_negative_btn, null)
				.setView(view).show();
	}
	private void remarkContact(String uid,String phonenum,final String name,final String oldname){
		HttpUtils.netRemarkContact(uid, phonenum,name, new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				ResolveBaseData resolve = new ResolveBaseData(t);
				// On success the alias in the local frequent-contacts table for this account is
				// updated too, then the whole list is fetched again so the new name shows.
				if(resolve.mStatus){
					Tst.showShort(getApplicationContext(), "修改成功");
					mUserDao.updateAliasInFrequentContacts(oldname,name,phonenum,mAppPreferences.getAccount());
					netThingContact();
				}
			}
		});
	}
	private void removeContact(String uid,String contactid,final String name,final String num){
		HttpUtils.netRemoveContact(uid, contactid, new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				ResolveBaseData resolve = new ResolveBaseData(t);
				// On success the contact is also deleted from the local frequent-contacts table
				// for the account, then the list is fetched again.
				if(resolve.mStatus){
					Tst.showShort(getApplicationContext(), "删除成功");
					mUserDao.deleteInFrequentContacts(name, num,mAppPreferences.getAccount());
					netThingContact();
				}
			}
		});
	}
	private void startAnim(){// 开始动画
		relative_layout.setVisibility(View.VISIBLE);
		wait_tv.setText("加载中");
		waitview.startAnimation(animation);
	}

	private void stopAnim(){// 结束动画
		waitview.clearAnimation();
		relative_layout.setVisibility(View.GONE);
	}

	/**
	 * Must run before startAnim or stopAnim, which use these fields; findView calls it first.
	 */
	private void initAnimWidget(){// 动画控件实例
		animation = AnimationUtils.loadAnimation(this, R.anim.wait);
		wait_tv = (TextView)findViewById(R.id.wait_tv);
		waitview = (ImageView)findViewById(R.id.waitview);
		relative_layout = (RelativeLayout)findViewById(R.id.relative_layout);
	}
}
