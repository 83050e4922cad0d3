/*
 * Reads an XML stream as UTF-8 with a pull parser and builds an LrcInfo from the attributes of a
 * music element.
 */
package com.elridex.music.parser;

import com.elridex.music.model.LrcInfo;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 歌词解析
 *
 */
public class LrcInfoParser{
	public static LrcInfo parse(InputStream inStream) throws Exception{
		LrcInfo lrcInfo = null;

		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(inStream, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// Each music start tag replaces the result, so the last one wins; with no such tag
				// the method returns null.
				if ("music".equals(parser.getName())) {
					lrcInfo = new LrcInfo();
					String pmid = parser.getAttributeValue(null, "pmid");
					String pmn = parser.getAttributeValue(null, "pmn");
					String lrc = parser.getAttributeValue(null, "lrc");
					
					// pmid is set only when it is non-blank; a non-numeric value throws
					// NumberFormatException to the caller. pmn and lrc are copied as given,
					// possibly null.
					if(pmid != null && pmid.trim().length()>0)
						lrcInfo.setPmid(Long.parseLong(pmid.trim()));
					lrcInfo.setPmn(pmn);
					lrcInfo.setLrc(lrc);
				}				
				break;
			}
			eventType = parser.next();
		}
		return lrcInfo;
	}
}
