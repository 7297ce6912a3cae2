/*
 * Sends tagged messages to Android's Log at a chosen priority and appends some of them to a daily
 * text file on external storage. log picks the Log call from the message type and the static
 * level, then decides whether to write a file line. writeToFile builds and appends that line, and
 * logThrowable first turns an exception into its stack trace text. All state is static and shared
 * by every caller.
 */
package com.telvanex.core.log;

import android.os.Environment;
import android.util.Log;

import com.telvanex.core.common.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogHelper {

    /**
     * Controls file output of debug messages only; error messages reach the file whatever its
     * value.
     */
    private static Boolean enabled = true;
    /**
     * With 'v' every type goes to its matching Log call; with another letter only that type does,
     * and the rest are sent to Log.v.
     */
    private static char level = 'v';
    private static String fileName = "Log.txt";
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * @param tag         输出日志的标签
     * @param msg         输出日志的内容
     * @param logType     日志类型
     */
    private static void log(String tag, String msg, char logType, Throwable tr) {
        // A type is logged at its own priority when level equals it or is 'v'; otherwise the else
        // branch logs it as verbose, so with level 'w' a 'd' message still appears through Log.v.
        if ('e' == logType && ('e' == level || 'v' == level)) {
            if(tr == null) {
                Log.e(tag, msg);
            }else{
                Log.e(tag, msg, tr);
            }
        } else if ('w' == logType && ('w' == level || 'v' == level)) {
            if(tr == null) {
                Log.w(tag, msg);
            }else{
                Log.w(tag, msg, tr);
            }
        } else if ('d' == logType && ('d' == level || 'v' == level)) {
            if(tr == null) {
                Log.d(tag, msg);
            }else{
                Log.d(tag, msg, tr);
            }
        } else if ('i' == logType && ('i' == level || 'v' == level)) {
            if(tr == null) {
                Log.i(tag, msg);
            }else{
                Log.i(tag, msg, tr);
            }
        } else{
            if(tr == null) {
                Log.v(tag, msg);
            }else{
                Log.v(tag, msg, tr);
            }
        }

        // File output covers 'd' messages while enabled is true and 'e' messages always; 'i', 'w'
        // and 'v' are never written.
        if (enabled && 'd' == logType) {
            if(tr == null) {
                writeToFile(logType +"",tag,msg);
            }else{
                logThrowable(logType +"",tag+" "+msg,tr);
            }
        } else if ('e' == logType) {

            if(tr == null) {
                writeToFile(logType +"",tag,msg);
            }else{
                logThrowable(logType +"",tag+" "+msg,tr);
            }
        }
    }

    /**
     * Synchronized so concurrent callers append whole lines one at a time and use the two static
     * formatters under one lock. Nothing is written when Utils.hasSDCard reports no external
     * storage.
     */
    private static synchronized void writeToFile(String type, String tag, String msg) {
        FileWriter filerWriter = null;
        BufferedWriter bufWriter = null;
        if (Utils.hasSDCard()) {
            Date now =new Date();
            String myDate = dateFormat.format(now);
            // A line is the timestamp, type, tag and message joined by four spaces; newLine below
            // ends it.
            String logContent = timeFormat.format(now) + "    " + type + "    " + tag + "    " + msg;


            // Gives <external storage>/telvanex/log/ with a trailing slash. There is one file per
            // day, named from dateFormat plus "-Log.txt".
            String filePath = String.format("%s/%s/%s/", Environment.getExternalStorageDirectory()
                        .getPath(), "telvanex", "log");
            File fDir = new File(filePath);
            if (fDir.exists() || fDir.mkdirs()) {

                File log = new File(filePath, myDate + "-" + fileName);
                try {

                    // Append mode keeps earlier entries in the same day's file.
                    filerWriter = new FileWriter(log, true);
                    bufWriter = new BufferedWriter(filerWriter);
                    bufWriter.write(logContent);
                    bufWriter.newLine();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (bufWriter != null) {
                            bufWriter.close();
                        }
                        if (filerWriter != null) {
                            filerWriter.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    private static void logThrowable(String type, String msg, Throwable tr) {
        String tmpStr = "";
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The trace of tr goes first, then each cause in the getCause chain is printed in turn
        // until getCause returns null.
        tr.printStackTrace(pw);
        Throwable cause = tr.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        tmpStr += sw.toString();
        // The combined tag and message plus ":\n" fill the tag slot and the trace fills the
        // message slot, so the file line ends with the full trace.
        writeToFile(type, msg + ":\n", tmpStr + "\n");
    }

    public static void d(String tag, String msg) {
        log(tag, msg, 'd', null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log(tag, msg, 'd', tr);
    }
    public static void e(String tag, String msg) {
        log(tag, msg, 'e', null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(tag, msg, 'e', tr);
    }

    public static void i(String tag, String msg) {
        log(tag, msg, 'i', null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        log(tag, msg, 'i', tr);
    }



    public static void setLogSwitch(boolean logEnabled) {
        enabled = logEnabled;
    }

    public static void v(String tag, String msg) {
        log(tag, msg, 'v', null);
    }
    public static void v(String tag, String msg, Throwable tr) {
        log(tag, msg, 'v', tr);
    }
    public static void w(String tag, String msg) {
        log(tag, msg, 'w', null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(tag, msg, 'w', tr);
    }

}
