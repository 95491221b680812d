/*
 * Shows a paged list of income records with a total at the top, fetched from a remote endpoint.
 * onCreateView builds the pull-to-refresh scroll container, loads page 1 through listdata and then
 * wires the pull listeners in addListener. A pull down calls listdata again, which resets page to
 * 1 and replaces the list and adapter. A pull up runs loadMoreListView, which increments page,
 * appends records to the same list and notifies the adapter. Both requests put uid, token and page
 * into JSON, DES-encrypt it, Base64-encode it into an alldata parameter, and reverse those steps
 * on the alldata field of the reply.
 */
package misarex.touchwaves.com.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import misarex.touchwaves.com.MainActivity;
import misarex.touchwaves.com.R;
import misarex.touchwaves.com.adapter.DetailOfIncomeAdapter;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.IncomeEntity;
import misarex.touchwaves.com.ui.MyListview;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshScrollView;

/**
 * 收入明细下得fragment1
 */
public class DetailOfIncomeFragment extends Fragment {
    private TextView tv_total_money;//总收入
    private MyListview income_list;
    private PullToRefreshScrollView pull_show;
    private LinearLayout layout;
    /**
     * Page number sent with each request; listdata sets it back to 1 and the load-more request
     * increments it before sending.
     */
    private int page = 1;
    /**
     * Shared by both loads: listdata replaces it with a new list, the load-more handler appends to
     * it, and the adapter is built on it so notifyDataSetChanged sees the appended entries.
     */
    private List<IncomeEntity> list;
    private IncomeEntity entity;
    private DetailOfIncomeAdapter adapter;
    /**
     * Total income from the sum_inamount field of the first-page reply; 0 selects the no-income
     * text instead of a number.
     */
    private int amount;//金额

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_income, null);
        pull_show = (PullToRefreshScrollView) view.findViewById(R.id.pull_listview);

        // The inner layout holding the total and the list is inflated on its own and added as the
        // child of the refreshable ScrollView, so the total scrolls together with the list.
        layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.detail_incom_scollview, null);
        pull_show.getRefreshableView().addView(layout);
        pull_show.setVerticalScrollBarEnabled(false);
        tv_total_money = (TextView) layout.findViewById(R.id.tv_total_money);
        income_list = (MyListview) layout.findViewById(R.id.income_list);

        income_list.setFastScrollEnabled(false);
        income_list.setVerticalScrollBarEnabled(false);
        income_list.setDividerHeight(0);
        income_list.setSelector(R.color.white);
        // listdata runs before addListener, so the first page is requested as soon as the view is
        // created.
        listdata();
        addListener();
        return view;
    }

    /**
     * 事件监听
     */
    private void addListener() {
        pull_show.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Both load-more modes are turned off while the first page reloads; the reply
                // re-enables pull loading only when a full page came back.
                pull_show.setPullLoadEnabled(false);
                pull_show.setScrollLoadEnabled(false);
                listdata();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                Log.i("TAG", "2");
                // Load more runs through loadMoreListView, whose work is posted to the UI thread.
                new loadMoreListView().execute();
            }
        });

    }

    //下拉刷新
    private void listdata() {
        JSONObject jsonObj = new JSONObject();
        // Reset to 1 so a pull down always reloads from the first page, dropping the page count
        // reached by earlier load-more requests.
        page = 1;
        try {
            jsonObj.put("uid", MainActivity.uid);
            jsonObj.put("token", MainActivity.token);
            jsonObj.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        // Request body: the JSON text is encrypted with StringUtils.DES, Base64-encoded and sent
        // as the single form parameter alldata.
        params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
        AsyncHttpClient client = new AsyncHttpClient();
           final String url = "http://api.income-service.example/team/incomedetail.html";
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Replies without alldata are ignored; any decryption or parsing exception is
                    // caught below and only printed, so the list already shown stays as it was.
                    if (response.has("alldata")) {
                        String realContent = response.getString("alldata");
                        byte[] encrypted = Base64.decode(realContent);
                        realContent = StringUtils.DES.decrypt(encrypted);
                        JSONObject object = new JSONObject(realContent);
                        Log.i("TAG", "object=" + object);
                        int status = object.getInt("status");
                        String msg = object.getString("msg");
                        // Status 1 means success; any other status shows the server's msg as a
                        // long toast and leaves the list unchanged.
                        if (status == 1) {
                            JSONObject data = object.getJSONObject("data");
                            amount = data.getInt("sum_inamount");
                            if (amount == 0) {
                                tv_total_money.setText("暂无收入");
                            } else {
                                tv_total_money.setText("总收入: " + amount);
                            }
                            // A new list replaces the old one, so a refresh discards entries
                            // appended by earlier load-more pages.
                            list = new ArrayList<>();
                            JSONArray array = data.getJSONArray("list");
                            // Each record's seven string fields are copied into a new
                            // IncomeEntity; a missing key throws JSONException and abandons the
                            // whole page.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                String title = obj.getString("title");
                                String consume_type = obj.getString("consume_type");
                                String flow_type = obj.getString("flow_type");
                                String in_amount = obj.getString("in_amount");
                                String create_time = obj.getString("create_time");
                                String category_name = obj.getString("category_name");
                                String flag = obj.getString("flag");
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
                            // More than 9 records counts as a full page, so pull-up loading is
                            // enabled: 10 records enable it, 9 or fewer leave it off.
                            // Scroll-triggered loading stays off in both cases.
                            if (array.length() > 9) {
                                Log.i("TAG", "11111111");
                                pull_show.setPullLoadEnabled(true);
                                pull_show.setScrollLoadEnabled(false);
                            } else {
                                pull_show.setPullLoadEnabled(false);
                                pull_show.setScrollLoadEnabled(false);
                            }
                            // A fresh adapter is set on each refresh because the list object
                            // itself was replaced.
                            adapter = new DetailOfIncomeAdapter(getActivity(), list);
                            income_list.setAdapter(adapter);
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
                // onFinish runs after success or failure, so the pull-down indicator is always
                // cleared.
                pull_show.onPullDownRefreshComplete();
            }
        });

    }

    //上拉刷新
    private class loadMoreListView extends AsyncTask<Void, Void, Void> {
        /**
         * doInBackground does no work of its own: it posts a Runnable to the activity's UI thread,
         * which builds and sends the request. The HTTP call is asynchronous, so the task returns
         * at once.
         */
        @Override
        protected Void doInBackground(Void... params) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Loading is turned off while the request is in flight, so another pull up
                    // cannot start a second request for a later page.
                    pull_show.setPullLoadEnabled(false);
                    pull_show.setScrollLoadEnabled(false);
                    // The page advances before the request is built; after the first page, the
                    // request asks for page 2.
                    page = page + 1;
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("uid", MainActivity.uid);
                        jsonObj.put("token", MainActivity.token);
                        jsonObj.put("page", page);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.i("TAG", "jsonObj2 page =" + page);
                    RequestParams params = new RequestParams();
                    params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
                    AsyncHttpClient client = new AsyncHttpClient();
                       final String url = "http://api.income-service.example/team/incomedetail.html";
                    client.post(url, params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try {
                                if (response.has("alldata")) {
                                    String realContent = response.getString("alldata");
                                    byte[] encrypted = Base64.decode(realContent);
                                    realContent = StringUtils.DES.decrypt(encrypted);
                                    JSONObject object = new JSONObject(realContent);
                                    Log.i("TAG", "object=" + object);
                                    int status = object.getInt("status");
                                    object.getString("msg");
                                    // On any status other than 1, nothing is shown and loading
                                    // stays off from the step above.
                                    if (status == 1) {
                                        JSONObject data = object.getJSONObject("data");
                                        JSONArray array = data.getJSONArray("list");
                                        // A non-empty page is appended and pull loading is
                                        // re-enabled. An empty page keeps loading off, ending
                                        // further load-more requests until a pull down.
                                        if (array.length() > 0) {
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject obj = array.getJSONObject(i);
                                                String title = obj.getString("title");
                                                String consume_type = obj.getString("consume_type");
                                                String flow_type = obj.getString("flow_type");
                                                String in_amount = obj.getString("in_amount");
                                                String create_time = obj.getString("create_time");
                                                String category_name = obj.getString("category_name");
                                                String flag = obj.getString("flag");
                                                entity = new IncomeEntity();
                                                entity.setTitle(title);
                                                entity.setConsume_type(consume_type);
                                                entity.setFlow_type(flow_type);
                                                entity.setIn_amount(in_amount);
                                                entity.setCreate_time(create_time);
                                                entity.setCategory_name(category_name);
                                                entity.setFlag(flag);
                                                // Entries go into the list the adapter already
                                                // holds, so the notifyDataSetChanged call below is
                                                // enough to show the new rows.
                                                list.add(entity);
                                            }
                                            adapter.notifyDataSetChanged();
                                            pull_show.setPullLoadEnabled(true);
                                            pull_show.setScrollLoadEnabled(false);
                                        } else {
                                            pull_show.setPullLoadEnabled(false);
                                            pull_show.setScrollLoadEnabled(false);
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
                            // Clears the pull-up indicator whether the request succeeded or
                            // failed.
                            pull_show.onPullUpRefreshComplete();
                        }
                    });

                }
            });
            return null;
        }
    }
}
