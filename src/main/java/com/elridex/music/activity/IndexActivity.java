/*
 * Acts as a home menu whose tiles pass a numeric type code back to the calling activity through
 * setResult and then close this screen. Every tile except the karaoke one first stops an active
 * recording through the MediaRecordService state. The karaoke tile instead loads the saved
 * playlist in LoadSongsTask and opens Kmusic_RecordActivity when it has songs. A LocalMenu popup,
 * toggled by the menu key through dispatchKeyEvent and onMenuOpened, offers bind, about, feedback
 * and exit; exit and the back key both ask for confirmation before returning the exit code.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.elridex.music.dao.SongDao;
import com.elridex.music.media.MediaRecordImp;
import com.elridex.music.model.Song;
import com.elridex.music.service.MediaRecordService;
import com.elridex.music.view.LocalMenu;

import java.util.ArrayList;
import java.util.List;

public class IndexActivity extends Activity {

	private ImageView view_yonghu;
	private ImageView view_zone;
	private ImageView view_bisai;
	private ImageView view_zuopin;
	private ImageView view_kge;
	private ClickListener clickListener = new ClickListener();
	private IndexActivity context;
	MainActivity mContextApplication;
	private MediaRecordImp mMediaRecordImp;
	private LocalMenu locmenu;
	private List<Song> mSongs = new ArrayList<Song>();

	private void initUI() {
		view_kge = (ImageView) findViewById(R.id.index_kge);
		view_kge.setOnClickListener(clickListener);
		view_bisai = (ImageView) findViewById(R.id.index_bisai);
		view_bisai.setOnClickListener(clickListener);
		view_zone = (ImageView) findViewById(R.id.index_kongjian);
		view_zone.setOnClickListener(clickListener);
		view_zuopin = (ImageView) findViewById(R.id.index_zuopin);
		view_zuopin.setOnClickListener(clickListener);
		view_yonghu = (ImageView) findViewById(R.id.index_yonghu);
		view_yonghu.setOnClickListener(clickListener);

		// Icons and labels are paired by position, and BodyClickEvent relies on the same order: 0
		// bind, 1 about, 2 feedback, 3 exit.
		LocalMenu.MenuBodyAdapter adpter = new LocalMenu.MenuBodyAdapter(this,
				new int[] { R.drawable.bg_menu_bangding,
						R.drawable.bg_menu_guanyu, R.drawable.bg_menu_fankui,
						R.drawable.bg_menu_tuichu }, new String[] { "绑定",
						"关于", "反馈", "退出" });

		locmenu = new LocalMenu(this, new BodyClickEvent(),
				R.drawable.bg_top_panel);
		locmenu.update();
		locmenu.SetBodyAdapter(adpter);
	}

	class BodyClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> listView, View itemClick,
				final int position, long id) {

			// The popup is dismissed first for every choice, including exit.
			locmenu.dismiss();

			Intent intent;

			switch (position) {
			case 0:

				intent = new Intent(context, Zone_SNS_Bind_Activity.class);
				startActivity(intent);

				break;
			case 1:

				intent = new Intent(context, AboutActivity.class);
				startActivity(intent);

				break;
			case 2:

				intent = new Intent(context, FeedBackActivity.class);
				startActivity(intent);

				break;
			case 3:

				new AlertDialog.Builder(context)
						.setTitle("提示")
						.setMessage("确定要退出吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										Intent intent = new Intent();
										// Exit is reported to the caller as a type code; the
										// back-key confirmation sends the same code.
										intent.putExtra("type", 2012101029);
										setResult(RESULT_OK, intent);
										finish();
										overridePendingTransition(0, 0);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										dialog.dismiss();
									}
								}).show();
				break;
			}
		}
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {

		if (locmenu != null) {
			if (locmenu.isShowing()) {
				locmenu.dismiss();
			} else {
				// Shown at the bottom of the screen, anchored to a freshly inflated view; a menu
				// press while it is open dismisses it instead.
				locmenu.showAtLocation(getLayoutInflater().inflate(
						R.layout.locmenu_text, null), Gravity.BOTTOM, 0, 0);
			}
		}

		return false;
	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			Intent intent;

			switch (v.getId()) {

			case R.id.index_bisai:

				intent = new Intent();
				intent.putExtra("type", 2012101025);
				setResult(RESULT_OK, intent);
				stopRecording();
				break;

			case R.id.index_zuopin:

				intent = new Intent();
				intent.putExtra("type", 2012101027);
				setResult(RESULT_OK, intent);
				stopRecording();
				break;

			case R.id.index_yonghu:

				intent = new Intent();
				intent.putExtra("type", 2012101026);
				setResult(RESULT_OK, intent);
				stopRecording();
				break;

			case R.id.index_kongjian:

				intent = new Intent();
				intent.putExtra("type", 2012101028);
				setResult(RESULT_OK, intent);
				stopRecording();
				break;

			case R.id.index_kge:

				// Returns early, so this screen neither sets a result nor finishes until
				// LoadSongsTask has its answer.
				new LoadSongsTask().execute();
				return;

			// Unmatched views fall back to code 2012101024 without stopping a recording;
			// LoadSongsTask sends the same code when no songs are found.
			default:

				intent = new Intent();
				intent.putExtra("type", 2012101024);
				setResult(RESULT_OK, intent);
				break;
			}

			// Reached by every tile except the karaoke one, after its result is set.
			finish();
			overridePendingTransition(0, 0);
		}

	}

	class LoadSongsTask extends AsyncTask<Integer, Void, List> {

		Dialog mDialog;

		@Override
		protected List doInBackground(Integer... params) {

			// Stays null if the DAO throws, and onPostExecute treats that like an empty playlist.
			List songs = null;
			try {
				SongDao dao = new SongDao(context);
				songs = dao.findAll_GD();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return songs;
		}

		@Override
		protected void onPostExecute(List result) {
			super.onPostExecute(result);

			mDialog.dismiss();

			if (result != null && !result.isEmpty()) {

				// Both this activity's list and the static KSongActivity.data_gedan have their
				// previous contents replaced by the loaded songs.
				mSongs.clear();
				mSongs.addAll(result);
				KSongActivity.data_gedan.clear();
				KSongActivity.data_gedan.addAll(mSongs);

				final Intent intent = new Intent();
				final Bundle bundle = new Bundle();
				// A null "song" entry is passed to the record screen; this screen sets
				// RESULT_CANCELED but does not finish.
				bundle.putSerializable("song", null);
				intent.putExtras(bundle);
				intent.setClass(context, Kmusic_RecordActivity.class);
				startActivity(intent);
				setResult(RESULT_CANCELED);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			} else {
				Intent intent = new Intent();
				intent.putExtra("type", 2012101024);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(0, 0);
			}
		}

		@Override
		protected void onPreExecute() {
			mDialog = showDialog("正在加载我的歌单,请稍后...");
			mDialog.show();
			super.onPreExecute();
		}
	}

	/**
	 * Builds the dialog but does not show it, so callers such as onPreExecute call show
	 * themselves; the user can cancel it.
	 */
	public ProgressDialog showDialog(String message) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(message);
		dialog.setCancelable(true);
		return dialog;
	}

	private void stopRecording() {
		mContextApplication = MainActivity.context;
		// Reads the static MediaRecordService.MediaRecordImp_2 only after getBindService has been
		// called on the static MainActivity.context.
		mContextApplication.getBindService();
		mMediaRecordImp = MediaRecordService.MediaRecordImp_2;

		// Only states 0 and 3 are stopped; in any other state, or with no recorder instance,
		// nothing happens.
		if (mMediaRecordImp != null
				&& (MediaRecordService.statue == 0 || MediaRecordService.statue == 3)) {
			MediaRecordService.statue = 2; // 完成录制，将状态置为2
			mMediaRecordImp.stopRecrod();
			mMediaRecordImp.resert();
			mMediaRecordImp.resetSeekBar();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		context = this;

		initUI();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean flagEvent = true;
		// Only the menu key's release is handled here. It closes an open popup, or else
		// openOptionsMenu leads to onMenuOpened, which shows the popup, and the release is
		// reported as consumed. Every other event, including the menu key press, goes to the
		// default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_UP) {

			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && locmenu != null
					&& locmenu.isShowing()) {

				locmenu.dismiss();
			} else
				openOptionsMenu();
		} else {
			flagEvent = super.dispatchKeyEvent(event);
		}
		return flagEvent;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed and replaced by an exit confirmation that, when confirmed, returns the
		// same exit code as the popup's fourth item.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("确定要退出吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									Intent intent = new Intent();
									intent.putExtra("type", 2012101029);
									setResult(RESULT_OK, intent);
									finish();
									overridePendingTransition(0, 0);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}
							}).show();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
