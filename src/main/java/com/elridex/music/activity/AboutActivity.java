/*
 * Shows the about screen, with the version name and buttons that close it, open three other
 * screens or check for an update. The update check runs as a background task that stores its
 * result in the shared update field; when the returned code is "0" and info is present, a dialog
 * offers the download. The download runs on a new thread and writes to a ".temp" file on external
 * storage, named from Md5Util.getMD5Str of the URL. It then renames that file to ".apk" and posts
 * an install-or-delete prompt through a Handler created with the activity. The pBar progress
 * dialog is created before that thread starts and is cancelled on both the success path and the
 * error path.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elridex.music.activity.R;
import com.elridex.music.model.Update;
import com.elridex.music.model.UpdateInfo;
import com.elridex.music.task.LoadXmlAsyncTask;
import com.elridex.music.util.LogUitl;
import com.elridex.music.util.Md5Util;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.RequestParm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AboutActivity extends Activity implements OnClickListener {

	private TextView mVersionTextView;
	private Button mBackBtn;
	private Button mUpdateBtn;
	private Button mAboutUsBtn;
	private Button mContactBtn;
	private Button mUseDeclareBtn;

	private ProgressDialog mProgress;
	private Update update;

	/**
	 * The file name is relative to the external storage root; the intent uses the package-archive
	 * MIME type so the system installer opens the file.
	 */
	private void installNewApk(String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Sizes are scaled from a 480x800 reference screen; for example, a 720x1280 screen gives
	 * widthScale 1.5 and heightScale 1.6, so the window is 675x960 and the text size is 24.
	 */
	void dialog(UpdateInfo info) {
		View layout = getLayoutInflater().inflate(R.layout.common_dialog_layout, null);
		final Dialog updateDialog = new AlertDialog.Builder(this).create();
		// Not cancelable, so only the confirm and cancel buttons close the dialog.
		updateDialog.setCancelable(false);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		float widthScale = 1.0f * displayMetrics.widthPixels / 480;
		float heightScale = 1.0f * displayMetrics.heightPixels / 800;
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own layout when first shown and would otherwise overwrite this one.
		updateDialog.show();
		Window window = updateDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(layout);
		window.setBackgroundDrawableResource(R.drawable.trans_half);
		window.setLayout((int) (450 * widthScale), (int) (600 * heightScale));
		TextView alet = (TextView) layout.findViewById(R.id.app_alert_info);
		alet.setTextSize(16 * widthScale);
		alet.setText(info.getContent());
		Button confirm = (Button) layout.findViewById(R.id.confirm);
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				updateDialog.dismiss();
				// Reads the URL from the shared update field rather than from the info argument;
				// onPostExecute passes update.getInfo(), so both refer to the same object.
				String apk_url = update.getInfo().getApk_url();
				// Naming the file from the URL means a later request for the same URL finds the
				// existing .apk and skips the network.
				String fileName = Md5Util.getMD5Str(apk_url);
				downLoadApkFile(apk_url, fileName);
			}

		});
		Button cancel = (Button) layout.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
			}

		});
	}

	/**
	 * Created on the UI thread in downLoadApkFile and cancelled from the download thread, by
	 * either haveDownLoad or showDownloadError.
	 */
	private ProgressDialog pBar;

	/**
	 * 下载更新的安装包
	 * @param url: 安装包下载的地址
	 * @param fileName: 文件名
	 */
	protected void downLoadApkFile(final String url, final String fileName) {
		pBar = new ProgressDialog(AboutActivity.this);
		pBar.setTitle("正在下载安装包");
		pBar.setMessage("请稍候...");
		pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pBar.show();
		new Thread() {
			@Override
			public void run() {
				//判断指定目录下是否存在此应用
				if (new File(Environment.getExternalStorageDirectory(), fileName + ".apk").exists()) {
					haveDownLoad(fileName+".apk");
					return;
				}

				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					// Only status 200 saves a file; 404 and every other status get different error
					// messages.
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						InputStream isStream = entity.getContent();
						if (isStream == null) {
							throw new RuntimeException("isStream is null");
						}
						// Data is written under a .temp name, so an interrupted download never
						// carries the .apk name that the existence check accepts.
						File file = new File(Environment.getExternalStorageDirectory(), fileName + ".temp");
						FileOutputStream fileOutputStream = null;
						try {
							fileOutputStream = new FileOutputStream(file);
							byte[] buf = new byte[1024];
							int ch = -1;
							// Copies in 1024-byte chunks until read returns -1 at the end of the
							// stream.
							while ((ch = isStream.read(buf)) > 0) {
								fileOutputStream.write(buf, 0, ch);
							}
						} catch (IOException e) {
							// On a write failure, the output is closed and nulled so the finally
							// block does not close it again; the partial file is deleted and the
							// exception is rethrown to the outer IOException handler, which shows
							// the error.
							if (fileOutputStream != null) {
								fileOutputStream.close();
								fileOutputStream = null;
							}
							file.delete();
							throw e;
						} finally {
							isStream.close();
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
						}
						file.renameTo(new File(Environment.getExternalStorageDirectory(), fileName
								+ ".apk"));
						haveDownLoad(fileName + ".apk");
					} else if(response.getStatusLine().getStatusCode() == 404) {
						showDownloadError("未找到对应的Apk文件！");
					} else {
						showDownloadError("下载失败，请稍后重试");
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					showDownloadError("下载失败，请稍后重试");
				} catch (IOException e) {
					e.printStackTrace();
					showDownloadError("下载失败，请稍后重试");
				}
			}
		}.start();
	}

	/**
	 * Created with the activity on the main thread, so runnables posted from the download thread
	 * show their Toast or dialog on the UI thread.
	 */
	Handler haveDownHandler = new Handler();

	private void showDownloadError(final String msg) {
		pBar.cancel();
		haveDownHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AboutActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Confirming launches the installer; cancelling deletes the .apk, so the next download fetches
	 * it again.
	 */
	protected void haveDownLoad(final String fileName) {
		pBar.cancel();
		haveDownHandler.post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(AboutActivity.this).setTitle("下载完成")
				.setMessage("是否安装新的k到爆应用")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						installNewApk(fileName);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						File apkFile = new File(Environment.getExternalStorageDirectory(), fileName);
						if (apkFile.exists()) {
							apkFile.delete();
						}
					}
				}).create().show();
			}
		});

	}

	void initView() {
		mVersionTextView = (TextView) findViewById(R.id.tv_version_name);
		// The version text comes from the static RequestParm.cvername, not from the package
		// manager.
		mVersionTextView.setText(RequestParm.cvername);
		mBackBtn = (Button) findViewById(R.id.title_return);
		mBackBtn.setOnClickListener(this);
		mUpdateBtn = (Button) findViewById(R.id.btn_check_update);
		mUpdateBtn.setOnClickListener(this);
		mAboutUsBtn = (Button) findViewById(R.id.btn_about_us);
		mAboutUsBtn.setOnClickListener(this);
		mContactBtn = (Button) findViewById(R.id.btn_contact_us);
		mContactBtn.setOnClickListener(this);
		mUseDeclareBtn = (Button) findViewById(R.id.btn_use_declare);
		mUseDeclareBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_return:
				// The result is set before finishing so the calling activity receives RESULT_OK.
				setResult(RESULT_OK);
				super.finish();
				break;
			case R.id.btn_check_update:
				// Each click starts a new GetUpdateInfo task.
				new GetUpdateInfo().execute();
				break;
			case R.id.btn_about_us:
				startActivity(new Intent(this, AboutUsActivity.class));
				break;
			case R.id.btn_use_declare:
				startActivity(new Intent(this, UseDeclareActivity.class));
				break;
			case R.id.btn_contact_us:
				startActivity(new Intent(this, Contact_UsActivity.class));
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_about);
		initView();
		LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action28, null);
	}

	/**
	 * 异步获取更新信息
	 */
	private class GetUpdateInfo extends LoadXmlAsyncTask<Void, Object, Object> {
		/**
		 * Any exception becomes an Update carrying the exception message as error_msg, so the task
		 * never returns null; the shared update field is written here and read in onPostExecute.
		 */
		@Override
		protected Object doInBackground(Void... params) {
			Object object;
			try {
				update = RequestManager.updateApk();
				object = update;
			} catch (Exception e) {
				update = new Update();
				update.setError_msg(e.getMessage());
				object = update;
			}
			return object;
		}

		@Override
		protected void onPostExecute(Object result) {
			// mProgress is set in onPreExecute; it is cancelled whatever the outcome.
			if (mProgress != null)
				mProgress.cancel();
			// Any code other than "0" closes the progress dialog with no message; with "0",
			// present info opens the download dialog, and null info means the app is already
			// current.
			if (update != null && "0".equals(update.getCode())) {
				if (update.getInfo() != null) {
					dialog(update.getInfo());
				} else {
					Toast.makeText(AboutActivity.this, "您的应用已是最新，暂无更新...", Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			mProgress = new ProgressDialog(AboutActivity.this);
			mProgress.setMessage("正在检测更新中,请稍等...");
			mProgress.show();
			super.onPreExecute();
		}
	}
}
