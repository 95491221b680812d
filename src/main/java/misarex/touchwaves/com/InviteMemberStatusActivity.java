/*
 * Shows one row per invited phone number, each with a status message whose wording and colour
 * depend on the entry's numeric status code. onCreate reads the list passed in the launching
 * Intent, then builds the views and registers the listeners. The inner adapter reads that same
 * list_status field, so it must be filled before setViews installs the adapter. Both clickable
 * views close the screen and also remove it from the shared listActivity registry; the invite
 * button opens InviteMemberActivity first.
 */
package misarex.touchwaves.com;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import misarex.touchwaves.com.entity.InviteMemberEntity;
import misarex.touchwaves.com.ui.MyListview;

/**
 * 加入邀请成功界面
 */
public class InviteMemberStatusActivity extends BaseActivity {
	private ArrayList<InviteMemberEntity> list_status;
	private Button btn_go_on_invite;
	private ImageView iv_back;
	private MyListview myList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ativity_invite_member_status);
		listActivity.add(this);
		// The launching Intent must put an ArrayList of InviteMemberEntity under "list_status";
		// the adapter takes its row count from this list.
		list_status=(ArrayList<InviteMemberEntity>) getIntent().getSerializableExtra("list_status");
		Log.i("TAG", "list_status="+list_status);
		setViews();
		addListener();
		
		
	}
	private void setViews(){
		iv_back=(ImageView) findViewById(R.id.iv_back);
		myList=(MyListview) findViewById(R.id.myList);
		btn_go_on_invite=(Button) findViewById(R.id.btn_go_on_invite);
		myList.setSelector(R.color.white);
		myList.setFastScrollEnabled(false);
		myList.setVerticalScrollBarEnabled(false);
		myList.setAdapter(new InviteMemberStatusAdapter());
	}
	private void addListener(){
		iv_back.setOnClickListener(click);
		btn_go_on_invite.setOnClickListener(click);
	}

	/**
	 * One listener serves both views and picks its branch by view id; each branch both finishes
	 * the activity and drops it from listActivity, so the registry does not keep a closed screen.
	 */
	View.OnClickListener click = new View.OnClickListener() {//点击事件
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				listActivity.remove(InviteMemberStatusActivity.this);
				break;
			case R.id.btn_go_on_invite://继续邀请
				startActivity(new Intent(InviteMemberStatusActivity.this,InviteMemberActivity.class));
				finish();
				listActivity.remove(InviteMemberStatusActivity.this);
			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * Adapter over list_status in which an item's id is its position; getView inflates a new row
	 * on every call and ignores convertView.
	 */
	class InviteMemberStatusAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return list_status.size();
		}
		@Override
		public Object getItem(int position) {
			return list_status.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(InviteMemberStatusActivity.this, R.layout.activity_invite_member_status_item, null);
			TextView tv_invite_status=(TextView) v.findViewById(R.id.tv_invite_status);
			InviteMemberEntity bean=list_status.get(position);
			String phone=bean.getPhone();
			int status=bean.getStatus();
			String invite_status =null;
			// Codes 0 and 1 use grey text and codes -1 to -4 use red text; for example, an entry
			// with status -1 is drawn in red with the matching suffix.
			if (status==0) {
				tv_invite_status.setTextColor(getResources().getColor(R.color.text_gry));
				invite_status="(尚未注册,已发送邀请短信)";
			}else if (status==1){
				tv_invite_status.setTextColor(getResources().getColor(R.color.text_gry));
				invite_status="(发送成功)";
			}else if (status==-2) {
				tv_invite_status.setTextColor(getResources().getColor(R.color.text_red));
				invite_status="(该用户已已被禁止登陆)";
			}else if (status==-1) {
				tv_invite_status.setTextColor(getResources().getColor(R.color.text_red));
				invite_status="(该用户已加入其他团队)";
			}else if (status==-3) {
				tv_invite_status.setTextColor(getResources().getColor(R.color.text_red));
				invite_status="(该用户拒绝加入)";
			}else if (status==-4) {
				tv_invite_status.setTextColor(getResources().getColor(R.color.text_red));
				invite_status="(其他用户邀请中)";
			}
			// Every row starts with the invited phone number and the same fixed prefix, then
			// appends the suffix chosen above.
			tv_invite_status.setText("邀请"+phone+"发送成功  "+invite_status);
			return v;
		}
		
	}
	
}
