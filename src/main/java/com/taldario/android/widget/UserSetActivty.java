/*
 * Lets a user register or log in through two AlertDialog forms opened by image buttons, each
 * submission running on an AsyncTask that calls the shared UserManager singleton. The confirm
 * handlers store the form's EditTexts in fields, show a ProgressDialog kept in a shared field, and
 * start a task. The task's onPostExecute cancels that progress dialog, then either reports the
 * problem by toast and shake animation or closes the form and shows a success dialog. Forms stay
 * open after a confirm press because Dialog's private mShowing flag is cleared by reflection;
 * closeDialog restores it so later dismissal really closes them.
 */
package com.taldario.android.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.TaldarioActivity;
import com.taldario.android.privilege.entity.UserInfo;
import com.taldario.android.util.UserManager;

import java.lang.reflect.Field;

public class UserSetActivty extends TaldarioActivity {
	/**
	 * dialog1 is the registration form and dialog2 the login form; they are kept in fields so the
	 * tasks and onDestroy can force them closed.
	 */
	Dialog dialog1
	,dialog2;
	Handler handler;
	/**
	 * Assigned only when a confirm button is pressed, then read by the tasks, so they stay null
	 * until the first submission.
	 */
	EditText registusername,registPassword1,registPassword2,loginuseraccount,loginPassword;
	Animation shake;
	String type;
	UserSetAsycnTask userSet;
	UserManager userManger = null;
	
