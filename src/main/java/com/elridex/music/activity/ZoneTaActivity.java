/*
 * Shows another user's profile page. onCreate reads "userId" from the launching intent, builds the
 * views in initUi, then starts two background tasks at once: getUserInfoMainTask fetches the
 * profile and QQ relation, and getTaAlbumTask fetches up to six album covers. getUserInfoMainTask
 * stores the profile in the shared field user, which onClick reads to open the song, following,
 * follower and album screens, and which followTask reads to send a follow request. fillDataOnUi
 * renders the profile and turns the stored area codes into names through Code2City. Tapping a
 * cover opens the gallery with whatever albumList holds at that moment.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elridex.music.adapter.Albumadapter;
import com.elridex.music.adapter.ZoneTaAlbumListAdapter;
import com.elridex.music.model.ImageBean;
import com.elridex.music.model.ImageList;
import com.elridex.music.model.QQRelation;
import com.elridex.music.model.Resp;
import com.elridex.music.model.User;
import com.elridex.music.util.ImageLoaderLocal;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.WaitUtile;
import com.elridex.music.view.HorizontalListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ZoneTaActivity extends Activity implements View.OnClickListener{
	
	HorizontalListView listView;
	Albumadapter adapter;
	
	ZoneTaAlbumListAdapter zoneTaAlbumListAdapter;

	WaitUtile waitutile;
	
	private Button return_btn;
	private Button zone_btn_song;
	private TextView zone_btn_pic_more;
	private Button zone_btn_following;
	private Button zone_btn_follower;
	private Button return_home_btn;
	private TextView zone_btn_follow;
	private ImageView zone_user_avatar;
	private TextView zone_user_name;
	private ImageView zone_user_sex;
	private TextView zone_user_area;
	private TextView zone_user_rank;
	private TextView zone_user_exp;
	private TextView zone_user_signature;
	private TextView zone_qq;
	private TextView zone_title;
	private TextView zone_dialog;
	private Button label1;
	private Button label2;
	private Button label3;
	private Button label4;
	private Button label5;
	
	/**
	 * Replaced as a whole when getTaAlbumTask gets a non-empty cover list, and handed to the
	 * gallery screen on a cover tap.
	 */
	List<ImageBean> albumList = new ArrayList<ImageBean>();
	
	/**
	 * Null until getUserInfoMainTask's background step assigns it; on a failed load it becomes an
	 * empty User that carries only the error message.
	 */
	private User user = null;
	private QQRelation qqFriend;
	private String isQQFriend = "";
	
	private String userId = null;
	
	/**
	 * One third of the screen width in pixels. It is the cover size passed to the album adapter
	 * and the list height once covers arrive, e.g. 1080 px wide gives 360.
	 */
	int width = 0;
	
	private void initUi(){
		width = getWindowManager().getDefaultDisplay().getWidth()/3;
		listView = (HorizontalListView)findViewById(R.id.listview_album);
		zoneTaAlbumListAdapter=new ZoneTaAlbumListAdapter(this, width);
		listView.setAdapter(zoneTaAlbumListAdapter);
		
		zone_btn_song = (Button)findViewById(R.id.zone_btn_song);
		zone_btn_song.setOnClickListener(this);
		zone_btn_following = (Button)findViewById(R.id.zone_btn_following);
		zone_btn_following.setOnClickListener(this);
		zone_btn_follower = (Button)findViewById(R.id.zone_btn_follower);
		zone_btn_follower.setOnClickListener(this);
		zone_btn_follow = (TextView)findViewById(R.id.zone_follow_ta);
		zone_btn_follow.setOnClickListener(this);
		zone_dialog = (TextView)findViewById(R.id.zone_dialog);
		
		return_btn = (Button)findViewById(R.id.title_return);
		return_btn.setOnClickListener(this);
		return_home_btn = (Button)findViewById(R.id.zone_return_home);
		return_home_btn.setOnClickListener(this);
		zone_btn_pic_more = (TextView)findViewById(R.id.more_pic);
		zone_btn_pic_more.setText(Html.fromHtml("<u>查看更多相片</u>"));
		zone_btn_pic_more.setOnClickListener(this);
		
		zone_user_avatar = (ImageView)findViewById(R.id.zone_avatar);
		zone_user_name = (TextView)findViewById(R.id.zone_user_name);
		zone_user_sex = (ImageView)findViewById(R.id.zone_user_sex);
		zone_user_area = (TextView)findViewById(R.id.zone_user_area);
		zone_user_rank = (TextView)findViewById(R.id.zone_user_rank_num);
		zone_user_exp = (TextView)findViewById(R.id.zone_user_experience_num);
		zone_user_signature = (TextView)findViewById(R.id.zone_user_signature);
		zone_qq = (TextView)findViewById(R.id.zone_qq_chain);
		zone_title = (TextView)findViewById(R.id.zone_title);
		
		label1 = (Button)findViewById(R.id.zone_label1);
		label2 = (Button)findViewById(R.id.zone_label2);
		label3 = (Button)findViewById(R.id.zone_label3);
		label4 = (Button)findViewById(R.id.zone_label4);
		label5 = (Button)findViewById(R.id.zone_label5);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The clicked position indexes into albumList, which is sent whole so the gallery
				// can page through every cover.
				Intent intent = new Intent(ZoneTaActivity.this, AlbumGalleryActivity.class); 
		        intent.putExtra("selection", position);
		        intent.putExtra("list", (Serializable)albumList);
		        startActivity(intent);
			}
		});
	}
	
	/**
	 * 地址转换
	 * @param xy 省份编码|城市编码
	 * @return 省份名|城市名
	 */
	public String Code2City(String xy){
			String proId = "";
			String cityId = "";
			String city = "";
			// Expects at least two "|"-separated tokens, the province code first and the city code
			// second; fillDataOnUi makes sure of this before calling.
			StringTokenizer stk = new StringTokenizer(xy,"|") ;

			proId = stk.nextToken();
			cityId = stk.nextToken();
			
			int proIndex = 0;
			// Province entries have the form "code@name" and are matched without regard to case;
			// the match supplies the start of the result and the index into the city arrays.
			String[] adds = getResources().getStringArray(R.array.provides_array);
			for(int i = 0; i < adds.length; i++){
				String[] result= adds[i].split("@");
				if(result[0].equalsIgnoreCase(proId)){
					city = result[1];
					proIndex = i;
					break;
				}
			}
			// When no province matches, proIndex stays 0 and city stays empty, so the first city
			// array is searched and only a city name can be added.
			String[] cityArray = getResources().getStringArray(ZoneUserInfoEditActivity.cityResourceId[proIndex]);
			for(int j = 0; j<cityArray.length;j++){
				String[] citys= cityArray[j].split("@");
				// City entries have the form "cityCode@name@provinceCode", and both codes must
				// match. For example, "11|5" with the province entry "11@A" and the city entry
				// "5@B@11" yields "A|B".
				if(citys[0].equalsIgnoreCase(cityId) && citys[2].equalsIgnoreCase(proId)){
					city = city + "|" + citys[1];
				}
		 }
		return city;
	}
	/**
	 * 填充用户基本数据
	 * @param user
	 */
	public void fillDataOnUi(User user){
		// A profile without a name is treated as a missing user, and only the name field gets a
		// message.
		if(user.getName() != null){
			zone_title.setText(user.getNick() + "的空间");
			if(user.getIcon().getUrl() != null) {
				ImageLoaderLocal loader = new ImageLoaderLocal();
				loader.loadDrawable(user.getIcon().getUrl(),zone_user_avatar);
			}
			zone_user_name.setText(user.getNick());	
			//填充性别
			if(user.getSex().equals("1")){
				zone_user_sex.setBackgroundResource(R.drawable.zone_sex_man);
			}else if(user.getSex().equals("2")){
				zone_user_sex.setBackgroundResource(R.drawable.zone_sex_woman);
			}
			//填充地址
			String city = user.getUser_area();
			String cityFit = null;
			// A null area, one without "|", one shorter than three characters, one with fewer than
			// two non-empty parts, or "0|0" falls back to the fixed pair "1|2", so Code2City always
			// gets two tokens.
			if(city == null || !city.contains("|") || city.length() < 3 || "0|0".equals(city) || new StringTokenizer(city,"|").countTokens() < 2 ){
				cityFit = "1|2";
				// The fallback pair is resolved like stored codes, so the area line is always
				// filled.
				city = Code2City(cityFit).replace("|", " ");
			}else{
				String temp = Code2City(city);
				city = temp.replace("|", " ");
			}
			zone_user_area.setText(city);
			zone_user_rank.setText(user.getRank());
			zone_user_exp.setText(user.getUser_experence());
			zone_user_signature.setText("个性签名："+user.getCharacter_signature());
			// The same value gates the follow button in onClick, where only "0" sends a request.
			if("1".equals(user.getI_followed())){
				zone_btn_follow.setText("已关注");
			}else if("0".equals(user.getI_followed())){
				zone_btn_follow.setBackgroundResource(R.drawable.zone_ta_follow_ta);
			}
			// The list size decides how many of the five label buttons are filled, in order. Zero
			// hides all five, and larger sizes match no case, so the labels stay as the layout set
			// them.
			switch(user.getDeclarations().size()){
			case 1:
				label1.setText(user.getDeclarations().get(0).getDeclaration_name());
				label1.setVisibility(View.VISIBLE);
				break;
			case 2:
				label1.setText(user.getDeclarations().get(0).getDeclaration_name());
				label1.setVisibility(View.VISIBLE);
				label2.setText(user.getDeclarations().get(1).getDeclaration_name());
				label2.setVisibility(View.VISIBLE);
				break;
			case 3:
				label1.setText(user.getDeclarations().get(0).getDeclaration_name());
				label1.setVisibility(View.VISIBLE);
				label2.setText(user.getDeclarations().get(1).getDeclaration_name());
				label2.setVisibility(View.VISIBLE);
				label3.setText(user.getDeclarations().get(2).getDeclaration_name());
				label3.setVisibility(View.VISIBLE);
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
			case 0:
				label1.setVisibility(View.GONE);
				label2.setVisibility(View.GONE);
				label3.setVisibility(View.GONE);
				label4.setVisibility(View.GONE);
				label5.setVisibility(View.GONE);
				break;
			}
		}else{
			zone_user_name.setText("用户不存在");
		}
	}
	
	/**
	 * 关注ta
	 */
	class followTask extends AsyncTask<Void, Void, String>{

		/**
		 * Written on the background thread and read in onPostExecute; a thrown exception becomes a
		 * Resp that carries only the message, so its code is not "0".
		 */
		Resp res;
		
		@Override
		protected String doInBackground(Void... key) {
			try {
				res = RequestManager.addFoucs(user.getId());
			} catch (Exception e) {
				e.printStackTrace();
				res = new Resp();
				res.setError_msg(e.getMessage());
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			// On a failed request the button is left as it was and a short message is shown.
			if(res != null && "0".equals(res.getCode())) {
				// Setting i_followed to "1" makes later taps do nothing in onClick, so the same
				// follow is not sent twice.
				zone_btn_follow.setBackgroundDrawable(null);
				zone_btn_follow.setText("已关注");
				user.setI_followed("1");
			} else {
				Toast.makeText(ZoneTaActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 获取用户信息
	 */
	class getUserInfoMainTask extends AsyncTask<String, Void, User>{
		/**
		 * Records whether the profile call succeeded, so the catch block can tell which of the two
		 * requests threw.
		 */
		boolean isSussessFlag = false;
		@Override
		protected User doInBackground(String... param) {
			try {
				// Assigns the activity's shared field directly, so onClick sees the new profile as
				// soon as this returns.
				user = RequestManager.getUserInfo(param[0]);
				if (user != null && "0".equals(user.getCode())) {
					isSussessFlag = true;	
					// The QQ relation is asked for only after a profile with code "0", since it
					// needs that user's id.
					qqFriend = RequestManager.checkQQ(user.getId());
					isQQFriend = qqFriend.getIsQQFriend();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A QQ failure keeps the loaded profile, and only a failure of the profile call
				// itself replaces user with an error holder.
				if (isSussessFlag) {
					qqFriend = new QQRelation();
					// 获取QQ关系时发生了错误
					qqFriend.setError_msg(e.getMessage());
				}else {
					user = new User();
					// 获取主要信息时发生了错误
					user.setError_msg(e.getMessage());
				}
			}

			return user;
		}

		@Override
		protected void onPostExecute(User user) {

			super.onPostExecute(user);
			// The wait dialog is dismissed before any check, so it closes on failure too.
			waitutile.disswait();	
			if (user != null && "0".equals(user.getCode())) {
				fillDataOnUi(user);
			}
			// Reads the field set in the background, and its code must be "0" before the QQ mark
			// is shown.
			if (qqFriend != null && "0".equals(qqFriend.getCode())) {
				isQQFriend = qqFriend.getIsQQFriend();
				if ("1".equals(isQQFriend)){
					zone_qq.setBackgroundResource(R.drawable.zone_qq);
				}
				
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only this task shows the wait dialog; the album task runs without one.
			waitutile = new WaitUtile(ZoneTaActivity.this);
			waitutile.addwait();			
		}

	}
	
	/**
	 * 获取ta的相片
	 */
	
	class getTaAlbumTask extends AsyncTask<String, Void, ImageList> {

		@Override
		protected ImageList doInBackground(String... param) {
			ImageList coverList=null;
			try {
				// Requests page 1 with six items, which is all this screen shows.
				coverList = RequestManager.myAlbum(param[0], 1, 6);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return coverList;
		}

		@Override
		protected void onPostExecute(ImageList result) {

			// With covers, the list is sized to one cover's height; without them it collapses to
			// zero height and the empty-state text shows instead.
			if (result != null && result.getCoverList() != null && result.getCoverList().size() > 0){
				albumList = result.getCoverList();
				zoneTaAlbumListAdapter.addAlbum(albumList);
				ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
				layoutParams.height = width;
				listView.setLayoutParams(layoutParams);
			} else {
				ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
				layoutParams.height = 0;
				listView.setLayoutParams(layoutParams);
				zone_dialog.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_return:
			// -1 is the value of Activity.RESULT_OK.
			setResult(-1);
			finish();
			break;
		case R.id.zone_btn_song:
			// Each of these buttons acts only once a named profile has loaded, the same test
			// fillDataOnUi uses.
			if(user.getName() != null){
				Intent intent = new Intent(this,ZoneTaSongActivity.class);
				intent.putExtra("userId", user.getId());
				intent.putExtra("userName", user.getNick());
				startActivity(intent);
			}
			break;
		case R.id.zone_btn_following:
			if(user.getName() != null){
				Intent intent = new Intent(this,ZoneTaFollowingActivity.class);
				intent.putExtra("userId", user.getId());
				intent.putExtra("userName", user.getNick());
				startActivity(intent);
			}
			break;
		case R.id.zone_btn_follower:
			if(user.getName() != null){
				Intent intent = new Intent(this,ZoneTaFollowerActivity.class);
				intent.putExtra("userId", user.getId());
				intent.putExtra("userName", user.getNick());
				startActivity(intent);
			}
			break;
		case R.id.zone_follow_ta:
			// Only "0" sends a request; "1", or a value that was never loaded, does nothing.
			if("0".equals(user.getI_followed())){
				new followTask().execute(new Void[]{});
			}
			break;
		case R.id.zone_return_home:
			// The "index" action is handed to MainActivity, and this screen closes so that back
			// does not return to it.
			Intent intent = new Intent(this,MainActivity.class);
			intent.setAction("index");
			startActivity(intent);
			this.finish();
			break;
		case R.id.more_pic:
			if(user.getId() != null && user.getName() != null){
				Intent intent_1 = new Intent(ZoneTaActivity.this,AlbumAcitivty.class);
				intent_1.putExtra("from", "other");
				intent_1.putExtra("otherid", user.getId());
				intent_1.putExtra("name", user.getNick());
				startActivity(intent_1);
			}
			
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_ta);
		initUi();
		// Both tasks get the same id and run at once, and either may finish first.
		userId = getIntent().getStringExtra("userId");
		new getUserInfoMainTask().execute(new String[]{userId});
		new getTaAlbumTask().execute(new String[]{userId});
	}
}
