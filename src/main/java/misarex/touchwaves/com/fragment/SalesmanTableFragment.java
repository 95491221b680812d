/*
 * Shows the salesman workbench layout and turns a tap on any of its three rows into a launch of
 * WorkStatusActivity, each row passing a different integer under the "type" extra. onCreateView
 * inflates the layout, builds one shared Intent and attaches the same listener to all three rows,
 * so the listener depends on onCreateView having run first.
 */
package misarex.touchwaves.com.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import misarex.touchwaves.com.R;
import misarex.touchwaves.com.WorkStatusActivity;

/**
 * 业务员工作台
 */
public class SalesmanTableFragment extends Fragment {


    private RelativeLayout rl_under_way;
    private RelativeLayout rl_end_way;
    private RelativeLayout rl_collect_way;
    private int type;
    private Intent intent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_salesman_table,null);
        // One Intent is reused for every tap; each click overwrites its "type" extra before the
        // activity is started, so no stale value carries over.
        intent = new Intent(getActivity(), WorkStatusActivity.class);
        rl_under_way = (RelativeLayout) view.findViewById(R.id.rl_under_way);
        rl_end_way = (RelativeLayout) view.findViewById(R.id.rl_end_way);
        rl_collect_way = (RelativeLayout) view.findViewById(R.id.rl_collect_way);

        rl_under_way.setOnClickListener(click);
        rl_end_way.setOnClickListener(click);
        rl_collect_way.setOnClickListener(click);
        return view;
    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // rl_under_way sends type 1, rl_end_way type 2 and rl_collect_way type 3; any other
            // view id starts nothing.
            switch (v.getId()) {
                case R.id.rl_under_way:
                    type = 1;
                    intent.putExtra("type",type);
                    startActivity(intent);
                    break;
                case R.id.rl_end_way:
                    type = 2;
                    intent.putExtra("type",type);
                    startActivity(intent);
                    break;
                case R.id.rl_collect_way:
                    type = 3;
                    intent.putExtra("type",type);
                    startActivity(intent);
                    break;

            }
        }
    };
}
