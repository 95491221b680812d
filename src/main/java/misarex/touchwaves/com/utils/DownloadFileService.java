/*
 * Background download worker: each request intent names a URL, a file name and a notification
 * title. The file is saved under a misarex folder on external storage, or in the app cache when
 * storage is not mounted. onHandleIntent validates the path, posts ongoing notification 1001 and a
 * start toast, then DownloadFile streams the body to disk. Meanwhile a main-thread Runnable
 * repaints progress every second from the shared fileLength and downloadLength fields. Success
 * broadcasts COMPLETE_BROADCASTRECEIVER with the saved path; failure ends without a broadcast.
 */
package misarex.touchwaves.com.utils;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import misarex.touchwaves.com.Apprigster.MyApplication;
import misarex.touchwaves.com.MainActivity;
import misarex.touchwaves.com.R;

public class DownloadFileService extends IntentService{
	/**
	 * Action and extra key shared with DownApkBroadcastReceiver, which opens the installer for
	 * .apk paths.
	 */
	public final static String COMPLETE_BROADCASTRECEIVER="cn.com.misarex.download_file_complete";
	public final static String COMPLETE_FILE_PATH="cn_com_misarex_download_file_file_path";
	public static final String FILE_URL = "cn_com_misarex_download_file_url";//下载文件url
	public static final String FILE_Name = "cn_com_misarex_download_file_name";//下载文件名称
	public static final String TITLE = "cn_com_misarex_download_file_title";//下载状态栏标题
	private String url;
	private String fileName;
	private String title;
	private RemoteViews remoteViews;
	private NotificationManager manager;
	private Notification notification;
	private Notification.Builder builder;
	private int fileLength;
	private int downloadLength;
	/**
	 * Created when the service object is constructed on the main thread, so the progress updates
	 * run there rather than on the worker thread.
	 */
	private Handler handler=new Handler();
	private static final String TAG=DownloadFileService.class.getSimpleName();
	public DownloadFileService() {
		super("cn.com.misarex.server.service.DownloadFileService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The extras must be present; the values are kept in fields because the notification code
		// reads title later.
		Bundle bundle = intent.getExtras();
		url = bundle.getString(FILE_URL);
		fileName=bundle.getString(FILE_Name);
		title=bundle.getString(TITLE);
		File file=null;
		boolean done=false;
		try {
			// 得到下载文件要保存的目录
			File sdcard = new File(getCache().getAbsolutePath()+"/misarex/");
			Log.i("TAG", "sdcard="+sdcard);
			// 创建目录
			if (!sdcard.exists()) {
				sdcard.mkdirs();
			}
			file = new File(sdcard, fileName);
			// Rejects names that resolve outside the folder, such as "../x.apk", before anything
			// is written or shown.
			if (!isInsideDirectory(sdcard, file)) {
				Log.e(TAG, "下载文件名无效:" + fileName);
				stopSelf();
				return;
			}
			initNotification(0);
			// The toast is posted to the main looper instead of being shown from the worker
			// thread, which has no Looper.
			Handler mHandler=new Handler(getMainLooper());
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "开始下载", Toast.LENGTH_SHORT).show();
				}
			});
			  
			// Blocks until the transfer ends; the notification is cancelled right afterwards
			// whether or not it succeeded.
			done=DownloadFile(url, file);
			manager.cancel(1001);
		} catch (Exception e) {
			e.printStackTrace();
			if(manager!=null)
				manager.cancel(1001);
		}
		// Only a completed download is announced; file is already assigned whenever done is true.
		if(done){
			Intent intent_brodastReceiver=new Intent(COMPLETE_BROADCASTRECEIVER);
			intent_brodastReceiver.putExtra(COMPLETE_FILE_PATH, file.getPath());
			sendBroadcast(intent_brodastReceiver);
		}
		stopSelf();//停止服务
	}
	 /**
	  * Compares canonical paths, which resolve ".." and links; the separator suffix stops a
	  * sibling like "/sdcard/misarex2/a" matching base "/sdcard/misarex". An IOException counts as
	  * outside.
	  */
	 private static boolean isInsideDirectory(File dir, File target) {
		 try {
			 String base = dir.getCanonicalPath();
			 String path = target.getCanonicalPath();
			 return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		 } catch (IOException e) {
			 return false;
		 }
	 }
	 /**
	  * Returns the external storage root when it is mounted, else the app cache directory; the
	  * caller appends "/misarex/".
	  */
	 private File getCache(){
		 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){			
			 return Environment.getExternalStorageDirectory().getAbsoluteFile();
		 }else{
			 return MyApplication.getContext().getCacheDir();
		 }
	 }
	 @SuppressLint("NewApi")
	private void initNotification(int currentProgress){
		 manager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		 builder=new Notification.Builder(this);
		 builder.setTicker(title);
		 builder.setSmallIcon(R.drawable.ic_launcher);//设置通知图标
		 builder.setWhen(System.currentTimeMillis());//设置通知栏发出的时间
		 remoteViews=new RemoteViews(getPackageName(), R.layout.notification_progress);//获取自定义的通知视图
		 remoteViews.setProgressBar(R.id.notification_service_progress, 100, currentProgress, false);//设置进度信息
		 remoteViews.setTextViewText(R.id.notification_service_title, title);//设置通知中显示的标题
		 builder.setContent(remoteViews);//在通知中显示自定义视图
		 Intent intent = new Intent(Intent.ACTION_MAIN);
         intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName c=new ComponentName(this, MainActivity.class);
         intent.setComponent(c);
         //设置点击跳转到Android启动后首启动的activity        
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendingIntent=PendingIntent.getActivity(this, 0, intent, 0);
		builder.setContentIntent(pendingIntent);
		notification = builder.build();
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		manager.notify(1001, notification);
	 }
	/**
     * 
     * @描述:下载文件并保存
     *
     * @param downurl 下载地址
     * @param saveFile 保存的文件
     * @return 是否下载完成
     */
    @SuppressWarnings("unused")
	private boolean DownloadFile(String downurl,File saveFile){
        FileOutputStream fos=null;
        try {
			fos = new FileOutputStream(saveFile);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "找不到保存下载文件的目录");
			e.printStackTrace();
		}
        InputStream ips=null;
        try{
            URL url = new URL(downurl);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(3000);
            fileLength=connection.getContentLength();
            ips=connection.getInputStream();
            int responseCode=connection.getResponseCode();
            // Only a 200 response is copied and starts the progress updates; any other code is
            // logged and the method returns false.
            if(responseCode==HttpURLConnection.HTTP_OK){
            	handler.post(run);
                int len=0;
                // Copies 8 KiB at a time, adding each read count to downloadLength, which the
                // progress Runnable reads.
                byte[] b=new byte[1024*8];
                while((len=ips.read(b))!=-1){
                    fos.write(b,0,len);
                    downloadLength+=len;
                }
                return true;
            }else{
                Log.e(TAG, "服务器返回码"+responseCode);
            }
        }catch(ProtocolException e){
            e.printStackTrace();
        }catch(MalformedURLException e){
            e.printStackTrace();
        }catch(IOException e){
           e.printStackTrace();
        }finally{
            // Closes both streams on every exit, including the early return true.
            try{
                if(fos!=null)
                    fos.close();
                if(ips!=null)
                    ips.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        return false;
    }
	// 每秒刷新一次通知栏中的下载进度
	private Runnable run=new Runnable(){

		@Override
		public void run() {
			// The percentage uses long multiplication so downloadLength*100 cannot overflow int;
			// e.g. 1,536,000 of 3,072,000 bytes gives 50.
			remoteViews.setProgressBar(R.id.notification_service_progress, 100, (int) (downloadLength*100L/fileLength), false);
			builder.setContent(remoteViews);
			manager.notify(1001, notification);
			// Reschedules itself every 1000 ms until onDestroy removes it.
			handler.postDelayed(run, 1000);
		}
		
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the self-repeating progress updates and removes the notification if one was
		// posted.
		handler.removeCallbacks(run);
		if(manager!=null)
			manager.cancel(1001);
	}
}
