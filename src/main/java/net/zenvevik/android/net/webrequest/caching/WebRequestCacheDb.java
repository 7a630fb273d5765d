/*
 * Database helper for the file webrequest_cache.db at version 1. It registers CachedRequest as a
 * model in its constructor.
 */
package net.zenvevik.android.net.webrequest.caching;

import android.content.Context;

import net.zenvevik.android.dataacess.BaseDbHelper;

/**
 * The database that holds WebRequest's cached replies.
 */
public class WebRequestCacheDb extends BaseDbHelper {

    private static final String DATABASE_NAME = "webrequest_cache.db";
    private static final int DATABASE_VERSION = 1;

    public WebRequestCacheDb(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
        registerModel(CachedRequest.class);
    }
}
