/*
 * Runs the launch screen: a background task waits, sets up an account identity and adds it to the
 * shared request parameters, then a second task asks the server for update info. If the server
 * answers code "0" with info, a scaled dialog offers the update; otherwise, and after declining or
 * any download error, gotoMain moves on. The download runs on a plain thread, writes a .temp file
 * in external storage and renames it to .apk. Results are posted back through haveDownHandler to a
 * toast or an install prompt. The update field is shared between GetUpdateInfo and the confirm
 * button.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elridex.music.exception.KmusicException;
import com.elridex.music.model.Identity;
import com.elridex.music.model.Update;
import com.elridex.music.model.UpdateInfo;
import com.elridex.music.task.LoadXmlAsyncTask;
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
import org.apache.http.message.BasicNameValuePair;

public class SplashActivity extends Activity {
	Handler haveDownHandler = new Handler();
	private ProgressDialog pBar;
	SharedPreferences userSettings;
	SharedPreferences settings;
	private Update update;

	/**
	 * Opens HelpActivity whenever the stored "helpflag" differs from the numeric RequestParm.cver,
	 * so on first run the default -1 never matches and help is shown; otherwise it opens
	 * MainActivity. Both paths finish the splash so Back does not return to it.
	 */
	private void gotoMain() {
		SharedPreferences helpconfig = PreferenceManager.getDefaultSharedPreferences(this);
		int helpflag = helpconfig.getInt("helpflag", -1);
		if (Integer.parseInt(RequestParm.cver) != helpflag) {
			startActivity(new Intent(
					SplashActivity.this,HelpActivity.class));
			this.finish();
		} else {
			startActivity(new Intent(SplashActivity.this, MainActivity.class));
			this.finish();
		}
	}

	/**
	 * Hands the APK to the system installer through a VIEW intent with the package-archive MIME
	 * type; fileName is resolved against the external storage root, where downLoadApkFile saves
	 * it.
	 */
	private void installNewApk(String fileName) {
		Intent i = new Intent("android.intent.action.VIEW");
		i.setDataAndType(
				Uri.fromFile(new File(
						Environment.getExternalStorageDirectory(), fileName)),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	void dialog(UpdateInfo info) {
		View dialogView = this.getLayoutInflater().inflate(
				R.layout.common_dialog_layout, null);
		final Dialog updateDialog = new AlertDialog.Builder(this).create();
		updateDialog.setCancelable(false);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Scale factors against a 480x800 baseline: a 720x1280 screen gives 1.5 and 1.6, so the
		// window becomes 675x960 px and the text size 24.
		float swidth = dm.widthPixels * 1.0f / 480f;
		float sheight = dm.heightPixels * 1.0f / 800f;
		// The dialog is shown before its window content is replaced, because AlertDialog builds
		// its own content when first shown, which would otherwise overwrite dialogView.
		updateDialog.show();
		Window window = updateDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(dialogView);
		window.setBackgroundDrawableResource(R.drawable.trans_half);
		window.setLayout((int) (450 * swidth), (int) (600 * sheight));
		TextView bodyText = (TextView) dialogView
				.findViewById(R.id.app_alert_info);
		bodyText.setTextSize(16f * swidth);

		// The server's content is rendered as HTML markup, not plain text.
		bodyText.setText(Html.fromHtml(info.getContent()));
		final Button confirm = (Button) dialogView.findViewById(R.id.confirm);
		confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				updateDialog.dismiss();
				// Reads the URL through the update field, which GetUpdateInfo set to the same
				// object whose info was passed in.
				String apk_url = SplashActivity.this.update.getInfo()
						.getApk_url();
				// the MD5 of the download URL serves as the local file name
				String appName = Md5Util.getMD5Str(apk_url);
				SplashActivity.this.downLoadApkFile(apk_url, appName);
			}
		});
		final Button cancel = (Button) dialogView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				updateDialog.dismiss();
				SplashActivity.this.gotoMain();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		this.settings = PreferenceManager.getDefaultSharedPreferences(this);
		new Task4login().execute();
	}

	/**
	 * Sets up the identity before the update check; onPostExecute starts GetUpdateInfo only after
	 * this finishes, so the identity pair is already in RequestManager.nameValuePairs.
	 */
	class Task4login extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// keep the splash screen up for a while
				try {
					// Holds the splash for at least four seconds before any network request.
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				String identity = SplashActivity.this.settings.getString(
						"identity", null);
				// A stored identity is reused without any network call.
				if (identity != null) {
					RequestManager.nameValuePairs.add(new BasicNameValuePair(
							"identity", identity));
				} else {
					// With no stored identity, a saved email and password from the "ruixin_ktv"
					// preferences are bound through bindOldUser. On code "0" the identity is saved
					// to the default preferences, so the next launch takes the first branch.
					SplashActivity.this.userSettings = getSharedPreferences(
							"ruixin_ktv", Context.MODE_PRIVATE);
					String username = SplashActivity.this.userSettings
							.getString("email", null);
					if (username != null && !"".equals(username)) {
						String password = SplashActivity.this.userSettings
								.getString("password", null);
						Identity iden = RequestManager.bindOldUser(username,
								password);
						if (iden != null && "0".equals(iden.getCode())) {
							RequestManager.nameValuePairs
									.add(new BasicNameValuePair("identity", iden
											.getIdentity()));
							RequestParm.identity = iden.getIdentity();
							SharedPreferences.Editor editor = SplashActivity.this.settings
									.edit();
							editor.putString("identity", iden.getIdentity());
							editor.commit();
						}
					}
					// If binding was skipped or gave no identity, the device registers
					// automatically. This test reads RequestParm.identity, which only the bind
					// branch sets here.
					if (RequestParm.identity == null || "".equals(RequestParm.identity)) {
						Identity iden = RequestManager.autoReg();
						if (iden != null && "0".equals(iden.getCode())) {
							RequestManager.nameValuePairs
									.add(new BasicNameValuePair("identity", iden
											.getIdentity()));
							SharedPreferences.Editor editor = SplashActivity.this.settings
									.edit();
							editor.putString("identity", iden.getIdentity());
							editor.commit();
						}
					}
				}

			} catch (KmusicException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Failures are only logged and null is returned either way, so the update check still
			// runs.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			new GetUpdateInfo().execute(null);
		}

	}

	/**
	 * Any exception from updateApk becomes an Update carrying the message, so onPostExecute always
	 * has a non-null update to test.
	 */
	private class GetUpdateInfo extends LoadXmlAsyncTask<Void, Object, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			try {
				SplashActivity.this.update = RequestManager.updateApk();
				return SplashActivity.this.update;
			} catch (Exception e) {
				SplashActivity.this.update = new Update();
				SplashActivity.this.update.setError_msg(e.getMessage());
				return SplashActivity.this.update;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// The dialog appears only for code "0" with non-null info; any other code, an error
			// update or missing info goes straight on.
			if (SplashActivity.this.update != null
					&& "0".equals(SplashActivity.this.update.getCode())) {
				if (SplashActivity.this.update.getInfo() != null) {
					try {
						dialog(SplashActivity.this.update.getInfo());
					} catch (Exception e) {
					}
				} else {
					SplashActivity.this.gotoMain();
				}
			} else {
				SplashActivity.this.gotoMain();
			}
		}
	}

	/**
	 * If an .apk named by the URL's MD5 already exists, it is offered again without downloading.
	 * Otherwise the body is streamed to a .temp file and renamed, so a partial download never
	 * carries the .apk name that the exists() check relies on.
	 */
	protected void downLoadApkFile(final String url, final String appName) {
		pBar = new ProgressDialog(SplashActivity.this);
		pBar.setTitle("正在下载安装包");
		pBar.setMessage("请稍候...");
		pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pBar.show();
		new Thread() {
			public void run() {
				File apkFile = new File(Environment.getExternalStorageDirectory(),
						appName + ".apk");
				if (apkFile.exists()) {
					haveDownLoad(appName + ".apk");
				} else {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response;
					try {
						response = client.execute(get);
						HttpEntity entity = response.getEntity();
						if (response.getStatusLine().getStatusCode() == 200) {
							InputStream is = entity.getContent();
							FileOutputStream fileOutputStream = null;
							if (is != null) {
								File file = new File(Environment
										.getExternalStorageDirectory(), appName
										+ ".temp");
								try {
									fileOutputStream = new FileOutputStream(file);
									byte[] buf = new byte[1024];
									int ch = -1;
									// Copies in 1 KB chunks until read signals end of stream.
									while ((ch = is.read(buf)) > 0) {
										fileOutputStream.write(buf, 0, ch);
									}
								} catch (IOException e) {
									// On a write failure the partial temp file is closed and
									// deleted, then the exception is rethrown to the outer
									// IOException handler, which reports the error.
									if (fileOutputStream != null) {
										fileOutputStream.close();
										fileOutputStream = null;
									}
									file.delete();
									throw e;
								} finally {
									is.close();
									if (fileOutputStream != null) {
										fileOutputStream.close();
									}
								}
								File newFile = new File(
										Environment
												.getExternalStorageDirectory(),
										appName + ".apk");
								file.renameTo(newFile);
								haveDownLoad(appName + ".apk");
							} else {
								throw new RuntimeException("isStream is null");
							}
						} else if (response.getStatusLine().getStatusCode() == 404) {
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
			}
		}.start();
	}

	/**
	 * Cancels the spinner, then posts the toast and gotoMain to the handler. That handler was
	 * created while the activity was constructed, so these UI calls run there rather than on the
	 * download thread.
	 */
	private void showDownloadError(final String msg) {
		pBar.cancel();
		haveDownHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SplashActivity.this, msg, Toast.LENGTH_LONG).show();
				gotoMain();
			}
		});
	}

	/**
	 * Posts a prompt to the handler: confirm launches the installer, while cancel deletes the
	 * downloaded file and continues to gotoMain.
	 */
	protected void haveDownLoad(final String fileName) {
		pBar.cancel();
		haveDownHandler.post(new Runnable() {
			public void run() {
				Builder builder = new AlertDialog.Builder(SplashActivity.this)
						.setTitle("下载完成").setMessage("是否安装新的k到爆应用");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								installNewApk(fileName);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								File file = new File(
										Environment
												.getExternalStorageDirectory(),
										fileName);
								if (file.exists()) {
									file.delete();
								}
								SplashActivity.this.gotoMain();
							}
						});
				builder.create().show();
			}
		});
	}

}
