/*
 * Binds an existing older account: the user enters a name and password and confirms a warning that
 * binding overwrites the current user's data. BindOldUser then sends both values to
 * RequestManager.bindOldUser. The task shows a progress dialog while it runs. On a "0" response
 * code, it installs the returned identity in RequestManager.nameValuePairs and in the default
 * SharedPreferences under "identity". Any other code is shown in the error text and a toast.
 * mOldUserName and mOldUserPass are set on the UI thread before the task starts, and its
 * background step reads them.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elridex.music.model.Identity;
import com.elridex.music.task.LoadXmlAsyncTask;
import com.elridex.music.util.RequestManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.Iterator;

public class Zone_Bind_OldUser_Activity extends Activity implements View.OnClickListener{
	// 定义手机SharedPreferences对象
	private SharedPreferences settings;
	
	/**
	 * Holds the latest bind response; doInBackground writes it and onPostExecute reads it.
	 */
	private Identity identity;
	private String mOldUserName,mOldUserPass;
	
	private Button mBackBtn;// 返回按钮
	private Button mBindBtn;// 绑定按钮
	private EditText mUsernameText;// 用户名
	private EditText mUserPassText;// 用户密码
	private TextView mErrorText;
	
	private ProgressDialog mProgress;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_older_user_bind);
		
		initUI();
		
		// settings is first needed in onPostExecute after a successful bind, so assigning it after
		// initUI is enough.
		settings = PreferenceManager.getDefaultSharedPreferences(this);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.form_back:
			this.setResult(RESULT_OK);
			finish();
			break;
		// 老用户绑定事件
		case R.id.bind_btn:
			bindUser();
			break;
		}		
	}
	
	/**
	 * 初始化界面
	 */
	private void initUI() {
		// 界面返回按钮
		mBackBtn = (Button)findViewById(R.id.form_back);
		mBackBtn.setOnClickListener(this);
		
		// 用户名与密码
		mUsernameText = (EditText)findViewById(R.id.old_user_name_input);
		mUserPassText = (EditText)findViewById(R.id.old_user_pass_input);
		mErrorText = (TextView)findViewById(R.id.error_hint);
		mBindBtn = (Button)findViewById(R.id.bind_btn);
		mBindBtn.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	public void initData() {
		
	}
	
	/**
	 * 老用户绑定
	 */
	private void bindUser() {
		mOldUserName = mUsernameText.getText().toString();
		mOldUserPass = mUserPassText.getText().toString();
		
		// Both fields must be non-empty; otherwise the tap does nothing and shows no message.
		if((mOldUserName!=null && !"".equals(mOldUserName)) && (mOldUserPass!=null && !"".equals(mOldUserPass))){
			bindUserTip();
		}
	}
	
	/**
	 * 绑定操作提示
	 */
	private void bindUserTip() {		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("提示：绑定老用户将覆盖当前用户数据！");
		builder.setIcon(R.drawable.icon);
		builder.setTitle("绑定提示");		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The task starts only from the confirm button, after bindUser has read the name
				// and password.
				new BindOldUser().execute(null);
				dialog.dismiss();
			}
		});				
		builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {				
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	* 绑定老用户
	*/
	private class BindOldUser extends LoadXmlAsyncTask<Void, Object, Object> {
		
		@Override
		protected Object doInBackground(Void... params) {
			try {
				// An exception becomes an Identity that carries only the message, which
				// onPostExecute shows if its code is not "0".
				identity = RequestManager.bindOldUser(mOldUserName, mOldUserPass);
			} catch (Exception e) {
				identity = new Identity();
				identity.setError_msg(e.getMessage());
			}
			return identity;
		}
		
		
		@Override
		protected void onPostExecute(Object result) {
			if(mProgress != null){
				// The progress dialog from onPreExecute is closed before any outcome is shown.
				mProgress.cancel();
			}
			// A null identity matches neither branch, so only the progress dialog closes.
			if(identity!=null && "0".equals(identity.getCode())){
				Toast.makeText(Zone_Bind_OldUser_Activity.this, "绑定成功", Toast.LENGTH_LONG).show();
				String identityStr = identity.getIdentity();
				// --- 清空异常信息 ---
				mErrorText.setText("");
				// The new identity is stored only when the response has a non-empty value. It takes
				// the old one's place in the shared request parameters for later calls and goes into
				// preferences under "identity".
				if(identityStr !=null && !"".equals(identityStr)){
					// --- 更新到系统中 ---
					for (Iterator<NameValuePair> it = RequestManager.nameValuePairs.iterator(); it.hasNext();) {
						if ("identity".equals(it.next().getName())) {
							it.remove();
						}
					}
					RequestManager.nameValuePairs.add(new BasicNameValuePair("identity", identityStr));
					// --- 更新参数 ---
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("identity", identityStr);
					// commit writes the preference synchronously on the UI thread.
					editor.commit();
				}
			}else if(identity!=null && !"0".equals(identity.getCode())){
				// --- 设置异常信息 ---
                mErrorText.setText(identity.getError_msg());
                Toast.makeText(Zone_Bind_OldUser_Activity.this, identity.getError_msg(), Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		protected void onPreExecute() {
			// A new dialog is made for each bind; it is shown before doInBackground runs and
			// cancelled in onPostExecute.
			mProgress = new ProgressDialog(Zone_Bind_OldUser_Activity.this);
			mProgress.setMessage("正在绑定,请稍等...");
			mProgress.show();
			super.onPreExecute();
		}
	}
}
