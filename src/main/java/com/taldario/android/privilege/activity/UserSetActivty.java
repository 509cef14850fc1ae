/*
 * Shows the login screen with two buttons, one opening a registration dialog and one opening a
 * login dialog, and runs the matching UserManager call in an AsyncTask behind a progress dialog.
 * Before handling a confirm click, each dialog's superclass field "mShowing" is set to false
 * through reflection, and the dialog and that Field are kept in shared fields. The tasks'
 * onPostExecute, or setdialogtrue after a failed check, set the flag back to true. A successful
 * registration or login shows a message box whose button finishes the activity.
 */
package com.taldario.android.privilege.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.entity.UserInfo;
import com.taldario.android.util.UserManager;

import java.lang.reflect.Field;

public class UserSetActivty extends TaldarioActivity {
	ImageView imageButton;
	ImageView imageButton2;
	UserSetAsycnTask userSet;
	// 注册界面
	EditText registusername;
	EditText registPassword1;
	EditText registPassword2;
	EditText registphone;
	// 登陆界面
	EditText loginuseraccount;
	EditText loginPassword;
	Animation shake;
	Dialog dialog1;
	Dialog dialog2;
	/**
	 * The reflected "mShowing" Field and the dialog it belongs to, taken from the most recent
	 * confirm click; each task and setdialogtrue write the flag back through this pair, so a
	 * confirm click must come before any of them.
	 */
	Field field1;
	DialogInterface dialogclose;
	Handler handler;
	/**
	 * Nothing in this class sets this flag to false, so a Back press finishes the activity unless
	 * another class changes it.
	 */
	boolean isdim = true;
	UserManager userManger = null;
	
	
	
	/**
	 * Replaced on each submit and cancelled in either task's onPostExecute, which runs on the UI
	 * thread.
	 */
	ProgressDialog progressDialog;//提示对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {//activity创建的时候调用
		super.onCreate(savedInstanceState);
		userManger = UserManager.getInstance();
		setContentView(R.layout.userlogin);
		handler = new Handler();
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		imageButton = (ImageView) findViewById(R.id.registbut1);
		imageButton.setOnClickListener(new View.OnClickListener() {//注册按钮事件
					public void onClick(View v) {//当前控件上调用
						LayoutInflater inflater = LayoutInflater.from(UserSetActivty.this);
					    final View dialogView = inflater.inflate(R.layout.userregist, null);
					    dialog1 = new AlertDialog.Builder(UserSetActivty.this).setTitle("注册").setView(dialogView).setPositiveButton("确定",
			                new DialogInterface.OnClickListener() {//确定按钮事件
	
			                    public void onClick(DialogInterface dialog, int which) {
			                    	try {
	                                    dialogclose = dialog;
	                                    // Per the existing comment, a false flag marks the dialog
	                                    // as closed, so the framework's own dismiss after the
	                                    // button click leaves the registration dialog on screen
	                                    // while input is checked.
	                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");  
	                                    field1 = field;
	                                    field.setAccessible(true);  
	                                    field.set(dialog,false);  
	                            } catch (Exception e) {}  
			                   registusername = (EditText) dialogView.findViewById(R.id.useracount);
					           registPassword1 = (EditText) dialogView.findViewById(R.id.userpassword);//设置密码
					           registPassword2 = (EditText) dialogView.findViewById(R.id.userpassword2);//再次输入密码
		                        String username = registusername.getText().toString();
		                        String rp1 = registPassword1.getText().toString();
								String rp2 = registPassword2.getText().toString();
					           // Checks run in order: empty account, empty repeat password, then
					           // mismatch; for example account "a" with both passwords "x" passes
					           // every check and reaches the task, while any failure shakes a
					           // field and calls setdialogtrue.
					           if (username != null && !username.equals("")) {//判断注册用户名是否为空
								if(registusername.getText() == null || rp2.equals("")){
								   Toast.makeText(UserSetActivty.this, "用户重复密码不能为空", Toast.LENGTH_SHORT)
									.show();
								   registPassword2.startAnimation(shake);  
						           setdialogtrue();
								}else{
									if (!rp1.equals(rp2)) {//判断重复密码和密码是否一样
										Toast.makeText(UserSetActivty.this, "两次输入的密码不同", Toast.LENGTH_SHORT)
												.show();
										registPassword2.startAnimation(shake);
										setdialogtrue();
									} else {
										if (rp2 != null && !rp2.equals("")) {
											if (!rp1.equals(rp2)) {
												Toast.makeText(UserSetActivty.this, "两次输入的密码不同", Toast.LENGTH_SHORT)
														.show();
												registPassword2.startAnimation(shake);
										        setdialogtrue();
											} else {
												    progressDialog = new ProgressDialog(UserSetActivty.this);
													progressDialog.setProgress(0);
													progressDialog.setMessage("正在注册....");
													progressDialog.show();
													userSet = new UserSetAsycnTask();
													// The first two params become the password arguments
													// in doInBackground; the third is unused by it.
													userSet.execute(rp1, rp2, null);
											}
										} else {
											Toast.makeText(UserSetActivty.this, "用户重复密码不能为空", Toast.LENGTH_SHORT)
													.show();
											registPassword2.startAnimation(shake);
											setdialogtrue();
										}
									}
								}  
							} else {
			                           Toast.makeText(UserSetActivty.this, "用户账户不能为空", Toast.LENGTH_SHORT)
						               .show();
			                        registusername.startAnimation(shake);   
			                        setdialogtrue();
								} 
			                 }
	
			             }).create();
			                    
			              dialog1.show();
					}
				});

