/*
 * Plain holder that pairs a bitmap with a title string, both public and mutable.
 */
package com.zenvidex.wear.newmessagetg;

import android.graphics.Bitmap;

public class SettingsItems {
    public Bitmap bitmap;
    public String title;

    public SettingsItems(Bitmap bitmap, String title) {
        this.bitmap = bitmap;
        this.title = title;
    }
}
