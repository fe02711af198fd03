package com.valtavik.utils;

import android.net.Uri;
import android.support.annotation.NonNull;

// this app's provider of the last login, declared in the manifest under the app's package as authority
public class LoginTokenProvider extends CasinoContentProvider {

    @Override
    public String getType(@NonNull Uri uri) {
        return isUri(uri) ? "vnd.android.cursor.item/vnd.logintokenviber" : null;
    }

    @Override
    protected Boolean isUri(Uri uri) {
        return getContext() != null && HWUtils.getUri(getContext().getPackageName()).equals(uri);
    }
}
