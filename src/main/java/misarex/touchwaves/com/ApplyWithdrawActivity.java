/*
 * Lets the user request a cash withdrawal to one of their bound bank cards, paid with a six-digit
 * transaction password. onResume fetches the withdrawal data (balance, minimum amount, cards) into
 * `list`, and setValues preselects the first card. The apply button opens a bottom keypad dialog.
 * Each digit goes into the shared `builder` and is mirrored in `passwordInputView`. The sixth
 * digit triggers withdraw(), which sends the amount, the card in `user_bank_id` and the password.
 * Every request and response is JSON wrapped as a DES-encrypted, Base64 "alldata" field.
 */
package misarex.touchwaves.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.utils.CommonDialog;
import misarex.touchwaves.com.view.PasswordInputView;

public class ApplyWithdrawActivity extends BaseActivity {
    private TextView tv_money_type,tv_money1,tv_balance, tv_deal;
    private EditText et_money;
    /**
     * Filled from the withdrawal-data response. `user_bank_id` is the card sent by withdraw().
     * setValues sets it to the first card and the card picker can replace it. It stays null when
     * the user has no cards.
     */
    private String user_bank_id,hidephone,real_name,usable_rmb,uid,token,withdraw_limit;
    private ImageView iv_back,iv_delete,iv_close;
    private Button btn_apply_withdraw,btn_0,btn_1, btn_2, btn_3, btn_4, btn_5, btn_6, btn_7, btn_8, btn_9, btn_forget_pwd;
    /**
     * Shared by both requests: each onStart replaces it with a new dialog and each onFinish
     * dismisses it.
     */
    private Dialog progressDialog;
    private JSONObject object;
    /**
     * Digits typed on the keypad, capped at six by addPass; it is cleared on close or on a
     * rejected withdrawal.
     */
    private StringBuilder builder = new StringBuilder();
    /**
     * The current password keypad dialog; payDialog assigns a new one on every tap of the apply
     * button.
     */
    public static AlertDialog dialog;
    private static AlertDialog cardsdialog;
    private PasswordInputView passwordInputView;
    private JSONArray cards;
    /**
     * One map per card with keys "user_bank_id", "bank_id" and "bank". It is null until the first
     * successful data response.
     */
    private ArrayList<HashMap<String, String>> list;
    private HashMap<String, String> map;
    private CardsAdapter adapter;
    private ListView cards_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_withdraw);
        // Registers this activity in the `listActivity` collection inherited from BaseActivity.
        listActivity.add(this);
        // Credentials are copied once at creation, so later changes to MainActivity's fields are
        // not seen here.
        uid = MainActivity.uid;
        token = MainActivity.token;
        setViews();
        addListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example after BindBankActivity, so a newly
        // bound card appears. setValues then resets the selection to the first card, dropping any
        // card picked earlier.
        listdata();
    }

    private void setViews(){
        tv_money_type = (TextView) findViewById(R.id.tv_money_type);
        et_money= (EditText) findViewById(R.id.et_money);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        btn_apply_withdraw = (Button) findViewById(R.id.btn_apply_withdraw);
        tv_deal = (TextView) findViewById(R.id.tv_deal);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        // Gives the label initial focus so the amount field does not start focused.
        tv_money_type.setFocusable(true);
        tv_money_type.setFocusableInTouchMode(true);
        tv_money_type.requestFocus();
    }

    private void setValues(){
        // For example, withdraw_limit "100" and usable_rmb "250.00" give "100元起提,可用余额:250.00".
        tv_balance.setText(withdraw_limit + "元起提" + ",可用余额:" + usable_rmb);
        // Only called after `list` is rebuilt, so it is never null here. An empty list leaves
        // `user_bank_id` unchanged.
        if (list.size()>0){
            tv_money_type.setText(list.get(0).get("bank"));//第一张卡信息
            user_bank_id = list.get(0).get("user_bank_id");//第一张卡id
        }else{
            tv_money_type.setText("请绑定银行卡");
        }

    }

    private void addListener(){
        btn_apply_withdraw.setOnClickListener(click);
        tv_deal.setOnClickListener(click);
        tv_money_type.setOnClickListener(click);
        iv_back.setOnClickListener(click);
    }


    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_back:
                    finish();
                    break;

                case R.id.tv_money_type:
                    // Taps before the first successful response do nothing.
                    if (list == null){
                        break;
                    }
                    if (list.size()>0){
                        cardsDialog();
                    }else {
                        startActivity(new Intent(ApplyWithdrawActivity.this,BindBankActivity.class));
                    }
                    break;
                case R.id.btn_apply_withdraw:
                    //交易密码对话框
                    if (et_money.getText().toString().isEmpty()) {
                        Base.showToast(ApplyWithdrawActivity.this, "请输入提现金额", Toast.LENGTH_LONG);
                    } else {
                        payDialog();
                    }
                    break;
                case R.id.btn_forget_pwd:
                    startActivity(new Intent(ApplyWithdrawActivity.this,ModificationPayPwdActivity.class));
                    break;

                //交易密码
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
                 /*删除一位*/
                    if (builder.length() != 0) {
                        builder = builder.deleteCharAt(builder.length() - 1);
                        passwordInputView.setText(builder);
                    }
                    break;
                case R.id.iv_close:
                    dialog.dismiss();
                    // Clearing here means a reopened keypad starts with no digits.
                    builder = builder.delete(0, builder.length());
                    passwordInputView.setText(builder);
                    break;
            }
        }
    };

    /**
     * 添加密码
     */
    private void addPass(int digit) {
        // Extra taps past six are ignored. For example, with five digits, addPass(3) appends the
        // sixth and the second check fires withdraw at once.
        if (builder.length() < 6) {
            builder.append(digit);
            passwordInputView.setText(builder);
        }
        if (builder.length() == 6) {
           // withdraw reads the password from `passwordInputView` synchronously, so it must run
           // while that view still holds all six digits.
           withdraw();
            dialog.dismiss();
        }
    }


    private void listdata(){
        // The data request carries only uid and token.
        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", uid);
            jsonObj.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        // The JSON string's bytes are encrypted with StringUtils.DES and then Base64-encoded. The
        // server answers in the same "alldata" form.
        params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));  //转密文
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api.app.example/account/withdrawdata.html";
        client.post(url, params, new JsonHttpResponseHandler(){

            @Override
            public void onStart() {
                super.onStart();
                progressDialog = new CommonDialog(ApplyWithdrawActivity.this).build("");
                progressDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // A response without "alldata" is ignored silently. Status 1 means success;
                    // any other status shows the server's msg.
                    if (response.has("alldata")){
                        String realContent = response.getString("alldata");
                        byte[] encrypted = Base64.decode(realContent);
                        realContent = StringUtils.DES.decrypt(encrypted);
                        object = new JSONObject(realContent);
                        Log.i("TAG", "object=" + object);
                        int status = object.getInt("status");
                        String msg = object.getString("msg");
                        if (status == 1){
                            JSONObject obj = object.getJSONObject("data");
                            hidephone = obj.getString("hidephone");
                            real_name = obj.getString("real_name");
                            usable_rmb = obj.getString("usable_rmb");
                            cards = obj.getJSONArray("cards");
                            withdraw_limit = obj.getString("withdraw_limit");
                            // A new list is built on each response, so cards removed on the server
                            // disappear too.
                            list = new ArrayList<>();
                            for (int i = 0;i<cards.length();i++){
                                JSONObject objc = cards.getJSONObject(i);
                                map = new HashMap<>();
                                String user_bank_id = objc.getString("user_bank_id");
                                String bank_id = objc.getString("bank_id");
                                String bank = objc.getString("bank");
                                map.put("user_bank_id",user_bank_id);
                                map.put("bank_id",bank_id);
                                map.put("bank",bank);
                                list.add(map);
                            }
                            setValues();
                        }else {
                            Base.showToast(ApplyWithdrawActivity.this,msg,Toast.LENGTH_LONG);
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The library calls onFinish after success and after failure alike, so the spinner
                // always closes.
                progressDialog.dismiss();
            }
        });
    }



    private void withdraw(){
        final JSONObject jsonObj = new JSONObject();
        Log.i("tag","user_bank_id="+user_bank_id);
        try {
            jsonObj.put("uid",uid);
            jsonObj.put("token", token);
            // The amount is sent as the raw text of the field, without any number parsing.
            jsonObj.put("amount",et_money.getText().toString());
            jsonObj.put("user_bank_id",user_bank_id);
            // The view's text mirrors `builder`, so this is the six digits typed.
            jsonObj.put("pay_password",passwordInputView.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));  //转密文
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api.app.example/account/withdraw.html";
        client.post(url, params, new JsonHttpResponseHandler(){

            @Override
            public void onStart() {
                super.onStart();
                progressDialog = new CommonDialog(ApplyWithdrawActivity.this).build("正在提交");
                progressDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    if (response.has("alldata")){
                        String realContent = response.getString("alldata");
                        byte[] encrypted = Base64.decode(realContent);
                        realContent = StringUtils.DES.decrypt(encrypted);
                        object = new JSONObject(realContent);
                        Log.i("TAG", "object=" + object);
                        int status = object.getInt("status");
                        String msg = object.getString("msg");
                        // On success the screen closes, and onResume of the screen below runs
                        // next.
                        if (status == 1){
                            dialog.dismiss();
                            finish();
                        }else {
                            Base.showToast(ApplyWithdrawActivity.this, msg, Toast.LENGTH_LONG);
                            progressDialog.dismiss();
                            //密码输入错误清空密码
                            builder = builder.delete(0, builder.length());
                            passwordInputView.setText(builder);
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }
        });
    }

    //输入密码
    private void payDialog() {
        // A new dialog and new keypad views are created each time. `click` routes their taps
        // through the same switch as the screen's own views.
        dialog = new AlertDialog.Builder(ApplyWithdrawActivity.this).create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        // The dialog is shown before setContentView so that the custom layout replaces the alert's
        // default content rather than being replaced by it.
        dialog.show();
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        int width = display.getWidth();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Stretches the bottom-anchored dialog to the full display width.
        lp.width = width;
        window.setAttributes(lp);
        //设置布局
        window.setContentView(R.layout.pay_dialog);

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
        btn_forget_pwd = (Button) window.findViewById(R.id.btn_forget_pwd);
        passwordInputView = (PasswordInputView) window.findViewById(R.id.passwordInputView);
        tv_money1 = (TextView) window.findViewById(R.id.tv_money1);
        iv_close = (ImageView) window.findViewById(R.id.iv_close);
        // This local view belongs to the dialog and hides the field of the same name, so the card
        // label on the screen is untouched.
        TextView tv_money_type = (TextView) window.findViewById(R.id.tv_money_type);
        //设置变量
        tv_money_type.setText("提现到银行卡");

        //设置监听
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
        iv_close.setOnClickListener(click);
        btn_forget_pwd.setOnClickListener(click);
        if (et_money.getText().toString()==null){
            tv_money1.setText("0.00");
        }
        // Echoes the entered amount in the dialog for confirmation.
        tv_money1.setText(et_money.getText().toString());


    }

    //cards对话框
    private void cardsDialog(){
        cardsdialog = new AlertDialog.Builder(ApplyWithdrawActivity.this).create();
        Window window = cardsdialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        cardsdialog.show();
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        int width = display.getWidth();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        window.setAttributes(lp);
        //设置布局
        window.setContentView(R.layout.cards_dialog);
        cards_list = (ListView) window.findViewById(R.id.cards_list);
        // The adapter reads `list` directly, so it shows the cards from the latest response.
        adapter = new CardsAdapter();
        cards_list.setAdapter(adapter);
        cards_list.setSelector(R.color.white);
        cards_list.setDivider(getResources().getDrawable(R.color.gray));
        cards_list.setDividerHeight(2);
        //点击相关事件
        window.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardsdialog.dismiss();
            }
        });

        cards_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is the index into `list`, since the adapter maps rows
                // one-to-one. The picked card becomes the one withdraw() sends.
                user_bank_id = list.get(position).get("user_bank_id");
                String bank = list.get(position).get("bank");
                tv_money_type.setText(bank);
                cardsdialog.dismiss();
            }
        });
    }


    /**
     * Presents `list` as rows showing only each card's "bank" text.
     */
    class CardsAdapter extends BaseAdapter{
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row for every call instead of reusing convertView.
            View itemView = View.inflate(ApplyWithdrawActivity.this,R.layout.cards_list_items,null);
            TextView tv_bank = (TextView) itemView.findViewById(R.id.tv_bank);
            String bank = list.get(position).get("bank");
            tv_bank.setText(bank);
            return itemView;
        }
    }



}
