package com.mobile.bizo.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A built-in entry whose banner is a drawable resource.
 */
public class DefaultAppData extends AppData {
    private final int drawableRes;

    public DefaultAppData(int id, String packageName, AppData$Type type, String address, int drawableRes) {
        // There is no banner file; getBannerDrawable is overridden to load drawableRes instead.
        super(id, packageName, type, address, null);
        this.drawableRes = drawableRes;
    }

    @Override
    public Drawable getBannerDrawable(Context context) {
        return context.getResources().getDrawable(drawableRes);
    }
}
