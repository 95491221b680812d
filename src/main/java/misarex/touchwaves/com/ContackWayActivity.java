/*
 * Shows the user's QQ, WeChat, phone and address from the profile endpoint and links to
 * AmendContackWayActivity for editing. The data is fetched in onResume rather than onCreate, so
 * coming back from the edit screen reloads the values. listdata decrypts the reply and, on status
 * 1, stores the four fields and calls setValues to fill the labels; other statuses show the
 * server's message as a toast.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

/**
 *联系方式
 */
public class ContackWayActivity extends BaseActivity {
    private ImageView iv_back;
    private Button btn_amend;
    private TextView tv_qq, tv_weixin, tv_contack_num, tv_detail_adress;
    private JSONObject object;
    private String uid, token;
    /**
     * These are set only by a successful listdata, and setValues calls equals on each one, so it
     * must run after they have been assigned.
     */
    private String qq, weixin, phone, adress;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contack_way);
        listActivity.add(ContackWayActivity.this);
        uid = MainActivity.uid;
        token = MainActivity.token;
        setViews();
        addListener();
    }

    /**
     * Runs after onCreate and again on every return to this screen, so each visit fetches the
     * contact data afresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        listdata();
    }

    private void setViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_qq = (TextView) findViewById(R.id.tv_qq);
        tv_weixin = (TextView) findViewById(R.id.tv_weixin);
        tv_contack_num = (TextView) findViewById(R.id.tv_contack_num);
        tv_detail_adress = (TextView) findViewById(R.id.tv_detail_adress);
        btn_amend = (Button) findViewById(R.id.btn_amend);
    }

    /**
     * For each of the four values, an empty string shows the placeholder 未填写 (not filled in); any
     * other value is shown as received.
     */
    private void setValues() {
        if (qq.equals("")) {
            tv_qq.setText("未填写");
        } else {
            tv_qq.setText(qq);
        }
        if (weixin.equals("")) {
            tv_weixin.setText("未填写");
        } else {
            tv_weixin.setText(weixin);
        }
        if (phone.equals("")) {
            tv_contack_num.setText("未填写");
        } else {
            tv_contack_num.setText(phone);
        }
        if (adress.equals("")) {
            tv_detail_adress.setText("未填写");
        } else {
            tv_detail_adress.setText(adress);
        }
    }

    private void addListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_amend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the edit screen; onResume fetches the data again when the user comes back.
                startActivity(new Intent(ContackWayActivity.this, AmendContackWayActivity.class));
            }
        });
    }

    /**
     * Posts uid and token to the profile endpoint, with the request encrypted and the reply
     * decoded through "alldata" as elsewhere. Nothing is shown while loading. A reply without
     * "alldata", or one that fails to parse, is only logged and the labels keep their earlier
     * text.
     */
    private void listdata() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", uid);
            jsonObj.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api.taskapp.example/account/profiledata.html";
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
                        // Logs the whole decrypted response.
                        Log.i("TAG", "object=" + object);
                        int status = object.getInt("status");
                        String msg = object.getString("msg");
                        if (status == 1) {
                            JSONObject obj = object.getJSONObject("data");
                            // All four keys are required; if one is missing, getString throws
                            // before setValues, and none of the labels change.
                            phone = obj.getString("phone");
                            adress = obj.getString("address");
                            weixin = obj.getString("weixin");
                            qq = obj.getString("qq");
                            setValues();
                        } else {
                            Base.showToast(ContackWayActivity.this, msg, Toast.LENGTH_LONG);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
