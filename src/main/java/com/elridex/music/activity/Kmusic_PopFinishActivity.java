/*
 * Shows the result screen after a recording: the recorded volume, a comment chosen from that
 * volume and a random reward number, with buttons to save, preview, share or set the recording as
 * the phone ringtone. The RecordSong passed in the intent extra "recordSong" is the state every
 * action works on, so onCreate must read it before loadData runs. Saving goes through
 * insertRecordSong, which the share and ringtone actions also call first. The isSaved flag decides
 * whether closing or pressing back asks for confirmation, and share results come back through
 * onActivityResult to set isUpload.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elridex.music.dao.DaoFactory;
import com.elridex.music.model.RecordSong;
import com.elridex.music.service.MediaRecordService;
import com.elridex.music.util.LogUitl;
import com.elridex.music.util.RecordConstant;
import com.elridex.music.view.HintDialog;

import java.io.File;

public class Kmusic_PopFinishActivity extends Activity implements View.OnClickListener {

	TextView comment_tv;// 点评
	ImageButton close_btn;// 关闭按钮
	LinearLayout ring;// 设置铃声
	LinearLayout listen;// 试听录音
	LinearLayout upload;// 上传分享
	TextView volume_tv;// 音量
	TextView winnum_tv;// 赢取颜币

	private Context mContext;

	LinearLayout mButtonSave;// 存储
	private boolean isSaved = false;

	/**
	 * Time the screen opened; onDestroy logs it together with the closing time as Action9.
	 */
	private long logbegintime = 0;
	private boolean is;
	private boolean isUpload;
	private boolean isRingtone;// 是否为铃声

	// 歌曲录音保存类
	RecordSong mRecordSong;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.kmusic_record_finish);
		logbegintime = System.currentTimeMillis();
		// Must be read before loadData, which reads mRecordSong.pkId.
		mRecordSong = (RecordSong) getIntent().getParcelableExtra("recordSong");
		initViewLayout();
		initListener();
		loadData();
	}

	@Override
	protected void onDestroy() {
		LogUitl.writelog(logbegintime, System.currentTimeMillis(),
				LogUitl.Action9,null);
		super.onDestroy();
	}

	/**
	 * 如果没有保存提示
	 */
	private void exitTip() {
		// Confirming logs Action12 and finishes without saving; declining only dismisses the
		// dialog and keeps the screen open.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("未保存是否退出!");
		builder.setIcon(R.drawable.icon);
		builder.setTitle("保存提示");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LogUitl.writelog(System.currentTimeMillis(), 0,
						LogUitl.Action12,null);
				finish();
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Back is always consumed: once saved it closes directly, otherwise it asks through exitTip.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isSaved) {
				this.finish();
			} else {
				exitTip();
			}
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * 初始化事件
	 */
	void initListener() {
		mButtonSave.setOnClickListener(this);
		close_btn.setOnClickListener(this);
		listen.setOnClickListener(this);
		upload.setOnClickListener(this);
		ring.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	void initViewLayout() {
		this.mButtonSave = (LinearLayout) findViewById(R.id.save);
		close_btn = (ImageButton) findViewById(R.id.close_btn);
		listen = (LinearLayout) findViewById(R.id.listen);
		upload = (LinearLayout) findViewById(R.id.upload);
		ring = (LinearLayout) findViewById(R.id.ring);
		volume_tv = (TextView) findViewById(R.id.volume_tv);
		comment_tv = (TextView) findViewById(R.id.comment_tv);
		winnum_tv = (TextView) findViewById(R.id.winnum_tv);
	}

	/**
	 * 加载数据
	 */
	void loadData() {
		volume_tv.setText(String.valueOf(MediaRecordService.recordVolume));
		// A display-only figure from 33 to 1033; for example, a random value of 0.5 gives 500 + 33
		// = 533.
		winnum_tv.setText(String.valueOf(Math.round(Math.random() * 1000) + 33));
		comment_tv.setText(RecordConstant
				.commentValue(MediaRecordService.recordVolume));
		// A non-empty pkId marks a PK entry, so the share button switches to the PK artwork.
		if (mRecordSong.pkId != null && !"".equals(mRecordSong.pkId)) {
			upload.setBackgroundResource(R.drawable.record_button_share_pk);
		}
	}

	@Override
	public void onClick(View mView) {
		switch (mView.getId()) {
		case R.id.save:
			insertRecordSong();
			break;
		case R.id.close_btn:
			if (isSaved) {
				this.finish();
			} else {
				exitTip();
			}
			break;
		case R.id.upload:
			// Saves before sharing; a failed save does not stop the share from opening.
			insertRecordSong();
			// isUpload changes only in onActivityResult after the share screen returns; once it is
			// set, the button is disabled instead of opening the share screen again.
			if (isUpload) {
				upload.setEnabled(false);
				upload.setBackgroundResource(R.drawable.upload_l_btn);
				Toast.makeText(this, "已经上传分享", 0).show();
			} else {
				upload.setEnabled(true);
				if (mRecordSong.pkId != null && !"".equals(mRecordSong.pkId)) {
					upload.setBackgroundResource(R.drawable.share_pk_select);
				} else {
					upload.setBackgroundResource(R.drawable.upload_l_btn_select);
				}
				toShare();
			}
			break;
		case R.id.ring:
			LogUitl.writelog(System.currentTimeMillis(),
					0, LogUitl.Action11,null);
			setRingtoneTip();
			break;
		case R.id.listen:
			LogUitl.writelog(System.currentTimeMillis(),
					0, LogUitl.Action10,null);
			Intent next = new Intent(this, Kmusic_EnjoyRecordActivity.class);
			next.putExtra("recordSong", mRecordSong);
			startActivityForResult(next, -2);
			break;
		default:
			break;
		}
	}

	/**
	 * 插入数据
	 */
	private void insertRecordSong() {
		// Runs until a save succeeds. isSaved stays false when the insert returns -1, so save can be
		// retried and back still shows the prompt.
		if (!isSaved) {
			// With no record, nothing is inserted but isSaved still becomes true, so closing no
			// longer prompts.
			if (mRecordSong != null) {
				long id = DaoFactory.getRecordSongDao(getApplicationContext())
						.insert(mRecordSong);
				// -1 from the DAO counts as failure; any other value counts as success.
				if (id == -1) {
					mButtonSave.setBackgroundResource(R.drawable.save_l_btn);
					Toast
							.makeText(mContext, "保存失败!", Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					mButtonSave
							.setBackgroundResource(R.drawable.save_l_btn_select);
					Toast.makeText(mContext, "您的作品已成功保存到空间中!",
							Toast.LENGTH_SHORT).show();
				}
			}
			isSaved = true;
		}
	}

	/**
	 * 设置铃声
	 */
	private void setRingtone() {
		File sound = new File(mRecordSong.filePath);
		// isRingtone is set only by setRingtone(File), so later requests after a success only show
		// a toast; a missing file shows no message at all.
		if (isRingtone) {
			Toast.makeText(this, "已经设置铃音!", 0).show();
		} else {
			if (sound.exists()) {
				if (setRingtone(sound)) {
					Toast.makeText(this, "设置铃音成功!", 0).show();
				} else {
					Toast.makeText(this, "设置铃音失败!", 0).show();
				}
			}
		}

	}

	/**
	 * 设置铃声提示
	 */
	private void setRingtoneTip() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("你确定要将该铃声设置为手机铃音吗？!");
		builder.setIcon(R.drawable.icon);
		builder.setTitle("保存提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Confirming saves the recording first, so setting a ringtone also marks the
				// screen as saved.
				insertRecordSong();
				setRingtone();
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
	 * 设置铃声
	 */
	public boolean setRingtone(File sound) {
		boolean result = true;
		try {
			final ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, sound.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, mRecordSong.songName);
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");

			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);

			// not listed as music
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			// getContentUriForPath chooses the internal or external audio table from the file's
			// path.
			Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(sound
					.getAbsolutePath());
			Uri newUri = this.getContentResolver().insert(contentUri, values);
			// A null Uri means the provider did not create the row; this returns false without
			// changing isRingtone.
			if (newUri == null) {
				return false;
			}
			// Only after a successful insert does the new row become the default ringtone and
			// isRingtone turn true.
			RingtoneManager.setActualDefaultRingtoneUri(this,
					RingtoneManager.TYPE_RINGTONE, newUri);
			isRingtone = true;
		} catch (Exception e) {
			// Any exception in inserting or setting the ringtone yields false and clears the
			// ringtone flag.
			isRingtone = false;
			result = false;
		}
		return result;
	}

	/**
	 * 上传分享
	 */
	private void toShare() {
		Intent i = new Intent(this, Sns_share_Activity.class);
		i.putExtra("record", mRecordSong);
		i.putExtra("title", "参赛页面");
		// Uses request code 0; the share screen reports back through the result codes -2 and -3
		// handled in onActivityResult.
		i.putExtra("flag", "-1");
		startActivityForResult(i, 0);

	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Branches on resultCode, not requestCode: -2 marks the recording as uploaded and -3
		// clears that mark; any other code, including a cancel, leaves isUpload unchanged.
		switch (resultCode) {
		case -2:
			isUpload = true;
			break;
		case -3:
			isUpload = false;
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id, final Bundle args) {
		Dialog dialog = null;
		// Only id 1 yields a HintDialog; other ids return null and no dialog is created.
		switch (id) {
		case 1:
			dialog = new HintDialog(this);
			break;
		default:
			break;
		}
		return dialog;
	}

}
