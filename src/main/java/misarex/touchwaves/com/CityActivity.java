/*
 * Loads the city list from the server and shows it in an alphabetic list with a letter side bar
 * for jumping. onCreate adds the activity to listActivity, reads uid and token from MainActivity's
 * static fields and calls listdata. On a status of 1, listdata builds the full city list with
 * three header entries, sorts it with PinyinComparator, builds a separate hot-city list, and
 * passes both to a new CityAdapter. Touching a letter on the side bar looks it up in the adapter's
 * alphaIndexer and scrolls there; this does nothing until the adapter exists.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.TouchwavesDev.tianyuan.Encryption.Base64;
import com.TouchwavesDev.tianyuan.Encryption.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.adapter.CityAdapter;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.CityEntity;
import misarex.touchwaves.com.entity.HitCityEntity;
import misarex.touchwaves.com.ui.SideBar;
import misarex.touchwaves.com.utils.CommonDialog;
import misarex.touchwaves.com.utils.PinyinComparator;

/**
 * 城市列表
 */
public class CityActivity extends BaseActivity {
    private SharedPreferences.Editor et;
    private SharedPreferences ud;
    private ArrayList<CityEntity> list_city;
    private ArrayList<HitCityEntity> list_hit;
    /**
     * Used as temporary holders inside the parsing loops of listdata, overwritten once per city.
     */
    private CityEntity entity_city;
    private HitCityEntity entity_hit;
    private CityAdapter adapter;
    private ImageView iv_back;
    private ListView myListView;
    private SideBar sidrbar;
    /**
     * Reference to this screen, used by the back listener and passed to the CityAdapter
     * constructor.
     */
    private CityActivity activity;
    private PinyinComparator pinyinComparator;
    private Dialog progressDialog;
    private String uid, token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        // Adds this screen to BaseActivity's listActivity collection.
        listActivity.add(CityActivity.this);
        uid = MainActivity.uid;
        token = MainActivity.token;
        activity = this;
        // Opens the private "myfile" preferences and an editor on them.
        ud = getSharedPreferences("myfile", MODE_PRIVATE);
        et = ud.edit();
        pinyinComparator = new PinyinComparator();
        setViews();
        listdata();
        addListener();
    }

    private void setViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        myListView = (ListView) findViewById(R.id.my_listview);
        sidrbar = (SideBar) findViewById(R.id.sidrbar);
        myListView.setSelector(R.color.white);

    }

    private void addListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Touches made before the data has loaded, or on a letter with no cities, find no
                // adapter or no index entry and are ignored.
                if (adapter != null && adapter.alphaIndexer.get(s) != null) {
                    int position = adapter.alphaIndexer.get(s);
                    myListView.setSelection(position);
                }
            }
        });
    }

    /**
     * Sends uid and token to the main index endpoint, using the same "alldata" encryption and
     * decoding as the other screens. On status 1 it builds both city lists and sets the adapter;
     * other statuses show the server's msg as a toast. A parse failure leaves the list empty.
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
        String url = "http://api.taskapp.example/main/index.html";
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog = new CommonDialog(CityActivity.this).build("");
                progressDialog.show();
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
                            JSONObject data = object.getJSONObject("data");
                            JSONArray array_hot_city = data.getJSONArray("hit_citys");
                            JSONArray array_city = data.getJSONArray("citys");
                            list_city = new ArrayList<CityEntity>();
                            // Three placeholder rows, with AZ values "0", "1" and "2", are added
                            // before sorting. They pass through PinyinComparator together with the
                            // real cities, so their final positions depend on how it orders those
                            // AZ values.
                            CityEntity entity = new CityEntity();
                            entity.setAZ("0");
                            entity.setRegionName("当前");
                            list_city.add(entity);
                            CityEntity entity1 = new CityEntity();
                            entity1.setAZ("1");
                            entity1.setRegionName("热门");
                            list_city.add(entity1);
                            CityEntity entity2 = new CityEntity();
                            entity2.setAZ("2");
                            entity2.setRegionName("其他");
                            list_city.add(entity2);
                            // Each city must carry RegionName, RegionCode and AZ; a missing key
                            // throws, and the adapter is then never built.
                            for (int i = 0; i < array_city.length(); i++) {
                                JSONObject obj = array_city.getJSONObject(i);
                                entity_city = new CityEntity();
                                String RegionName = obj.getString("RegionName");
                                String RegionCode = obj.getString("RegionCode");
                                String AZ = obj.getString("AZ");
                                entity_city.setRegionName(RegionName);
                                entity_city.setRegionCode(RegionCode);
                                entity_city.setAZ(AZ);
                                list_city.add(entity_city);
                            }
                            // The list is sorted before it reaches the adapter, so the list
                            // positions follow the comparator's order.
                            Collections.sort(list_city, pinyinComparator);
                            // Hot cities keep the server's order and are passed to the adapter as
                            // their own list.
                            list_hit = new ArrayList<HitCityEntity>();
                            for (int j = 0; j < array_hot_city.length(); j++) {
                                JSONObject obj = array_hot_city.getJSONObject(j);
                                entity_hit = new HitCityEntity();
                                String RegionName = obj.getString("RegionName");
                                String RegionCode = obj.getString("RegionCode");
                                entity_hit.setRegionName(RegionName);
                                entity_hit.setRegionCode(RegionCode);
                                list_hit.add(entity_hit);
                            }
                            adapter = new CityAdapter(list_city, activity, list_hit);
                            myListView.setAdapter(adapter);
                            progressDialog.dismiss();
                        } else {
                            Base.showToast(CityActivity.this, msg, Toast.LENGTH_LONG);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the dialog from onStart closes even when the
                // status is not 1 or parsing fails.
                progressDialog.dismiss();
            }
        });
    }
}
