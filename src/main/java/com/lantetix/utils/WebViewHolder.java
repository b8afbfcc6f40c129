package com.lantetix.webview;

/**
 * Declares no fields or methods, so it holds no state.
 */
final class WebViewHolder {
}
