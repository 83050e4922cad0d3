/*
 * Wraps each client call to the music service as a static method that returns a parsed model. A
 * typical method checks connectivity through DeviceUtil, copies the shared nameValuePairs into a
 * fresh list and adds a switch value plus its own fields. It then posts to client.php with an
 * action query through HttpUtils and hands the JSON reply to ModelParser. A missing network, and a
 * null or empty reply, both end in a KmusicException. A few read methods also store the raw reply
 * with CacheFileManager under a fixed key and parse that stored copy when the device is offline.
 * File uploads build a byte-keyed map instead of a list and pass it to UploadTool with one range
 * that spans the whole file.
 */
package com.elridex.music.util;

import com.elridex.music.activity.ContextApplication;
import com.elridex.music.exception.KmusicException;
import com.elridex.music.model.AlbumList;
import com.elridex.music.model.CommentInfo;
import com.elridex.music.model.CommentList;
import com.elridex.music.model.DeclarationList;
import com.elridex.music.model.DialogWords;
import com.elridex.music.model.HotUserData;
import com.elridex.music.model.HotWorkData;
import com.elridex.music.model.Identity;
import com.elridex.music.model.ImageList;
import com.elridex.music.model.MessageList;
import com.elridex.music.model.MusicList;
import com.elridex.music.model.MusicTypeList;
import com.elridex.music.model.MyWorkList;
import com.elridex.music.model.NewFeedList;
import com.elridex.music.model.QQRelation;
import com.elridex.music.model.QQUserList;
import com.elridex.music.model.RaceDetail;
import com.elridex.music.model.RaceList;
import com.elridex.music.model.RaceResult;
import com.elridex.music.model.RaceUserList;
import com.elridex.music.model.Resp;
import com.elridex.music.model.SearchTip;
import com.elridex.music.model.Update;
import com.elridex.music.model.UploadResult;
import com.elridex.music.model.User;
import com.elridex.music.model.UserInfo;
import com.elridex.music.model.UserList;
import com.elridex.music.model.WorkDetail;
import com.elridex.music.model.WorkList;
import com.elridex.music.model.WorkShareTip;
import com.elridex.music.model.ZoneCommentList;
import com.elridex.music.model.base.MusicClassInfo;
import com.elridex.music.parser.ModelParser;
import com.elridex.music.util.upload.CustomFileEntity;
import com.elridex.music.util.upload.UploadTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no state besides nameValuePairs. Every method is static and creates its own HttpUtils or
 * UploadTool, so calls never share a connection object and can run one after another in any order.
 */
public class RequestManager {

