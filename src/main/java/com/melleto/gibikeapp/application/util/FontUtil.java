/*
 * Loads the app's two bundled Uma typefaces from asset files, one bold and one light, through the
 * AssetManager of whatever Context the caller passes.
 */
package com.melleto.gibikeapp.application.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Utility class used to retrieve different fonts.
 */
public final class FontUtil {

    private FontUtil() {

    }

    /**
     * The path is relative to the assets root, so the file must be present under assets/font or
     * creation fails at runtime.
     */
    public static Typeface provideUmaBold(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "font/Uma-Bold.ttf");
    }

    public static Typeface provideUmaLight(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "font/Uma-Light.ttf");
    }

}
