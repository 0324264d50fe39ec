/*
 * Checks whether a newer app version is available, asks the user whether to update, downloads the
 * APK and opens the installer. checkVersion compares versions on a worker thread; when the new one
 * is higher, isNeedUpdate stores the change log and downloadDialog shows it. If the user accepts,
 * downLoadVersion starts a second thread that runs downLoadFile. While downLoadFile copies bytes,
 * a Timer reports progress through the listener. The APK is opened for install only if its
 * signatures match the installed app's; otherwise it is deleted. The context is always cast to
 * Activity, and setListener must be called before a download starts.
 */
package com.evlador.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.evlador.android.app.MyApplication;
import com.evlador.android.customview.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class VersionCheckUtil{ 
    /**
     * Byte counts for the download: the worker thread writes them and the timer thread reads them.
     * totalSize is the Content-Length and is -1 when the server sends none.
     */
    private long totalSize;
    private long currentSize;
    /**
     * Set by isNeedUpdate only when an update is found, and read by downloadDialog.
     */
    private String updateLog;
    private Context mContext;
    private Timer timer;
    private boolean showToast;
    
    /**
     * postNotification is called once before the download begins. updateNotification receives a
     * whole percent on each 100 ms timer tick, but only while totalSize is known.
     */
    public interface PendingUpdateNotificationListener{
    	public void postNotification();
    	public void updateNotification(int progress);
    }
    private PendingUpdateNotificationListener PUNListener;
    
    /**
     * The context is cast to Activity everywhere, so it must be one. isshowtoast decides whether a
     * "no update" result is shown to the user.
     */
    public VersionCheckUtil(Context context,boolean isshowtoast){
    	this.mContext = context;
    	this.showToast = isshowtoast;
    }
    
    public void setListener(PendingUpdateNotificationListener Listener){
    	this.PUNListener = Listener;
    }
    
    public void checkVersion(final String newVersion,final String newFeature,final String urldownload) {
    	
    	new Thread(){
        	public void run(){
        		super.run();
        		if (isNeedUpdate(newVersion, newFeature)) {
            		downloadDialog(urldownload);
            	}else{
            		if(showToast){
            			((Activity) mContext).getMainLooper();
            			// Toast needs a Looper on this worker thread. Looper.loop then blocks the
            			// thread so it can dispatch the toast's messages.
            			Looper.prepare();
            			Toast.makeText(mContext, "没有发现新版本", Toast.LENGTH_SHORT).show();
            			((Activity) mContext).getMainLooper();
            			Looper.loop();
            		}
            	}
        	}
        }.start();
    }

    public void downLoadVersion(final String urldownload){
        ((MyApplication) ((Activity) mContext).getApplication()).versionIsUpdating = true;
        new Thread(){
        	public void run() {
        		super.run();
        		String savePath = CommonUtil.getInsideStorgePath("update");
             	// The same apk_name resource builds the path again below, so the file that gets
             	// checked is the file that was written.
             	int resultCode = downLoadFile(urldownload,ResourceUtil.getStringById(mContext, "apk_name"),savePath,true);

             	File apkFile = new File(savePath, ResourceUtil.getStringById(mContext, "apk_name"));
             	// resultCode 1 means the transfer completed. A completed APK is installed only
             	// when isSignedLikeInstalledApp accepts it; otherwise it is deleted.
             	if (resultCode == 1 && !isSignedLikeInstalledApp(apkFile)) {
             		((MyApplication) ((Activity) mContext).getApplication()).versionIsUpdating = false;
             		apkFile.delete();
             	} else if (resultCode == 1) {
             		Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((MyApplication) ((Activity) mContext).getApplication()).versionIsUpdating = false;
                    mContext.startActivity(intent);    
             	}
        	}
        }.start();
    }
    
    /**
     * The check rejects an archive that cannot be parsed, has no signatures, or has a different
     * package name. Arrays.equals then compares the installed and archive signature arrays element
     * by element, in order.
     */
    private boolean isSignedLikeInstalledApp(File apkFile) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !mContext.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    private void downloadDialog(final String downloadurl) {
        // Each "-"-separated item goes on its own line. For example, "-Fix crash-New UI" splits to
        // ["", "Fix crash", "New UI"] and becomes "\nFix crash\nNew UI\n".
        String[] updateItem = updateLog.split("-");
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<updateItem.length;i++){
           sb.append(updateItem[i]+"\n");
        }
        ((Activity) mContext).getMainLooper();
        // The dialog is built on this worker thread, so the thread gets its own Looper.
        // Looper.loop keeps the thread alive to deliver the button clicks.
        Looper.prepare();
	    	new AlertDialog((Activity) mContext).builder()
		    .setTitle("发现新版本")
		    .setMsg("更新日志：\n" + sb.toString()+ "想要马上升级吗？(升级将开始下载升级包)")
		    .setPositiveButton("马上升级", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(mContext, "正在下载升级包...", Toast.LENGTH_SHORT).show();
					downLoadVersion(downloadurl);
				}
			})
			.setNegativeButton("以后再说", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((MyApplication)((Activity) mContext).getApplication()).canceledUpdate = true;
				}
			}).show();
	    	((Activity) mContext).getMainLooper();
	    	Looper.loop();
    }
    
    /**
     * Returns false when the installed package info cannot be read or when newVersion is null. The
     * only side effect is updateLog, which is set only on a true result.
     */
    private boolean isNeedUpdate(String newVersion,String newFeature) { 
    	   
        String v = null;
		try {
			v = mContext.getPackageManager().getPackageInfo(((Activity) mContext).getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		} 

        if (newVersion != null) {
            if (haveHigherVersion(newVersion, v)) {
            	updateLog = newFeature;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Compares only the first three dot parts as integers: "1.10.0" beats "1.9.5". A missing part
     * counts as 0 ("1.1" is "1.1.0"), non-numeric parts throw NumberFormatException.
     */
    private boolean haveHigherVersion(String vNew, String v) {
        //Dividing version by ".";
        final String[] tmpNew = (vNew + ".0.0").split("\\.");
        String[] tmpCur = (v + ".0.0").split("\\.");
        //If the new version have first bit higher than existing one then
        //return true;
        if (Integer.valueOf(tmpNew[0])
                .intValue() > Integer.valueOf(
                        tmpCur[0])
                        .intValue()) {
            return true;
        }
        //If we have the dif between the versions on the second bit
        //then return true,  if not then do check the deeper bit.
        else if ((Integer.valueOf(tmpNew[0]).intValue() == Integer
                .valueOf(tmpCur[0]).intValue())
                && Integer.valueOf(tmpNew[1])
                        .intValue() > Integer.valueOf(
                                tmpCur[1])
                        .intValue()) {
            return true;
        }
        //If we have the dif between the versions on the third bit
        //then return true,  if not then ...
        else if ((Integer.valueOf(tmpNew[0]).intValue() == Integer
                .valueOf(tmpCur[0]).intValue())
                && (Integer.valueOf(tmpNew[1]).intValue() == Integer
                        .valueOf(tmpCur[1]).intValue())
                && Integer.valueOf(tmpNew[2])
                        .intValue() > Integer.valueOf(
                                tmpCur[2])
                        .intValue()) {
            // Example: "1.2.4" vs "1.2.3" has equal first and second parts, and 4 > 3, so the
            // result is true.
            return true;
        } else {
            // Equal versions end here too, so "1.2.3" vs "1.2.3" gives false.
            return false;
        }
    }
    
    /**
     * Returns 1 after the whole body is written to path/fileName, replacing any existing file.
     * Returns 0 on an HTTP status of 400 or higher, a malformed URL, or an I/O error.
     */
    private int downLoadFile(String httpUrl, String fileName, String path,
			boolean needNotification) {
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		File tmpFile = new File(path);
		if (!tmpFile.exists()) {
			// create the target directory
			tmpFile.mkdir();
		}
		final File file = new File(path + "/" + fileName);
		if(needNotification){
			PUNListener.postNotification();
			//timer checker
			timer = new Timer();
			// The task runs on the timer's own thread: right away, then every 100 ms.
			timer.schedule(new TimerTask() {
		        DecimalFormat df1 = new DecimalFormat("##%");
				@Override
				public void run() {
		        	//Calculate percentage for completed size over total size
					if(totalSize > 0){
						// Example: 512000 of 1024000 bytes gives 0.5, which "##%" formats as
						// "50%", and the listener receives 50.
						double fen = currentSize * 1.0/ totalSize;
				        String percent = df1.format(fen);
				        PUNListener.updateNotification(Integer.valueOf(percent.substring(0, percent.lastIndexOf("%"))));
					}
			        // The timer stops itself once every expected byte is counted. With totalSize
			        // -1 this never matches, which is why the check after the read loop exists.
			        if(currentSize>0 && currentSize == totalSize){
			        	timer.cancel();
			        }
				}
			}, 0, 100);
		}
		try {
			URL url = new URL(httpUrl);
			conn = (HttpURLConnection) url.openConnection();
			if(needNotification){
				totalSize = conn.getContentLength();
			}
			
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			double percent = 0;
			// getInputStream has already opened the connection, so this connect call is ignored.
			conn.connect();
			if (conn.getResponseCode() >= 400) {
				System.out.println("nono");
				return 0;
			} else {
				// percent is never changed, so the loop ends only through the break when read
				// returns -1 at end of stream, or through an exception.
				while (percent <= 100 && is != null) {
					int numRead = is.read(buf); // when numRead <=0 there's no more data!
					if (numRead <= 0) {
						break;
					} else {
						fos.write(buf, 0, numRead);
						if(needNotification){
							currentSize += numRead;
						}
					}
				}
				conn.disconnect();
				fos.close();
				is.close();
				// with no content length (totalSize -1) the timer never sees the end, so stop it here
				if(timer!=null && totalSize <= 0){
					timer.cancel();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			((MyApplication) ((Activity) mContext).getApplication()).versionIsUpdating = false;
	        if(timer!=null){
	        	timer.cancel();
	        }
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			((MyApplication) ((Activity) mContext).getApplication()).versionIsUpdating = false;
	        if(timer!=null){
	        	timer.cancel();
	        }
			return 0;
		} finally {
			// close stream
			if (conn != null) {
				conn.disconnect();
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return 1;
	}
}
