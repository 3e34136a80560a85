package com.mobile.bizo.common;

import android.content.Intent;

/**
 * A share target: the intent that shares to it and the icon shown for it.
 */
public final class ShareHelper$ShareOption {
    public final Intent intent;
    /**
     * A drawable resource id shown for the target.
     */
    public final int iconRes;

    public ShareHelper$ShareOption(Intent intent, int iconRes) {
        this.intent = intent;
        this.iconRes = iconRes;
    }
}
