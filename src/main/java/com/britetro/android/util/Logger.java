package com.britetro.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public final class Logger {

    private static final String[] strings;
    private static boolean loggingEnabled;
    private static String tag;
    public static int toastCount = 0;

    static {
        String[] decoded = new String[4];
        int count = 0;
        // Two encoded tables; each is a run of segments, every segment after the
        // first is preceded by a char holding its length.
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\u0006';
        int start = 0;
        boolean secondTable = false;
        while (true) {
            char[] chars = data.substring(start, start + segmentLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 111;
                        break;
                    case 1:
                        key = 62;
                        break;
                    case 2:
                        key = 27;
                        break;
                    case 3:
                        key = 62;
                        break;
                    case 4:
                        key = 50;
                        break;
                    case 5:
                        key = 78;
                        break;
                    default:
                        key = 28;
                        break;
                }
                chars[pos] = (char) (key ^ chars[pos]);
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            int next = start + segmentLength;
            if (next < dataLength) {
                segmentLength = data.charAt(next);
                start = next + 1;
                continue;
            }
            if (secondTable) {
                break;
            }
            secondTable = true;
            data = "";
            dataLength = "".length();
            segmentLength = '\u0003';
            start = 0;
        }
        strings = decoded;
        loggingEnabled = false;
        tag = strings[3];
    }

    public static void log(String txt) {
        if (loggingEnabled) {
            String fullClassName = Thread.currentThread().getStackTrace()[3].getClassName();
            String className = fullClassName.substring(fullClassName.lastIndexOf("") + 1);
            if (className.contains("")) {
                className = className.substring(0, className.lastIndexOf(""));
            }
            String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
            int lineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();
            String prefix = new StringBuilder().append(strings[1]).append(className).append(strings[0]).append(lineNumber).append(strings[2]).append(methodName).append("").toString();

            Log.i(tag, new StringBuilder().append(prefix).append(txt).toString());
        }
    }

    public static void log(String str, String str2) {
        if (loggingEnabled) {
            Log.i(str, str2);
        }
    }

    public static void loge(Exception exception) {
        if (loggingEnabled) {
            loge(exception.getMessage());
        }
    }

    public static void loge(String txt) {
        if (loggingEnabled) {
            String fullClassName = Thread.currentThread().getStackTrace()[3].getClassName();
            String className = fullClassName.substring(fullClassName.lastIndexOf("") + 1);
            if (className.contains("")) {
                className = className.substring(0, className.lastIndexOf(""));
            }
            String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
            int lineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();
            String prefix = new StringBuilder().append(strings[1]).append(className).append(strings[0]).append(lineNumber).append(strings[2]).append(methodName).append("").toString();

            Log.e(tag, new StringBuilder().append(prefix).append(txt).toString());
        }
    }

    public static void loge(String str, String str2) {
        if (loggingEnabled) {
            Log.e(str, str2);
        }
    }

    public static void printEx(Throwable throwable) {
        if (loggingEnabled) {
            throwable.printStackTrace();
        }
    }

    public static void showToast(Context context, String txt) {
        if (loggingEnabled) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(context, txt, 1).show();
                    Logger.log(txt);
                }
            });
        }
    }
}
