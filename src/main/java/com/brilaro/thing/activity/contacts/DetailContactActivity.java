/*
 * Shows the contact passed in the "contact" extra, with its name, avatar, phone number, area and
 * source, and offers three actions: call, a popup that starts AddThingDaytodayActivity with this
 * contact preselected, and a remark name. Before calling, it stores the contact with the current
 * time through UserDao. The popup hands the contact over through the SelectedCooperatorEntity
 * singleton as a one-item Contact list. A remark goes to the server through HttpUtils, and the
 * local alias and shown name change only on a success status.
 */
package com.brilaro.thing.activity.contacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilaro.thing.R;
import com.brilaro.thing.activity.BaseActivity;
import com.brilaro.thing.activity.thing.AddThingDaytodayActivity;
import com.brilaro.thing.common.MyPopupWindow;
import com.brilaro.thing.common.ResolveBaseData;
import com.brilaro.thing.db.dao.UserDao;
import com.brilaro.thing.entity.Contact;
import com.brilaro.thing.entity.SelectedCooperatorEntity;
import com.brilaro.thing.entity.UserInfo;
import com.brilaro.thing.utils.HttpUtils;
import com.brilaro.thing.utils.ImageUtil;
import com.brilaro.thing.utils.Tst;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 存储DetailContactActivity类的所有相关属性方法，如好友的信息，联系人
 *
 */
public class DetailContactActivity extends BaseActivity {
	private LinearLayout ll_call, ll_sendsms;
	private TextView tv_area, tv_phone, tv_name, tv_source, view,tv_back;
	private TextView  tv_right, tv_middle;
	private UserInfo contact;
	private ImageView ivAvatar;
	/**
	 * phoneAddr and thingAddr are localized labels compared with contact.getSource() to pick the
	 * source code and whether the edit icon shows.
	 */
	private String phoneAddr;
	private String thingAddr;
	private UserDao mUserDao;
	private LinearLayout layout;
	/**
	 * Created at the end of onCreate; the send-message block opens it and mListener closes it
	 * after starting the next screen.
	 */
	private MyPopupWindow popWindow;

