/*
 * Reads a lyric file line by line and turns each line starting with karaoke.add or @ into one Lrc
 * entry, skipping all other lines. Such a line carries single-quoted fields. The first two are the
 * start and end times, and the last is the per-character times. The lyric text runs from the fifth
 * quote to the third-from-last, so it may itself contain quotes. I/O failures are printed, and the
 * lines parsed so far are returned.
 */
package com.elridex.music.view.lrcview;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析歌词文件
 */

public class LrcFactory {

	/**
	 * 讲解析出来的时间转化为毫秒
	 */
	private int getMilliSecondTime(String strTime) {
		// A full-width colon is accepted by rewriting it as an ASCII one.
		if (strTime.indexOf("：") != -1) {
			strTime = strTime.replace("：", ":");
		}

		int index = strTime.indexOf(":");// 获取 ： 的索引值
		// Minutes sit before the colon and seconds before the dot, and the digits after the dot
		// are added as they stand: 1:02.500 gives 60000 + 2000 + 500 = 62500, while 1:02.5 adds
		// only 5.
		int minSecond = Integer.parseInt(strTime.substring(0, index)) * 60 * 1000; // 获取分转变为毫秒

		int nameIndex = strTime.indexOf(".");// 获取 .的索引值
		int milSecond = Integer.parseInt(strTime.substring(index + 1, nameIndex)) * 1000; // 获取秒转变为毫秒

		int hundredSecond = Integer.parseInt(strTime.substring(nameIndex + 1, strTime.length())); // 获取毫秒

		int totalSecond = minSecond + milSecond + hundredSecond;// 获得总的毫秒

		return totalSecond;
	}

	/**
	 * 解析以 karaoke.add 或 @ 开头的歌词行：
	 * 解析歌词的开始时间，结束时间，每一个字的变化时间，歌词内容
	 */
	public Lrc readLrcFiles(String fileName) {
		Lrc lrc = new Lrc();
		BufferedReader br = null;
		try {
			File file = new File(fileName);
			FileInputStream is = new FileInputStream(file);
			br = new BufferedReader(new InputStreamReader(is));
			String srt = null;
			while ((srt = br.readLine()) != null) {
				if (srt.startsWith("karaoke.add") || srt.startsWith("@")) {
					
					int i = srt.indexOf("\'");
					int next_i = srt.indexOf("\'", i + 1);
					String startTime = srt.substring(i + 1, next_i);
					next_i = srt.indexOf("\'", next_i + 1);
					int next_ii = srt.indexOf("\'", next_i + 1);
					String totalTime = srt.substring(next_i + 1, next_ii);
					int textStart = srt.indexOf("\'", next_ii + 1);
					next_ii = srt.lastIndexOf("\'");
					next_i = srt.lastIndexOf("\'", next_ii - 1);
					String charTimes = srt.substring(next_i + 1, next_ii);
					next_ii = srt.lastIndexOf("\'", next_i - 1);
					String lrcText = srt.substring(textStart + 1, next_ii);

					// Each [..] group becomes one □ in the text, and its inside goes to
					// englistTextList in order; LrcView later puts the groups back in that same
					// order.
					if (lrcText.indexOf("[") != -1) {
						Pattern pattern = Pattern.compile("(\\[.*?\\])");
						Matcher matcher = pattern.matcher(lrcText);
						while (matcher.find()) {
							String text = matcher.group(1);
							lrcText = lrcText.replace(text, "□");
							String englishText = text.replace("[", "");
							englishText = englishText.replace("]", "");
							lrc.englistTextList.add(englishText);
						}
						lrc.isHasEnglishText = true;
						lrcText = lrcText.replace("[", "");
						lrcText = lrcText.replace("]", "");
					}

					// A malformed time or character list throws an unchecked exception that none
					// of the catches below handle, so it leaves this method, though the finally
					// block still closes the reader.
					int startMilSecondTime = getMilliSecondTime(startTime);
					int totalMilSecondTime = getMilliSecondTime(totalTime);

					String[] strTime = charTimes.split(",");
					int[] keywordTime = new int[strTime.length];
					for (int j = 0; j < keywordTime.length; j++) {
						keywordTime[j] = Integer.parseInt(strTime[j]);
					}
					lrc.addText(startMilSecondTime, totalMilSecondTime, lrcText, keywordTime);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return lrc;
	}
}
