/*
 * Base for local data sources: it keeps the Context and its ContentResolver so subclasses can
 * reach content providers by URI.
 */
package com.melleto.gibikeapp.model.data.base;

import android.content.ContentResolver;
import android.content.Context;

public class BaseLocalDataSource {

    protected ContentResolver contentResolver;
    protected Context context;

    public BaseLocalDataSource(Context context) {
        this.contentResolver = context.getContentResolver();
        this.context = context;
    }
}
