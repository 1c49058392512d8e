/*
 * Lets the user look up another account by phone number and add it as a contact. The keyboard
 * search action or the right title text posts the typed number to a search endpoint through
 * AsyncCommit. A successful lookup stores the result in foundContact and shows it as the single
 * row of the list. Tapping that row, or calling addContact, posts the user id, number and name to
 * an add endpoint behind a progress dialog, and on success the activity returns RESULT_OK and
 * closes. The success flags and tip strings are written in each getResult and read in the matching
 * result listener.
 */
package com.brilaro.thing.activity.contacts;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilaro.thing.R;
import com.brilaro.thing.activity.BaseActivity;
import com.brilaro.thing.adapter.CommonAdapter;
import com.brilaro.thing.adapter.ViewHolder;
import com.brilaro.thing.common.CommonResolve;
import com.brilaro.thing.common.ResolveBaseData;
import com.brilaro.thing.entity.Contact;
import com.brilaro.thing.utils.AsyncCommit;
import com.brilaro.thing.utils.AsyncCommit.OnResultListener;
import com.brilaro.thing.utils.Tst;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddContactActivity extends BaseActivity {
	private TextView tv_back;
	private TextView tv_middle;
	private TextView tv_right;
	private ListView mListView;
	private ProgressDialog mDialog;
	private List<Contact> mList;
	private CommonAdapter<Contact> adapter;
	private EditText et_searchbar;
	/**
	 * Set only when a search succeeds, so a failed later search leaves the previous contact here
	 * and still in the list.
	 */
	private Contact foundContact;
	private boolean searchSuccess;
	private boolean addSuccess;

	private String tip;
	private String addTipMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contact);
		
		findViewByID();
		et_searchbar = (EditText) findViewById(R.id.et_searchbar);
		mList = new ArrayList<Contact>();
		mListView = (ListView) findViewById(R.id.lv_contact_search);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stays null until the first successful search; the check against the own account
				// keeps users from adding themselves.
				if(foundContact!=null){
					if(foundContact.getPhonenumber().equals(mAppPreferences.getAccount())){
						Tst.showShort(getApplicationContext(), R.string.add_contact_err_tip);
					}else{
						addContacts();
					}					
				}

			}
		});
		// Each row shows the contact name, and setImageByTxt gets both the image URL and the name
		// for the avatar.
		adapter = new CommonAdapter<Contact>(this, mList, R.layout.list_contact_child_item) {

			@Override
			public void setViewBinder(ViewHolder holder, Contact item, int position) {
				String name = item.getContactname();
				String url = item.getImageulr();
				holder.setText(R.id.tv_list_item_name, item.getContactname());
				holder.setImageByTxt(R.id.avatar, url, name);
			}
		};
		mListView.setAdapter(adapter);
		et_searchbar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;  
		          // Only the search action is consumed; any other action returns false and keeps
		          // its default handling.
		          if (actionId == EditorInfo.IME_ACTION_SEARCH) {  
		        	  InputMethodManager imm = (InputMethodManager) v
		          			.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
		        	  // The keyboard is hidden before the search request starts.
		        	  if(imm.isActive()){ 
		        		 imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); // 强制隐藏键盘 
		        	  }
		        	 searchContact();
		             handled = true;  
		          }  
		        return handled; 
			}
		});
	}

	private void findViewByID() {
		tv_back = (TextView) this.findViewById(R.id.tv_back);
		tv_middle = (TextView) this.findViewById(R.id.tv_middle);
		tv_right = (TextView) this.findViewById(R.id.tv_right);
		tv_back.setVisibility(View.VISIBLE);
		tv_middle.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.VISIBLE);

		tv_back.setText(this.getResources().getString(R.string.back));
		tv_middle.setText(this.getResources().getString(R.string.add_contact));
		tv_right.setText(this.getResources().getString(R.string.search));
		// Built here but shown only by addContacts; it is not cancelable, so the user cannot
		// dismiss it while the add request runs.
		mDialog = new ProgressDialog(this);
		mDialog.setCancelable(false);
		mDialog.setMessage("正在处理请求");
		trussUpClick();
	}

	private void trussUpClick() {
		tv_back.setOnClickListener(clickListener);
		tv_right.setOnClickListener(clickListener);
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.tv_right:
				searchContact();
				break;
			}

		}
	};

	private void searchContact() {
		// Blank or whitespace-only input gives a toast instead of a request; the check uses the
		// trimmed text, while the parameter carries the text as typed.
		if (et_searchbar != null && et_searchbar.getText() != null && !et_searchbar.getText().toString().trim().equals("")) {
			// The endpoint is the domain string followed by the path string, both from resources.
			String url = getResources().getString(R.string.thing_domain) + getResources().getString(R.string.net_search);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phonenum", et_searchbar.getText().toString()));
			AsyncCommit commit = new AsyncCommit(this, url, params) {

				@Override
				protected boolean getResult(String result) throws IOException {
					// getResult always returns true; the search outcome travels only through
					// searchSuccess, tip and foundContact.
					CommonResolve<Contact> resolve = new CommonResolve<Contact>(result, Contact.class);
					searchSuccess = resolve.mStatus;
					tip = resolve.tipMsg;
					if (searchSuccess) {
						foundContact = resolve.entity;
					}
					return true;
				}

				@Override
				protected void dismissRelativeLayout() {

				}
			};
			commit.submit();
			commit.setOnResultListener(new OnResultListener() {

				@Override
				public void onSuccess() {
					if (searchSuccess) {
						fillData(foundContact);
					} else {
						Tst.showShort(getApplicationContext(), "未找到该联系人");
					}

				}
			});
		} else {
			Toast.makeText(this, "填写手机号", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Clears before adding, so the list never holds more than the latest found contact.
	 */
	private void fillData(Contact c) {
		mList.clear();
		mList.add(c);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Takes a View so it can serve as a click handler, and applies the same checks as the list row
	 * tap.
	 */
	public void addContact(View view) {
		if(foundContact!=null){
			if(foundContact.getPhonenumber().equals(mAppPreferences.getAccount())){
				Tst.showShort(getApplicationContext(), R.string.add_contact_err_tip);
			}else{
				addContacts();
			}
		}
	}

	/**
	 * Callers check foundContact for null first, because its number and name are read below. The
	 * user id is turned into a string by concatenation.
	 */
	private void addContacts() {
		mDialog.show();
		String url = getResources().getString(R.string.thing_domain) + getResources().getString(R.string.net_add_contact);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", mUserInfo.getUserid() + ""));
		params.add(new BasicNameValuePair("phonenum", foundContact.getPhonenumber()));
		params.add(new BasicNameValuePair("name", foundContact.getContactname()));

		AsyncCommit commit = new AsyncCommit(this, url, params) {

			@Override
			protected boolean getResult(String result) throws IOException {
				ResolveBaseData resolve = new ResolveBaseData(result);
				addSuccess = resolve.mStatus;
				addTipMsg = resolve.tipMsg;
				return true;
			}

			@Override
			protected void dismissRelativeLayout() {
				// Checked first so the dialog is only dismissed while it is actually on screen.
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		};
		commit.submit();
		commit.setOnResultListener(new OnResultListener() {

			@Override
			public void onSuccess() {
				// The server's tip is shown whether or not the add worked; only success sets
				// RESULT_OK for the starting activity and closes this one.
				Tst.showShort(getApplicationContext(), addTipMsg);
				if (addSuccess) {
					AddContactActivity.this.setResult(RESULT_OK);
					AddContactActivity.this.finish();
				}
			}
		});
	}

}
