/*
 * Collects free-text feedback, submits it off the UI thread through RequestManager.feedBack, and
 * reports the outcome in a toast. A submit click checks the text and starts a CommitFeedBack task.
 * Its onPreExecute opens the mProgress dialog, which onPostExecute later cancels. The return
 * button finishes with RESULT_OK.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elridex.music.model.Resp;
import com.elridex.music.task.LoadXmlAsyncTask;
import com.elridex.music.util.LogUitl;
import com.elridex.music.util.RequestManager;

public class FeedBackActivity extends Activity implements View.OnClickListener {
	private ProgressDialog mProgress;
	private Button mBackBtn;
	private Button mSubmitBtn;
	private EditText mFeedBackEditView;

	void initView() {
		mBackBtn = (Button) findViewById(R.id.title_return);
		mBackBtn.setOnClickListener(this);

		mSubmitBtn = (Button) findViewById(R.id.btn_submit);
		mSubmitBtn.setOnClickListener(this);

		mFeedBackEditView = (EditText) findViewById(R.id.et_advice_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:

			String content = mFeedBackEditView.getText().toString();
			// Empty text stops here with a toast, but text made only of spaces is not rejected and
			// is sent.
			if (content == null || "".equals(content)) {
				Toast.makeText(this, "提交反馈信息不能为空，请填写后提交...",
						Toast.LENGTH_LONG).show();
				break;
			}
			CommitFeedBack cfd = new CommitFeedBack();
			cfd.execute(content);
			break;

		case R.id.title_return:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.menu_advice);

		initView();
		
		// Writes a log entry stamped with the current time each time the screen is created.
		LogUitl.writelog(System.currentTimeMillis(), 0L, LogUitl.Action27, null);
	}

	private class CommitFeedBack extends
			LoadXmlAsyncTask<String, Object, Object> {

		protected Object doInBackground(String... params) {
			Resp info = null;
			// With no parameters the task returns null, which onPostExecute reports with the
			// generic failure text.
			if (params != null) {
				try {
					info = RequestManager.feedBack(params[0]);
				} catch (Exception e) {
					info = new Resp();
					info.setError_msg(e.getMessage());
				}
			}
			return info;
		}

		@Override
		protected void onPostExecute(Object result) {

			if (mProgress != null)
				mProgress.cancel();

			Resp info = (Resp) result;
			// Only a response code of "0" counts as success; any other Resp shows its own error
			// message.
			if (info != null && "0".equals(info.getCode())) {
				Toast.makeText(FeedBackActivity.this, "提交反馈信息成功",
						Toast.LENGTH_LONG).show();
			} else if (info != null) {
				Toast.makeText(FeedBackActivity.this, info.getError_msg(),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(FeedBackActivity.this, "提交反馈信息失败",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {

			mProgress = new ProgressDialog(FeedBackActivity.this);
			mProgress.setMessage("正在提交反馈信息，请稍等...");
			mProgress.show();
			super.onPreExecute();
		}
	}

}
