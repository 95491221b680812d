/*
 * Shows a team's summary (name, member count, team number, balance) and a paged member list inside
 * a pull-to-refresh scroll view, and lets the user open a member's details, invite members, view
 * profit distribution, or disband the team after entering an SMS code. listdata loads page 1 and
 * builds a new list and adapter; loadMoreListView raises page and appends to that same list, so it
 * relies on listdata having run first. Every request sends one "alldata" field holding the JSON
 * body encrypted with StringUtils.DES and Base64-encoded, and every reply is decoded the reverse
 * way and checked for status 1. For disbanding, keypad presses fill builder, getCode requests a
 * code and starts a countdown on the shared timer, and ensure sends the typed code to
 * dissolveTeam.
 */
package misarex.touchwaves.com.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.DistributionOfProfitsActivity;
import misarex.touchwaves.com.InviteMemberActivity;
import misarex.touchwaves.com.MainActivity;
import misarex.touchwaves.com.MemberInformationActivity;
import misarex.touchwaves.com.R;
import misarex.touchwaves.com.adapter.TeamMessageAdapter;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.TeamMessageEntity;
import misarex.touchwaves.com.ui.MyListview;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshScrollView;
import misarex.touchwaves.com.utils.CommonDialog;

public class TeamMessageFragment extends Fragment {

    private RelativeLayout rl_title;
    private PullToRefreshScrollView pull_show;
    private MyListview team_message_list;
    private RelativeLayout rl_invite, rl_income;
    private Button btn_dissolve;
    private LinearLayout layout;
    private SharedPreferences sp;
    /**
     * Team id taken from the teaminfo reply; it is null until the first successful load, yet the
     * income screen and dissolveTeam both send it.
     */
    private String team_id;
    private String uid;
    private String token;
    private String team_name;
    private TextView tv_team_name;
    private TextView tv_team_num;
    private TextView tv_colonel;
    private TextView tv_team_count;
    /**
     * Member count from the reply; setValues shows it in tv_colonel.
     */
    private int team_num;
    /**
     * Page index sent to the server: reset to 1 by listdata and raised by one before each
     * load-more request.
     */
    private int page;
    /**
     * Loading dialog created in listdata's onStart; dismissing it again after it is already closed
     * does nothing, so the several dismiss calls below do not conflict.
     */
    private Dialog progressDialog;
    /**
     * Members backing the adapter: replaced on every refresh, appended to on load-more, and
     * indexed directly by the item click handler.
     */
    private List<TeamMessageEntity> list;
    private TeamMessageAdapter adapter;
    /**
     * Balance text; only the first-page request sets it.
     */
    private String team_over_amount;
    private String creatman;
    /**
     * Disband keypad dialog, built anew each time dissolveDialog runs and dismissed by cancel or
     * ensure.
     */
    private AlertDialog dialog;
    private Button btn_0;
    private Button btn_1;
    private Button btn_2;
    private Button btn_3;
    private Button btn_4;
    private Button btn_5;
    private Button btn_6;
    private Button btn_7;
    private Button btn_8;
    private Button btn_9;
    private ImageView iv_delete;
    private Button btn_get_verification_code;
    /**
     * Mirrors builder; its text at the moment ensure is pressed is the code dissolveTeam sends.
     */
    private EditText et_verification_code;
    private Button cancel;
    private Button ensure;
    /**
     * Seconds left in the resend countdown: set to 60 before the task is scheduled and lowered by
     * one on each tick.
     */
    private int time;