	/**
	 * Base parameters sent with every request; whatever it holds at call time goes out with each
	 * call. Most methods copy it into a per-call list before adding their own fields, so those
	 * fields never stay behind in it. initDialog posts this list itself. It is public, static and
	 * mutable, so a change here affects every later request. 22 is only an initial capacity, not a
	 * limit.
	 */
	public static List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
			22);

	/**
	 * 我要评论
	 * 
	 * @param worksId
	 * @param content
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static CommentInfo addCommend(String worksId, String content) throws KmusicException, IllegalStateException, IOException {
		// The connectivity check runs before any other work, so an offline call throws the
		// no-network KmusicException and never reaches HttpUtils.
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		// The capacity is a sizing hint only; ArrayList grows past it if the base list is larger,
		// so getting the number wrong changes no behaviour.
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				26);
		// Base pairs go in first and the call's own fields follow. A list keeps every pair, so if
		// a base name is also added below, both entries are posted.
		nameValuePairs_request.addAll(nameValuePairs);
		nameValuePairs_request.add(new BasicNameValuePair("switch", "add"));
		nameValuePairs_request.add(new BasicNameValuePair("works_id", worksId));
		nameValuePairs_request.add(new BasicNameValuePair("content", content));
		// The action in the URL picks the service area, and the switch field picks the operation
		// inside it; here switch add on the commend action posts the comment text for the given
		// work.
		String rspData = httpUtils.requestByPost(
				"http://client.musicservice.example/client.php?action=commend", nameValuePairs_request);
		final CommentInfo mCommentInfo;
		// Null and empty replies both count as a server failure and throw. Any other text goes to
		// the parser, and its result is returned unchanged.
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			// The reply is parsed as CommentInfo rather than the plain Resp that most write calls
			// return.
			mCommentInfo = ModelParser.getObjectfromJson(rspData,
					CommentInfo.class);
		}
		return mCommentInfo;
	}

	/**
	 * 加关注
	 * 
	 * @param targetId
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static Resp addFoucs(String targetId) throws KmusicException,
			IllegalStateException, IOException {
		// Same fail-fast rule as every other networked call: no network means KmusicException
		// before any request is built.
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				25);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch add on the follow action, with target naming the user to follow. delMyFans and
		// delMyFocusUser use the same action and field name with other switch values.
		nameValuePairs_request.add(new BasicNameValuePair("switch", "add"));
		nameValuePairs_request.add(new BasicNameValuePair("target", targetId));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=follow",
				nameValuePairs_request);
		final Resp mResp;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			// Only a generic Resp comes back; the caller must inspect it to learn whether the
			// follow succeeded, since a failure the server reports in JSON does not throw here.
			mResp = ModelParser.getObjectfromJson(rspData, Resp.class);
		}
		return mResp;
	}

	/**
	 * 赞
	 * 
	 * @param worksId
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static Resp addSupport(String worksId) throws KmusicException,
			IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				25);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch addsupport on the works action, with works_id naming the work to support.
		// delWork, getMyWorks and getWorkInfo share this action with other switches.
		nameValuePairs_request.add(new BasicNameValuePair("switch",
				"addsupport"));
		nameValuePairs_request
				.add(new BasicNameValuePair("works_id", worksId));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=works",
				nameValuePairs_request);
		final Resp mResp;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			// A reply that is neither null nor empty is parsed as Resp without further checks on
			// its content.
			mResp = ModelParser.getObjectfromJson(rspData, Resp.class);
		}
		return mResp;
	}

	/**
	 * 自动注册
	 * 
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static Identity autoReg() throws KmusicException,
			IllegalStateException, IOException {
		// autoReg and bindOldUser run the same network check but build their lists by copying pair
		// by pair instead of using addAll.
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				25);
		// Each base pair is rebuilt as a new BasicNameValuePair from its name and value. The
		// posted names and values are the same as with addAll; only the pair objects differ.
		for (NameValuePair pair : nameValuePairs) {
			nameValuePairs_request.add(new BasicNameValuePair(pair.getName(),
					pair.getValue()));
		}
		nameValuePairs_request.add(new BasicNameValuePair("switch", "reg"));
		// The only fields beyond the base parameters are switch reg and type autoreg; no user data
		// is supplied by the caller.
		nameValuePairs_request.add(new BasicNameValuePair("type", "autoreg"));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=user",
				nameValuePairs_request);
		final Identity mIdentity;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			// Parsed as Identity, the same model that bindOldUser, bindSNSUser and unBindSNSUser
			// return.
			mIdentity = ModelParser.getObjectfromJson(rspData, Identity.class);
		}
		return mIdentity;
	}

	/**
	 * 老用户登录
	 * 
	 * @param name
	 * @param pass
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static Identity bindOldUser(String name, String pass)
			throws KmusicException, IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				26);
		// Copies the base pairs the same way as autoReg. The capacity of 26 leaves a hint of room
		// for the four fields added below.
		for (NameValuePair pair : nameValuePairs) {
			nameValuePairs_request.add(new BasicNameValuePair(pair.getName(),
					pair.getValue()));
		}
		// Switch olduser_login on the user action with userdata 1. name and pass are posted as
		// given, with no empty check in this method.
		nameValuePairs_request
				.add(new BasicNameValuePair("switch", "olduser_login"));
		nameValuePairs_request
				.add(new BasicNameValuePair("userdata", "1"));
		nameValuePairs_request.add(new BasicNameValuePair("name", name));
		nameValuePairs_request.add(new BasicNameValuePair("pass", pass));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=user",
				nameValuePairs_request);
		final Identity mIdentity;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			// The reply is parsed as Identity just like the auto-registration reply, so callers
			// can treat both login paths alike.
			mIdentity = ModelParser.getObjectfromJson(rspData, Identity.class);
		}
		return mIdentity;
	}

	/**
	 * 绑定SNS用户
	 * 
	 * @param snsName
	 * @param snsToken
	 * @param snsExpireTimestamp
	 * @param snsId
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static Identity bindSNSUser(String snsName, String snsToken,
			String snsExpireTimestamp, String snsId) throws KmusicException,
			IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		// Starts as null so that a null snsName or snsToken returns null without sending anything.
		// The network check above still runs first, so offline always throws, even with null
		// arguments.
		Identity mIdentity = null;
		if (snsName != null && snsToken != null) {
			HttpUtils httpUtils = new HttpUtils();
			final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
					27);
			nameValuePairs_request.addAll(nameValuePairs);
			// Switch bindsns with userdata 1; sns_name and sns_token are always sent once the
			// guard has passed.
			nameValuePairs_request.add(new BasicNameValuePair("switch",
					"bindsns"));
			nameValuePairs_request.add(new BasicNameValuePair("userdata",
					"1"));

			nameValuePairs_request
					.add(new BasicNameValuePair("sns_name", snsName));
			nameValuePairs_request
					.add(new BasicNameValuePair("sns_token", snsToken));
			// The expiry timestamp is optional: null or empty leaves the field out rather than
			// posting an empty value.
			if (snsExpireTimestamp != null && !"".equals(snsExpireTimestamp))
				nameValuePairs_request.add(new BasicNameValuePair(
						"sns_expire_timestamp", snsExpireTimestamp));
			// sns_id follows the same rule as the timestamp and is sent only when non-empty.
			if (snsId != null && !"".equals(snsId))
				nameValuePairs_request.add(new BasicNameValuePair("sns_id",
						snsId));
			String rspData = httpUtils.requestByPost(
					"http://client.musicservice.example/client.php?action=user", nameValuePairs_request);

			// Inside the guarded block an empty reply still throws, so null is returned only when
			// the guard skipped the request.
			if (rspData == null || "".equals(rspData)) {
				throw new KmusicException("服务器获取数据异常");
			} else {
				mIdentity = ModelParser.getObjectfromJson(rspData,
						Identity.class);
			}
		}
		return mIdentity;
	}

	/**
	 * 查询QQ
	 * 
	 * @param friendId
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static QQRelation checkQQ(String friendId) throws KmusicException,
			IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				25);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch check_qq_friend with friend_id on the user action; the reply becomes a
		// QQRelation.
		nameValuePairs_request.add(new BasicNameValuePair("switch",
				"check_qq_friend"));
		nameValuePairs_request.add(new BasicNameValuePair("friend_id", friendId));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=user",
				nameValuePairs_request);
		final QQRelation mQQRelation;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mQQRelation = ModelParser.getObjectfromJson(rspData,
					QQRelation.class);
		}
		return mQQRelation;
	}

	/**
	 * 检查是否重名
	 * 
	 * @param nick
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws KmusicException
	 */
	public static Resp checkUser(String nick) throws KmusicException,
			IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				25);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch check_nick sends the nickname to test on the user action; the answer comes back
		// only as a Resp.
		nameValuePairs_request.add(new BasicNameValuePair("switch",
				"check_nick"));
		nameValuePairs_request.add(new BasicNameValuePair("nick", nick));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=user",
				nameValuePairs_request);
		final Resp mResp;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mResp = ModelParser.getObjectfromJson(rspData, Resp.class);
		}
		return mResp;
	}

	/**
	 * 删除相册图片
	 * 
	 * @param imgId
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static Resp delAlbumPic(String imgId) throws KmusicException,
			IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				25);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch del on the album action with imgid. delWork uses the same switch name on the
		// works action, so the URL alone decides what kind of item is removed.
		nameValuePairs_request.add(new BasicNameValuePair("switch", "del"));
		nameValuePairs_request.add(new BasicNameValuePair("imgid", imgId));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=album",
				nameValuePairs_request);
		final Resp mResp;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mResp = ModelParser.getObjectfromJson(rspData, Resp.class);
		}
		return mResp;
	}

	/**
	 * 删除我的评论
	 * 
	 * @param commendId
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws KmusicException
	 */
	public static Resp delCommend(String commendId) throws KmusicException,
			IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				25);
		nameValuePairs_request.addAll(nameValuePairs);
		// delmycommend and delmyworkscommend both send commend_id on the commend action; the
		// switch value is the only difference between the two requests.
		nameValuePairs_request.add(new BasicNameValuePair("switch",
				"delmycommend"));
		nameValuePairs_request.add(new BasicNameValuePair("commend_id",
				commendId));
		String rspData = httpUtils.requestByPost(
				"http://client.musicservice.example/client.php?action=commend", nameValuePairs_request);
		final Resp mResp;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mResp = ModelParser.getObjectfromJson(rspData, Resp.class);
		}
		return mResp;
	}

	/**
	 * 删除关注我的人
	 * 
	 * @param targetId
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws KmusicException
	 */
	public static Resp delMyFans(String targetId) throws KmusicException,
			IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				25);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch delfollowme on the follow action with target; the same field name as addFoucs and
		// delMyFocusUser, so only the switch tells the operations apart.
		nameValuePairs_request.add(new BasicNameValuePair("switch",
				"delfollowme"));
		nameValuePairs_request.add(new BasicNameValuePair("target", targetId));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=follow",
				nameValuePairs_request);
		final Resp mResp;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mResp = ModelParser.getObjectfromJson(rspData, Resp.class);
		}
		return mResp;
	}


	/**
	 * 删除我关注的人
	 * 
	 * @param targetId
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws KmusicException
	 */
	public static Resp delMyFocusUser(String targetId) throws KmusicException,
			IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				25);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch delmyfollow with target on the follow action; a Resp is returned whether or not
		// the server removed anything.
		nameValuePairs_request
				.add(new BasicNameValuePair("switch", "delmyfollow"));
		nameValuePairs_request.add(new BasicNameValuePair("target", targetId));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=follow",
				nameValuePairs_request);
		final Resp mResp;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mResp = ModelParser.getObjectfromJson(rspData, Resp.class);
		}
		return mResp;
	}

	/**
	 * 删除评论我的作品
	 * 
	 * @param commendId
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws KmusicException
	 */
	public static Resp delMyWorkCommend(String commendId)
			throws KmusicException, IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				25);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch delmyworkscommend with commend_id; otherwise built the same way as delCommend.
		nameValuePairs_request.add(new BasicNameValuePair("switch",
				"delmyworkscommend"));
		nameValuePairs_request.add(new BasicNameValuePair("commend_id",
				commendId));
		String rspData = httpUtils.requestByPost(
				"http://client.musicservice.example/client.php?action=commend", nameValuePairs_request);
		final Resp mResp;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mResp = ModelParser.getObjectfromJson(rspData, Resp.class);
		}
		return mResp;
	}

	/**
	 * 删除作品
	 * 
	 * @param worksId
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws KmusicException
	 */
	public static Resp delWork(String worksId) throws KmusicException,
			IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				25);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch del with works_id on the works action.
		nameValuePairs_request.add(new BasicNameValuePair("switch", "del"));
		nameValuePairs_request
				.add(new BasicNameValuePair("works_id", worksId));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=works",
				nameValuePairs_request);
		final Resp mResp;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mResp = ModelParser.getObjectfromJson(rspData, Resp.class);
		}
		return mResp;
	}

	/**
	 * 意见反馈
	 * 
	 * @param content
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws KmusicException
	 */
	public static Resp feedBack(String content) throws KmusicException,
			IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				25);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch add on the feedback action carries the text in content, the same field name
		// addCommend uses on the commend action.
		nameValuePairs_request.add(new BasicNameValuePair("switch", "add"));
		nameValuePairs_request.add(new BasicNameValuePair("content", content));
		String rspData = httpUtils.requestByPost(
				"http://client.musicservice.example/client.php?action=feedback", nameValuePairs_request);
		final Resp mResp;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mResp = ModelParser.getObjectfromJson(rspData, Resp.class);
		}
		return mResp;
	}

	/**
	 * 获取评论一个作品收到的所有评论
	 * 
	 * @param worksId
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static CommentList getCommendList(String worksId, int page, int limit)
			throws KmusicException, IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				26);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch list on the commend action with works_id and userdata 1. page and limit are sent
		// as decimal text, so page 2 with limit 20 posts "2" and "20".
		nameValuePairs_request.add(new BasicNameValuePair("switch", "list"));
		nameValuePairs_request
				.add(new BasicNameValuePair("works_id", worksId));
		nameValuePairs_request
				.add(new BasicNameValuePair("userdata", "1"));
		nameValuePairs_request.add(new BasicNameValuePair("page", String
				.valueOf(page)));
		nameValuePairs_request.add(new BasicNameValuePair("limit", String
				.valueOf(limit)));
		String rspData = httpUtils.requestByPost(
				"http://client.musicservice.example/client.php?action=commend", nameValuePairs_request);
		final CommentList mCommentList;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mCommentList = ModelParser.getObjectfromJson(rspData,
					CommentList.class);
		}
		return mCommentList;
	}

	/**
	 * 热门用户
	 * 
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static HotUserData getHotUser() throws KmusicException,
			IllegalStateException, IOException {
		// Assigned exactly once in one of the two branches below and then returned.
		final HotUserData mHotUserData;
		// Offline, the last reply stored under the key getHotUser is parsed instead. Only when no
		// stored copy exists does the no-network exception reach the caller.
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			mHotUserData = CacheFileManager.getLocalfromCacheJson(
					"getHotUser", HotUserData.class);
			if (mHotUserData == null) {
				throw new KmusicException("网络没有设置，请设置网络");
			}
		} else {
			HttpUtils httpUtils = new HttpUtils();
			final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
					25);
			nameValuePairs_request.addAll(nameValuePairs);
			// Switch index with userdata 1 on the hot_user action.
			nameValuePairs_request.add(new BasicNameValuePair("switch", "index"));
			nameValuePairs_request.add(new BasicNameValuePair("userdata",
					"1"));
			String rspData = httpUtils.requestByPost(
					"http://client.musicservice.example/client.php?action=hot_user", nameValuePairs_request);
			if (rspData == null || "".equals(rspData)) {
				throw new KmusicException("服务器获取数据异常");
			} else {
				// The raw JSON is written before it is parsed, so the cache holds the server text
				// exactly as received, and a reply that then fails to parse has already replaced
				// the previous copy.
				CacheFileManager.write(rspData, "getHotUser");
				mHotUserData = ModelParser.getObjectfromJson(rspData,
						HotUserData.class);
			}
		}
		return mHotUserData;
	}

	/**
	 * @param rankTypeId
	 * @param page
	 * @param limit
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static HotUserData getHotUserListById(String rankTypeId, int page,
			int limit) throws KmusicException, IllegalStateException,
			IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				28);
		nameValuePairs_request.addAll(nameValuePairs);
		// Unlike getHotUser, this paged list is never cached, so it always needs the network.
		// rank_type_id is passed through unchecked.
		nameValuePairs_request.add(new BasicNameValuePair("switch", "list"));
		nameValuePairs_request.add(new BasicNameValuePair("userdata",
				"1"));

		nameValuePairs_request.add(new BasicNameValuePair("rank_type_id",
				rankTypeId));
		// limit is added before page here; the order matters to the list only, since each is a
		// separate named field.
		nameValuePairs_request.add(new BasicNameValuePair("limit", String
				.valueOf(limit)));
		nameValuePairs_request.add(new BasicNameValuePair("page", String
				.valueOf(page)));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=hot_user",
				nameValuePairs_request);

		final HotUserData mHotUserData;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mHotUserData = ModelParser.getObjectfromJson(rspData,
					HotUserData.class);
		}
		return mHotUserData;
	}

	/**
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static HotWorkData getHotWork() throws KmusicException, IllegalStateException, IOException {
		// Follows the same cache pattern as getHotUser under the key getHotWork.
		final HotWorkData mHotWorkData;
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			mHotWorkData = CacheFileManager.getLocalfromCacheJson(
					"getHotWork", HotWorkData.class);
			if (mHotWorkData == null) {
				throw new KmusicException("网络没有设置，请设置网络");
			}
		} else {
			HttpUtils httpUtils = new HttpUtils();
			final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
					24);
			nameValuePairs_request.addAll(nameValuePairs);
			// Only switch index is sent; unlike getHotUser there is no userdata field.
			nameValuePairs_request.add(new BasicNameValuePair("switch", "index"));

			String rspData = httpUtils.requestByPost(
					"http://client.musicservice.example/client.php?action=hot_works", nameValuePairs_request);

			if (rspData == null || "".equals(rspData)) {
				throw new KmusicException("服务器获取数据异常");
			} else {
				// Caching happens only on the online path. A later offline call reads this exact
				// text back through getLocalfromCacheJson.
				CacheFileManager.write(rspData, "getHotWork");
				mHotWorkData = ModelParser.getObjectfromJson(rspData,
						HotWorkData.class);
			}
		}
		return mHotWorkData;
	}

	/**
	 * @param rankTypeId
	 * @param page
	 * @param limit
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static HotWorkData getHotWorkListById(String rankTypeId, int page,
			int limit) throws KmusicException, IllegalStateException,
			IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				27);
		nameValuePairs_request.addAll(nameValuePairs);
		// Paged hot works by rank type on the hot_works action; never cached, so offline always
		// throws.
		nameValuePairs_request.add(new BasicNameValuePair("switch", "list"));
		nameValuePairs_request.add(new BasicNameValuePair("rank_type_id",
				rankTypeId));
		nameValuePairs_request.add(new BasicNameValuePair("limit", String
				.valueOf(limit)));
		nameValuePairs_request.add(new BasicNameValuePair("page", String
				.valueOf(page)));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=hot_works",
				nameValuePairs_request);

		final HotWorkData mHotWorkData;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mHotWorkData = ModelParser.getObjectfromJson(rspData,
					HotWorkData.class);
		}
		return mHotWorkData;
	}

	/**
	 * 大赛--查看评委评论
	 * 
	 * @param raceId
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws KmusicException
	 */
	public static CommentList getJudgeComment(String raceId)
			throws KmusicException, IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				25);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch comment_list with race_id on the race action. The reply reuses CommentList, the
		// same model getCommendList returns for work comments.
		nameValuePairs_request
				.add(new BasicNameValuePair("switch", "comment_list"));
		nameValuePairs_request.add(new BasicNameValuePair("race_id", raceId));

		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=race",
				nameValuePairs_request);
		final CommentList mCommentList;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mCommentList = ModelParser.getObjectfromJson(rspData,
					CommentList.class);
		}
		return mCommentList;
	}

	/**
	 * 消息中心查询
	 * 
	 * @param flag
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static MessageList getMessage(String flag) throws KmusicException,
			IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				24);
		nameValuePairs_request.addAll(nameValuePairs);
		// flag is optional: null or empty sends only the base parameters to the getmsg action,
		// with no switch field at all.
		if (flag != null && !"".equals(flag)) {
			nameValuePairs_request.add(new BasicNameValuePair("flag", flag));
		}
		String rspData = httpUtils.requestByPost(
				"http://client.musicservice.example/client.php?action=getmsg", nameValuePairs_request);
		final MessageList mMessageList;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mMessageList = ModelParser.getObjectfromJson(rspData,
					MessageList.class);
		}
		return mMessageList;
	}

	/**
	 * 查询自己的作品
	 * 
	 * @param page
	 * @param limit
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static MyWorkList getMyWorks(int page, int limit)
			throws KmusicException, IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				26);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch listmyworks on the works action. No user id is sent, so the list is for whoever
		// the base parameters identify.
		nameValuePairs_request.add(new BasicNameValuePair("switch",
				"listmyworks"));
		nameValuePairs_request.add(new BasicNameValuePair("page", String
				.valueOf(page)));
		nameValuePairs_request.add(new BasicNameValuePair("limit", String
				.valueOf(limit)));
		String rspData = httpUtils.requestByPost(
				"http://client.musicservice.example/client.php?action=works", nameValuePairs_request);
		final MyWorkList mMyWorkList;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mMyWorkList = ModelParser
					.getObjectfromJson(rspData, MyWorkList.class);
		}
		return mMyWorkList;
	}

	/**
	 * 获取比赛动态
	 * 
	 * @param raceId
	 * @param page
	 * @param limit
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static NewFeedList getNewFeeds(String raceId, int page, int limit)
			throws KmusicException, IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				27);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch news_list with race_id, page and limit on the race action; the reply becomes a
		// NewFeedList.
		nameValuePairs_request
				.add(new BasicNameValuePair("switch", "news_list"));
		nameValuePairs_request.add(new BasicNameValuePair("race_id", raceId));
		nameValuePairs_request.add(new BasicNameValuePair("page", String
				.valueOf(page)));
		nameValuePairs_request.add(new BasicNameValuePair("limit", String
				.valueOf(limit)));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=race",
				nameValuePairs_request);

		final NewFeedList mNewFeedList;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mNewFeedList = ModelParser.getObjectfromJson(rspData,
					NewFeedList.class);
		}
		return mNewFeedList;
	}

	/**
	 * 其他用户作品列表查询
	 * 
	 * @param worksId
	 * @param musicId
	 * @param page
	 * @param limit
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static WorkList getOhterUserWorks(String worksId, String musicId,
			int page, int limit) throws KmusicException, IllegalStateException,
			IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				27);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch otheruserlist sends works_id and music_id unconditionally, so a null id is posted
		// as a pair with a null value rather than left out.
		nameValuePairs_request.add(new BasicNameValuePair("switch",
				"otheruserlist"));
		nameValuePairs_request.add(new BasicNameValuePair("works_id", worksId));
		nameValuePairs_request.add(new BasicNameValuePair("music_id", musicId));

		nameValuePairs_request.add(new BasicNameValuePair("page", String
				.valueOf(page)));
		nameValuePairs_request.add(new BasicNameValuePair("limit", String
				.valueOf(limit)));
		String rspData = httpUtils.requestByPost(
				"http://client.musicservice.example/client.php?action=works", nameValuePairs_request);

		final WorkList mWorkList;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mWorkList = ModelParser.getObjectfromJson(rspData, WorkList.class);
		}
		return mWorkList;
	}

	/**
	 * 获取QQ好友列表
	 * 
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static QQUserList getQQFriends(int page, int limit)
			throws KmusicException, IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				24);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch get_qq_friend on the user action; the request carries nothing beyond the base
		// parameters and the switch.
		nameValuePairs_request.add(new BasicNameValuePair("switch",
				"get_qq_friend"));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=user",
				nameValuePairs_request);
		final QQUserList mQQUserList;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mQQUserList = ModelParser.getObjectfromJson(rspData,
					QQUserList.class);
		}
		return mQQUserList;
	}

	/**
	 * 歌曲列表查询--获取一个大赛所有歌曲
	 * 
	 * @param raceId
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static MusicList getRacMusicsList(String raceId)
			throws KmusicException, IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				25);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch music_list with race_id on the race action, returning the songs as a MusicList,
		// the same model as the search calls.
		nameValuePairs_request.add(new BasicNameValuePair("switch",
				"music_list"));
		nameValuePairs_request.add(new BasicNameValuePair("race_id", raceId));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=race",
				nameValuePairs_request);

		final MusicList mMusicList;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mMusicList = ModelParser
					.getObjectfromJson(rspData, MusicList.class);
		}
		return mMusicList;
	}

	/**
	 * 大赛详情
	 * 
	 * @param raceId
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static RaceDetail getRaceDetail(String raceId)
			throws KmusicException, IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				25);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch detail with race_id. getUserInfo uses the same switch name on the user action, so
		// the URL decides which detail is returned.
		nameValuePairs_request.add(new BasicNameValuePair("switch", "detail"));
		nameValuePairs_request.add(new BasicNameValuePair("race_id", raceId));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=race",
				nameValuePairs_request);
		final RaceDetail mRaceDetail;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mRaceDetail = ModelParser.getObjectfromJson(rspData,
					RaceDetail.class);
		}
		return mRaceDetail;
	}

	/**
	 * 大赛汇总
	 * 
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static RaceList getRaceMain() throws KmusicException, IllegalStateException, IOException {
		// Uses the cache key getRaceMain; myRace stores the same RaceList model under a separate
		// key, so the two lists never overwrite each other.
		final RaceList mRaceList;
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			mRaceList = CacheFileManager.getLocalfromCacheJson("getRaceMain", RaceList.class);
			if (mRaceList == null) {
				throw new KmusicException("网络没有设置，请设置网络");
			}
		} else {
			HttpUtils httpUtils = new HttpUtils();
			final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(24);
			nameValuePairs_request.addAll(nameValuePairs);
			// Switch list with no other fields; every race list comes back in one reply, with no
			// paging fields.
			nameValuePairs_request.add(new BasicNameValuePair("switch", "list"));
			String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=race", nameValuePairs_request);

			if (rspData == null || "".equals(rspData)) {
				throw new KmusicException("服务器获取数据异常");
			} else {
				// Written to the cache before parsing, the same order as the other cached reads.
				CacheFileManager.write(rspData, "getRaceMain");
				mRaceList = ModelParser.getObjectfromJson(rspData, RaceList.class);
			}
		}
		return mRaceList;
	}

	/**
	 * 大赛结果
	 * 
	 * @param raceId
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static RaceResult getRaceResult(String raceId)
			throws KmusicException, IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				25);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch result with race_id on the race action; not cached, so offline throws.
		nameValuePairs_request.add(new BasicNameValuePair("switch", "result"));
		nameValuePairs_request.add(new BasicNameValuePair("race_id", raceId));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=race",
				nameValuePairs_request);
		final RaceResult mRaceResult;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mRaceResult = ModelParser.getObjectfromJson(rspData,
					RaceResult.class);
		}
		return mRaceResult;
	}

	/**
	 * 获取大赛下的用户列表
	 * 
	 * @param raceId
	 * @param type
	 * @param page
	 * @param limit
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static RaceUserList getRaceUserList(String raceId, String type,
			int page, int limit) throws KmusicException,
			IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				28);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch user_list with race_id and type. type is passed through as given, and its meaning
		// is left to the server.
		nameValuePairs_request.add(new BasicNameValuePair("switch", "user_list"));
		nameValuePairs_request.add(new BasicNameValuePair("race_id", raceId));
		nameValuePairs_request.add(new BasicNameValuePair("type", type));
		nameValuePairs_request.add(new BasicNameValuePair("limit", String
				.valueOf(limit)));
		nameValuePairs_request.add(new BasicNameValuePair("page", String
				.valueOf(page)));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=race",
				nameValuePairs_request);
		final RaceUserList mRaceUserList;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mRaceUserList = ModelParser.getObjectfromJson(rspData,
					RaceUserList.class);
		}
		return mRaceUserList;
	}

	/**
	 * 大赛下的用户的详细列表
	 * 
	 * @param raceId
	 * @param userId
	 * @param page
	 * @param limit
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static WorkList getRaceUserWorksList(String raceId, String userId,
			int page, int limit) throws KmusicException,
			IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				28);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch works_list with race_id and user_id, paged like the other lists. The reply reuses
		// WorkList, the same model as getWorks.
		nameValuePairs_request
				.add(new BasicNameValuePair("switch", "works_list"));
		nameValuePairs_request.add(new BasicNameValuePair("race_id", raceId));
		nameValuePairs_request.add(new BasicNameValuePair("user_id", userId));

		nameValuePairs_request.add(new BasicNameValuePair("limit", String
				.valueOf(limit)));
		nameValuePairs_request.add(new BasicNameValuePair("page", String
				.valueOf(page)));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=race",
				nameValuePairs_request);
		final WorkList mWorkList;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mWorkList = ModelParser.getObjectfromJson(rspData, WorkList.class);
		}
		return mWorkList;
	}

	/**
	 * 歌手作品列表
	 * 
	 * @param singerId
	 * @param page
	 * @param limit
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static MusicList getSingerMusicList(String singerId, String page,
			String limit) throws KmusicException, IllegalStateException,
			IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				27);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch searchbysinger with singer_id on the search action.
		nameValuePairs_request.add(new BasicNameValuePair("switch",
				"searchbysinger"));
		nameValuePairs_request
				.add(new BasicNameValuePair("singer_id", singerId));

		// page and limit are already strings here. String.valueOf on a null String gives the text
		// null, so a null page is posted as "null" rather than left out.
		nameValuePairs_request.add(new BasicNameValuePair("page", String.valueOf(page)));
		nameValuePairs_request.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		String rspData = httpUtils.requestByPost(
				"http://client.musicservice.example/client.php?action=search", nameValuePairs_request);
		final MusicList mMusicList;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mMusicList = ModelParser
					.getObjectfromJson(rspData, MusicList.class);
		}
		return mMusicList;
	}

	/**
	 * 用户详情，userId 为空时查询自己，无网络时读取自己的缓存
	 */
	public static User getUserInfo(String userId) throws KmusicException,
			IllegalStateException, IOException {
		// mUserInfo holds the parsed wrapper; user is what the caller receives and stays null if
		// no wrapper was obtained.
		UserInfo mUserInfo;
		User user=null;
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			// Offline, only a request for the own profile, meaning a null or empty userId, can be
			// answered. It reads the copy stored under getUserInfo; another user's profile always
			// throws.
			if(userId==null||"".equals(userId)){
				mUserInfo = CacheFileManager.getLocalfromCacheJson(
						"getUserInfo", UserInfo.class);
				if (mUserInfo != null) {
					// A fresh User is made first so that a non-zero code still yields an object
					// carrying the server's code and error message.
					user=new User();
					// Code "0", after trimming surrounding spaces, is the only value that takes
					// the embedded user and copies the I_followed flag onto it. For example, " 0 "
					// passes, while "1" keeps the empty User.
					if (mUserInfo.getCode() != null
							&& "0".equals(mUserInfo
									.getCode().trim())) {
						user = mUserInfo.getmUser();
						user.setI_followed(mUserInfo.getI_followed());
					}
					// Code and error message are copied in both cases, so callers can always read
					// the outcome from the returned User.
					user.setCode(mUserInfo.getCode());
					user.setError_msg(mUserInfo.getError_msg());
				}
				
				// A null user here means no cached copy could be read, which is reported as the
				// no-network case.
				if (user == null) {
					throw new KmusicException("网络没有设置，请设置网络");
				}else{
					return user;
				}
				
			}else{
				throw new KmusicException("网络没有设置，请设置网络");
			}
			
		} else {

			HttpUtils httpUtils = new HttpUtils();
			final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
					25);
			nameValuePairs_request.addAll(nameValuePairs);
			// Switch detail on the user action. user_id is added only when given, so an empty
			// userId asks for the own profile.
			nameValuePairs_request.add(new BasicNameValuePair("switch",
					"detail"));
			if (userId != null && !"".equals(userId)) {
				nameValuePairs_request.add(new BasicNameValuePair("user_id",
						userId));
			}
			String rspData = httpUtils.requestByPost(
					"http://client.musicservice.example/client.php?action=user", nameValuePairs_request);
			if (rspData == null || "".equals(rspData)) {
				throw new KmusicException("服务器获取数据异常");
			} else {
				// Only the own profile is cached, and under one key, so looking at another user
				// never overwrites the copy the offline branch reads.
				if (userId == null || "".equals(userId)) {
					CacheFileManager.write(rspData, "getUserInfo");
				}
				mUserInfo = ModelParser.getObjectfromJson(rspData,
						UserInfo.class);
			}

			// The same code check as the offline branch, so online and cached results have the
			// same shape. A null parse result leaves user null, and null is returned.
			if (mUserInfo != null) {
				user=new User();
				if (mUserInfo.getCode() != null
						&& "0".equals(mUserInfo
								.getCode().trim())) {
					user = mUserInfo.getmUser();
					user.setI_followed(mUserInfo.getI_followed());
				}
				user.setCode(mUserInfo.getCode());
				user.setError_msg(mUserInfo.getError_msg());
			}

		}

		return user;

	}

	/**
	 * 作品详情
	 * 
	 * @param worksId
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static WorkDetail getWorkInfo(String worksId)
			throws KmusicException, IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				26);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch getbyid with userdata 1 and works_id on the works action.
		nameValuePairs_request.add(new BasicNameValuePair("switch", "getbyid"));
		nameValuePairs_request
				.add(new BasicNameValuePair("userdata", "1"));
		nameValuePairs_request
				.add(new BasicNameValuePair("works_id", worksId));
		String rspData = httpUtils.requestByPost(
				"http://client.musicservice.example/client.php?action=works", nameValuePairs_request);
		final WorkDetail mWorkDetail;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mWorkDetail = ModelParser.getObjectfromJson(rspData,
					WorkDetail.class);
		}
		return mWorkDetail;
	}

	/**
	 * 作品列表
	 * 
	 * @param userId
	 * @param page
	 * @param limit
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static WorkList getWorks(String userId, int page, int limit)
			throws KmusicException, IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				27);
		nameValuePairs_request.addAll(nameValuePairs);
		nameValuePairs_request.add(new BasicNameValuePair("switch", "list"));
		// target is added only when userId is non-empty; otherwise the list request carries no
		// target field.
		if (userId != null && !"".equals(userId)) {
			nameValuePairs_request.add(new BasicNameValuePair("target", userId));
		}
		nameValuePairs_request
				.add(new BasicNameValuePair("userdata", "1"));
		nameValuePairs_request.add(new BasicNameValuePair("page", String
				.valueOf(page)));
		nameValuePairs_request.add(new BasicNameValuePair("limit", String
				.valueOf(limit)));
		String rspData = httpUtils.requestByPost(
				"http://client.musicservice.example/client.php?action=works", nameValuePairs_request);
		final WorkList mWorkList;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mWorkList = ModelParser.getObjectfromJson(rspData, WorkList.class);
		}
		return mWorkList;
	}

	/**
	 * 初始化对话框
	 * 
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static DialogWords initDialog() throws KmusicException,
			IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		// The shared base list is posted directly, not a copy. No switch field is sent, so the
		// init action is chosen by the URL alone.
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=init",
				nameValuePairs);
		final DialogWords mDialogWords;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mDialogWords = ModelParser.getObjectfromJson(rspData,
					DialogWords.class);
		}
		return mDialogWords;
	}

	/**
	 * 参加比赛
	 * 
	 * @param raceId
	 * @param worksId
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static Resp joinMySong(String raceId, String worksId)
			throws KmusicException, IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				26);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch join_in sends race_id and works_id together on the race action.
		nameValuePairs_request.add(new BasicNameValuePair("switch", "join_in"));
		nameValuePairs_request.add(new BasicNameValuePair("race_id", raceId));
		nameValuePairs_request
				.add(new BasicNameValuePair("works_id", worksId));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=race",
				nameValuePairs_request);
		final Resp mResp;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mResp = ModelParser.getObjectfromJson(rspData, Resp.class);
		}
		return mResp;
	}

	/**
	 * 获取标签列表
	 * 
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static DeclarationList listLables() throws KmusicException,
			IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				24);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch list_declaration on the user action, returning the labels as a DeclarationList.
		nameValuePairs_request.add(new BasicNameValuePair("switch",
				"list_declaration"));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=user",
				nameValuePairs_request);
		final DeclarationList mDeclarationList;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mDeclarationList = ModelParser.getObjectfromJson(rspData,
					DeclarationList.class);
		}
		return mDeclarationList;
	}

	/**
	 * 为自己得作品加图片
	 * 
	 * @param worksId
	 * @param filePath
	 * @return
	 */
	public static Resp loadPic(String worksId, String filePath,
			CustomFileEntity.ProgressListener progressListener) throws KmusicException,
			IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		// Upload calls collect parameters as byte arrays for UploadTool. byte[] keys use identity
		// equality, so each put adds a new entry even when the name matches one already present.
		Map<byte[], byte[]> postParams_byte = new HashMap<byte[], byte[]>();
		// Keys go through StringUtil.trans and values through StringUtil.encode before they reach
		// the upload body.
		postParams_byte.put(StringUtil.trans("switch"),
				StringUtil.encode("addworksimg"));
		long fileSize;
		long x_range_filesize;
		if (filePath != null) {
			// The extension is everything after the last dot; for /sdcard/pic.jpg that is jpg. A
			// path with no dot gives index -1 plus 1, so the whole path is sent.
			String x_filenameextence_md5=filePath.substring(filePath.lastIndexOf(".")+1);
			
			// File.length returns 0 for a missing file, so a wrong path still reaches the upload
			// with a zero size rather than throwing here.
			fileSize = new File(filePath).length();
			long last_size = fileSize;
			// The single range covers the whole file. For a 2048-byte file, the fields are from 0,
			// end 2048 and filesize 2048.
			long x_range_end = last_size;
			x_range_filesize = fileSize;
			postParams_byte.put(StringUtil.trans("x_range_from"),
					StringUtil.encode("0"));
			postParams_byte.put(StringUtil.trans("x_range_end"),
					StringUtil.encode(String.valueOf(x_range_end)));
			postParams_byte.put(StringUtil.trans("x_range_filesize"),
					StringUtil.encode(String.valueOf(x_range_filesize)));
			// The name hash comes from deviceInfo, an underscore and the path, so the same path on
			// the same device always gives the same value.
			postParams_byte.put(StringUtil.trans("x_filename_md5"),
					StringUtil.encode(Md5Util.getMD5Str(ContextApplication.deviceInfo+"_"+filePath)));
			postParams_byte.put(StringUtil.trans("x_filenameextence_md5"),
					StringUtil.encode(x_filenameextence_md5));//后缀解析
			postParams_byte.put(StringUtil.trans("x_action"),
					StringUtil.encode("uploadfile"));
		} else {
			// A null path is rejected before any upload object is created.
			throw new KmusicException("上传文件不存在");
		}
		// works_id is added after the range fields and before the base parameters.
		postParams_byte.put(StringUtil.trans("works_id"), StringUtil.encode(worksId));
		for (NameValuePair pair : nameValuePairs) {
			postParams_byte.put(StringUtil.trans(pair.getName()),
					StringUtil.encode(pair.getValue()));
		}
		UploadTool uploadTool = new UploadTool();
		// from is always 0 here; together with fileSize it tells UploadTool to send the file in
		// one piece.
		long from = 0;
		String rspData = uploadTool.post("http://client.musicservice.example/client.php?action=works",
				filePath, postParams_byte, from, fileSize, x_range_filesize,
				progressListener);
		final UploadResult mUploadResult;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mUploadResult = ModelParser.getObjectfromJson(rspData,
					UploadResult.class);
		}
		// The UploadResult is returned as Resp, which compiles only because UploadResult is
		// assignable to Resp; callers that need the upload fields must cast.
		return mUploadResult;
	}


	/**
	 * 本地歌曲信息，page 为 "0" 时优先使用缓存
	 */
	public static MusicList localMusic(String musics,String page) throws KmusicException,
			IllegalStateException, IOException {
		MusicList mMusicList;
		// Offline, the copy stored under localMusic is used whatever page or musics value is
		// passed; with no copy, the no-network exception is thrown.
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			mMusicList = CacheFileManager.getLocalfromCacheJson(
					"localMusic", MusicList.class);
			if (mMusicList == null) {
				throw new KmusicException("网络没有设置，请设置网络");
			}
		} else {
			// Online, page "0" prefers the stored copy and skips the request when one exists. Any
			// other page, or a missing copy, goes to the server.
			if("0".equals(page)){
				mMusicList = CacheFileManager.getLocalfromCacheJson(
						"localMusic", MusicList.class);
				if(mMusicList!=null){
					return mMusicList;
				}
			}
			
			HttpUtils httpUtils = new HttpUtils();
			final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
					25);
			nameValuePairs_request.addAll(nameValuePairs);
			nameValuePairs_request.add(new BasicNameValuePair("switch",
					"get_musics"));
			
			// musics is sent as one field, passed through unchanged.
			nameValuePairs_request.add(new BasicNameValuePair("musics",
					musics));
			
			String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=music", nameValuePairs_request);
			if (rspData == null || "".equals(rspData)) {
				throw new KmusicException("服务器获取数据异常");
			} else {
				// Every successful reply overwrites the single localMusic entry, whatever the
				// page. A later page "0" call therefore returns whichever reply was stored last.
				CacheFileManager.write(rspData, "localMusic");
				mMusicList = ModelParser.getObjectfromJson(rspData, MusicList.class);
			}
		}
		return mMusicList;

	}
	
	/**
	 * 主页选择搜索类型歌曲列表
	 * 
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static MusicTypeList musicChoiceHome() throws KmusicException, IllegalStateException, IOException {
		final MusicTypeList mMusicTypeList;
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			// Same offline cache pattern as getHotUser, under the key musicChoiceHome.
			mMusicTypeList = CacheFileManager.getLocalfromCacheJson("musicChoiceHome", MusicTypeList.class);
			if (mMusicTypeList == null) {
				throw new KmusicException("网络没有设置，请设置网络");
			}
		} else {
			HttpUtils httpUtils = new HttpUtils();
			final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(24);
			nameValuePairs_request.addAll(nameValuePairs);
			// Switch index on the search action; the reply lists the music types that searchByType
			// later takes by id.
			nameValuePairs_request.add(new BasicNameValuePair("switch", "index"));
			String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=search", nameValuePairs_request);
			if (rspData == null || "".equals(rspData)) {
				throw new KmusicException("服务器获取数据异常");
			} else {
				CacheFileManager.write(rspData, "musicChoiceHome");
				mMusicTypeList = ModelParser.getObjectfromJson(rspData, MusicTypeList.class);
			}
		}
		return mMusicTypeList;
	}

	/**
	 * 相册查询
	 * 
	 * @param userId
	 * @param page
	 * @param limit
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static ImageList myAlbum(String userId, int page, int limit)
			throws KmusicException, IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				27);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch list on the album action. target is sent only for a non-empty userId, the same
		// rule as getWorks.
		nameValuePairs_request.add(new BasicNameValuePair("switch", "list"));
		if (userId != null && !"".equals(userId)) {
			nameValuePairs_request.add(new BasicNameValuePair("target", userId));
		}
		nameValuePairs_request.add(new BasicNameValuePair("page", String
				.valueOf(page)));
		nameValuePairs_request.add(new BasicNameValuePair("limit", String
				.valueOf(limit)));

		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=album",
				nameValuePairs_request);
		final ImageList mImageList;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mImageList = ModelParser.getObjectfromJson(rspData, ImageList.class);
		}
		return mImageList;
	}

	/**
	 * 我的参赛信息
	 * 
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static RaceList myRace() throws KmusicException, IllegalStateException, IOException {
		final RaceList mRaceList;
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			// Uses its own cache key myRace, so it and getRaceMain keep separate offline copies.
			mRaceList = CacheFileManager.getLocalfromCacheJson("myRace", RaceList.class);
			if (mRaceList == null) {
				throw new KmusicException("网络没有设置，请设置网络");
			}
		} else {
			HttpUtils httpUtils = new HttpUtils();
			final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(25);
			nameValuePairs_request.addAll(nameValuePairs);
			// Switch mine_list on the race action; the user is identified only through the base
			// parameters.
			nameValuePairs_request.add(new BasicNameValuePair("switch", "mine_list"));
			String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=race", nameValuePairs_request);
			if (rspData == null || "".equals(rspData)) {
				throw new KmusicException("服务器获取数据异常");
			} else {
				CacheFileManager.write(rspData, "myRace");
				mRaceList = ModelParser.getObjectfromJson(rspData, RaceList.class);
			}
		}
		return mRaceList;
	}

	/**
	 * 查看我收到的评论
	 * 
	 * @param page
	 * @param limit
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static ZoneCommentList myReceiveComment(int page, int limit)
			throws KmusicException, IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				27);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch ireceive and its counterpart isend in mySendComment differ only in that value;
		// both are paged and return ZoneCommentList.
		nameValuePairs_request.add(new BasicNameValuePair("switch", "ireceive"));
		nameValuePairs_request.add(new BasicNameValuePair("page", String
				.valueOf(page)));
		nameValuePairs_request.add(new BasicNameValuePair("limit", String
				.valueOf(limit)));
		String rspData = httpUtils.requestByPost(
				"http://client.musicservice.example/client.php?action=commend", nameValuePairs_request);
		final ZoneCommentList mZoneCommentList;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mZoneCommentList = ModelParser.getObjectfromJson(rspData,
					ZoneCommentList.class);
		}
		return mZoneCommentList;
	}

	/**
	 * 查看我发出的评论
	 * 
	 * @param page
	 * @param limit
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static ZoneCommentList mySendComment(int page, int limit)
			throws KmusicException, IllegalStateException, IOException {

		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				27);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch isend with page and limit on the commend action.
		nameValuePairs_request.add(new BasicNameValuePair("switch", "isend"));
		nameValuePairs_request.add(new BasicNameValuePair("page", String
				.valueOf(page)));
		nameValuePairs_request.add(new BasicNameValuePair("limit", String
				.valueOf(limit)));
		String rspData = httpUtils.requestByPost(
				"http://client.musicservice.example/client.php?action=commend", nameValuePairs_request);
		final ZoneCommentList mZoneCommentList;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mZoneCommentList = ModelParser.getObjectfromJson(rspData,
					ZoneCommentList.class);
		}
		return mZoneCommentList;

	}

	/**
	 * 歌名搜索
	 * 
	 * @param keyword
	 * @param page
	 * @param limit
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static MusicList queryByKeyword(String keyword, String page,
			String limit) throws KmusicException, IllegalStateException,
			IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				27);
		nameValuePairs_request.addAll(nameValuePairs);
		nameValuePairs_request.add(new BasicNameValuePair("switch",
				"searchbykeyword"));
		// Switch searchbykeyword with keyword; page and limit follow the same string handling as
		// getSingerMusicList.
		nameValuePairs_request.add(new BasicNameValuePair("keyword", keyword));
		nameValuePairs_request.add(new BasicNameValuePair("page", String.valueOf(page)));
		nameValuePairs_request.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		String rspData = httpUtils.requestByPost(
				"http://client.musicservice.example/client.php?action=search", nameValuePairs_request);
		final MusicList mMusicList;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mMusicList = ModelParser
					.getObjectfromJson(rspData, MusicList.class);
		}
		return mMusicList;
	}

	/**
	 * 主页选择搜索歌曲列表
	 * 
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static MusicList searchByType(String typeId, String page, String limit) throws KmusicException, IllegalStateException,
			IOException {
		final MusicList mMusicList;
		// A null or empty typeId returns null at once, before any network check, so this is the
		// one path that neither throws nor contacts anything.
		if(typeId==null||"".equals(typeId)){
			mMusicList = null;
		}else{
			
			if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
				// Offline, a type listed in LocalMusicManager.mTypeMap is answered from its local
				// file first, and the cache is used only if that file text is null or empty.
				if(LocalMusicManager.mTypeMap.containsKey(typeId)){//压缩
					String jsonInfo = LocalMusicManager.getLocalFile(typeId);
					if(jsonInfo!=null&&!"".equals(jsonInfo)){
						mMusicList = ModelParser.getObjectfromJson(jsonInfo, MusicList.class);
						if(mMusicList!=null){
							// The locally read list gets a MusicClassInfo carrying the type id,
							// zip flag "1" and type "1", so it looks like an online zip result.
							MusicClassInfo musicClassInfo=new MusicClassInfo();
								musicClassInfo.setSearch_type_id(typeId);
								musicClassInfo.setSearch_result_zip("1");
								musicClassInfo.setSearch_type("1");
							mMusicList.setMusicType(musicClassInfo);
						}
						
						// The method returns as soon as the local text is non-empty, even if
						// parsing gave null, so null can come back from this branch.
						return mMusicList;
					}
				 
				}
				
				// The cache key includes the type id, so searchByType_5 and searchByType_7 keep
				// separate copies.
				mMusicList = CacheFileManager.getLocalfromCacheJson("searchByType_"+typeId, MusicList.class);
				if (mMusicList == null) {
					throw new KmusicException("网络没有设置，请设置网络");
				}
			} else {
				HttpUtils httpUtils = new HttpUtils();
				final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(27);
				nameValuePairs_request.addAll(nameValuePairs);
				nameValuePairs_request.add(new BasicNameValuePair("switch", "searchbytype"));
				nameValuePairs_request.add(new BasicNameValuePair("type_id", typeId));
				// Paging is sent only when both page and limit are non-null; if either is null,
				// both are left out.
				if(page!=null&&limit!=null){
					nameValuePairs_request.add(new BasicNameValuePair("page", page));
					nameValuePairs_request.add(new BasicNameValuePair("limit", limit));
				}
				
				
				String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=search", nameValuePairs_request);
				if (rspData == null || "".equals(rspData)) {
					throw new KmusicException("服务器获取数据异常");
				} else {
					// The reply is parsed before any caching, because its music type decides
					// whether the list comes from this reply or from a local file.
					MusicList local_music_list =  ModelParser.getObjectfromJson(rspData,MusicList.class);
					if(local_music_list!=null){
						MusicClassInfo musicClassInfo = local_music_list.getMusicType();
						if (musicClassInfo != null && !"".equals(musicClassInfo)) {
							String searchresultzip = musicClassInfo.getSearch_result_zip();
							// Zip flag "1" means the real list is read through
							// LocalMusicManager.getLocalFile with the reply's type id and result
							// URL, then parsed, and stamped with the same MusicClassInfo.
							if (searchresultzip != null
									&& "1".equals(searchresultzip)) {
								String jsonInfo = LocalMusicManager.getLocalFile(musicClassInfo.getSearch_type_id(),
										musicClassInfo.getSearch_result_url());
								if (jsonInfo != null && !"".equals(jsonInfo)) {
									local_music_list = ModelParser.getObjectfromJson(jsonInfo,MusicList.class);
									local_music_list.setMusicType(musicClassInfo);
									mMusicList =local_music_list;
								}else{
									// If that file text is null or empty, the method returns null
									// rather than falling back to the reply it already has.
									mMusicList=null;
								}
							}else{
								// Only a non-zip reply is written to the per-type cache, so zip
								// results are never stored there and the offline branch must find
								// them through mTypeMap.
								mMusicList =local_music_list;
								CacheFileManager.write(rspData, "searchByType_"+typeId);
							}
						}else{
							// A reply without a music type is returned as parsed and is not
							// cached.
							mMusicList =local_music_list;
						}
					}else{
						mMusicList =local_music_list;
					}
				}
			}
		}
		
		return mMusicList;
	}

	
	
	/**
	 * 搜索提示
	 * 
	 * @param keyword
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static SearchTip searchTip(String keyword) throws KmusicException,
			IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				25);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch associationalword with keyword; no paging fields are sent.
		nameValuePairs_request.add(new BasicNameValuePair("switch",
				"associationalword"));
		nameValuePairs_request.add(new BasicNameValuePair("keyword", keyword));
		String rspData = httpUtils.requestByPost(
				"http://client.musicservice.example/client.php?action=search", nameValuePairs_request);
		final SearchTip mSearchTip;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mSearchTip = ModelParser
					.getObjectfromJson(rspData, SearchTip.class);
		}
		return mSearchTip;
	}

	/**
	 * 发送日志
	 * 
	 * @param filePath
	 * @param progressListener
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static Resp sendLog(String filePath,
			CustomFileEntity.ProgressListener progressListener) throws KmusicException,
			IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		// Unlike the other uploads, no switch field is added; the behavior action in the URL alone
		// decides how the file is handled.
		Map<byte[], byte[]> postParams_byte = new HashMap<byte[], byte[]>();
		long fileSize;
		long x_range_filesize;
		if (filePath != null) {
			// The extension is taken with the same last-dot rule as loadPic.
			String x_filenameextence_md5=filePath.substring(filePath.lastIndexOf(".")+1);
			fileSize = new File(filePath).length();
			long last_size = fileSize;
			long x_range_end = last_size;
			x_range_filesize = fileSize;
			postParams_byte.put(StringUtil.trans("x_range_from"),
					StringUtil.encode("0"));
			postParams_byte.put(StringUtil.trans("x_range_end"),
					StringUtil.encode(String.valueOf(x_range_end)));
			postParams_byte.put(StringUtil.trans("x_range_filesize"),
					StringUtil.encode(String.valueOf(x_range_filesize)));
			postParams_byte.put(StringUtil.trans("x_filename_md5"),
					StringUtil.encode(Md5Util.getMD5Str(ContextApplication.deviceInfo+"_"+filePath)));
			postParams_byte.put(StringUtil.trans("x_filenameextence_md5"),
					StringUtil.encode(x_filenameextence_md5));
			postParams_byte.put(StringUtil.trans("x_action"),
					StringUtil.encode("uploadfile"));
		} else {
			// A null path throws before any upload object is created; no separate empty-path check
			// exists here.
			throw new KmusicException("上传文件不存在");
		}
		// The base parameters follow the range fields in the map.
		for (NameValuePair pair : nameValuePairs) {
			postParams_byte.put(StringUtil.trans(pair.getName()),
					StringUtil.encode(pair.getValue()));
		}
		UploadTool uploadTool = new UploadTool();
		long from = 0;
		String rspData = uploadTool.post("http://client.musicservice.example/client.php?action=behavior",
				filePath, postParams_byte, from, fileSize, x_range_filesize,
				progressListener);
		final UploadResult mUploadResult;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mUploadResult = ModelParser.getObjectfromJson(rspData,
					UploadResult.class);
		}
		// Returned as Resp, the same way loadPic returns its UploadResult.
		return mUploadResult;
	}

	/**
	 * 发送包名
	 * 
	 * @param filePath
	 * @param progressListener
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static Resp sendPackageName(String filePath,
			CustomFileEntity.ProgressListener progressListener) throws KmusicException,
			IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		// Built like sendLog, with no switch field; only the packagename action in the URL and the
		// message for a null path differ.
		Map<byte[], byte[]> postParams_byte = new HashMap<byte[], byte[]>();
		long fileSize;
		long x_range_filesize;
		if (filePath != null) {
			
			String x_filenameextence_md5=filePath.substring(filePath.lastIndexOf(".")+1);
			
			fileSize = new File(filePath).length();
			long last_size = fileSize;
			long x_range_end = last_size;
			x_range_filesize = fileSize;
			postParams_byte.put(StringUtil.trans("x_range_from"),
					StringUtil.encode("0"));
			postParams_byte.put(StringUtil.trans("x_range_end"),
					StringUtil.encode(String.valueOf(x_range_end)));
			postParams_byte.put(StringUtil.trans("x_range_filesize"),
					StringUtil.encode(String.valueOf(x_range_filesize)));
			postParams_byte.put(StringUtil.trans("x_filename_md5"),
					StringUtil.encode(Md5Util.getMD5Str(ContextApplication.deviceInfo+"_"+filePath)));
			postParams_byte.put(StringUtil.trans("x_filenameextence_md5"),
					StringUtil.encode(x_filenameextence_md5));
			postParams_byte.put(StringUtil.trans("x_action"),
					StringUtil.encode("uploadfile"));
		} else {
			// This null-path message differs from the other upload methods.
			throw new KmusicException("上传的包不存在");
		}
		for (NameValuePair pair : nameValuePairs) {
			postParams_byte.put(StringUtil.trans(pair.getName()),
					StringUtil.encode(pair.getValue()));
		}
		UploadTool uploadTool = new UploadTool();
		long from = 0;
		String rspData = uploadTool.post(
				"http://client.musicservice.example/client.php?action=packagename", filePath,
				postParams_byte, from, fileSize, x_range_filesize,
				progressListener);
		final UploadResult mUploadResult;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mUploadResult = ModelParser.getObjectfromJson(rspData,
					UploadResult.class);
		}
		return mUploadResult;
	}

	/**
	 * 设置头像
	 * 
	 * @param imageId
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static UploadResult setAvator(String imageId)
			throws KmusicException, IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				25);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch setico with userdata 1 and imgid on the user action; the reply is parsed as
		// UploadResult even though no file is sent.
		nameValuePairs_request.add(new BasicNameValuePair("switch", "setico"));
		nameValuePairs_request
				.add(new BasicNameValuePair("userdata", "1"));
		nameValuePairs_request.add(new BasicNameValuePair("imgid", imageId));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=user",
				nameValuePairs_request);
		final UploadResult mUploadResult;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mUploadResult = ModelParser.getObjectfromJson(rspData,
					UploadResult.class);
		}
		return mUploadResult;
	}

	/**
	 * 别人转发的音乐时
	 * 
	 * @param worksId
	 * @param page
	 * @param limit
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static WorkShareTip shareOtherWorks(String worksId, int page,
			int limit) throws KmusicException, IllegalStateException,
			IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				25);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch shareotherworks with works_id on the works action. page and limit are not
		// included in the request.
		nameValuePairs_request.add(new BasicNameValuePair("switch",
				"shareotherworks"));
		nameValuePairs_request.add(new BasicNameValuePair("works_id", worksId));
		String rspData = httpUtils.requestByPost(
				"http://client.musicservice.example/client.php?action=works", nameValuePairs_request);
		final WorkShareTip mWorkShareTip;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mWorkShareTip = ModelParser.getObjectfromJson(rspData,
					WorkShareTip.class);
		}
		return mWorkShareTip;
	}

	/**
	 * 关注自己的人
	 * 
	 * @param userId
	 * @param page
	 * @param limit
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static UserList taFans(String userId, int page, int limit)
			throws KmusicException, IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				28);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch followmelist on the follow action, with target only for a non-empty userId, plus
		// userdata and paging.
		nameValuePairs_request.add(new BasicNameValuePair("switch",
				"followmelist"));
		if (userId != null && !"".equals(userId)) {
			nameValuePairs_request.add(new BasicNameValuePair("target", userId));
		}

		nameValuePairs_request
				.add(new BasicNameValuePair("userdata", "1"));
		nameValuePairs_request.add(new BasicNameValuePair("page", String
				.valueOf(page)));
		nameValuePairs_request.add(new BasicNameValuePair("limit", String
				.valueOf(limit)));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=follow",
				nameValuePairs_request);
		final UserList mUserList;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mUserList = ModelParser.getObjectfromJson(rspData, UserList.class);
		}
		return mUserList;
	}


	/**
	 * 自己关注的人
	 * 
	 * @param userId
	 * @param page
	 * @param limit
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static UserList taFollow(String userId, int page, int limit)
			throws KmusicException, IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				28);
		nameValuePairs_request.addAll(nameValuePairs);
		// Switch myfollowlist uses the same fields as taFans, with userdata added last; the field
		// order in the list does not change which fields are sent.
		nameValuePairs_request.add(new BasicNameValuePair("switch",
				"myfollowlist"));
		if (userId != null && !"".equals(userId)) {
			nameValuePairs_request.add(new BasicNameValuePair("target", userId));
		}

		nameValuePairs_request.add(new BasicNameValuePair("page", String
				.valueOf(page)));

		nameValuePairs_request.add(new BasicNameValuePair("limit", String
				.valueOf(limit)));
		nameValuePairs_request
				.add(new BasicNameValuePair("userdata", "1"));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=follow",
				nameValuePairs_request);
		final UserList mUserList;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mUserList = ModelParser.getObjectfromJson(rspData, UserList.class);
		}
		return mUserList;
	}

	/**
	 * 解除SNS用户的绑定
	 * 
	 * @param snsName
	 * @param snsId
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static Identity unBindSNSUser(String snsName, String snsId)
			throws KmusicException, IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		// A null snsName returns null without a request, after the network check has run.
		Identity mIdentity = null;
		if (snsName != null) {
			HttpUtils httpUtils = new HttpUtils();
			final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
					27);
			nameValuePairs_request.addAll(nameValuePairs);
			// Switch cancelbindsns with sns_name; sns_id is optional, as in bindSNSUser.
			nameValuePairs_request.add(new BasicNameValuePair("switch",
					"cancelbindsns"));

			nameValuePairs_request
					.add(new BasicNameValuePair("sns_name", snsName));

			if (snsId != null && !"".equals(snsId)) {
				nameValuePairs_request.add(new BasicNameValuePair("sns_id",
						snsId));
			}
			String rspData = httpUtils.requestByPost(
					"http://client.musicservice.example/client.php?action=user", nameValuePairs_request);

			if (rspData == null || "".equals(rspData)) {
				throw new KmusicException("服务器获取数据异常");
			} else {
				mIdentity = ModelParser.getObjectfromJson(rspData,
						Identity.class);
			}
		}
		return mIdentity;
	}

	/**
	 * 更新APK
	 * 
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static Update updateApk() throws KmusicException,
			IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> nameValuePairs_request = new ArrayList<NameValuePair>(
				26);
		nameValuePairs_request.addAll(nameValuePairs);
		nameValuePairs_request.add(new BasicNameValuePair("switch", "upgrade"));
		// channel_id and pname come from static fields in RequestParm, read at call time.
		nameValuePairs_request.add(new BasicNameValuePair("channel_id",
				RequestParm.channel_id));
		nameValuePairs_request
				.add(new BasicNameValuePair("pname", RequestParm.pname));
		String rspData = httpUtils.requestByPost("http://client.musicservice.example/client.php?action=system",
				nameValuePairs_request);
		final Update mUpdate;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mUpdate = ModelParser.getObjectfromJson(rspData, Update.class);
		}
		return mUpdate;
	}

	/**
	 * 更新个人信息
	 * 
	 * @param user
	 * @param declarations
	 * @param filePath
	 * @return
	 */
	public static UploadResult updateUserInfo(User user,
			String declarations, String filePath) throws KmusicException,
			IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		Map<byte[], byte[]> postParams_byte = new HashMap<byte[], byte[]>();
		// Switch update and userdata 1 are always put, even when nothing else changes.
		postParams_byte.put(StringUtil.trans("switch"),
				StringUtil.encode("update"));

		postParams_byte.put(StringUtil.trans("userdata"),
				StringUtil.encode("1"));

		long fileSize;
		long x_range_filesize;
		// A photo is optional here. With a file, the range fields describe the whole file, as in
		// the other uploads.
		if (filePath != null) {
			String x_filenameextence_md5 = filePath.substring(filePath
					.lastIndexOf(".") + 1);
			fileSize = new File(filePath).length();
			long last_size = fileSize;
			long x_range_end = last_size;
			x_range_filesize = fileSize;
			postParams_byte.put(StringUtil.trans("x_range_from"),
					StringUtil.encode("0"));
			postParams_byte.put(StringUtil.trans("x_range_end"),
					StringUtil.encode(String.valueOf(x_range_end)));
			postParams_byte.put(StringUtil.trans("x_range_filesize"),
					StringUtil.encode(String.valueOf(x_range_filesize)));
			postParams_byte.put(StringUtil.trans("x_filename_md5"),
					StringUtil.encode(Md5Util.getMD5Str(ContextApplication.deviceInfo+"_"+filePath)));
			postParams_byte.put(StringUtil.trans("x_filenameextence_md5"),
					StringUtil.encode(x_filenameextence_md5));// 后缀解析
			postParams_byte.put(StringUtil.trans("x_action"),
					StringUtil.encode("uploadfile"));

		} else {
			// Without a file, both sizes are 0 and no x_ range fields are added, so UploadTool
			// receives a null path with a zero length.
			fileSize = 0;
			x_range_filesize = 0;
		}
		// Each profile field is sent only when non-null and non-empty, so a blank value leaves the
		// stored value out of the request.
		if (user != null) {
			if (user.getNick() != null && !"".equals(user.getNick())) {
				postParams_byte.put(StringUtil.trans("nick"),
						StringUtil.encode(user.getNick()));
			}
			if (user.getSex() != null && !"".equals(user.getSex())) {
				postParams_byte.put(StringUtil.trans("sex"),
						StringUtil.encode(user.getSex()));
			}

			// The User's user_area travels under the field name area, and character_signature
			// under signature.
			if (user.getUser_area() != null && !"".equals(user.getUser_area())) {
				postParams_byte.put(StringUtil.trans("area"),
						StringUtil.encode(user.getUser_area()));
			}
			if (user.getCharacter_signature() != null
					&& !"".equals(user.getCharacter_signature())) {
				postParams_byte.put(StringUtil.trans("signature"),
						StringUtil.encode(user.getCharacter_signature()));
			}
			// declarations is sent only inside the user check, so with a null user it is dropped
			// even when non-empty.
			if (declarations != null && !"".equals(declarations)) {
				postParams_byte.put(StringUtil.trans("declarations"),
						StringUtil.encode(declarations));
			}

			// The base parameters are added inside the same block, so a null user sends only the
			// switch, userdata and any file fields.
			for (NameValuePair pair : nameValuePairs) {
				postParams_byte.put(StringUtil.trans(pair.getName()),
						StringUtil.encode(pair.getValue()));
			}
		}

		UploadTool uploadTool = new UploadTool();
		long from = 0;

		// No progress listener is passed, so a photo upload here reports no progress.
		String rspData = uploadTool.post("http://client.musicservice.example/client.php?action=user", filePath,
				postParams_byte, from, fileSize, x_range_filesize, null);

		final UploadResult mUploadResult;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mUploadResult = ModelParser.getObjectfromJson(rspData,
					UploadResult.class);
		}
		return mUploadResult;
	}

	/**
	 * 上传相册图片
	 * 
	 * @param filePath
	 * @param progressListener
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static AlbumList uploadPic(String filePath,
			CustomFileEntity.ProgressListener progressListener) throws KmusicException,
			IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		} else {
			// A null or empty path is rejected right after the network check, so the upload below
			// always has a path.
			if (filePath == null || "".equals(filePath)) {
				throw new KmusicException("上传到相册中的图片不能为空");
			}
		}
		Map<byte[], byte[]> postParams_byte = new HashMap<byte[], byte[]>();
		// Switch add on the album action; the reply is parsed as AlbumList rather than a status.
		postParams_byte.put(StringUtil.trans("switch"),
				StringUtil.encode("add"));
		long fileSize;
		long x_range_filesize;
		if (filePath != null) {
			String x_filenameextence_md5 = filePath.substring(filePath
					.lastIndexOf(".") + 1);
			fileSize = new File(filePath).length();
			long last_size = fileSize;
			long x_range_end = last_size;
			x_range_filesize = fileSize;
			postParams_byte.put(StringUtil.trans("x_range_from"),
					StringUtil.encode("0"));
			postParams_byte.put(StringUtil.trans("x_range_end"),
					StringUtil.encode(String.valueOf(x_range_end)));
			postParams_byte.put(StringUtil.trans("x_range_filesize"),
					StringUtil.encode(String.valueOf(x_range_filesize)));
			postParams_byte.put(StringUtil.trans("x_filename_md5"),
					StringUtil.encode(Md5Util.getMD5Str(ContextApplication.deviceInfo+"_"+filePath)));
			postParams_byte.put(StringUtil.trans("x_filenameextence_md5"),
					StringUtil.encode(x_filenameextence_md5));// 后缀解析
			postParams_byte.put(StringUtil.trans("x_action"),
					StringUtil.encode("uploadfile"));
		} else {
			fileSize = 0;
			x_range_filesize = 0;
		}
		// Base parameters are put after the range fields, the same order as the other uploads.
		for (NameValuePair pair : nameValuePairs) {
			postParams_byte.put(StringUtil.trans(pair.getName()),
					StringUtil.encode(pair.getValue()));
		}
		UploadTool uploadTool = new UploadTool();
		long from = 0;
		String rspData = uploadTool.post("http://client.musicservice.example/client.php?action=album",
				filePath, postParams_byte, from, fileSize, x_range_filesize,
				progressListener);
		final AlbumList mAlbumList;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mAlbumList = ModelParser.getObjectfromJson(rspData,
					AlbumList.class);
		}
		return mAlbumList;
	}

	/**
	 * 上传作品
	 * 
	 * @param filePath
	 * @param musicId
	 * @param accompanyId
	 * @param raceId
	 * @param worksName
	 * @param worksSeconds
	 * @param progressListener
	 * @return
	 * @throws KmusicException
	 * @throws IllegalStateException
	 * @throws IOException
	 */

	public static UploadResult uploadWorks(String filePath, String musicId,
			String accompanyId, String raceId, String worksName,
			String worksSeconds, CustomFileEntity.ProgressListener progressListener)
			throws KmusicException, IllegalStateException, IOException {
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new KmusicException("网络没有设置，请设置网络");
		}
		Map<byte[], byte[]> postParams_byte = new HashMap<byte[], byte[]>();
		// Switch add on the works action; the file becomes the new work.
		postParams_byte.put(StringUtil.trans("switch"),
				StringUtil.encode("add"));

		long fileSize;
		long x_range_filesize;
		if (filePath != null) {
			String x_filenameextence_md5 = filePath.substring(filePath
					.lastIndexOf(".") + 1);
			fileSize = new File(filePath).length();
			long last_size = fileSize;
			long x_range_end = last_size;
			x_range_filesize = fileSize;
			postParams_byte.put(StringUtil.trans("x_range_from"),
					StringUtil.encode("0"));
			postParams_byte.put(StringUtil.trans("x_range_end"),
					StringUtil.encode(String.valueOf(x_range_end)));
			postParams_byte.put(StringUtil.trans("x_range_filesize"),
					StringUtil.encode(String.valueOf(x_range_filesize)));
			postParams_byte.put(StringUtil.trans("x_filename_md5"),
					StringUtil.encode(Md5Util.getMD5Str(ContextApplication.deviceInfo+"_"+filePath)));
			postParams_byte.put(StringUtil.trans("x_filenameextence_md5"),
					StringUtil.encode(x_filenameextence_md5));
			postParams_byte.put(StringUtil.trans("x_action"),
					StringUtil.encode("uploadfile"));

		} else {
			// A null path throws with the same message used for an empty server reply, so callers
			// cannot tell the two apart by the message.
			throw new KmusicException("服务器获取数据异常");
		}
		// music_id, accompany_id, works_seconds and works_name are always put, even when null;
		// only race_id is optional.
		postParams_byte.put(StringUtil.trans("music_id"),
				StringUtil.encode(musicId));
		postParams_byte.put(StringUtil.trans("accompany_id"),
				StringUtil.encode(accompanyId));
		// race_id is sent only when non-empty, so an upload outside a race carries no race field.
		if (raceId != null && !"".equals(raceId)) {
			postParams_byte.put(StringUtil.trans("race_id"),
					StringUtil.encode(raceId));
		}
		
		postParams_byte.put(StringUtil.trans("works_seconds"),
				StringUtil.encode(worksSeconds));
		postParams_byte.put(StringUtil.trans("works_name"),
				StringUtil.encode(worksName));
		
		// The base parameters come last; since byte[] keys never match, none of them replaces an
		// earlier entry.
		for (NameValuePair pair : nameValuePairs) {
			postParams_byte.put(StringUtil.trans(pair.getName()),
					StringUtil.encode(pair.getValue()));
		}
		UploadTool uploadTool = new UploadTool();
		long from = 0;
		// The whole file goes in one call from 0 to fileSize, and progress is reported through the
		// caller's listener.
		String rspData = uploadTool.post("http://client.musicservice.example/client.php?action=works",
				filePath, postParams_byte, from, fileSize, x_range_filesize,
				progressListener);
		final UploadResult mUploadResult;
		if (rspData == null || "".equals(rspData)) {
			throw new KmusicException("服务器获取数据异常");
		} else {
			mUploadResult = ModelParser.getObjectfromJson(rspData,
					UploadResult.class);
		}
		return mUploadResult;
	}
}
