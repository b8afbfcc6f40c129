package com.lantetix;

/**
 * Id of the single layout resource.
 */
public final class R$layout {
    public static final int main = 2130903040;
}
