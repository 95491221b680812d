/*
 * Full-screen swipeable viewer for a list of image URLs passed as "list", opening at "position".
 * One ZoomImageView is built per URL. If every URL already has a cached local file recorded in
 * SharedPreferences under its MD5, the views are filled at once. Otherwise a progress dialog stays
 * up while Task downloads each image, saves it and records its path. A counter shows
 * "current/total", and tapping any image cancels the download and closes the viewer.
 */
package misarex.touchwaves.com;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import me.kareluo.intensify.image.ZoomImageView;

import org.afinal.simplecache.ACache;

import misarex.touchwaves.com.utils.BitmapUtil;
import misarex.touchwaves.com.utils.CommonDialog;
import misarex.touchwaves.com.utils.Util;

public class BigPicActivity extends BaseActivity {
    private ViewPager adv_pager;
    private ACache mCache;
    private ArrayList<ZoomImageView> viewlist;

    private ArrayList<String> list, listName;
    private Bitmap cachedBitmap;
    private int curposition;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private TextView tv_num;
    private String task_id;
    private Dialog dialog;
    private Task task;
    private Bitmap bitmap;
    private AtomicInteger what = new AtomicInteger();
    private ArrayList<Bitmap> list_map = new ArrayList<Bitmap>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_pic);
        listActivity.add(this);
        list = getIntent().getStringArrayListExtra("list");
        curposition = getIntent().getIntExtra("position", 0);
        task_id = getIntent().getStringExtra("task_id");
        listName = getIntent().getStringArrayListExtra("list_name");
        task = new Task();
        Log.i("TAG","listName="+listName);
        adv_pager = (ViewPager) findViewById(R.id.adv_pager);
        tv_num = (TextView) findViewById(R.id.tv_time);
        // The counter is 1-based, e.g. position 2 in a five-image list reads "3/5".
        tv_num.setText((curposition + 1) + "/" + list.size());
        mCache = ACache.get(this);
        sp = getSharedPreferences("myfile", MODE_PRIVATE);
        editor = sp.edit();
        init();
        adv_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                tv_num.setText((position + 1) + "/" + list.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        adv_pager.setCurrentItem(curposition);

    }

    private void init() {
        viewlist = new ArrayList<ZoomImageView>();
        for (int i = 0; i < list.size(); i++) {
            ZoomImageView img = new ZoomImageView(BigPicActivity.this);
            img.measure(0, 0);
            Display m = this.getWindowManager().getDefaultDisplay();
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(m.getWidth(), m.getHeight());
            img.setLayoutParams(params);
            try {
                // The ternary makes cachedBitmap end non-null only when every URL's lookup
                // returned a bitmap; after the first miss, later lookups are skipped and it stays
                // null. With three URLs and the second uncached: i=0 gives a bitmap, i=1 gives
                // null, i=2 is skipped, so everything is downloaded. An empty list also leaves it
                // null.
                cachedBitmap = i == 0 || cachedBitmap != null ? BitmapUtil.getSmallBitmap(sp.getString(Util.getMD5(list.get(i)), "")) : null;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            Log.i("TAG","listName.get(i)="+listName.get(i));
            viewlist.add(img);
        }
        // All cached: each view is filled by decoding its stored path again. Otherwise the dialog
        // is shown before the task starts, and onPostExecute dismisses it.
        if (cachedBitmap != null && !cachedBitmap.equals("")) {
            for (int i = 0; i < list.size(); i++) {
                try {
                    viewlist.get(i).setImageBitmap(BitmapUtil.getSmallBitmap(sp.getString(Util.getMD5(list.get(i)), "")));
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
        } else {
            dialog = new CommonDialog(BigPicActivity.this).build("");
            dialog.show();
            task.execute();
        }

        MyPageAdapter myAdapter = new MyPageAdapter();
        adv_pager.setAdapter(myAdapter);
    }
    /**
     * Pages are the prebuilt views in viewlist. instantiateItem attaches the view for a position
     * and destroyItem detaches it, so isViewFromObject can compare by identity.
     */
    class MyPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewlist.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(View view, int position) {
            ImageView img = viewlist.get(position);
            ((ViewPager) view).addView(img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling first keeps onPostExecute from filling views of an activity that
                    // is closing.
                    task.cancel(true);
                    finish();
                }
            });
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(viewlist.get(position));
        }
    }
    /**
     * Downloads and saves every URL off the main thread and collects the bitmaps in list_map in
     * list order. Cancellation is checked only once, before the loop starts.
     */
    class Task extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... params) {
            Log.i("TAG", "isCancelled()=" + this.isCancelled());
            if (!isCancelled()) {
                for (int i = 0; i < list.size(); i++) {
                    bitmap = BitmapUtil.GetImageInputStream(list.get(i));
                    try {
                        String md5=Util.getMD5(list.get(i));
                        Log.i("TAG","md5="+md5);
                        BitmapUtil.SavaImage(bitmap, md5);
                        list_map.add(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isCancelled()) {
                try {
                    for (int i = 0; i < list.size(); i++) {
                        viewlist.get(i).setImageBitmap(list_map.get(i));
                        // Stores each URL under its index string in ACache. The SharedPreferences
                        // entry maps the URL's MD5 to a .png path under misarex named by that MD5,
                        // which is the key init reads on a later open to skip downloading.
                        mCache.put(i + "", list.get(i));
                        editor.putString(Util.getMD5(list.get(i)), Environment.getExternalStorageDirectory()
                                .getAbsolutePath() + "/misarex/" +Util.getMD5(list.get(i))+".png");
                        editor.commit();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
