/*
 * Shows a user's album as a paged picture grid, and for the user's own album lets them add, delete
 * or pick pictures. myAlbum loads 21 pictures per page into albumlist whenever the grid is
 * scrolled to its end, and isdoing stops two loads from overlapping. Adding a picture goes camera,
 * then crop, then upload, or gallery pick, then upload; onActivityResult routes each step by
 * request code. The background threads change albumlist only through handler, and the adapter is
 * refreshed afterwards. Tapping a picture opens AlbumGalleryActivity with the whole list.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.elridex.music.adapter.Albumadapter;
import com.elridex.music.model.AlbumList;
import com.elridex.music.model.ImageBean;
import com.elridex.music.model.ImageList;
import com.elridex.music.model.UploadResult;
import com.elridex.music.model.User;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.WaitUtile;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumAcitivty extends Activity {

	Button return_btn;
	Button album_addphoto;
	GridView albumgridview;
	LayoutInflater inflater;
	/**
	 * Backs the grid adapter and is handed whole to the gallery screen. Background threads change
	 * it only through handler.post, so every change happens on the main thread.
	 */
	List<ImageBean> albumlist = new ArrayList<ImageBean>();
	ImageList initimagelist;
	Albumadapter adapter;
	String otherid = "";
	String fromtype = "";
	String title = "";
	/**
	 * Equals 1, the only message code that handler acts on, so sending it refreshes the grid.
	 */
	int UPDATA = 1;
	WaitUtile waitUtile = null;
	AlertDialog dailog_CAM = null;
	AlertDialog dailog_DEL = null;
	/**
	 * The three request codes are distinct, so onActivityResult can tell the camera, crop and
	 * gallery results apart.
	 */
	public final static int REQUEST_CAM_UPLOAD = 18;
	public final static int REQUEST_CAM_CAP = 19;
	public static final int REQUEST_PHOTO_UPLOAD = 17;
	/**
	 * Path of the image being added, built from the current time under DIR_IMAGE. The camera, crop
	 * and gallery intents write to it and uploadimage reads it.
	 */
	String upFilePathName;
	/**
	 * One-based page number for the next myAlbum load; it moves forward on scroll and back on a
	 * failed load.
	 */
	int currtpage = 1;
	/**
	 * Set while a myAlbum task is in flight, so scrolling cannot start a second page load.
	 */
	boolean isdoing = false;
	/**
	 * Created with the activity on the main thread, so its messages and posted runnables run there
	 * in the order they were queued.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with RESULT_OK, the same result the title return button gives.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK, new Intent(this, ZoneActivity.class));
			finish();
		}
		// Every key is reported as handled, and only Back has an effect.
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album);
		Intent intent = getIntent();
		fromtype = intent.getStringExtra("from");
		otherid = intent.getStringExtra("otherid");
		title = intent.getStringExtra("name");
		// Only when viewing someone else's album is the title replaced by their name plus a fixed
		// suffix.
		if ("other".equals(fromtype)) {
			TextView t = (TextView) findViewById(R.id.title);
			t.setText(title + "的相册");
			
		}
		initlayout();
		// Loads the first page; currtpage is still 1 here.
		new myAlbum().execute();
	}

	private void initlayout() {
		waitUtile = new WaitUtile(this);
		// The wait indicator is added once and removed in onPostExecute after each load.
		waitUtile.addwait();
		return_btn = (Button) findViewById(R.id.title_return);
		return_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AlbumAcitivty.this, ZoneActivity.class);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		album_addphoto = (Button) findViewById(R.id.album_addphoto);
		// The add button is shown only for "me"; for any other or missing "from" value it is
		// hidden.
		if ("me".equals(fromtype)) {
			album_addphoto.setVisibility(View.VISIBLE);
		} else {
			album_addphoto.setVisibility(View.GONE);
		}

		album_addphoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addCAM();
			}
		});
		albumgridview = (GridView) findViewById(R.id.albumgridview);
		// The adapter holds the same list object, so adding to or removing from albumlist followed
		// by notifyDataSetChanged is enough to redraw.
		adapter = new Albumadapter(albumlist, this, fromtype);
		albumgridview.setAdapter(adapter);
		albumgridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intentalbum = new Intent(AlbumAcitivty.this, AlbumGalleryActivity.class);
				intentalbum.putExtra("selection", position);
				// The List is cast to Serializable so it can be put in the intent whole, along
				// with the tapped index.
				intentalbum.putExtra("list", (Serializable) albumlist);
				startActivity(intentalbum);
			}
		});
		albumgridview.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The long press always consumes the event, but only the owner gets the delete
				// dialog.
				if ("me".equals(fromtype)) {
					addDEL(albumlist.get(position).getId(),position);
				}
				return true;
			}
		});
		albumgridview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Load the next page once the last item is visible
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// A scroll that ends while a load is running is ignored, so currtpage is
						// not raised twice for one page.
						if (isdoing) {
							return;
						}
						// The page number is raised before the load; onPostExecute lowers it again
						// if the load fails.
						currtpage++;
						new myAlbum().execute();
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

		});
	}

	private void addDEL(final String id,final int listpoint) {
		// The item is captured now, so the later removal is done by object and still hits the
		// right picture even if the list has changed.
		final ImageBean item = albumlist.get(listpoint);
		if (dailog_DEL == null) {
			dailog_DEL = new AlertDialog.Builder(this).create();
		}
		// The one dialog is reused. Its layout is set again after each show and its buttons are
		// bound anew, so the listeners always use this call's id and item.
		dailog_DEL.show();
		Window window = dailog_DEL.getWindow();
		window.setContentView(R.layout.album_del);
		window.getAttributes().gravity = Gravity.CENTER;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Button cam_cam = (Button) dailog_DEL.findViewById(R.id.album_del_cam);
		final Button cam_photo = (Button) dailog_DEL.findViewById(R.id.album_del_photo);
		cam_cam.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dissDEL();
				new Thread(){
					public void run(){
						try {
							// Sends the picture id to RequestManager.setAvator off the main
							// thread. The album list itself is not changed.
							UploadResult setresult=RequestManager.setAvator(id);
							if(setresult!=null){
								if("0".equals(setresult.getCode())){
									User user=setresult.getUserData();
									if(user!=null&&user.getIcon()!=null){
										// Only a success code "0" with a user that has an icon
										// updates the cached "imageUrl" in the "user" preferences.
										SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("user", 0)
												.edit();
										editor.putString("imageUrl", user.getIcon().getUrl());
										editor.commit();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
		cam_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dissDEL();
				new Thread(){
					public void run(){
						try {
							RequestManager.delAlbumPic(id);
							// Removes the picture long-pressed when the dialog opened, on the main
							// thread, and only after delAlbumPic returns without an exception.
							handler.post(new Runnable() {
								public void run() {
									albumlist.remove(item);
								}
							});
							// Queued after the posted removal, so the grid is refreshed only once
							// the item is gone. If delAlbumPic throws, neither is queued.
							handler.sendEmptyMessage(UPDATA);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
		Button cancel = (Button) dailog_DEL.findViewById(R.id.album_cam_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dailog_DEL.dismiss();
			}
		});
	}
	private void addCAM() {
		if (dailog_CAM == null) {
			dailog_CAM = new AlertDialog.Builder(this).create();
		}
		dailog_CAM.show();
		Window window = dailog_CAM.getWindow();
		window.setContentView(R.layout.album_cam);
		window.getAttributes().gravity = Gravity.CENTER;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Button cam_cam = (Button) dailog_CAM.findViewById(R.id.album_cam_cam);
		final Button cam_photo = (Button) dailog_CAM.findViewById(R.id.album_cam_photo);
		cam_cam.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dissCAM();
				
				requestCAM();
			}
		});
		cam_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dissCAM();
				doPickPhotoFromGallery();
			}
		});
		Button cancel = (Button) dailog_CAM.findViewById(R.id.album_cam_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dailog_CAM.dismiss();
			}
		});
	}
	
	private class myAlbum extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so isdoing is already true when the
			// next scroll event could arrive.
			isdoing = true;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// "me" asks for the caller's own album by passing null; any other value passes
				// otherid. Each request asks for page currtpage with 21 items.
				if ("me".equals(fromtype)) {
					initimagelist = RequestManager.myAlbum(null, currtpage, 21);
				} else {
					initimagelist = RequestManager.myAlbum(otherid, currtpage, 21);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request leaves initimagelist null, which onPostExecute treats as a
				// failure and not as an empty page.
				initimagelist = null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A failed or empty page leaves the list unchanged. A failed page steps currtpage
			// back, so the next scroll asks for it again.
			if (initimagelist != null && initimagelist.getCoverList().size() > 0) {
				albumlist.addAll(initimagelist.getCoverList());
				adapter.notifyDataSetChanged();
			} else if (initimagelist == null && currtpage > 1) {
				currtpage--;
			}
			// The wait indicator is dismissed after every load, whether it succeeded, came back
			// empty or failed.
			waitUtile.disswait();
			isdoing = false;
			super.onPostExecute(result);

		}

	}



	private void dissCAM() {
		if (dailog_CAM != null) {
			dailog_CAM.dismiss();
		}
	}
	private void dissDEL() {
		if (dailog_DEL != null) {
			dailog_DEL.dismiss();
		}
	}
	private void requestCAM() {
		// A new timestamped path per capture, so a new picture does not overwrite an earlier one.
		// The camera writes its full image there.
		upFilePathName = ContextApplication.DIR_IMAGE + System.currentTimeMillis() + ".png";
		try {
			Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(upFilePathName)));
			startActivityForResult(camera_intent, REQUEST_CAM_UPLOAD);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "activity not found" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Second step of the camera path: crops the captured file in place and returns with
	 * REQUEST_CAM_CAP.
	 */
	private void requestCrop() {
		Display display = getWindowManager().getDefaultDisplay();
		int w = display.getWidth();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(upFilePathName)), "image/*");
		intent.putExtra("crop", "true");
		// Asks for a square crop as wide as the screen; on a 720-pixel-wide display the output is
		// 720 by 720 at aspect 1:1.
		intent.putExtra("outputX", w);
		intent.putExtra("outputY", w);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		// The output goes to the same path as the input, so uploadimage reads the cropped file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(upFilePathName)));
		try {
			startActivityForResult(intent, REQUEST_CAM_CAP);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "activity not found" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	private void uploadimage() {
		new Thread() {
			public void run() {

				try {
					// Uploads the file at upFilePathName on a background thread, passing null as
					// the second argument. If it throws, the stack trace is printed and no refresh
					// is sent.
					AlbumList result = RequestManager.uploadPic(upFilePathName, null);
					if (result != null && result.getImageList() != null && result.getImageList().size() > 0) {
						// A new upload goes to the front of the grid, on the main thread. UPDATA is
						// sent even when the result held no image.
						final ImageBean added = result.getImageList().get(0);
						handler.post(new Runnable() {
							public void run() {
								albumlist.add(0, added);
							}
						});
					}
					handler.sendEmptyMessage(UPDATA);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	protected void doPickPhotoFromGallery() {
		Display display = getWindowManager().getDefaultDisplay();
		int w = display.getWidth();
		// The gallery picker is asked to crop to a screen-width square and write it to this new
		// path.
		upFilePathName = ContextApplication.DIR_IMAGE + System.currentTimeMillis() + ".png";
		try {
			final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.putExtra("crop", "true");
			intent.putExtra("outputX", w);
			intent.putExtra("outputY", w);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(upFilePathName)));
			startActivityForResult(intent, REQUEST_PHOTO_UPLOAD);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "activity not found" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_PHOTO_UPLOAD:
			// The picker may return OK without writing the file, so the file's existence is
			// checked before uploading and a toast is shown if it is missing.
			if (resultCode == RESULT_OK && upFilePathName != null) {
				File upFileFile1 = new File(upFilePathName);
				if (!upFileFile1.exists()) {
					Toast.makeText(this, "获取图片数据失败！", 1000).show();
					return;
				}
				uploadimage();
			}
			break;
		case REQUEST_CAM_UPLOAD:
			// A finished capture goes on to the crop step; a cancelled one ends the flow.
			if (resultCode == RESULT_OK && upFilePathName != null) {
				requestCrop();
			}
			break;
		case REQUEST_CAM_CAP:
			// Uploads only when the crop finished with OK; a cancelled crop uploads nothing.
			if (resultCode == RESULT_OK && upFilePathName != null) {
				uploadimage();
			}
			break;
		}
	}
}
