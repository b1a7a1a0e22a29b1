/*
 * Holds a single compile-time switch, a constant set to true.
 */
package com.android.wangcai;

public final class FeatureFlags {
    public static final boolean enabled = true;
}
