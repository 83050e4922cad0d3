/*
 * Stands in for the app's server (client.php), which can't be had: answers each action and switch
 * that RequestManager calls from the State, with the JSON keys the app's models read ("code" "0"
 * for success, "error_msg" otherwise). Uploads arrive as the raw body with their parameters.
 */
package kmusic.server;

import kmusic.server.State.Comment;
import kmusic.server.State.Image;
import kmusic.server.State.Race;
import kmusic.server.State.Rank;
import kmusic.server.State.Singer;
import kmusic.server.State.Song;
import kmusic.server.State.Type;
import kmusic.server.State.User;
import kmusic.server.State.Work;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class Router {
	static final String HOST = "http://client.musicservice.example";

	/** Ends a request with code "1" and this message. */
	static class Refusal extends RuntimeException {
		Refusal(String message) {
			super(message);
		}
	}

	private final State s;
	private final Map<String, String> p;
	private final User me;

	Router(State s, Map<String, String> params) {
		this.s = s;
		this.p = params;
		this.me = s.byIdentity(params.get("identity"));
	}

	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			if (keysAndValues[i + 1] != null) {
				m.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		}
		return m;
	}

	static Map<String, Object> ok(Object... keysAndValues) {
		Map<String, Object> m = obj("code", "0", "error_msg", "");
		m.putAll(obj(keysAndValues));
		return m;
	}

	static <T> List<Object> map(List<T> list, Function<T, Object> f) {
		List<Object> out = new ArrayList<>();
		for (T t : list) {
			out.add(f.apply(t));
		}
		return out;
	}

	private String param(String name) {
		return param(name, "");
	}

	/** The parameter, or the fallback when it is missing or empty. */
	private String param(String name, String fallback) {
		String value = p.get(name);
		return value == null || value.isEmpty() ? fallback : value;
	}

	private User me() {
		if (me == null) {
			throw new Refusal("身份无效，请重新登录");
		}
		return me;
	}

	private <T> T found(T t, String what) {
		if (t == null) {
			throw new Refusal(what + "不存在");
		}
		return t;
	}

	/** The user named by the parameter, or the caller when it is empty. */
	private User target(String name) {
		return param(name).isEmpty() ? me() : found(s.user(param(name)), "用户");
	}

	private Work myWork(String id) {
		Work w = found(s.work(id), "作品");
		if (!w.user.equals(me().id)) {
			throw new Refusal("不是你的作品");
		}
		return w;
	}

	/** Pages count from 1 (0 is the first page too); without a limit the whole list is one page. */
	private <T> List<T> page(List<T> list) {
		int page = Math.max(number(param("page"), 1), 1);
		int limit = number(param("limit"), list.size());
		int from = Math.min((page - 1) * Math.max(limit, 0), list.size());
		return list.subList(from, Math.min(from + Math.max(limit, 0), list.size()));
	}

	private static int number(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	Map<String, Object> handle(String action, byte[] body) throws IOException {
		try {
			return route(action + "/" + param("switch"), body);
		} catch (Refusal e) {
			return obj("code", "1", "error_msg", e.getMessage());
		}
	}

	private Map<String, Object> route(String call, byte[] body) throws IOException {
		switch (call) {
		case "user/reg": {
			User u = new User();
			u.id = s.nextId();
			u.name = "k" + u.id;
			u.nick = "歌友" + u.id;
			u.time = System.currentTimeMillis();
			s.users.add(u);
			return identity(u, s.newIdentity(u));
		}
		case "user/olduser_login": {
			User u = State.first(s.users, x -> x.password != null && x.name.equals(param("name")) && x.password.equals(param("pass")));
			if (u == null) {
				throw new Refusal("用户名或密码错误");
			}
			return identity(u, s.newIdentity(u));
		}
		case "user/bindsns": {
			unbind(param("sns_name"), "");
			State.Bind b = new State.Bind();
			b.sns_name = param("sns_name");
			b.sns_token = param("sns_token");
			b.sns_expire_timestamp = param("sns_expire_timestamp");
			b.sns_id = param("sns_id");
			me.binds.add(b);
			return identity(me, param("identity"));
		}
		case "user/cancelbindsns":
			unbind(param("sns_name"), param("sns_id"));
			return identity(me, param("identity"));
		case "user/check_qq_friend":
			return ok("isQQFriend", qqFriends().contains(s.user(param("friend_id"))) ? "1" : "0");
		case "user/check_nick":
			if (State.first(s.users, u -> u != me && param("nick").equals(u.nick)) != null) {
				throw new Refusal("昵称已存在");
			}
			return ok();
		case "user/detail": {
			User u = target("user_id");
			return ok("userinfo", user(u), "i_followed", followed(u));
		}
		case "user/get_qq_friend":
			return ok("user_list", map(qqFriends(), u -> obj("user_id", u.id, "nick", u.nick, "qq_nickname", u.nick,
					"qq_sex", u.sex, "qq_face", HOST + u.icon, "is_followed", followed(u))));
		case "user/list_declaration":
			return ok("declarations", map(s.declarations, d -> declaration(d.id)));
		case "user/setico":
			me().icon = found(mine(s.image(param("imgid"))), "图片").file;
			return ok("userdata", user(me));
		case "user/update": {
			User u = me();
			u.nick = param("nick", u.nick);
			u.sex = param("sex", u.sex);
			u.area = param("area", u.area);
			u.signature = param("signature", u.signature);
			if (!param("declarations").isEmpty()) {
				u.declarations = Arrays.asList(param("declarations").split("\\|"));
			}
			String file = body.length > 0 ? s.store(body, param("x_filenameextence_md5")) : null;
			u.icon = file == null ? u.icon : file;
			return ok("upload", upload(file), "userdata", user(u));
		}

		case "search/index": {
			// the first type's list, as search/searchbytype gives it, with every type in search_type
			Map<String, Object> first = typeList(s.types.get(0));
			first.put("search_type", map(s.types, this::type));
			return first;
		}
		case "search/searchbytype":
			return typeList(found(s.type(param("type_id")), "分类"));
		case "search/searchbysinger":
			return ok("arr_music_obj", map(page(State.all(s.songs, m -> m.singer.equals(param("singer_id")))), this::music));
		case "search/searchbykeyword":
			return ok("arr_music_obj", map(page(State.all(s.songs, m -> matches(m, param("keyword")))), this::music));
		case "search/associationalword": {
			List<Object> tips = map(State.all(s.songs, m -> matches(m, param("keyword"))), m -> m.name);
			for (Singer g : s.singers) {
				if (!param("keyword").trim().isEmpty() && g.name.contains(param("keyword").trim())) {
					tips.add(g.name);
				}
			}
			return ok("tips", tips);
		}
		case "music/get_musics": {
			List<Song> found = new ArrayList<>();
			for (String local : param("musics").split("\\|")) {
				String title = local.replaceAll("\\[.*$", "").trim();
				found.addAll(State.all(s.songs, m -> m.name.equalsIgnoreCase(title) && !found.contains(m)));
			}
			return ok("arr_music_obj", map(found, this::music));
		}

		case "works/add": {
			Work w = new Work();
			w.id = s.nextId();
			w.user = me().id;
			w.song = found(s.song(param("music_id")), "歌曲").id;
			Race r = s.race(param("race_id"));
			w.race = r != null && s.open(r) ? r.id : null;
			w.name = param("works_name");
			w.seconds = param("works_seconds");
			w.file = s.store(body, param("x_filenameextence_md5"));
			w.time = System.currentTimeMillis();
			s.works.add(0, w);
			return ok("upload", upload(w.file), "userdata", user(me), "shareworks", share(w));
		}
		case "works/addworksimg": {
			Work w = myWork(param("works_id"));
			w.images.add(0, s.store(body, param("x_filenameextence_md5")));
			return ok("upload", upload(w.images.get(0)), "shareworks", share(w));
		}
		case "works/addsupport": {
			Work w = found(s.work(param("works_id")), "作品");
			if (!w.supporters.add(me().id)) {
				throw new Refusal("已经赞过了");
			}
			tell(w.user, me.nick + " 赞了你的作品《" + w.name + "》");
			return ok();
		}
		case "works/del": {
			Work w = myWork(param("works_id"));
			s.works.remove(w);
			s.comments.removeIf(c -> c.work.equals(w.id));
			return ok();
		}
		case "works/getbyid": {
			Work w = found(s.work(param("works_id")), "作品");
			w.views++;
			return ok("works_obj", work(w), "userdata", me == null ? null : user(me), "i_followed", followed(s.user(w.user)));
		}
		case "works/list":
			return ok("works_list", map(page(s.worksOf(target("target"))), this::work));
		case "works/listmyworks":
			return ok("works_list", map(page(s.worksOf(me())), w -> obj("race_id", w.race, "works_obj", work(w))));
		case "works/otheruserlist": {
			Work w = found(s.work(param("works_id")), "作品");
			return ok("works_list", map(page(State.all(s.works, o -> o.song.equals(param("music_id")) && !o.user.equals(w.user))), this::work));
		}
		case "works/shareotherworks":
			return ok("shareworks", share(found(s.work(param("works_id")), "作品")));

		case "commend/add": {
			Work w = found(s.work(param("works_id")), "作品");
			Comment c = new Comment();
			c.id = s.nextId();
			c.work = w.id;
			c.user = me().id;
			c.content = param("content");
			c.time = System.currentTimeMillis();
			s.comments.add(0, c);
			tell(w.user, me.nick + " 评论了你的作品《" + w.name + "》");
			return ok();
		}
		case "commend/list": {
			Work w = found(s.work(param("works_id")), "作品");
			return ok("userdata", me == null ? null : user(me), "arr_commend_obj", map(page(State.all(s.comments, c -> c.work.equals(w.id))), this::comment));
		}
		case "commend/delmycommend":
		case "commend/delmyworkscommend": {
			Comment c = found(s.comment(param("commend_id")), "评论");
			String owner = call.endsWith("delmycommend") ? c.user : s.work(c.work).user;
			if (!owner.equals(me().id)) {
				throw new Refusal("不能删除这条评论");
			}
			s.comments.remove(c);
			return ok();
		}
		case "commend/ireceive":
			return commentsByWork(State.all(s.comments, c -> s.work(c.work).user.equals(me().id) && !c.user.equals(me.id)));
		case "commend/isend":
			return commentsByWork(State.all(s.comments, c -> c.user.equals(me().id)));

		case "follow/add": {
			User u = found(s.user(param("target")), "用户");
			if (u == me() || s.follows(me, u)) {
				throw new Refusal(u == me ? "不能关注自己" : "已经关注了");
			}
			s.follows.add(new String[] { me.id, u.id });
			tell(u.id, me.nick + " 关注了你");
			return ok();
		}
		case "follow/delfollowme":
			s.follows.removeIf(f -> f[0].equals(param("target")) && f[1].equals(me().id));
			return ok();
		case "follow/delmyfollow":
			s.follows.removeIf(f -> f[0].equals(me().id) && f[1].equals(param("target")));
			return ok();
		case "follow/followmelist":
		case "follow/myfollowlist": {
			List<String> ids = s.relations(target("target"), call.endsWith("followmelist") ? 1 : 0);
			return ok("userdata", me == null ? null : user(me), "userlist", map(page(ids), id -> obj("user_obj", user(s.user(id)), "i_followed", followed(s.user(id)))));
		}

		case "album/list":
			return ok("album_list", map(page(album(target("target"))), i -> image(i.id, i.file)));
		case "album/add": {
			Image i = new Image();
			i.id = s.nextId();
			i.user = me().id;
			i.file = s.store(body, param("x_filenameextence_md5"));
			s.images.add(0, i);
			return ok("album_list", map(album(me), x -> image(x.id, x.file)));
		}
		case "album/del":
			s.images.remove(found(mine(s.image(param("imgid"))), "图片"));
			return ok();

		case "hot_user/index":
		case "hot_user/list": {
			Rank rank = call.endsWith("index") ? s.user_ranks.get(0) : found(State.first(s.user_ranks, r -> r.type_id.equals(param("rank_type_id"))), "榜单");
			List<User> users = new ArrayList<>(s.users);
			users.sort(Comparator.comparingLong((User u) -> "followers".equals(rank.by) ? s.relations(u, 1).size()
					: "works".equals(rank.by) ? s.worksOf(u).size() : u.time).reversed());
			List<User> shown = call.endsWith("index") ? users.subList(0, Math.min(24, users.size())) : page(users);
			return ok("userdata", me == null ? null : user(me), "rank_type_list", ranks(s.user_ranks), "user_list",
					map(shown, u -> obj("user_obj", user(u), "order_id", String.valueOf(users.indexOf(u) + 1), "type_id", rank.type_id)));
		}
		case "hot_works/index":
		case "hot_works/list": {
			Rank rank = call.endsWith("index") ? s.work_ranks.get(0) : found(State.first(s.work_ranks, r -> r.type_id.equals(param("rank_type_id"))), "榜单");
			List<Work> works = new ArrayList<>(s.works);
			works.sort(Comparator.comparingLong((Work w) -> "support".equals(rank.by) ? w.supporters.size() : "views".equals(rank.by) ? w.views : w.time).reversed());
			List<Work> shown = call.endsWith("index") ? works.subList(0, Math.min(24, works.size())) : page(works);
			return ok("rank_type_id", rank.type_id, "rank_type_list", ranks(s.work_ranks), "works_list", map(shown, this::work));
		}

		case "race/list": {
			List<Race> races = new ArrayList<>(s.races);
			races.sort(Comparator.comparing((Race r) -> !s.open(r)).thenComparing(r -> -r.begin_days));
			return ok("race_list", map(races, r -> competition(r, null)));
		}
		case "race/mine_list": {
			List<Object> mine = new ArrayList<>();
			for (Race r : s.races) {
				Work entered = State.first(ranked(r), w -> w.user.equals(me().id));
				if (entered != null) {
					mine.add(competition(r, entered));
				}
			}
			return ok("race_list", mine);
		}
		case "race/detail":
			return ok("race_detail", detail(race()));
		case "race/music_list":
			return ok("arr_music_obj", map(race().songs, id -> music(s.song(id))));
		case "race/join_in": {
			Race r = race();
			Work w = myWork(param("works_id"));
			if (!s.open(r)) {
				throw new Refusal("比赛不在进行中");
			}
			w.race = r.id;
			return ok();
		}
		case "race/result": {
			Race r = race();
			List<Work> top = ranked(r);
			List<Object> result = new ArrayList<>();
			for (int i = 0; i < Math.min(3, top.size()); i++) {
				Map<String, Object> w = work(top.get(i));
				w.put("row_num", String.valueOf(i + 1));
				result.add(w);
			}
			return ok("race", detail(r), "race_result", result);
		}
		case "race/user_list": {
			Race r = race();
			Map<String, List<Work>> byUser = new LinkedHashMap<>();
			for (Work w : raceWorks(r)) {
				byUser.computeIfAbsent(w.user, k -> new ArrayList<>()).add(w);
			}
			List<List<Work>> entrants = new ArrayList<>(byUser.values());
			if ("count".equals(param("type"))) {
				entrants.sort(Comparator.comparingInt((List<Work> l) -> support(l)).reversed());
			}
			return ok("race_title", r.name, "user_list", map(page(entrants), l -> obj("user", user(s.user(l.get(0).user)),
					"works_name", l.get(0).name, "support", String.valueOf(support(l)))));
		}
		case "race/works_list": {
			Race r = race();
			return ok("works_list", map(page(State.all(raceWorks(r), w -> w.user.equals(param("user_id")))), this::work));
		}
		case "race/news_list": {
			Race r = race();
			return ok("race", detail(r), "news_list", map(page(raceWorks(r)), w -> obj("user", user(s.user(w.user)), "works", work(w),
					"works_id", w.id, "sf_createtime", State.format(w.time), "sf_support", String.valueOf(w.supporters.size()))));
		}
		case "race/comment_list": {
			Race r = race();
			List<Object> comments = new ArrayList<>();
			for (int i = 0; i < r.judges.size(); i++) {
				comments.add(obj("user_obj", user(s.user(r.judges.get(i))), "content", r.judge_comments.get(i), "createtime", State.format(s.time(r.begin_days))));
			}
			return ok("arr_commend_obj", comments);
		}

		case "system/upgrade":
			return s.version.code > number(param("cver"), 0)
					? ok("system_info", obj("content", s.version.content, "apk_url", HOST + "/files/kmusic-" + s.version.code + ".apk"))
					: ok();
		case "init/":
			return ok("constant_string", obj("invite_word", s.invite_word), "dialog_word", s.dialog_word);
		case "feedback/add":
			s.feedback.add(param("content"));
			return ok();
		case "behavior/":
		case "packagename/":
			return ok("upload", upload(s.store(body, param("x_filenameextence_md5"))));
		case "getmsg/": {
			int seen = number(param("flag"), 0);
			List<State.Message> news = State.all(s.messages, m -> m.user.equals(me().id) && Integer.parseInt(m.id) > seen);
			return ok("flag", news.isEmpty() ? param("flag") : news.get(news.size() - 1).id, "msgdata", map(news, m -> obj("content", m.content)));
		}
		default:
			throw new Refusal("未知的请求：" + call);
		}
	}

	private Map<String, Object> identity(User u, String identity) {
		Map<String, Object> user = user(u);
		user.put("arr_user_binds_obj", u.binds);
		return ok("identity", identity, "userdata", user);
	}

	private static List<Object> ranks(List<Rank> ranks) {
		return map(ranks, r -> obj("type_id", r.type_id, "type_name", r.type_name));
	}

	private void unbind(String snsName, String snsId) {
		me().binds.removeIf(b -> b.sns_name.equals(snsName) && (snsId.isEmpty() || snsId.equals(b.sns_id)));
	}

	/** QQ's own friend lists can't be had: the caller's QQ friends are the other users bound to QQ, once the caller is. */
	private List<User> qqFriends() {
		if (State.first(me().binds, b -> "qq".equals(b.sns_name)) == null) {
			return List.of();
		}
		return State.all(s.users, u -> u != me && State.first(u.binds, b -> "qq".equals(b.sns_name)) != null);
	}

	private String followed(User u) {
		return s.follows(me, u) ? "1" : "0";
	}

	private void tell(String userId, String content) {
		State.Message m = new State.Message();
		m.id = s.nextId();
		m.user = userId;
		m.content = content;
		s.messages.add(m);
	}

	private Image mine(Image i) {
		return i != null && i.user.equals(me().id) ? i : null;
	}

	private List<Image> album(User u) {
		return State.all(s.images, i -> i.user.equals(u.id));
	}

	private Race race() {
		return found(s.race(param("race_id")), "比赛");
	}

	private List<Work> raceWorks(Race r) {
		return State.all(s.works, w -> r.id.equals(w.race));
	}

	/** A race's works, most supported first. */
	private List<Work> ranked(Race r) {
		List<Work> works = raceWorks(r);
		works.sort(Comparator.comparingInt((Work w) -> w.supporters.size()).reversed());
		return works;
	}

	private static int support(List<Work> works) {
		int n = 0;
		for (Work w : works) {
			n += w.supporters.size();
		}
		return n;
	}

	private boolean matches(Song m, String keyword) {
		String k = keyword.trim().toLowerCase();
		return !k.isEmpty() && (m.name.contains(k) || m.py.contains(k) || s.singer(m.singer).name.contains(k));
	}

	private List<Song> songs(Type t) {
		List<Song> songs = new ArrayList<>(s.songs);
		songs.sort(Comparator.comparingLong((Song m) -> "works".equals(t.order) ? State.all(s.works, w -> w.song.equals(m.id)).size() : m.time).reversed());
		return songs;
	}

	private List<Object> singers(Type t) {
		return map(State.all(s.singers, g -> g.type.equals(t.id)), this::singer);
	}

	/** A type's list; singer types hand it out as a gzip file too, which is this same reply. */
	Map<String, Object> typeList(Type t) {
		return ok("search_type", type(t), "arr_music_obj", t.singers ? List.of() : map(page(songs(t)), this::music),
				"arr_singer_obj", t.singers ? singers(t) : List.of());
	}

	private Map<String, Object> commentsByWork(List<Comment> comments) {
		Map<String, List<Object>> byWork = new LinkedHashMap<>();
		for (Comment c : comments) {
			byWork.computeIfAbsent(c.work, k -> new ArrayList<>()).add(comment(c));
		}
		return ok("commend_list", map(page(new ArrayList<>(byWork.keySet())), id -> obj("work_obj", work(s.work(id)), "arr_commend_obj", byWork.get(id))));
	}

	private Map<String, Object> upload(String file) {
		return obj("errorcode", "0", "status", "1", "filename", file == null ? null : HOST + file, "origin_from", param("x_range_from"),
				"origin_end", param("x_range_end"), "offset", param("x_range_end"));
	}

	private Map<String, Object> share(Work w) {
		return obj("share_url", HOST + w.file, "share_word", String.format(s.share_word, w.name), "works_obj", work(w));
	}

	private Map<String, Object> competition(Race r, Work mine) {
		List<Work> ranked = ranked(r);
		return obj("race_id", r.id, "race_name", r.name, "race_detail_info", r.info, "begin", State.format(s.time(r.begin_days)),
				"end", State.format(s.time(r.end_days)), "deadline", State.format(s.time(r.end_days)), "createtime", State.format(s.time(r.begin_days)),
				"status", s.open(r) ? "1" : "2", "join_count", String.valueOf(new HashSet<>(map(ranked, w -> w.user)).size()),
				"support", String.valueOf(mine == null ? support(ranked) : mine.supporters.size()), "works_id", mine == null ? null : mine.id,
				"works_name", mine == null ? null : mine.name, "rank", mine == null ? null : String.valueOf(ranked.indexOf(mine) + 1),
				"arr_race_music_obj", map(r.songs, id -> music(s.song(id))), "race_img", List.of(image(r.id, "/files/img/race" + r.id + ".png")));
	}

	private Map<String, Object> detail(Race r) {
		return obj("name", r.name, "rule", r.rule, "award", r.award, "begin", State.format(s.time(r.begin_days)), "end", State.format(s.time(r.end_days)),
				"title1", r.titles.get(0), "title2", r.titles.get(1), "title3", r.titles.get(2), "signup_url", r.signup ? HOST + "/signup.html" : "",
				"judge", map(r.judges, id -> obj("user", user(s.user(id)))));
	}

	private Map<String, Object> type(Type t) {
		return obj("search_type_id", t.id, "search_type_name", t.name, "search_type", t.singers ? "1" : "2", "search_result_zip", t.singers ? "1" : "0",
				"search_result_url", t.singers ? HOST + "/files/list/" + t.id + ".gz" : "", "search_img_obj", image(t.id, "/files/img/type" + t.id + ".png"));
	}

	private Object singer(Singer g) {
		Map<String, Object> type = obj("type_id", g.type, "type_name", s.type(g.type).name);
		return obj("singer_id", g.id, "singer_name", g.name, "singer_py", g.py, "singer_type", g.type, "singer_desc", g.desc, "type", type,
				"arr_singer_cat_obj", List.of(type), "arr_singer_img_obj", List.of(image(g.id, "/files/img/singer" + g.id + ".png")));
	}

	private Object music(Song m) {
		String lrc = HOST + "/files/lrc/" + m.id + ".lrc";
		String created = State.format(m.time);
		return obj("music_id", m.id, "music_name", m.name, "music_name_py", m.py, "music_url", HOST + "/files/music/" + m.id + ".mp3",
				"music_filesize", size("/files/music/" + m.id + ".mp3"), "music_word_url", lrc, "difficulty", m.difficulty, "status", "1",
				"createtime", created, "singer_obj", singer(s.singer(m.singer)), "arr_music_img_obj", List.of(),
				"arr_accompany_obj", List.of(obj("accompany_id", m.id, "accompany_name", m.name, "accompany_name_py", m.py,
						"accompany_url", HOST + "/files/okmusic/" + m.id + ".mp3", "accompany_filesize", size("/files/okmusic/" + m.id + ".mp3"),
						"accompany_word_url", lrc, "price", 0, "status", "1", "createtime", created)));
	}

	private Map<String, Object> work(Work w) {
		User author = s.user(w.user);
		return obj("works_id", w.id, "works_name", w.name, "works_url", HOST + w.file, "works_ring_url", HOST + w.file, "works_filesize", size(w.file),
				"works_word_url", HOST + "/files/lrc/" + w.song + ".lrc", "works_seconds", w.seconds, "createtime", State.format(w.time),
				"review_count", String.valueOf(State.all(s.comments, c -> c.work.equals(w.id)).size()), "view_count", String.valueOf(w.views),
				"support", String.valueOf(w.supporters.size()), "oppose", "0", "status", "1", "i_followed", followed(author),
				"music_obj", music(s.song(w.song)), "user_obj", user(author), "arr_works_img_obj", map(w.images, f -> image(null, f)));
	}

	private Object comment(Comment c) {
		return obj("id", c.id, "user_obj", user(s.user(c.user)), "content", c.content, "createtime", State.format(c.time));
	}

	/** Experience counts works (10), fans (5) and supports received (2); every 100 is a rank. */
	private Map<String, Object> user(User u) {
		List<Work> works = s.worksOf(u);
		int fans = s.relations(u, 1).size();
		int experience = 10 * works.size() + 5 * fans + 2 * support(works);
		return obj("id", u.id, "name", u.name, "nick", u.nick, "user_sex", u.sex, "user_area", u.area, "character_signature", u.signature,
				"user_detailinfo", u.detailinfo, "ico", image(null, u.icon), "followers", String.valueOf(fans),
				"following", s.relations(u, 0).size(), "user_works_count", String.valueOf(works.size()), "user_experence", String.valueOf(experience),
				"rank", String.valueOf(1 + experience / 100), "i_followed", followed(u),
				"arr_user_declarations_obj", map(u.declarations, this::declaration), "arr_user_binds_obj", u == me ? u.binds : null);
	}

	private Object declaration(String id) {
		State.Declaration d = State.first(s.declarations, x -> x.id.equals(id));
		return d == null ? obj("id", id) : obj("id", d.id, "name", d.name, "declaration_name", d.name);
	}

	private static Map<String, Object> image(String id, String path) {
		return obj("id", id, "url", HOST + path, "source_url", HOST + path);
	}

	private String size(String path) {
		File f = s.file(path);
		return f == null ? "0" : String.valueOf(f.length());
	}
}
