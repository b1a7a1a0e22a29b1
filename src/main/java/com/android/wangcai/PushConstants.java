/*
 * Holds a permission name as a string constant, grouped in a nested class.
 */
package com.android.wangcai;

public final class PushConstants {

    public static final class Permissions {
        public static final String JPUSH_MESSAGE = "com.android.wangcai.permission.JPUSH_MESSAGE";
    }
}
