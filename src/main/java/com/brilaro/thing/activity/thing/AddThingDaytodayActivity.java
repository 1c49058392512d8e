/*
 * Builds a new to-do item from a form (content, execute, remind and end date-times, a repeat
 * choice, a place label, images and cooperators) and posts it to the server. The title-bar confirm
 * button checks the content and calls upLoadFile. upLoadFile sends the shared image list one file
 * at a time through fileupload and the handler, adding each returned URL to attachments; only when
 * that list is empty does submitData post the form. On a successful reply it stores a local
 * reminder, saves the chosen cooperators as local contacts, clears the shared selection lists in
 * SelectedCooperatorEntity and returns to the home screen. Images and cooperators are kept in that
 * singleton, so this screen reads them back in onActivityResult and onResume, while a Baidu
 * location client fills the place field.
 */
package com.brilaro.thing.activity.thing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.brilaro.thing.GlobalConstant;
import com.brilaro.thing.R;
import com.brilaro.thing.activity.BaseActivity;
import com.brilaro.thing.activity.HomeFragmentActivity;
import com.brilaro.thing.adapter.ContactsSelectorAdapter;
import com.brilaro.thing.cache.ApplicationData;
import com.brilaro.thing.db.dao.NoticeDao;
import com.brilaro.thing.db.dao.UserDao;
import com.brilaro.thing.entity.Attachment;
import com.brilaro.thing.entity.Contact;
import com.brilaro.thing.entity.ImageEntity;
import com.brilaro.thing.entity.Notice;
import com.brilaro.thing.entity.ResultEntity;
import com.brilaro.thing.entity.SelectContactor;
import com.brilaro.thing.entity.SelectedCooperatorEntity;
import com.brilaro.thing.entity.thing.Entity;
import com.brilaro.thing.utils.AsyncCommit;
import com.brilaro.thing.utils.DateUtil;
import com.brilaro.thing.utils.FileUtil;
import com.brilaro.thing.utils.HttpFileUpload;
import com.brilaro.thing.view.imageselector.ImageSelectorActivity;
import com.brilaro.thing.view.popupwindow.DatePickerView;
import com.brilaro.thing.view.popupwindow.PopupWindowCommon;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

