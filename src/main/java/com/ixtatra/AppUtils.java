/*
 * Small static helpers shared by the screens and services, with no state of their own. They show
 * toasts and yes/no dialogs, toggle views and the keyboard, format and search text, and read files
 * and scaled bitmaps. They also turn a picked Uri into a file path, prompt the media scanner and
 * check whether a service is running.
 */
package com.ixtatra;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AppUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Asks a yes/no question; the listener runs on Yes. */
    public static void showConfirmDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes", listener)
                .setNegativeButton("No", null)
                .show();
    }

    public static void setViewVisible(View view, boolean visible) {
        // A null view is skipped. Hidden views use GONE, so they give up their layout space.
        if (view != null)
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of any attached view in the window is enough to close the keyboard.
        if (manager != null && view != null)
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** For example 65000 ms gives "1:05" and 3725000 ms "1:02:05". */
    public static String formatDuration(int milliseconds) {
        // Integer division drops the leftover milliseconds, so 59999 ms shows as "0:59".
        int seconds = milliseconds / 1000;
        if (seconds >= 3600)
            return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    public static String shorten(String text, int length) {
        // The cut is made before the three dots are added, so the result can be up to length + 3
        // characters long.
        return text.length() > length ? text.substring(0, length) + "..." : text;
    }

    public static boolean searchString(String term, String text) {
        // Only the text is lower-cased, so the term must already be lower case to match regardless
        // of case.
        return text.toLowerCase().contains(term);
    }

    public static int parseIntOrDefault(String text, int defaultValue) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static byte[] readFileBytes(File file) {
        // The buffer is sized from the file length up front. A file longer than an int can hold
        // does not fit this cast.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                // A single read may return fewer bytes than asked for, so the loop keeps going
                // until the buffer is full.
                int count = in.read(bytes, read, bytes.length - read);
                // An early end of stream returns null, so callers never get a partly filled array.
                if (count < 0)
                    return null;
                read += count;
            }
            return bytes;
        } catch (IOException ex) {
            return null;
        }
    }

    /** Decodes the image, halving its size until it fits within width x height. */
    public static Bitmap decodeScaledBitmap(byte[] bytes, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = 1;
        // For example, 4000x3000 into 1000x1000 tries 1, then 2 and stops at 4, where 1000 is no
        // longer more than 1000 and 750 fits.
        while (options.outWidth / options.inSampleSize > width || options.outHeight / options.inSampleSize > height)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /** The file path behind a picked file:// or content:// Uri, or null. */
    public static String getPathFromUri(Context context, Uri uri) {
        // A file Uri already carries the path. Only content Uris need the lookup below.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        String path = null;
        // The DATA column holds the file path. A missing cursor or an empty result leaves path
        // null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }

    /** Asks the media scanner to read the changed file again. */
    public static void notifyFileChanged(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    public static boolean isServiceRunning(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // The match is on the service's fully qualified class name.
            if (className.equals(info.service.getClassName()))
                return true;
        }
        return false;
    }
}
