/*
 * Listens for the download-complete broadcast and, when the finished file is an APK, opens the
 * system package installer on it.
 */
package misarex.touchwaves.com.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import misarex.touchwaves.com.utils.DownloadFileService;

public class DownApkBroadcastReceiver extends BroadcastReceiver
{

  @Override
  public void onReceive(Context context, Intent intent)
  {
	String path=intent.getStringExtra(DownloadFileService.COMPLETE_FILE_PATH);
	if(intent.getAction().equals(DownloadFileService.COMPLETE_BROADCASTRECEIVER))
	{
	  Log.i("DownApkBroadcastReceiver", "下载文件:"+path);
	  // The extension check ignores case, so "APP.APK" also triggers an install; any other file is
	  // only logged.
	  if(path!=null && path.toLowerCase().endsWith(".apk")){
		Intent installIntent=new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(Uri.fromFile(new File(path)),"application/vnd.android.package-archive");
		// NEW_TASK is required because a receiver's Context is not an Activity.
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(installIntent);
	  }
	}
  }

}