public class AddThingDaytodayActivity extends BaseActivity implements GlobalConstant{
	private ListView lv_assistor;
	private ContactsSelectorAdapter contactsSelectorAdapter;
	private ProgressDialog progressDialog;
	private RelativeLayout rl_assistor;
	private DatePickerView datePickerView;
	private LinearLayout ll_executetime;// 执行时间
	private LinearLayout ll_warntime;// 提醒时间
	private LinearLayout ll_endtime;// 结束时间
	private LinearLayout ll_repeat;
	private LinearLayout ll_addimage;// 添加图片
	private LinearLayout ll_addassistor;// 添加协作人
	private LinearLayout ll_area;
	private TextView tv_executedate;// 执行日期
	private TextView tv_executetime;// 执行时间
	private TextView tv_warndate;
	private TextView tv_warntime;
	private TextView tv_enddate;
	private TextView tv_endtime;
	private TextView tv_repeat;
	private TextView tv_place;//地点
	private TextView tv_back;
	private TextView tv_middle;
	private TextView tv_right;
	private HorizontalScrollView scrollview_image;
	private LinearLayout selected_image_layout;
	private LinearLayout selected_assistor;
	private EditText et_content;
	private ResultEntity entity;
	/**
	 * Item being built: submitData fills its dates, place and attachments, a successful reply sets
	 * its id, and it goes back to the caller as the "result" extra.
	 */
	private Entity e;// 待办的实体类
	/**
	 * Item type read from the launching intent. Values 1 to 4 choose the title in fillData, and
	 * the value is sent unchanged as typeid.
	 */
	private int addtype;
	private final int assistorRequestCode = 0x24d;
	private List<Contact> assistors;
	/**
	 * Cooperators converted for the associaters parameter. submitData clears and rebuilds it on
	 * each attempt, so a retry after a failed request does not send duplicate entries.
	 */
	private List<SelectContactor> jsonContactor = new ArrayList<SelectContactor>();
	private StringBuilder checkedAssistorName;
	private List<Integer> checkedids;
	/**
	 * Cooperators shown as chips. showAssisitor replaces it with the shared selection on every
	 * onResume, and submitData and insertFrequentContact read it.
	 */
	private List<Contact> checkedAssistors = new ArrayList<Contact>();
	/**
	 * Attachment records for images already uploaded. The upload worker adds to it, and submitData
	 * serializes it into the attachmentlist parameter.
	 */
	private List<Attachment> attachments;
	/**
	 * Repeat-choice popup; initPopupWindow creates a new one each time the repeat row is tapped.
	 */
	private PopupWindow popupWindow = null;
	private RelativeLayout rl_top;
	private ImageView waitview;
	private TextView wait_tv;
	private Animation animation;
	private RelativeLayout relative_layout;
	private PopupWindowCommon popupWindowCommon;
	/**
	 * Request codes that let onActivityResult tell gallery results from camera results.
	 */
	private final int intent_photoGallery = 9669;
	private final int intent_camera = 9779;
	/**
	 * Target file for the camera picture. It is set when the camera option is chosen and read
	 * again in onActivityResult to write the bitmap and register the path.
	 */
	private String imagePath;
	private ImageLoader imageLoader;
	private ProgressDialog mProgressDialog;
	/**
	 * Image paths waiting to be uploaded, held in the shared singleton. The gallery branch of
	 * onActivityResult rebuilds the thumbnails from it, the camera branch and ImgOnclick add and
	 * remove entries, and upLoadFile drains it from the head.
	 */
	private List<ImageEntity> checkedList = SelectedCooperatorEntity
			.getInstance().getSelectedImages();
	/**
	 * Address-book reply parsed in getResult and kept here so onSuccess can read it afterwards.
	 */
	JSONObject bookaddressJson;
	@Override protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_thing_daytoday);
		findViewByID();//界面控件初实化
		// getExtras() is dereferenced directly, so the launching intent must carry extras with an
		// "addtype" int. A missing key yields 0, which leaves the title unset.
		addtype=this.getIntent().getExtras().getInt("addtype");
		
		datePickerView=new DatePickerView(this);
		e=new Entity();
		attachments = new ArrayList<Attachment>();
		imageLoader = ImageLoader.getInstance();
		// Bitmaps held in the memory cache are limited to 70 by 70, which is enough for the
		// 100-pixel thumbnail views.
		imageLoader.init(new ImageLoaderConfiguration.Builder(this).memoryCacheExtraOptions(70, 70).build());
		//初实化百度地图
		if(mBMapManager==null){
			initEngineManager(this);
		}
		//获取当前位置
		achieveCurrentPosition();
		
		// Blocking dialog for the submit chain. dismissRelativeLayout of the submit request closes
		// it, and so does the handler when an image upload fails.
		mProgressDialog=new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage(getResources().getString(R.string.submit_data));
		
		// Defaults have to be written before any picker runs, because the date and time callbacks
		// compare against the text already in the other fields.
		fillData();//显示控件上的一些默认值
		// Empties the shared image list so images chosen for an earlier item are neither shown nor
		// uploaded with this one.
		checkedList.clear();
	}
	@Override protected void onResume(){
		super.onResume();
		// AddCooperatorActivity is opened with plain startActivity, so its selections reach this
		// screen only through the shared list re-read here on each resume.
		showAssisitor();
	}
	/**界面控件初实化**/
	private void findViewByID(){
		rl_top =(RelativeLayout)findViewById(R.id.rl_top);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_back.setVisibility(View.VISIBLE);
		tv_middle.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.VISIBLE);
		tv_back.setText(getResources().getString(R.string.back));
		tv_right.setText(getResources().getString(R.string.complete));
		selected_image_layout = (LinearLayout) findViewById(R.id.selected_image_layout);
		selected_assistor = (LinearLayout) findViewById(R.id.selected_assistor);	
		scrollview_image = (HorizontalScrollView) findViewById(R.id.scrollview_image);	
		ll_addimage=(LinearLayout)findViewById(R.id.ll_addimage);
		ll_addassistor=(LinearLayout)findViewById(R.id.ll_addassistor);
		ll_area=(LinearLayout)findViewById(R.id.ll_area);
		ll_repeat=(LinearLayout)findViewById(R.id.ll_repeat);
		ll_executetime=(LinearLayout) findViewById(R.id.ll_executetime);
		ll_warntime=(LinearLayout) findViewById(R.id.ll_warntime);
		ll_endtime=(LinearLayout) findViewById(R.id.ll_endtime);
		
		tv_executedate=(TextView) findViewById(R.id.tv_executedate);
		tv_executetime=(TextView) findViewById(R.id.tv_executetime);
		tv_warndate=(TextView) findViewById(R.id.tv_warndate);
		tv_warntime=(TextView) findViewById(R.id.tv_warntime);
		tv_enddate=(TextView) findViewById(R.id.tv_enddate);
		tv_endtime=(TextView) findViewById(R.id.tv_endtime);
		et_content=(EditText) findViewById(R.id.et_content);
		relative_layout = (RelativeLayout) findViewById(R.id.relative_layout);
		rl_assistor = (RelativeLayout) findViewById(R.id.rl_assistor);
		lv_assistor = (ListView) findViewById(R.id.lv_assistor);
		tv_place = (TextView) findViewById(R.id.tv_place);
		tv_repeat = (TextView) findViewById(R.id.tv_repeat);
		waitview = (ImageView) findViewById(R.id.waitview);
		wait_tv = (TextView) findViewById(R.id.wait_tv);
		animation = AnimationUtils.loadAnimation(this, R.anim.wait);
		relative_layout = (RelativeLayout) findViewById(R.id.relative_layout);
		// The overlay consumes every touch while it is visible, so controls under it cannot be
		// used until loadAssistor's request finishes and hides it.
		relative_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event){
				return true;
			}
		});
		// Listeners are attached only after every view field is assigned, because the shared
		// clickListener switches on view ids.
		trussUpClick();
	}
	private void trussUpClick(){
		tv_back.setOnClickListener(clickListener);
		tv_right.setOnClickListener(clickListener);
		ll_addimage.setOnClickListener(clickListener);
		ll_addassistor.setOnClickListener(clickListener);
		ll_area.setOnClickListener(clickListener);
		ll_repeat.setOnClickListener(clickListener);
		tv_executedate.setOnClickListener(clickListener);
		tv_warndate.setOnClickListener(clickListener);
		tv_enddate.setOnClickListener(clickListener);
		tv_executetime.setOnClickListener(clickListener);
		tv_warntime.setOnClickListener(clickListener);
		tv_endtime.setOnClickListener(clickListener);
		rl_assistor.setOnClickListener(clickListener);
	}
	/**显示控件上的一些默认值**/
	private void fillData(){
		// Execute, remind and end all start at the same current date and time, so they satisfy the
		// execute ≤ remind ≤ end order that the picker callbacks clamp toward.
		tv_executedate.setText(datePickerView.currentDate());
		tv_executetime.setText(datePickerView.currentTime());
		tv_warndate.setText(datePickerView.currentDate());
		tv_warntime.setText(datePickerView.currentTime());
		tv_enddate.setText(datePickerView.currentDate());
		tv_endtime.setText(datePickerView.currentTime());
		tv_repeat.setText(getResources().getString(R.string.nay));
		// The title depends on addtype: 1 is work, 2 is day-to-day, 3 is private, 4 is tourism,
		// and any other value leaves the title text unchanged.
		switch(addtype){
			case 1:
				tv_middle.setText(getResources().getString(R.string.add_thing_work));
			break;
			case 2:
				tv_middle.setText(getResources().getString(R.string.add_thing_daytoday));
			break;
			case 3:
				tv_middle.setText(getResources().getString(R.string.add_thing_private));
			break;
			case 4:
				tv_middle.setText(getResources().getString(R.string.add_thing_tourism));
			break;
			default:
			break;
		}
	}
	/** 上传图片附件 **/
	private void upLoadFile(){
		// Images go up one at a time. The head of checkedList is sent here, and the handler
		// removes it and calls back into this method after each upload that returned a URL, so
		// submitData runs only once the shared list is empty. A failed image stays queued for
		// the next submit. The list is drained in the process.
		if(checkedList!=null&&checkedList.size()>0){
			fileupload(checkedList.get(0).getIndetify());
		}else{
			submitData();
		}
	}
	private void submitData(){
		// Seconds are appended so that, for example, "09:30" becomes "09:30:00" after the date.
		// This matches the "yyyy-MM-dd HH:mm:ss" pattern calculateSurplusTimes parses, so the
		// picker text must read as yyyy-MM-dd and HH:mm.
		e.setStartdate(tv_executedate.getText().toString().trim()+" "+tv_executetime.getText().toString().trim()+":00");
		e.setReminddate(tv_warndate.getText().toString().trim()+" "+tv_warntime.getText().toString().trim()+":00");
		e.setEnddate(tv_enddate.getText().toString().trim()+" "+tv_endtime.getText().toString().trim()+":00");
		if(tv_place.getText().toString()!=null) {
			e.setPlace(tv_place.getText().toString());
		}
		e.setPlace(tv_place.getText().toString());
		// The entity gets the same list that the upload worker filled, so its attachments are
		// exactly the files uploaded in this chain.
		e.setAttachments(attachments);
		
		ObjectMapper om=new ObjectMapper();
		// If serializing attachments throws, the parameter keeps this empty JSON array.
		String json="[]";
		String url = getResources().getString(R.string.thing_domain) + getResources().getString(R.string.add_thing);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The server receives the signed-in user id, the item type, the content, three timestamps
		// (the end time sent twice, as EndTime and FinishTime) and the place text.
		params.add(new BasicNameValuePair("UsersID", ApplicationData.getUserInfoInstance().getUserid()+""));
		params.add(new BasicNameValuePair("typeid", addtype + ""));
		params.add(new BasicNameValuePair("type", "6"));
		params.add(new BasicNameValuePair("content", et_content.getText().toString()));
		params.add(new BasicNameValuePair("IsResult", "0"));
		params.add(new BasicNameValuePair("ExecutionTime", e.getStartdate()));
		params.add(new BasicNameValuePair("ReminderTime", e.getReminddate()));
		params.add(new BasicNameValuePair("EndTime", e.getEnddate()));
		params.add(new BasicNameValuePair("FinishTime", e.getEnddate()));
		params.add(new BasicNameValuePair("Address", tv_place.getText().toString().trim()));
		// IsRepeat is "0" only when the label is exactly "否"; any other label text sends "1".
		if(tv_repeat.getText().toString().equals("否")){
			params.add(new BasicNameValuePair("IsRepeat", "0"));
		}else{
			params.add(new BasicNameValuePair("IsRepeat", "1"));
		}
		params.add(new BasicNameValuePair("RepeatType", tv_repeat.getText().toString()));
		// SurplusTimes is the number of whole repeat periods between execute and end, worked out
		// from the same strings sent above.
		params.add(new BasicNameValuePair("SurplusTimes", calculateSurplusTimes(e.getStartdate(),e.getEnddate(),tv_repeat.getText().toString())+""));
		
		try {
			json=om.writeValueAsString(attachments);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		params.add(new BasicNameValuePair("attachmentlist", json));
		try{
			jsonContactor.clear();
			// A contact with source "1" is sent with flag "0", and one with source "0" is sent
			// with flag "1". Contacts with any other source are left out of associaters.
			for(Contact c:checkedAssistors){
			if("1".equals(c.getSource())){
					jsonContactor.add(new SelectContactor(c.getUserid(),"0", c.getPhonenumber(),c.getUsername()));
				}else if("0".equals(c.getSource())){
					jsonContactor.add(new SelectContactor(c.getUserid(),"1", c.getPhonenumber(),c.getUsername()));
				}
			}
			json=om.writeValueAsString(jsonContactor);
		}catch(IOException e1){
			e1.printStackTrace();
		}
		params.add(new BasicNameValuePair("associaters", json));
		AsyncCommit commit=new AsyncCommit(this, url, params){
			
			@Override
			protected boolean getResult(String result) throws IOException{
				try {
					boolean isSuccess = false;
					JSONObject resultJson = new JSONObject(result);
					JSONObject state = resultJson.getJSONObject("state");
					String success = state.getString("success");
					description = state.getString("description");
					JSONObject datas = resultJson.getJSONObject("datas");
					String id = datas.getString("id");
					// Only success "1" marks the item as stored: it takes the server id and starts
					// out not completed.
					if("1".equals(success)){
						e.setId(id);
						e.setIsCompleted("0");
						isSuccess = true;
					}
					return isSuccess;
 				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}
			
			// Closes the submit dialog when the request ends, whatever the outcome.
			@Override protected void dismissRelativeLayout(){
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
			}
		};
		commit.submit();
		commit.setOnResultListener(new AsyncCommit.OnResultListener(){				
			@Override
			public void onSuccess(){
				// The notice and contact inserts must run before the shared selection lists below
				// are cleared. insertFrequentContact also must come after the associaters list was
				// built, because it replaces the "1" and "0" source codes with display labels.
				saveNotice();
				insertFrequentContact();
				// Clears every shared selection list so the next add screen starts with no
				// cooperators carried over.
				if(ApplicationData.isNotEmptyList(SelectedCooperatorEntity
						.getInstance().getCooperators())){
					SelectedCooperatorEntity
					.getInstance().getCooperators().clear();
				}
				if(ApplicationData.isNotEmptyList(SelectedCooperatorEntity
						.getInstance().getFrequentContactList())){
					SelectedCooperatorEntity
					.getInstance().getFrequentContactList().clear();
				}
				if(ApplicationData.isNotEmptyList(SelectedCooperatorEntity
						.getInstance().getList2())){
					SelectedCooperatorEntity
					.getInstance().getList2().clear();
				}
				if(ApplicationData.isNotEmptyList(SelectedCooperatorEntity
						.getInstance().getLocalContactList())){
					SelectedCooperatorEntity
					.getInstance().getLocalContactList().clear();
				}
				if(ApplicationData.isNotEmptyList(SelectedCooperatorEntity
						.getInstance().getThingContactList())){
					SelectedCooperatorEntity
					.getInstance().getThingContactList().clear();
				}
				if(ApplicationData.isNotEmptyList(SelectedCooperatorEntity
						.getInstance().getLocalContactList2())){
					SelectedCooperatorEntity
					.getInstance().getLocalContactList2().clear();
				}
				Intent intent = new Intent(AddThingDaytodayActivity.this,HomeFragmentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The caller gets result code 555 with the saved entity. The home screen is then
				// started with CLEAR_TOP, which removes any activities above an existing home
				// instance.
				setResult(555, new Intent().putExtra("result", e));
				finish();
				startActivity(intent);
			}

		});
	}
	private void insertFrequentContact(){

		// Each cooperator is stamped with the current time and stored under the current account.
		// Source codes "1" and "0" are first replaced by the phone and in-app address-book labels;
		// other values are stored as they are.
		if(ApplicationData.isNotEmptyList(checkedAssistors)){
			UserDao userDao = new UserDao(this);
			for(Contact contact: checkedAssistors){
				contact.setDate(System.currentTimeMillis());
				if(StringUtils.isNotEmpty(contact.getSource())){
					if("1".equals(contact.getSource())){
						contact.setSource(getResources().getString(R.string.phone_addressbook));
					}else if("0".equals(contact.getSource())){
						contact.setSource(getResources().getString(R.string.thing_addressbook));
					}
				}
				
				userDao.insert(contact,mAppPreferences.getAccount());
			}
			
		}
	}
	/**
	 * Fetches the user's address book and, on success, fills the assistor list adapter. If the
	 * list is empty or cannot be parsed, a "no data" toast is shown; if the server reports
	 * failure, its description is shown.
	 */
	private void loadAssistor(){
		String url = getResources().getString(R.string.thing_domain) + getResources().getString(R.string.bookaddress);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", ApplicationData.getUserInfoInstance().getUserid() + ""));
		AsyncCommit commit=new AsyncCommit(this, url, params){
			@Override
			protected boolean getResult(String result) throws IOException{
				try{
					// A JSONObject constructor never returns null, so any parseable reply counts
					// as success here, and the state check is left to onSuccess.
					bookaddressJson= new JSONObject(result);
					if(bookaddressJson!=null){
						return true;
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				return false;
			}

			@Override protected void dismissRelativeLayout(){
				relative_layout.setVisibility(View.GONE);
				waitview.setVisibility(View.GONE);
				waitview.clearAnimation();
			}
		};
		commit.submit();
		commit.setOnResultListener(new AsyncCommit.OnResultListener(){				
			@Override
			public void onSuccess(){
				try {
					JSONObject state = bookaddressJson.getJSONObject("state");
					String success = state.getString("success");
					description = state.getString("description");
					if("1".equals(success)){
						String datasjson = bookaddressJson.getString("datas");
						ObjectMapper om=new ObjectMapper();
						try{
							// The datas field is read as a string and then bound to Contact
							// objects with Jackson, so it must hold a JSON array of contact
							// objects.
							assistors=om.readValue(datasjson, new TypeReference<ArrayList<Contact>>(){
							});
							if(assistors!=null&&assistors.size()>0){
								contactsSelectorAdapter = new ContactsSelectorAdapter(AddThingDaytodayActivity.this, assistors);
								lv_assistor.setAdapter(contactsSelectorAdapter);
								
							}else{
								Toast.makeText(AddThingDaytodayActivity.this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
							}
						}catch(Exception e){
							e.printStackTrace();
							Toast.makeText(AddThingDaytodayActivity.this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(AddThingDaytodayActivity.this, description, Toast.LENGTH_SHORT).show();
					}
				}catch(JSONException e){
					e.printStackTrace();
					Toast.makeText(AddThingDaytodayActivity.this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Server message from the last reply's state.description; loadAssistor shows it when success
	 * is not "1".
	 */
	String description="";
	/**
	 * Stores a local reminder at the item's reminder time, under the id the server gave the item.
	 */
	private void saveNotice(){
		Notice notice = new Notice();
		// The reminder id is the server id parsed as an int, so that id must be decimal integer
		// text or parseInt throws.
		notice.setNotice_id(Integer.parseInt(e.getId()));
		notice.setDatetime(e.getReminddate());
		// State 0 marks a reminder that has not fired yet, to be raised at the remind date-time.
		notice.setState(0);// 未提醒
		notice.setSource("");
		NoticeDao noticeDao=new NoticeDao(getApplicationContext());
		noticeDao.insert(notice);
	}
	/** 计算剩余次数 **/
	private int calculateSurplusTimes(String executionTime, String endTime, String repeatType){
		// Result is 0 when either time is null or the repeat label matches none of the five cases.
		int result = 0;
		if(executionTime != null && endTime != null){
			// Both strings are converted to epoch milliseconds with the seconds pattern that
			// submitData builds.
			long ex = DateUtil.timeMill(executionTime, "yyyy-MM-dd HH:mm:ss");
			long en = DateUtil.timeMill(endTime, "yyyy-MM-dd HH:mm:ss");
			if(repeatType.equals("否")){
				result = 0;
			}else if(repeatType.equals("日")){
				// Each period uses integer division, so partial periods are dropped. For example,
				// an end 10 days and 5 hours after execute gives 10 for "日" and 1 for "周" (about
				// 10.03 days divided by 7).
				result = (int) ((en - ex) / (1000L * 60L * 60L * 24L));
			}else if(repeatType.equals("周")){
				result = (int) ((en - ex) / (1000L * 60L * 60L * 24L * 7L));
			}else if(repeatType.equals("月")){
				// A month is counted as exactly 30 days and a year as 365 days, so an end 31 days
				// later gives 1 month and 0 years.
				result = (int) ((en - ex) / (1000L * 60L * 60L * 24L * 30L));
			}else if(repeatType.equals("年")){
				result = (int) ((en - ex) / (1000L * 60L * 60L * 24L * 365L));
			}
		}
		return result;
	}
	
	private void fileupload(final String path){

		// The upload runs on the shared executor, and results reach the main thread only through
		// handler messages. attachments is appended from this worker thread before the message
		// that lets the main thread read it.
		ApplicationData.getExecutorService().submit(new Runnable(){
			public void run(){
				
				HttpFileUpload http = new HttpFileUpload(AddThingDaytodayActivity.this);
				try{
					String result = http.file_Transmission(path);
					// When file_Transmission returns null the upload counts as failed.
					if(result != null) {
						JSONObject json = new JSONObject(result);
						// getString throws when the reply has no url key. That lands in a catch
						// below, so the upload counts as failed.
						String url = json.getString("url");
						if(url != null) {
							// The attachment name is derived from the returned URL. The success
							// message carries the local path so the handler removes only the
							// matching head entry.
							attachments.add(new Attachment("88", FileUtil.getFileUtil().fileUriToFileName(url), "1", url));
							handler.obtainMessage(thread_status_code.SUCCESS, path).sendToTarget();
							Log.e("com.brilaro.thing.activity.thing.AddThingDaytodayActivity.fileupload()", url);
						}else{
							handler.obtainMessage(thread_status_code.HTTPFALL).sendToTarget();
						}
					}else{
						handler.obtainMessage(thread_status_code.HTTPFALL).sendToTarget();
					}
				}catch(ClientProtocolException e){
					e.printStackTrace();
					handler.obtainMessage(thread_status_code.HTTPFALL).sendToTarget();
				}catch(ParseException e){
					e.printStackTrace();
					handler.obtainMessage(thread_status_code.HTTPFALL).sendToTarget();
				}catch(Exception e){
					e.printStackTrace();
					handler.obtainMessage(thread_status_code.HTTPFALL).sendToTarget();
				}
			}
		});
	}

	/**
	 * The popup is built once and then reused. Its upper choice opens the in-app gallery selector,
	 * and its lower choice creates a timestamp-named cache file and opens the camera for it.
	 */
	protected void showPopupWindow(){
		if(popupWindowCommon==null){
			popupWindowCommon=new PopupWindowCommon(this, getResources().getString(R.string.photo_album), getResources().getString(R.string.take_picture), new PopupWindowCommon.OperateInterface(){
				
				@Override public void upOperate(){
					// 相册
					Intent intent = new Intent();
					intent.setClass(AddThingDaytodayActivity.this, ImageSelectorActivity.class);
					startActivityForResult(intent, intent_photoGallery);
				}
				
				@Override public void downOperate(){
					imagePath = FileUtil.getFileUtil().create_file_cache(DateUtil.getCurDateStr("yyyyMMddHHmmss") + ".jpeg");
					// If the cache file cannot be created, the camera is not opened and imagePath
					// stays null.
					if(imagePath != null){
						invokeLocationCamera(intent_camera, imagePath);// 照片时调用系统相机程序
					}
				}
				});
		}
		// The popup is anchored under the title bar.
		popupWindowCommon.showAsDropDown(rl_top);
	}
	/**
	 * Runs for every result code, including a cancel, so returning from the gallery always
	 * rebuilds the thumbnails from the current shared list.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Thumbnails are 100 by 100 pixels with 5-pixel margins on every side, cropped to fill.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
		params.setMargins(5, 5, 5, 5);
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.stub_image).showImageForEmptyUri(R.drawable.image_for_empty_url).cacheInMemory().cacheOnDisc().build();
		switch(requestCode){
			case intent_photoGallery:
				if(checkedList != null){
					// Existing thumbnails are removed first, because the loop re-adds one view for
					// each entry in the list.
					selected_image_layout.removeAllViews();
					ImageView imageView;
					for(ImageEntity image : checkedList){
						imageView = new ImageView(AddThingDaytodayActivity.this);
						imageView.setLayoutParams(params);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView.setAlpha(100f);
						// Each thumbnail carries its own path, so tapping it removes both the view
						// and the matching list entry.
						imageView.setOnClickListener(new ImgOnclick(image.getIndetify()));
						loadImage(image.getIndetify(), imageView, options);
					}
				}
			break;
			case intent_camera:
				try{
					// Reads the bitmap from the "data" extra. If data or its extras are null, the
					// outer catch skips this result and nothing is added to the upload list.
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					if(bitmap != null){
						ImageView imageView = new ImageView(AddThingDaytodayActivity.this);
						imageView.setLayoutParams(params);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView.setAlpha(100f);
						imageView.setOnClickListener(new ImgOnclick(imagePath));
						File file = new File(imagePath);
						FileOutputStream outStream = null;
						try{
							outStream = new FileOutputStream(file);
							// Written as JPEG at quality 100 to the file chosen before the camera
							// opened, so the uploader later reads this file and not the in-memory
							// bitmap.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
						}catch(FileNotFoundException e){
							e.printStackTrace();
						}finally{
							try{
								outStream.flush();
								outStream.close();
							}catch(IOException e){
								e.printStackTrace();
							}
						}
						loadImage(imagePath, imageView, options);
						ImageEntity tempEntity = new ImageEntity(); 
						tempEntity.setIndetify(imagePath);
						// Registering the path adds the camera picture to the upload queue beside
						// the gallery picks.
						checkedList.add(tempEntity);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			break;
		}
	}
	
	private void loadImage(String path, final ImageView imageView, DisplayImageOptions options){
		imageLoader.displayImage("file://" + path, imageView, options, new SimpleImageLoadingListener(){
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
				Animation anim = AnimationUtils.loadAnimation(AddThingDaytodayActivity.this, R.anim.fade_in);
				imageView.setAnimation(anim);
				anim.start();
			}
		});
		selected_image_layout.addView(imageView);
	}
	
	@Override protected void onStop(){
		if(imageLoader!=null){
			// Stops pending image loads while the screen is hidden.
			imageLoader.stop();
		}
		super.onStop();
	}
	@Override protected void onDestroy(){
		if(mLocationClient!=null){
			// Stops location updates so the client does not keep running after the screen is gone.
			mLocationClient.stop();
		}
		super.onDestroy();
	}
	private void achieveCurrentPosition(){
		// Creates the location client with GPS enabled, gcj02 coordinates, full address data and
		// network-first priority, and requests a new fix every 30000 ms. Each fix overwrites the
		// place field.
		mLocationClient=new LocationClient(this);
		LocationClientOption option=new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("gcj02");
		option.setScanSpan(30000);
		option.setAddrType("all");
		option.setPriority(LocationClientOption.NetWorkFirst);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		mLocationClient.registerLocationListener(new BDLocationListener()
		{

			public void onReceiveLocation(BDLocation location)
			{

				if (location != null)
				{
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}

					StringBuffer sb = new StringBuffer(256);

					// A GPS fix writes only speed and satellite count, and a network fix writes
					// the address string. Any other fix type leaves the buffer empty, which clears
					// the place field.
					if (location.getLocType() == BDLocation.TypeGpsLocation)
					{// GPS定位结果
						sb.append(location.getSpeed());// 速度
						sb.append(location.getSatelliteNumber());// 获取卫星数

					}
					else if (location.getLocType() == BDLocation.TypeNetWorkLocation)
					{// 网络定位结果
						sb.append(location.getAddrStr());// 当前详细地址信息描述
					}
					tv_place.setText(sb.toString());
				}
			}

			@Override
			public void onReceivePoi(BDLocation location)
			{
				
			}

		});
	}
	/**初实化百度地图**/
	public void initEngineManager(Context context){
		// The manager is created once and initialized with a key and a listener. If init returns
		// false, a long toast is shown and the screen otherwise goes on.
		if(mBMapManager==null){
			mBMapManager=new BMapManager(context);
		}
		if(!mBMapManager.init("YOUR_BAIDU_MAP_KEY", new MyGeneralListener())){
			Toast.makeText(getApplicationContext(), "BMapManager  初始化错误!",Toast.LENGTH_LONG).show();
		}
	}
	private LocationClient mLocationClient=null;
	private BMapManager mBMapManager=null;
	class MyGeneralListener implements MKGeneralListener{
		@Override
		public void onGetNetworkState(int iError){
			// Network-state codes 2 and 3 produce toasts, and permission code 300 is logged; other
			// codes are ignored.
			if(iError==2){
				Toast.makeText(AddThingDaytodayActivity.this,"您的网络出错啦！", Toast.LENGTH_LONG).show();
			}else if(iError==3){
				Toast.makeText(AddThingDaytodayActivity.this, "输入正确的检索条件！", Toast.LENGTH_LONG).show();
			}
		}
		@Override
		public void onGetPermissionState(int iError){
			if(iError==300){
				Log.e("map", "permissio denied. check your app key");
			}
		}
	}
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// The handler is created with the activity, so this runs on the main thread. The first
			// code drops the uploaded image (msg.obj is its path) from the head of the queue, unless
			// it was removed meanwhile, and re-enters upLoadFile for the next one; the second
			// closes the progress dialog and shows a toast, so after it no further image is sent
			// and nothing is submitted until upLoadFile is called again.
			switch(msg.what){
				case thread_status_code.SUCCESS:
					if(ApplicationData.isNotEmptyList(checkedList)&&checkedList.get(0).getIndetify().equals(msg.obj)){
						checkedList.remove(0);
					}
					upLoadFile();
				break;
				case thread_status_code.HTTPFALL:
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
					Toast.makeText(AddThingDaytodayActivity.this,getResources().getString(R.string.uploadimagefail), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	private void initPopupWindow(){
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// The popup fills the screen, is focusable and has a transparent background, so touches
		// outside its rows can dismiss it and it receives key events.
		View view = layoutInflater.inflate(R.xml.repeat, null);
		RelativeLayout rl_nay=(RelativeLayout)view.findViewById(R.id.rl_nay);
		RelativeLayout rl_day=(RelativeLayout)view.findViewById(R.id.rl_day);
		RelativeLayout rl_week=(RelativeLayout)view.findViewById(R.id.rl_week);
		RelativeLayout rl_month=(RelativeLayout)view.findViewById(R.id.rl_month);
		RelativeLayout rl_year=(RelativeLayout)view.findViewById(R.id.rl_year);
		RelativeLayout dialog_rl=(RelativeLayout)view.findViewById(R.id.dialog_rl);
		rl_nay.setOnClickListener(clickListener);
		rl_day.setOnClickListener(clickListener);
		rl_week.setOnClickListener(clickListener);
		rl_month.setOnClickListener(clickListener);
		rl_year.setOnClickListener(clickListener);
		dialog_rl.setOnClickListener(clickListener);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,true);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		view.setOnKeyListener(KeyListener);
	}
	private View.OnKeyListener KeyListener = new View.OnKeyListener(){
		// Consumes every key sent to the popup view. Back also closes the assistor panel and the
		// popup.
		@Override public boolean onKey(View view, int keyCode, KeyEvent event){
			switch(keyCode){
				case KeyEvent.KEYCODE_BACK:
					close_rl_assistor();
					if(popupWindow != null && popupWindow.isShowing()){
						popupWindow.dismiss();
					}
				break;
			}
			return true;
		}

	};
	public void closePopupWindow(){
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}
	private void close_rl_assistor(){
		// Only a visible assistor panel is hidden and read back. The shared selection lists are
		// cleared on every call, panel or not.
		if(rl_assistor != null && rl_assistor.isShown()){
			rl_assistor.setVisibility(View.GONE);
			getCheckedAssistor();
		}
		if(ApplicationData.isNotEmptyList(SelectedCooperatorEntity
				.getInstance().getCooperators())){
			SelectedCooperatorEntity
			.getInstance().getCooperators().clear();
		}
		if(ApplicationData.isNotEmptyList(SelectedCooperatorEntity
				.getInstance().getFrequentContactList())){
			SelectedCooperatorEntity
			.getInstance().getFrequentContactList().clear();
		}
		if(ApplicationData.isNotEmptyList(SelectedCooperatorEntity
				.getInstance().getList2())){
			SelectedCooperatorEntity
			.getInstance().getList2().clear();
		}
		if(ApplicationData.isNotEmptyList(SelectedCooperatorEntity
				.getInstance().getLocalContactList())){
			SelectedCooperatorEntity
			.getInstance().getLocalContactList().clear();
		}
		if(ApplicationData.isNotEmptyList(SelectedCooperatorEntity
				.getInstance().getThingContactList())){
			SelectedCooperatorEntity
			.getInstance().getThingContactList().clear();
		}
		if(ApplicationData.isNotEmptyList(SelectedCooperatorEntity
				.getInstance().getLocalContactList2())){
			SelectedCooperatorEntity
			.getInstance().getLocalContactList2().clear();
		}
	}
	private void getCheckedAssistor(){
		checkedAssistorName = new StringBuilder();
		selected_assistor.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(AddThingDaytodayActivity.this);
		// For each checked id, every contact with that user id adds a name view and its name,
		// comma-separated; for example, ids 7 then 3 give "name7,name3". assistors must already be
		// loaded once the adapter has checked ids.
		if(contactsSelectorAdapter != null && contactsSelectorAdapter.chaosongIDs != null){
			checkedids = contactsSelectorAdapter.chaosongIDs;
			if(checkedids != null && checkedids.size() > 0){
				for(Integer i : checkedids){
					for(Contact c : assistors){
						if(i.intValue()==c.getUserid()){
							View v = inflater.inflate(R.xml.mtextview, null);
							TextView itemName = (TextView) v.findViewById(R.id.textview);
							String name = c.getContactname();
							itemName.setText(name != null ? name : "");
							selected_assistor.addView(v);
							if(checkedAssistorName.length() < 1){
								checkedAssistorName.append(c.getContactname());
							}else{
								checkedAssistorName.append("," + c.getContactname());
							}
						}

					}
				}
			}
		}
	}
	private View.OnClickListener clickListener=new View.OnClickListener(){

		@Override public void onClick(View v){
			switch(v.getId()){
				case R.id.dialog_rl:
					closePopupWindow();
				break;
				case R.id.rl_nay:
					closePopupWindow();
					tv_repeat.setText(getResources().getString(R.string.nay));
				break;
				case R.id.rl_day:
					closePopupWindow();
					tv_repeat.setText(getResources().getString(R.string.day));
				break;
				case R.id.rl_week:
					closePopupWindow();
					tv_repeat.setText(getResources().getString(R.string.week));
				break;
				case R.id.rl_month:
					closePopupWindow();
					tv_repeat.setText(getResources().getString(R.string.month));
				break;
				case R.id.rl_year:
					closePopupWindow();
					tv_repeat.setText(getResources().getString(R.string.year));
				break;
				case R.id.rl_assistor:
					close_rl_assistor();
				break;
				case R.id.ll_addimage:
					hideKeyboard(et_content);
					showPopupWindow();
				break;
				case R.id.ll_addassistor:
					hideKeyboard(et_content);
					Intent intent = new Intent();
					intent.setClass(AddThingDaytodayActivity.this, AddCooperatorActivity.class);
					AddThingDaytodayActivity.this.overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
					startActivity(intent);
				break;
				case R.id.ll_repeat:
					hideKeyboard(et_content);
					initPopupWindow();
					popupWindow.showAsDropDown(rl_top);
				break;
				case R.id.tv_executedate:
					// Picking an execute date copies it into the remind and end dates too, so the
					// three dates stay equal until each is changed on its own.
					datePickerView.datePicker(new DatePickerView.DatePickerViewCallBack(){

						@Override public void setDatePicker(String datePicker){
							tv_executedate.setText(datePicker);
							tv_warndate.setText(datePicker);
							tv_enddate.setText(datePicker);
						}
						});
				break;
				case R.id.tv_executetime:
					// Picking an execute time likewise copies it into the remind and end times.
					datePickerView.timePicker(new DatePickerView.TimePickerViewCallBack(){

						@Override public void setTimePicker(String timePicker){
							tv_executetime.setText(timePicker);
							tv_warntime.setText(timePicker);
							tv_endtime.setText(timePicker);
						}

					});
				break;
				case R.id.tv_warndate:
					datePickerView.datePicker(new DatePickerView.DatePickerViewCallBack(){
						@Override public void setDatePicker(String datePicker){
							// Date and time texts are joined and compared as strings, so this
							// relies on their lexical order matching time order. A remind before
							// execute snaps to execute's date and time, a remind after end snaps
							// to end's date and time, and otherwise only the date is taken.
							String ex = tv_executedate.getText().toString() + tv_executetime.getText().toString();
							String wa = datePicker + tv_warntime.getText().toString();
							String en = tv_enddate.getText().toString() + tv_endtime.getText().toString();
							if(wa.compareTo(ex) < 0){
								tv_warndate.setText(tv_executedate.getText().toString());
								tv_warntime.setText(tv_executetime.getText().toString());
							}else if(wa.compareTo(en) > 0){
								tv_warndate.setText(tv_enddate.getText().toString());
								tv_warntime.setText(tv_endtime.getText().toString());
							}else{
								tv_warndate.setText(datePicker);
							}
						}

					});
				break;
				case R.id.tv_warntime:
					datePickerView.timePicker(new DatePickerView.TimePickerViewCallBack(){
						@Override public void setTimePicker(String timePicker){
							// On the execute day, a time earlier than execute becomes the execute
							// time and returns at once. Otherwise the end check below runs: with
							// execute 09:00, end 18:00 and all on one day, picking 20:00 is first
							// set and then clamped to 18:00.
							if(tv_executedate.getText().toString().equals(tv_warndate.getText().toString())){
								if(tv_executetime.getText().toString().compareTo(timePicker) > 0){
									tv_warntime.setText(tv_executetime.getText().toString());
									return;
								}else{
									tv_warntime.setText(timePicker);
								}
							}else{
								if(tv_executedate.getText().toString().compareTo(tv_warndate.getText().toString()) < 0){
									tv_warntime.setText(timePicker);
								}
							}
							if(tv_warndate.getText().toString().equals(tv_enddate.getText().toString())){
								if(timePicker.compareTo(tv_endtime.getText().toString()) > 0){
									tv_warntime.setText(tv_endtime.getText().toString());
								}else{
									tv_warntime.setText(timePicker);
								}
							}else{
								if(tv_enddate.getText().toString().compareTo(tv_warndate.getText().toString()) > 0){
									tv_warntime.setText(timePicker);
								}
							}
						}

					});
				break;
				case R.id.tv_enddate:
					datePickerView.datePicker(new DatePickerView.DatePickerViewCallBack(){
						@Override public void setDatePicker(String datePicker){

							// If the picked end is before execute, the end fields take execute's
							// date and time. Remind is then compared with the picked end: when
							// remind is later it moves to the end fields' current values, and
							// otherwise the picked date is written to the end date.
							String ex = tv_executedate.getText().toString() + tv_executetime.getText().toString();
							String wa = tv_warndate.getText().toString() + tv_warntime.getText().toString();
							String en = datePicker + tv_endtime.getText().toString();

							if(ex.compareTo(en) > 0){
								tv_enddate.setText(tv_executedate.getText().toString());
								tv_endtime.setText(tv_executetime.getText().toString());
							}else{
								tv_enddate.setText(datePicker);
							}
							if(wa.compareTo(en) > 0){
								tv_warndate.setText(tv_enddate.getText().toString());
								tv_warntime.setText(tv_endtime.getText().toString());
							}else{
								tv_enddate.setText(datePicker);
							}
						}

					});
				break;
				case R.id.tv_endtime:
					datePickerView.timePicker(new DatePickerView.TimePickerViewCallBack(){
						@Override public void setTimePicker(String timePicker){
							// On the execute day, an end time earlier than execute becomes the
							// execute time; on any other day the picked time is used as it is.
							if(tv_executedate.getText().toString().equals(tv_enddate.getText().toString())){
								if(tv_executetime.getText().toString().compareTo(timePicker) > 0){
									tv_endtime.setText(tv_executetime.getText().toString());
								}else{
									tv_endtime.setText(timePicker);
								}
							}else{
								tv_endtime.setText(timePicker);
							}
						}

					});
				break;
				case R.id.tv_back:
					// Clears the shared cooperator selections before leaving so they do not carry
					// into the next add screen.
					close_rl_assistor();
					finish();
				break;
				case R.id.tv_right:
					hideKeyboard(et_content);
					
					// Blank content stops here, before the dialog or any upload starts, and shows
					// a prompt toast.
					if(et_content.getText() == null||et_content.getText().toString().trim().equals("")){
						Toast.makeText(AddThingDaytodayActivity.this, getResources().getString(R.string.content), Toast.LENGTH_SHORT).show();
						return;
					}
					e.setContent(et_content.getText().toString().trim());
					mProgressDialog.show();
					// Starts the chain: each queued image is uploaded in turn, and submitData runs
					// only after all of them succeed.
					upLoadFile();
				break;
			}
		}
	};
	/**
	 * Click handler for one thumbnail: it removes the clicked view and every queued entry whose
	 * path equals the one it was built with.
	 */
	class ImgOnclick implements View.OnClickListener{
		String filepath;

		public ImgOnclick(String path){
			this.filepath = path;
		}

		@Override public void onClick(View v){
			selected_image_layout.removeView(v);
			if(ApplicationData.isNotEmptyList(checkedList)){
				for( int i = 0; i < checkedList.size(); i++ ){
					if(checkedList.get(i).getIndetify().equals(filepath)){
						checkedList.remove(i);
					}
				}
			}
		}

	}
	private void showAssisitor(){
		// Chips are rebuilt from the shared cooperator list on every resume, using each contact's
		// username.
		checkedAssistors=SelectedCooperatorEntity.getInstance().getCooperators();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		selected_assistor.removeAllViews();
		for(Contact c:checkedAssistors){
		TextView tv = new TextView(this);
		lp.setMargins(5, 5, 5, 5);
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(getResources().getColor(R.color.common_text_color));
		tv.setBackgroundResource(R.drawable.shape_contact_list_item_avatar);
		
		final String name = c.getUsername();
		if(name!=null){
			tv.setText(name);
		}
		selected_assistor.addView(tv);
		tv.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v){
				// Removing a chip drops the contact from the selection. Entries in the frequent,
				// local and in-app lists with the same source and phone number are switched off so
				// their screens show them unchecked. Each non-empty list requires its adapter in
				// the singleton to be set, since notifyDataSetChanged is called on it.
				checkedAssistors.remove(c);
				selected_assistor.removeView(v);
				if(SelectedCooperatorEntity.getInstance().getFrequentContactList()!=null&&SelectedCooperatorEntity.getInstance().getFrequentContactList().size()>0){
					for(int j=0;j<SelectedCooperatorEntity.getInstance().getFrequentContactList().size();j++){
						if(SelectedCooperatorEntity.getInstance().getFrequentContactList().get(j).getSource().equals(c.getSource())&&SelectedCooperatorEntity.getInstance().getFrequentContactList().get(j).getPhonenumber().equals(c.getPhonenumber())){
							SelectedCooperatorEntity.getInstance().getFrequentContactList().get(j).setOn_off(false);
						}
					}
					SelectedCooperatorEntity.getInstance().getAssociaterAdapter().notifyDataSetChanged();
				}
				if(SelectedCooperatorEntity.getInstance().getLocalContactList()!=null&&SelectedCooperatorEntity.getInstance().getLocalContactList().size()>0){
					for(int j=0;j<SelectedCooperatorEntity.getInstance().getLocalContactList().size();j++){
						for(int k=0;k<SelectedCooperatorEntity.getInstance().getLocalContactList().get(j).getList().size();k++){
							if(SelectedCooperatorEntity.getInstance().getLocalContactList().get(j).getList().get(k).getSource().equals(c.getSource())
						&&SelectedCooperatorEntity.getInstance().getLocalContactList().get(j).getList().get(k).getPhonenumber().equals(c.getPhonenumber())){
								SelectedCooperatorEntity.getInstance().getLocalContactList().get(j).getList().get(k).setOn_off(false);
							}
						}
					}
					SelectedCooperatorEntity.getInstance().getLocalContactAdapter().notifyDataSetChanged();
				}
				if(SelectedCooperatorEntity.getInstance().getThingContactList()!=null&&SelectedCooperatorEntity.getInstance().getThingContactList().size()>0){
					for(int j=0;j<SelectedCooperatorEntity.getInstance().getThingContactList().size();j++){
						for(int k=0;k<SelectedCooperatorEntity.getInstance().getThingContactList().get(j).getList().size();k++){
							if(SelectedCooperatorEntity.getInstance().getThingContactList().get(j).getList().get(k).getSource().equals(c.getSource())
						&&SelectedCooperatorEntity.getInstance().getThingContactList().get(j).getList().get(k).getPhonenumber().equals(c.getPhonenumber())){
								SelectedCooperatorEntity.getInstance().getThingContactList().get(j).getList().get(k).setOn_off(false);
							}
						}
					}
					SelectedCooperatorEntity.getInstance().getThingContactAdapter().notifyDataSetChanged();
				}
			}
		});
		}
	}
}
