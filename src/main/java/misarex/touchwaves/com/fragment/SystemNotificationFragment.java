/*
 * Shows a pull-to-refresh list of notification messages fetched from the server, and lets the user
 * mark them as read or delete a checked set. Every request builds a JSON object with uid and
 * token, DES-encrypts and Base64-encodes it into one "alldata" form field, and every reply is
 * decoded the same way back into JSON carrying status, msg and data. listdata loads page 1 into a
 * fresh list and adapter, loadMoreListView appends later pages to that same list, and delete and
 * alreadyRead both call listdata again after success. Two broadcast receivers, registered in
 * onCreateView and unregistered in onDestroy, switch the list between modes and track which
 * messages are checked for deletion.
 */
package misarex.touchwaves.com.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import misarex.touchwaves.com.MainActivity;
import misarex.touchwaves.com.R;
import misarex.touchwaves.com.adapter.SystemNotifyAdapter;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.SystemNotifyEntity;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshListView;
import misarex.touchwaves.com.utils.CommonDialog;

/**
 * 系统通知
 */
public class SystemNotificationFragment extends Fragment {

    private PullToRefreshListView pull_list;
    /**
     * Passed to SystemNotifyAdapter and set from the "status" broadcast; 1 hides the action bar
     * ll, and any other value shows it.
     */
    private int mode = 1;
    private int checkedCount = 0;
    private LinearLayout ll;
    private Button btn_all_is_read;
    private Button btn_delete;
    /**
     * Incremented for each message whose is_read is "0" on every load and page, and only logged.
     */
    private int unreadCount = 0;
    private String is_read;
    /**
     * Current page number; listdata resets it to 1 and each load-more step adds one before sending
     * its request.
     */
    private int page;
    /**
     * Holds every loaded message; listdata replaces it and load-more appends to it, so the adapter
     * must be built over this same instance for notifyDataSetChanged to show appended rows.
     */
    private ArrayList<SystemNotifyEntity> list;
    private SystemNotifyEntity entity;
    private SystemNotifyAdapter adapter;
    private ListView myListView;
    private String uid;
    private String token;
    private JSONObject object;
    private Dialog progressDialog;
    /**
     * Message ids checked in the list, as delivered by the adapter broadcast; delete sends them
     * under "ids".
     */
    private ArrayList<String> list_msg_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.acitvity_system_notification, null);
        pull_list = (PullToRefreshListView) view.findViewById(R.id.my_system_notify_listview);
        // Scroll and selector settings go on the inner ListView returned by getRefreshableView,
        // not on the pull-to-refresh wrapper.
        myListView = pull_list.getRefreshableView();
        myListView.setVerticalScrollBarEnabled(false);//不显示滚动条
        myListView.setFastScrollEnabled(false);
        myListView.setSelector(R.color.white);
        ll = (LinearLayout) view.findViewById(R.id.ll);
        btn_all_is_read = (Button) view.findViewById(R.id.btn_all_is_read);
        btn_delete = (Button) view.findViewById(R.id.btn_delete);
        // uid and token are copied once from MainActivity's static fields when the view is
        // created, so later reassignment there is not seen by this fragment.
        uid = MainActivity.uid;
        token = MainActivity.token;
        list_msg_id = new ArrayList<>();
        // Both receivers are registered on the activity here and unregistered in onDestroy;
        // "status" drives the mode switch, and "system_notify_adapter.n" carries the checked count
        // and ids.
        receiver = new SystemReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("status");
        getActivity().registerReceiver(receiver, filter);
        receiver_adapter = new SystemAdapterReceiver();
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("system_notify_adapter.n");
        getActivity().registerReceiver(receiver_adapter, filter2);
        // Page 1 is requested before the listeners are attached; the request is asynchronous, so
        // this returns at once.
        listdata();
        addListener();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same two receiver instances registered in onCreateView.
        getActivity().unregisterReceiver(receiver);
        getActivity().unregisterReceiver(receiver_adapter);
    }

    private void addListener() {


        pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Load-more is turned off during a pull-down; listdata's success handler turns
                // scroll loading back on only when the first page is full.
                pull_list.setPullLoadEnabled(false);
                pull_list.setScrollLoadEnabled(false);
                listdata();
                setLastUpdateTime();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Load-more goes through an AsyncTask whose work is posted straight back to the UI
                // thread, where the asynchronous HTTP request is started.
                new loadMoreListView().execute();
                setLastUpdateTime();

            }
        });

        btn_all_is_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alreadyRead();
            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });


    }

    private void setLastUpdateTime() {
        // The label shows when the refresh was triggered, not when data arrived, because it is set
        // right after the request starts.
        String text = formatDateTime(System.currentTimeMillis());
        pull_list.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A zero time gives an empty label; any other value is formatted as month-day hour:minute
        // in the device's default time zone.
        if (0 == time) {
            return "";
        }

        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
    }

    /*
    信息列表
     */
    private void listdata() {
        JSONObject jsonObj = new JSONObject();
        // Resetting page to 1 here makes the next load-more ask for page 2.
        page = 1;
        try {


            jsonObj.put("uid", uid);
            jsonObj.put("token", token);
            // type 0 is sent with every list request, and page selects which slice the server
            // returns.
            jsonObj.put("type", 0);
            jsonObj.put("page", page);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        // The JSON text is turned into bytes, DES-encrypted through StringUtils, Base64-encoded
        // and posted as the single "alldata" field; every request in this class uses the same
        // envelope.
        params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api.company.example/account/message.html";
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // progressDialog is created in onStart and dismissed in onFinish, which the
                // handler calls after both success and failure.
                progressDialog = new CommonDialog(getActivity()).build("正在加载");
                progressDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // A reply without "alldata" is ignored, leaving the current list and adapter
                    // untouched.
                    if (response.has("alldata")) {

                        String res = response.getString("alldata");//获得加密信息
                        // Each reply is decoded in the reverse order of the request: Base64 first,
                        // then DES, then JSON parsing.
                        byte[] buffer = Base64.decode(res);//使用base64解码
                        res = StringUtils.DES.decrypt(buffer);//使用DES解密
                        object = new JSONObject(res);
                        Log.i("TAG", "object=" + object);
                        int status = object.getInt("status");
                        String msg = object.getString("msg");
                        // Only status 1 carries data; any other status shows the server's msg as a
                        // long toast.
                        if (status == 1) {
                            JSONArray array = object.getJSONObject("data").getJSONArray("messages");
                            // A new list is built even when the array is empty, so an empty page 1
                            // still replaces the displayed list with nothing.
                            list = new ArrayList<>();
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    entity = new SystemNotifyEntity();
                                    String message_id = obj.getString("message_id");
                                    String other_user_id = obj.getString("other_user_id");
                                    String title = obj.getString("title");
                                    String content = obj.getString("content");
                                    String create_ymd = obj.getString("create_ymd");
                                    is_read = obj.getString("is_read");
                                    entity.setMessage_id(message_id);
                                    entity.setOther_user_id(other_user_id);
                                    entity.setTitle(title);
                                    entity.setContent(content);
                                    entity.setCreate_ymd(create_ymd);
                                    entity.setIs_read(is_read);
                                    list.add(entity);
                                    if (is_read.equals("0")) {
                                        unreadCount++;
                                    }
                                }
                                Log.i("TAG", "k=" + unreadCount);

                                // Ten or more messages on the first page is taken to mean more may
                                // follow, so scroll loading is turned on; 10 items enable it,
                                // while 7 leave it off.
                                if (array.length() > 9) {//判断是否可以加载更多
                                    pull_list.setPullLoadEnabled(false);
                                    pull_list.setScrollLoadEnabled(true);

                                } else {
                                    pull_list.setPullLoadEnabled(false);
                                    pull_list.setScrollLoadEnabled(false);
                                }


                                // is_read now holds the value of the last message in the array, so
                                // the button label follows that single item.
                                if (is_read.equals("0")) {//0为未读1为已读
                                    btn_all_is_read.setText("全部标记为已读");
                                } else {
                                    btn_all_is_read.setText("已读");
                                }


                            }
                            // The adapter is rebuilt with the current mode so that the reloaded
                            // rows match the last "status" broadcast.
                            adapter = new SystemNotifyAdapter(list, getActivity(), mode);
                            myListView.setAdapter(adapter);
                        } else {
                            Base.showToast(getActivity(), msg, Toast.LENGTH_LONG);
                        }

                    }
                } catch (Exception e) {
                    // Any decode or JSON error is only printed; onFinish still dismisses the
                    // dialog and ends the pull-down indicator.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
                pull_list.onPullDownRefreshComplete();
            }
        });
    }


    //删除
    private void delete() {

        JSONObject jsonObj = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            // Copies the checked ids into a JSON array in their list order; an empty selection
            // gives an empty array.
            if (list_msg_id.size() > 0) {
                for (int i = 0; i < list_msg_id.size(); i++) {
                    array.put(i, list_msg_id.get(i));
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {

            jsonObj.put("uid", uid);
            jsonObj.put("token", token);
            // The loop only decides whether "ids" is written: with no checked ids the key is
            // absent, otherwise it holds the whole array.
            for (int i = 0; i < list_msg_id.size(); i++) {
                jsonObj.put("ids", array);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api.company.example/account/msgdel.html";
        client.post(url, params, new JsonHttpResponseHandler() {
            // This dialog is local to the delete handler and separate from progressDialog, so the
            // two requests do not dismiss each other's dialog.
            private Dialog dialog;

            @Override
            public void onStart() {
                super.onStart();
                dialog = new CommonDialog(getActivity()).build("正在删除");
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.has("alldata")) {

                        String res = response.getString("alldata");//获得加密信息
                        byte[] buffer = Base64.decode(res);//使用base64解码
                        res = StringUtils.DES.decrypt(buffer);//使用DES解密
                        object = new JSONObject(res);
                        Log.i("TAG", "object=" + object);
                        int status = object.getInt("status");
                        String msg = object.getString("msg");
                        // On success the selection is cleared, the delete label is reset and page
                        // 1 is reloaded; the server's msg is toasted on success and failure alike.
                        if (status == 1) {
                            list_msg_id.clear();
                            btn_delete.setText("删除");
                            listdata();
                        }
                        Base.showToast(getActivity(), msg, Toast.LENGTH_LONG);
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

    //全部标记为已读
    private void alreadyRead() {

        JSONObject jsonObj = new JSONObject();
        try {

            // Only uid and token are sent, with no message ids, unlike delete, which sends the
            // checked set.
            jsonObj.put("uid", uid);
            jsonObj.put("token", token);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api.company.example/account/msgsetread.html";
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

                        String res = response.getString("alldata");//获得加密信息
                        byte[] buffer = Base64.decode(res);//使用base64解码
                        res = StringUtils.DES.decrypt(buffer);//使用DES解密
                        object = new JSONObject(res);
                        int status = object.getInt("status");
                        String msg = object.getString("msg");
                        // On success the fragment returns to mode 1, clears the checked count,
                        // hides the action bar, broadcasts "allreadRead.i" with i set to 1, and
                        // reloads page 1 so the read flags refresh.
                        if (status == 1) {
                            mode = 1;
                            checkedCount = 0;
                            ll.setVisibility(View.GONE);
                            Intent intent = new Intent();
                            intent.setAction("allreadRead.i");
                            intent.putExtra("i", mode);
                            getActivity().sendBroadcast(intent);

                            listdata();


                        } else {
                            Base.showToast(getActivity(), msg, Toast.LENGTH_LONG);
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

    //上拉分页
    private class loadMoreListView extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {

            // The page increment and the request both run on the UI thread; doInBackground returns
            // right after posting them.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both load modes stay off while the request is in flight and are turned back
                    // on only if the page returns items.
                    pull_list.setPullLoadEnabled(false);
                    pull_list.setScrollLoadEnabled(false);
                    // page advances before the request, so right after listdata the first
                    // load-more asks for page 2.
                    page = page + 1;
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("uid", uid);
                        jsonObj.put("token", token);
                        jsonObj.put("type", 0);
                        jsonObj.put("page", page);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    RequestParams params = new RequestParams();
                    params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
                    AsyncHttpClient client = new AsyncHttpClient();
                    String url = "http://api.company.example/account/message.html";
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

                                    String res = response.getString("alldata");//获得加密信息
                                    byte[] buffer = Base64.decode(res);//使用base64解码
                                    res = StringUtils.DES.decrypt(buffer);//使用DES解密
                                    object = new JSONObject(res);
                                    Log.i("TAG", "object=" + object);
                                    int status = object.getInt("status");
                                    String msg = object.getString("msg");
                                    if (status == 1) {

                                        JSONArray array = object.getJSONObject("data").getJSONArray("messages");
                                        // Any non-empty page turns scroll loading back on, unlike
                                        // listdata's ten-item check, and an empty page leaves it
                                        // off until the next pull-down.
                                        if (array.length() > 0) {
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject obj = array.getJSONObject(i);
                                                entity = new SystemNotifyEntity();
                                                String message_id = obj.getString("message_id");
                                                String other_user_id = obj.getString("other_user_id");
                                                String title = obj.getString("title");
                                                String content = obj.getString("content");
                                                String create_ymd = obj.getString("create_ymd");
                                                is_read = obj.getString("is_read");
                                                entity.setMessage_id(message_id);
                                                entity.setOther_user_id(other_user_id);
                                                entity.setTitle(title);
                                                entity.setContent(content);
                                                entity.setCreate_ymd(create_ymd);
                                                entity.setIs_read(is_read);
                                                // Appends to the list created by listdata, so this
                                                // path needs a successful listdata before it, which
                                                // also builds the adapter used below.
                                                list.add(entity);
                                                if (is_read.equals("0")) {
                                                    unreadCount++;
                                                }
                                            }
                                            Log.i("TAG", "k=" + unreadCount);

                                            // As in listdata, the button label follows the is_read
                                            // of the last message on this page.
                                            if (is_read.equals("0")) {//0为未读1为已读
                                                btn_all_is_read.setText("全部标记为已读");
                                            } else {
                                                btn_all_is_read.setText("已读");
                                            }


                                            // notifyDataSetChanged redraws the rows because the
                                            // adapter was built over this same list.
                                            adapter.notifyDataSetChanged();
                                            pull_list.setPullLoadEnabled(false);
                                            pull_list.setScrollLoadEnabled(true);

                                        } else {
                                            pull_list.setPullLoadEnabled(false);
                                            pull_list.setScrollLoadEnabled(false);
                                        }


                                    } else {
                                        Base.showToast(getActivity(), msg, Toast.LENGTH_LONG);
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Ends the pull-up indicator whether or not the request succeeded.
                            pull_list.onPullUpRefreshComplete();

                        }
                    });
                }
            });
            return null;
        }


    }


    private SystemReceiver receiver;

    /**
     * Handles the "status" broadcast; its "i" extra becomes mode, and an absent extra gives -1,
     * which shows the action bar.
     */
    class SystemReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            mode = intent.getIntExtra("i", -1);

            if (mode == 1) {
                ll.setVisibility(View.GONE);
            } else {
                ll.setVisibility(View.VISIBLE);
            }

            btn_delete.setText("删除");
            // A mode change drops any earlier selection and rebuilds the adapter over the current
            // list, so every row redraws in the new mode.
            list_msg_id = new ArrayList<>();
            adapter = new SystemNotifyAdapter(list, getActivity(), mode);
            myListView.setAdapter(adapter);
        }


    }


    private SystemAdapterReceiver receiver_adapter;

    /**
     * Handles "system_notify_adapter.n": n is the checked count, defaulting to -2, and list_msg_id
     * replaces the selection that delete will send.
     */
    class SystemAdapterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            checkedCount = intent.getIntExtra("n", -2);

            list_msg_id = intent.getStringArrayListExtra("list_msg_id");
            Log.i("TAG", "list_msg_id=" + list_msg_id);

            // A count of zero shows the plain delete label; any other count, for example 3, is
            // appended to it in parentheses.
            if (checkedCount == 0) {
                btn_delete.setText("删除");
            } else {
                btn_delete.setText("删除(" + checkedCount + ")");
            }


        }
    }


}