	/**
	 * 监听事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A new UserDao is made on every click, separate from mUserDao.
			UserDao userDao = new UserDao(DetailContactActivity.this);
			switch (v.getId()) {
			case R.id.ll_sendsms:
				popWindow.showPopAtBottom(findViewById(R.id.main));
				break;
			case R.id.ll_call:
				// With an empty or null number the tap does nothing.
				if (!TextUtils.isEmpty(contact.getPhonenumber())) {
					contact.setPhonenumber(contact.getPhonenumber());
					// The stored record carries the time of this call.
					contact.setDate(System.currentTimeMillis());
					userDao.insert(contact, mAppPreferences.getAccount());
					call(contact.getPhonenumber());
				}
				break;
			case R.id.tv_back:
				finish();
				break;
			default:
				break;
			}
		}
	};
	

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// addtype is 1 to 4 by button; any other id leaves it unset but still starts the
			// activity.
			Intent intent = new Intent(DetailContactActivity.this,
					AddThingDaytodayActivity.class);
			switch (v.getId()) {
			case R.id.button1:
				intent.putExtra("addtype", 1);
				break;
			case R.id.button2:
				intent.putExtra("addtype", 2);
				break;
			case R.id.button3:
				intent.putExtra("addtype", 3);
				break;
			case R.id.button4:
				intent.putExtra("addtype", 4);
				break;
			default:
				break;
			}
			String source = contact.getSource();
			Contact c = new Contact();
			c.setUserid(contact.getUserid());
			c.setUsername(contact.getUsername());
			c.setPhonenumber(contact.getPhonenumber());
			c.setArea(contact.getArea());
			c.setDate(contact.getDate());
			c.setImageulr(contact.getImageulr());
			// Calling equals on phoneAddr also copes with a null source, which gives "0", as any
			// non-phone source does.
			if (phoneAddr.equals(source)) {
				c.setSource("1");
			} else {
				c.setSource("0");
			}
			List<Contact> li = new ArrayList<Contact>();
			li.add(c);
			// The selection travels through the singleton, since the intent carries only addtype,
			// and it is set before startActivity.
			SelectedCooperatorEntity.getInstance().setCooperators(li);
			DetailContactActivity.this.startActivity(intent);
			popWindow.closePop();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_contact);
		// Both labels are read before findViewByID and the source checks below use them.
		phoneAddr = getResources().getString(R.string.phone_addressbook);
		thingAddr = getResources().getString(R.string.thing_addressbook);
		mUserDao = new UserDao(this);
		findViewByID();
		contact = (UserInfo) getIntent().getExtras().getSerializable("contact");
		if (contact != null) {
			fillData();
			// The edit icon appears only for contacts whose source equals the thing address-book
			// label.
			if (thingAddr.equals(contact.getSource())) {
				findViewById(R.id.iv_modi).setVisibility(View.VISIBLE);
			}
		}
		popWindow = new MyPopupWindow(this, findViewById(R.id.bgView),
				mListener);
	}

	/**
	 * 初始化项目的组件对象
	 */
	private void findViewByID() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_back.setVisibility(View.VISIBLE);
		tv_middle.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.VISIBLE);
		tv_back.setText(getResources().getString(R.string.back));
		tv_middle.setText(getResources().getString(R.string.detail_contact));
		view = (TextView) findViewById(R.id.view);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_source = (TextView) findViewById(R.id.tv_source);
		ivAvatar = (ImageView) findViewById(R.id.avatar);
		ll_call = (LinearLayout) findViewById(R.id.ll_call);
		ll_sendsms = (LinearLayout) findViewById(R.id.ll_sendsms);
		layout = (LinearLayout) findViewById(R.id.layout);
		
		trussUpClick();
	}

	/**
	 * 给控件绑定点击事件
	 */
	private void trussUpClick() {
		tv_back.setOnClickListener(clickListener);
		ll_call.setOnClickListener(clickListener);
		ll_sendsms.setOnClickListener(clickListener);
	}

	/**
	 * 填充页面数据
	 */
	private void fillData() {
		String name = contact.getUsername();
		String imgurl = contact.getImageulr();
		if (!TextUtils.isEmpty(name)) {
			tv_name.setText(name);
		}
		ImageUtil.setImage(this, name, imgurl, ivAvatar,80,22);
		// Phone precedence: the first entry of phonenumlist, then phonenumber, then a placeholder.
		if (contact.getPhonenumlist() != null
				&& contact.getPhonenumlist().size() > 0) {
			tv_phone.setText(contact.getPhonenumlist().get(0));
		} else if (contact.getPhonenumber() != null) {
			tv_phone.setText(contact.getPhonenumber());
		} else {
			tv_phone.setText("暂无号码");
		}
		if (contact.getArea() != null) {
			tv_area.setText(contact.getArea());
		} else {
			tv_area.setText("暂无信息");
		}
		// The source label is shown as stored; a null source leaves the layout's default text.
		if (contact.getSource() != null) {
			tv_source.setText(contact.getSource());
		}
	}

	/**
	 * The public signature taking a View fits an android:onClick handler; the dialog opens with
	 * the contact's current number and name.
	 */
	public void remark(View v) {
		initDialog(contact.getPhonenumber(), contact.getUsername());
	}

	/**
	 * 备注对话框
	 */
	private void initDialog(final String phonenum, final String oldname) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_edit, null);
		// Declared final so the positive-button listener can read the typed text.
		final EditText remark = (EditText) view.findViewById(R.id.et_tip);
		mBuilder.setTitle("请输入备注")
				.setPositiveButton(R.string.register_alert_positive_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String name = remark.getText().toString();
								// An empty entry shows a toast and sends no request.
								if (!TextUtils.isEmpty(name)) {
									// Concatenating with an empty string turns the id into the
									// String parameter.
									remarkContact(mUserInfo.getUserid() + "",
											phonenum, name, oldname);
								} else {
									Tst.showShort(getApplicationContext(),
											"不能为空");
								}

							}
						})
				.setNegativeButton(R.string.register_alert_negative_btn, null)
				.setView(view).show();
	}

	/**
	 * 指定修改备注名
	 * 
	 * @param uid
	 * @param phonenum
	 * @param name
	 * @param oldname
	 */
	private void remarkContact(String uid, String phonenum, final String name,
			final String oldname) {
		// The request runs asynchronously, and the changes below happen only when its success
		// callback fires.
		HttpUtils.netRemarkContact(uid, phonenum, name, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				ResolveBaseData resolve = new ResolveBaseData(t);
				// Only on a success status: the result is set to RESULT_OK, the local
				// frequent-contact alias is updated, and the contact and the shown name change.
				// Otherwise nothing is shown.
				if (resolve.mStatus) {
					setResult(RESULT_OK);
					Tst.showShort(getApplicationContext(), "修改成功");
					// 修改常用联系人数据库中表内的名字
					mUserDao.updateAliasInFrequentContacts(oldname, name,
							phonenum, mAppPreferences.getAccount());
					// Updating contact means a later remark sends this name as oldname, and popup
					// selections carry it too.
					contact.setUsername(name);
					tv_name.setText(name);
				}
			}
		});

	}
}
