/*
 * Shows the user's withdrawal records in a paged list loaded from the server, with pull-down to
 * reload and scroll-to-bottom to append the next page. Each request is a JSON object of uid, token
 * and page, encrypted with StringUtils.DES, Base64-encoded and posted as the single alldata field.
 * The reply's alldata is decoded the same way in reverse. listdata rebuilds list_withdraws and a
 * fresh MyTaskAdapter from page 1. loadMoreListView increments page, appends to that same list and
 * notifies the adapter. Scroll loading is only switched on after a successful response, so
 * appending always follows a listdata call that created the list and adapter.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.WithedrawRecordEntity;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshListView;
import misarex.touchwaves.com.utils.CommonDialog;

public class WithedrawRecordActivity extends BaseActivity {


    private ImageView iv_back;
    private PullToRefreshListView pull_list;    //上下拉刷新集合
    private ListView myListview;
    /**
     * Backing list for MyTaskAdapter; listdata replaces it with a new list, and loadMoreListView
     * appends to it.
     */
    private ArrayList<WithedrawRecordEntity> list_withdraws;
    private MyTaskAdapter adapter;
    private Dialog progressDialog;
    /**
     * Outer reference used inside the anonymous handlers and the adapter; it is set in onCreate
     * before the first request starts.
     */
    private WithedrawRecordActivity activity;
    /**
     * Page sent with every request: reset to 1 on pull-down and incremented before each load-more
     * request.
     */
    private int page = 1;
    private String uid,token;
    /**
     * Scratch fields shared by both response handlers and overwritten on every parsed reply.
     */
    private JSONObject object;
    private WithedrawRecordEntity entity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_record);
        // Registers this screen in the listActivity collection inherited from BaseActivity.
        listActivity.add(this);

        pull_list = (PullToRefreshListView) findViewById(R.id.pull_list);
        // The actual ListView lives inside the pull-to-refresh wrapper and is styled here: white
        // selector, and a gray divider one pixel high.
        myListview = pull_list.getRefreshableView();
        myListview.setSelector(R.color.white);
        myListview.setVerticalScrollBarEnabled(false);
        myListview.setFastScrollEnabled(false);
        myListview.setDivider(getResources().getDrawable(R.color.gray));
        myListview.setDividerHeight(1);

        iv_back = (ImageView) findViewById(R.id.iv_back);

        // Session credentials are read once from MainActivity statics and reused for every page
        // request.
        uid = MainActivity.uid;
        token = MainActivity.token;

        activity = this;
        // The first page is requested before the refresh listeners are attached; page is still 1
        // here.
        listdata();
        addListener();

    }


    /**
     * 获取列表的数据
     */
    private void listdata(){
        // Payload for the current page, e.g. {uid, token, page: 1} on first load; a JSONException
        // is only logged and the request is still sent.
        JSONObject jsonObj=new JSONObject();
        try {
            jsonObj.put("uid",uid);
            jsonObj.put("token",token);
            jsonObj.put("page",page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        // The JSON text is encrypted as bytes and then Base64-encoded, so the server receives one
        // opaque form field.
        params.put("alldata",
                Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api.shop.example/account/withdrawList.html";
        client.post(url,params,new JsonHttpResponseHandler()
        {
            @Override
            public void onStart() {
                super.onStart();
                // A modal CommonDialog covers the screen while the request runs and is dismissed
                // in onFinish.
                progressDialog = new CommonDialog(activity).build("");
                progressDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try { // 解析data
                    // A reply without alldata is ignored, and the list keeps whatever it showed
                    // before.
                    if (response.has("alldata")) {
                        String realContent = response.getString("alldata");
                        byte[] de = Base64.decode(realContent);
                        realContent = StringUtils.DES.decrypt(de);

                        object = new JSONObject(realContent);
                        Log.i("TAG", "object="+object);
                        // Only status 1 is treated as success; any other value shows the server's
                        // msg as a long toast and leaves the list unchanged.
                        int status = object.getInt("status");
                        String msg = object.getString("msg");

                        if (status == 1){
                            JSONObject jsonObject = object.getJSONObject("data");
                            JSONArray array = jsonObject.getJSONArray("withdraws");
                            // A new list replaces the old one, so a pull-down refresh drops
                            // records appended by earlier load-more calls.
                            list_withdraws = new ArrayList<WithedrawRecordEntity>();
                            for(int i = 0;i<array.length();i++) {
                                JSONObject obj = array.getJSONObject(i);
                                entity = new WithedrawRecordEntity();
                                // getString throws if any field is missing; the catch below then
                                // abandons the whole reply, and no new adapter is set.
                                String financial_withdraw_id = obj.getString("financial_withdraw_id");
                                String real_name = obj.getString("real_name");
                                String fee = obj.getString("fee");
                                String amount = obj.getString("amount");
                                String bank = obj.getString("bank");
                                String status_withdraws = obj.getString("status");
                                String status_str = obj.getString("status_str");
                                String reject_reason = obj.getString("reject_reason");
                                String create_time = obj.getString("create_time");

                                entity.setFinancial_withdraw_id(financial_withdraw_id);
                                entity.setReal_name(real_name);
                                entity.setFee(fee);
                                entity.setAmount(amount);
                                entity.setBank(bank);
                                entity.setStatus(status_withdraws);
                                entity.setStatus_str(status_str);
                                entity.setReject_reason(reject_reason);
                                entity.setCreate_time(create_time);

                                list_withdraws.add(entity);
                            }
                            // A full first page suggests more pages exist: 10 or more records
                            // enables load-on-scroll, while 9 or fewer turns it off. The pull-up
                            // gesture load stays disabled in both cases.
                            if (array.length() > 9) {    //至少10条时设置可上滑
                                pull_list.setPullLoadEnabled(false);
                                pull_list.setScrollLoadEnabled(true);
                            }else {
                                pull_list.setPullLoadEnabled(false);
                                pull_list.setScrollLoadEnabled(false);
                            }
                            // A new adapter is attached on each successful first-page load, so the
                            // view shows exactly the freshly parsed list.
                            adapter = new MyTaskAdapter();
                            myListview.setAdapter(adapter);
                        } else
                        {
                            Base.showToast(activity,msg,Toast.LENGTH_LONG);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or failure, so the dialog and the pull-down
                // indicator are always cleared.
                progressDialog.dismiss();
                pull_list.onPullDownRefreshComplete();

            }
        });
    }


    /**
     * 监听
     */
    private void addListener(){

        pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {//监听上下拉刷新事件
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Scroll loading is turned off while page 1 reloads; listdata turns it back on if
                // 10 or more records arrive.
                pull_list.setPullLoadEnabled(false);
                pull_list.setScrollLoadEnabled(false);
                page = 1;
                listdata();
                // The label shows the time the gesture fired, not the time the reply arrived.
                setLastUpdateTime();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loading the next page goes through loadMoreListView, which changes page and
                // appends rows.
                new loadMoreListView().execute();
                setLastUpdateTime();
            }
        });

        //返回键
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        pull_list.setLastUpdatedLabel(text);
    }
    /**
     * A time of zero gives an empty label. Any other time uses month-day hour:minute in the
     * default time zone, e.g. 14:05 on 3 March gives "03-03 14:05".
     */
    private String formatDateTime(long time) {
        if (0 == time) {
            return "";
        }
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
    }


    /**
     * 列表的数据适配器
     */
    class MyTaskAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // list_withdraws is always assigned before an adapter is created, so this count is
            // never taken on a null list.
            return list_withdraws.size();
        }

        @Override
        public Object getItem(int position) {
            return list_withdraws.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the item id.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(activity, R.layout.payment_detail_items,null);
            TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
            TextView tv_amount = (TextView) view.findViewById(R.id.tv_amount);
            TextView tv_detail_type = (TextView) view.findViewById(R.id.tv_detail_type);
            TextView tv_reject_reason = (TextView) view.findViewById(R.id.tv_reject_reason);

            // The row layout has a total-money field and a detail-type field that this list does
            // not use, so both are hidden.
            TextView tv_all_money = (TextView) view.findViewById(R.id.tv_all_money);
            tv_all_money.setVisibility(View.GONE);
            tv_detail_type.setVisibility(View.GONE);
            // tv_type shows the amount in large orange text, and tv_amount shows the status text.
            tv_amount.setTextSize(16);
            tv_type.setTextSize(22);

            WithedrawRecordEntity entity = list_withdraws.get(position);
            String amount = entity.getAmount();  //提现金额
            String bank = entity.getBank();      //收款账户
            String status = entity.getStatus();      //状态
            String status_str = entity.getStatus_str();      //状态
            String reject_reason = entity.getReject_reason();      //驳回原因
            String create_time = entity.getCreate_time(); //申请时间

            tv_time.setText(create_time);
            tv_type.setText(amount);
            tv_type.setTextColor(getResources().getColor(R.color.orange));
            tv_title.setText(bank);

            // Status codes map to colours: -2 and -1 show status_str in red and reveal the reject
            // reason, 0 and 1 use deep gray, and 2 and 3 use green. Any other code leaves
            // tv_amount as the layout defines it. The reject reason is only made visible for the
            // negative codes.
            if (status.equals("-2")){
                tv_amount.setText(status_str);
                tv_amount.setTextColor(getResources().getColor(R.color.red));
                tv_reject_reason.setVisibility(View.VISIBLE);
                tv_reject_reason.setText(reject_reason);
            }else if (status.equals("-1")){
                tv_amount.setText(status_str);
                tv_amount.setTextColor(getResources().getColor(R.color.red));
                tv_reject_reason.setVisibility(View.VISIBLE);
                tv_reject_reason.setText(reject_reason);
            }else if (status.equals("0")){
                tv_amount.setText(status_str);
                tv_amount.setTextColor(getResources().getColor(R.color.gray_deep));
            }else if (status.equals("1")){
                tv_amount.setText(status_str);
                tv_amount.setTextColor(getResources().getColor(R.color.gray_deep));
            }else if (status.equals("2")){
                tv_amount.setText(status_str);
                tv_amount.setTextColor(getResources().getColor(R.color.green2));
            }else if (status.equals("3")){
                tv_amount.setText(status_str);
                tv_amount.setTextColor(getResources().getColor(R.color.green2));
            }

            return view;
        }
    }


    /**
     * 线程   上拉刷新
     */
    private  class loadMoreListView extends  AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... params) {
            // The request is built and posted on the UI thread; doInBackground only schedules that
            // work and returns at once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Scroll loading is switched off first, so a further scroll to the bottom
                    // cannot start a second request for the same page.
                    pull_list.setPullLoadEnabled(false);
                    pull_list.setScrollLoadEnabled(false);

                    // page advances before the request, e.g. from 1 to 2 after the first load. It
                    // is not lowered on failure or on an empty reply.
                    page ++;
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("uid", uid);
                        jsonObj.put("token", token);
                        jsonObj.put("page", page);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    RequestParams params = new RequestParams();
                    params.put("alldata",
                            Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
                    AsyncHttpClient client = new AsyncHttpClient();
                    String url = "http://api.shop.example/account/withdrawList.html";
                    client.post(url, params, new JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try { // 解析data
                                if (response.has("alldata")) {
                                    String realContent = response.getString("alldata");
                                    byte[] de = Base64.decode(realContent);
                                    realContent = StringUtils.DES.decrypt(de);

                                    object = new JSONObject(realContent);
                                    Log.i("TAG", "object=" + object);
                                    int status = object.getInt("status");
                                    String msg = object.getString("msg");
                                    if (status == 1) {
                                        JSONObject jsonObject = object.getJSONObject("data");
                                        JSONArray array = jsonObject.getJSONArray("withdraws");
                                        // An empty array means there are no further pages. Scroll
                                        // loading stays off until a pull-down resets page and
                                        // reloads.
                                        if (array.length() > 0) {
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject obj = array.getJSONObject(i);
                                                entity = new WithedrawRecordEntity();
                                                String financial_withdraw_id = obj.getString("financial_withdraw_id");
                                                String real_name = obj.getString("real_name");
                                                String fee = obj.getString("fee");
                                                String amount = obj.getString("amount");
                                                String bank = obj.getString("bank");
                                                String status_withdraws = obj.getString("status");
                                                String status_str = obj.getString("status_str");
                                                String reject_reason = obj.getString("reject_reason");
                                                String create_time = obj.getString("create_time");

                                                entity.setFinancial_withdraw_id(financial_withdraw_id);
                                                entity.setReal_name(real_name);
                                                entity.setFee(fee);
                                                entity.setAmount(amount);
                                                entity.setBank(bank);
                                                entity.setStatus(status_withdraws);
                                                entity.setStatus_str(status_str);
                                                entity.setReject_reason(reject_reason);
                                                entity.setCreate_time(create_time);

                                                // Records are added to the list that listdata
                                                // created, and notifyDataSetChanged redraws the
                                                // adapter it attached.
                                                list_withdraws.add(entity);
                                            }
                                            adapter.notifyDataSetChanged();           //数据适配器数据更新
                                            pull_list.setPullLoadEnabled(false);
                                            // Scroll loading is re-enabled after any non-empty
                                            // page, whatever its size.
                                            pull_list.setScrollLoadEnabled(true);
                                        } else {
                                            pull_list.setPullLoadEnabled(false);
                                            pull_list.setScrollLoadEnabled(false);
                                        }
                                    } else {
                                        Base.showToast(activity, msg, Toast.LENGTH_LONG);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Only the pull-up indicator is cleared here; load-more shows no
                            // progress dialog.
                            pull_list.onPullUpRefreshComplete();
                        }
                    });
                }
            });
            return null;
        }
    }


}
