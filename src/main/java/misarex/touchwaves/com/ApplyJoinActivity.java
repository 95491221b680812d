/*
 * Lets the user apply to join a task with a short self-introduction. initdata() restores the last
 * introduction from the "myfile" preferences. It then reads the task's rules from static fields on
 * TaskDetailActivity to set the fee notice, show or hide the deposit row, and choose between the
 * verification buttons and the apply section. The verification buttons open real-name or scene
 * screens, picked by the intent flags. The confirm button runs submit(), which stores the text and
 * posts the bid in the encrypted "alldata" envelope, with a progress dialog shown while the
 * request runs.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.utils.CommonDialog;

public class ApplyJoinActivity extends BaseActivity{
	private EditText et_content;
	private Button btn_shiming,btn_changjing,btn_confirmation;
	private LinearLayout ll_baoming,ll_renzheng;
	private TextView tv_warm_prompt,tv_money;
	private String uid,token,task_id;
	private String need_scene,need_realname,self_real_name_verify_status,self_scene_verify_status,cp_saleman_percentage,task_type,bail_type,bail;
	private ImageView iv_back;
	private RelativeLayout rl_bail;
	private JSONObject object;
	private Intent intent_autonym,intent_scene;
	private int is_real_name_verify;
	private int is_scene_verify;
	/**
	 * This is a static handle to the latest instance, and initdata() uses it as the Context for
	 * the verification intents.
	 */
	public static ApplyJoinActivity activity=null;
	private SharedPreferences sp;
	private String content;
	private SharedPreferences.Editor et;
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_join);
		listActivity.add(this);
		activity = this;
		setViews();
		initdata();
		addListener();
	}
	private void initdata() {
		Intent intent=getIntent();
		// The "content" key in "myfile" keeps the last introduction the user submitted across
		// launches, so it need not be retyped.
		sp = getSharedPreferences("myfile", MODE_PRIVATE);
		et = sp.edit();
		/*
		 * 获取保存的Value
		 */
		content = sp.getString("content", "");
	  
		Log.i("TAG", "content="+content);
		if(TextUtils.isEmpty(content)){
			et_content.setText("");
		}else{
			et_content.setText(content);
			Editable editable = et_content.getText();  
		    // Moves the cursor to the end of the restored text.
		    Selection.setSelection(editable, et_content.length()); 
		}
		uid = MainActivity.uid;
		token = MainActivity.token;
		task_id=intent.getStringExtra("task_id");
		is_real_name_verify=intent.getIntExtra("is_real_name_verify", -1);
		is_scene_verify=intent.getIntExtra("is_scene_verify", -1);
		// These come from TaskDetailActivity's static fields and must be non-null here, because
		// equals is called on them below.
		need_realname=TaskDetailActivity.need_realname;
		need_scene=TaskDetailActivity.need_scene;
		self_real_name_verify_status=TaskDetailActivity.self_real_name_verify_status;
		self_scene_verify_status=TaskDetailActivity.self_scene_verify_status;
		cp_saleman_percentage=TaskDetailActivity.cp_saleman_percentage;
		task_type=TaskDetailActivity.task_type;
		bail_type=TaskDetailActivity.bail_type;
		bail=TaskDetailActivity.bail;
		// A "0%" percentage takes priority over the task type. Otherwise task_type "1", "2" or "3"
		// picks the wording, with the percentage inserted in coloured HTML. For example, "10%"
		// with type "2" shows the after-deal sentence with 10% highlighted. Any other type leaves
		// the notice as laid out.
		if(cp_saleman_percentage.equals("0%")){
			tv_warm_prompt.setText("温馨提示：参加本任务，多彩销客免除所有服务费。");
		}else if(task_type.equals("1")){//按中标
			String text=" 参加本任务中标，多彩销客将从业务员所得中收取<font color='#f5ad39'>"+cp_saleman_percentage+"</font>服务费";
			tv_warm_prompt.setText(Html.fromHtml(text));
		}else if(task_type.equals("2")){//按成功开单
			String text="成功开单后，多彩销客将从业务员所得中收取<font color='#f5ad39'>"+cp_saleman_percentage+"</font>服务费。";
			tv_warm_prompt.setText(Html.fromHtml(text));
		}else if(task_type.equals("3")){//按成功推荐
			String text="成功推荐客户，多彩销客将从业务员所得中收取<font color='#f5ad39'>"+cp_saleman_percentage+"</font>服务费。";
			tv_warm_prompt.setText(Html.fromHtml(text));
		}
		// Only bail_type "2" shows the deposit row, with bail followed by the yuan sign. "1" and
		// "3" hide it, and other values leave it as laid out.
		if(bail_type.equals("1")){//不用缴纳保证金
			rl_bail.setVisibility(View.GONE);
		}else if(bail_type.equals("2")){//需缴纳保证金
			tv_money.setText(bail+"元");
			rl_bail.setVisibility(View.VISIBLE);
		}else if(bail_type.equals("3")){
			rl_bail.setVisibility(View.GONE);
		}
		// ll_renzheng holds the verification buttons, and ll_baoming plus btn_confirmation form
		// the apply section. Whenever a check is required, the apply section stays hidden until
		// the user's own status for every required check is "1".
		if(need_realname.equals("0")&&need_scene.equals("0")){//既不需要实名也不需要场景
			ll_renzheng.setVisibility(View.GONE);
		}else if(need_realname.equals("1")&&need_scene.equals("0")){//需要实名
			ll_renzheng.setVisibility(View.VISIBLE);
			ll_baoming.setVisibility(View.GONE);
			btn_confirmation.setVisibility(View.GONE);
			btn_changjing.setVisibility(View.GONE);
			btn_shiming.setVisibility(View.VISIBLE);
			if(self_real_name_verify_status.equals("1")){//已实名验证
				ll_renzheng.setVisibility(View.GONE);
				ll_baoming.setVisibility(View.VISIBLE);
				btn_confirmation.setVisibility(View.VISIBLE);
			}
		}else if(need_scene.equals("1")&&need_realname.equals("0")){//需要场景验证
			ll_renzheng.setVisibility(View.VISIBLE);
			ll_baoming.setVisibility(View.GONE);
			btn_confirmation.setVisibility(View.GONE);
			btn_changjing.setVisibility(View.VISIBLE);
			btn_shiming.setVisibility(View.GONE);
			if(self_scene_verify_status.equals("1")){                   //已场景验证
				ll_renzheng.setVisibility(View.GONE);
				ll_baoming.setVisibility(View.VISIBLE);
				btn_confirmation.setVisibility(View.VISIBLE);
			}
		}else{//实名和场景都须要验证
			ll_renzheng.setVisibility(View.VISIBLE);
			ll_baoming.setVisibility(View.GONE);
			btn_confirmation.setVisibility(View.GONE);
			if(self_real_name_verify_status.equals("1")&&self_scene_verify_status.equals("0")){//已实名验证
				btn_shiming.setVisibility(View.GONE);
			}else if(self_scene_verify_status.equals("1")&&self_real_name_verify_status.equals("0")){
				btn_changjing.setVisibility(View.GONE);
			}else if(self_real_name_verify_status.equals("1")&&self_scene_verify_status.equals("1")){
				ll_renzheng.setVisibility(View.GONE);
				ll_baoming.setVisibility(View.VISIBLE);
				btn_confirmation.setVisibility(View.VISIBLE);
			}
			
		}
		// A flag of 0 opens the verification form with "n" set to 1. Any other value, including
		// the -1 default when the extra is missing, opens the status screen instead. The scene
		// flag below follows the same rule.
		if(is_real_name_verify==0){
			intent_autonym=new Intent(activity, AutonymAuthenticationActivity.class);
			intent_autonym.putExtra("n", 1);
		}else{
			intent_autonym=new Intent(activity, AutonymAuthStatusActivity.class);
		}if(is_scene_verify==0){
			intent_scene=new Intent(activity, SceneAuthActivity.class);
			intent_scene.putExtra("n", 1);
		}else{
			intent_scene=new Intent(activity, SceneAuthStatusActivity.class);
		}
	}
	private void setViews() {
		et_content=(EditText) findViewById(R.id.et_introduce);
		tv_money=(TextView) findViewById(R.id.tv_money);
		tv_warm_prompt=(TextView) findViewById(R.id.tv_warm_prompt);
		ll_baoming=(LinearLayout) findViewById(R.id.ll_baoming);
		ll_renzheng=(LinearLayout) findViewById(R.id.ll_renzheng);
		btn_shiming=(Button) findViewById(R.id.btn_shiming);
		btn_changjing=(Button) findViewById(R.id.btn_changjing);
		btn_confirmation=(Button) findViewById(R.id.btn_confirmation);
		rl_bail=(RelativeLayout) findViewById(R.id.rl_bail);
		iv_back=(ImageView) findViewById(R.id.iv_back);
	}
	private void addListener() {
		btn_shiming.setOnClickListener(click);
		btn_changjing.setOnClickListener(click);
		btn_confirmation.setOnClickListener(click);
		iv_back.setOnClickListener(click);
	}
	View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.btn_shiming:
				startActivity(intent_autonym);
				break;
			case R.id.btn_changjing:
				startActivity(intent_scene);
				break;
			case R.id.btn_confirmation:
				submit();
				break;
			}
		}
	};
	/**
	 * The introduction is written to preferences only when it differs from the text loaded at
	 * start. It is sent either way, even if empty.
	 */
	private void submit() {
		String content1=et_content.getText().toString();
		Log.i("TAG", "content1="+content1);
		if(!content.equals(content1)){
			et.putString("content", content1);
			et.commit();
		}
		JSONObject jsonObj = new JSONObject();
		try {
			Log.i("TAG", "task_id="+task_id);
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("task_id", task_id);
			jsonObj.put("content", et_content.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt((jsonObj.toString()).getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		
		String url="http://api.sales-service.example/task/bid.html";
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// onStart creates the dialog that onFinish dismisses, so onFinish depends on
				// onStart having run first.
				dialog = new CommonDialog(ApplyJoinActivity.this).build("");
				dialog.show();
			};
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				String realContent;
				try {
					if(response.has("alldata")){
						realContent = response.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						object=new JSONObject(realContent);
						Log.i("TAG", "object="+object);
						int status=object.getInt("status");
						String msg=object.getString("msg");
						// The not-logged-in message is matched by its exact text, and it sends the
						// user to login through Base.login whatever the status is.
						if(msg.equals("您未登录")){
							Base.login(ApplyJoinActivity.this);
						}else{
							// Status 1 shows msg and closes the screen. Any other status shows msg
							// and keeps the text so the user can edit it and resend.
							if(status==1){
								Base.showToast(ApplyJoinActivity.this, msg, Toast.LENGTH_LONG);
								finish();
							}else{
								Base.showToast(ApplyJoinActivity.this, msg, Toast.LENGTH_LONG);
							}
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
			}
		});
	}
}
