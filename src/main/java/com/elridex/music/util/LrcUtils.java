/*
 * Saves the lyrics text of an LrcInfo to DIR_LRC as fileName plus ".lrc", after replacing each
 * "karaoke.add" marker with a CRLF line break followed by "@".
 */
package com.elridex.music.util;

import com.elridex.music.activity.ContextApplication;
import com.elridex.music.model.LrcInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class LrcUtils {

	/**
	 * Returns false for null or blank lyrics; a write error is thrown to the caller.
	 */
	public static boolean downLoadLrc(LrcInfo lrcInfo, String fileName) throws Exception {

		try {
			String contentData = null;
			contentData = lrcInfo.getLrc();
			if (contentData == null || contentData.trim().length() <= 0) {
				return false;
			}
			String str = contentData;
			// Example: "a karaoke.add b" becomes "a \r\n@ b".
			str = str.replace("karaoke.add", "\r\n@");
			File file = new File(ContextApplication.DIR_LRC + fileName + ".lrc");
			OutputStream os = null;
			os = new FileOutputStream(file);
			try {
				os.write(str.getBytes());
			} catch (Exception e) {
				// The partly written file is deleted before the exception is rethrown, so no
				// truncated .lrc is left at that path.
				file.delete();
				throw e;
			} finally {
				if(os != null){
					os.close();
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return true;
	}

}
