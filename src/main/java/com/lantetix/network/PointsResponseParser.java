package com.lantetix.network;

import com.lantetix.meta.ResponseItem;

import java.io.InputStream;

/**
 * Reads a points answer: code, and u for the points (the same XML reader as the config answer).
 */
public final class PointsResponseParser {

	public static ResponseItem parse(InputStream in) {
		// It uses the same reader as the config answer; code and u are the tags that matter here.
		return ConfigResponseParser.parse(in);
	}
}
