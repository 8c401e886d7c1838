/*
 * Builds prefixed log tags and sends messages to the Android log through static methods, gated by
 * two process-wide flags. Verbose and debug calls print only when both flags are on, while info,
 * warn and error need only logEnabled. Every level funnels into log, which turns the arguments
 * into one message and adds a stack trace when a throwable is given.
 */
package com.caltario.baselibrary.log;

import android.util.Log;

/**
 * 日志助手
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class LogHelper {

    private static final String LOG_PREFIX = "caltario_";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * 处理类名长度
     *
     * @param cls 需要处理的类名
     * @return 日志标签
     */
    public static String makeLogTag(String cls) {
        // The result never exceeds 23 characters. A name longer than 15 characters is cut to its
        // first 14, so "MainActivityHelper" (18) becomes "caltario_MainActivityHe" (22 characters).
        // A name of exactly 15 characters is kept whole (23 in all). A null name throws.
        if (cls.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + cls.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }
        return LOG_PREFIX + cls;
    }

    // false:关闭，不输出所有log
    private static boolean logEnabled = true;
    // true:输出不影响程序实际执行的log，false:只输出程序出错误后的log
    private static boolean logDebug = true;

    // The flag is static, so a change applies to every later call from any class in the process.
    public static void setLogEnabled(boolean enable) {
        logEnabled = enable;
    }

    public static void setLogDebug(boolean debug) {
        logDebug = debug;
    }

    public static void v(String tag, Object... objects) {
        // Both flags must be true, so turning off logDebug silences verbose and debug while info
        // and above still print.
        if (logDebug && logEnabled) {
            log(tag, Log.VERBOSE, null, objects);
        }
    }

    public static void d(String tag, Object... objects) {
        if (logDebug && logEnabled) {
            log(tag, Log.DEBUG, null, objects);
        }
    }

    public static void i(String tag, Object... objects) {
        if (logEnabled) {
            log(tag, Log.INFO, null, objects);
        }
    }

    public static void w(String tag, Object... objects) {
        if (logEnabled) {
            log(tag, Log.WARN, null, objects);
        }
    }

    public static void w(String tag, Throwable tr, Object... objects) {
        if (logEnabled) {
            log(tag, Log.WARN, tr, objects);
        }
    }

    public static void e(String tag, Object... objects) {
        if (logEnabled) {
            log(tag, Log.ERROR, null, objects);
        }
    }

    public static void e(String tag, Throwable tr, Object... objects) {
        if (logEnabled) {
            log(tag, Log.ERROR, tr, objects);
        }
    }

    // Calling this directly skips both flags, and priority goes straight to Log.println.
    public static void log(String tag, int priority, Throwable tr, Object... objects) {
        String message;
        // A lone argument with no throwable is turned to text with String.valueOf, so a single
        // null prints "null" without building a buffer.
        if (tr == null && objects != null && objects.length == 1) {
            message = String.valueOf(objects[0]);
        } else {
            StringBuilder sb = new StringBuilder();
            // A null array adds no text, so with a throwable the message is just a newline and the
            // trace.
            if (objects != null) {
                for (Object object : objects) {
                    // Arguments are joined with no separator, e.g. ("id=", 5) gives "id=5"; a null
                    // element appends "null".
                    sb.append(object);
                }
            }
            if (tr != null) {
                // The stack trace starts on its own line after the joined text.
                sb.append("\n").append(Log.getStackTraceString(tr));
            }
            message = sb.toString();
        }
        Log.println(priority, tag, message);
    }
}
