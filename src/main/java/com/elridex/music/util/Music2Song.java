/*
 * Converts a server-side Music record into a Song ready for download and playback. It copies ids,
 * names and URLs, and parses numeric strings into int and long fields. It also builds local file
 * paths under the ContextApplication directories, keyed by the music id. The logo URL comes from
 * the music's first image, or else from the first image of its singer.
 */
package com.elridex.music.util;

import com.elridex.music.activity.ContextApplication;
import com.elridex.music.model.AccompanyMusic;
import com.elridex.music.model.ImageBean;
import com.elridex.music.model.Music;
import com.elridex.music.model.Singer;
import com.elridex.music.model.Song;

import java.util.List;

/**
 * Music对象转换为song对象
 */

public class Music2Song {

	public static Song exe(Music music) {

		Song song = new Song();

		song.id = music.getMusic_id();

		song.songName = music.getMusic_name();

		String music_name_py = music.getMusic_name_py();
		// The index is the first character of the pinyin name, so "abc" gives "a". A null or empty
		// pinyin name leaves song.index unset.
		if (music_name_py != null && !"".equals(music_name_py)) {

			char index = music_name_py.charAt(0);
			song.index = String.valueOf(index);
		}

		List<ImageBean> imageList = music.getImageList();
		if (imageList != null && imageList.size() > 0) {
			song.logourl = imageList.get(0).getUrl();
		} else {
			Singer singer_obj = music.getSinger_obj();
			if (singer_obj != null) {

				List<ImageBean> imageBeanList = singer_obj.getImageBeanList();
				if (imageBeanList != null && imageBeanList.size() > 0) {
					song.logourl = imageBeanList.get(0).getUrl();
				}
			}

		}
		String difficulty = music.getDifficulty();
		if (difficulty != null && !"".equals(difficulty)) {

			// A non-numeric difficulty makes parseInt throw NumberFormatException, and the
			// exception reaches the caller of exe. The same holds for parseLong on the file sizes
			// below.
			song.step = Integer.parseInt(difficulty);

		}
		List<AccompanyMusic> okmusic = music.getOkmusic();
		if (okmusic != null && okmusic.size() > 0) {

			// Only the first accompaniment is used. With no accompaniment, the accompaniment URL,
			// id, size and lyric URL all stay unset.
			AccompanyMusic accompanyMusic = okmusic.get(0);

			song.okMusicUrl = accompanyMusic.getAccompany_url();
			song.accompanyId = accompanyMusic.getAccompany_id();
			String accompany_filesize = accompanyMusic
					.getAccompany_filesize();
			if (accompany_filesize != null && !"".equals(accompany_filesize)) {

				song.oksongFileSize = Long.parseLong(accompany_filesize);
			}
			song.lrcUrl = accompanyMusic.getAccompany_word_url();
		}

		song.musicUrl = music.getMusic_url();

		String music_filesize = music.getMusic_filesize();
		if (music_filesize != null && !"".equals(music_filesize)) {
			song.songFileSize = Long.parseLong(music_filesize);
		}

		Singer singer_obj = music.getSinger_obj();
		if (singer_obj != null) {

			song.rsinger = singer_obj.getSinger_name();
		}

		// Every converted song gets downloadState 1, whatever the source data holds.
		song.downloadState = 1;

		// All three paths depend only on song.id. For example, an id of 42 gives DIR_MUSIC +
		// "42.mp3".
		song.musicFilePath = ContextApplication.DIR_MUSIC + song.id + ".mp3";
		song.okMusicFilePath = ContextApplication.DIR_OKMUSIC + song.id + ".mp3";
		song.lrcFilePath = ContextApplication.DIR_LRC + song.id + ".lrc";

		// The logo file is named by the MD5 of its URL, so one URL always maps to one cached file.
		// Songs with no logo all share "music.img".
		if (song.logourl != null) {
			song.logoPath = ContextApplication.DIR_MUSIC_IMG
					+ Md5Util.getMD5Str(song.logourl) + ".img";

		} else {
			song.logoPath = ContextApplication.DIR_MUSIC_IMG + "music.img";
		}

		return song;
	}

}
