package com.lantetix.utils;

/**
 * Holds three values. The fields are private and have no accessors.
 */
public final class Triple {
	private Object first;
	private Object second;
	private Object third;

	public Triple(Object first, Object second, Object third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

}
