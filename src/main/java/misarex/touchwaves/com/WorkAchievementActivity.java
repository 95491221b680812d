/*
 * Sets up a screen on the activity_apply_num layout with two tab text views and registers it in
 * listActivity. Both tabs are wired to one click listener, but its switch has only a default
 * branch, so taps have no effect.
 */
package misarex.touchwaves.com;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class WorkAchievementActivity extends BaseActivity{

    private TextView tv_check_pending;//待审核tab
    private TextView tv_all; //全部tab

    //点击事件
    View.OnClickListener click=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_num);
        listActivity.add(this);
        //控件初使化
        setViews();
        //添加控件监听输性
        addListener();
    }


    /**
     * 控件初使化
     */
    private void setViews() {
        tv_check_pending = (TextView) findViewById(R.id.tv_check_pending);
        tv_all = (TextView) findViewById(R.id.tv_all);
    }

    /**
     * 添加控件监听输性
     */
    private void addListener() {
        // Both tabs share one listener, which tells them apart by view id.
        tv_check_pending.setOnClickListener(click);
        tv_all.setOnClickListener(click);

    }
}
