/*
 * Installs itself as the process-wide default handler for uncaught exceptions and keeps the
 * handler it replaced. When a thread dies, a helper thread writes the exception message and stack
 * frames to a new file in external storage, and the dying thread waits for it to finish. Because
 * handleException always returns false, the saved handler runs next if there is one; DdUtil.exit
 * runs only when none was saved.
 */
package com.taldario.framework.util;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.taldario.android.util.DdUtil;

import java.io.File;
import java.io.FileOutputStream;

public class CrashHandler implements Thread.UncaughtExceptionHandler 
{

	public static final boolean DEBUG = true;
	
	// 系统默认的UncaughtException处理类 
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// CrashHandler实例
	private static CrashHandler INSTANCE;

	
	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() 
	{
		
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() 
	{
		if (INSTANCE == null)
		{
			INSTANCE = new CrashHandler();
		}
		return INSTANCE;
	}

	/**
	 * 处理异常情况
	 * @param ex
	 * @return 异常是否得到处理的状态，true-处理，false-未处理
	 */
	private boolean handleException(Throwable ex) 
	{
		// 写日志
		
		if(ex!=null){
			final StackTraceElement [] stack = ex.getStackTrace();
			final String message = ex.getMessage(); 
			Thread writer = new Thread()
			{
				@Override
				public void run() 
				{
					Looper.prepare();
					// The millisecond timestamp gives each crash its own file name.
					File file = new File(Environment.getExternalStorageDirectory(), "crash-" + System.currentTimeMillis() + ".log");
			        try 
			        {	        	
			            FileOutputStream fos = new FileOutputStream(file, true);
			            // String.valueOf writes the text "null" when the exception has no message.
			            fos.write(String.valueOf(message).getBytes());
			            
			    		for (int i = 0; i < stack.length; i++)
			    		{
			    			fos.write(stack[i].toString().getBytes());            			
			    		}        				
			            fos.flush();
			            fos.close();
			        } 
			        catch (Exception e) 
			        {
			            
			        }	
					Looper.myLooper().quit();
					Looper.loop();
				}
			};
			writer.start();
			try
			{
				// Blocking here keeps the crash from reaching the saved handler before the log is
				// written.
				writer.join();
			}
			catch (InterruptedException e)
			{
			}
		
		}
		
		return false;
	}
	
	/**
	 * 异常捕获处理
	 * @param context
	 */
	public void init(Context context) 
	{
		// Must run before the crash; the saved handler gets the exception afterwards.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 异常处理接口
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) 
	{
		
		if (!handleException(ex) && mDefaultHandler != null)
		{
			mDefaultHandler.uncaughtException(thread, ex);
		}
		else if (DEBUG)
		{
			DdUtil.exit();
		}
		
	}

}
