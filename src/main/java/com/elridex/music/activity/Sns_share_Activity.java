/*
 * Lets the user type a message of up to 140 characters and post it to each bound and ticked QQ,
 * Sina or Renren account. When launched with a record, it instead encodes and uploads that
 * recording first, then shares the returned url with the typed text. onResume reads each target's
 * stored access token through existaAccessToken and sets the bound and send flags that onClick
 * toggles and snsShare reads. In upload mode the share button starts an EncodeTask: its encode
 * listener swaps the spinner for a progress bar, its progress listener fills that bar, and
 * UpLoadCallBackImpl shares on success. Leaving by the back key or the title button sets result -2
 * or -3 from isUploadRetFlag.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renren.api.connect.android.AsyncRenren;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.status.StatusSetRequestParam;
import com.renren.api.connect.android.status.StatusSetResponseBean;
import com.elridex.music.model.RecordSong;
import com.elridex.music.sns.qq.QQShareApi;
import com.elridex.music.sns.sina.AuthorizeUtil;
import com.elridex.music.sns.sina.ShareApi;
import com.elridex.music.sns.sina.Weibo;
import com.elridex.music.sns.sina.net.WeiboException;
import com.elridex.music.task.EncodeTask;
import com.elridex.music.util.LogUitl;
import com.elridex.music.util.upload.CustomFileEntity;

import java.io.IOException;
import java.net.MalformedURLException;

public class Sns_share_Activity extends Activity implements View.OnClickListener {

	private ImageView mQQImageView;
	private ImageView mSinaImageView;
	private ImageView mRenRenImageView;
	private Button mQQBtn;
	private Button mSinaBtn;
	private Button mRenRenBtn;
	private Button mSendBtn;
	private Button mBackBtn;
	private EditText mEditView;
	private String mContent;
	/**
	 * A bound flag mirrors whether a stored access token exists, and a send flag marks a bound
	 * target as ticked; snsShare posts only to targets whose send flag is set.
	 */
	private boolean isQQBindedFlag;
	private boolean isSinaBindedFlag;
	private boolean isRenRenBindedFlag;
	private boolean isQQSendFlag;
	private boolean isSinaSendFlag;
	private boolean isRenRenSendFlag;
	/**
	 * Set whenever a record arrived, which turns the share button into encode-and-upload instead
	 * of a direct share.
	 */
	private boolean isUploadFlag;
	/**
	 * Set as soon as the encode task starts and cleared only by callback_FAIL, so it reads true
	 * while an upload is running or after it succeeded.
	 */
	private boolean isUploadRetFlag;
	private RecordSong record;

	private TextView mRestWordView;

	private String mTitle = "分享页面";

	private TextView mShareTitleView;

	private String flag;

	// 编码进度框
	private ProgressDialog encodeProgress;

	// 上传进度框
	private ProgressDialog uploadProgress;

	// 文件长度
	private long filelength;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_sns_share);
		// Extras are read before initView because initView picks the share button and the title
		// from record and then shows mTitle.
		Intent intent = getIntent();
		if (intent != null) {
			mContent = intent.getStringExtra("content");
			record = intent.getParcelableExtra("record");
			mTitle = intent.getStringExtra("title");
			flag = intent.getStringExtra("flag");
		}
		initView();

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Reports -2 once an upload has started and not failed, otherwise -3, matching the title
		// button in onClick.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isUploadRetFlag) {
				this.setResult(-2); // 作品上传已经成功
			}else {
				this.setResult(-3);
			}
			
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Reads the preferences file named word plus "_sns". A missing token falls back to "0", whose
	 * length of 1 fails the check, so only a stored token of two or more characters counts as
	 * bound.
	 */
	boolean existaAccessToken(String word) {
		String snsStore = word + "_sns";
		SharedPreferences accesTokenK = this.getApplicationContext().getSharedPreferences(snsStore, 0);
		String access_token = accesTokenK.getString("access_token", "0");
		if (access_token != null && access_token.length() > 1) {
			return true;
		} else {
			return false;
		}
	}

	// 未绑定则要提示用户去绑定
	void gotoBindActivity() {
		// Opens the bind screen with type "1" and passes a "-1" flag through when this screen was
		// launched with one.
		Intent intent = new Intent(this, Zone_SNS_Bind_Activity.class);
		intent.putExtra("type", "1");
		if (flag != null && "-1".equals(flag)) {
			intent.putExtra("flag", "-1");
		}
		this.startActivity(intent);
	}

	/**
	 * Runs on every resume, so a token saved on the bind screen shows up on return. A bound target
	 * whose send flag is off is ticked again, and an unbound one is always unticked and hidden.
	 */
	void initSnsStatus() {
		if (existaAccessToken("qq")) {
			isQQBindedFlag = true;
			mQQBtn.setBackgroundResource(R.drawable.sns_qq);
			if (!isQQSendFlag) {
				isQQSendFlag = true;
				mQQImageView.setVisibility(View.VISIBLE);
			}
		} else {
			isQQBindedFlag = false;
			mQQBtn.setBackgroundResource(R.drawable.qq_ubind);
			isQQSendFlag = false;
			mQQImageView.setVisibility(View.INVISIBLE);
		}

		if (existaAccessToken("sina")) {
			isSinaBindedFlag = true;
			mSinaBtn.setBackgroundResource(R.drawable.sns_sina);
			if (!isSinaSendFlag) {
				isSinaSendFlag = true;
				mSinaImageView.setVisibility(View.VISIBLE);
			}
		} else {
			isSinaBindedFlag = false;
			mSinaBtn.setBackgroundResource(R.drawable.sina_unbind);
			isSinaSendFlag = false;
			mSinaImageView.setVisibility(View.INVISIBLE);
		}

		if (existaAccessToken("renren")) {
			isRenRenBindedFlag = true;
			mRenRenBtn.setBackgroundResource(R.drawable.sns_renren);
			if (!isRenRenSendFlag) {
				isRenRenSendFlag = true;
				mRenRenImageView.setVisibility(View.VISIBLE);
			}
		} else {
			isRenRenBindedFlag = false;
			mRenRenBtn.setBackgroundResource(R.drawable.renren_ubind);
			isRenRenSendFlag = false;
			mRenRenImageView.setVisibility(View.INVISIBLE);
		}

	}

	void initView() {
		// 查看是否是要分享mp3页面
		mSendBtn = (Button) findViewById(R.id.share_btn);
		// Both branches set isUploadFlag, so any non-null record means upload mode; only the
		// button image and the title depend on pkId.
		if (record != null)
			if (record.pkId != null && !"".equals(record.pkId)) {
				// 是有pkId的话，则为参赛页面
				mSendBtn.setBackgroundResource(R.drawable.share_race_btn);
				isUploadFlag = true;
				mTitle = "参赛页面";
			} else {
				// 无pkid的，则视为上传页面
				mSendBtn.setBackgroundResource(R.drawable.share_upload);
				isUploadFlag = true;
				mTitle = "分享页面";
			}

		mShareTitleView = (TextView) findViewById(R.id.sns_share_title);
		mShareTitleView.setText(mTitle);
		mSendBtn.setOnClickListener(this);
		mBackBtn = (Button) findViewById(R.id.title_return);
		mBackBtn.setOnClickListener(this);
		mEditView = (EditText) findViewById(R.id.third_share_content);
		mEditView.addTextChangedListener(mTextWatcher);
		mQQBtn = (Button) findViewById(R.id.qq_share);
		mQQBtn.setOnClickListener(this);
		mSinaBtn = (Button) findViewById(R.id.sina_share);
		mSinaBtn.setOnClickListener(this);
		mRenRenBtn = (Button) findViewById(R.id.renren_share);
		mRenRenBtn.setOnClickListener(this);
		mQQImageView = (ImageView) findViewById(R.id.iv_check_qq);
		mSinaImageView = (ImageView) findViewById(R.id.iv_check_sina);
		mRenRenImageView = (ImageView) findViewById(R.id.iv_check_renren);
		mRestWordView = (TextView) findViewById(R.id.rest_word_num);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_return:
			if (isUploadRetFlag) {
				this.setResult(-2); // 作品上传已经成功
			}else {
				this.setResult(-3);
			}
			this.finish();
			break;

		case R.id.share_btn:
			// mContent from the launching intent, if it gave one, is put in front of the typed text.
			String content = (mContent == null ? "" : mContent) + mEditView.getText().toString();

			// 是非上传/参赛页面
			if (!isUploadFlag) {
				// 去分享
				snsShare(content);
			} else {
				// 上传/参赛页面
				if (isUploadRetFlag) {
					// 已经上传并且返回成功的
					Toast.makeText(this, "已经上传！", Toast.LENGTH_SHORT).show();
				} else {
					
					// 编码进度框
					encodeProgress = new ProgressDialog(this);
					// The spinner ignores the back key and closes only through its cancel button
					// or when onEndEncode dismisses it.
					encodeProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					encodeProgress.setMessage("正在合成...");
					encodeProgress.setTitle("请稍后");
					encodeProgress.setCancelable(false); // 不可取消
					encodeProgress.setIndeterminate(true); // 表示不知道确切进度的形式
					encodeProgress.setButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									encodeProgress.cancel();
								}
							});
					encodeProgress.show();
					
					// 上传进度条
					uploadProgress = new ProgressDialog(this);
					// Built now but shown only when encoding ends, in onEndEncode; unlike the
					// spinner it can be cancelled with back.
					uploadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					uploadProgress.setMessage("正在上传...");
					uploadProgress.setTitle("请稍后");
					uploadProgress.setCancelable(true);
					uploadProgress.setMax(100);
					uploadProgress.setButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									uploadProgress.cancel();
								}
							});
					
					
					// 执行上传
					new EncodeTask(this, new UpLoadCallBackImpl(mEditView.getText().toString()),
									// 文件上传状态监听
									new CustomFileEntity.ProgressListener() {
										// Scales bytes sent against the encoded length saved by
										// onEndEncode: 512 of 2048 bytes gives 0.25 * 100 = 25.
										// The bar is dismissed once the count reaches that length.
										@Override
										public void transferred(long transfered) {
											// 更新数据
											uploadProgress.setProgress((int) ((transfered * 1.0 / filelength) * 100));
											if (transfered >= filelength)
												uploadProgress.dismiss();
										}
									},
									// mp3编码状态监听
									new EncodeTask.EncodeListener() {
										@Override
										public void onEndEncode(long filelength) {
											// 编码完成则进度框消失
											encodeProgress.dismiss();
											// A screen closed during the encode shows no dialog.
											if (!isFinishing()) {
												uploadProgress.show();
											}
											// Saved for transferred, which divides by it to get
											// the percentage.
											Sns_share_Activity.this.filelength = filelength;

										}
									})
					// 执行转化操作
					.execute(record);

					// Set right after the task starts, so a second press shows the
					// already-uploaded toast instead of starting another encode, until
					// callback_FAIL clears it. The callback got only the typed text, not mContent.
					isUploadRetFlag = true;
				}
			}
			break;
		case R.id.qq_share:

			// A bound target's button flips its tick on each press, while an unbound one sends the
			// user to bind instead.
			if (isQQBindedFlag) {
				if (isQQSendFlag) {
					isQQSendFlag = false;
					mQQImageView.setVisibility(View.INVISIBLE);
				} else {
					isQQSendFlag = true;
					mQQImageView.setVisibility(View.VISIBLE);
				}
			} else {
				gotoBindActivity();
			}
			break;
		case R.id.sina_share:

			// Same toggle as the QQ button, applied to the Sina flags.
			if (isSinaBindedFlag) {
				if (isSinaSendFlag) {
					isSinaSendFlag = false;
					mSinaImageView.setVisibility(View.INVISIBLE);
				} else {
					isSinaSendFlag = true;
					mSinaImageView.setVisibility(View.VISIBLE);
				}
			} else {
				gotoBindActivity();
			}
			break;
		case R.id.renren_share:

			// Same toggle, applied to the Renren flags.
			if (isRenRenBindedFlag) {
				if (isRenRenSendFlag) {
					isRenRenSendFlag = false;
					mRenRenImageView.setVisibility(View.INVISIBLE);
				} else {
					isRenRenSendFlag = true;
					mRenRenImageView.setVisibility(View.VISIBLE);
				}
			} else {
				gotoBindActivity();
			}
			break;

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the stored tokens each time the screen returns, including from the bind screen.
		initSnsStatus();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	/**
	 * Posts the same text independently to QQ, then Renren, then Sina; one target failing does not
	 * stop the others.
	 */
	void snsShare(String content) {
		if (isQQSendFlag) {
			qqSend(content);
		}
		if (isRenRenSendFlag) {
			renrenSend(content);
		}
		if (isSinaSendFlag) {
			sinaSend(content);
		}

	}

	/**
	 * Always returns true; the result of shareContent is not checked.
	 */
	boolean qqSend(String content) {
		QQShareApi api = new QQShareApi(this);
		api.shareContent(content);
		return true;
	}

	/**
	 * Builds a client, applies the stored token with the same length rule as existaAccessToken,
	 * and publishes asynchronously; StatusSetListener reports the outcome. Always returns true.
	 */
	boolean renrenSend(String content) {
		StatusSetRequestParam param = new StatusSetRequestParam(content);
		StatusSetListener listener = new StatusSetListener(this);
		String API_KEY, SECRET_KEY, APP_ID;
		API_KEY = "YOUR_RENREN_API_KEY";
		SECRET_KEY = "YOUR_RENREN_SECRET_KEY";
		APP_ID = "YOUR_RENREN_APP_ID";

		Renren renren = new Renren(API_KEY, SECRET_KEY, APP_ID, this);
		renren.init(this);
		String snsStore = "renren" + "_sns";
		SharedPreferences accesTokenK = this.getApplicationContext().getSharedPreferences(snsStore, 0);
		String access_token = accesTokenK.getString("access_token", "0");
		if (access_token != null && access_token.length() > 1) {
			renren.updateAccessToken(access_token);
		}

		// The call returns at once, and the listener later logs and toasts the outcome.
		new AsyncRenren(renren).publishStatus(param, listener, true);
		return true;
	}

	/** Shows a toast from a callback's thread on the main thread, so the callback returns. */
	private void toastOnUiThread(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(Sns_share_Activity.this, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Each outcome writes a success or failure log entry, then toasts through toastOnUiThread,
	 * because these callbacks may not run on the main thread.
	 */
	private class StatusSetListener extends AbstractRequestListener<StatusSetResponseBean> {
		private Context context;

		public StatusSetListener(Context context) {
			this.context = context;
		}

		@Override
		public void onComplete(StatusSetResponseBean response) {
			LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action30, LogUitl.Action_SHARERES_SUC);
			String str = response.toString();
			toastOnUiThread("分享人人成功!");
		}

		@Override
		public void onFault(Throwable fault) {
			LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action30, LogUitl.Action_SHARERES_FAL);
			String str = fault.toString();
			toastOnUiThread("分享人人失败!" + str);
		}

		@Override
		public void onRenrenError(RenrenError renrenError) {
			LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action30, LogUitl.Action_SHARERES_FAL);
			String str = renrenError.getMessage();
			toastOnUiThread("分享人人失败!" + str);
		}
	}

	
	/**
	 * Any of the three exceptions is printed and swallowed, so the method always returns true and
	 * the user sees no error.
	 */
	boolean sinaSend(String content) {

		AuthorizeUtil authorizeUtil = new AuthorizeUtil(this);
		Weibo weibo = authorizeUtil.getWeibo();
		ShareApi mShareAPI = new ShareApi(this);
		try {
			mShareAPI.shareContent(weibo, Weibo.getAppKey(), content, "", "");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Holds the typed text captured when the share button was pressed, so later edits in the box
	 * do not change what gets shared.
	 */
	class UpLoadCallBackImpl implements EncodeTask.UpLoadCallBack {
		private String shareWord;

		public UpLoadCallBackImpl(String shareWord) {
			this.shareWord = shareWord;
		}

		@Override
		public void callback_FAIL() {
			// Closes whichever dialog is still open and clears isUploadRetFlag, so the next press
			// of the share button retries the whole encode and upload.
			if (encodeProgress.isShowing()) {
				encodeProgress.dismiss();
			}
			if(uploadProgress.isShowing()){
				uploadProgress.dismiss();
			}
			isUploadRetFlag = false;
			toastOnUiThread("上传作品失败!");
		}

		@Override
		public void callback_SUCCESS(String url) {
			// A null url is treated as empty, so the share is just the typed text; url "U" with
			// text "hi" shares "Uhi".
			if(url==null){
				url = "";
			}
			String content = url + shareWord;

			snsShare(content);
			String sScore = "";
			// Picks the toast by whether any target was ticked, since snsShare posts only to
			// ticked targets.
			if (isQQSendFlag || isSinaSendFlag || isRenRenSendFlag) {
				sScore = "恭喜您上传及分享成功，作品已保存到个人空间。";
			} else {
				sScore = "恭喜您成功上传作品！作品已保存到个人空间 。";
			}
			toastOnUiThread(sScore);

		}

	}

	/**
	 * Caps the box at 140 characters and shows how many are left.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;
		private String tempText;

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			String text = mEditView.getText().toString();
			// Keeps the text as it was before each edit within the limit, so onTextChanged can
			// restore it when an edit goes past the limit.
			if (text.length() <= 140) {
				tempText = text;
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				// With 138 characters typed, restCount is 2 and "2字" is shown; pasting 7 more
				// makes it -5 and the text is rolled back.
				int restCount = 140 - mEditView.getText().toString().length();
				if (restCount >= 0) {
					mRestWordView.setText(restCount + "字");
				} else {
					// Restores the last text that was within the limit and puts the cursor at its
					// end. setText fires this watcher again with the shorter text, so the
					// over-limit message is set afterwards to stay on screen.
					mEditView.setText(tempText);
					// 新光标
					mEditView.setSelection(tempText.length());
					mRestWordView.setText("亲，别发的太多了，超过我的限制了");
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};
}
