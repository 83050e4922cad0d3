/*
 * Lets the user edit their profile: nickname, signature, sex, province and city, tags and avatar.
 * onCreate builds the views, starts a background fetch of the tag catalogue, then fills the fields
 * from the "user" intent extra and sets up the province and city spinners. The avatar comes either
 * from a camera capture followed by a crop, or from a gallery pick with crop; the result is
 * recompressed to JPEG. Saving runs updateUserInfoTask, which may check the nickname first, copies
 * the form into mUser and builds the tag id string; on success it returns the updated user through
 * setResult and finishes.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elridex.music.activity.ContextApplication;
import com.elridex.music.activity.R;
import com.elridex.music.adapter.ZoneLabelAdapter;
import com.elridex.music.model.DeclarationList;
import com.elridex.music.model.Resp;
import com.elridex.music.model.UploadResult;
import com.elridex.music.model.User;
import com.elridex.music.model.UserDeclaration;
import com.elridex.music.util.ImageLoaderLocal;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.WaitUtile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 修改个人资料类
 */
public class ZoneUserInfoEditActivity extends Activity implements
		OnClickListener {
	/**
	 * Pages of tag choices; the dot indicators for these pages are added to layout2.
	 */
	private ViewPager viewPager = null;
	private ArrayList<ImageView> imageViews;
	/**
	 * Request codes: 17 is a gallery pick with crop, 18 is a camera capture, and 19 is the crop of
	 * that capture; onActivityResult dispatches on them.
	 */
	private final static int REQUEST_PHOTO_UPLOAD = 17;
	private final static int REQUEST_CAM_UPLOAD = 18;
	private final static int REQUEST_CAM_CAP = 19;
	private LinearLayout layout2;
	private LinearLayout linearLayout;
	/**
	 * Height in pixels that initUI forces onto the "mian" layout.
	 */
	private final int linerlayout_height = 150;
	private Spinner province_spinner;
	private Spinner city_spinner;
	private ImageView province_spinner_btn;
	private ImageView city_spinner_btn;
	private RadioButton woman_radio;
	private RadioButton man_radio;
	/**
	 * User from the "user" extra; when it is absent, loadData sets up nothing. saveInfo overwrites
	 * its fields just before upload.
	 */
	private User mUser = null;
	/**
	 * "provinceId|cityId", set only by the city spinner listener and copied into mUser by
	 * saveInfo.
	 */
	private String area = null;
	/**
	 * Ids of the selected tags joined by '|', rebuilt on every saveInfo call.
	 */
	private String label = "";
	/**
	 * Timestamped .png path under DIR_IMAGE that the camera, crop or gallery intent writes into.
	 */
	private String upFilePathName;//上传图像路径
	/**
	 * The same path with a .jpg suffix, holding the compressed image; compress sets it to null on
	 * failure.
	 */
	private String upLoadAvatar;//压缩后的文件名
	private TextView user_name_tip;
	/**
	 * Names of the user's current tags, filled by loadData and handed to ZoneLabelAdapter;
	 * saveInfo maps them to ids.
	 */
	private List<String> labelMy = new ArrayList<String>();
	/**
	 * Full tag catalogue from the server; it is the only source of name-to-id mapping in saveInfo.
	 */
	private List<UserDeclaration> userDecList;
	private EditText user_name;
	private EditText user_signature;
	private Button return_btn;
	private Button save_btn;
	private ImageView zone_user_avatar;
	private TextView avatarText;// 换头像
	private AlertDialog dailog_CAM = null;
	/**
	 * Set once getLabelTask has built the pager; the save button does nothing until then.
	 */
	Boolean isLabelGeted = false;// 标签是否获取成功
	/* 是否获取焦点过 */
	int focusTimes = 0;

	/**
	 * initUI must run before loadData because loadData writes into views that initUI looks up.
	 * getLabelTask is started inside initUI, but its onPostExecute is posted to this same main
	 * thread, so it cannot run before onCreate returns and loadData has filled labelMy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_userinfo_edit);
		initUI();
		loadData();
	}

	/**
	 * 初始化各个控件操作
	 */
	private void initUI() {
		viewPager = (ViewPager) findViewById(R.id.zone_label_all);
		layout2 = (LinearLayout) findViewById(R.id.iv_image);
		// 设置绑定点的高度
		linearLayout = (LinearLayout) findViewById(R.id.mian);
		// The layout params are built from WRAP_CONTENT by MATCH_PARENT, and only the height is
		// then replaced by the fixed 150.
		LinearLayout.LayoutParams myParamsLayout = new LinearLayout.LayoutParams(
				new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT));
		myParamsLayout.height = linerlayout_height;
		linearLayout.setLayoutParams(myParamsLayout);
		// 获取标签数据
		new getLabelTask().execute();
		viewPager.setOnPageChangeListener(new ImagePageChangeListener());
		return_btn = (Button) findViewById(R.id.title_return);
		return_btn.setOnClickListener(this);
		save_btn = (Button) findViewById(R.id.zone_save_user_info);
		save_btn.setOnClickListener(this);
		province_spinner = (Spinner) findViewById(R.id.province_spinner);
		city_spinner = (Spinner) findViewById(R.id.city_spinner);
		province_spinner_btn = (ImageView) findViewById(R.id.province_spinner_btn);
		province_spinner_btn.setOnClickListener(this);
		city_spinner_btn = (ImageView) findViewById(R.id.city_spinner_btn);
		city_spinner_btn.setOnClickListener(this);
		zone_user_avatar = (ImageView) findViewById(R.id.zone_avatar);
		zone_user_avatar.setOnClickListener(this);

		user_name = (EditText) findViewById(R.id.user_name);
		// The first focus only sets focusTimes to 1 without hiding the tip; later focus gains hide
		// it. focusTimes is never reset, so once the field has been focused, every save re-checks
		// the nickname.
		user_name.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					if (focusTimes == 1) {
						user_name_tip.setVisibility(View.GONE);
					}
					focusTimes = 1;
				}

			}
		});
		// Caps the nickname at 8 characters.
		user_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				8) });

		user_name_tip = (TextView) findViewById(R.id.user_name_tip);
		user_signature = (EditText) findViewById(R.id.user_signature);

		woman_radio = (RadioButton) findViewById(R.id.woman_radio);
		woman_radio.setOnClickListener(this);
		man_radio = (RadioButton) findViewById(R.id.man_radio);
		man_radio.setOnClickListener(this);
		avatarText = (TextView) findViewById(R.id.zone_edit_change_avatar);
		// 下划线标记
		avatarText.setText(Html.fromHtml("<u>换头像</u>"));
		((LinearLayout) findViewById(R.id.sex_linear))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.area_linear))
				.setOnClickListener(this);
	}

	/**
	 * 加载从intent中加载用户信息
	 */
	private void loadData() {
		mUser = (User) getIntent().getSerializableExtra("user");
		if (mUser != null) {
			/* 加载图像信息 */
			SharedPreferences sharedPreferences = this
					.getApplicationContext().getSharedPreferences("user",
							Context.MODE_PRIVATE);
			// "0" is the fallback when no cached URL is stored; the avatar loads only when both
			// the user has an icon URL and the stored URL is not "0".
			String imageUrl = sharedPreferences.getString("imageUrl", "0");
			if (mUser.getIcon() != null && mUser.getIcon().getUrl() != null
					&& !"0".equals(imageUrl)) {
				ImageLoaderLocal loader = new ImageLoaderLocal();
				loader.loadDrawable(imageUrl, zone_user_avatar);
			}
			/* 加载用户昵称 */
			if (mUser.getNick() != null) {
				user_name.setText(mUser.getNick().trim());
			} else {
				user_name.setText("");
			}
			/* 加载用户性别信息 */
			if ("2".equals(mUser.getSex())) {
				woman_radio.setChecked(true);
			} else if ("1".equals(mUser.getSex())) {
				man_radio.setChecked(true);
			}
			/* 加载用户个性签名 */
			if (mUser.getCharacter_signature() != null) {
				user_signature.setText(mUser.getCharacter_signature().trim());
			} else {
				user_signature.setText("");
			}

			/* 加载用户标签信息 */
			if (mUser.getDeclarations() != null) {
				List<UserDeclaration> decList = mUser.getDeclarations();
				if (decList.size() != 0) {
					for (int i = 0; i < decList.size(); i++) {
						labelMy.add((decList.get(i).getDeclaration_name()));
					}
				}
			}
			/* 加载用户地区信息 */
			if (mUser.getUser_area() == null
					|| !mUser.getUser_area().contains("|")) {// 默认
				mUser.setUser_area("1|2");
				initSpinnerData(mUser.getUser_area());
			} else {// 传值
				initSpinnerData(mUser.getUser_area());
			}

			// Must follow initSpinnerData, which creates adapter and computes po_provide.
			addressDialog();
		}
	}

	/**
	 * 加载地址信息
	 */
	private void addressDialog() {
		// Selecting po_provide fires itemSelectedListener, which records provideId and loads the
		// matching city list.
		province_spinner = (Spinner) findViewById(R.id.province_spinner);
		city_spinner = (Spinner) findViewById(R.id.city_spinner);
		province_spinner.setOnItemSelectedListener(itemSelectedListener);
		city_spinner.setOnItemSelectedListener(itemSelectedListenerCity);
		province_spinner.setAdapter(adapter);
		province_spinner.setSelection(po_provide);
	}

	/**
	 * 初始化标签
	 */
	@SuppressWarnings("deprecation")
	void Init_Point(int count) {

		// Adds count dots to layout2 without clearing it first; it is called once per successful
		// tag fetch.
		imageViews = new ArrayList<ImageView>();

		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(ZoneUserInfoEditActivity.this);
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			imageView.setPadding(3, 3, 3, 3);
			imageView
					.setBackgroundResource((R.drawable.page_indicator));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
			lp.leftMargin = 20;
			lp.rightMargin = 20;
			lp.topMargin = 5;
			layout2.addView(imageView, lp);
			imageViews.add(imageView);
		}
	}

	/**
	 * 标签选中显示
	 * 
	 * @param index
	 */
	public void draw_Point(int index) {
		// Marks the dot at index as focused and resets every other dot; an index outside the list
		// leaves all dots unfocused.
		for (int i = 0; i < imageViews.size(); i++) {
			if (index == i) {
				imageViews.get(i).setBackgroundResource(
						R.drawable.page_indicator_focused);
			} else {
				imageViews.get(i).setBackgroundResource(
						R.drawable.page_indicator);
			}
		}
	}

	/**
	 * 获取标签任务
	 */
	class getLabelTask extends AsyncTask<Void, Void, DeclarationList> {
		/**
		 * Any exception becomes an empty DeclarationList carrying only the message; onPostExecute
		 * proceeds only when the code is "0".
		 */
		@Override
		protected DeclarationList doInBackground(Void... params) {
			DeclarationList decList = null;
			try {
				decList = RequestManager.listLables();
			} catch (Exception e) {
				e.printStackTrace();
				decList = new DeclarationList();
				decList.setError_msg(e.getMessage());
			}
			return decList;
		}

		@Override
		protected void onPostExecute(DeclarationList result) {
			super.onPostExecute(result);
			waitutile.disswait();
			if (result != null && "0".equals(result.getCode())) {
				if (result.getDeclarationList() != null) {
					userDecList = result.getDeclarationList();
					List<String> decName = new ArrayList<String>();
					for (int i = 0; i < userDecList.size(); i++) {
						decName.add(userDecList.get(i).getDeclaration_name());
					}
					// Eight tags per page gives the page count by rounding up: 17 tags give 16/8+1
					// = 3 dots, 8 give 1, and 0 also give 1, since -1/8 truncates to 0.
					Init_Point((decName.size() - 1) / 8 + 1);
					viewPager.setCurrentItem(0);
					// onPageSelected does not fire for the initial page, so the first dot is
					// highlighted here by hand.
					imageViews.get(0).setBackgroundResource(
							R.drawable.page_indicator_focused);
					viewPager.setAdapter(new ZoneLabelAdapter(
							ZoneUserInfoEditActivity.this, decName, labelMy));
					//标记获得了标签列表
					isLabelGeted = true;
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both tasks assign this shared field; disswait acts on whichever helper was assigned
			// last.
			waitutile = new WaitUtile(ZoneUserInfoEditActivity.this);
			waitutile.addwait();
		}

	}

	/**
	 * 页面监听
	 */
	private class ImagePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// 绘制点
			draw_Point(index);
		}
	}

	/**
	 * Taps on sex, area and the radios clear the nickname focus; the two arrow images open their
	 * spinners.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_return:
			returnTip();
			break;
		case R.id.zone_avatar:
			addCAM();
			break;
		case R.id.sex_linear:
			this.user_name.clearFocus();
			break;
		case R.id.man_radio:
			this.user_name.clearFocus();
			break;
		case R.id.woman_radio:
			this.user_name.clearFocus();
			break;
		case R.id.area_linear:
			this.user_name.clearFocus();
			break;
		case R.id.province_spinner_btn:
			province_spinner.performClick();
			break;
		case R.id.city_spinner_btn:
			city_spinner.performClick();
			break;
		case R.id.zone_save_user_info:
			// Saving waits for the catalogue, because saveInfo needs userDecList to turn tag names
			// into ids.
			if (isLabelGeted) {
				// 输入判断
				this.user_name.clearFocus();
				new updateUserInfoTask().execute();
			}
			break;
		}
	}

	/**
	 * 选择照片上传对话框
	 */
	private void addCAM() {
		// One dialog is reused; its layout is set on the window after show(), and the three
		// buttons are rebound on every call.
		if (dailog_CAM == null) {
			dailog_CAM = new AlertDialog.Builder(this).create();
		}
		dailog_CAM.show();
		Window dialogWindow = dailog_CAM.getWindow(); // 得到窗口对象
		dialogWindow.setContentView(R.layout.album_cam);
		// 设置弹出位置及大小
		dialogWindow.getAttributes().gravity = Gravity.CENTER;
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Button btn = (Button) dailog_CAM.findViewById(R.id.album_cam_cam);
		Button btn2 = (Button) dailog_CAM.findViewById(R.id.album_cam_photo);
		Button btn3 = (Button) dailog_CAM.findViewById(R.id.album_cam_cancel);
		//拍照
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before launching the camera, so it is gone when this
				// activity returns.
				dissCAM();
				requestCAM();
			}
		});
		//从手机获取
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dissCAM();
				doPickPhotoFromGallery();
			}
		});
		//取消
		btn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dailog_CAM.dismiss();
			}
		});
	}

	private void dissCAM() {
		if (dailog_CAM != null) {
			dailog_CAM.dismiss();
		}
	}
	
	/**
	 * 返回提示
	 */
	private void returnTip() {
		// Answering yes runs the update, which finishes the activity only on success. Answering no
		// returns RESULT_CANCELED without saving.
		new AlertDialog.Builder(ZoneUserInfoEditActivity.this)
				.setTitle("提示")
				.setMessage("是否保存?")
				.setPositiveButton(getString(R.string.determin),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								new updateUserInfoTask().execute();
								dialog.dismiss();
							}
						})
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setResult(RESULT_CANCELED);
								finish();
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * 更新用户个人资料任务
	 */
	class updateUserInfoTask extends AsyncTask<Void, Void, String> {
		/**
		 * doInBackground returns "1" for an empty nickname, "2" for a taken one, and null
		 * otherwise; upload stays null on the early returns.
		 */
		UploadResult upload;
		Resp checkResp;
		boolean isCheckFlag = false;

		@Override
		protected String doInBackground(Void... params) {
			try {
				/* 如果昵称已修改，则判断昵称是否存在 */
				if (focusTimes == 1
						&& "".equals(user_name.getText().toString())) {
					return "1";
				} else if (focusTimes == 1) {
					checkResp = RequestManager.checkUser(user_name.getText()
							.toString());
					/*
					 * 返回码非0表示昵称已存在
					 */

					if (checkResp != null && !"0".equals(checkResp.getCode())) {
						return "2";
					} else {
						// saveInfo reads the views and writes mUser on this background thread
						// before the request is sent.
						saveInfo();
						/* 修改并加载数据 */
						upload = RequestManager.updateUserInfo(mUser, label,
								upLoadAvatar);
					}
				} else {
					saveInfo();
					/* 修改并加载数据 */
					upload = RequestManager.updateUserInfo(mUser, label,
							upLoadAvatar);
				}
			} catch (Exception e) {
				e.printStackTrace();
				upload = new UploadResult();
				upload.setError_msg(e.getMessage());
			}
			// Null tells onPostExecute to judge the outcome by upload instead of by a validation
			// code.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			waitutile.disswait();
			/*
			 * 处理昵称是否存在的验证
			 */
			if ("1".equals(result)) {
				user_name_tip.setVisibility(View.VISIBLE);
				user_name_tip.setText("用户名不能为空");
				return;
			} else if ("2".equals(result)) {
				user_name_tip.setVisibility(View.VISIBLE);
				user_name_tip.setText("昵称相同请换个昵称");
				return;
			}

			// On success both temporary images are deleted, and the returned user data goes back
			// as the activity result.
			if (upload != null && "0".equals(upload.getCode())) {
				if (upLoadAvatar != null && upFilePathName != null) {
					new File(upFilePathName).delete();
					new File(upLoadAvatar).delete();;
				}
				// 将修改成功的用户返回
				final Intent data = new Intent(ZoneUserInfoEditActivity.this,
						ZoneActivity.class);
				data.putExtra("user", upload.getUserData());
				setResult(RESULT_OK, data);
				finish();
			} else {
				// This branch also covers a null upload, which cannot happen after the null return
				// but is checked anyway.
				Toast.makeText(ZoneUserInfoEditActivity.this, "保存失败",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitutile = new WaitUtile(ZoneUserInfoEditActivity.this);
			waitutile.addwait();
		}

	}

	/**
	 * 将界面输入保存到用户对象并生成标签串
	 */
	public void saveInfo() {
		/* mUser保存用户昵称信息 */
		mUser.setNick(user_name.getText().toString().trim());
		// The signature is stored untrimmed, unlike the nickname.
		mUser.setCharacter_signature(user_signature.getText().toString());
		/* 用户性别信息 */
		if (woman_radio.isChecked()) {
			mUser.setSex("2");
		} else if (man_radio.isChecked()) {
			mUser.setSex("1");
		} else {
			mUser.setSex("0");
		}
		/* 用户地区信息 */
		mUser.setUser_area(area);
		/* 用户标签信息 */
		List<String> labelnameList = new ArrayList<String>();
		label = "";
		// The label stays empty when the user has no tags or the catalogue is missing. Example:
		// labelMy ["rock","jazz"] with ids jazz "7" and rock "12" collects ["12","7"]; the string
		// sort keeps "12" before "7", giving "12|7".
		if (labelMy != null && labelMy.size() != 0 && userDecList != null) {
			for (int i = 0; i < userDecList.size(); i++) {
				String labelName = userDecList.get(i).getDeclaration_name();
				if (labelMy.contains(labelName)) {
					labelnameList.add(userDecList.get(i).getId());
				}
			}
			Collections.sort(labelnameList);
			for (String id : labelnameList) {
				label += id + "|";
			}
			if (label.length() > 0) {
				label = label.substring(0, label.length() - 1);
			}
		}
	}
	
	/*
	 * 请求访问相机
	 */
	private void requestCAM() {
		// A fresh timestamped path per capture; the camera writes the photo there, and the
		// REQUEST_CAM_UPLOAD result then starts the crop.
		upFilePathName = ContextApplication.DIR_IMAGE + System.currentTimeMillis() + ".png";
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(upFilePathName)));
			startActivityForResult(intent, REQUEST_CAM_UPLOAD);
		} catch (ActivityNotFoundException anf) {
			// A duration of 1 is Toast.LENGTH_LONG.
			Toast.makeText(this, "activity not found" + anf.getMessage(), 1)
					.show();
		}
	}

	/*
	 * 请求剪切照片
	 */
	private void requestCrop() {
		// Crops to a square a quarter of the screen width, e.g. 1080 gives 270x270, written back
		// over the same file.
		int photoW = (getWindowManager().getDefaultDisplay()).getWidth();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(upFilePathName)),
				"image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", photoW / 4);
		intent.putExtra("outputY", photoW / 4);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(upFilePathName)));
		try {
			startActivityForResult(intent, REQUEST_CAM_CAP);
		} catch (ActivityNotFoundException anf) {
			Toast.makeText(this, "activity not found" + anf.getMessage(), 1).show();
		}
	}

	/**
	 * The gallery result is used only if the file exists; the crop result is compressed without
	 * that check. In both cases the preview is drawn from the .png, not the compressed .jpg.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_PHOTO_UPLOAD:
			if (resultCode == Activity.RESULT_OK && upFilePathName != null
					&& new File(upFilePathName).exists()) {
				compress();
				zone_user_avatar.setBackgroundDrawable(Drawable
						.createFromPath(upFilePathName));
			}
			break;
		case REQUEST_CAM_UPLOAD:
			if (resultCode == Activity.RESULT_OK && upFilePathName != null) {
				requestCrop();
			}
			break;
		case REQUEST_CAM_CAP:
			if (resultCode == Activity.RESULT_OK) {
				compress();
				zone_user_avatar.setBackgroundDrawable(Drawable
						.createFromPath(upFilePathName));
			}
			break;
		}
	}
	/*
	 * 从相册获取照片
	 */
	protected void doPickPhotoFromGallery() {
		// The crop extras ride on ACTION_GET_CONTENT, so a picker that honours them returns an
		// already cropped square written to upFilePathName.
		int photoW = (getWindowManager().getDefaultDisplay()).getWidth();
		upFilePathName = ContextApplication.DIR_IMAGE + System.currentTimeMillis() + ".png";
		try {
			//调用支持裁剪的intent
			final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.putExtra("crop", "true");
			intent.putExtra("outputX", photoW / 4);
			intent.putExtra("outputY", photoW / 4);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			//防止没有脸的bug发生
			intent.putExtra("noFaceDetection", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(upFilePathName)));
			startActivityForResult(intent, REQUEST_PHOTO_UPLOAD);
		} catch (ActivityNotFoundException anf) {
			Toast.makeText(this, "activity not found" + anf.getMessage(), 1)
					.show();
		}
	}

	/*
	 * 压缩图片
	 */
	private void compress() {
		// Re-encodes as JPEG at quality 75 next to the source. Any failure, including a null
		// bitmap from an unreadable file, deletes the partial output and leaves upLoadAvatar null
		// for the update.
		Bitmap bitmap = BitmapFactory.decodeFile(upFilePathName);
		//临时后缀替换名称
		if (upFilePathName != null && upFilePathName.contains("png")) {
			upLoadAvatar = upFilePathName.replace(".png", ".jpg");
		}
		File uploadShow = null;
		FileOutputStream fos = null;
		try {
			uploadShow = new File(upLoadAvatar);
			fos = new FileOutputStream(uploadShow);
			//图片压缩
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos)) {
				fos.flush();
			} else {
				throw new IOException("compress failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (uploadShow != null) {
				uploadShow.delete();
			}
			upLoadAvatar = null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/********************************************省份信息代码部分********************************************************/
	ArrayAdapter<CharSequence> adapter;

	private String province;
	private String city;

	int provideId;
	int cityId;

	private int po_provide;
	private int po_city;

	WaitUtile waitutile;// 等待的工具


	/**
	 * Indexed by province position in provides_array, so this order must match that resource entry
	 * for entry.
	 */
	public static int[] cityResourceId = { R.array.provides_beijing,
			R.array.provides_tianjin, R.array.provides_hebei,
			R.array.provides_shanxi, R.array.provides_neimenggu,
			R.array.provides_liaoning, R.array.provides_jilin,
			R.array.provides_heilongjiang, R.array.provides_shanghai,
			R.array.provides_jiangsu, R.array.provides_zhejiang,
			R.array.provides_anhui, R.array.provides_fujian,
			R.array.provides_jiangxi, R.array.provides_shandong,
			R.array.provides_henan, R.array.provides_hubei,
			R.array.provides_hunan, R.array.provides_guangdong,
			R.array.provides_guangxi, R.array.provides_hainan,
			R.array.provides_chongqing, R.array.provides_sichuan,
			R.array.provides_guizhou, R.array.provides_yunnan,
			R.array.provides_xizang, R.array.provides_shanxi_3,
			R.array.provides_gansu, R.array.provides_qinghai,
			R.array.provides_ningxia, R.array.provides_xinjiang,
			R.array.provides_gangaotai, R.array.provides_haiwai };

	/**
	 * Maps the position to the province id and rebuilds the city list for it; the selected view's
	 * text is set to size 12.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> co, View view, int pos,
				long id) {
			// 设置选中项的字号并加载对应城市
			((TextView) view).setTextSize(12);
			provideId = providesId[pos];
			loadSpinerCity(pos);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * Records the area, e.g. province 1 and city 2 give "1|2".
	 */
	AdapterView.OnItemSelectedListener itemSelectedListenerCity = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> co, View view, int pos,
				long id) {
			// 设置选中项的字号并记录地区
			((TextView) view).setTextSize(12);
			cityId = citysId[pos];
			area = provideId + "|" + cityId;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * 加载省份信息
	 * 
	 * @param area
	 *            地区字符串，格式为 省份|城市
	 */
	private void initSpinnerData(String area) {
		// Each provides_array entry is "id@name": the name is shown, the id is kept in providesId,
		// and po_provide is the entry whose id matches the saved province. If none matches, it
		// keeps its old value, initially 0.
		if (area != null && area.contains("|")) {
			province = area.split("\\|")[0];
			provides = getApplication().getResources().getStringArray(
					R.array.provides_array);
			providesId = new int[provides.length];
			for (int i = 0; i < provides.length; i++) {
				String[] str = provides[i].split("@");
				provides[i] = str[1];
				if (!TextUtils.isEmpty(province)
						&& province.equalsIgnoreCase(str[0])) {
					po_provide = i;
				}
				providesId[i] = Integer.parseInt(str[0]);
			}
			adapter = new ArrayAdapter<CharSequence>(this,
					R.layout.zone_simple_spinner_item, provides);
			// 为适配器设置下拉菜单样式。
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}

	}

	String provides[] = null;
	int providesId[] = null;
	String citys[] = null;
	int citysId[] = null;

	/**
	 * The preselected city is matched against the saved area in mUser, not the current selection,
	 * so after a province change it falls back to index 0 unless the saved city id appears in the
	 * new list.
	 */
	private void loadSpinerCity(int id) {
		po_city = 0;
		if (mUser.getUser_area() != null && mUser.getUser_area().contains("|")) {
			city = mUser.getUser_area().split("\\|")[1];
			String citysTemp[];
			citysTemp = getResources().getStringArray(cityResourceId[id]);
			citys = new String[citysTemp.length];
			if (citys.length <= 0) {
				// An empty city list hides the spinner here, and the visibility is recomputed
				// after the adapter is set.
				city_spinner.setVisibility(View.GONE);
			}
			citysId = new int[citysTemp.length];
			for (int i = 0; i < citysTemp.length; i++) {
				String str[] = citysTemp[i].split("@");
				citys[i] = str[1];
				if (!TextUtils.isEmpty(city)
						&& city.equalsIgnoreCase(str[0])) {
					po_city = i;
				}
				citysId[i] = Integer.parseInt(str[0]);
			}
			ArrayAdapter<CharSequence> adapters = new ArrayAdapter<CharSequence>(
					this, R.layout.zone_simple_spinner_item, citys);
			// 为适配器设置下拉菜单样式。
			adapters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			city_spinner.setAdapter(adapters);
			city_spinner.setVisibility(citys.length <= 0 ? View.GONE : View.VISIBLE);
			city_spinner.setSelection(po_city);
		}
	}

	// 获取两个表的交集
	public static List<String> sameList(List<String> list1, List<String> list2) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < list1.size(); i++) {
			String value = list1.get(i);
			if (list2.contains(value)) {
				list.add(value);
			}
		}
		return list;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the save prompt instead of finishing directly. Other keys keep their
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			returnTip();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
