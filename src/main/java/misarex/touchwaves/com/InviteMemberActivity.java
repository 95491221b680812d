/*
 * Collects phone numbers to invite, by typing or from the contacts picker, and posts them to the
 * server. Numbers live in map, keyed -1 for the fixed et_phone field and 0..n-1 for the rows added
 * with rl_add. MyAdapter renders those rows from map, using list only for its size. Text watchers
 * reject duplicates and the user's own number, and et_focus tracks which field the next picked
 * contact should fill. affirmInvite sends the values for keys -1..n-1 and, on success, opens
 * InviteMemberStatusActivity with a status for each phone.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.InviteMemberEntity;
import misarex.touchwaves.com.ui.MyListview;
import misarex.touchwaves.com.utils.CommonDialog;

public class InviteMemberActivity extends BaseActivity{

	private ImageView iv_back;
	private ScrollView invite_scrollView;
	private EditText et_phone;
	private RelativeLayout rl_add;
	private Button btn_address_book;
	private Button btn_invite;
	/**
	 * Only the size matters: it drives getCount. getView inflates its own row views instead of
	 * reusing these.
	 */
	private ArrayList<View> list;
	private View viewItem;
	private MyAdapter adapter;
	private String phone;
	/**
	 * Key -1 is the top field and key i is extra row i. A key may be missing or hold an empty
	 * string or null.
	 */
	private Map<Integer,String> map;
	private SharedPreferences sp;
	private MyListview myList;
	private ArrayList<String> list_tel;
	private Dialog dialog;
	private ArrayList<InviteMemberEntity> list_status;
	/**
	 * -1 targets the top field, 0..list.size()-1 targets an existing row, and list.size() or more
	 * means the next pick appends a row.
	 */
	private int et_focus=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_team_invite);
		listActivity.add(this);
		list=new ArrayList<View>();
		list_tel=new ArrayList<String>();
		map=new HashMap<Integer, String>();
		sp=getSharedPreferences("myfile", MODE_PRIVATE);
		// Defaults to an empty string when no phone was saved. It is compared against every
		// entered number to block self-invites.
		phone=sp.getString("phone", "");
		setViews();
		addListener();
	}

	private void setViews(){
		iv_back=(ImageView)findViewById(R.id.iv_back);
		invite_scrollView=(ScrollView)findViewById(R.id.invite_scrollView1);
		et_phone=(EditText)findViewById(R.id.et_phone);
		rl_add=(RelativeLayout)findViewById(R.id.rl_add);
		btn_invite=(Button)findViewById(R.id.btn_invite);
		btn_address_book=(Button)findViewById(R.id.btn_address_book);
		myList=(MyListview)findViewById(R.id.myList);
		adapter=new MyAdapter();
		myList.setAdapter(adapter);
		//隐藏ScrollView的滚动条
		invite_scrollView.setVerticalScrollBarEnabled(false);
	}
	
	private void addListener() {
		iv_back.setOnClickListener(click);
		rl_add.setOnClickListener(click);
		btn_invite.setOnClickListener(click);
		btn_address_book.setOnClickListener(click);
		et_phone.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets normal focus and keyboard handling go on after the top
				// field becomes the pick target.
				et_focus=-1;
				Log.i("TAG", "et_focus22222222222="+et_focus);
				return false;
			}
		});
		et_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The field's own previous value is dropped first, so it never counts as a
				// duplicate of itself. If the new text is rejected, the key stays removed and the
				// text is not sent.
				map.remove(-1);
				if(map.containsValue(s.toString())||phone.equals(s.toString())){//如果已经邀请过此人
					if(map.containsValue(s.toString())&&!TextUtils.isEmpty(s.toString())){
						Base.showToast(InviteMemberActivity.this, "已存在该联系人联系方式", Toast.LENGTH_LONG);
					}else if(phone.equals(s.toString())){
						Base.showToast(InviteMemberActivity.this, "您不能邀请本人", Toast.LENGTH_LONG);
					}
				}else{
					map.put(-1, s.toString());
					Log.i("TAG", "et_focus34242="+et_focus);
					if(s.toString().length()>0){
						// The bound is re-read each pass, so this finds the first missing or empty
						// key from -1 upward. Example: size 2 and map {-1:a, 0:b}: i=-1 sets
						// et_focus to 2, i=0 keeps it at 2, and i=1 is missing so et_focus becomes
						// 1 and the loop stops. If every key is filled, it ends at list.size().
						for(int i=-1;i<et_focus;i++){
							String num = map.get(i);
							Log.i("TAG", "num.change="+num);
							if(num==null|TextUtils.isEmpty(num)){
								et_focus=i;
							}else{
								et_focus=list.size();
							}
						}
					}
					Log.i("TAG", "et_focus44444444="+et_focus);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	private void addViews(){
		//添加视图，创建对象
		viewItem=View.inflate(this, R.layout.activity_my_team_invite_item, null);
		// The inflated view is never displayed. Adding it only raises getCount, so the adapter
		// draws one more row.
		list.add(viewItem);
		adapter.notifyDataSetChanged();
	}
	
	View.OnClickListener click=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				// Also drops this activity from the shared listActivity registry once it finishes.
				listActivity.remove(InviteMemberActivity.this);
				break;
				
			case R.id.btn_invite://确定邀请
				affirmInvite();
				break;
			
			case R.id.btn_address_book://通讯录
				Intent intent=new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
				// Request code 1 is the case that onActivityResult handles.
				startActivityForResult(intent, 1);
				break;
				
			case R.id.rl_add://添加号码
					// The target is set to the new row's index before the row exists. With size 2,
					// et_focus becomes 2 and addViews creates row 2.
					et_focus=list.size();
					addViews();
					Log.i("TAG", "et_focus55555555="+et_focus);
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				ContentResolver cr = getContentResolver();
				Cursor cursor = cr.query(uri, null, null, null, null);
				cursor.moveToFirst();
				// 号码
				String num = getContactPhone(cursor);
				//去掉空格
				num=num.replace(" ", "");
				Log.i("TAG", "num="+num);
				if(map.containsValue(num)||num.equals(phone)){//如果已经邀请过此人
					if(map.containsValue(num)){
						Base.showToast(this, "已存在该联系人联系方式", Toast.LENGTH_LONG);
					}else if(num.equals(phone)){
						Base.showToast(this, "您不能邀请本人", Toast.LENGTH_LONG);
					}	
				}else{
					if(et_phone.getText().toString().length()>0){//当前输入框有内容时添加新布局使编辑框为空
						Log.i("TAG", "et_focus.nn="+et_focus);
						// Setting text on the top field fires its watcher, which stores the number
						// under -1 and rescans et_focus before the selection moves to the end.
						if(et_focus==-1){
							et_focus=list.size();
							et_phone.setText(num+"");
						    Editable editable = et_phone.getText();   
					        Selection.setSelection(editable, et_phone.length());   
					        Log.i("TAG", "et_focus33333333="+et_focus);
						}else{
							Log.i("TAG", "et_focus="+et_focus);
							// Example: with size 1 and et_focus 1, map[1] gets the number,
							// et_focus becomes 2 and addViews adds row 1. getView then fills that
							// row from map[1].
							map.put(et_focus, num);
							if(et_focus >=list.size()){//最后一行添加一个联系人
								et_focus=et_focus+1;
								addViews();
							}else if(et_focus<list.size()){//不是最后一行单独选择联系人
								// Filling an existing middle row only needs a redraw; the target
								// then moves back to the end.
								et_focus=list.size();
								adapter.notifyDataSetChanged();
							}							
						}				
					}else{//当前输入框无内容时直接填入
						Log.i("TAG", "222222222");
						et_phone.setText(num+"");
						Editable editable = et_phone.getText();   
					    Selection.setSelection(editable, et_phone.length());   
					    // This increment runs after the watcher fired by setText has already
					    // adjusted et_focus.
					    et_focus=et_focus+1;
					}
				}
			}
			break;
		default:
			break;
		}
	
	}
	
	//获取电话号码
	private String getContactPhone(Cursor cursor) {  
	    // The contact row only says whether numbers exist. The numbers come from a second query on
	    // the Phone table filtered by the contact id. The loop overwrites result, so the last
	    // number wins, and "" is returned when there is none.
	    int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);  
	    int hasPhoneNumber = cursor.getInt(phoneColumn);  
	    String result = "";  
	    if (hasPhoneNumber > 0) {  
	        // 获得联系人的ID号  
	        int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);  
	        String contactId = cursor.getString(idColumn);  
	        // 获得联系人电话的cursor  
	        Cursor phones = getContentResolver().query(  
	 ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,  
	 ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,  
	 null, null);  
	        if (phones.moveToFirst()) {  
	            for (; !phones.isAfterLast(); phones.moveToNext()) {  
	                int index = phones  
	 .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);  
	                int typeindex = phones  
	 .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);  
	                phones.getInt(typeindex);  
	                result = phones.getString(index);  
	            }  
	            if (!phones.isClosed()) {  
	                phones.close();  
	            }  
	        }  
	    }  
	    return result;  
	} 
		
	/**
	 * Renders one editable row per entry in list, reading and writing its text through map under
	 * the row position.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A fresh view per call means each watcher and listener captures this exact position.
			// The watcher is attached before setText, so refilling a row runs it once: it removes
			// and re-puts the same value and rescans et_focus.
			view=View.inflate(InviteMemberActivity.this, R.layout.activity_my_team_invite_item, null);
			final EditText et_phone_item=(EditText)view.findViewById(R.id.et_phone_item);
			final ImageView iv_remove=(ImageView)view.findViewById(R.id.iv_remove);
			
			et_phone_item.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// As with the top field, a rejected value leaves this position without an
					// entry.
					map.remove(position);//先移除旧数据，再获取当前数据
					if(map.containsValue(s.toString())||phone.equals(s.toString())){//如果已经存在联系人
						if(map.containsValue(s.toString())&&!TextUtils.isEmpty(s.toString())){
							Base.showToast(InviteMemberActivity.this, "已存在该联系人联系方式", Toast.LENGTH_LONG);
						}else if(phone.equals(s.toString())){
							Base.showToast(InviteMemberActivity.this, "您不能邀请本人", Toast.LENGTH_LONG);
						}
					}else{
						map.put(position, s.toString());
						Log.i("TAG", "s.toString().length()="+s.toString().length());
						if(s.toString().length()>0){
							for(int i=-1;i<et_focus;i++){
								String num = map.get(i);
								Log.i("TAG", "num.ada="+num+",i="+i);
								if(num==null|TextUtils.isEmpty(num)){
									et_focus=i;	
								}else{
									et_focus=list.size();
								}
							}
						}
						Log.i("TAG", "et_focus6666666="+et_focus);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			
			et_phone_item.setOnTouchListener(new View.OnTouchListener() {	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touching a row makes it the target for the next contact pick.
					et_focus=position;
					Log.i("TAG", "et_focus1111111="+et_focus);
					return false;
				}
			});
			
			//把数据给编辑框显示出来
			String num = map.get(position);
			et_phone_item.setText(num);
		    Editable editable = et_phone_item.getText();  
	        Selection.setSelection(editable, et_phone_item.length()); 
	        
			iv_remove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Keys above the removed row shift down by one. Example: {0:a,1:b,2:c} with
					// position 1 gives {0:a,1:c,2:null}, and list then shrinks to 2 so key 2 is no
					// longer read.
					map.remove(position);//删除对应的哪个数据
					//循环调整每个数据的位置
					for(int i=0;i<list.size();i++){
						if(i<position){
							String current = map.get(i);
							map.put(i, current);
						}else{
							String next = map.get(i+1);
							map.put(i, next);
						}
					}
					list.remove(position);
					//使焦点移动到最后一行
					et_focus=list.size();

					Log.i("TAG", "et_focus1="+et_focus);
					adapter.notifyDataSetChanged();
				}
			});
			
			return view;
		}
		
	}
	
	private void affirmInvite(){
		// list_tel ends with list.size()+1 entries in field order, holding null where a field has
		// no value.
		list_tel.clear();
		//获取文本框中的值
		for(int i=-1;i<list.size();i++){		
			String num = map.get(i);
			list_tel.add(num);
		}
		Log.i("TAG", "list_tel="+list_tel);
		JSONObject jsonObj=new JSONObject();
		JSONArray array=new JSONArray();
		//list_tel转成json数组
		try {
			for(int i=0;i<list_tel.size();i++){
				array.put(i, list_tel.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("TAG", "array="+array);
		
		try {
			 jsonObj.put("uid", MainActivity.uid);
			 jsonObj.put("token", MainActivity.token);
			for(int i=0;i<list_tel.size();i++){
				// The key "phone" holds the whole array.
				jsonObj.put("phone", array);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 
		RequestParams params=new RequestParams();
		 // Uses the same Base64 plus StringUtils.DES wrapping as the other requests.
		 params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));

		AsyncHttpClient client=new AsyncHttpClient();
		 String url="http://api.shop.example/team/Invite.html";
		client.post(url,params,new JsonHttpResponseHandler(){
			
			@Override
			public void onStart() {
				super.onStart();
				// The loading dialog is dismissed in onFinish and also on the reply paths.
				dialog = new CommonDialog(InviteMemberActivity.this).build("");
				dialog.show();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.has("alldata")) {
						String realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						JSONObject object = new JSONObject(realContent);
						Log.i("TAG", "object="+object);
						int status = object.getInt("status");
						String msg = object.getString("msg");
						if(status==1){
							JSONObject obj = object.getJSONObject("data");
							// Each entry in "lists" becomes an InviteMemberEntity, and the whole
							// list is passed to the status screen as the extra "list_status".
							JSONArray array = obj.getJSONArray("lists");
							list_status = new ArrayList<InviteMemberEntity>();
							for(int i=0;i<array.length();i++){
								JSONObject item = array.getJSONObject(i);
								String phone = item.getString("phone");
								int status_datas = item.getInt("status");
								InviteMemberEntity entity=new InviteMemberEntity();
								entity.setPhone(phone);
								entity.setStatus(status_datas);
								list_status.add(entity);
							}
							Intent intent=new Intent(InviteMemberActivity.this,InviteMemberStatusActivity.class);
							intent.putExtra("list_status", list_status);
							startActivity(intent);
							list_tel.clear();
							finish();
							listActivity.remove(InviteMemberActivity.this);
						}else{
							list_tel.clear();
							dialog.dismiss();
							// On failure the user stays here and sees the server's msg.
							Base.showToast(InviteMemberActivity.this, msg, Toast.LENGTH_LONG);
						}
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so the dialog never stays open.
				dialog.dismiss();
			}
		});
		
	}
}
