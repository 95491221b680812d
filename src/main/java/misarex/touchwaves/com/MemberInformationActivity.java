package misarex.touchwaves.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.adapter.MemberInformationAdapter;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.IncomeEntity;
import misarex.touchwaves.com.ui.MyListview;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshScrollView;
import misarex.touchwaves.com.utils.CommonDialog;

public class MemberInformationActivity extends BaseActivity {
    private String token;
    private String uid;
    private String team_id;
    private String member_id;
    private ImageView iv_back;//返回键
    private PullToRefreshScrollView pull_show;//刷新
    private LinearLayout layout;//主表布局
    private TextView tv_nick_name,tv_phone,tv_total_money;//昵称/手机号/总金额
    private ArrayList<IncomeEntity> list;
    private IncomeEntity entity;
    private MyListview team_message_list;//动态列表
    private Button btn_remove_member;//删除成员
    private Dialog dialog;
    private RelativeLayout rl_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_information);
        listActivity.add(this);
        uid = MainActivity.uid;
        token = MainActivity.token;
        team_id = getIntent().getStringExtra("team_id");
        Log.i("TAG", "team_id" + team_id);
        member_id = getIntent().getStringExtra("member_id");
        setViews();
        listdata();
        addListener();
    }

    private void setViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        pull_show = (PullToRefreshScrollView) findViewById(R.id.pull_show);
        layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_member_information_scrollview, null);
        pull_show.getRefreshableView().addView(layout);
        tv_nick_name = (TextView) layout.findViewById(R.id.tv_nick_name);
        tv_phone = (TextView) layout.findViewById(R.id.tv_phone);
        tv_total_money = (TextView) layout.findViewById(R.id.tv_total_money);
        team_message_list = (MyListview) layout.findViewById(R.id.team_message_list);
        btn_remove_member = (Button) layout.findViewById(R.id.btn_remove_member);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        team_message_list.setFastScrollEnabled(false);
        team_message_list.setVerticalScrollBarEnabled(false);
        team_message_list.setSelector(R.color.white);
        team_message_list.setDividerHeight(0);
        rl_title.setFocusable(true);
        rl_title.setFocusableInTouchMode(true);
        rl_title.requestFocus();
    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_back:
                    finish();
                    listActivity.remove(MemberInformationActivity.this);
                    break;
                case R.id.btn_remove_member://删除成员
                    exitDialog();
                    break;
            }
        }
    };

    private void addListener() {
        iv_back.setOnClickListener(click);
        btn_remove_member.setOnClickListener(click);
        pull_show.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                pull_show.setPullLoadEnabled(false);
                pull_show.setScrollLoadEnabled(false);
                listdata();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
    }

    /**
     * 成员信息列表
     */
    private void listdata() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid",uid);
            jsonObj.put("token",token);
            jsonObj.put("team_id",team_id);
            jsonObj.put("member_id",member_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api.shop.example/team/memberinfo.html";
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                dialog = new CommonDialog(MemberInformationActivity.this).build("");
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.has("alldata")) {
                        String realContent = response.getString("alldata");
                        byte[] de = Base64.decode(realContent);
                        realContent = StringUtils.DES.decrypt(de);
                        JSONObject object = new JSONObject(realContent);
                        int status = object.getInt("status");
                        String msg = object.getString("msg");
                        if (status == 1) {
                            JSONObject object2 = object.getJSONObject("data");
                            String display_name = object2.getString("display_name");
                            String phone = object2.getString("phone");
                            String sum_inamount = object2.getString("sum_inamount");
                            tv_nick_name.setText("呢  称: "+display_name);
                            tv_phone.setText("手机号: "+phone);
                            tv_total_money.setText(sum_inamount);
                            list = new ArrayList<IncomeEntity>();
                            JSONArray array =object2.getJSONArray("list");
                            String title,consume_type,flow_type,in_amount,create_time,category_name,flag;
                            for(int i=0;i<array.length();i++){
                                JSONObject obj = array.getJSONObject(i);
                                title = obj.getString("title");
                                consume_type=obj.getString("consume_type");
                                flow_type = obj.getString("flow_type");
                                in_amount = obj.getString("in_amount");
                                create_time = obj.getString("create_time");
                                category_name =obj.getString("category_name");
                                flag = obj.getString("flag");
                                entity = new IncomeEntity();
                                entity.setTitle(title);
                                entity.setConsume_type(consume_type);
                                entity.setFlow_type(flow_type);
                                entity.setIn_amount(in_amount);
                                entity.setCreate_time(create_time);
                                entity.setCategory_name(category_name);
                                entity.setFlag(flag);
                                list.add(entity);
                            }
                            team_message_list.setAdapter(new MemberInformationAdapter(MemberInformationActivity.this,list));
                        } else {
                            Base.showToast(MemberInformationActivity.this, msg, Toast.LENGTH_LONG);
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
                pull_show.onPullDownRefreshComplete();
            }
        });
    }

    /**
     * 删除成员
     */
    private void removeMember(){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid",uid);
            jsonObj.put("token",token);
            jsonObj.put("member_id",member_id);
            jsonObj.put("team_id",team_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api.shop.example/team/removemember.html";
        client.post(url,params,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try{
                    if(response.has("alldata")) {
                        String realContent = response.getString("alldata");
                        byte[] de = Base64.decode(realContent);
                        realContent = StringUtils.DES.decrypt(de);
                        JSONObject object = new JSONObject(realContent);
                        int status = object.getInt("status");
                        String msg = object.getString("msg");
                        if(status==1){
                            Base.showToast(MemberInformationActivity.this,msg,Toast.LENGTH_LONG);
                            finish();
                        }else{
                            Base.showToast(MemberInformationActivity.this,msg,Toast.LENGTH_LONG);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    private void exitDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.show();
        final WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth() - 300;
        window.setAttributes(lp);
        window.setContentView(R.layout.exit_dialog);
        TextView tv_title;
        tv_title = (TextView) window.findViewById(R.id.tv_title);
        tv_title.setText("移除当前成员");
        window.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        window.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeMember();
                dialog.dismiss();
            }
        });
    }
}
