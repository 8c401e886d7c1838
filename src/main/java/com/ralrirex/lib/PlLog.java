/*
 * Sends messages to the log4j root logger, which is set up on first use to write both to a file on
 * external storage and to logcat. Each level method does nothing while Util.get_filelog_enable()
 * is false; otherwise it calls initConfig and logs the text prefixed by the caller's class and
 * method. initConfig runs its setup at most once per process, so the file name carries the time of
 * that first call.
 */
package com.ralrirex.lib;

import android.os.Environment;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import de.mindpipe.android.logging.log4j.LogConfigurator;

public final class PlLog
{
    private static final Logger logger;
    private static boolean configured = false;

    private PlLog() {}

    /**
     * Produces "pl_" plus the current time in yyyy-MM-dd HH-mm-ss format plus ".log"; the time
     * uses hyphens, so the name holds no colons.
     */
    private static String getLogFn()
    {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        Date today = Calendar.getInstance().getTime();
        String reportDate = df.format(today);
        String log_file_fn = "pl_"+reportDate+".log";
        return log_file_fn;
    }

    static
    {
        logger = Logger.getRootLogger();
    }

    /**
     * The synchronized method together with the configured flag makes concurrent first calls
     * configure log4j only once. configured is set only after configure() returns, so if setup
     * throws, the flag stays false and the next call tries again.
     */
    private static synchronized void initConfig()
    {
        if (configured) {
            return;
        }

        LogConfigurator logConfigurator = new LogConfigurator();
        String ralrirex_dir = Environment.getExternalStorageDirectory()+ File.separator+"ralrirex";
        String log_dir  = Environment.getExternalStorageDirectory()+ File.separator+"ralrirex"+File.separator+"log"+
                File.separator+"pl_toolbox"+ File.separator;

        File dir = new File(ralrirex_dir);
        if(!dir.exists())
        {
            dir.mkdirs();
        }
        dir = new File(log_dir);
        if(!dir.exists())
        {
            dir.mkdirs();
        }
        String filename = log_dir+File.separator+getLogFn();
        logConfigurator.setFileName(filename);
        logConfigurator.setRootLevel(Level.DEBUG);
        logConfigurator.setUseFileAppender(true);
        logConfigurator.setFilePattern("[%d] %m%n");
        logConfigurator.setImmediateFlush(true);
        logConfigurator.setInternalDebugging(true);
        logConfigurator.setMaxBackupSize(1024*10);
        // Each log file is capped at 5 MiB (1024*1024*5 bytes).
        logConfigurator.setMaxFileSize(1024*1024*5);
        logConfigurator.setUseLogCatAppender(true);  // 输出到控制台
        logConfigurator.setLogCatPattern("%m%n");
        logConfigurator.configure();

        configured = true;
    }

    private static void v(String message)
    {
        if(Util.get_filelog_enable()== false) return;
        initConfig();
        logger.debug(buildMessage(message));
    }

    public static void d(String message)
    {
        if(Util.get_filelog_enable()== false) return;
        initConfig();
        logger.debug(buildMessage(message));
    }

    private static void i(String message)
    {
        if(Util.get_filelog_enable()== false) return;
        initConfig();
        logger.info(buildMessage(message));
    }

    private static void w(String message)
    {
        if(Util.get_filelog_enable()== false) return;
        initConfig();
        logger.warn(buildMessage(message));
    }

    public static void e(String message)
    {
        if(Util.get_filelog_enable()== false) return;
        initConfig();
        logger.error(buildMessage(message));
    }

    // 在消息前加上调用者的类名和方法名
    private static String buildMessage(String message)
    {
        initConfig();
        // Index 2 skips buildMessage (frame 0) and the level method (frame 1), so the caller must
        // reach buildMessage through exactly one level method; any other call path would report
        // the wrong frame.
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
        // getFileName returns null when no debug info is present; the class's simple name stands in.
        String fullClassName = caller.getFileName() != null ? caller.getFileName()
                : caller.getClassName().substring(caller.getClassName().lastIndexOf('.') + 1);
        // The class name is the source file name before its first '.', e.g. "Foo.java" gives
        // "Foo"; a name without a dot is taken whole.
        String className = fullClassName.indexOf('.') < 0 ? fullClassName
                : fullClassName.substring(0, fullClassName.indexOf('.'));
        String methodName = caller.getMethodName();

        return className + "." + methodName + "(): " + message;
    }
}
