package com.lantetix.network;

import android.util.Xml;

import com.lantetix.meta.ResponseItem;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a points answer: code, and u for the points.
 */
public final class PointsResponseParser {

	public static ResponseItem parse(InputStream in) {
		if (in == null) {
			return null;
		}
		ResponseItem item = new ResponseItem();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = parser.getName();
				if (tag.equalsIgnoreCase("code")) {
					item.setCode(parser.nextText().trim());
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
