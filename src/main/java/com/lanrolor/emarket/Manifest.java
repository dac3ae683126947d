/*
 * Declares the app's JPush message permission name as a string constant.
 */
package com.lanrolor.emarket;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.lanrolor.emarket.permission.JPUSH_MESSAGE";
    }
}
