/*
 * Builds prefixed log tags and forwards log calls to android.util.Log. Every message that passes
 * the tag filter is also appended to SendLog as the tag and message joined with no separator; the
 * Throwable goes only to Log.
 */
package com.melleto.gibikeapp.application.util;

import android.util.Log;

import com.melleto.gibikeapp.application.util.sendlog.SendLog;

/**
 * Wrapper-class around {@link android.util.Log} that prefixes all log tags with
 * "GB_". For example, if you called this:
 * <pre>Logger.makeLogTag("MyClass")</pre>
 * You will get the following output:
 * <pre>GB_MyClass</pre>
 */
final public class Logger {
    private static final String LOG_PREFIX = "GB_";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    /**
     * 23 characters is the tag length that Log.isLoggable accepts on older Android releases, and
     * LOGD passes its tag there.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;
    /**
     * With this array empty, checkIgnoredTags matches no tag, so every tag passes.
     */
    private static final String[] ignoredTags = {};

    private Logger() {
    }

    public static String makeLogTag(String str) {
        // Names longer than 20 characters are cut to 19. For example, a 25-character name becomes
        // "GB_" plus 19 characters, which is 22 in all. A 20-character name stays whole at 23, so
        // a 21-character name ends up shorter than it.
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }

    /**
     * Don't use this when obfuscating class names!
     */
    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    /**
     * Only this level asks Log.isLoggable first, so debug output and its SendLog copy depend on
     * the tag's configured level.
     */
    public static void LOGD(final String tag, final String message, Throwable cause) {
        if (Log.isLoggable(tag, Log.DEBUG) && !checkIgnoredTags(tag)) {
            Log.d(tag, message, cause);
            SendLog.appendData(tag + message);
        }
    }

    /**
     * Discards verbose messages entirely; nothing reaches Log or SendLog.
     */
    public static void LOGV(final String tag, final String message) {
    }

    public static void LOGI(final String tag, final String message) {
        if (!checkIgnoredTags(tag)) {
            Log.i(tag, message);
            SendLog.appendData(tag + message);
        }
    }

    public static void LOGI(final String tag, final String message, Throwable cause) {
        if (!checkIgnoredTags(tag)) {
            Log.i(tag, message, cause);
            SendLog.appendData(tag + message);
        }
    }

    public static void LOGE(final String tag, final String message, Throwable cause) {
        if (!checkIgnoredTags(tag)) {
            Log.e(tag, message, cause);
            SendLog.appendData(tag + message);
        }
    }

    /**
     * Matching is exact and case-sensitive on the full, already prefixed tag.
     */
    private static boolean checkIgnoredTags(String tag) {
        for (String ignored : ignoredTags) {
            if (tag.equals(ignored)) {
                return true;
            }
        }
        return false;
    }
}
