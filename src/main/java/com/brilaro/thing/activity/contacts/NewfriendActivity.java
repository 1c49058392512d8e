/*
 * Lists pending friend requests fetched from the server and handles the accept and reject actions
 * the swipe adapter reports for a row. Reject sends the reject request and, when the server
 * reports success, removes the row locally through delFriend. Accept first posts the requester as
 * a new contact through AsyncCommit. Only if that succeeds does it send the same reject request,
 * so the row is removed the same way. The loading animation covers only the list fetch, while the
 * shared progress dialog covers the add and reject requests.
 */
package com.brilaro.thing.activity.contacts;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.util.Attributes;
import com.brilaro.thing.R;
import com.brilaro.thing.activity.BaseActivity;
import com.brilaro.thing.adapter.NewfriendAdapter;
import com.brilaro.thing.common.CommonResolve;
import com.brilaro.thing.common.ResolveBaseData;
import com.brilaro.thing.entity.Contact;
import com.brilaro.thing.utils.AsyncCommit;
import com.brilaro.thing.utils.EncodeUtil;
import com.brilaro.thing.utils.HttpUtils;
import com.brilaro.thing.utils.Tst;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewfriendActivity extends BaseActivity {
	private ListView mListView;
	private List<Contact> mList;
	private TextView tv_tip;
	private NewfriendAdapter mAdapter;
	/**
	 * Shared by the add and reject requests; it is not cancelable, so it stays until a request
	 * callback dismisses it.
	 */
	private ProgressDialog mDialog;
	/**
	 * Written by the background parse in getResult and read afterwards by the result listener.
	 */
	private boolean addSucceeded;
	private String addTipMsg;
	private Animation animation;
	private TextView wait_tv;
	private ImageView waitview;
	private RelativeLayout relative_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newfriend);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		initTitleBar();
		// Must run before netNewfriend, whose onStart calls startAnim on these views.
		initAnimWidget();// 动画控件实例
		mListView = (ListView) findViewById(R.id.lv_new_friend);
		mList = new ArrayList<Contact>();
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("正在处理请求……");
		mDialog.setCancelable(false);
		mAdapter = new NewfriendAdapter(this, mList) {

			@Override
			public void onReject(Contact c) {
				netReject(mUserInfo.getUserid() + "", c);
			}

			@Override
			public void onAccept(Contact c) {
				addContacts(c);
			}

		};
		// Lets at most one row be swiped open at a time.
		mAdapter.setMode(Attributes.Mode.Single);
		mListView.setAdapter(mAdapter);
		mListView.setEmptyView(findViewById(R.id.iv_wait));
		netNewfriend();


	}

	private void initTitleBar() {
		TextView tvMiddle = (TextView) findViewById(R.id.tv_middle);
		tvMiddle.setText(R.string.new_friend);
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

	private void fillData(List<Contact> l) {
		// The tip line shows only while there is at least one request; delFriend applies the same
		// rule after each removal.
		if (l.size() > 0) {
			tv_tip.setVisibility(View.VISIBLE);
		} else {
			tv_tip.setVisibility(View.GONE);
		}
		// Contents are replaced in place because the adapter holds this same list object.
		mList.clear();
		mList.addAll(l);
		mAdapter.notifyDataSetChanged();
	}

	private void netNewfriend() {
		HttpUtils.netNewfriend(mUserInfo.getUserid() + "",
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						startAnim();// 开始动画
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						CommonResolve<Contact> resolve = new CommonResolve<Contact>(
								EncodeUtil.getEncodeUtil().utfDecode(t), true,
								Contact.class);
						if (resolve.mStatus) {
							fillData(resolve.mList);
						} else {
							// A failed status shows an empty list, which hides the tip and leaves
							// the empty view.
							fillData(new ArrayList<Contact>());
						}
						stopAnim();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// On a network failure the list is left as it was, which on the first load
						// is empty.
						stopAnim();
					}
				});
	}

	private void addContacts(final Contact c) {
		mDialog.show();
		String url = getResources().getString(R.string.thing_domain)
				+ getResources().getString(R.string.net_add_contact);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", mUserInfo.getUserid() + ""));
		params.add(new BasicNameValuePair("phonenum", c.getPhonenumber()));
		params.add(new BasicNameValuePair("name", c.getContactname()));
		AsyncCommit commit = new AsyncCommit(this, url, params) {

			@Override
			protected boolean getResult(String result) throws IOException {
				ResolveBaseData resolve = new ResolveBaseData(result);
				addSucceeded = resolve.mStatus;
				addTipMsg = resolve.tipMsg;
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
				// Any failed add status is reported as the user already being a friend.
				if (addSucceeded) {
					Tst.showShort(getApplicationContext(), "添加成功");
					// Reuses the reject request so that, on its success, the accepted request's
					// row is removed.
					netReject(mUserInfo.getUserid() + "", c);
				} else {
					Tst.showShort(getApplicationContext(), "该用户已是您的好友");
				}
			}
		});
	}

	private void netReject(String uid, final Contact c) {
		HttpUtils.netRejectfriend(uid, c.getContactid() + "",
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						mDialog.show();
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						ResolveBaseData resolve = new ResolveBaseData(t);
						if (resolve.mStatus) {
							delFriend(c);
						} else {
							Tst.showShort(getApplicationContext(), "未知错误");
						}
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
					}

				});
	}

	private void delFriend(Contact c) {
		// List.remove(Object) drops the first element equal to c; nothing changes if c is no
		// longer in the list.
		mList.remove(c);
		if (mList.size() > 0) {
			tv_tip.setVisibility(View.VISIBLE);
		} else {
			tv_tip.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();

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
	 * Must run before startAnim or stopAnim; onCreate calls it before the first fetch.
	 */
	private void initAnimWidget(){// 动画控件实例
		animation = AnimationUtils.loadAnimation(this, R.anim.wait);
		wait_tv = (TextView)findViewById(R.id.wait_tv);
		waitview = (ImageView)findViewById(R.id.waitview);
		relative_layout = (RelativeLayout)findViewById(R.id.relative_layout);
	}
}
