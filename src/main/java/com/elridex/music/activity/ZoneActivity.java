/*
 * Shows the signed-in user's profile screen and lets the user replace the avatar. onCreate checks
 * connectivity, binds the views and starts getUserInfoTask, which loads the user off the main
 * thread and, only if that load succeeds, the QQ friend list; fillDataOnUi then paints the fields.
 * Tapping the avatar opens a chooser dialog: the gallery path asks the picker to crop straight
 * into a timestamped .png file, and the camera path captures into that file and then runs a
 * separate crop step. Either result is recompressed to a .jpg by compress and sent by
 * updateUserInfoTask. The fields user, label, upFilePathName, upLoadAvatar and waitutile carry
 * state between these steps.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elridex.music.model.QQUserList;
import com.elridex.music.model.Resp;
import com.elridex.music.model.UploadResult;
import com.elridex.music.model.User;
import com.elridex.music.model.UserDeclaration;
import com.elridex.music.util.DeviceUtil;
import com.elridex.music.util.ImageLoaderLocal;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.WaitUtile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.StringTokenizer;

public class ZoneActivity extends Activity implements View.OnClickListener
{
	/**
	 * Request codes 101 to 103 mark child screens whose results refresh this screen;
	 * onActivityResult switches on them together with the avatar codes below.
	 */
	private static final int REQUEST_USER_EDIT = 101;
	
	private static final int REQUEST_USER_ALBUM = 102;
	
	private static final int REQUEST_USER_BIND = 103;
			
	/**
	 * Request codes 17 to 19 belong to the avatar flow: 17 is a cropped gallery pick, 18 a raw
	 * camera capture and 19 the crop that follows a capture.
	 */
	private static final int REQUEST_PHOTO_UPLOAD = 17;
	
	private static final int REQUEST_CAM_UPLOAD = 18;
	
	private static final int REQUEST_CAM_CAP = 19;
	
	// 我的歌曲
	private Button zone_btn_song;

	// 关注
	private Button zone_btn_following;

	// 粉丝
	private Button zone_btn_follower;

	// 相册
	private Button zone_btn_pic;

	// 听友评论
	private Button zone_btn_comment;
	
	//账号绑定
	private Button zone_btn_bind;

	// 我的QQ好友
	private Button zone_btn_qq;

	// 个性设置
	private Button zone_user_edit;

	// 我的信息
	// 头像
	private ImageView zone_user_avatar;

	// 名字
	private TextView zone_user_name;

	// 性别图标
	private ImageView zone_user_sex;

	// 所在地
	private TextView zone_user_area;

	// 等级
	private TextView zone_user_rank;

	// 经验值
	private TextView zone_user_exp;

	// 个性签名
	private TextView zone_user_signature;

	// QQ好友
	private TextView zone_qq_num;

	// 我的歌曲
	private TextView zone_btn_song_num;

	// 关注
	private TextView zone_btn_following_num;

	// 听众
	private TextView zone_btn_follower_num;

	
	
	private Button label1;
	private Button label2;
	private Button label3;
	private Button label4;
	private Button label5;
	private QQUserList qqUserList;
	// 用户对象
	private User user;
	//上传头像路径
	private String upFilePathName ;
	//上传压缩后的头像(jpg)路径
	private String upLoadAvatar;

	// QQ好友数目
	private int qqSize;
	
	//用户标签id，以|分隔
	String label = "";
	
	/**
	 * Created on first use in addCAM and then reused for every later avatar tap, so its buttons
	 * are looked up and rewired each time it is shown.
	 */
	AlertDialog dailog_CAM = null;
	
	//选项城市码转换为文本
	private String address;

	/**
	 * Set once in onCreate; when false, initUI binds nothing and no user data is requested.
	 */
	Boolean isNetworkAvailable = true;
	
	
	/**
	 * Shows the avatar source dialog. show() has to run before setContentView, because the
	 * dialog's window only gets its content from that call, and the buttons can only be found
	 * after the layout is set.
	 */
	private void addCAM(){
		
		if(dailog_CAM == null){
			dailog_CAM = new AlertDialog.Builder(this).create();
		}
		dailog_CAM.show();
		Window window = dailog_CAM.getWindow();
		window.setContentView(R.layout.album_cam);
		
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		((Button) dailog_CAM.findViewById(R.id.album_cam_cam))
		.setOnClickListener(new View.OnClickListener() {
		// Closes the dialog before the camera starts, so it is not still showing when this screen
		// returns from the capture.
		public void onClick(View v) {
			dissCAM();
			requestCAM();
		}			
		});
	
		((Button) dailog_CAM.findViewById(R.id.album_cam_photo))
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dissCAM();
				doPickPhotoFromGallery();
				
			}
	
		});
		
		((Button) dailog_CAM.findViewById(R.id.album_cam_cancel))
		.setOnClickListener(new View.OnClickListener() {
			// Cancel only hides the dialog; upFilePathName is left as it was.
			public void onClick(View v) {
				dailog_CAM.dismiss();
			}
	
		});
		
	}
	
	
	/**
	 * Decodes the file that the picker or cropper wrote to upFilePathName and writes it again as
	 * JPEG at quality 75 to upLoadAvatar. Both source paths end in ".png", so the target is the
	 * same name with ".jpg", e.g. DIR_IMAGE + "1700.png" becomes DIR_IMAGE + "1700.jpg". On
	 * return, upLoadAvatar is either a written file or null, and callers start the upload only
	 * when it is not null.
	 */
	private void compress() {
		Bitmap bitmap = BitmapFactory.decodeFile(upFilePathName);			
		if(upFilePathName!=null&&upFilePathName.contains("png")){
			upLoadAvatar = upFilePathName.replace(".png", ".jpg");
		}
		File file = new File(upLoadAvatar);
		boolean written = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// written turns true only when compress reports success and the flush completes; a
			// failure while closing turns it back to false.
			if(bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos)) {
            	fos.flush();
            	written = true;
            }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					written = false;
				}
			}
		}
		// Removes a partial output and clears upLoadAvatar, so no upload is started with a broken
		// file.
		if (!written) {
			file.delete();
			upLoadAvatar = null;
			Toast.makeText(this, "头像处理失败", Toast.LENGTH_SHORT).show();
		}
	}
		
	private void dissCAM(){
		if(dailog_CAM!=null){
			dailog_CAM.dismiss();
		}
	
	}

	/**
	 * Binds every view and click listener. fillDataOnUi and the tasks use these fields afterwards,
	 * so it must run before getUserInfoTask; onCreate only calls it when the network is available.
	 */
	private void initUI()
	{
		if (isNetworkAvailable)
		{
			zone_btn_song = ((Button) findViewById(R.id.zone_btn_song));
			zone_btn_song.setOnClickListener(this);
	
			zone_btn_following = ((Button) findViewById(R.id.zone_btn_following));
			zone_btn_following.setOnClickListener(this);
	
			zone_btn_follower = ((Button) findViewById(R.id.zone_btn_follower));
			zone_btn_follower.setOnClickListener(this);
			
			zone_btn_pic = ((Button) findViewById(R.id.zone_btn_album));
			zone_btn_pic.setOnClickListener(this);
	
			zone_btn_comment = ((Button) findViewById(R.id.zone_btn_comment));
			zone_btn_comment.setOnClickListener(this);
			
			zone_btn_bind = ((Button) findViewById(R.id.zone_btn_bind));
			zone_btn_bind.setOnClickListener(this);
	
			zone_btn_qq = ((Button) findViewById(R.id.zone_qq_chain));
			zone_btn_qq.setOnClickListener(this);
	
			zone_user_edit = ((Button) findViewById(R.id.zone_user_edit));
			zone_user_edit.setOnClickListener(this);
	
			zone_user_avatar = ((ImageView) findViewById(R.id.zone_avatar));
			zone_user_avatar.setOnClickListener(this);
	
			zone_user_name = ((TextView) findViewById(R.id.zone_user_name));
	
			zone_user_sex = ((ImageView) findViewById(R.id.zone_user_sex));
	
			zone_user_area = ((TextView) findViewById(R.id.zone_user_area));
	
			zone_user_rank = ((TextView) findViewById(R.id.zone_user_rank_num));
	
			zone_user_exp = ((TextView) findViewById(R.id.zone_user_experience_num));
	
			zone_user_signature = ((TextView) findViewById(R.id.zone_user_signature));
			zone_qq_num = ((TextView) findViewById(R.id.zone_qq_num));
	
			zone_btn_song_num = ((TextView) findViewById(R.id.zone_btn_song_num));
	
			zone_btn_following_num = ((TextView) findViewById(R.id.zone_btn_following_num));
	
			zone_btn_follower_num = ((TextView) findViewById(R.id.zone_btn_follower_num));
			
			// The five label buttons are slots for up to five user declarations; fillDataOnUi sets
			// their text and visibility.
			label1 = ((Button) findViewById(R.id.zone_label1));
			
			label2 = ((Button) findViewById(R.id.zone_label2));
			
			label3 = ((Button) findViewById(R.id.zone_label3));
			
			label4 = ((Button) findViewById(R.id.zone_label4));
			
			label5 = ((Button) findViewById(R.id.zone_label5));
		}

	}

	@Override
	public void onClick(View v)
	{
		// Dispatches on view id; the avatar, edit and bind entries carry results back through
		// onActivityResult, while the other buttons simply open their screens.
		switch (v.getId())
		{
		case R.id.zone_avatar:
			//更换头像
			addCAM();
			break;
		case R.id.zone_user_edit:
			//个人信息编辑
			Intent edit_intent = new Intent(this,ZoneUserInfoEditActivity.class);
			// The current User is passed as a Serializable extra, and the edit screen sends its
			// edited copy back under the same "user" key.
			edit_intent.putExtra("user", user);
			startActivityForResult(edit_intent, REQUEST_USER_EDIT);									
			break;
		case R.id.zone_qq_chain:
			startActivity(new Intent(this, ZoneQQFriendActivity.class));
			break;
		case R.id.zone_btn_song:
			startActivity(new Intent(this, Kmusic_Mspace_MusicInfoActivity.class));
			break;
		case R.id.zone_btn_album:
			//我的作品，音乐相册
			Intent album_intent = new Intent(this, AlbumAcitivty.class);
			// The "from" value "me" is passed to the album screen; when it returns RESULT_OK,
			// onActivityResult reloads the avatar from the stored imageUrl.
			album_intent.putExtra("from", "me");
			startActivityForResult(album_intent, REQUEST_USER_ALBUM);
		
			break;
		case R.id.zone_btn_following:
			startActivity(new Intent(this, ZoneFollowingActivity.class));
			break;
		case R.id.zone_btn_follower:
			startActivity(new Intent(this, ZoneFollowerActivity.class));
			break;
		case R.id.zone_btn_comment:
			startActivity(new Intent(this, ZoneCommentActivity.class));
			break;
		case R.id.zone_btn_bind:
			Intent bind_intent = new Intent(this, Zone_SNS_Bind_Activity.class);
			bind_intent.putExtra("user", user);
			startActivityForResult(bind_intent, REQUEST_USER_BIND);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens a content picker that also crops. The picker writes its square result straight to a
	 * new timestamped .png path, so REQUEST_PHOTO_UPLOAD can compress that file without a separate
	 * crop step.
	 */
	protected void doPickPhotoFromGallery() {
		int Height= getWindowManager().getDefaultDisplay().getWidth();
		upFilePathName = ContextApplication.DIR_IMAGE +System.currentTimeMillis()+ ".png";
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.putExtra("crop", "true");
			// The output edge is a quarter of the display width, e.g. 1080 px wide gives a 270 x
			// 270 avatar; aspectX and aspectY of 1 keep it square.
			intent.putExtra("outputX", Height/4);
			intent.putExtra("outputY", Height/4);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("noFaceDetection", true);			
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(upFilePathName)));
			this.startActivityForResult(intent, REQUEST_PHOTO_UPLOAD);
		} catch (ActivityNotFoundException anfe) {
			Toast toast = Toast.makeText(this, "activity not found" + anfe.getMessage(), Toast.LENGTH_LONG);
			toast.show();
		}
	}
	/**
	 * Sets a new timestamped target path before the capture, because the camera writes its photo
	 * to EXTRA_OUTPUT and the later crop and compress steps read that same path.
	 */
	private void requestCAM() {
		upFilePathName = ContextApplication.DIR_IMAGE+System.currentTimeMillis()+".png";  	
		try {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(upFilePathName)));
			startActivityForResult(intent, REQUEST_CAM_UPLOAD);
		} catch (ActivityNotFoundException anfe) {
			Toast toast = Toast.makeText(this, "activity not found"
					+ anfe.getMessage(), Toast.LENGTH_LONG);
			toast.show();
		}

	}
	/**
	 * Crops the captured photo in place: the input and EXTRA_OUTPUT are the same file, so
	 * upFilePathName still names the final square image when REQUEST_CAM_CAP returns. It uses the
	 * same width/4 square size as the gallery path.
	 */
	private void requestCrop() {
		int Height= getWindowManager().getDefaultDisplay().getWidth();	
		Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(upFilePathName)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", Height/4);
        intent.putExtra("outputY", Height/4);
        intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(upFilePathName)));
        
		try {
			startActivityForResult(intent, REQUEST_CAM_CAP);
		} catch (ActivityNotFoundException anfe) {
			Toast.makeText(this, "activity not found" + anfe.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}
		
	/**
	 * Handles every request code started here. Both avatar sources end in compress and
	 * updateUserInfoTask; a cancelled or failed pick or crop reloads the avatar from the user's
	 * current icon URL.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case REQUEST_USER_EDIT:
			if (resultCode == Activity.RESULT_OK)
			{
				// The edited User replaces the field before repainting, so later edit and bind
				// requests and the avatar upload send the new data.
				User editUser = (User) data.getSerializableExtra("user");
				user = editUser;
				fillDataOnUi(editUser);
			}
			break;
		case REQUEST_USER_ALBUM:
			if (resultCode == Activity.RESULT_OK)
			{
				// "0" is used as the missing-value default for imageUrl, which fillDataOnUi and
				// updateUserInfoTask write; the avatar is reloaded only when a real URL is stored.
				SharedPreferences sharepfs = getApplicationContext().getSharedPreferences("user", MODE_PRIVATE);
				String url = sharepfs.getString("imageUrl", "0");
				if(!"0".equals(url)){
					new ImageLoaderLocal().loadDrawable(url, zone_user_avatar);
				}
			}
			break;
		case REQUEST_PHOTO_UPLOAD:
			// upFilePathName is checked as well, since compress reads from that path.
			if (resultCode == Activity.RESULT_OK && upFilePathName != null)
			{	
				//压缩图片并且生成压缩路径后，进行上传
				compress();
				if (upLoadAvatar != null) {
					new updateUserInfoTask().execute();
				}

			} else
			{
				// 显示原来的头像
				if (user != null
						&& user.getIcon() != null
						&& user.getIcon().getUrl() != null)
				{
					new ImageLoaderLocal().loadDrawable(user.getIcon().getUrl(),
							zone_user_avatar);
				}
			}
			break;
		case REQUEST_CAM_UPLOAD:
			// A successful capture does not upload yet; it chains into requestCrop, whose result
			// comes back as REQUEST_CAM_CAP.
			if (resultCode == Activity.RESULT_OK && upFilePathName != null)
			{	
				requestCrop();	
			}
			break;
		case REQUEST_CAM_CAP:
			if (resultCode == Activity.RESULT_OK && upFilePathName != null)
			{	
				compress();
				if (upLoadAvatar != null) {
					new updateUserInfoTask().execute();
				}
			} else
			{
				if (user != null
						&& user.getIcon() != null
						&& user.getIcon().getUrl() != null)
				{
					new ImageLoaderLocal().loadDrawable(user.getIcon().getUrl(),
							zone_user_avatar);
				}
			}	
			
			break; 
		default:
			break;
		}
	}

	/**
	 * The network check happens once here, and isNetworkAvailable records the result for initUI.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone);
		
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context))
		{
			isNetworkAvailable = false;
			Toast.makeText(getApplicationContext(), "网络连接不可用，请检查网络", Toast.LENGTH_SHORT).show();
		} else
		{
			isNetworkAvailable = true;
			initUI();
			new getUserInfoTask().execute();
		}
	}
	
	/**
	 * Shared by both tasks: each onPreExecute creates and shows a new wait indicator and its
	 * onPostExecute hides it.
	 */
	WaitUtile waitutile;

	/**
	 * Loads the user and then the QQ friend list on a background thread and paints both in
	 * onPostExecute on the UI thread.
	 */
	class getUserInfoTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// 显示等待
			waitutile =  new WaitUtile(ZoneActivity.this);  
			waitutile.addwait(); 
			
		}
		@Override
		protected String doInBackground(Void... arg0)
		{
			// 用户信息是否已成功获取，用于区分异常来源
			boolean userLoaded = false;
			try
			{
				// The friend list is requested only when the user comes back with code "0", using
				// the arguments 0 and 100.
				user = RequestManager.getUserInfo(null);			
				if(user!=null&&"0".equals(user.getCode())){					
					userLoaded = true;
					qqUserList = RequestManager.getQQFriends(0,100);				
				}
				
			} catch (Exception e)
			{
				// userLoaded tells which request failed: a failure before the user loaded stores
				// the message on a new User, and a later one stores it on a new QQUserList.
				if(!userLoaded){
					user = new User();
					user.setError_msg(e.getMessage());
				}
				else{
					qqUserList = new QQUserList();
					qqUserList.setError_msg(e.getMessage());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			//隐藏等待
			waitutile.disswait();
			// Each half is painted only when its own code is "0", so a failed friend list still
			// leaves the profile shown.
			if (user != null && "0".equals(user.getCode()))
			{
				fillDataOnUi(user);
			}
			if(qqUserList != null && "0".equals(qqUserList.getCode()) &&qqUserList.getUserList() != null)
			{
				qqSize =qqUserList.getUserList().size();
				zone_qq_num.setText(qqSize + "");
			}
		}
	
	}
	
	/**
	 * Turns a "province|city" code pair into display names. Each province array entry is
	 * "code@name"; the index of the match selects the city array from
	 * ZoneUserInfoEditActivity.cityResourceId, whose entries are "code@name@provinceCode". A city
	 * entry is added only when both its code and its province code match, so an input "1|2"
	 * becomes "ProvinceName|CityName". proviNum stays 0 when no province matches.
	 */
	public String Code2City(String city_area){
		// Expects at least two tokens; fillDataOnUi replaces any area that does not have two with
		// "1|2" before calling.
		StringTokenizer st = new StringTokenizer(city_area, "|");
		String provide = st.nextToken();// 省
		String city = st.nextToken();// 市

		
		String[] provider_str = getResources().getStringArray(R.array.provides_array);
		int proviNum=0;
		for(int i=0;i<provider_str.length;i++){
			String []  proviStr = provider_str[i].split("@");
			if(proviStr[0].equalsIgnoreCase(provide)){
				address = proviStr[1];
				proviNum = i;
				break;
			}				
		}	  
		
		String[] cityStr = getResources().getStringArray(
				ZoneUserInfoEditActivity.cityResourceId[proviNum]);
		for(int j=0;j<cityStr.length;j++){			
			String []  cStr = cityStr[j].split("@");
			if(cStr[0].equalsIgnoreCase(city)&&cStr[2].equalsIgnoreCase(provide)){
				address+="|"+cStr[1];
			}			
		}			
		
		return address;
		
	}

	/**
	 * Paints every profile field from user. A null name shows only "用户不存在" and skips all other
	 * fields. When the icon URL is present, it is stored under imageUrl in the "user" preferences,
	 * which REQUEST_USER_ALBUM reads back.
	 */
	public void fillDataOnUi(User user)
	{
		
		if (user.getName() != null)
		{
			if (user.getIcon().getUrl() != null)
			{
				SharedPreferences userPreferences = getApplicationContext()
						.getSharedPreferences("user", Context.MODE_PRIVATE);
				Editor userEditor = userPreferences.edit();
				userEditor.putString("imageUrl", user.getIcon().getUrl());
				userEditor.commit();
				new ImageLoaderLocal().loadDrawable(user.getIcon().getUrl(),
						zone_user_avatar);
			}
			zone_user_name.setText(user.getNick().trim());
			
			//性别
			if ("1".equals(user.getSex()))
			{
				zone_user_sex.setBackgroundResource(R.drawable.zone_sex_man);
			} else if ("2".equals(user.getSex()))
			{
				zone_user_sex.setBackgroundResource(R.drawable.zone_sex_woman);
			}

			// 所在地
			String area = user.getUser_area();
			// A missing, unset ("0|0"), too short or one-part area falls back to "1|2", so
			// Code2City gets a two-token default.
			if (area == null || !area.contains("|") || area.length() < 3 || "0|0".equals(area) || new StringTokenizer(area, "|").countTokens() < 2)
			{
				area = Code2City("1|2");
			}else{
				area = Code2City(area);
			}
				
			// The separator becomes a space for display, e.g. "ProvinceName|CityName" shows as
			// "ProvinceName CityName".
			zone_user_area.setText(area.replace("|", " "));

			// 等级
			zone_user_rank.setText(user.getRank());

			// 经验
			zone_user_exp.setText(user.getUser_experence());

			// 个性签名
			if (user.getCharacter_signature() != null)
			{
				zone_user_signature.setText("个性签名：" + user.getCharacter_signature());
			} else
			{
				zone_user_signature.setText("个性签名：");
			}

			// 歌曲
			if (user.getUser_works_count() != null && !"".equals(user.getUser_works_count()))
			{
				zone_btn_song_num.setText(user.getUser_works_count());
			} else
			{
				zone_btn_song_num.setText("0");
			}
			// 关注
			zone_btn_following_num.setText(user.getFollowing()+ "");

			// 听众
			if (user.getFollowers() == null || "".equals(user.getFollowers()))
			{
				zone_btn_follower_num.setText("0");
			} else
			{
				zone_btn_follower_num.setText(user.getFollowers());
			}
			
			// Declaration ids are joined into label with "|" and the trailing separator is cut
			// off, e.g. ids 3 and 7 give "3|7|" and then "3|7".
			if (user.getDeclarations() != null)
            {
				if(user.getDeclarations().size()>0){					
					for (UserDeclaration ud : user.getDeclarations())
					{
						if (ud != null)
							label += ud.getId() + "|";						
					}		
					label = label.substring(0, label.length()-1);	
				}
				
		        // Zero declarations hide all five slots with GONE. One to five show the first n in
		        // order and set the unused slots to INVISIBLE, which keeps their space. More than
		        // five leaves the buttons as they were.
		        switch (user.getDeclarations().size())
		        {
			        case 0:			        	
			        	label1.setVisibility(View.GONE);
			        	label2.setVisibility(View.GONE);
			        	label3.setVisibility(View.GONE);
			        	label4.setVisibility(View.GONE);
			        	label5.setVisibility(View.GONE);
			        	break;		        	
		        	case 1:
		        		label1.setText(user.getDeclarations().get(0).getDeclaration_name());
		        		label1.setVisibility(View.VISIBLE);
		        		label2.setVisibility(View.INVISIBLE);
		        		label3.setVisibility(View.INVISIBLE);
		        		label4.setVisibility(View.INVISIBLE);
		        		label5.setVisibility(View.INVISIBLE);
		        		break;
		        	case 2:
		        		label1.setText(user.getDeclarations().get(0).getDeclaration_name());
		        		label1.setVisibility(View.VISIBLE);
		        		label2.setText(user.getDeclarations().get(1).getDeclaration_name());
		        		label2.setVisibility(View.VISIBLE);
		        		label3.setVisibility(View.INVISIBLE);
		        		label4.setVisibility(View.INVISIBLE);
		        		label5.setVisibility(View.INVISIBLE);
		        		break;
		        	case 3:
		        		label1.setText(user.getDeclarations().get(0).getDeclaration_name());
		        		label1.setVisibility(View.VISIBLE);
		        		label2.setText(user.getDeclarations().get(1).getDeclaration_name());
		        		label2.setVisibility(View.VISIBLE);
		        		label3.setText(user.getDeclarations().get(2).getDeclaration_name());
		        		label3.setVisibility(View.VISIBLE);
		        		label4.setVisibility(View.INVISIBLE);
		        		label5.setVisibility(View.INVISIBLE);
		        		break;
		        	case 4:
		        		label1.setText(user.getDeclarations().get(0).getDeclaration_name());
		        		label1.setVisibility(View.VISIBLE);
		        		label2.setText(user.getDeclarations().get(1).getDeclaration_name());
		        		label2.setVisibility(View.VISIBLE);
		        		label3.setText(user.getDeclarations().get(2).getDeclaration_name());
		        		label3.setVisibility(View.VISIBLE);
		        		label4.setText(user.getDeclarations().get(3).getDeclaration_name());
		        		label4.setVisibility(View.VISIBLE);
		        		label5.setVisibility(View.INVISIBLE);
		        		break;
		        	case 5:
		        		label1.setText(user.getDeclarations().get(0).getDeclaration_name());
		        		label1.setVisibility(View.VISIBLE);
		        		label2.setText(user.getDeclarations().get(1).getDeclaration_name());
		        		label2.setVisibility(View.VISIBLE);
		        		label3.setText(user.getDeclarations().get(2).getDeclaration_name());
		        		label3.setVisibility(View.VISIBLE);
		        		label4.setText(user.getDeclarations().get(3).getDeclaration_name());
		        		label4.setVisibility(View.VISIBLE);
		        		label5.setText(user.getDeclarations().get(4).getDeclaration_name());
		        		label5.setVisibility(View.VISIBLE);
		        		break;
		        	default:
		        		break;
		        }
		    }
		    
		} else
		{
			zone_user_name.setText("用户不存在");
		}
	}
	
	/**
	 * Sends the current user, the declaration label and the compressed avatar file to the server,
	 * then shows the new avatar on success or restores the old one on failure.
	 */
	class updateUserInfoTask extends AsyncTask<Void, Void, String>
	{
		UploadResult upload;
		Resp checkResp;
		boolean isCheckFlag = false;

		@Override
		protected String doInBackground(Void... arg0)
		{
			try
			{
                // label is emptied first so the ids are rebuilt from the current declarations
                // rather than appended to an earlier string.
                label ="";
                if(user.getDeclarations().size()>0){
					for (UserDeclaration ud : user.getDeclarations())
                    {
                        if (ud != null)
                            label += ud.getId() + "|";
                    }
					label = label.substring(0, label.length()-1);
				}   
				
				// Any exception becomes an UploadResult that carries the message, so onPostExecute
				// always sees a result object.
				upload = RequestManager.updateUserInfo(user, label, upLoadAvatar);

			} catch (Exception e)
			{
				e.printStackTrace();
				upload = new UploadResult();
				upload.setError_msg(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// A success shows the local JPEG immediately, stores the server's new icon URL, adopts
			// the returned user as the current one and deletes both the .png and .jpg temporary
			// files.
			if (upload!=null &&"0".equals(upload.getCode())){
				if(upLoadAvatar!=null && upFilePathName!=null){
					zone_user_avatar.setBackgroundDrawable(Drawable.createFromPath(upLoadAvatar));
				
					SharedPreferences userPreferences = getApplicationContext()
							.getSharedPreferences("user", Context.MODE_PRIVATE);
					Editor userEditor = userPreferences.edit();
					userEditor.putString("imageUrl", upload.getUserData().getIcon().getUrl());
					userEditor.commit();
					user = upload.getUserData();
				
					File file1 = new File(upFilePathName);
					file1.delete();
					File file2 = new File(upLoadAvatar);
					file2.delete();
				}		
				
			}	 
			// Any result other than code "0" shows the failure toast and reloads the avatar from
			// the user's icon URL, if there is one.
			if (upload == null || !"0".equals(upload.getCode())) {
				Toast.makeText(ZoneActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
				if (user != null
						&& user.getIcon() != null
						&& user.getIcon().getUrl() != null)
				{
					new ImageLoaderLocal().loadDrawable(user.getIcon().getUrl(),
							zone_user_avatar);
				}
			}
			// The wait indicator is hidden on every outcome, after the result has been handled.
			waitutile.disswait();		
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// 显示等待
			waitutile =  new WaitUtile(ZoneActivity.this);  
			waitutile.addwait(); 
			
		}
		
	}
	
	/**
	 * The back key release is forwarded to MainActivity.context and reported as handled, so
	 * super.onKeyUp and its default back handling do not run here.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
			MainActivity.context.onKeyUp(keyCode, event);
			return true;
		}else {
			return super.onKeyUp(keyCode, event);
		}
	}

	
}
