package com.lantetix;

/**
 * Resource class with no attribute entries.
 */
public final class R$attr {
}
