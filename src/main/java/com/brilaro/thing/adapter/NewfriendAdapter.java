/*
 * Lists contacts as swipeable rows for the swipe library's BaseSwipeAdapter, which calls
 * generateView to inflate a row and fillValues to bind it. Each row shows name and avatar plus a
 * confirm button and a reject view. Subclasses decide what accepting or rejecting does by
 * implementing onAccept and onReject.
 */
package com.brilaro.thing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.brilaro.thing.R;
import com.brilaro.thing.entity.Contact;
import com.brilaro.thing.utils.ImageUtil;

import java.util.List;

public abstract class NewfriendAdapter extends BaseSwipeAdapter{
	
	private List<Contact> list;
	private Context mContext;

	public NewfriendAdapter(Context context,List<Contact> list){
		this.list = list;
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Contact getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// The same swipe layout id is returned for every position, so every row must contain a
		// view with this id.
		return R.id.swipe;
	}
	
	@Override
	public void fillValues(int position, View convertView) {
		// Views are looked up on each bind; no holder is kept.
		final TextView t=(TextView) convertView.findViewById(R.id.tv_list_item_name);
		final ImageView iv = (ImageView) convertView.findViewById(R.id.avatar);
		final Button btn = (Button) convertView.findViewById(R.id.btn_confirm);
		final TextView tt = (TextView) convertView.findViewById(R.id.reject);
		final Contact contact =getItem(position);
		t.setText(contact.getContactname());
		ImageUtil.setImage(mContext, contact.getContactname(), contact.getImageulr(), iv);
		
		// New listeners are attached on every bind so they capture the contact now at this
		// position, not the one a recycled row showed before.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAccept(contact);
			}
		});
		tt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReject(contact);
				// Rejecting closes all open swipe rows after the callback; accepting leaves them
				// as they are.
				closeAllItems();
			}
		});
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		 View v = LayoutInflater.from(mContext).inflate(R.layout.list_contact_item, null);
		return v;
	}
	public abstract void onAccept(Contact contact);
	public abstract void onReject(Contact contact);
}
