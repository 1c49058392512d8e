/*
 * Shows the current user's things as an expandable list with one group per date, loaded from a
 * remote list endpoint. onCreate reads the account and menu categories, onCreateView builds the
 * views, the floating add menu and the adapters and starts a full load, and onResume rebuilds the
 * menu on later resumes and reloads pending notices from the local database. Pull down sends the
 * first group's date and prepends the result, pull up sends the last group's date and appends it,
 * and rows named by pending notices are flagged after each merge. Swipe delete and complete post
 * to a second endpoint through MyAsyncTask, which edits the list, clears the row's stored notice
 * and updates the notice badge on the host activity; results from the add screen and incoming push
 * notices feed the same list.
 */
package com.brilaro.thing.activity.thing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.brilaro.thing.R;
import com.brilaro.thing.activity.HomeFragmentActivity;
import com.brilaro.thing.adapter.thing.ThingListAdapter2;
import com.brilaro.thing.cache.ApplicationData;
import com.brilaro.thing.common.AppPreferences;
import com.brilaro.thing.db.dao.NoticePushDao;
import com.brilaro.thing.db.dao.ThingDao;
import com.brilaro.thing.entity.NoticePushEntity;
import com.brilaro.thing.entity.thing.Entity;
import com.brilaro.thing.entity.thing.ThingEntity;
import com.brilaro.thing.utils.AsyncCommit;
import com.brilaro.thing.utils.FramentInterface;
import com.brilaro.thing.utils.HttpPostUtil2;
import com.brilaro.thing.utils.MyGestureListener;
import com.brilaro.thing.utils.NetworkMonitorUtil;
import com.brilaro.thing.view.floatgroup.FloatingGroupExpandableListView;
import com.brilaro.thing.view.floatgroup.PullToRefreshFloatGroupExpandableListView;
import com.brilaro.thing.view.floatgroup.WrapperExpandableListAdapter;
import com.brilaro.thing.view.userdefined_menu.RayMenu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class ThingFragment extends Fragment implements FramentInterface,StatusChanged{

	/**
	 * Root view from the latest onCreateView; onResume passes it to initMenu to rebuild the
	 * floating menu on that view.
	 */
	private View parentView;

	/*--------------------------------------------
	 * 描述：下拉刷新控件与列表控件
	 *--------------------------------------------*/
	private PullToRefreshFloatGroupExpandableListView mPullRefreshListView;
	private FloatingGroupExpandableListView actualListView;
	/*--------------------------------------------
	 * 描述：无网络提示控件
	 *--------------------------------------------*/
	private TextView tv_networkmonitor;
	
	/*--------------------------------------------
	 * 描述：菜单控件
	 *--------------------------------------------*/
	private ImageView iv_right;
	private TextView tv_middle;
	private TextView tv_right;
	private RelativeLayout rl_all_thing_fragment;
	
	/*--------------------------------------------
	 * 描述：创建右边滚动菜单
	 *--------------------------------------------*/
	private RayMenu rayMenu;
	/**
	 * Category icon ids read from preferences in onCreate and again on later resumes; matching
	 * compares them with ITEM_DRAWABLES by resource id, so only ids from that array lead to extra
	 * menu items.
	 */
	private int[] item_menu;
	/**
	 * The four category icons; each resource id also becomes the menu item's view id and a case
	 * label in initMenu's click switch, which maps them in this order to addtype 1, 2, 3 and 4.
	 */
	private int[] ITEM_DRAWABLES = { R.drawable.thingfragment_work_ico, R.drawable.thingfragment_daytoday_ico,
            R.drawable.thingfragment_private_ico, R.drawable.thingfragment_tourism_ico };
	/**
	 * Icons actually placed in the menu, rebuilt by matching each time item_menu is read.
	 */
	private int[] ITEM_CACHE ;
	/**
	 * Stays false until the first onResume; onResume uses it to skip the rebuild right after
	 * onCreateView has built the menu, and initMenu uses it to decide whether old items must be
	 * removed.
	 */
	private boolean inFirst = false;
	/**
	 * Sent with startActivityForResult from the menu; onActivityResult never checks it and reacts
	 * to resultCode 555 alone.
	 */
	private final int requestCode = 666;
	
	/*--------------------------------------------
	 * 描述：没有数据、数据未获取成功页面显示内容
	 *--------------------------------------------*/
	private RelativeLayout data_null;

	/**--------------------------------------------
	 * 描述：事务参数
	 ********************************************/
	private ThingDao thingDao;
	/**
	 * Date groups shown by the list; created empty in onCreateView, handed to ThingListAdapter2,
	 * and afterwards changed in place by addAll, add, clear and remove, followed by notifying both
	 * adapters.
	 */
	private List<ThingEntity> list;
	private NoticePushDao noticePushDao;
	/**
	 * Pending notices; replaced from the database on every resume, extended by onResultShow, and
	 * matched against child ids by getData's success handler to flag rows.
	 */
	private List<NoticePushEntity> noticeList;
	private String url;
	private String commitUrl;
	private String account;
	/**
	 * Request parameters shared by getData and MyAsyncTask.doInBackground; each rebuilds it before
	 * posting.
	 */
	private List<NameValuePair> params;
	/**
	 * Anchor date sent as datetime: today on creation, moved to the first or last group's date by
	 * the pull handlers, reset to today by onResultShow.
	 */
	private String date;
	private Intent intent;
	private FramentInterface framentInterface;
	/**
	 * Batch parsed from the latest getData response, written in getResult and merged into list by
	 * onSuccess.
	 */
	private List<ThingEntity> thingEntitys;
	String json = "";

	/**
	 * Set to "deleted" or "completed" just before a MyAsyncTask starts; its onPostExecute reads
	 * whatever value the field holds when it runs.
	 */
	String type;
	/*-----------------------------------------------------------------
	 * 描述：获取当前时间
	 *----------------------------------------------------------------*/
	String currentDate = "";
	/*-----------------------------------------------------------------
	 * 描述：首次加载之后，滚动到当前日期
	 *----------------------------------------------------------------*/
	private boolean setSelection = true;
	/*-----------------------------------------------------------------
	 * 描述：显示等待
	 *----------------------------------------------------------------*/
	private RelativeLayout relative_layout;
	private ImageView waitview;
	private Animation animation;
	private TextView wait_tv;
	/*--------------------------------------------
	 * 描述：右上角按钮的旋转动画
	 *--------------------------------------------*/
	private Animation rotate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noticePushDao = new NoticePushDao(getActivity());
		account = AppPreferences.getInstance(getActivity()).getAccount();
		noticeList = new ArrayList<NoticePushEntity>();
		/*-----------------------------------------------------------------
		 * 描述：保存动画菜单列表项
		 *----------------------------------------------------------------*/
		item_menu = AppPreferences.getInstance(getActivity()).getCategorySet();
		// item_menu must be read first, since matching builds ITEM_CACHE from it and initMenu in
		// onCreateView reads ITEM_CACHE.
		matching();
		thingDao = new ThingDao(getActivity());
		// Keeps the first onResume from rebuilding the menu and keeps the first initMenu from
		// calling deleteItem.
		inFirst = false;
	}
	
	/*-----------------------------------------------------------------
	* 描述：收起右侧展开的菜单
	*----------------------------------------------------------------*/
	public void hideRayMenu() {
		// rayMenu is only set by initMenu, so this must not run before initMenu. It acts on the
		// menu of this fragment's most recently built view.
		if(rayMenu.getmRayLayout().isExpanded()){
			rayMenu.clearAinimation(rayMenu.getmRayLayout());
			rayMenu.requestLayout();
			rayMenu.getmHintView().startAnimation(rayMenu.reduction());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only resumes after the first re-read the categories and rebuild the menu, so changes to
		// the category preference show without recreating the view.
		if(inFirst){
			item_menu = AppPreferences.getInstance(getActivity()).getCategorySet();
			matching();
			/*-----------------------------------------------------------------
			* 描述：创建右边滚动菜单
			*----------------------------------------------------------------*/
			initMenu(parentView);
		}else{
			inFirst = true;
		}
		// Runs on every resume, so noticeList reflects the database before the next load flags
		// rows.
		getlocalNotice();
	}

	/**
	 * Builds ITEM_CACHE: the first two icons always come first, then each icon of ITEM_DRAWABLES
	 * that occurs in item_menu, in ITEM_DRAWABLES order. Example: item_menu holding the tourism
	 * and private icons gives work, daytoday, private, tourism. An icon is added once per matching
	 * entry, so the first two appear again if item_menu holds them.
	 */
	private void matching(){
		List<Integer> cache = new ArrayList<Integer>();
		cache.add(ITEM_DRAWABLES[0]);
		cache.add(ITEM_DRAWABLES[1]);
		for(int i = 0;i < ITEM_DRAWABLES.length;i++){
			for(int j = 0;j < item_menu.length;j++){
				if(ITEM_DRAWABLES[i] == item_menu[j]){
					cache.add(ITEM_DRAWABLES[i]);
				}
			}
		}
		// Copies the boxed list into the int array that initMenu iterates.
		ITEM_CACHE = new int[cache.size()];
		for(int i = 0;i < cache.size();i++){
			ITEM_CACHE[i] = cache.get(i);
		}
	}
	/*-----------------------------------------------------------------
	* 描述：初始化数据
	*----------------------------------------------------------------*/
	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_thing, container, false);

		list = new ArrayList<ThingEntity>();
		/*----------------------------------------------------------------------------------------
		 * 描述：获取当前日期
		 *****************************************************************************************/
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date nDate = new Date();
		// date and currentDate start equal; date moves with paging, while currentDate stays fixed
		// as the group to expand after the first full load.
		date = format.format(nDate);
		currentDate = format.format(nDate);
		// Both endpoints share the thing_domain prefix; url serves the paged list query and
		// commitUrl the delete and complete operations.
		url = getResources().getString(R.string.thing_domain)+getResources().getString(R.string.query_thing_list);
		commitUrl = getResources().getString(R.string.thing_domain)+ getResources().getString(R.string.thing_operations);

		// Order matters: views must be found before initMenu, initMenu must set rayMenu before
		// setListener hands it to MyGestureListener and before getData makes it visible, and
		// initView must set the overlay views that getData shows.
		findViewByID(parentView);
		
		/*-----------------------------------------------------------------
		* 描述：创建右边滚动菜单
		*----------------------------------------------------------------*/
		initMenu(parentView);
		initView(parentView);
		
		// setListener creates the adapters, so it must precede getData, whose success handler
		// notifies them.
		setListener();
		getData("0", date);
		/*--------------------------------------------
		 * 描述：右上角按钮的旋转动画
		 *--------------------------------------------*/
		rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);  
		
		/*------------------------------------------------------------------------------------------
		 * 描述：网络状态检测
		 */
		if(NetworkMonitorUtil.getNetworkState(getActivity())==NetworkMonitorUtil.NONE){
			// The banner reflects only the state at build time; later changes arrive through
			// abnormalTransfermsg and normalTransfermsg.
			tv_networkmonitor.setVisibility(View.VISIBLE);
		}else{
			tv_networkmonitor.setVisibility(View.GONE);
		}
		
		return parentView;
	}
	
	/*-----------------------------------------------------------------
	* 描述：加载等待
	*----------------------------------------------------------------*/
	private void initView(View parentView) {
		/*--------------------------------------------
		 * 描述：获取界面控件
		 *--------------------------------------------*/
		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.wait);  
		wait_tv = (TextView)parentView.findViewById(R.id.wait_tv);
		waitview = (ImageView)parentView.findViewById(R.id.waitview);
		relative_layout = (RelativeLayout)parentView.findViewById(R.id.relative_layout);
		// Returning true consumes every touch on the overlay, so while it is visible the list
		// underneath gets no input.
		relative_layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/*-----------------------------------------------------------------
	 * 描述：获取数据
	 *----------------------------------------------------------------*/
	private void getData(final String refreshType,String date){
		// rayMenu is set by initMenu, so getData cannot run before the view is built.
		rayMenu.setVisibility(View.VISIBLE);
		// Only type "0", the first load or a full reload, shows the blocking overlay; pull types
		// "1" and "2" rely on the pull indicator.
		if("0".equals(refreshType)){
			relative_layout.setVisibility(View.VISIBLE);
			wait_tv.setText("加载中");
			waitview.setVisibility(View.VISIBLE);
			waitview.startAnimation(animation);
		}
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", String.valueOf(ApplicationData.getUserInfoInstance().getUserid())));
		params.add(new BasicNameValuePair("datetime", date));
		params.add(new BasicNameValuePair("refreshtype", refreshType));
		AsyncCommit asyncCommit = new AsyncCommit(getActivity(), url, params){
			@Override
			protected boolean getResult(String result) throws IOException {
				String tem = result;
				// Cuts the array out of the raw response text instead of parsing the whole object.
				// Example: {"state":{"success":"1"},"datas":[{...}]} becomes [{...}]} after the
				// marker, and dropping everything from the last brace leaves [{...}] for Jackson.
				tem = StringUtils.substringAfter(tem, "\"},\"datas\":");
				json = StringUtils.substringBeforeLast(tem, "}");
				
				ObjectMapper om = new ObjectMapper();
				// readValue throws IOException on text that is not a ThingEntity array, so true is
				// returned only after a successful parse.
				thingEntitys = om.readValue(json, new TypeReference<ArrayList<ThingEntity>>(){});
				return true;
			}
			@Override
			protected void dismissRelativeLayout() {
				// Hides the overlay and ends the pull indicator together, so the same callback
				// serves the full load and both pull directions.
				relative_layout.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();	
			}
		};
		asyncCommit.submit();
		
		asyncCommit.setOnResultListener(new AsyncCommit.OnResultListener() {
			
			@Override
			public void onSuccess() {
				// A null or empty batch leaves list unchanged. Type "1" inserts the batch before
				// the existing groups and type "2" appends it; type "0" and an empty list append
				// as well. Example: groups A, B plus batch X, Y give X, Y, A, B for type 1 and A,
				// B, X, Y for type 2.
				if(thingEntitys != null && thingEntitys.size() > 0){
					
					if(list != null && list.size() > 0){
						if("1".equals(refreshType)){
							list.addAll(0, thingEntitys);
						}else if("2".equals(refreshType)){
							list.addAll(list.size(),thingEntitys);
						}else{
							list.addAll(thingEntitys);
						}
					}else{
						list.addAll(thingEntitys);
					}
				}

				/*-----------------------------------------------------------------
				 * 描述：添加首页提醒
				 *----------------------------------------------------------------*/
				if(ApplicationData.isNotEmptyList(noticeList)){
					// Flags each child whose id equals a pending notice's relevant id and marks
					// its group with a tip; this loop only sets flags, clearing happens in the
					// child click and MyAsyncTask paths.
					for(int i = 0;i < noticeList.size();i++){
						if(ApplicationData.isNotEmptyList(list)){
							for(int j = 0;j < list.size();j++){
								for(int k = 0;k < list.get(j).getEntitys().size();k++){
									if(noticeList.get(i).getNotice_relevantid().equals(list.get(j).getEntitys().get(k).getId())){
										list.get(j).getEntitys().get(k).setOn_off(true);
										list.get(j).setTip(true);
									}
								}
							}
						}
					}
				}
				
				
				
				// The wrapper adapter is built around thingListAdapter, so both are notified after
				// the change.
				thingListAdapter.notifyDataSetChanged();	
				wrapperAdapter.notifyDataSetChanged();
				// Runs only for the first type "0" result: setSelection is then cleared, so later
				// reloads from onResultShow do not expand or scroll again.
				if("0".equals(refreshType) && setSelection){
					if(list != null && list.size() > 0){
						for(int i=0;i<list.size();i++){
							// Each group dated today is expanded and selected; expanding one
							// triggers the expand listener, which collapses the others.
							if(currentDate.equals(list.get(i).getDate())){
								actualListView.expandGroup(i);
								actualListView.setSelection(i);
							}
						}
					}
					setSelection = false;
				}
			}
		});
	}
	
	/*-----------------------------------------------------------------
	* 描述：控件事件监听
	*----------------------------------------------------------------*/
	private void setListener(){
		// Paging is anchored on the list's edges: pull down sends the first group's date with type
		// 1, pull up sends the last group's date with type 2. With an empty list date keeps its
		// previous value, initially today.
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<FloatingGroupExpandableListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<FloatingGroupExpandableListView> refreshView) {
				if(list != null && list.size() > 0){
					if(thingListAdapter.getGroup(0) != null)
						date = ((ThingEntity)thingListAdapter.getGroup(0)).getDate();
				}
				getData("1", date);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<FloatingGroupExpandableListView> refreshView) {
				if(list != null && list.size() > 0){
					int count = thingListAdapter.getGroupCount();
					if(count > 0){
						if(thingListAdapter.getGroup(count-1) != null)
							date = ((ThingEntity)thingListAdapter.getGroup(count-1)).getDate();						
					}
				}
				getData("2", date);
			}
		});
		
		mPullRefreshListView.setOnPullEventListener(new OnPullEventListener<FloatingGroupExpandableListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<FloatingGroupExpandableListView> refreshView, State state, Mode direction) {
				// Formatted from the current time but written as the last-updated label only when
				// the state is REFRESHING, while every pull event closes the floating menu.
				String label = DateUtils.formatDateTime(
						ApplicationData.getAppContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				switch (state) {
				case REFRESHING:
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					break;
				default:
					break;
				}
				/*--------------------------------------------
				 * 描述：关闭右侧出现的悬浮菜单
				 *--------------------------------------------*/
				hideRayMenu();
			}
		});
		
		/******************
		 * 描述：为列表绑定adapter
		 */
		
		thingListAdapter = new ThingListAdapter2((HomeFragmentActivity)getActivity(), list);

		// Wraps ThingListAdapter2 for the floating-group list; actualListView is given the
		// wrapper, not the inner adapter.
		wrapperAdapter = new WrapperExpandableListAdapter(thingListAdapter);

		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnGroupCollapseListener(new OnGroupCollapseListener(){

			@Override
			public void onGroupCollapse(int groupPosition) {
				// Records the collapse on the group, then closes the menu and makes it visible.
				list.get(groupPosition).setOpenChild(false);
				
				/*--------------------------------------------
				 * 描述：关闭右侧出现的悬浮菜单
				 *--------------------------------------------*/
				hideRayMenu();
				rayMenu.setVisibility(View.VISIBLE);
			}
		});
		actualListView.setOnGroupExpandListener(new OnGroupExpandListener() {
				public void onGroupExpand(int groupPosition) {
						// Collapses every other group, so at most one group stays expanded.
						for(int i=0; i<list.size(); i++){
							if(groupPosition != i){
								actualListView.collapseGroup(i);
							}
						}
						/**
						 * 描述：将展开的父项滚动到顶部
						 */
						actualListView.setSelectionAfterHeaderView();
						// Places the expanded group at the top edge of the list with offset 0.
						actualListView.setSelectionFromTop(groupPosition, 0);
						/*--------------------------------------------
						 * 描述：关闭右侧出现的悬浮菜单
						 *--------------------------------------------*/
						hideRayMenu();
				}
			});
		/**********************************
		 * 描述：子项的选择事件监听
		 */
		actualListView.setOnChildClickListener(new OnChildClickListener() {
				// The row view is cast to SwipeLayout, so child rows must be built as SwipeLayout;
				// a tap on an open row only closes it and does not navigate.
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					/**
					 * 描述：子项已滑开时只将其关闭
					 */
					if(((SwipeLayout)v).getOpenStatus() == SwipeLayout.Status.Open){
						((SwipeLayout)v).close();
					}else{
						/*--------------------------------------------
						 * 描述：传递实体，到详细界面
						 *--------------------------------------------*/
						Entity e = list.get(groupPosition).getEntitys().get(childPosition);
						// Local intent, distinct from the intent field used by the add menu.
						Intent intent = new Intent();
						intent.setClass(getActivity(), DetailThingActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("entity", e);
						intent.putExtras(bundle);
						// The detail screen gets the Entity serialized under key "entity".
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
						/*-----------------------------------------------------------------
						 * 描述：判断是否有推送消息，如果有，则清除。
						 *----------------------------------------------------------------*/
						noticePushDao.clearNoticePushAt(e.getId(),account);
						// After the stored notice for this id is cleared, every child with the
						// same id loses its flag, across all groups.
						for(int i = 0;i < list.size();i++){
							for(int j = 0;j < list.get(i).getEntitys().size();j++){
								if(e.getId().equals(list.get(i).getEntitys().get(j).getId())){
									list.get(i).getEntitys().get(j).setOn_off(false);
								}
							}
						}
						
						// Recomputes each group's tip from its children. Example: a group whose
						// children are flagged false, true keeps its tip; one with false, false
						// loses it. temp is reset per group so one group's flag does not leak into
						// the next.
						boolean temp = false;
						for(int i = 0;i < list.size();i++){
							for(int j = 0;j < list.get(i).getEntitys().size();j++){
								if(list.get(i).getEntitys().get(j).isOn_off()){
									temp = true;
								}
							}
							list.get(i).setTip(temp);
							temp = false;
						}
						
						
						
						thingListAdapter.notifyDataSetChanged();	
						wrapperAdapter.notifyDataSetChanged();
					}
					// Returning false leaves the click unconsumed.
					return false;
				}
			});
		/**
		 * 描述：滑动菜单的删除与完成操作
		 */
		thingListAdapter.setOnSwipeListener(new ThingListAdapter2.OnSwipeListener(){
			@Override
			public void delete(Entity e) {
				// Creating the task shows the wait overlay at once on this thread, before execute.
				MyAsyncTask task = new MyAsyncTask() ;
				// type must be set before execute so onPostExecute knows which list update to
				// apply.
				type = "deleted";
				// Arguments are url, thing id and operation code: "0" for delete, "1" for
				// complete.
				task.execute(commitUrl,e.getId(),"0");
			}
			@Override
			public void complete(Entity e) {
				MyAsyncTask task = new MyAsyncTask() ;
				type = "completed";
				task.execute(commitUrl,e.getId(),"1");
			}
			@Override
			public void close() {}
			
		});
		// Null hides the default expand arrow.
		actualListView.setGroupIndicator(null);
		registerForContextMenu(actualListView);
		// Listeners are attached before the adapter is set.
		actualListView.setAdapter(wrapperAdapter);


		/*----------------------------------------------------------------------------------------
		 * 描述：触摸列表时收起菜单，并交给手势检测处理。
		 *--------------------------------------------------------------------------------------*/
		detector = new GestureDetector(getActivity(),
				new MyGestureListener(rayMenu));
		// Any touch on the list closes the floating menu first, then the gesture detector built on
		// MyGestureListener with rayMenu decides whether the event is consumed.
		actualListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideRayMenu();
				return detector.onTouchEvent(event);
			}
		});
	}

	private GestureDetector detector;

	
	float startY;
	float endY;
	/*-----------------------------------------------------------------
	* 描述：findViewById
	*----------------------------------------------------------------*/
	private void findViewByID(View parentView) {
		/*--------------------------------------------
		 * 描述：获取下拉刷新控件
		 *--------------------------------------------*/
		mPullRefreshListView = 
				(PullToRefreshFloatGroupExpandableListView)parentView.findViewById(R.id.things_listview);
		/*--------------------------------------------
		 * 描述：没有数据
		 *--------------------------------------------*/
		data_null = (RelativeLayout)parentView.findViewById(R.id.data_null);
		/*--------------------------------------------
		 * 描述：给列表添加空内容
		 *--------------------------------------------*/
		mPullRefreshListView.setEmptyView(data_null);
		/*--------------------------------------------
		 * 描述：顶部控件
		 *--------------------------------------------*/
		iv_right = (ImageView)parentView.findViewById(R.id.iv_right);
		tv_middle = (TextView)parentView.findViewById(R.id.tv_middle);
		tv_right = (TextView)parentView.findViewById(R.id.tv_right);
		// The header's middle and right texts are shown, with the middle one set to the list
		// title.
		tv_middle.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.VISIBLE);
		tv_middle.setText(getResources().getString(R.string.thing_list));
		/*--------------------------------------------
		 * 描述：无网络提示
		 *--------------------------------------------*/
		tv_networkmonitor = (TextView)parentView.findViewById(R.id.tv_networkmonitor);
		/*--------------------------------------------
		 * 描述：顶部菜单的功能
		 *--------------------------------------------*/
		trussUpClick();
		
		// A tap on the fragment's root layout closes the floating menu.
		rl_all_thing_fragment = (RelativeLayout)parentView.findViewById(R.id.rl_all_thing_fragment);
		rl_all_thing_fragment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/*--------------------------------------------
				 * 描述：关闭右侧出现的悬浮菜单
				 *--------------------------------------------*/
				hideRayMenu();
			}
		});
	}
	
	/**
	 * Only iv_right is wired; its click plays the rotation in clickListener.
	 */
	private void trussUpClick(){
		iv_right.setOnClickListener(clickListener);
	}
	
	/*--------------------------------------------
	 * 描述：创建右边滚动菜单
	 *--------------------------------------------*/
	private void initMenu(View parentView){
		// Looks the menu up in the given view each time, so rayMenu points at the menu of the
		// latest view passed in.
		rayMenu = (RayMenu) parentView.findViewById(R.id.ray_menu);
		final int itemCount = ITEM_CACHE.length;
		// After the first resume the menu already holds items from an earlier call, so they are
		// removed before ITEM_CACHE is added again.
		if(inFirst){
			rayMenu.deleteItem();
		}
		for(int i = 0;i < itemCount;i++){
			final ImageView item = new ImageView(getActivity());
			item.setImageResource(ITEM_CACHE[i]);
			// The drawable id doubles as the view id so the click switch can tell which category
			// was chosen.
			item.setId(ITEM_CACHE[i]);
			rayMenu.addItem(item, new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch(v.getId()){
					case R.drawable.thingfragment_work_ico:
						intent = new Intent();
						intent.setClass(getActivity(), AddThingDaytodayActivity.class);
						intent.putExtra("addtype", 1);
						// Uses the fragment's startActivityForResult, so the result is delivered
						// to this fragment's onActivityResult.
						startActivityForResult(intent, requestCode);
						getActivity().overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
						break;
					case R.drawable.thingfragment_daytoday_ico:
						intent = new Intent();
						intent.setClass(getActivity(), AddThingDaytodayActivity.class);
						intent.putExtra("addtype", 2);
						startActivityForResult(intent, requestCode);
						getActivity().overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
						break;
					case R.drawable.thingfragment_private_ico:
						intent = new Intent();
						intent.setClass(getActivity(), AddThingDaytodayActivity.class);
						intent.putExtra("addtype", 3);
						startActivityForResult(intent, requestCode);
						getActivity().overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
						break;
					case R.drawable.thingfragment_tourism_ico:
						intent = new Intent();
						intent.setClass(getActivity(), AddThingDaytodayActivity.class);
						intent.putExtra("addtype", 4);
						startActivityForResult(intent, requestCode);
						getActivity().overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
						break;
					}
				}
			});
		}		
	}
	
	/*--------------------------------------------
	 * 描述：获取宿主Activity的回调接口
	 *--------------------------------------------*/
	@Override
	public void onAttach(Activity activity) {
		// A host that is not a FramentInterface is tolerated: the ClassCastException is swallowed
		// and framentInterface keeps its previous value.
		try{
			framentInterface = (FramentInterface)activity;
		}catch(Exception e){}
		super.onAttach(activity);
	}
	
	/**
	 * Created in setListener; onActivityResult checks thingListAdapter for null to decide whether
	 * setListener must run first.
	 */
	private ThingListAdapter2 thingListAdapter;
	private WrapperExpandableListAdapter wrapperAdapter;
	
	/*********************************************
	 * 网络状态变化时显示或隐藏无网络提示
	 */
	@Override
	public void abnormalTransfermsg() {
		// tv_networkmonitor is set in onCreateView, so these callbacks need the view to exist.
		tv_networkmonitor.setVisibility(View.VISIBLE);
	}

	@Override
	public void normalTransfermsg() {
		tv_networkmonitor.setVisibility(View.GONE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 555 with data is handled; requestCode is ignored, and super is called
		// for every result.
		if(data != null){
			switch(resultCode){
			case 555:
				ThingEntity te = null;
				Entity e = (Entity)data.getSerializableExtra("result");
				String date = "";
				// Keeps the part before the first space as the group date: a startdate of form
				// yyyy-MM-dd HH:mm gives yyyy-MM-dd, and one with no space gives an empty string.
				if(e.getStartdate() != null && e.getStartdate().contains(" ")){
					date = e.getStartdate().split(" ")[0];
				}
				if(list == null){
					list = new ArrayList<ThingEntity>();
				}else{
					// Picks the group with that date; if several match, the last one wins.
					for(ThingEntity t : list){
						if(t.getDate().equals(date)){
							te = t;
						}
					}
				}
				if(te == null){
					List<Entity> entitys = new ArrayList<Entity>();
					te = new ThingEntity();
					te.setOpenChild(false);
					te.setDate(date);
					entitys.add(e);
					te.setEntitys(entitys);
					// A new group holds only this entity and is appended, then the list is sorted
					// with the new group itself as the Comparator; with an empty date the sort is
					// skipped and the group stays last.
					list.add(te);
					/*---------------------------------------------------------------------------------
					 * 描述：根据事务项排序
					 */
					if(StringUtils.isNotEmpty(date)){
						Collections.sort(list,te);
					}
				}else{
					te.getEntitys().add(e);
				}
				// If setListener never ran, it builds the adapters around list; otherwise the
				// wrapper is set again and both adapters are notified.
				if(thingListAdapter == null){
					setListener();
				}else{
					actualListView.setAdapter(wrapperAdapter);
					thingListAdapter.notifyDataSetChanged();	
					wrapperAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*-----------------------------------------------------------------
	* 描述：实时接收推送消息
	* 1.请求数据
	*----------------------------------------------------------------*/
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onResultShow(NoticePushEntity noticeEntity) {
		// Only notice types "1" and "2" act here; other types and null are ignored.
		if(noticeEntity != null && ("1".equals(noticeEntity.getNotice_type()) || "2".equals(noticeEntity.getNotice_type()))){
			// A fresh list is made whenever isNotEmptyList reports false for noticeList.
			if(!ApplicationData.isNotEmptyList(noticeList)){
				noticeList = new ArrayList<NoticePushEntity>();
			}
			noticeList.add(noticeEntity);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date nDate = new Date();
			date = format.format(nDate);
			// Clears list in place rather than replacing it, then reloads from today with type
			// "0", so the overlay shows and the success handler flags rows for the new notice.
			if(list != null && list.size() > 0){
				list.clear();
			}
			getData("0", date);
		}
	}
	
	/*-----------------------------------------------------------------
	 * 描述：查询本地未处理的事务提醒
	 *----------------------------------------------------------------*/
	private void getlocalNotice(){
		// This local DAO hides the field of the same name.
		NoticePushDao noticePushDao = new NoticePushDao(getActivity());

		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		sql.append("relativeID");
		sql.append(" from ");
		sql.append("notice_push");
		sql.append(" where ");
		sql.append("noticeType");
		sql.append(" in ('1','2')");
		sql.append(" and ");
		sql.append("noticeState");
		sql.append(" = '1' ");
		// Single quotes in the account are doubled to keep the SQL literal intact, e.g. ab'c
		// becomes 'ab''c'.
		sql.append("and identity = '"+StringUtils.replace(account, "'", "''")+"'");
		// The query result replaces noticeList outright, including entries added by onResultShow.
		noticeList = noticePushDao.queryList(sql.toString());
	}
	
	/***************
	 * 描述：查询数据库是否有提醒
	 */
	private void getlocalNotice(String type){
		// Counts rows with noticeState '1' for this account, one result row per noticeType.
		NoticePushDao noticePushDao = new NoticePushDao(getActivity());
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append("noticeType");
		sql.append(", COUNT(*) AS num from ");
		sql.append("notice_push");
		sql.append(" where ");
		sql.append("noticeState");
		sql.append(" = '1' ");
		sql.append("and identity='");
		sql.append(StringUtils.replace(account, "'", "''"));
		sql.append("'");
		sql.append(" GROUP BY ");
		sql.append(" ");
		sql.append("noticeType");
		
		// Each cursor row maps to a NoticePushEntity holding only type and count; the list goes
		// into the static ApplicationData.notices, which showLocalNotice reads.
		ApplicationData.notices = noticePushDao.queryForList(new NoticePushDao.RowMapper<NoticePushEntity>() {
			@Override
			public NoticePushEntity mapRow(Cursor cursor, int index) {
				NoticePushEntity notice = new NoticePushEntity();
				notice.setNotice_type(cursor.getString(cursor.getColumnIndex("noticeType")));
				notice.setNum(cursor.getInt(cursor.getColumnIndex("num")));
				return notice;
			}
			
		}, sql.toString(), null);
	}
	
	/*----------------------------------------------------------------
	 * 描述：在首页显示事务提醒的数量
	 *-----------------------------------------------------------------*/
	private void showLocalNotice(){
		// The host must be a HomeFragmentActivity, since its warning view is fetched by cast.
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.sway);
		// Sums counts of types 1 and 2. Example: rows (1, 2), (2, 3), (3, 5) show 5. With rows
		// present but none of type 1 or 2 the badge is left as it was; with no rows it is hidden.
		if(ApplicationData.notices != null && ApplicationData.notices.size() > 0){
			int num = 0;
			for(NoticePushEntity entity : ApplicationData.notices){
				if(entity.getNotice_type() != null &&
						(entity.getNotice_type().equals("1") || 
								entity.getNotice_type().equals("2"))){
					((HomeFragmentActivity)getActivity()).getTv_warning_thing().setVisibility(View.VISIBLE);
					((HomeFragmentActivity)getActivity()).getTv_warning_thing().startAnimation(anim);
					num += entity.getNum();
				}
			}
			// A zero sum leaves the old badge text in place.
			if(num != 0){
				((HomeFragmentActivity)getActivity()).getTv_warning_thing().setText(num+"");
			}
		}else{
			((HomeFragmentActivity)getActivity()).getTv_warning_thing().setVisibility(View.GONE);
		}
	}
	
	/*-----------------------------------------------------------------
	 * 描述：异步线程
	 *----------------------------------------------------------------*/
	private class MyAsyncTask extends AsyncTask<String, Integer, String>{
		
		/*---------------------------------------------
		 * 描述：加载中
		 *--------------------------------------------*/
		public MyAsyncTask(){
			// Runs on the thread that builds the task, showing the wait overlay before any work
			// starts.
			relative_layout.setVisibility(View.VISIBLE);
			wait_tv.setText("操作中");
			waitview.setVisibility(View.VISIBLE);
			waitview.startAnimation(animation);
		}
		
  		@Override
		protected String doInBackground(String... strs) {
			String result = "";
			
			// strs holds url, thing id and operation code, as passed to execute.
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", String.valueOf(ApplicationData.getUserInfoInstance().getUserid())));
			params.add(new BasicNameValuePair("thingsid", strs[1]));
			params.add(new BasicNameValuePair("operation",strs[2]));
			
			try {
				// The thing id is prefixed to the response so onPostExecute can recover it; if
				// post throws, result stays empty.
				result += strs[1]+HttpPostUtil2.post(strs[0], params);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Success means the response contains the state-success marker, and the text before it
			// is the id. Example: id 42 and a response starting with that marker give
			// 42{"state":{"success":"1"...}}, from which 42 is recovered.
			if(StringUtils.isNotEmpty(result) && result.contains("{\"state\":{\"success\":\"1\"")){
				String id = StringUtils.substringBefore(result, "{\"state\":{\"success\":\"1\"");
				if(StringUtils.isNotEmpty(type)){
					if("completed".equals(type)){
						for(ThingEntity thingEntiy : list){
							for(int i=0;i<thingEntiy.getEntitys().size();i++){
								if(thingEntiy.getEntitys().get(i).getId().equals(id)){
									thingEntiy.getEntitys().get(i).setIsCompleted("1");
								}
							}
						}
					}else if(StringUtils.isNotEmpty(type) && "deleted".equals(type)){
						for(int j=0;j<list.size();j++){
							for(int i=0;i<list.get(j).getEntitys().size();i++){
								if(list.get(j).getEntitys().get(i).getId().equals(id)){
									list.get(j).getEntitys().remove(i);
								}
							}
							// A group left with no children is removed from the list.
							if(list.get(j).getEntitys().size() == 0)
								list.remove(j);
						}
					}
				}
				
				// The acted-on thing loses its notice flag in every group, as in the child click
				// handler.
				for(int i = 0;i < list.size();i++){
					for(int j = 0;j < list.get(i).getEntitys().size();j++){
						if(id.equals(list.get(i).getEntitys().get(j).getId())){
							list.get(i).getEntitys().get(j).setOn_off(false);
						}
					}
				}
				
				// Tips are recomputed per group the same way as after a child click.
				boolean temp = false;
				for(int i = 0;i < list.size();i++){
					for(int j = 0;j < list.get(i).getEntitys().size();j++){
						if(list.get(i).getEntitys().get(j).isOn_off()){
							temp = true;
						}
					}
					list.get(i).setTip(temp);
					temp = false;
				}
				
				// The stored notice for the id is cleared before the recount below.
				noticePushDao.clearNoticePushAt(id, account);
				
				thingListAdapter.notifyDataSetChanged();	
				wrapperAdapter.notifyDataSetChanged();
			}
			// Runs on success and failure alike: hides the overlay, recounts notices into
			// ApplicationData.notices, then updates the badge, which must follow the recount
			// because showLocalNotice reads that field.
			waitview.clearAnimation();
			relative_layout.setVisibility(View.GONE);

			/*-----------------------------------------------------------------
			 * 描述：统计提醒数量
			 *----------------------------------------------------------------*/
			getlocalNotice("operation");
			
			/*-----------------------------------------------------------------
			 * 描述：首页提醒
			 *----------------------------------------------------------------*/
			showLocalNotice();
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * rotate is loaded in onCreateView after this listener is attached; the listener reads it only
	 * when clicked.
	 */
	private OnClickListener clickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.iv_right:
				rotate.setInterpolator(new LinearInterpolator()); 
				iv_right.startAnimation(rotate);
				break;
			}
		}
	};
	
}
