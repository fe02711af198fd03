/*
 * Holds two permission name strings as compile-time constants, reached through the nested
 * permission class.
 */
package com.jalreren.blackjack21;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.jalreren.blackjack21.permission.C2D_MESSAGE";
        /**
         * Unlike the constant above, this value does not begin with the package name.
         */
        public static final java.lang.String READ_LOGIN_TOKEN="com.valtavik.providers.viberblackjack.READ_LOGIN_TOKEN";
    }
}
