/*
 * Lays out task work as a grid of square thumbnails, loading each cover image with Picasso. The
 * constructor copies each entry's full-size URL and file name into parallel lists, and a tap hands
 * those lists, the tapped position and task_id to BigPicActivity. The context must be a
 * MyWorkProductActivity, since its window manager supplies the screen width used to size cells.
 */
package misarex.touchwaves.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import misarex.touchwaves.com.BigPicActivity;
import misarex.touchwaves.com.MyWorkProductActivity;
import misarex.touchwaves.com.R;
import misarex.touchwaves.com.entity.WorkEntity;

public class GvPicAdapter extends BaseAdapter {
	private ArrayList<WorkEntity> list;
	private Context context;
	private ArrayList<String> list_url;
	private String workattrsurl;
	private ArrayList<String> list_fileName;
	private MyWorkProductActivity activity;
	private String task_id;
	
	public GvPicAdapter(Context context, ArrayList<WorkEntity> list,String workattrsurl,String task_id) {
		super();
		this.context = context;
		this.list = list;
		this.workattrsurl = workattrsurl;
		list_url = new ArrayList<String>();
		list_fileName = new ArrayList<String>();
		this.task_id = task_id;
		// Throws ClassCastException if any other context is passed.
		activity = (MyWorkProductActivity)context;
		// list_url and list_fileName mirror list index for index. They are built once, so later
		// changes to list don't reach them.
		for (int i = 0; i < list.size(); i++) {
			list_url.add(list.get(i).getContent_attrs());
			list_fileName.add(list.get(i).getFilename());
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(context, R.layout.gv_pic_item, null);
		ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
		ViewGroup.LayoutParams params = iv_pic.getLayoutParams();
		WindowManager manager = activity.getWindowManager();
		// Cell size is (screen width - 85) / 4 in pixels with integer division, e.g. 1080 gives
		// 248, which gives four columns with 85 pixels left for spacing.
		int width = manager.getDefaultDisplay().getWidth();
		params.width = (width-85)/4;
		Log.i("TAG", "(width-85)/4="+(width-85)/4);
		params.height = (width-85)/4;
		// FIT_XY stretches the cover to fill the square, ignoring its aspect ratio.
		iv_pic.setScaleType(ImageView.ScaleType.FIT_XY);
		iv_pic.setLayoutParams(params);
		WorkEntity entity = list.get(position);
		String content = entity.getContent_cover();
		// The thumbnail uses content_cover, while the tap passes the content_attrs URLs, so the
		// viewer can open a different image than the one shown in the grid.
		Picasso.with(context).load(content).into(iv_pic);
		iv_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BigPicActivity.class);
				intent.putStringArrayListExtra("list", list_url);
				intent.putStringArrayListExtra("list_name", list_fileName);
				// position indexes list_url and list_fileName, which line up with the grid only
				// while list is unchanged since construction.
				intent.putExtra("position", position);
				intent.putExtra("task_id", task_id);
				context.startActivity(intent);
			}
		});	
		return view;
	}

}
