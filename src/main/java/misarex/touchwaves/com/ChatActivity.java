/*
 * Shows the message thread of one task bid and lets the user post a new message to it. onCreate
 * binds the views, then initdata reads the user id, token, bid id and task id from static fields
 * of MainActivity and TaskDetailActivity, takes the starting message list from WorkStandActivity,
 * and attaches ChatAdapter over msg_list. Pressing submit runs msgPost; on a status of 1 it clears
 * the input and calls listdata, which fetches the task's messages again, replaces msg_list and
 * refreshes the adapter. Both requests send JSON through StringUtils.DES and Base64 in a single
 * "alldata" form field, and they decode the reply the same way.
 */
package misarex.touchwaves.com;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tarena.utils.ImageCircleView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.WorkStandEntity;
import misarex.touchwaves.com.loader.ImageLoader;
import misarex.touchwaves.com.ui.MyListview;
import misarex.touchwaves.com.utils.CommonDialog;

/**
 * 聊天界面
 */
public class ChatActivity extends Activity {
    private MyListview my_chat_listview;
    private EditText et_leave_message;
    /**
     * Backing list for ChatAdapter, which reads this field on every call. It starts as the list
     * object shared with WorkStandActivity, and listdata swaps in a new list rather than changing
     * the shared one.
     */
    private ArrayList<WorkStandEntity> msg_list;
    private Button btn_submit_msg;
    private Dialog progressdialog;
    /**
     * Holds the last decrypted response body; the callbacks of msgPost and listdata both overwrite
     * it.
     */
    private JSONObject object;
    private String uid, token;
    /**
     * Bid id sent with each posted message, while task_id picks the task whose messages listdata
     * reloads.
     */
    private int task_bid_id;
    private PopupWindow window;
    private String task_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // The order matters: the views must be found before initdata attaches the adapter to
        // my_chat_listview and before addListener wires the submit button.
        setViews();
        initdata();
        addListener();
    }

    private void setViews() {
        my_chat_listview = (MyListview) findViewById(R.id.my_chat_listview);
        et_leave_message = (EditText) findViewById(R.id.et_leave_message);
        btn_submit_msg = (Button) findViewById(R.id.btn_submit_msg);
        // Turns off the selection highlight, the row separators and the scroll bar so the rows
        // read as a plain chat column.
        my_chat_listview.setSelector(R.color.white);
        my_chat_listview.setDividerHeight(0);
        my_chat_listview.setVerticalScrollBarEnabled(false);
    }

    ChatAdapter adapter;
    private ImageLoader imageLoader;

    private void initdata() {
        // These values are read from static fields once, when the screen is created, so later
        // changes in those activities are not seen here.
        uid = MainActivity.uid;
        token = MainActivity.token;
        task_bid_id = TaskDetailActivity.task_bid_id;
        task_id=TaskDetailActivity.task_id;
        // Hides the button row on WorkStandActivity through its static view field while this
        // screen is open.
        WorkStandActivity.ll_btn.setVisibility(View.GONE);
        Log.i("TAG", "task_bid_id=" + task_bid_id);

        // Until listdata replaces it, this is the same list object that WorkStandActivity holds.
        msg_list = WorkStandActivity.messages_list;
        imageLoader = new ImageLoader(this);
        adapter = new ChatAdapter();
        my_chat_listview.setAdapter(adapter);
    }

    private void addListener() {
        btn_submit_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgPost();
            }
        });
    }

    /**
     * Posts the text of et_leave_message as a message of type 2 on the current bid. The text is
     * sent as it is, even when empty, and the server's status decides the outcome. Status 1 clears
     * the input and reloads the thread; any other status shows the server's msg as a toast. A
     * reply without "alldata", or one that fails to decrypt or parse, is only logged.
     */
    private void msgPost() {
        JSONObject jsonObj = new JSONObject();
        Log.i("TAG", "uid=" + uid);
        try {
            jsonObj.put("uid", uid);
            jsonObj.put("token", token);
            jsonObj.put("type", 2);
            jsonObj.put("task_bid_id", task_bid_id);
            jsonObj.put("content", et_leave_message.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        // The request body is the JSON text turned into bytes in the platform default charset,
        // encrypted by StringUtils.DES, then Base64-encoded into the one "alldata" field the
        // endpoint reads.
        params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api.taskapp.example/task/msgpost.html";
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog is created when the request starts so that onFinish, which follows
                // both success and failure, can always close it.
                progressdialog = new CommonDialog(ChatActivity.this).build("");
                progressdialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // A reply without "alldata" is ignored without a message, and the dialog still
                    // closes in onFinish.
                    if (response.has("alldata")) {
                        String realContent = response.getString("alldata");
                        byte[] de = Base64.decode(realContent);
                        realContent = StringUtils.DES.decrypt(de);
                        object = new JSONObject(realContent);
                        int status = object.getInt("status");
                        String msg = object.getString("msg");
                        if (status == 1) {
                            et_leave_message.setText("");
                            // Instead of adding the new message locally, the whole thread is
                            // fetched again, so the new entry arrives with the server's time,
                            // avatar and display name.
                            listdata();
                        } else {
                            Base.showToast(ChatActivity.this, msg, Toast.LENGTH_LONG);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressdialog.dismiss();
            }
        });
    }

    /**
     * Fetches the desk data for task_id and rebuilds msg_list from data.messages. Each message
     * must carry content, create_ymd, user_id, user_avatar and user_display_name. A missing key
     * makes getString throw, which ends the loop in the catch before notifyDataSetChanged runs. A
     * status other than 1 leaves the current list on screen.
     */
    private void listdata() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", uid);
            jsonObj.put("token", token);
            jsonObj.put("id",task_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api.taskapp.example/task/desk.html";
        client.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.has("alldata")) {
                        String realContent = response.getString("alldata");
                        byte[] de = Base64.decode(realContent);
                        realContent = StringUtils.DES.decrypt(de);
                        object = new JSONObject(realContent);
                        int status = object.getInt("status");
                        // The value is discarded, but getString still throws when "msg" is absent,
                        // so such a reply goes to the catch before the status is checked.
                        object.getString("msg");
                        if (status == 1) {
                            JSONObject obj = object.getJSONObject("data");
                            JSONArray messages = obj.getJSONArray("messages");

                            // The new list is assigned to the field the adapter reads, so the
                            // notifyDataSetChanged below makes the view show it.
                            msg_list = new ArrayList<>();
                            for (int j = 0; j < messages.length(); j++) {
                                JSONObject msg_obj = messages.getJSONObject(j);
                                WorkStandEntity entity = new WorkStandEntity();
                                String content = msg_obj.getString("content");
                                String create_ymd = msg_obj.getString("create_ymd");
                                String user_id = msg_obj.getString("user_id");
                                String user_avatar = msg_obj.getString("user_avatar");
                                String user_display_name = msg_obj.getString("user_display_name");
                                entity.setContent(content);
                                entity.setCreate_ymd(create_ymd);
                                entity.setUser_id(user_id);
                                entity.setUser_avatar(user_avatar);
                                entity.setUser_display_name(user_display_name);
                                msg_list.add(entity);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads msg_list on every call, so it always follows whichever list the field currently points
     * to. Item ids are simply the row positions.
     */
    class ChatAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return msg_list.size();
        }

        @Override
        public Object getItem(int position) {
            return msg_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position and convertView is ignored, so a reused row
            // never shows an old avatar or text.
            View view = View.inflate(ChatActivity.this, R.layout.activity_chat_item, null);
            ImageCircleView ic_user_avatar = (ImageCircleView) view.findViewById(R.id.ic_user_avatar);
            TextView tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            TextView tv_chat_time = (TextView) view.findViewById(R.id.tv_chat_time);
            WorkStandEntity entity = msg_list.get(position);
            String content = entity.getContent();
            String create_ymd = entity.getCreate_ymd();
            String user_avatar = entity.getUser_avatar();
            String user_display_name = entity.getUser_display_name();
            // The avatar is loaded by ImageLoader from the URL string stored on the entity.
            imageLoader.DisplayImage(user_avatar, ic_user_avatar);
            tv_user_name.setText(user_display_name);
            tv_content.setText(content);
            tv_chat_time.setText(create_ymd);
            return view;
        }
    }


    /**
     * Opens a full-screen popup from msg_popupwind anchored to moreBtnView. Of its five buttons
     * only the comment button stays visible; it opens commentDialog and then closes the popup.
     */
    private void showPopu(View moreBtnView) {
        View view = getLayoutInflater().inflate(R.layout.msg_popupwind, null);
        window = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setOutsideTouchable(true);
        // On older platform versions a PopupWindow closes on an outside touch only when it has a
        // background, which is why the empty BitmapDrawable is set.
        window.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        moreBtnView.getLocationOnScreen(location);
        int heightMoreBtnView = moreBtnView.getHeight();
        // getWidth and getHeight return the MATCH_PARENT value (-1) passed to the constructor, not
        // measured pixels. With an anchor 81 px tall, the x offset is 1 and the y offset is -(-1 +
        // 81) / 2 - 25 = -65.
        int mShowMorePopupWindowWidth = window.getWidth();
        int mShowMorePopupWindowHeight = window.getHeight();
        window.showAsDropDown(moreBtnView, -mShowMorePopupWindowWidth,
                -(mShowMorePopupWindowHeight + heightMoreBtnView) / 2 - 25);
        Button btn_transmit = (Button) view.findViewById(R.id.btn_transmit);
        Button btn_comment = (Button) view.findViewById(R.id.btn_comment);
        Button btn_hege = (Button) view.findViewById(R.id.btn_hege);
        Button btn_no_hege = (Button) view.findViewById(R.id.btn_no_hege);
        Button btn_tip = (Button) view.findViewById(R.id.btn_tip);
        btn_transmit.setVisibility(View.GONE);
        btn_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDialog();
                window.dismiss();
            }
        });
        btn_hege.setVisibility(View.GONE);
        btn_no_hege.setVisibility(View.GONE);
        btn_tip.setVisibility(View.GONE);
    }

    private void commentDialog() {
        // Shows a centred dialog without a title, using the comment_dialog layout. The negative
        // and positive buttons both just dismiss it.
        final Dialog dialog1 = new Dialog(ChatActivity.this);
        Window window = dialog1.getWindow();
        window.setGravity(Gravity.CENTER);
        // A window feature must be requested before content is added; the content is set only
        // later, by setContentView after show.
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.show();
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        // The width is changed after show so that it applies to the live window; on a display 1080
        // px wide the dialog is 980 px wide.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth() - 100; // 设置宽度
        window.setAttributes(lp);
        window.setContentView(R.layout.comment_dialog);
        EditText et_msg = (EditText) window.findViewById(R.id.et_comment);
        TextView negative = (TextView) window.findViewById(R.id.negative);
        TextView positive = (TextView) window.findViewById(R.id.positive);
        // Makes the comment field take focus as soon as the dialog appears.
        et_msg.setFocusable(true);
        et_msg.setFocusableInTouchMode(true);
        et_msg.requestFocus();
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
    }
}
