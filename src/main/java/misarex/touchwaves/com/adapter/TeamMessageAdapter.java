/*
 * Shows each team member as a row with the name followed by a colon, the phone number and the
 * money amount; rows are inflated fresh on every call.
 */
package misarex.touchwaves.com.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import misarex.touchwaves.com.R;
import misarex.touchwaves.com.entity.TeamMessageEntity;

/**
 * 团队信息 - 团队成员
 */
public class TeamMessageAdapter extends BaseAdapter {

    private Context context;
    private List<TeamMessageEntity> list;

    public TeamMessageAdapter(Context context, List<TeamMessageEntity> list){
        this.context = context;
        this.list = list;
    }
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
    public View getView(int position, View view, ViewGroup parent) {
        // The view passed in is ignored, so scrolling never reuses a row.
        View v = View.inflate(context, R.layout.activity_team_message_item, null);
        TextView tv_member = (TextView) v.findViewById(R.id.tv_member);
        TextView tv_tel = (TextView) v.findViewById(R.id.tv_tel);
        TextView tv_money = (TextView) v.findViewById(R.id.tv_money);
        TeamMessageEntity entity = list.get(position);
        tv_member.setText(entity.getName()+":");
        tv_tel.setText(entity.getTel());
        String money = entity.getMoney();
        // A null or empty amount shows as "0.00"; any other value is shown with a plus sign, so
        // "12.50" becomes "+12.50".
        if(TextUtils.isEmpty(money)){
        	tv_money.setText("0.00");
        }else{
        	tv_money.setText("+"+entity.getMoney());
        }
        return v;
    }
}
