/*
 * Runs the zone screens under Robolectric: profile, profile editing, album, follow lists,
 * comments, other users' zones and account binding. Each screen is reached as the app reaches it,
 * by a click and then by starting the activity that click launched, with its intent. The kmusic
 * server starts once for the class. Users come from AppRunner.register, and AppRunner.as switches
 * back to an earlier identity, so one test can act as two users. PhoneSpinner and Scanner make
 * spinner selection and the media store's call behave as on a phone. Helpers wait on each load
 * before anything is asserted.
 */
package com.elridex.music.activity;

import static com.elridex.music.activity.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.elridex.music.PhoneFakes;
import com.elridex.music.model.Identity;
import com.elridex.music.model.ImageBean;
import com.elridex.music.model.User;
import com.elridex.music.model.UserDeclaration;
import com.elridex.music.util.RequestManager;
import com.elridex.music.view.HorizontalListView;
import com.elridex.music.view.MyListViewTest;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import kmusic.server.Server;
import org.apache.http.NameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/** The zone's jobs, through its screens as the app joins them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ZoneTest {

	/**
	 * Robolectric's spinner tells its listener of setSelection at once and with no view; a phone
	 * tells it after layout, with the selected view, which the edit screen's listeners use.
	 */
	@Implements(AbsSpinner.class)
	public static class PhoneSpinner extends ShadowAbsSpinner {
		/**
		 * The spinner this shadow belongs to, injected by Robolectric; the real method is reached
		 * through it.
		 */
		@RealObject AbsSpinner spinner;

		@Implementation
		@Override
		protected void setSelection(int position) {
			// Calls AbsSpinner's own setSelection through a reflector, which runs the framework
			// code instead of Robolectric's shadow, so the listener is told after layout with the
			// selected view rather than at once.
			Reflector.reflector(Real.class, spinner).setSelection(position);
		}

		@ForType(AbsSpinner.class)
		interface Real {
			@Direct
			void setSelection(int position);
		}
	}

	/** The media store a phone has, which hands the camera a content uri for the file it is to write. */
	public static class Scanner extends PhoneFakes.MediaStore {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		Server.start();
	}


	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() takes the screen through create, start, resume and visible; a null intent starts
		// it with no extras.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent ta(String userId) {
		return new Intent(RuntimeEnvironment.getApplication(), ZoneTaActivity.class).putExtra("userId", userId);
	}

	/** A picture of the phone's, one colour, written as a PNG to the path. */
	private static void picture(String path, int color) throws Exception {
		// A 60×60 ARGB_8888 bitmap filled with one colour; PNG is lossless, so the quality of 100
		// does not change the bytes.
		Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(path)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The user picks "from the phone" in the chooser, and the gallery writes a picture where it was asked to. */
	private static void pickPicture(Activity screen) throws Exception {
		// The chooser is the latest dialog shown, and album_cam_photo is its "from the phone"
		// item.
		ShadowDialog.getLatestDialog().findViewById(R.id.album_cam_photo).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The picker intent names its target in EXTRA_OUTPUT; the PNG is written at that uri's
		// path and RESULT_OK comes back with null data, so the screen must read the file from the
		// path it chose.
		picture(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 0xff2e7d32);
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, null);
	}

	private static ZoneActivity zone() throws Exception {
		ZoneActivity zone = start(ZoneActivity.class, null);
		// An empty name label means the profile has not loaded yet; waiting for text lets later
		// assertions see server data.
		AppRunner.waitFor(() -> text(zone, R.id.zone_user_name).length() > 0);
		return zone;
	}

	private static String imageUrl() {
		// The avatar url the app keeps in the "user" preferences, or "" if none is stored.
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString("imageUrl", "");
	}

	/**
	 * Sets area "19|2" and a signature on the server (code "0" means accepted). The zone must then
	 * show the nick, "广东 深圳" for that area, and the signature with its "个性签名：" prefix. A picked
	 * avatar must change the stored url to the one the server returns as the icon.
	 */
	@Test
	public void theZoneShowsTheServersProfileAndAreaAndUploadsAPickedAvatar() throws Exception {
		AppRunner.register();
		User me = RequestManager.getUserInfo(null);
		me.setUser_area("19|2");
		me.setCharacter_signature("爱唱歌");
		assertEquals("0", RequestManager.updateUserInfo(me, "", null).getCode());

		ZoneActivity zone = zone();
		assertEquals(me.getNick(), text(zone, R.id.zone_user_name));
		assertEquals("广东 深圳", text(zone, R.id.zone_user_area));
		assertEquals("个性签名：爱唱歌", text(zone, R.id.zone_user_signature));

		String before = imageUrl();
		zone.findViewById(R.id.zone_avatar).performClick();
		pickPicture(zone);
		// The url is read before the pick, so the wait ends only once the upload has stored a new
		// one.
		AppRunner.waitFor(() -> !before.equals(imageUrl()));
		assertEquals(imageUrl(), RequestManager.getUserInfo(null).getIcon().getUrl());
	}

	private static ZoneUserInfoEditActivity edit(ZoneActivity zone) throws Exception {
		zone.findViewById(R.id.zone_user_edit).performClick();
		// The zone starts the edit screen for a result; the same intent starts it here, so its
		// result can be handed back to the zone later.
		ZoneUserInfoEditActivity edit = start(ZoneUserInfoEditActivity.class, shadowOf(zone).getNextStartedActivityForResult().intent);
		ViewPager labels = edit.findViewById(R.id.zone_label_all);
		// The label pager gets its adapter only once labels arrive, so a non-null adapter means
		// the edit screen is ready.
		AppRunner.waitFor(() -> labels.getAdapter() != null);
		return edit;
	}

	/**
	 * Edits the nick, sex, area, signature and two labels, saves, passes the result back to the
	 * zone, and then checks both the zone and a fresh getUserInfo; the spinner listeners need
	 * PhoneSpinner's selected view.
	 */
	@Config(shadows = PhoneSpinner.class)
	@Test
	public void anEditSavedIsWhatUserDetailReturnsNext() throws Exception {
		AppRunner.register();
		ZoneActivity zone = zone();
		ZoneUserInfoEditActivity edit = edit(zone);
		EditText nick = edit.findViewById(R.id.user_name);
		nick.requestFocus();
		nick.setText("新昵称");
		edit.findViewById(R.id.woman_radio).performClick();
		((Spinner) edit.findViewById(R.id.province_spinner)).setSelection(18);
		// Lets the listener queued by the province selection run before the city is chosen.
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) edit.findViewById(R.id.city_spinner)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) edit.findViewById(R.id.user_signature)).setText("天天唱");
		GridView labels = (GridView) ((ViewPager) edit.findViewById(R.id.zone_label_all)).getChildAt(0);
		// Children 1 and 3 of the first label page; the server must then report them as "夜猫子" and
		// "民谣", in that order.
		labels.getChildAt(1).findViewById(R.id.zone_label).performClick();
		labels.getChildAt(3).findViewById(R.id.zone_label).performClick();
		edit.findViewById(R.id.zone_save_user_info).performClick();
		// The screen finishes only after the save request returns, so this wait covers the round
		// trip.
		AppRunner.waitFor(edit::isFinishing);

		// Hands the edit screen's result code and intent to the zone, as the framework would on
		// return.
		shadowOf(zone).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("新昵称", text(zone, R.id.zone_user_name));
		assertEquals("广东 深圳", text(zone, R.id.zone_user_area));
		User me = RequestManager.getUserInfo(null);
		assertEquals("新昵称", me.getNick());
		// "2" is the sex value stored after woman_radio was tapped.
		assertEquals("2", me.getSex());
		assertEquals("19|2", me.getUser_area());
		assertEquals("天天唱", me.getCharacter_signature());
		List<String> names = new ArrayList<>();
		for (UserDeclaration label : me.getDeclarations()) {
			names.add(label.getDeclaration_name());
		}
		assertEquals(List.of("夜猫子", "民谣"), names);
	}

	@Config(shadows = PhoneSpinner.class)
	@Test
	public void theEditRefusesATakenOrEmptyNickAndAsksBeforeLeavingUnsaved() throws Exception {
		AppRunner.register();
		ZoneActivity zone = zone();
		String nick = text(zone, R.id.zone_user_name);
		ZoneUserInfoEditActivity edit = edit(zone);
		EditText name = edit.findViewById(R.id.user_name);
		name.requestFocus();
		name.setText("老歌友");
		edit.findViewById(R.id.zone_save_user_info).performClick();
		// The server already has "老歌友" as a nick, so the tip asks for another; an empty nick then
		// gets its own tip, and the screen stays open through both.
		AppRunner.waitFor(() -> text(edit, R.id.user_name_tip).equals("昵称相同请换个昵称"));
		name.setText("");
		edit.findViewById(R.id.zone_save_user_info).performClick();
		AppRunner.waitFor(() -> text(edit, R.id.user_name_tip).equals("用户名不能为空"));
		assertFalse(edit.isFinishing());

		// Back with unsaved edits asks "是否保存?"; the negative button leaves without saving, so the
		// screen finishes with RESULT_CANCELED and the server's nick is unchanged.
		edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否保存?", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs what the click left queued on the main looper before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
		assertEquals(nick, RequestManager.getUserInfo(null).getNick());
	}

	/**
	 * An added picture must show in the grid with the url the server lists first. Its long-press
	 * menu item sets it as the avatar in preferences and on the server. Tapping it opens the
	 * gallery at "1/1".
	 */
	@Test
	public void anAddedAlbumPictureIsListedAndSetAsAvatarIsTheProfilesIcon() throws Exception {
		AppRunner.register();
		ZoneActivity zone = zone();
		zone.findViewById(R.id.zone_btn_album).performClick();
		AlbumAcitivty album = start(AlbumAcitivty.class, shadowOf(zone).getNextStartedActivityForResult().intent);
		GridView grid = album.findViewById(R.id.albumgridview);
		album.findViewById(R.id.album_addphoto).performClick();
		pickPicture(album);
		// The count reaches 1 once the upload response is in; idling then lays out the child that
		// is long-pressed below.
		AppRunner.waitFor(() -> grid.getAdapter().getCount() == 1);
		shadowOf(Looper.getMainLooper()).idle();
		String url = ((ImageBean) grid.getAdapter().getItem(0)).getUrl();
		assertEquals(url, RequestManager.myAlbum(null, 1, 21).getCoverList().get(0).getUrl());

		// The long-press is sent straight to the grid's listener, with the first child as the
		// view.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.album_del_cam).performClick();
		AppRunner.waitFor(() -> url.equals(imageUrl()));
		assertEquals(url, RequestManager.getUserInfo(null).getIcon().getUrl());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AlbumGalleryActivity gallery = start(AlbumGalleryActivity.class, shadowOf(album).getNextStartedActivity());
		assertEquals("1/1", text(gallery, R.id.album_currt));
	}

	/** A picture of the phone's, put in the user's album as the album screen uploads one; returns its id. */
	private static String albumPicture(int color) throws Exception {
		// nanoTime in the name gives each call its own file in the image folder.
		File file = new File(ContextApplication.DIR_IMAGE + System.nanoTime() + ".png");
		file.getParentFile().mkdirs();
		picture(file.getPath(), color);
		// The id the server gave the first image in uploadPic's response.
		return RequestManager.uploadPic(file.getPath(), null).getImageList().get(0).getId();
	}

	private static List<String> ids(List<ImageBean> images) {
		List<String> ids = new ArrayList<>();
		for (ImageBean image : images) {
			ids.add(image.getId());
		}
		return ids;
	}

	/**
	 * The grid lists the newest picture first, so the picture uploaded first sits at index 1. It
	 * is long-pressed while a third upload is under way, and delete is picked only after that
	 * upload lands and the grid has three items. The pressed picture must be the one removed, and
	 * the grid's ids must then equal the server's list in order.
	 */
	@Test
	public void aPictureDeletedWhileAnotherUploadsIsTheOneThatGoesFromTheGrid() throws Exception {
		AppRunner.register();
		String first = albumPicture(0xff1565c0);
		albumPicture(0xffc62828);
		ZoneActivity zone = zone();
		zone.findViewById(R.id.zone_btn_album).performClick();
		AlbumAcitivty album = start(AlbumAcitivty.class, shadowOf(zone).getNextStartedActivityForResult().intent);
		GridView grid = album.findViewById(R.id.albumgridview);
		AppRunner.waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals(first, ((ImageBean) grid.getAdapter().getItem(1)).getId());

		album.findViewById(R.id.album_addphoto).performClick();
		pickPicture(album);
		// the upload is on its way when the user long-presses the older picture and picks delete once it lands
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
		Dialog delete = ShadowDialog.getLatestDialog();
		AppRunner.waitFor(() -> grid.getAdapter().getCount() == 3);
		delete.findViewById(R.id.album_del_photo).performClick();
		AppRunner.waitFor(() -> grid.getAdapter().getCount() == 2);
		shadowOf(Looper.getMainLooper()).idle();

		List<String> server = ids(RequestManager.myAlbum(null, 1, 21).getCoverList());
		assertFalse(server.contains(first));
		List<ImageBean> shown = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			shown.add((ImageBean) grid.getAdapter().getItem(i));
		}
		assertEquals(server, ids(shown));
	}

	@Test
	public void aCameraPhotoOnAPhoneWithNoCropperLeavesTheAlbumOpen() throws Exception {
		AppRunner.register();
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "com.android.camera.Camera";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		shadowOf(app).checkActivities(true);
		// Scanner answers the media store's call with a content uri for the file the camera is to
		// write.
		Robolectric.setupContentProvider(Scanner.class, MediaStore.AUTHORITY);
		// The album is started from its own intent, with extra from = "me", rather than through
		// the zone.
		AlbumAcitivty album = start(AlbumAcitivty.class, new Intent(app, AlbumAcitivty.class).putExtra("from", "me"));
		album.findViewById(R.id.album_addphoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.album_cam_cam).performClick();
		Intent capture = shadowOf(album).getNextStartedActivityForResult().intent;
		shadowOf(album).receiveResult(capture, Activity.RESULT_OK, null);
		assertFalse(album.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("activity not found"));
	}

	private static ListView list(Activity screen, int id, int rows) throws Exception {
		ListView list = screen.findViewById(id);
		// the list's head and its "more" footer are rows too
		AppRunner.waitFor(() -> list.getAdapter().getCount() == rows + 2);
		// Lays the rows out, so getChildAt(1) is the first data row after the head.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/**
	 * Each register makes the new user the acting one, so "me" follows "them". AppRunner.as then
	 * acts as them to read their fans, where "me" must appear.
	 */
	@Test
	public void followingAUserListsThemInMyFollowingsAndMeAmongTheirFans() throws Exception {
		Identity them = AppRunner.register();
		Identity me = AppRunner.register();
		ZoneTaActivity theirZone = start(ZoneTaActivity.class, ta(them.getUserData().getId()));
		AppRunner.waitFor(() -> text(theirZone, R.id.zone_title).length() > 0);
		theirZone.findViewById(R.id.zone_follow_ta).performClick();
		// The follow button reads "已关注" once the follow request has succeeded.
		AppRunner.waitFor(() -> text(theirZone, R.id.zone_follow_ta).equals("已关注"));

		ListView following = list(start(ZoneFollowingActivity.class, null), R.id.zone_following_list, 1);
		assertEquals(them.getUserData().getNick(), text(following.getChildAt(1), R.id.zone_user_name));
		AppRunner.as(them);
		ListView fans = list(start(ZoneFollowerActivity.class, null), R.id.zone_follower_list, 1);
		assertEquals(me.getUserData().getNick(), text(fans.getChildAt(1), R.id.zone_user_name));
	}

	/**
	 * The fan posts the comment through addCommend. Acting as the singer, the list shows the song
	 * name, the fan's nick and the text with two leading spaces. The "all" button opens a screen
	 * titled with the song name plus "的评论".
	 */
	@Test
	public void aReceivedCommentIsListed() throws Exception {
		Identity singer = AppRunner.register();
		String work = AppRunner.upload("1", null, "我的歌", "3");
		Identity fan = AppRunner.register();
		assertEquals("0", RequestManager.addCommend(work, "唱得真好").getCode());
		AppRunner.as(singer);
		ZoneCommentActivity comments = start(ZoneCommentActivity.class, null);
		View row = list(comments, R.id.zone_comment_list, 1).getChildAt(1);
		assertEquals("我的歌", text(row, R.id.tv_user_song_name));
		assertEquals(fan.getUserData().getNick(), text(row, R.id.zone_comment_user_text1));
		assertEquals("  唱得真好", text(row, R.id.zone_comment_text1));

		row.findViewById(R.id.zone_comment_all).performClick();
		ZoneCommentAllActivity all = start(ZoneCommentAllActivity.class, shadowOf(comments).getNextStartedActivity());
		assertEquals("我的歌的评论", text(all, R.id.zone_title));
		assertEquals("唱得真好", text(list(all, R.id.zone_comment_list, 1).getChildAt(1), R.id.tv_comment_content));
	}

	/**
	 * Offline, tapping the sent-comments tab must still dismiss the wait dialog that its failed
	 * load opened.
	 */
	@Test
	public void theSentCommentsTabOpensOfflineAndItsWaitCloses() throws Exception {
		AppRunner.offline();
		ZoneCommentActivity comments = start(ZoneCommentActivity.class, null);
		comments.findViewById(R.id.btn_send_comment).performClick();
		AppRunner.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * A second fan follows after the list has loaded. A pull while offline must end with the
	 * header back at "下拉刷新". The next pull, online, must then list the new fan first.
	 */
	@Test
	public void aFailedPullOfTheirFansLeavesTheNextPullFreeToListANewFan() throws Exception {
		Identity them = AppRunner.register();
		AppRunner.register();
		RequestManager.addFoucs(them.getUserData().getId());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoneTaFollowerActivity.class)
				.putExtra("userId", them.getUserData().getId()).putExtra("userName", them.getUserData().getNick());
		ZoneTaFollowerActivity fans = start(ZoneTaFollowerActivity.class, intent);
		ListView list = list(fans, R.id.zone_follower_list, 1);
		Identity newFan = AppRunner.register();
		RequestManager.addFoucs(them.getUserData().getId());

		AppRunner.offline();
		// Drags the list down by 990 and releases, starting a refresh.
		MyListViewTest.pull(list, 990);
		AppRunner.waitFor(() -> text(list, R.id.head_tipsTextView).equals("下拉刷新"));
		AppRunner.online();
		MyListViewTest.pull(list, 990);
		assertEquals(newFan.getUserData().getNick(), text(list(fans, R.id.zone_follower_list, 2).getChildAt(1), R.id.zone_user_name));
	}

	/**
	 * Both users bind qq with their own token and id. The second user's friend list shows the
	 * first, whose follow button reads "已关注" after a tap. That friend must then be first in
	 * taFollow(null, 1, 20).
	 */
	@Test
	public void aQqFriendIsListedAndFollowed() throws Exception {
		Identity friend = AppRunner.register();
		RequestManager.bindSNSUser("qq", "friend-token", "", "friend");
		AppRunner.register();
		RequestManager.bindSNSUser("qq", "my-token", "", "me");
		ZoneQQFriendActivity friends = start(ZoneQQFriendActivity.class, null);
		ListView list = list(friends, R.id.zone_qq_list, 1);
		View row = list.getChildAt(1);
		assertEquals(friend.getUserData().getNick(), text(row, R.id.zone_user_name));
		row.findViewById(R.id.zone_follow_ta).performClick();
		AppRunner.waitFor(() -> text(list.getChildAt(1), R.id.zone_follow_ta).equals("已关注"));
		assertEquals(friend.getUserData().getId(), RequestManager.taFollow(null, 1, 20).getUserList().get(0).getUser().getId());
	}

	/**
	 * Their zone is titled "<nick>的空间", and its song button opens "<nick>的歌曲" listing the uploaded
	 * song. Tapping the row starts a screen with works_id set to that work.
	 */
	@Test
	public void anotherUsersZoneShowsTheirSongs() throws Exception {
		Identity singer = AppRunner.register();
		String work = AppRunner.upload("1", null, "我的歌", "3");
		AppRunner.register();
		ZoneTaActivity theirZone = start(ZoneTaActivity.class, ta(singer.getUserData().getId()));
		String nick = singer.getUserData().getNick();
		AppRunner.waitFor(() -> text(theirZone, R.id.zone_title).equals(nick + "的空间"));
		theirZone.findViewById(R.id.zone_btn_song).performClick();
		ZoneTaSongActivity songs = start(ZoneTaSongActivity.class, shadowOf(theirZone).getNextStartedActivity());
		assertEquals(nick + "的歌曲", text(songs, R.id.zone_title));
		View row = list(songs, R.id.zone_song_list, 1).getChildAt(1);
		assertEquals("我的歌", text(row, R.id.zone_song_name));
		row.performClick();
		assertEquals(work, shadowOf(songs).getNextStartedActivity().getStringExtra("works_id"));
	}

	/**
	 * After the row has drawn its one album picture, setAdapter replaces the adapter with a
	 * one-string list; after layout, the first child must be that string's view.
	 */
	@Test
	public void theirAlbumRowGivenAnotherAdapterShowsOnlyTheNewAdaptersRows() throws Exception {
		Identity singer = AppRunner.register();
		albumPicture(0xff1565c0);
		AppRunner.register();
		ZoneTaActivity theirZone = start(ZoneTaActivity.class, ta(singer.getUserData().getId()));
		HorizontalListView album = theirZone.findViewById(R.id.listview_album);
		AppRunner.waitFor(() -> album.getChildCount() == 1);
		album.setAdapter(new ArrayAdapter<String>(theirZone, android.R.layout.simple_list_item_1, new String[] { "新" }));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("新", ((TextView) album.getChildAt(0)).getText().toString());
	}

	/**
	 * Binding sina must store a token that the server also lists for the user. Binding the old
	 * account with a wrong password must show the error, and the right one must replace the user.
	 */
	@Test
	public void bindingTheOldAccountReplacesTheIdentity() throws Exception {
		AppRunner.register();
		ZoneActivity zone = zone();
		zone.findViewById(R.id.zone_btn_bind).performClick();
		Zone_SNS_Bind_Activity bind = start(Zone_SNS_Bind_Activity.class, shadowOf(zone).getNextStartedActivityForResult().intent);
		bind.findViewById(R.id.zone_sina_bind).performClick();
		AppRunner.waitFor(() -> bind.getSharedPreferences("sina_sns", 0).getString("access_token", "").length() > 1);
		User me = RequestManager.getUserInfo(null);
		assertEquals("sina", me.getBindedUsers().get(0).getSns_name());
		assertEquals(bind.getSharedPreferences("sina_sns", 0).getString("access_token", ""), me.getBindedUsers().get(0).getSns_token());

		bind.findViewById(R.id.zone_old_user_bind).performClick();
		Zone_Bind_OldUser_Activity old = start(Zone_Bind_OldUser_Activity.class, shadowOf(bind).getNextStartedActivity());
		((EditText) old.findViewById(R.id.old_user_name_input)).setText("olduser");
		// The wrong password comes first and must show "用户名或密码错误"; the second bind then succeeds.
		for (String password : new String[] { "wrong", "kmusic123" }) {
			((EditText) old.findViewById(R.id.old_user_pass_input)).setText(password);
			old.findViewById(R.id.bind_btn).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppRunner.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			if ("wrong".equals(password)) {
				assertEquals("用户名或密码错误", text(old, R.id.error_hint));
			}
		}
		assertEquals("olduser", RequestManager.getUserInfo(null).getName());
		List<String> identities = new ArrayList<>();
		for (NameValuePair pair : RequestManager.nameValuePairs) {
			if ("identity".equals(pair.getName())) {
				identities.add(pair.getValue());
			}
		}
		// After the switch, the parameters every request sends must hold exactly one identity
		// pair, equal to the identity now in the default preferences; a pair left from the
		// registered user would make two.
		assertEquals(List.of(PreferenceManager.getDefaultSharedPreferences(old).getString("identity", "")), identities);
	}
}
