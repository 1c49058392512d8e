/*
 * Signs a user in with a phone number and password. Both fields feed onTextChanged, which enables
 * the login button only while each holds non-blank text. login() posts the credentials to the
 * login URL through an AsyncCommit subclass, and the parsed ResultEntity is kept in the entity
 * field for the result listener to read. When the reply's state is "1", the account and password
 * go to AppPreferences, getUserInfo copies the reply's data block into the UserInfo from
 * ApplicationData and stores it, and the activity opens HomeFragmentActivity and finishes.
 * Title-bar text views lead to RegisterActivity and FindPWActivity.
 */
package com.brilaro.thing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brilaro.thing.R;
import com.brilaro.thing.cache.ActivityCollector;
import com.brilaro.thing.cache.ApplicationData;
import com.brilaro.thing.common.AppPreferences;
import com.brilaro.thing.entity.ResultEntity;
import com.brilaro.thing.entity.UserInfo;
import com.brilaro.thing.utils.AsyncCommit;
import com.brilaro.thing.utils.Tst;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;

public class LoginActivity extends Activity implements TextWatcher {

	private Button btn_login;
	private EditText et_login_account, et_login_pw;
	/**
	 * Object returned by ApplicationData.getUserInfoInstance(); getUserInfo fills it in place
	 * rather than building a new one.
	 */
	private UserInfo mUserInfo;
	private AppPreferences mAppPreferences;
	private ProgressDialog mProgressDialog;
	private TextView tvMiddle, tvRight, tvForget;
	/**
	 * Last parsed login reply. getResult writes it, and both onSuccess and getUserInfo read it
	 * afterwards.
	 */
	private ResultEntity entity;
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ActivityCollector.addActivity(this);
		// findView must run first, because initView attaches listeners to the EditText fields it
		// looks up; init only prepares objects used after a reply arrives.
		findView();
		initView();
		init();
	}

	private void init() {
		mAppPreferences = AppPreferences.getInstance(this);
		mUserInfo = ApplicationData.getUserInfoInstance();
	}

	private void initView() {
		et_login_account.addTextChangedListener(this);
		et_login_pw.addTextChangedListener(this);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(
				R.string.login_progress_tip));
	}

	private void findView() {
		btn_login = (Button) findViewById(R.id.btn_login);
		et_login_account = (EditText) findViewById(R.id.et_login_account);
		et_login_pw = (EditText) findViewById(R.id.et_login_password);
		tvMiddle = (TextView) findViewById(R.id.tv_middle);
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvForget = (TextView) findViewById(R.id.tv_forget);
		tvMiddle.setVisibility(View.VISIBLE);
		tvRight.setVisibility(View.VISIBLE);
		tvForget.setVisibility(View.VISIBLE);
		tvForget.setText("忘记密码");
		tvMiddle.setText(R.string.login_title);
		tvRight.setText(R.string.login_register);
		tvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
			}
		});
		tvForget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						FindPWActivity.class);
				startActivity(intent);
			}
		});

	}

	// 网络登录
	public void login(View view) {
		// The account and password are sent exactly as typed, without the trimming that
		// onTextChanged uses to decide whether the button is enabled.
		hideKeyboard(view);
		final String account = et_login_account.getText().toString();
		final String password = et_login_pw.getText().toString();
		// The full endpoint is the domain string resource with the login path resource appended.
		final String url = getResources().getString(R.string.thing_domain)
				+ getResources().getString(R.string.thing_login);
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum", account));
		params.add(new BasicNameValuePair("password", password));
		// A non-cancelable dialog stays up until dismissRelativeLayout hides it, so the user
		// cannot back out of a pending request.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		AsyncCommit commit = new AsyncCommit(this, url, params) {

			@Override
			protected boolean getResult(String result) throws IOException {
				ObjectMapper om = new ObjectMapper();
				// Jackson's readValue throws an IOException subclass on malformed JSON, and that
				// exception leaves getResult. It returns null only for a literal JSON null body,
				// which makes this method report false.
				entity = om.readValue(result, ResultEntity.class);
				if (entity == null) {
					return false;
				}
				return true;
			}

			@Override
			protected void dismissRelativeLayout() {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			};
		};
		commit.submit();
		commit.setOnResultListener(new AsyncCommit.OnResultListener() {

			@Override
			public void onSuccess() {
				if (entity != null) {
					// The state is compared as text. Only "1" (signed in) and "0" (show the
					// server's description) are handled; any other value, such as "2", shows
					// nothing.
					String status = entity.getState().getSuccess();
					String description = entity.getState().getDescription();
					if ("1".equals(status)) {
						// Credentials are saved before getUserInfo, and getUserInfo then reads the
						// data block from the same entity.
						mAppPreferences.putAccountInfo(account, password);
						getUserInfo(account);
						Intent intent = new Intent(LoginActivity.this,
								HomeFragmentActivity.class);
						startActivity(intent);
						// Finishing removes the login screen, so pressing back from the home
						// screen does not return here.
						finish();
					} else if ("0".equals(status)) {
						Tst.showShort(LoginActivity.this, description);
					}
				}
			}
		});

	}

	/**
	 * Integer.parseInt throws NumberFormatException if the userid is missing or not numeric, for
	 * example "12a". The date field is stamped with the current time in milliseconds.
	 */
	private void getUserInfo(String num) {
		ResultEntity.Datas data = entity.getDatas();
		mUserInfo.setUserid(Integer.parseInt(data.getUserid()));
		mUserInfo.setPhonenumber(num);
		mUserInfo.setArea(data.getArea());
		mUserInfo.setDate(new Date().getTime());
		mUserInfo.setUsername(data.getUsername());
		mUserInfo.setAvatarurl(data.getAvatarurl());
		// Sex is parsed only when the reply gives a non-empty value; otherwise the shared object
		// keeps whatever sex it already held.
		if (StringUtils.isNotEmpty(data.getSex())) {
			mUserInfo.setSex(Integer.parseInt(data.getSex()));
		}
		mUserInfo.setBirthday(data.getBirthday());
		mUserInfo.setAndroidVersion(data.getAndroidversion());
		mUserInfo.setAppUrl(data.getAppdownloadurl());
		mAppPreferences.putUserInfo(mUserInfo);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both fields are trimmed before their lengths are checked. For example, account
		// "13812345678" with a password of three spaces keeps the button disabled.
		if (et_login_account.getText().toString().trim().length() > 0
				&& et_login_pw.getText().toString().trim().length() > 0) {
			btn_login.setEnabled(true);
		} else {
			btn_login.setEnabled(false);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method reports itself active, using the
		// window token of the view passed in.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}
}
