/*
 * Shows the user's real-name verification record: the name, the card number and a status icon and
 * text. onCreate sends one encrypted request (JSON with uid, token and type 1, DES-encrypted and
 * Base64-wrapped as "alldata"). When the decrypted status is 1, the record is stored in fields and
 * setValues renders it. Only a rejected record (verify_status -1) shows the reject reason and a
 * button that opens AutonymAuthenticationActivity to verify again.
 */
package misarex.touchwaves.com;

import android.content.Intent;
import android.os.Bundle;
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

public class AutonymAuthStatusActivity extends BaseActivity {

    private String uid,token,real_name,card_no,reject_reason;
    private int verify_status;
    private ImageView iv_back,iv_status;
    private TextView tv_name,tv_status,tv_num,tv_reason;
    private Button btn_again_authentication;
    /**
     * Holds `this` so the inner click listener and response handler can reach the activity.
     */
    private AutonymAuthStatusActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autonym_auth_status);
        listActivity.add(this);
        activity = this;
        uid = MainActivity.uid;
        token = MainActivity.token;
        setViews();
        // The fetch happens only in onCreate, so coming back from re-verification does not refresh
        // the status shown.
        listdata();
        addListener();

    }

    private void setViews(){
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_status = (ImageView) findViewById(R.id.iv_status);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_num = (TextView) findViewById(R.id.tv_num);
        btn_again_authentication = (Button) findViewById(R.id.btn_again_authentication);
    }

    private void addListener(){
        iv_back.setOnClickListener(click);
        btn_again_authentication.setOnClickListener(click);
    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_back:
                    activity.finish();
                    break;

                case R.id.btn_again_authentication:
                    startActivity(new Intent(activity,AutonymAuthenticationActivity.class));
                    break;
            }
        }
    };


    private void setValues(){
        tv_name.setText(real_name);
        tv_num.setText(card_no);
        // Maps -1 to rejected (red), 0 to under review and 1 to verified (green). Any other value
        // leaves the layout's defaults, and the reason and retry views keep their layout
        // visibility.
        if (verify_status == -1){
            iv_status.setImageResource(R.drawable.icon_128_1_red);
            tv_status.setText("审核无效");
            tv_status.setTextColor(getResources().getColor(R.color.red));
            tv_reason.setText(reject_reason);
            tv_reason.setVisibility(View.VISIBLE);
            btn_again_authentication.setVisibility(View.VISIBLE);
        }else if (verify_status ==0){
            iv_status.setImageResource(R.drawable.icon_128_3_o);
            tv_status.setText("审核中");
            tv_status.setTextColor(getResources().getColor(R.color.black_light));
        }else if (verify_status ==1){
            iv_status.setImageResource(R.drawable.icon_128_2);
            tv_status.setText("认证成功");
            tv_status.setTextColor(getResources().getColor(R.color.green2));
        }
    }

    private void listdata(){
        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", uid);
            jsonObj.put("token", token);
            // Fixed type 1 selects which verification record the server returns.
            jsonObj.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));  //转密文
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api.app.example/account/verifydetail.html";
        // No progress dialog and no failure callback: a network error leaves the fields as the
        // layout set them.
        client.post(url, params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.has("alldata")){
                        String realContent = response.getString("alldata");
                        byte[] encrypted = Base64.decode(realContent);
                        realContent = StringUtils.DES.decrypt(encrypted);
                        JSONObject object = new JSONObject(realContent);
                        int status = object.getInt("status");
                        String msg = object.getString("msg");
                        if (status == 1){
                            JSONObject obj = object.getJSONObject("data");
                            real_name = obj.getString("real_name");
                            card_no = obj.getString("card_no");
                            reject_reason = obj.getString("reject_reason");
                            // getInt and getString throw if a key is missing. The catch below then
                            // skips setValues entirely.
                            verify_status = obj.getInt("verify_status");
                            setValues();
                        }else {
                            Base.showToast(activity,msg,Toast.LENGTH_LONG);
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

}
