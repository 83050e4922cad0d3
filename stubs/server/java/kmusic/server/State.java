/*
 * Stands in for the app's server (client.php), which can't be had: the state that server keeps.
 * It is loaded from stubs/server/seed.json and the files beside it, then lives in memory; uploads
 * go to a temp folder. Days in the seed are offsets from the moment it is loaded.
 */
package kmusic.server;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

final class State {
	static final long DAY = 24 * 3600 * 1000L;

	static class Version { int code; String content; }
	static class Type { String id, name, order; boolean singers; }
	static class Singer { String id, name, py, type, desc; }
	static class Song { String id, name, py, singer, difficulty; int days; long time; }
	static class Declaration { String id, name; }
	static class Rank { String type_id, type_name, by; }
	static class Bind { String sns_name, sns_token, sns_expire_timestamp, sns_id; }
	static class User {
		String id, name, password, nick, sex = "1", area = "1|2", signature = "", detailinfo = "";
		String icon = "/files/img/avatar.png";
		int days;
		long time;
		List<String> declarations = new ArrayList<>();
		List<Bind> binds = new ArrayList<>();
	}
	static class Race {
		String id, name, info, rule, award;
		List<String> titles, songs, judges, judge_comments;
		boolean signup;
		int begin_days, end_days;
	}
	static class Work {
		String id, user, song, race, name, seconds, file;
		int days, views;
		long time;
		Set<String> supporters = new LinkedHashSet<>();
		List<String> images = new ArrayList<>();
	}
	static class Comment { String id, work, user, content; long time; }
	static class Image { String id, user, file; }
	static class Message { String id, user, content; }

	Version version;
	List<Type> types;
	List<Singer> singers;
	List<Song> songs;
	List<User> users;
	List<Declaration> declarations;
	List<Race> races;
	List<Work> works;
	List<Rank> user_ranks, work_ranks;
	String invite_word, share_word;
	Map<String, String> dialog_word;

	/** What the server is told while it runs (not in the seed). Lists are newest first, like the app shows them. */
	transient List<Comment> comments = new ArrayList<>();
	transient List<Image> images = new ArrayList<>();
	/** {follower, followed}, oldest first. */
	transient List<String[]> follows = new ArrayList<>();
	transient List<Message> messages = new ArrayList<>();
	transient List<String> feedback = new ArrayList<>();
	transient Map<String, String> identities = new HashMap<>();
	transient File dir, uploads;
	transient long now = System.currentTimeMillis();
	transient int seq = 100;

	static State load(File dir) throws IOException {
		State s;
		try (Reader r = Files.newBufferedReader(new File(dir, "seed.json").toPath(), StandardCharsets.UTF_8)) {
			s = new Gson().fromJson(r, State.class);
		}
		for (User u : s.users) u.time = s.time(u.days);
		for (Song m : s.songs) m.time = s.time(m.days);
		for (Work w : s.works) w.time = s.time(w.days);
		s.dir = dir;
		s.uploads = Files.createTempDirectory("kmusic-server").toFile();
		return s;
	}

	String nextId() {
		return String.valueOf(++seq);
	}

	long time(int days) {
		return now + days * DAY;
	}

	static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	static <T> T first(List<T> list, Predicate<T> p) {
		for (T t : list) {
			if (p.test(t)) {
				return t;
			}
		}
		return null;
	}

	static <T> List<T> all(List<T> list, Predicate<T> p) {
		List<T> out = new ArrayList<>();
		for (T t : list) {
			if (p.test(t)) {
				out.add(t);
			}
		}
		return out;
	}

	User user(String id) { return first(users, u -> u.id.equals(id)); }
	Song song(String id) { return first(songs, m -> m.id.equals(id)); }
	Singer singer(String id) { return first(singers, m -> m.id.equals(id)); }
	Type type(String id) { return first(types, t -> t.id.equals(id)); }
	Race race(String id) { return first(races, r -> r.id.equals(id)); }
	Work work(String id) { return first(works, w -> w.id.equals(id)); }
	Comment comment(String id) { return first(comments, c -> c.id.equals(id)); }
	Image image(String id) { return first(images, i -> i.id.equals(id)); }

	User byIdentity(String identity) {
		return identity == null ? null : user(identities.get(identity));
	}

	String newIdentity(User u) {
		String identity = UUID.randomUUID().toString().replace("-", "");
		identities.put(identity, u.id);
		return identity;
	}

	boolean open(Race r) {
		return time(r.begin_days) <= System.currentTimeMillis() && System.currentTimeMillis() < time(r.end_days);
	}

	boolean follows(User a, User b) {
		return a != null && first(follows, f -> f[0].equals(a.id) && f[1].equals(b.id)) != null;
	}

	/** Ids of the users u follows (index 0) or who follow u (index 1), newest first. */
	List<String> relations(User u, int side) {
		List<String> out = new ArrayList<>();
		for (String[] f : follows) {
			if (f[side].equals(u.id)) {
				out.add(0, f[1 - side]);
			}
		}
		return out;
	}

	List<Work> worksOf(User u) {
		return all(works, w -> w.user.equals(u.id));
	}

	/** Stores an uploaded body under a new name with the given extension; returns its URL path. */
	String store(byte[] body, String extension) throws IOException {
		String name = nextId() + "." + (extension == null || !extension.matches("[A-Za-z0-9]{1,5}") ? "bin" : extension);
		Files.write(new File(uploads, name).toPath(), body);
		return "/files/upload/" + name;
	}

	/** The file behind a URL path this server hands out, or null. */
	File file(String path) {
		if (path.contains("..") || !path.startsWith("/files/")) {
			return null;
		}
		File f = path.startsWith("/files/upload/") ? new File(uploads, path.substring(14)) : new File(dir, path);
		return f.isFile() ? f : null;
	}
}
