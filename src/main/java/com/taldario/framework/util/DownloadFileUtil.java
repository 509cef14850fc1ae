/*
 * Downloads a URL to a local file on an AsyncTask while showing a horizontal progress dialog. The
 * two download entry points differ only in whether the finished file is then opened as an Android
 * package. onPreExecute shows the dialog, and dismissing it cancels the task. doInBackground
 * creates the target directory and copies the stream in 1 KB chunks, publishing a percentage for
 * each chunk. onPostExecute reports 1 or -1 with a tip and may launch the install intent.
 */
package com.taldario.framework.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.taldario.android.util.DdUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileUtil {
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	public static void download(Context mthis,String url, String path, String filename){
		new DownloadFileAsync(mthis).execute(new String[]{url,path,filename});
	}
	public static void download(Context mthis,String url, String path, String filename,boolean isOpen){
		new DownloadFileAsync(mthis,isOpen).execute(new String[]{url,path,filename});
	}
    static class DownloadFileAsync extends AsyncTask<String, String, Integer> {
    	boolean isOpen;
    	ProgressDialog mProgressDialog;
    	String path;
    	String filename;

    	Context context;
        public DownloadFileAsync(Context context) {
        	this.context = context;
		}
        public DownloadFileAsync(Context context,boolean isOpen) {
        	this.isOpen = isOpen;
        	this.context = context;
		}
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage("下载文件中......");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.show();
            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Dismissing the dialog cancels the task, so onCancelled runs instead of
					// onPostExecute and no success or failure tip is shown.
					cancel(true);
				}
			});
        }

        @Override
        protected Integer doInBackground(String... params) {
            int count;
            this.path = params[1].replace("file:///", "");
            this.filename = params[2];
            try {
            	FileUtils.createSDDir(path);
            	URL url = new URL(params[0]);
            	// This connection is opened only to read the content length; url.openStream below
            	// opens a separate connection for the data.
            	URLConnection conexion = url.openConnection();
                conexion.connect();
                int lenghtOfFile = conexion.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(this.path+this.filename); 
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percentage done. Example: 512,000 of 1,024,000 bytes publishes "50". A
                    // content length of -1 gives negative values, and 0 throws an
                    // ArithmeticException, which the catch turns into -1.
                    publishProgress(""+(int)((total*100)/lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
            	e.printStackTrace();
            	// Any failure in creating, connecting or copying is reported as -1 and shown as
            	// the failure tip.
            	return -1;
            }
            return 1;
       }
       protected void onProgressUpdate(String... progress) {
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
       }
       @Override
    	protected void onCancelled() {
    		mProgressDialog.dismiss();
    		super.onCancelled();
    	}
       @Override
       protected void onPostExecute(Integer rs) {
           try {
        	   mProgressDialog.dismiss();
        	   switch (rs) {
				case 1:
					DdUtil.showTip(context, "下载成功!");
					if(isOpen){
						File file=new File(this.path+this.filename);// 设置路径
		            	Uri uri = Uri.fromFile(file);
		            	Intent apkintent = new Intent(Intent.ACTION_VIEW);
		            	apkintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        		apkintent.setDataAndType(uri, "application/vnd.android.package-archive");
		        		context.startActivity(apkintent);
					}
					break;

				case -1:
					DdUtil.showTip(context, "下载失败!");
					break;
				default:
					break;
				}
           }catch (Exception e) {
        	   e.printStackTrace();
		}
       }
    }
}
