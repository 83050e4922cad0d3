/*
 * Links the user's account to three social platforms, or unlinks it. Each platform's state lives
 * in SharedPreferences named after the platform plus "_sns". onResume reads that state into the
 * icons and buttons, so the display is refreshed on return from another screen. Clicking a
 * platform button either unbinds it, using the stored uid, or first authorizes with the platform
 * and then binds. Both paths go through BindSns, which calls the server and, on code "0", rewrites
 * the stored values and redraws the display.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.elridex.music.model.Identity;
import com.elridex.music.sns.qq.QQShareApi;
import com.elridex.music.sns.sina.AuthorizeUtil;
import com.elridex.music.task.LoadXmlAsyncTask;
import com.elridex.music.util.RequestManager;
import com.renren.api.connect.android.Renren;

public class Zone_SNS_Bind_Activity extends Activity implements View.OnClickListener {

	private ImageView mQQImageView;
	private ImageView mSinaImageView;
	private ImageView mRenRenImageView;
	private Button mQQBtn;
	private Button mSinaBtn;
	private Button mRenRenBtn;

	/**
	 * Each BindSns creates a new dialog in onPreExecute and cancels it in onPostExecute; the field
	 * holds the latest task's dialog.
	 */
	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_sns_bind);
		initView();
	}

	void initView() {
		((Button) findViewById(R.id.title_return)).setOnClickListener(this);
		((Button) findViewById(R.id.zone_old_user_bind)).setOnClickListener(this);
		mQQImageView = (ImageView) findViewById(R.id.zone_qq_pic);
		mSinaImageView = (ImageView) findViewById(R.id.zone_sina_pic);
		mRenRenImageView = (ImageView) findViewById(R.id.zone_renren_pic);
		mQQBtn = (Button) findViewById(R.id.zone_qq_bind);
		mQQBtn.setOnClickListener(this);
		mSinaBtn = (Button) findViewById(R.id.zone_sina_bind);
		mSinaBtn.setOnClickListener(this);
		mRenRenBtn = (Button) findViewById(R.id.zone_renren_bind);
		mRenRenBtn.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		initSnsStatus();
	}

	/**
	 * A bound platform shows its own icon and an unbind button; an unbound one shows the other
	 * icon and a bind button.
	 */
	void initSnsStatus() {
		boolean bound = existAccessToken("qq");
		mQQImageView.setImageResource(bound ? R.drawable.sns_qq : R.drawable.qq_ubind);
		mQQBtn.setBackgroundResource(bound ? R.drawable.sns_unbind : R.drawable.sns_bind);
		bound = existAccessToken("sina");
		mSinaImageView.setImageResource(bound ? R.drawable.sns_sina : R.drawable.sina_unbind);
		mSinaBtn.setBackgroundResource(bound ? R.drawable.sns_unbind : R.drawable.sns_bind);
		bound = existAccessToken("renren");
		mRenRenImageView.setImageResource(bound ? R.drawable.sns_renren : R.drawable.renren_ubind);
		mRenRenBtn.setBackgroundResource(bound ? R.drawable.sns_unbind : R.drawable.sns_bind);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_return:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.zone_old_user_bind:
			startActivity(new Intent(this, Zone_Bind_OldUser_Activity.class));
			break;
		case R.id.zone_qq_bind:
			bindOrUnbind("qq");
			break;
		case R.id.zone_sina_bind:
			bindOrUnbind("sina");
			break;
		case R.id.zone_renren_bind:
			bindOrUnbind("renren");
			break;
		}
	}

	/**
	 * 已绑定则解除绑定，未绑定则先登录第三方平台，再把token绑定到服务器
	 */
	void bindOrUnbind(String snsName) {
		if (existAccessToken(snsName)) {
			// Unbinding needs only the platform's stored uid. The null token and expiry tell
			// BindSns to unbind.
			String uid = getApplicationContext().getSharedPreferences(snsName + "_sns", Context.MODE_PRIVATE).getString("uid", "");
			new BindSns().execute(snsName, null, null, uid);
			return;
		}
		Bundle values;
		if ("qq".equals(snsName)) {
			// Each platform's authorize returns a Bundle whose access_token, expires_in and uid go
			// to the server in that order.
			values = new QQShareApi(this).authorize();
		} else if ("sina".equals(snsName)) {
			values = new AuthorizeUtil(this).authorize();
		} else {
			values = new Renren("YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY", "YOUR_RENREN_APP_ID", this).authorize();
		}
		new BindSns().execute(snsName, values.getString("access_token"), values.getString("expires_in"), values.getString("uid"));
	}

	/**
	 * 绑定或解除绑定：参数为平台名、token、有效时间、uid，token为null时解除绑定
	 */
	private class BindSns extends LoadXmlAsyncTask<String, Object, Identity> {
		private String[] sns;

		@Override
		protected Identity doInBackground(String... params) {
			// Kept so onPostExecute knows the platform and whether this was an unbind, shown by a
			// null token.
			sns = params;
			Identity identity;
			try {
				if (params[1] == null) {
					identity = RequestManager.unBindSNSUser(params[0], params[3]);
				} else {
					identity = RequestManager.bindSNSUser(params[0], params[1], params[2], params[3]);
				}
			} catch (Exception e) {
				// A failure becomes an Identity that carries the exception's message and no code,
				// so onPostExecute shows the message instead of taking the success path.
				identity = new Identity();
				identity.setError_msg(e.getMessage());
			}
			return identity;
		}

		@Override
		protected void onPostExecute(Identity identity) {
			// The dialog closes whatever the result; with a null Identity nothing else happens.
			mProgress.cancel();
			if (identity != null && "0".equals(identity.getCode())) {
				// 解除绑定时token等为null，即清空
				saveAccessToken(sns[0], sns[1], sns[2], sns[3]);
				initSnsStatus();
				Toast.makeText(Zone_SNS_Bind_Activity.this, sns[1] == null ? "解除绑定成功" : "绑定成功", Toast.LENGTH_LONG).show();
			} else if (identity != null) {
				Toast.makeText(Zone_SNS_Bind_Activity.this, identity.getError_msg(), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			mProgress = new ProgressDialog(Zone_SNS_Bind_Activity.this);
			mProgress.setMessage("正在绑定,请稍等...");
			mProgress.show();
			super.onPreExecute();
		}
	}

	/**
	 * A token counts only if it has at least two characters. A missing key yields the default "0",
	 * of length 1, and an unbind stores null, so both read as unbound.
	 */
	boolean existAccessToken(String packageName) {
		packageName += "_sns";
		SharedPreferences prefs = this.getApplicationContext().getSharedPreferences(packageName, Context.MODE_PRIVATE);
		String access_token = prefs.getString("access_token", "0");
		if (access_token != null && access_token.length() > 1) {
			return true;
		}
		return false;
	}

	void saveAccessToken(String packageName, String access_token, String expires_in, String uid) {
		packageName += "_sns";
		SharedPreferences prefs = this.getApplicationContext().getSharedPreferences(packageName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("access_token", access_token);
		editor.putString("expires_in", expires_in);
		editor.putString("uid", uid);
		// commit writes to disk before returning; these are the values initSnsStatus reads next.
		editor.commit();
	}
}
