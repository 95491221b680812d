package misarex.touchwaves.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.fragment.SystemNotificationFragment;
import misarex.touchwaves.com.fragment.TradeRemindFragment;

public class MessageActivity extends FragmentActivity {
    private ImageView iv_back;//返回键
    private CheckBox cb_edit;//编辑/取消复选框
    private RadioGroup radiogroup;
    private RadioButton rb_system_notification,rb_trade_remind;//系统通知/交易提醒
    private Button btn_system_notification,btn_trade_remind;//系统通知红点/交易提醒红点
    private ViewPager view_pager;
    public static int mode = 1;
    private ArrayList<Fragment> fs;
    private MessageActivity activity;
    private String systemmsgs_num,trademsgs_num;
    private BadgeView sBadgeView,tBadgeView;
    private MessageReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        BaseActivity.listActivity.add(this);
        activity = this;
        receiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("allreadRead.i");
        registerReceiver(receiver,filter);
        setViews();
        listdata();
        addListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        BaseActivity.listActivity.remove(this);
    }

    private void setViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        cb_edit = (CheckBox) findViewById(R.id.cb_edit);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        rb_system_notification = (RadioButton) findViewById(R.id.rb_system_notification);
        rb_trade_remind = (RadioButton) findViewById(R.id.rb_trade_remind);
        btn_system_notification = (Button) findViewById(R.id.btn_system_notification);
        btn_trade_remind = (Button) findViewById(R.id.btn_trade_remind);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        fs = new ArrayList<Fragment>();
        fm = getSupportFragmentManager();
        fs.add(new SystemNotificationFragment());
        fs.add(new TradeRemindFragment());
        initdata();
        sBadgeView = new BadgeView(this, btn_system_notification);
        tBadgeView = new BadgeView(this, btn_trade_remind);
    }
    FragmentManager fm;
    MyPagerAdapter adapter;
    private void initdata(){
        adapter = new MyPagerAdapter(fm);
        view_pager.setAdapter(adapter);
    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_back:
                    activity.finish();
                    break;
                case R.id.rb_system_notification://系统通知
                    view_pager.setCurrentItem(0);
                    break;
                case R.id.rb_trade_remind://交易提醒
                    view_pager.setCurrentItem(1);
                    break;
            }
        }
    };
    private void addListener() {
        iv_back.setOnClickListener(click);
        rb_system_notification.setOnClickListener(click);
        rb_trade_remind.setOnClickListener(click);
        cb_edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mode = 2;
                    cb_edit.setText("取消");
                    iv_back.setVisibility(View.GONE);
                }else{
                    mode=1;
                    cb_edit.setText("编辑");
                    iv_back.setVisibility(View.VISIBLE);
                }
                Intent intent = new Intent();
                intent.setAction("status");
                intent.putExtra("i",mode);
                activity.sendBroadcast(intent);
            }
        });
        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position){
                    case 0:
                        rb_system_notification.setChecked(true);
                        break;
                    case 1:
                        rb_trade_remind.setChecked(true);
                        break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }
    /**
     * 消息
     */
    private void listdata() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid",MainActivity.uid);
            jsonObj.put("token",MainActivity.token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api.shop.example/account/message.html";
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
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
                            JSONObject obj =object.getJSONObject("data");
                            systemmsgs_num = obj.getString("systemmsgs_num");
                            trademsgs_num = obj.getString("trademsgs_num");
                            if(!trademsgs_num.equals("0")){
                                tBadgeView.setText(trademsgs_num);
                                tBadgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                                tBadgeView.show();
                            }
                            if(!systemmsgs_num.equals("0")){
                                sBadgeView.setText(systemmsgs_num);
                                sBadgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                                sBadgeView.show();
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
            }
        });
    }


    /**
     * 接受全部已读广播，修改编辑状态
     */
    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mode = intent.getIntExtra("i",-1);
            if(mode==1){
                cb_edit.setText("编辑");
                iv_back.setVisibility(View.VISIBLE);
                cb_edit.setChecked(false);
            }else{
                cb_edit.setText("删除");
                iv_back.setVisibility(View.GONE);
                cb_edit.setChecked(true);
            }
        }
    }
    class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fs.get(position);
        }

        @Override
        public int getCount() {
            return fs.size();
        }

    }

}