	ImageButton imageButton2,imageButton;
	/**
	 * One progress dialog shared by both tasks; each submission replaces it and each task's
	 * onPostExecute cancels the current one.
	 */
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userManger = UserManager.getInstance();
		// Only an extra equal to "sign" skips the login layout; a missing extra counts as not
		// "sign".
		type = getIntent().getStringExtra("type");
		if(type==null || !type.equals("sign")){
			setContentView(R.layout.userlogin);
		}
		handler = new Handler();
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		imageButton = (ImageButton)findViewById(R.id.registbut1);
		imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final View dialogView = LayoutInflater.from(UserSetActivty.this)
				.inflate(R.layout.userregist, null);
				 dialog1 =new AlertDialog.Builder(UserSetActivty.this)
				.setTitle("用户注册")
				.setView(dialogView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try { 
    			            // AlertDialog's superclass is Dialog, which declares mShowing;
    			            // reflection is needed because the field is private.
    			            Field field = dialog.getClass().getSuperclass() 
    			                    .getDeclaredField( "mShowing" ); 
    			            field.setAccessible( true ); 
    			            // 将mShowing变量设为false，表示对话框已关闭 
    			            field.set(dialog, false ); 
    			            // With mShowing false, the dialog is treated as already hidden, so
    			            // this dismiss and the button's automatic dismissal leave the form on
    			            // screen for corrections. If reflection fails, the exception is
    			            // swallowed and the form closes as usual.
    			            dialog.dismiss(); 
    			        } catch (Exception e) { 
    			        	
    			        } 
						// The views are looked up in the inflated dialog layout, not the activity,
						// since the ids belong to that layout.
						registusername = (EditText)dialogView.findViewById(R.id.useracount);
						registPassword1 = (EditText)dialogView.findViewById(R.id.userpassword);
						registPassword2 = (EditText)dialogView.findViewById(R.id.userpassword2);
						String username = registusername.getText().toString();
						String rp1 = registPassword1.getText().toString();
						String rp2 = registPassword2.getText().toString();
						// Checks run in order: empty account, then empty repeat password, then
						// mismatch; each failure shows a toast and shakes the offending field
						// without starting the task.
						if(username!=null&&!username.equals("")){
							if(registusername.getText()!=null&&!rp2.equals("")){
								// For example rp1 "abc" and rp2 "abd" differ here, so the mismatch
								// toast shows and the task never starts.
								if(!rp1.equals(rp2)){
									Toast.makeText(UserSetActivty.this, "两次输入的密码不同", Toast.LENGTH_SHORT)
									.show();
									registPassword2.startAnimation(shake);
								}else{
									if(rp2==null || rp2.equals("")){
										Toast.makeText(UserSetActivty.this, "用户重复密码不能为空", Toast.LENGTH_SHORT)
										.show();
										registPassword2.startAnimation(shake);
									}else{
										if(!rp1.equals(rp2)){
											Toast.makeText(UserSetActivty.this, "两次输入的密码不同", Toast.LENGTH_SHORT).show();
											registPassword2.startAnimation(shake);
										}else{
											progressDialog = new ProgressDialog(UserSetActivty.this);
											progressDialog.setProgress(0);
											progressDialog.show();
											userSet = new UserSetAsycnTask();
											// rp1 and rp2 arrive in doInBackground as param[0] and
											// param[1]; the third argument is unused there.
											userSet.execute(rp1,rp2,null);
										}
									}
								}
								
							}else{
								Toast.makeText(UserSetActivty.this, "用户重复密码不能为空", Toast.LENGTH_SHORT)
								.show();
								registPassword2.startAnimation(shake);
							}
							
						}else{
							Toast.makeText(UserSetActivty.this, "用户账户不能为空", Toast.LENGTH_SHORT)
							.show();
							registusername.startAnimation(shake);
						}
						
						
						
						
					}
					
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						try { 
    			            Field field = dialog.getClass().getSuperclass() 
    			                    .getDeclaredField( "mShowing" ); 
    			            field.setAccessible( true ); 
    			            // 将mShowing变量设为true，使对话框能被正常关闭 
    			            field.set(dialog, true ); 
    			            dialog.dismiss(); 
    			        } catch (Exception e) { 
    			        	
    			        } 
						
					}
				})
				.create()
				;
				dialog1.show();
				
				
			}
		});
		
		this.imageButton2 = (ImageButton)findViewById(R.id.isddmapuser);
		this.imageButton2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final View DialogView = LayoutInflater
						.from(UserSetActivty.this).inflate(
								R.layout.userloginenter, null);
							dialog2 = new AlertDialog.Builder(UserSetActivty.this)
									.setTitle("用户登录").setView(DialogView).setPositiveButton("确定",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											 try { 
	             			            Field field = dialog.getClass().getSuperclass() 
	             			                    .getDeclaredField( "mShowing" ); 
	             			            field.setAccessible( true ); 
	             			            // 将mShowing变量设为false，表示对话框已关闭 
	             			            field.set(dialog, false ); 
	             			            dialog.dismiss(); 
	             			        } catch (Exception e) { 
	             			        	
	             			        } 
			                		
											
											loginuseraccount = (EditText) DialogView.findViewById(R.id.useracount);
											loginPassword = (EditText) DialogView.findViewById(R.id.userpassword);
											
											progressDialog = new ProgressDialog(UserSetActivty.this);
											progressDialog.setProgress(0);
											progressDialog.show();
											UserLoginTask ult = new UserLoginTask();
											// The task reads the account and password straight
											// from the EditText fields, so no parameters are
											// passed.
											ult.execute(null,null,null);
											
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														 try { 
								             			            Field field = dialog.getClass().getSuperclass() 
								             			                    .getDeclaredField( "mShowing" ); 
								             			            field.setAccessible( true ); 
								             			            // 将mShowing变量设为true，使对话框能被正常关闭 
								             			            field.set(dialog, true ); 
								             			            dialog.dismiss(); 
								             			        } catch (Exception e) { 
								             			        	
								             			        } 
													}
												}).create();
								dialog2.show();
			}
		});
	}
	@Override
	protected void onDestroy() {
		// Both forms may still be held open by the mShowing trick, so they are closed before the
		// activity goes away; closeDialog skips any form never created.
		closeDialog(dialog2);
		closeDialog(dialog1);
		super.onDestroy();
	}
	private void closeDialog(Dialog d) {
		if (d == null) return;
		try {
			// Uses Dialog.class directly, so the lookup works whatever Dialog subclass is passed.
			Field field = Dialog.class.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(d, true);
		} catch (Exception e) {
		}
		// Called even if reflection failed, so the dialog is still asked to close.
		d.dismiss();
	}
	class UserLoginTask extends AsyncTask<Object,Object,Object>{
		StringBuffer sb = null;
		@Override
		protected Object doInBackground(Object... param) {
			
			String accout = loginuseraccount.getText().toString();
			
			String loginPassworda = loginPassword.getText().toString();
			
			String isloign;
			if(accout!=null && !accout.equals("")){
				if(loginPassworda!=null && !loginPassworda.equals("")){
					isloign = userManger.loginUser(accout,loginPassworda,UserSetActivty.this);
				}else{
					isloign = "3";
				}
			}else{
				isloign = "2";
			}
			return isloign;
		}
		@Override
		protected void onPostExecute(Object result) {
			Log.v("user login post-----------", "post");
			// Cancelled before any branch, so the spinner goes away for every result.
			progressDialog.cancel();
			String reslut2 = result.toString();
			// Known codes are "2" empty account, "5" network error, "3" empty password and "-1"
			// wrong credentials; any other string is treated as a successful login.
			if(reslut2.equals("2")){
				Toast.makeText(getApplicationContext(), "用户名不能为空",
						Toast.LENGTH_LONG).show();
				loginuseraccount.startAnimation(shake);
			}else if(reslut2.equals("5")){
					Toast.makeText(getApplicationContext(), "网络连接错误",
							Toast.LENGTH_LONG).show();
			}else{
				if(reslut2.equals("3")){
					Toast.makeText(getApplicationContext(), "用密码不能为空",
							Toast.LENGTH_LONG).show();
					loginPassword.startAnimation(shake);
				}else{
					if(reslut2.equals("-1")){
						Toast.makeText(getApplicationContext(), "用户名密码错误",
								Toast.LENGTH_LONG).show();
						loginPassword.startAnimation(shake);
					}else{
						// Only on success is the login form really closed, so on errors the user
						// can retry in the same form.
						closeDialog(dialog2);
						new AlertDialog.Builder(UserSetActivty.this)
						.setTitle("用户注册")
						.setMessage("登录成功!")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								return;
							}})
						.create().show();
					}
				}
			}
			
		}
		
	}
	class UserSetAsycnTask extends AsyncTask<Object,Object, Object>{
		
		StringBuffer sb = null;
		@Override
		protected Object doInBackground(Object... param) {
			// The username is read from the EditText, while the two passwords come from the
			// execute arguments; the fourth argument is always an empty string.
			UserInfo userDD = userManger.rigisterUser(UserSetActivty.this,registusername.getText().toString(),param[0].toString(),"",param[1].toString());
			String s = "";
			// A null UserInfo means failure: result "-1" with sb holding the reason, while any
			// non-null result yields "1".
			if (userDD==null) {
				s = "-1";
				String[] error = userManger.rigistgetError();
				sb = new StringBuffer();
				// Error strings are joined with commas and no trailing comma, e.g. {"a","b"} gives
				// "a,b"; a null array falls back to a network-error message.
				if(error!=null){
					int length = error.length;
					for(int i=0;i<length;i++){
						sb.append(error[i]);
						if(i!=length-1){
							sb.append(",");
						}
						
					}
				}else{
					sb.append("网络异常");
				}
			}else{
				s = "1";
			}
			
			
			return s;
		}
		@Override
		protected void onPostExecute(Object result) {
			Log.v("user login post-----------", "post");
			progressDialog.cancel();
			// sb is filled only on the "-1" path of doInBackground, which is the only case that
			// reads it here.
			String reslut2 = result.toString();
			if (reslut2.equals("-1")) {
				Toast.makeText(getApplicationContext(), sb.toString(),
						Toast.LENGTH_LONG).show();
			}else{
				// Success closes the registration form and shows a confirmation whose button does
				// nothing beyond the dialog's own dismissal.
				closeDialog(dialog1);
				new AlertDialog.Builder(UserSetActivty.this)
				.setTitle("用户注册")
				.setMessage("注册成功!")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}})
				.create()
				
				.show();
			}
			
			
			
		}
		
		
		
	}
	
}
