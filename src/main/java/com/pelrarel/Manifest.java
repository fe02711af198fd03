/*
 * Declares the same two permission strings as the com.jalreren.blackjack21 Manifest, with
 * identical values.
 */
package com.pelrarel;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.jalreren.blackjack21.permission.C2D_MESSAGE";
        public static final java.lang.String READ_LOGIN_TOKEN="com.valtavik.providers.viberblackjack.READ_LOGIN_TOKEN";
    }
}