    /**
     * Digits typed on the dialog keypad, at most 11; cleared on cancel and on ensure so the next
     * dialog starts empty.
     */
    private StringBuilder builder = new StringBuilder();
    /**
     * One Timer for the fragment's life; it runs the countdown task off the UI thread, and
     * onDestroy cancels it.
     */
    private Timer timer = new Timer();
    /**
     * Current countdown task; null until getCode succeeds, cancelled when the countdown ends or
     * when ensure is pressed.
     */
    private TimerTask task;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The scrolling content is a separate layout added into the pull view's inner ScrollView,
        // so all content views below are looked up in layout, not in view.
        View view = inflater.inflate(R.layout.fragmnt_team_message, null);
        rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
        pull_show = (PullToRefreshScrollView) view.findViewById(R.id.pull_show);
        layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.team_message_scrollview, null);
        pull_show.getRefreshableView().addView(layout);
        pull_show.setVerticalScrollBarEnabled(false);
        // Read from MainActivity's static fields, which must already be set: every request sends
        // these two values.
        uid = MainActivity.uid;
        token = MainActivity.token;
        // This preference file supplies the phone number that getCode sends.
        sp = getActivity().getSharedPreferences("myfile", Activity.MODE_PRIVATE);

        tv_team_name = (TextView) layout.findViewById(R.id.tv_team_name);
        tv_team_num = (TextView) layout.findViewById(R.id.tv_team_num);
        tv_colonel = (TextView) layout.findViewById(R.id.tv_colonel);
        tv_team_count = (TextView) layout.findViewById(R.id.tv_team_count);
        rl_invite = (RelativeLayout) layout.findViewById(R.id.rl_invite);
        rl_income = (RelativeLayout) layout.findViewById(R.id.rl_income);
        btn_dissolve = (Button) layout.findViewById(R.id.btn_dissolve);
        team_message_list = (MyListview) layout.findViewById(R.id.team_message_list);
        // 关闭快速滚动
        team_message_list.setFastScrollEnabled(false);
        // 设置滚动时收否有滚动条
        team_message_list.setVerticalScrollBarEnabled(false);
        // 设置ListView点击时的颜色
        team_message_list.setSelector(R.color.white);
        // 设置每一项分割线的高度
        team_message_list.setDividerHeight(0);
        // The title bar in this layout is hidden.
        rl_title.setVisibility(View.GONE);
        // Starts the first-page request; the views it writes to on reply were already bound above.
        listdata();
        addListener();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown task if it is still ticking, so it no longer updates the dialog's
        // button.
        timer.cancel();
    }

    private void addListener() {
        pull_show.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Load-more is switched off during a refresh; listdata switches pull-up back on
                // only when the first page is large enough.
                pull_show.setPullLoadEnabled(false);
                pull_show.setScrollLoadEnabled(false);
                listdata();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Runs the next-page request; the AsyncTask only hands the work to the UI thread.
                new loadMoreListView().execute();
            }
        });

        team_message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is used as an index into list, the list the adapter was
                // built from, so the two must stay in step.
                TeamMessageEntity entity = list.get(position);
                String team_id = entity.getTeam_id();
                String member_id = entity.getMember_id();
                Log.i("TAG", "team_id1=" + team_id);
                Intent intent = new Intent(getActivity(),
                        MemberInformationActivity.class);
                intent.putExtra("team_id", team_id);
                intent.putExtra("member_id", member_id);
                startActivity(intent);

            }
        });

        // All three views share one listener that switches on view id.
        rl_invite.setOnClickListener(click);

        rl_income.setOnClickListener(click);

        btn_dissolve.setOnClickListener(click);
    }

    /**
     * One listener serves both the fragment's own views and the disband dialog's keypad and
     * buttons; the dialog cases only fire after dissolveDialog has attached this listener to those
     * views.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.rl_invite:
                    Intent intent = new Intent(getActivity(),
                            InviteMemberActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_income:
                    Intent intent2 = new Intent(getActivity(),
                            DistributionOfProfitsActivity.class);
                    // Sends the team id from the latest teaminfo reply.
                    intent2.putExtra("team_id", team_id);
                    startActivity(intent2);
                    break;
                case R.id.btn_dissolve:
                    dissolveDialog();
                    break;
                case R.id.btn_1:
                    addPass(1);
                    break;
                case R.id.btn_2:
                    addPass(2);
                    break;
                case R.id.btn_3:
                    addPass(3);
                    break;
                case R.id.btn_4:
                    addPass(4);
                    break;
                case R.id.btn_5:
                    addPass(5);
                    break;
                case R.id.btn_6:
                    addPass(6);
                    break;
                case R.id.btn_7:
                    addPass(7);
                    break;
                case R.id.btn_8:
                    addPass(8);
                    break;
                case R.id.btn_9:
                    addPass(9);
                    break;
                case R.id.btn_0:
                    addPass(0);
                    break;
                case R.id.iv_delete:
                    // Example: builder "123" becomes "12", the field shows "12", and the cursor
                    // moves to the end.
                    if (builder.length() != 0) {//判断不为空，否则如果没有输入任何数字就按了删除 会报错。
                        builder = builder.deleteCharAt(builder.length() - 1);
                        //删除最后一位数字
                        et_verification_code.setText(builder);
                        //将删除后的内容放入到输入框中去
                        Editable editable = et_verification_code.getText();
                        Selection.setSelection(editable, et_verification_code.length());
                        //让光标保持在输入框的最后。
                    }
                    break;

                case R.id.btn_get_verification_code:
                    getCode();
                    break;
                case R.id.cancel:
                    dialog.dismiss();
                    // Empties the typed code so a reopened dialog shows a blank field.
                    builder = builder.delete(0,builder.length());
                    et_verification_code.setText(builder);
                    break;
                case R.id.ensure:
                    // Order matters: dissolveTeam reads the field's text at once, before the next
                    // lines clear builder and the field.
                    dialog.dismiss();
                    // task is null if no code was ever requested successfully.
                    if(task != null){
                        task.cancel();
                    }
                    dissolveTeam();
                    builder = builder.delete(0,builder.length());
                    et_verification_code.setText(builder);
                    break;
            }
        }
    };

    /**
     * Appends one keypad digit and shows it, with the cursor at the end. Example: with
     * "12345678901" (11 digits) already typed, a twelfth press changes nothing.
     */
    private void addPass(int digit) {

        if (builder.length() < 11) {//判断输入框中最多能够输入11位数字，如果已输入11位，则下面不会有任何操作。
            builder.append(digit);
            //将数字拼接起来放入到输入框中显示。
            et_verification_code.setText(builder);
            //将已经拼凑完成的内容放入到输入框中显示。
            Editable editable = et_verification_code.getText();
            Selection.setSelection(editable, et_verification_code.length());
            //这是为了让光标永远在输入框的最后，不写这行的话，光标会停留在最前面的。
        }
    }

    /**
     * Runs only after a successful first-page load; it writes the header text views, builds a
     * fresh adapter over the new list, and closes the loading dialog.
     */
    private void setValues() {
        tv_team_name.setText("团队名称: " + team_name);
        tv_colonel.setText("成员数量: " + team_num);
        tv_team_num.setText("团队编号: " + team_id);
        tv_team_count.setText(" 账户余额：￥" + team_over_amount);
        adapter = new TeamMessageAdapter(getActivity(), list);
        team_message_list.setAdapter(adapter);
        progressDialog.dismiss();
    }

    /**
     * Reloads from page 1. Both load modes are off until the reply decides whether more pages may
     * exist.
     */
    private void listdata() {
        page = 1;
        pull_show.setPullLoadEnabled(false);
        pull_show.setScrollLoadEnabled(false);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", uid);
            jsonObj.put("token", token);
            jsonObj.put("page", page);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        RequestParams params = new RequestParams();
        // The whole JSON body is turned into bytes, encrypted and Base64-encoded into the single
        // "alldata" field the server reads.
        params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj
                .toString().getBytes())));
        AsyncHttpClient client = new AsyncHttpClient();

        String url = "http://api.teamapp.example/team/teaminfo.html";
        client.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog is created when the request starts, so it exists by the time
                // the success and finish callbacks dismiss it.
                progressDialog = new CommonDialog(getActivity()).build("");
                progressDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // A reply without "alldata" is ignored: nothing is shown and the list stays as
                    // it was, though onFinish still closes the dialog.
                    if (response.has("alldata")) {
                        String realContent = response.getString("alldata");
                        byte[] de = Base64.decode(realContent);
                        realContent = StringUtils.DES.decrypt(de);
                        JSONObject object = new JSONObject(realContent);
                        int status = object.getInt("status");
                        final String msg = object.getString("msg");
                        // Status 1 means success; otherwise the server's msg is shown as a toast.
                        if (status == 1) {
                            JSONObject obj = object.getJSONObject("data");
                            team_name = obj.getString("team_name");
                            team_num = obj.getInt("team_num");
                            team_id = obj.getString("team_id");
                            creatman = obj.getString("creatman");
                            team_over_amount = obj.getString("team_over_amount");
                            JSONArray array = obj.getJSONArray("team_members");
                            // A new list replaces the old one; setValues then builds an adapter
                            // over it, so the previous adapter is no longer used.
                            list = new ArrayList<TeamMessageEntity>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsObj = array.getJSONObject(i);
                                String member_id = jsObj.getString("member_id");
                                String team_id = jsObj.getString("team_id");
                                String user_id = jsObj.getString("user_id");
                                String nick_name = jsObj.getString("nick_name");
                                String status_member = jsObj.getString("status");
                                String create_time = jsObj.getString("create_time");
                                String create_ymd = jsObj.getString("create_ymd");
                                String phone = jsObj.getString("phone");
                                String amount = jsObj.getString("amount");
                                TeamMessageEntity entity = new TeamMessageEntity();
                                entity.setCreate_time(create_time);
                                entity.setCreate_ymd(create_ymd);
                                entity.setMember_id(member_id);
                                entity.setName(nick_name);
                                entity.setStatus(status_member);
                                entity.setTeam_id(team_id);
                                entity.setTel(phone);
                                entity.setUser_id(user_id);
                                entity.setMoney(amount);
                                list.add(entity);
                            }
                            // Ten or more members on the first page means another page may exist,
                            // so pull-up is enabled. Example: 10 entries turn it on, 7 leave it
                            // off.
                            if (array.length() > 9) {
                                pull_show.setPullLoadEnabled(true);
                                pull_show.setScrollLoadEnabled(false);
                            } else {
                                pull_show.setPullLoadEnabled(false);
                                pull_show.setScrollLoadEnabled(false);
                            }

                            setValues();
                        } else {
                            Base.showToast(getActivity(), msg, Toast.LENGTH_LONG);
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
                // Ends the pull-down animation whether the request succeeded or failed.
                pull_show.onPullDownRefreshComplete();
            }

        });
    }


    /**
     * Loads the next page. doInBackground only posts a Runnable to the UI thread, and the HTTP
     * call is itself asynchronous, so page, list and the adapter are only touched on the UI
     * thread.
     */
    private class loadMoreListView extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Load modes are off while this page is in flight, so a second pull-up cannot
                    // start a request for the same page.
                    pull_show.setPullLoadEnabled(false);
                    pull_show.setScrollLoadEnabled(false);
                    // Raised before the request. Example: after a refresh page is 1, so the first
                    // pull-up asks for page 2.
                    page++;
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("uid", uid);
                        jsonObj.put("token", token);
                        jsonObj.put("page", page);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    RequestParams params = new RequestParams();
                    params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj
                            .toString().getBytes())));
                    AsyncHttpClient client = new AsyncHttpClient();

                    String url = "http://api.teamapp.example/team/teaminfo.html";
                    client.post(url, params, new JsonHttpResponseHandler() {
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
                                    int status = object.getInt("status");
                                    final String msg = object.getString("msg");
                                    if (status == 1) {
                                        JSONObject obj = object.getJSONObject("data");
                                        // The header values are stored here, but the text views
                                        // are only written by setValues, which this path does not
                                        // call.
                                        team_name = obj.getString("team_name");
                                        team_num = obj.getInt("team_num");
                                        team_id = obj.getString("team_id");
                                        creatman = obj.getString("creatman");
                                        JSONArray array = obj.getJSONArray("team_members");
                                        // An empty page marks the end, so pull-up stays off. Any
                                        // non-empty page turns it back on; for example a page with
                                        // 2 members still enables it, and the next pull then
                                        // returns empty and disables it.
                                        if (array.length() > 0) {
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject jsObj = array.getJSONObject(i);
                                                String member_id = jsObj.getString("member_id");
                                                String team_id = jsObj.getString("team_id");
                                                String user_id = jsObj.getString("user_id");
                                                String nick_name = jsObj.getString("nick_name");
                                                String status_member = jsObj.getString("status");
                                                String create_time = jsObj.getString("create_time");
                                                String create_ymd = jsObj.getString("create_ymd");
                                                String phone = jsObj.getString("phone");
                                                String amount = jsObj.getString("amount");
                                                TeamMessageEntity entity = new TeamMessageEntity();
                                                entity.setCreate_time(create_time);
                                                entity.setCreate_ymd(create_ymd);
                                                entity.setMember_id(member_id);
                                                entity.setName(nick_name);
                                                entity.setStatus(status_member);
                                                entity.setTeam_id(team_id);
                                                entity.setTel(phone);
                                                entity.setUser_id(user_id);
                                                entity.setMoney(amount);
                                                // Adds to the same list object the adapter holds, so
                                                // notifyDataSetChanged is enough to show the new
                                                // rows.
                                                list.add(entity);
                                            }
                                            adapter.notifyDataSetChanged();
                                            pull_show.setPullLoadEnabled(true);
                                            pull_show.setScrollLoadEnabled(false);
                                        } else {
                                            pull_show.setPullLoadEnabled(false);
                                            pull_show.setScrollLoadEnabled(false);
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
                            // Ends the pull-up animation on success or failure.
                            pull_show.onPullUpRefreshComplete();
                        }

                    });

                }
            });
            return null;
        }

    }

    /**
     * Builds the bottom keypad dialog for disbanding the team.
     */
    private void dissolveDialog(){
        dialog = new AlertDialog.Builder(getActivity()).create();
        Window window = dialog.getWindow();
        // Gravity and animation are set on the window before show.
        window.setGravity(Gravity.BOTTOM);//设置弹窗所显示的位置
        window.setWindowAnimations(R.style.mystyle);//添加动画，即从底部弹出
        // The width and content view are applied after show, because AlertDialog installs its own
        // layout when it is shown, and setting the content earlier would be replaced.
        dialog.show();
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        int width = d.getWidth();
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // Makes the dialog span the full screen width.
        p.width = width; // 宽度设置为屏幕宽度
        window.setAttributes(p);
        window.setContentView(R.layout.dissolve_dialog);

        // The keypad lives in the dialog's layout, so its views are found through the window, and
        // each is routed to the shared click listener.
        btn_0 = (Button) window.findViewById(R.id.btn_0);
        btn_1 = (Button) window.findViewById(R.id.btn_1);
        btn_2 = (Button) window.findViewById(R.id.btn_2);
        btn_3 = (Button) window.findViewById(R.id.btn_3);
        btn_4 = (Button) window.findViewById(R.id.btn_4);
        btn_5 = (Button) window.findViewById(R.id.btn_5);
        btn_6 = (Button) window.findViewById(R.id.btn_6);
        btn_7 = (Button) window.findViewById(R.id.btn_7);
        btn_8 = (Button) window.findViewById(R.id.btn_8);
        btn_9 = (Button) window.findViewById(R.id.btn_9);

        iv_delete = (ImageView) window.findViewById(R.id.iv_delete);
        btn_get_verification_code = (Button) window.findViewById(R.id.btn_get_verification_code);
        et_verification_code = (EditText) window.findViewById(R.id.et_verification_code);

        cancel = (Button) window.findViewById(R.id.cancel);
        ensure = (Button) window.findViewById(R.id.ensure);

        btn_1.setOnClickListener(click);
        btn_2.setOnClickListener(click);
        btn_3.setOnClickListener(click);
        btn_4.setOnClickListener(click);
        btn_5.setOnClickListener(click);
        btn_6.setOnClickListener(click);
        btn_7.setOnClickListener(click);
        btn_8.setOnClickListener(click);
        btn_9.setOnClickListener(click);
        btn_0.setOnClickListener(click);

        iv_delete.setOnClickListener(click);
        btn_get_verification_code.setOnClickListener(click);

        cancel.setOnClickListener(click);
        ensure.setOnClickListener(click);
    }

    private void getCode(){
        JSONObject jsonObj = new JSONObject();
        // Uses the phone number saved in preferences; if none is stored, an empty string is sent.
        String phone = sp.getString("phone","");
        try {
            jsonObj.put("uid",uid);
            jsonObj.put("token",token);
            jsonObj.put("phone",phone);
            // This type value tells the server which action the code is for.
            jsonObj.put("type","disbandteam");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj
                .toString().getBytes())));
        AsyncHttpClient client = new AsyncHttpClient();

        String url = "http://api.teamapp.example/comm/phonecode.html";
        client.post(url,params,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try{
                    if(response.has("alldata")){
                        String realContent = response.getString("alldata");
                        byte[] de = Base64.decode(realContent);
                        realContent = StringUtils.DES.decrypt(de);
                        JSONObject object = new JSONObject(realContent);
                        Log.i("TAG","getCode.object="+object);
                        int status = object.getInt("status");
                        String msg = object.getString("msg");
                        if(status == 1){
                            Base.showToast(getActivity(),msg,Toast.LENGTH_LONG);
                            // Countdown tick, run on the UI thread: it shows time and then lowers
                            // it. Example: time starts at 60, so the first tick shows "60s", the
                            // tick at about 60 s shows "0s" and sets time to -1, and the tick at
                            // about 61 s re-enables the button and cancels itself.
                            task = new TimerTask() {
                                @Override
                                public void run() {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (time < 0) {
                                                btn_get_verification_code.setEnabled(true);
                                                btn_get_verification_code.setText("获取");
                                                btn_get_verification_code.setClickable(true);
                                                btn_get_verification_code.setTextColor(Color.parseColor("#63c128"));
                                                task.cancel();
                                            } else {
                                                btn_get_verification_code.setText(time + "s" + "后重发验证码");
                                                btn_get_verification_code.setClickable(false);
                                                btn_get_verification_code.setTextColor(Color.parseColor("#9d9d9d"));
                                            }
                                            time--;
                                        }
                                    });
                                }
                            };
                            // time must be set before scheduling, because the first tick runs at
                            // once.
                            time = 60;
                            // First run with no delay, then every 1000 ms, on the fragment's
                            // single timer.
                            timer.schedule(task, 0, 1000);
                        }else{
                            Base.showToast(getActivity(),msg,Toast.LENGTH_LONG);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * Sends the team id and the typed code to the disband endpoint. On status 1 it closes the host
     * activity; otherwise it shows the server's msg as a toast.
     */
    private void dissolveTeam(){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid",uid);
            jsonObj.put("token",token);
            jsonObj.put("team_id",team_id);
            // Read while ensure is handled, before ensure clears the field.
            jsonObj.put("code",et_verification_code.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("TAG","dissolveTeam team_id="+team_id);
        RequestParams params = new RequestParams();
        params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj
                .toString().getBytes())));
        AsyncHttpClient client = new AsyncHttpClient();

        String url = "http://api.teamapp.example/team/disbandteam.html";
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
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
                        int status = object.getInt("status");
                        final String msg = object.getString("msg");
                        if(status == 1){
                           // This finishes the whole host activity, not only this fragment.
                           getActivity().finish();
                        }else{
                            Base.showToast(getActivity(),msg,Toast.LENGTH_LONG);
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

}
