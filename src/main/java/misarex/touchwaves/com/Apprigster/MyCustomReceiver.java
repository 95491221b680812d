/*
 * Receives a broadcast whose action is "misarex.touchwaves.com" and reads a JSON string from the
 * "com.avos.avoscloud.Data" extra. If that JSON has a non-empty "taskid", it opens
 * TaskDetailActivity with the id as "task_id". If the id is empty, it opens MainActivity. Both
 * activities are started from AVOSCloud.applicationContext.
 */
package misarex.touchwaves.com.Apprigster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.avos.avoscloud.AVOSCloud;

import org.json.JSONObject;

import misarex.touchwaves.com.MainActivity;
import misarex.touchwaves.com.TaskDetailActivity;

//我们自定义的广播接收者
//定制自己的广播
public class MyCustomReceiver extends BroadcastReceiver {
 
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // A broadcast with no action makes equals throw a NullPointerException, which the
            // catch below absorbs.
            if(action.equals("misarex.touchwaves.com")){
                String data = intent.getExtras().getString("com.avos.avoscloud.Data");
            	JSONObject jsonObject = new JSONObject(data);
            	// getString throws if the payload has no "taskid" key, so no screen opens in that
            	// case; the MainActivity branch runs only for a present but empty id.
            	String taskid = jsonObject.getString("taskid");
        		Log.i("TAG", "action="+action);
        		Log.i("TAG", "taskid="+taskid);
        		if(!(TextUtils.isEmpty(taskid))){
        		Intent intent1 = new Intent(AVOSCloud.applicationContext,
        				TaskDetailActivity.class);
        		intent1.putExtra("task_id", taskid);
        		// The start comes from the application context rather than an Activity, which is
        		// why the new-task flag is added.
        		intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		AVOSCloud.applicationContext.startActivity(intent1);
        		}else{
        			Intent intent1 = new Intent(AVOSCloud.applicationContext,
            				MainActivity.class);
            		intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		AVOSCloud.applicationContext.startActivity(intent1);
        		}
            	}	
        } catch (Exception e) {
            // Any failure (missing extras, malformed JSON, missing key) is only printed, and
            // nothing is launched.
            e.printStackTrace();
        }
    }
}