		imageButton2 = (ImageView) findViewById(R.id.isddmapuser);
		imageButton2.setOnClickListener(new View.OnClickListener() {//登陆按钮事件

					public void onClick(View v) {
						   LayoutInflater factory = LayoutInflater.from(UserSetActivty.this);
		                   final View DialogView = factory.inflate(R.layout.userloginenter , null );  
		                     
		                   dialog2 = new AlertDialog.Builder(UserSetActivty.this).setTitle("登录").setView(DialogView).setPositiveButton("确定",  
		                             new DialogInterface.OnClickListener() {  
	
		                               public void onClick(DialogInterface dialog, int which) {  
		                                   try {  
		                                       dialogclose = dialog;
		                                       // Here the flag is cleared and dismiss is called
		                                       // straight away; the fields are stored so
		                                       // UserLoginTask can restore the flag when it
		                                       // finishes.
		                                       Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");  
		                                       field1 = field;
		                                       field.setAccessible(true);  
		                                       // 将mShowing变量设为false，表示对话框已关闭  
		                                       field.set(dialog, false); 
		                                       dialog.dismiss();
		                                   } catch (Exception e) {}  
		                        loginuseraccount = (EditText) DialogView.findViewById(R.id.useracount);
		           			    loginPassword = (EditText) DialogView.findViewById(R.id.userpassword);
							    progressDialog = new ProgressDialog(UserSetActivty.this);
							    progressDialog.setProgress(0);
								progressDialog.setMessage("正在登录....");
							    progressDialog.show();
							    UserLoginTask ult = new UserLoginTask();
							    // No params are passed; the task reads account and password
							    // straight from the EditTexts bound just above.
							    ult.execute(null, null, null);
			                    }  
		          }).create();  
		                  
		          dialog2.show();
							
					}
				});

	}

	/**
	 * Registers the account read from registusername with the passwords passed as params,
	 * returning "-1" on failure with the message left in sb, or "1" on success.
	 */
	class UserSetAsycnTask extends AsyncTask<Object, Object, Object> {//User注册
		StringBuffer sb = null;
		@Override
		protected void onPostExecute(Object result) {
			Log.v("user login post-----------", "post");
			progressDialog.cancel();
			try {  
                // Restores mShowing so the registration dialog can be dismissed again, whatever
                // the result.
                field1.set(dialogclose, true);
        } catch (IllegalArgumentException e) {  
                e.printStackTrace();  
        } catch (IllegalAccessException e) {  
                e.printStackTrace();  
        } 
			// Only "-1" counts as failure; any other result shows the success box.
			if (result.toString().equals("-1")) {
				Toast.makeText(getApplicationContext(), sb.toString(), Toast.LENGTH_LONG).show();
			} else {
				new AlertDialog.Builder(UserSetActivty.this).setTitle("提示").setMessage("注册成功!").setNegativeButton(
						"确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								UserSetActivty.this.finish();
							}
						}).create().show();

			}
		}
		@Override
		protected Object doInBackground(Object... param) {	
			 UserInfo userDD = userManger.rigisterUser(UserSetActivty.this, 
					 registusername.getText().toString(), param[0].toString(), "","" +param[1].toString());
			 String s = null ;
			 if (userDD == null){
					// Error strings are joined with commas, for example {"a","b"} gives "a,b"; a
					// null array gives the network-error text instead.
					String[] error = userManger.rigistgetError();
					sb = new StringBuffer();
				if(error != null){
					int length = error.length;
					for (int i = 0; i < length; i++) {
						sb.append(error[i]);
						if (i != length - 1) {
							sb.append(",");
						}
					}
				}else{
					sb.append("网络异常");
				}
					s = "-1";
			}else{
				s = "1";
			}
			return s;
		}
		
	}
	
	/**
	 * Logs in with the dialog's account and password, returning a status code that onPostExecute
	 * maps to a toast or to the success box.
	 */
	class UserLoginTask extends AsyncTask<Object, Object, Object> {
		StringBuffer sb = null;
		@Override
		protected void onPostExecute(Object result) {
			Log.v("user login post-----------", "post");
			progressDialog.cancel();
		    String reslut2 = result.toString();
		   try {  
		                   field1.set(dialogclose, true);
		        } catch (IllegalArgumentException e) {
		                  e.printStackTrace();  
		        } catch (IllegalAccessException e) {  
		                   e.printStackTrace();  
		        } 
		        // "2" and "3" come from the empty-field checks in doInBackground, while "5" and
		        // "-1" come from loginUser; any other value is treated as success.
		        if(reslut2.equals("2"))
		       {
			       Toast.makeText(getApplicationContext(), "用户名不能为空", Toast.LENGTH_LONG).show();
			       loginuseraccount.startAnimation(shake);
		       }
		        else if (reslut2.equals("5"))
		       {
			       Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_LONG).show();
       		   }
		        else if (reslut2.equals("3")){
		           Toast.makeText(getApplicationContext(), "用密码不能为空", Toast.LENGTH_LONG).show();
		           loginPassword.startAnimation(shake);
		        }
		        else if(reslut2.equals("-1")){
		           Toast.makeText(getApplicationContext(), "用户名密码错误", Toast.LENGTH_LONG).show();
		           loginPassword.startAnimation(shake);
		        }
			     else{
	            	new AlertDialog.Builder(UserSetActivty.this).setTitle("提示").setMessage("登录成功!").setNegativeButton(
						"确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								UserSetActivty.this.finish();
							}
		                }).create().show();
			      }
		        }
		@Override
		protected Object doInBackground(Object... param) {
			String accout = loginuseraccount.getText().toString();
			String loginPassworda = loginPassword.getText().toString();
			String isloign = null;
    		// An empty account gives "2" before the password is looked at, so both fields empty
    		// gives "2"; only when both are filled is loginUser called.
    		if(accout != null && !accout.equals("")){
    			if(loginPassworda != null && !loginPassworda.equals("")){
	    		isloign = userManger.loginUser(accout,loginPassworda,UserSetActivty.this);
    		}else{
    			isloign = "3";
    		}
    		}else{
    			isloign = "2";
    		}
			  return isloign;
		  }

	  }
	 
	
	/**
	 * Dismisses whichever dialogs were created, so they are not left attached to a destroyed
	 * window.
	 */
	protected void onDestroy() {
		if(dialog2 != null ){
			dialog2.dismiss();
		}
		if(dialog1 != null){
			dialog1.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reacts only to the first Back event, ignoring key repeats; returning true consumes every
		// key, Back included.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (isdim) {
				this.finish();
			}else{
				dialog2.dismiss();
			}
		}
		return true;
	}
	




	/**
	 * Restores mShowing on a background thread after a 100 ms pause, so the dialog kept open by a
	 * failed check can be dismissed again once its click handling has returned.
	 */
	public void setdialogtrue(){
		  new Thread(){
               public void run() {
            	 try {
     			 	Thread.sleep(100);
     			  } catch (InterruptedException e) {
     				e.printStackTrace();
     			  }
            	  try {
                      // 恢复mShowing，使对话框不再被关闭
                      field1.set(dialogclose, true);
                   } catch (IllegalArgumentException e) {  
                       e.printStackTrace();  
                   } catch (IllegalAccessException e) {  
                       e.printStackTrace();  
           }
           }
    	   }.start();

	}
}
