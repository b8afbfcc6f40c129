/*
 * Parses an XML answer with a pull parser into a ResponseItem, copying the trimmed text of the
 * known tags. Tags are matched case-insensitively at any depth, and unknown tags are skipped. The
 * method returns null for a null stream or for any read or parse error, and closes the stream
 * after a complete parse.
 */
package com.lantetix.network;

import android.util.Xml;

import com.lantetix.meta.ResponseItem;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the config answer: code, wall (wall page), downloading and downloaded (list pages); also
 * the points answers' u (points).
 */
public final class ConfigResponseParser {

	public static ResponseItem parse(InputStream in) {
		if (in == null) {
			return null;
		}
		ResponseItem item = new ResponseItem();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// If a tag appears twice, the later value overwrites the earlier one. nextText()
			// throws on a tag that has child elements, which makes the whole result null.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = parser.getName();
				if (tag.equalsIgnoreCase("code")) {
					item.setCode(parser.nextText().trim());
				} else if (tag.equalsIgnoreCase("wall")) {
					item.setWallUrl(parser.nextText().trim());
				} else if (tag.equalsIgnoreCase("downloading")) {
					item.setDownloadingUrl(parser.nextText().trim());
				} else if (tag.equalsIgnoreCase("downloaded")) {
					item.setDownloadedUrl(parser.nextText().trim());
				} else if (tag.equalsIgnoreCase("u")) {
					item.setPoints(parser.nextText().trim());
				}
			}
			in.close();
		} catch (Exception e) {
			return null;
		}
		return item;
	}
}
