/*
 * Completes sign-up for the number passed in the AUTHCODE_NUMBER extra. join() requires the
 * nickname and both password fields to be filled, each password 6 to 20 characters after trimming,
 * and the two passwords equal; then joinThing posts number, nickname and password to the register
 * URL. A result code of 1 leads straight into login(), which posts the same credentials to the
 * login URL and parses a ResultEntity. On state "1" it saves account and user data to
 * AppPreferences, opens HomeFragmentActivity and calls ActivityCollector.finishAll; on "0" it
 * returns to LoginActivity. The same progress dialog is shown for each request.
 */
package com.brilaro.thing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilaro.thing.GlobalConstant;
import com.brilaro.thing.R;
import com.brilaro.thing.cache.ActivityCollector;
import com.brilaro.thing.cache.ApplicationData;
import com.brilaro.thing.common.AppPreferences;
import com.brilaro.thing.common.ResolveBaseData;
import com.brilaro.thing.entity.ResultEntity;
import com.brilaro.thing.entity.UserInfo;
import com.brilaro.thing.utils.AsyncCommit;
import com.brilaro.thing.utils.Tst;
import com.brilaro.thing.view.popupwindow.PopupWindowCommon;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;

public class SetupActivity extends Activity {
	private EditText etName, etArea, etPw, etPw2, etNick;
	private ProgressDialog mDialog;
	private RelativeLayout rl_top;
	private PopupWindowCommon popupWindowCommon;
	/**
	 * Phone number from the launching intent; it is null if the extra was not supplied.
	 */
	private String num;
	private File tempFile;
	private ImageView mAvatar;
	/**
	 * Register result code and message, set in joinThing's getResult and read by its onSuccess.
	 */
	private int code;
	private String tip;
	private final int intent_photoGallery = 9669;
	private final int intent_camera = 9779;
	private AppPreferences mAppPreferences;
	/**
	 * Parsed login reply, shared between login's getResult, its onSuccess and getUserInfo.
	 */
	private ResultEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		mAppPreferences = AppPreferences.getInstance(this);
		setContentView(R.layout.activity_setup);
		num = getIntent().getStringExtra(GlobalConstant.AUTHCODE_NUMBER);
		initTitleBar();
		findView();
	}

	private void findView() {
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		RadioGroup group = (RadioGroup) findViewById(R.id.radioGroup);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				default:
					break;
				}
			}
		});
		etName = (EditText) findViewById(R.id.et_setup_name);
		etArea = (EditText) findViewById(R.id.et_setup_area);
		etPw = (EditText) findViewById(R.id.et_setup_pw);
		etPw2 = (EditText) findViewById(R.id.et_setup_pw2);
		etNick = (EditText) findViewById(R.id.et_setup_nick);
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("努力加入中……");
		// Made non-cancelable once here, so this applies to both the register and login requests.
		mDialog.setCancelable(false);
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_middle))
				.setText(R.string.setup_personal_data);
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

	public void join(View view) {
		String name = etNick.getText().toString().trim();
		String pw = etPw.getText().toString().trim();
		String pw2 = etPw2.getText().toString().trim();
		// Empty fields are checked before lengths, so an empty password shows change_fail_3 rather
		// than the length message.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pw)
				|| TextUtils.isEmpty(pw2)) {
			Tst.showShort(getApplicationContext(), R.string.change_fail_3);
			return;
		}
		// Bounds are inclusive after trimming: "abc12" (5 characters) is rejected, "abc123" (6)
		// passes, and 21 characters are rejected.
		if (pw.length() < 6 || pw.length() > 20 || pw2.length() < 6
				|| pw2.length() > 20) {
			Tst.showShort(getApplicationContext(), R.string.password_length_error);
			return;
		}
		// Both values are already trimmed, so "secret1 " and "secret1" count as equal.
		if (pw.equals(pw2)) {
			joinThing();
		} else {
			Tst.showShort(this, R.string.change_fail_2);
		}

	}

	private void joinThing() {
		mDialog.show();
		String url = getResources().getString(R.string.thing_domain)
				+ getResources().getString(R.string.thing_register);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum", num));
		// The fields are re-read and trimmed here, giving the same values join() just checked.
		params.add(new BasicNameValuePair("username", etNick.getText()
				.toString().trim()));
		params.add(new BasicNameValuePair("password", etPw.getText().toString()
				.trim()));
		AsyncCommit commit = new AsyncCommit(this, url, params) {
			@Override
			protected boolean getResult(String result) throws IOException {
				ResolveBaseData resolve = new ResolveBaseData(result);
				code = resolve.resultCode;
				tip = resolve.tipMsg;
				// Always reports true; the outcome is carried in code and tip.
				return true;
			}

			@Override
			protected void dismissRelativeLayout() {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		};
		commit.submit();
		commit.setOnResultListener(new AsyncCommit.OnResultListener() {
			@Override
			public void onSuccess() {
				if (code == 1) {
					// Logs in at once with the number just registered and the trimmed password
					// that was sent.
					login(num, etPw.getText().toString().trim());
				} else {
					Tst.showShort(getApplicationContext(), tip);
				}
			}

		});

	}

	public void showPop(View view) {
		showPopupWindow();
	}

	protected void showPopupWindow() {
		// The popup is created once, on first use, then reused and shown below the rl_top bar.
		if (popupWindowCommon == null) {
			popupWindowCommon = new PopupWindowCommon(this, "相册", "拍照",
					new PopupWindowCommon.OperateInterface() {

						@Override
						public void upOperate() {
						}

						@Override
						public void downOperate() {
						}
					});
		}
		popupWindowCommon.showAsDropDown(rl_top);
	}

	private void getAvatar() {
		Intent intent = new Intent();
		intent.setType("image/*");
		// The crop extras ask the picker for a square 1:1 crop scaled to 150 by 150 pixels.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The target file name is the current time in milliseconds, so each pick writes a new
		// file. mkdir creates only the last directory level.
		tempFile = new File("/sdcard/jinbu/"
				+ Calendar.getInstance().getTimeInMillis() + ".jpg");
		File temp = new File("/sdcard/jinbu/");
		if (!temp.exists()) {
			temp.mkdir();
		}
		intent.putExtra("output", Uri.fromFile(tempFile));
		intent.putExtra("outputFormat", "png");
		Intent i = Intent.createChooser(intent, "选择图片");
		// Request code 1 is the value onActivityResult switches on to load the picked image.
		startActivityForResult(i, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// The image is read back from tempFile, where the picker was asked to write via the
			// "output" extra; decodeFile returns null if nothing is there.
			Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
			mAvatar.setImageBitmap(bitmap);
			break;
		}
	}

	// 网络登录
	public void login(final String account, final String password) {
		final String url = getResources().getString(R.string.thing_domain)
				+ getResources().getString(R.string.thing_login);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum", account));
		params.add(new BasicNameValuePair("password", password));
		mDialog.show();
		AsyncCommit commit = new AsyncCommit(this, url, params) {

			@Override
			protected boolean getResult(String result) throws IOException {
				ObjectMapper om = new ObjectMapper();
				entity = om.readValue(result, ResultEntity.class);
				if (entity == null) {
					return false;
				}
				return true;
			}

			@Override
			protected void dismissRelativeLayout() {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			};
		};
		commit.submit();
		commit.setOnResultListener(new AsyncCommit.OnResultListener() {

			@Override
			public void onSuccess() {
				if (entity != null) {
					String status = entity.getState().getSuccess();
					String description = entity.getState().getDescription();
					if ("1".equals(status)) {
						mAppPreferences.putAccountInfo(account, password);
						getUserInfo(account);
						Intent intent = new Intent(SetupActivity.this,
								HomeFragmentActivity.class);
						startActivity(intent);
						// Unlike the "0" branch, which finishes only itself, this hands closing to
						// ActivityCollector.finishAll, the collector every activity here registers
						// with in onCreate.
						ActivityCollector.finishAll();
					} else if ("0".equals(status)) {
						Intent intent = new Intent(SetupActivity.this,
								LoginActivity.class);
						// With FLAG_ACTIVITY_CLEAR_TOP, if a LoginActivity is already in the task,
						// the activities above it are cleared and it comes to the front.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}
			}
		});

	}

	/**
	 * Copies the login reply's data block into the shared UserInfo and saves it. A non-numeric
	 * userid throws NumberFormatException, and sex is set only when the reply gives a non-empty
	 * value.
	 */
	private void getUserInfo(String num) {
		UserInfo mUserInfo = ApplicationData.getUserInfoInstance();
		ResultEntity.Datas data = entity.getDatas();
		mUserInfo.setUserid(Integer.parseInt(data.getUserid()));
		mUserInfo.setPhonenumber(num);
		mUserInfo.setArea(data.getArea());
		mUserInfo.setDate(new Date().getTime());
		mUserInfo.setUsername(data.getUsername());
		mUserInfo.setAvatarurl(data.getAvatarurl());
		if (StringUtils.isNotEmpty(data.getSex())) {
			mUserInfo.setSex(Integer.parseInt(data.getSex()));
		}
		mUserInfo.setBirthday(data.getBirthday());
		mUserInfo.setAndroidVersion(data.getAndroidversion());
		mUserInfo.setAppUrl(data.getAppdownloadurl());
		mAppPreferences.putUserInfo(mUserInfo);
	}

}
