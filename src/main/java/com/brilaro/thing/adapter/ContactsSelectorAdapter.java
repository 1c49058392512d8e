/*
 * Shows a flat list of contacts, each with avatar, name and a check box, and records which are
 * checked. Checking a box sets the contact's on/off flag and adds its user id to the public
 * chaosongIDs list; unchecking clears the flag and removes that id. getView restores each box from
 * the contact's flag while the listener is detached, so rebinding a recycled row changes no
 * selection.
 */
package com.brilaro.thing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilaro.thing.R;
import com.brilaro.thing.entity.Contact;
import com.brilaro.thing.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactsSelectorAdapter extends BaseAdapter {
		
		private List<Contact> datas;
		private Context context;
		private LayoutInflater layoutInflater;

		
		/**
		 * User ids in the order they were checked. The remove call passes an Integer object, so
		 * List.remove(Object) removes the first equal value rather than treating the id as an
		 * index.
		 */
		public List<Integer> chaosongIDs=new ArrayList<Integer>();
				/**
				 * One listener serves every row; it finds the contact from the check box's tag,
				 * which getView sets on each bind.
				 */
				private CompoundButton.OnCheckedChangeListener onCheckedChange = new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						try {
							if(isChecked){
								   ((Contact)buttonView.getTag()).setOn_off(true);
								   chaosongIDs.add(Integer.valueOf(((Contact)buttonView.getTag()).getUserid()));
							}else{
								   ((Contact)buttonView.getTag()).setOn_off(false);
								   chaosongIDs.remove(Integer.valueOf(((Contact)buttonView.getTag()).getUserid()));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				
				public ContactsSelectorAdapter(Context context, List<Contact> data) {
					this.datas = data;
					this.context = context;
					// Looked up once and reused for every row.
					layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				
				
				@Override
				public int getCount() {
					return datas.size();
				}

				@Override
				public Object getItem(int position) {
					return datas.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ItemHolder holder = null;
					Contact contact =(Contact) getItem(position);
					
					if (convertView == null) {
						holder = new ItemHolder();
						// Inflated with no parent, so the root layout params from the resource are
						// not applied.
						convertView=layoutInflater.inflate(R.xml.contacts_selector_child, null);
						holder.avatar=(ImageView) convertView.findViewById(R.id.avatar);
						holder.tv_assistor_name = (TextView) convertView.findViewById(R.id.tv_assistor_name);
						holder.checked = (CheckBox) convertView.findViewById(R.id.checked); 
						convertView.setTag(holder);
					} else {
						holder = (ItemHolder) convertView.getTag();
					}
					
					holder.tv_assistor_name.setTag(contact);
					String name=contact.getContactname();
					String imgurl = contact.getImageulr();
					holder.tv_assistor_name.setText(name);
					holder.checked.setVisibility(View.VISIBLE);
					// detach the listener so restoring state of a recycled row does not touch the previous contact
					holder.checked.setOnCheckedChangeListener(null);
					holder.checked.setChecked(contact.isOn_off());
					// The tag is set before the listener is attached again, so the first callback
					// for this row already sees this row's contact.
					holder.checked.setTag(contact);
					holder.checked.setOnCheckedChangeListener(onCheckedChange);
					
					ImageUtil.setImage(context, name, imgurl, holder.avatar);
					return convertView;
				}
				
				private class ItemHolder {
					ImageView avatar;
					TextView tv_assistor_name;
					CheckBox checked;
				}
				
}
