/*
 * Lets the user write a comment on the work whose id arrives in the "works_id" extra and submit
 * it. The send button rejects empty trimmed text with a toast. Otherwise it starts PublishComment,
 * which shows a progress dialog, posts the text through RequestManager.addCommend off the UI
 * thread, then reports the result. The back button sets RESULT_OK and closes whether or not a
 * comment was sent.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elridex.music.model.CommentInfo;
import com.elridex.music.model.Resp;
import com.elridex.music.task.LoadXmlAsyncTask;
import com.elridex.music.util.RequestManager;

public class NewCommentActivity extends Activity implements View.OnClickListener{
	private Button mBackBtn;
	private Button mSendBtn;
	private EditText mEditText;
	private String works_id;
	private ProgressDialog mProgress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_comment);
		Intent intent = getIntent();
		if(intent != null){
			works_id = intent.getStringExtra("works_id");
		}
		initView();
	}
	
	void initView(){
		mBackBtn=(Button)findViewById(R.id.title_return);
		mBackBtn.setOnClickListener(this);
		mSendBtn = (Button) findViewById(R.id.publish_comment);
		mSendBtn.setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.new_comment);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_return:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.publish_comment:
			String info = mEditText.getText().toString().trim();
			if(info == null || "".equals(info)){
				Toast.makeText(this, "请输入评论内容后提交", Toast.LENGTH_LONG).show();
			}else{
				new PublishComment().execute((Void[]) null);
			}
			break;
			default:break;
		}
	}
	
	/**
	 * The text is read again from the EditText when the task runs, so it is the field's contents
	 * at that moment rather than at the tap. An exception is logged and yields null, which
	 * onPostExecute reports as a failure.
	 */
	private class PublishComment extends LoadXmlAsyncTask<Void, Object, Object>{
		@Override
		protected Resp doInBackground(Void... paramArrayOfParams) {
			CommentInfo info = null;
			try {
				info = RequestManager.addCommend(works_id, mEditText.getText().toString().trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}
		@Override
		protected void onPreExecute() {
			mProgress = new ProgressDialog(NewCommentActivity.this);
			mProgress.setMessage("正在提交评论中,请稍等...");
			mProgress.show();
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Object result) {
			if(mProgress != null){
				mProgress.cancel();
			}
			Resp rp = (Resp) result;
			// Only code "0" counts as success and closes the screen. Another response shows the
			// server's message, and a null result shows a failure message and keeps the screen open.
			if(rp != null && "0".equals(rp.getCode())){
				Toast.makeText(NewCommentActivity.this, "评论提交成功", Toast.LENGTH_LONG).show();
				finish();
			}else if(rp != null){
				Toast.makeText(NewCommentActivity.this, rp.getError_msg(), Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(NewCommentActivity.this, "评论提交失败,请稍后重试", Toast.LENGTH_LONG).show();
			}
		}
	}
}
