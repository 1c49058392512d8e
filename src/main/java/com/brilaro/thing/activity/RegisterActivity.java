/*
 * Collects a phone number for sign-up. The register button is enabled whenever the field is
 * non-empty. register() checks the number against an 11-digit mobile pattern and shows a
 * confirmation dialog, whose positive button is handled by this activity's onClick and calls
 * sendAuthcode. sendAuthcode posts the number to the register URL and parses the reply with
 * ResolveBaseData into tip and sendOk. On success it opens AuthCodeActivity with country code
 * "+86" and the number; otherwise it shows tip. lookProtocol opens AboutDetailActivity for the
 * protocol text.
 */
package com.brilaro.thing.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brilaro.thing.GlobalConstant;
import com.brilaro.thing.R;
import com.brilaro.thing.activity.more.AboutDetailActivity;
import com.brilaro.thing.cache.ActivityCollector;
import com.brilaro.thing.common.ResolveBaseData;
import com.brilaro.thing.utils.AsyncCommit;
import com.brilaro.thing.utils.Tst;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends Activity implements TextWatcher,
		DialogInterface.OnClickListener {

	private EditText numEditText;
	/**
	 * num holds the number register() last checked, and sendAuthcode posts that value; tip and
	 * sendOk are set in getResult and read in onSuccess.
	 */
	private String num, tip;
	private Button registerBtn;
	private AlertDialog.Builder mBuilder;
	private ProgressDialog mProgressDialog;
	private TextView tvMiddle, tvBack;
	/**
	 * Server success flag from the register reply; onSuccess branches on it, not on getResult's
	 * return value.
	 */
	private boolean sendOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ActivityCollector.addActivity(this);
		findView();
		initView();
	}

	// 填充数据，设置点击事件等。
	private void initView() {
		numEditText.addTextChangedListener(this);
		// The builder is made once and reused; each register() call replaces the message before
		// showing it. The negative button has a null listener, so it only closes the dialog.
		mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle(R.string.register_alert_title)
				.setNegativeButton(R.string.register_alert_negative_btn, null)
				.setPositiveButton(R.string.register_alert_positive_btn, this);
	}

	// 控件与组件绑定。
	private void findView() {
		registerBtn = (Button) findViewById(R.id.btn_register);
		numEditText = (EditText) findViewById(R.id.et_register_num);
		tvMiddle = (TextView) findViewById(R.id.tv_middle);
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvMiddle.setVisibility(View.VISIBLE);
		tvBack.setVisibility(View.VISIBLE);
		tvMiddle.setText(R.string.register_title);
		tvBack.setText(R.string.register_back_login);
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在获取验证码..");
	}

	public void register(View view) {
		hideKeyboard(numEditText);
		// The pattern needs 11 digits: a leading 1, then one of 3, 4, 7, 5 or 8, then nine more
		// digits.
		String reg = "^1[34758][0-9]\\d{8}$";
		num = numEditText.getText().toString();
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(num);
		// The ^ and $ anchors make find() require the whole input to match. "13812345678" passes,
		// while "12812345678" and "+8613812345678" both fail and show the tip.
		if (matcher.find()) {
			mBuilder.setMessage(
					getResources().getString(R.string.register_alert_message)
							+ num).show();
		} else {
			Tst.showShort(this, R.string.register_tst_tip);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The raw length is checked, so even a single space enables the button; the pattern check
		// in register() rejects such input later.
		if (s.length() > 0) {
			registerBtn.setEnabled(true);
		} else {
			registerBtn.setEnabled(false);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button reaches this method with a listener set, so only
		// BUTTON_POSITIVE starts the request.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			sendAuthcode();
			break;
		default:
			break;
		}
	}

	private void sendAuthcode() {
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		String url = getResources().getString(R.string.thing_domain)
				+ getResources().getString(R.string.thing_register);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The number is read from num as checked by register(), not re-read from the field.
		params.add(new BasicNameValuePair("phonenum", num));
		AsyncCommit commit = new AsyncCommit(this, url, params) {
			@Override
			protected boolean getResult(String result) throws IOException {
				ResolveBaseData resolve = new ResolveBaseData(result);
				tip = resolve.tipMsg;
				sendOk = resolve.mStatus;
				// Always reports true; whether the code was sent travels in sendOk instead.
				return true;
			}

			@Override
			protected void dismissRelativeLayout() {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		};
		commit.submit();
		commit.setOnResultListener(new AsyncCommit.OnResultListener() {
			@Override
			public void onSuccess() {
				if (sendOk) {
					Intent intent = new Intent(RegisterActivity.this,
							AuthCodeActivity.class);
					// The country code is fixed at "+86" for every number.
					intent.putExtra(GlobalConstant.AUTHCODE_NATIONCODE, "+86");
					intent.putExtra(GlobalConstant.AUTHCODE_NUMBER, numEditText.getText().toString());
					startActivity(intent);
	            } else {
	            	Tst.showShort(getApplicationContext(), tip);
	            }
			}
		});
	}

	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}
	
	public void lookProtocol(View view){
		Intent intent=new Intent(this, AboutDetailActivity.class);
		// The category extra carries the view id R.id.login_protocol, not a string, for
		// AboutDetailActivity to read.
		intent.putExtra(GlobalConstant.ABOUT_CATREGORY, R.id.login_protocol);
		startActivity(intent);
	}
}
