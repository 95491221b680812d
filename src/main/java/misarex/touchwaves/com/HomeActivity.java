/*
 * Home screen that loads the user's task list and a slide banner from an encrypted HTTP endpoint
 * and shows them inside a pull-to-refresh scroll view. onCreate reads uid, token and city from the
 * "myfile" preferences, builds the views and calls listdata. listdata posts a DES-encrypted,
 * Base64-encoded request and caches the decoded tasks, slides and message count in ACache, so a
 * failed request can redraw from the cache through setValues. setValues fills the task list,
 * builds the banner pages and indicator dots, and starts the activity's own Runnable once. That
 * Runnable is the auto-scroll loop: every 3 seconds it hands a page index to picHandler, and the
 * touch and page listeners pause it or move its position.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.readystatesoftware.viewbadger.BadgeView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.afinal.simplecache.ACache;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.adapter.TaskAdapter;
import misarex.touchwaves.com.entity.TaskEntity;
import misarex.touchwaves.com.loader.ImageLoader;
import misarex.touchwaves.com.ui.MyListview;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshScrollView;
import misarex.touchwaves.com.utils.CommonDialog;
import misarex.touchwaves.com.utils.Util;

public class HomeActivity extends BaseActivity implements Runnable{
	private RadioGroup group;
	private LinearLayout layout;
	private PullToRefreshScrollView pull_show;
	private RadioButton rb_regular_sales,rb_business_promotion,rb_data_collection,rb_terminal_maintenance;
	private RelativeLayout rl_title,rl_adress,rl_message;
	private Intent intent;
	private SharedPreferences ud;
	/**
	 * uid, token and city_code are the fields sent in every listdata request; they come from the
	 * "myfile" preferences.
	 */
	private String uid,token,city_name,city_code,phone;
	/**
	 * num holds the "num1" flag read in onResume, and messages_num controls the badge shown in
	 * setValues.
	 */
	private int messages_num,num;
	private MyListview myListview;
	private JSONObject object;
	private JSONArray array,array_slide;
	private ArrayList<TaskEntity> list;
	private TaskEntity entity;
	private TextView tv_adress;
	private ImageView iv_msg,imageView;
	private BadgeView badgeView;
	private Dialog progressDialog;
	ImageLoader imageLoader;
	private Long lastUpdateTime;
	private ViewPager adv_pager;
	/**
	 * Index of the next banner page. The scroll thread advances it and the UI-thread page listener
	 * overwrites it on swipes, so it is atomic.
	 */
	private AtomicInteger what=new AtomicInteger();
	/**
	 * Runs this activity's run() loop; it is started from setValues and interrupted in onDestroy.
	 */
	private Thread thread=new Thread(this);
	/**
	 * Set by the pager touch listener on the UI thread and read by the scroll thread; while it is
	 * false the loop posts no page changes.
	 */
	private boolean isCoutinue=true;
	private ViewGroup pointgroup;//放内容指示图片
	private ImageView[] pointarr;//引导图片数组
	private ArrayList<String> list_pic;
	private ArrayList<HashMap<String, String>> list_url;
	private HashMap<String,String> map;
	private ACache mCache;
	private ArrayList<View> viewlist;
	/**
	 * picCount is set to the number of slides, and width is the display width in pixels given to
	 * each slide image.
	 */
	private int picCount = 0,width;//滚动素材总数
	/**
	 * One inner list per task, in the same order as list, where each entry maps name, color and
	 * bgColor for one label.
	 */
	private ArrayList<ArrayList<HashMap<String,String>>> list_lable;
	private ArrayList<HashMap<String,String>> list_lable_item;
	private HashMap<String,String> map_lable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		listActivity.add(this);
		ud=getSharedPreferences("myfile",MODE_PRIVATE);
		uid=ud.getString("uid", "");
		token=ud.getString("token","");
		phone=ud.getString("phone", "");
		Log.i("TAG", "phone="+phone);
		Util.version(HomeActivity.this);
		// The default of -1 makes the check below true on first launch. The key is read and
		// written with the same string, trailing space included.
		lastUpdateTime=ud.getLong("lastUpdateTime ", -1);
		Log.i("TAG", "lastUpdateTime="+lastUpdateTime+",nowtime="+System.currentTimeMillis());
		// 24*60*60*1000 = 86,400,000 ms, so the stored timestamp is replaced only once more than a
		// day has passed since it was last stored.
		if((lastUpdateTime+24*60*60*1000)<System.currentTimeMillis()){
			Log.i("TAG", "qqqqq");
			SharedPreferences.Editor editor=ud.edit();
			editor.putLong("lastUpdateTime ", System.currentTimeMillis());
			editor.commit();
		}
		pull_show=(PullToRefreshScrollView) findViewById(R.id.pull_show);
		// The inflated content is attached to the pull-to-refresh ScrollView before setViews runs,
		// so its child views can be found from the activity there.
		layout=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.home_scrollview, null);
		pull_show.getRefreshableView().addView(layout);
		pull_show.setVerticalScrollBarEnabled(false);
		// A single shared intent that the category click listener reuses; each tap overwrites its
		// "cid" extra before starting TaskActivity.
		intent=new Intent(HomeActivity.this,TaskActivity.class);
		city_code=ud.getString("city_code", "");
		mCache=ACache.get(HomeActivity.this);
		WindowManager	manager=this.getWindowManager();
		width=manager.getDefaultDisplay().getWidth();
		// Views must be bound before listdata, because its callbacks use pull_show, myListview,
		// adv_pager and badgeView, and before addListener attaches handlers to them.
		setViews();
		listdata();
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		city_code=ud.getString("city_code", "");
		// "全国" is shown both when no city name is stored and when the stored name is empty.
		city_name=ud.getString("city_name", "全国");
		num=ud.getInt("num1", -1);
		Log.i("TAG", "city_name1="+city_name);
		Log.i("TAG", "city_code="+city_code);
		if (city_name.equals("")) {
			tv_adress.setText("全国");
		}else {
			tv_adress.setText(city_name);
		}
		Log.i("TAG", "num1="+num);
		// A successful decoded reply always writes num1 = 0, so a reload here happens only after
		// other code stores 1. The default of -1 never reloads.
		if(num==1){
			listdata();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting ends the scroll loop either at its while check or through the
		// InterruptedException from sleep, which returns.
		thread.interrupt();
	}

	private void setViews(){
		group=(RadioGroup) findViewById(R.id.radioGroup1);
		rb_regular_sales=(RadioButton) findViewById(R.id.rb_regular_sales);
		rb_business_promotion=(RadioButton) findViewById(R.id.rb_business_promotion);
		rb_data_collection=(RadioButton) findViewById(R.id.rb_data_collection);
		rb_terminal_maintenance=(RadioButton) findViewById(R.id.rb_terminal_maintenance);
		rl_title=(RelativeLayout) findViewById(R.id.rl_title);
		rl_adress=(RelativeLayout) findViewById(R.id.rl_adress);
		adv_pager=(ViewPager) findViewById(R.id.adv_pager);
		pointgroup=(ViewGroup) findViewById(R.id.pointgroup);
		rl_message=(RelativeLayout) findViewById(R.id.rl_message);
		iv_msg=(ImageView) findViewById(R.id.iv_message);
		rl_title.setFocusable(true);
		rl_title.setFocusableInTouchMode(true);
		rl_title.requestFocus();
		myListview=(MyListview) findViewById(R.id.my_listview);
		myListview.setVerticalScrollBarEnabled(false);
		myListview.setFastScrollEnabled(false);
		myListview.setSelector(R.color.white);
		imageLoader=new ImageLoader(this);
		tv_adress=(TextView) findViewById(R.id.tv_adress);
		// The badge is attached to rl_message and is shown only when setValues sees messages_num >
		// 0.
		badgeView=new BadgeView(this,rl_message);
	}
	
	private void addListener(){
		pull_show.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pull-up and scroll loading are switched off on each pull-down, and
				// onPullUpToRefresh does nothing.
				pull_show.setPullLoadEnabled(false);
		        pull_show.setScrollLoadEnabled(false);
				listdata();
				// The label is stamped when the request is sent, not when the asynchronous reply
				// arrives.
				setLastUpdateTime();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				
			}
		});
		
		myListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {	
				// position indexes list, which setValues built in the same order it passed to
				// TaskAdapter.
				TaskEntity entity=list.get(position);
                String task_id=entity.getTask_id();
                String task_title=entity.getTask_title();
                int private_protect=entity.getPrivate_protect();
                // This checks MainActivity.uid, not this activity's uid field. With no uid,
                // private_protect 0 opens the detail screen, 1 opens login, and any other value
                // does nothing. With a uid, the detail screen always opens.
                if(TextUtils.isEmpty(MainActivity.uid)){
                	if(private_protect==0){
                		Intent intent=new Intent(HomeActivity.this,TaskDetailActivity.class);
                        intent.putExtra("task_id", task_id);
                        intent.putExtra("task_title", task_title);
                        startActivity(intent);
                	}else if(private_protect==1){
                		Intent intent=new Intent(HomeActivity.this,LoginActivity.class);
                		startActivity(intent);
                	}
                }else{
                	Intent intent=new Intent(HomeActivity.this,TaskDetailActivity.class);
                    intent.putExtra("task_id", task_id);
                    intent.putExtra("task_title", task_title);
                    startActivity(intent);
                }
			};			
		});
		
		adv_pager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// pause auto-scrolling while the user touches the pager
				switch (event.getAction()) {  
				case MotionEvent.ACTION_DOWN:  
				case MotionEvent.ACTION_MOVE:  
				isCoutinue = false;  
				break;  
				case MotionEvent.ACTION_UP:  
				isCoutinue = true;
				break;   
				default:  
				isCoutinue = true;  
				break;  
				} 
				// Returning false leaves the event unconsumed, so the ViewPager still handles the
				// swipe.
				return false;
			}
		});
		
		adv_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
			@Override
			public void onPageSelected(int position) {	
				// Setting what to the chosen page lets auto-scroll resume from a page the user
				// swiped to. The dot at position then gets shape_white and every other dot gets
				// shape_round.
				what.getAndSet(position);
				for (int i = 0; i < pointarr.length; i++) {
					if (i!=position) {
						pointarr[i].setBackgroundResource(R.drawable.shape_round);
					}else{
						pointarr[i].setBackgroundResource(R.drawable.shape_white);
					}
				}
					
			}			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {	
				
			}		
			@Override
			public void onPageScrollStateChanged(int arg0) {	
				
			}
		});
			
		rl_adress.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(HomeActivity.this,CityActivity.class);
				// Request code 11. A changed city takes effect in onResume, which rereads
				// city_code from preferences.
				startActivityForResult(intent, 11); 
			}
		});
		
		iv_msg.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(HomeActivity.this,MessageActivity.class);
				startActivity(intent);
			}
		});
		
		rb_business_promotion.setOnClickListener(click);
		rb_regular_sales.setOnClickListener(click);
		rb_data_collection.setOnClickListener(click);
		rb_terminal_maintenance.setOnClickListener(click);
	}
	
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pull_show.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 gives an empty string; any other time is formatted as month-day and 24-hour
	 * hour:minute in the default time zone.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}
	
	/**
	 * Each category button starts TaskActivity with its own fixed "cid" string, set on the shared
	 * intent.
	 */
	View.OnClickListener click=new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rb_regular_sales:
				intent.putExtra("cid", "1");
				startActivity(intent);
				break;
			case R.id.rb_business_promotion:
				intent.putExtra("cid", "3");
				startActivity(intent);
				break;
			case R.id.rb_data_collection:
				intent.putExtra("cid", "6");
				startActivity(intent);
				break;
			case R.id.rb_terminal_maintenance:
				intent.putExtra("cid", "4");
				startActivity(intent);
				break;		
			default:
				break;
			}	
		}			
	};
	
	/**
	 * The body is the JSON {uid, token, city}, DES-encrypted and Base64-encoded, sent as the
	 * single form field "alldata". The reply must carry "alldata" in the same encoding, which
	 * decrypts to JSON holding status, msg and data.
	 */
	private void listdata() {	
		JSONObject jsonObj = new JSONObject();
		Log.i("TAG", "uid="+uid);
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token",token);
			jsonObj.put("city", city_code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();//参数设置
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client=new AsyncHttpClient();//http请求设置
		String url="http://api.service.example/main/index.html";
		client.post(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				// Each request builds and shows a new dialog. This field is the one that the
				// success, failure and onFinish paths dismiss.
				progressDialog = new CommonDialog(HomeActivity.this).build("");
				progressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A reply without "alldata" changes nothing, and onFinish still closes the
					// dialog and the refresh header.
					if(response.has("alldata")){
						String realContent=response.getString("alldata");
						byte[] de= Base64.decode(realContent);
						realContent=StringUtils.DES.decrypt(de);
						object = new JSONObject(realContent);
						SharedPreferences.Editor et=ud.edit();
						// num1 is reset as soon as the decrypted reply parses, whatever its
						// status, so onResume will not reload again.
						et.putInt("num1", 0);
						et.commit();
						int status=object.getInt("status");
						object.getString("msg");
						// Only status 1 is used. data.tasks, data.slides and data.messages_num are
						// cached for the failure fallback, and any missing key throws into the
						// catch below.
						if(status==1){
							JSONObject jsonObject=object.getJSONObject("data");
							array=jsonObject.getJSONArray("tasks");
							array_slide=jsonObject.getJSONArray("slides");
							messages_num=jsonObject.getInt("messages_num");
							mCache.put("array",array);
							mCache.put("array_slide",array_slide);
							mCache.put("messages_num", String.valueOf(messages_num));
							setValues();
						}else{
							progressDialog.dismiss();
						}
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// The JSONArray-error variant only closes the dialog and never reads the cache.
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// On a JSONObject error the last cached tasks, slides and count are redrawn. A
				// missing count becomes 0, and missing arrays make setValues fail inside its own
				// catch.
				if (mCache != null) {
					array = mCache.getAsJSONArray("array");
					array_slide = mCache.getAsJSONArray("array_slide");
					String msg_num = mCache.getAsString("messages_num");
					Log.i("TAG", "msg_num="+msg_num);
					if(msg_num!=null){
						messages_num = Integer.valueOf(msg_num);
					}else{
						messages_num =0;
					}
					setValues();
				}
				progressDialog.dismiss();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish follows both success and failure, so the refresh header is always
				// closed here.
				pull_show.onPullDownRefreshComplete();
				progressDialog.dismiss();
			}	
		});
	}
	
	/**
	 * Rebuilds the task list, banner pages and dots from the array and array_slide fields. All of
	 * it runs inside one try, so a malformed task or slide stops everything after it.
	 */
	private void setValues() {
		try{
			list=new ArrayList<TaskEntity>();
			list_lable=new ArrayList<ArrayList<HashMap<String,String>>>();
		for(int i = 0;i<array.length();i++){
            JSONObject obj = array.getJSONObject(i);
            entity=new TaskEntity();
            // user_id must be present, because getString throws JSONException for a missing key
            // and that ends setValues.
            obj.getString("user_id");
            String task_id = obj.getString("task_id");
            String task_title = obj.getString("task_title");
            String task_type = obj.getString("task_type");
            String task_status = obj.getString("task_status");
            String is_places_city = obj.getString("is_places_city");
            String task_status_name = obj.getString("task_status_name");
            String city_name = obj.getString("city_name");
            String company_verify_status = obj.getString("company_verify_status");
            String task_total_amount = obj.getString("task_total_amount");
            int private_protect = obj.getInt("private_protect");
            String reward_unit = obj.getString("reward_unit");
            String percentage = obj.getString("percentage");	  
            entity.setTask_id(task_id);
            entity.setTask_title(task_title);
            entity.setTask_type(task_type);
            entity.setTask_status(task_status);
            entity.setTask_status_name(task_status_name);
            entity.setIs_places_city(is_places_city);
            entity.setCity_name(city_name);
            entity.setCompany_verify_status(company_verify_status);
            entity.setTask_total_amount(task_total_amount);
            entity.setPrivate_protect(private_protect);
            entity.setReward_unit(reward_unit);
            entity.setPercentage(percentage);
            list.add(entity);
            
            // This local array shadows the field only for the rest of this iteration; the outer
            // loop condition still reads the field.
            JSONArray array=obj.getJSONArray("task_labels");
            list_lable_item=new ArrayList<HashMap<String,String>>();
            for(int n = 0;n<array.length();n++){
        		JSONObject obj_item = array.getJSONObject(n);	  
        		String name = obj_item.getString("name");
                String color = obj_item.getString("color");
                String bgColor = obj_item.getString("bgColor");  
                map_lable=new HashMap<String, String>();
                map_lable.put("name", name);
                map_lable.put("color", color);
                map_lable.put("bgColor", bgColor);
                list_lable_item.add(map_lable);
        	}
		    // One label list is added per task, so list_lable.get(i) lines up with list.get(i).
		    list_lable.add(list_lable_item);
		}
            	
    	TaskAdapter adapter=new TaskAdapter(HomeActivity.this, list,list_lable);
		myListview.setAdapter(adapter);
		
		list_url =new ArrayList<HashMap<String,String>>();
		list_pic = new ArrayList<String>();
        // The picture URL goes to list_pic and the click targets go to list_url at the same index,
        // so a pager click can look up its target by position.
        for(int j = 0;j<array_slide.length();j++){
            JSONObject obj = array_slide.getJSONObject(j);
            map=new HashMap<String, String>();
            String pic = obj.getString("pic");
            String url = obj.getString("url");
            String task_id=obj.getString("task_id");
            map.put("url", url);
            map.put("task_id", task_id);
            list_pic.add(pic);
            list_url.add(map);
        }
        picCount = array_slide.length();
	            
	    viewlist = new ArrayList<View>();
		// One ImageView per slide, width pixels wide and stretched by FIT_XY; Picasso loads each
		// picture asynchronously into its view.
		for(int n=0;n<list_pic.size();n++){
			imageView=new ImageView(this);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			Picasso.with(HomeActivity.this).load(list_pic.get(n)).into(imageView);
			imageView.setId(n);
			viewlist.add(imageView);
		}
		MyPageAdapter myAdapter = new MyPageAdapter();
		adv_pager.setAdapter(myAdapter);
		
		// Old dots are removed first, so a refresh does not add a second set.
		if(pointgroup!=null){
			pointgroup.removeAllViews();
		}	
		pointarr=new ImageView[viewlist.size()];
		for (int k = 0; k < viewlist.size(); k++) {
			ImageView point=new ImageView(HomeActivity.this);
			// Each dot is 18×18 px with 10 px side margins, and the first one starts highlighted.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(18, 18);
			params.setMargins(10, 0, 10, 0);
			point.setLayoutParams(params);
			pointarr[k]=point;
			if(k == 0){
				pointarr[k].setBackgroundResource(R.drawable.shape_white);
			}else{
				pointarr[k].setBackgroundResource(R.drawable.shape_round);
			}
				pointgroup.addView(pointarr[k]);
				// The thread is started only when at least one dot exists and only while it is not
				// already running.
				if(!thread.isAlive()){
					thread.start();
				}
			}
		Log.i("TAG", "messages_num="+messages_num);
		// With a positive count the badge shows an image background and no text in the top-right
		// corner of rl_message.
		if(messages_num>0){
			badgeView.setText("");
			badgeView.setBackgroundResource(R.drawable.icon_28_28_20);
			badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			badgeView.show();
		}
		progressDialog.dismiss();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/** 
	 * 适配器，放入数据
	 */
	class MyPageAdapter extends PagerAdapter {
	/**
	 * Page count equals the number of slide views built in setValues.
	 */
	public int getCount() {
		return viewlist.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	/**
	 * Adds the prebuilt view for this position. On click, a task_id that is non-empty and not "0"
	 * opens TaskDetailActivity. Otherwise a non-empty url opens AccessoryActivity with it as
	 * "content_attrs", and with neither nothing happens.
	 */
	@Override
	public Object instantiateItem(View container, final int position) {
	    View view = viewlist.get(position);
	    ((ViewPager) container).addView(view);
	    view.setOnClickListener(new View.OnClickListener() {
				
	    	@Override
	    	public void onClick(View v) {
	    	String url =list_url.get(position).get("url");
	    	String task_id=list_url.get(position).get("task_id");
	    	Log.i("TAG", "url="+url);
	    	Log.i("TAG", "pager.task_id="+task_id);
	    	if(!TextUtils.isEmpty(task_id)&&(!task_id.equals("0"))){
	    		Intent intent = new Intent(HomeActivity.this,TaskDetailActivity.class);
    			intent.putExtra("task_id", task_id);
    			startActivity(intent);
	    	}else if(!TextUtils.isEmpty(url)&&(TextUtils.isEmpty(task_id)||task_id.equals("0"))){
	    		Intent intent = new Intent(HomeActivity.this, AccessoryActivity.class);
	            intent.putExtra("content_attrs", url);
	            startActivity(intent);	
	    	}		    	
		}
		});
	    return view;
		}
	
		/**
		 * Removing the view lets the same instance be added again when the page is instantiated
		 * later.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(viewlist.get(position));
		}	
	}
	
	/**
	 * The loop posts what, increments it, and wraps it past the last dot. With 3 dots: post 2,
	 * what becomes 3, 3 > 2 so adding -3 gives 0. It then sleeps 3000 ms.
	 */
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			if (isCoutinue) {
				picHandler.sendEmptyMessage(what.get());
				what.incrementAndGet();
				if (what.get() > pointarr.length - 1) {
					what.getAndAdd(-pointarr.length);
					}
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
						}
					}
				}
		}
		
		/**
		 * Created with the activity on the main thread, so setCurrentItem runs on the UI thread;
		 * msg.what carries the page index.
		 */
		Handler picHandler=new Handler(){
		@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				adv_pager.setCurrentItem(msg.what);
			}	
		};
	    
		/**
		 * Logs only messages whose what is 1, on the thread this handler was created on.
		 */
		private Handler checkVesionHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Log.i("TAG", "wwww");
				}
			}
		};
		
		/**
		 * When run, it posts a message with what = 1 to checkVesionHandler.
		 */
		private Thread checkUpdate = new Thread() {
			public void run() {	
				Log.i("TAG", "checkUpdate");
				Message message = checkVesionHandler.obtainMessage();
				message.what = 1;
				checkVesionHandler.sendMessage(message);
				}
		};
}
