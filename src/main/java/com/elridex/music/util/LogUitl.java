/*
 * Appends one line per user action to a gzip log file in ContextApplication.DIR_LOG, whose current
 * name is kept in the "logconfig" SharedPreferences. init must run first, because it sets the
 * context, the preferences editor and the file name that writelog uses. Each writelog call starts
 * its own thread, and the threads write one at a time under the class lock. When the current file
 * is missing, a new timestamped name is chosen; when it exceeds 10 KB, a new name is chosen and an
 * UploadLogTask is started. Every write opens a new GZIPOutputStream in append mode, so the file
 * is a series of gzip members, one per line.
 */
package com.elridex.music.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elridex.music.activity.ContextApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class LogUitl {
	private static Context mcontext;
	private static SharedPreferences.Editor edit;
	private static GZIPOutputStream gzout;
	/**
	 * Current log file name, shared by all writer threads; writelog changes it under the class
	 * lock, while init sets it without the lock.
	 */
	private static String configname="";

	/**
	 * Action codes written into the log. From Action16 on, the values lag the names (Action16 is
	 * "15", Action26 is "21"), so callers must use the constants and not assume a name matches its
	 * value.
	 */
	public static String Action1="1";
	public static String Action1_P1="P1";
	public static String Action1_P2="P2";
	public static String Action1_P3="P3";
	public static String Action1_P4="P4";
	public static String Action1_P5="P5";
	public static String Action1_P6="P6";
	public static String Action1_P7="P7";
	public static String Action1_P8="P8";
	
	public static String Action2="2";
	public static String Action3="3";
	public static String Action4="4";
	public static String Action4_X1="X1";
	public static String Action4_X2="X2";
	public static String Action4_X3="X3";
	public static String Action4_X4="X4";
	public static String Action4_X5="X5";
	
	public static String Action5="5";
	public static String Action6="6";
	public static String Action7="7";
	public static String Action8="8";
	public static String Action9="9";
	public static String Action10="10";
	public static String Action11="11";
	public static String Action12="12";
	public static String Action13="13";
	public static String Action14="14";
	public static String Action16="15";
	
	public static String Action17="16";
	public static String Action18="17";
	public static String Action19="18";
	public static String Action20="19";
	public static String Action21="20";
	
	
	public static String Action26="21";
	public static String Action27="22";
	public static String Action28="23";
	public static String Action29="24";
	public static String Action30="25";
	public static String Action31="26";
	
	/**
	 * These reuse the values "1" and "0", so a logged "1" alone does not tell a share success from
	 * Action1.
	 */
	public static String Action_SHARERES_SUC="1";//分享成功
	public static String Action_SHARERES_FAL="0";//分享失败

	

	/**
	 * If no name is stored yet, it builds one from the current milliseconds plus ".gz" and commits
	 * it, so later runs keep appending to the same file until rotation. Exceptions are printed and
	 * leave the static fields as they were.
	 */
	public static void init(Context context)
	{
		try
		{
			  mcontext=context;
			  SharedPreferences preferences = context.getSharedPreferences("logconfig", Context.MODE_PRIVATE);
			  edit = preferences.edit();
			  configname=preferences.getString("configname", "");
			  if(configname==null||"".equals(configname))
			  {
				  configname=System.currentTimeMillis()+".gz";
				  edit.putString("configname", configname);
				  edit.commit();
		 	   }
		}
		catch(Exception ex){ex.printStackTrace();}
	}
	public static void writelog(final long begintime,final long endtime,final String action,final String from)
	{
		new Thread(){
			public void run() 
			{
				super.run();
				// The lock is needed because gzout and configname are static and shared by every
				// writer thread.
				synchronized (LogUitl.class) {
				try
				{
					

				   File logfile=new File(ContextApplication.DIR_LOG+configname);
				   // A missing file gets a fresh timestamped name, which is committed before
				   // anything is written.
				   if(!logfile.exists())
				   {
					    configname=System.currentTimeMillis()+".gz";
						edit.putString("configname", configname);
						edit.commit();
						logfile=new File(ContextApplication.DIR_LOG+configname);
				   }
				   else
				   {
					   			long num=logfile.length();
				  
				  
					   // start a new log file once the current one exceeds 10 KB and upload the old ones
					   if(num>10*1024)
					   {
						   // The new name is committed before the upload task starts, so lines
						   // written while the upload runs go to the new file.
						   configname=System.currentTimeMillis()+".gz";
						   edit.putString("configname", configname);
						   edit.commit();
						   logfile=new File(ContextApplication.DIR_LOG+configname);
						  
						   UploadLogTask task=new UploadLogTask(mcontext);	
						   task.execute();
					   }
				   }
				   
				 
				   // Opening in append mode with a new GZIPOutputStream adds one complete gzip
				   // member per call and leaves earlier members untouched.
				   gzout = new GZIPOutputStream(
						   new FileOutputStream(ContextApplication.DIR_LOG+configname,true)); 
				   // Example: begintime 1000, endtime 2000, action "3" and from "home" give
				   // "begin:[1000]\tend:[2000]\taction:[3]\tfrom:[home]\n"; a null or empty from
				   // drops the from field.
				   String log="begin:["+begintime+"]\tend:["+endtime+"]\taction:["+action+"]\n";
				   
				   if(from!=null&&!"".equals(from))
					   log="begin:["+begintime+"]\tend:["+endtime+"]\taction:["+action+"]\tfrom:["+from+"]\n";

				   gzout.write(log.getBytes());
				   gzout.close();
				}catch(Exception ex){ex.printStackTrace();}
				finally
				{
					if (gzout != null) {
						try {
							gzout.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				}
			}
		}.start();
		
	}
	
}
