/*
 * Shows two tappable rows, in progress and ended, and each opens DeakGZActivity with an int extra
 * "type" of 1 or 2. One Intent is created in onCreateView and reused by the shared click listener,
 * which overwrites the extra before each startActivity.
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

import misarex.touchwaves.com.DeakGZActivity;
import misarex.touchwaves.com.R;

/**
 * 雇到的界面
 */
public class EmployerTableFragment extends Fragment {
    private RelativeLayout rl_under_way;//进行中
    private RelativeLayout rl_end_way;//结束
    private Intent intent;
    private int  type;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View  v=inflater.inflate(R.layout.fragment_employer_table,null);
        // The Intent is reused for every click; putExtra replaces the previous type, so only the
        // latest choice is sent.
        intent=new Intent(getActivity(), DeakGZActivity.class);
        rl_under_way= (RelativeLayout) v.findViewById(R.id.rl_under_way);
        rl_end_way= (RelativeLayout) v.findViewById(R.id.rl_end_way);
        rl_under_way.setOnClickListener(click);
        rl_end_way.setOnClickListener(click);
        return  v;
    }
    View.OnClickListener click=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rows are told apart by view id: 1 means in progress, 2 means ended, and any other id
            // does nothing.
            switch (v.getId()){
                case R.id.rl_under_way://进行中
                    type=1;
                    intent.putExtra("type",type);
                    startActivity(intent);
                    break;
                case R.id.rl_end_way://结束
                    type=2;
                    intent.putExtra("type",type);
                    startActivity(intent);
                    break;
            }
        }
    };

}
