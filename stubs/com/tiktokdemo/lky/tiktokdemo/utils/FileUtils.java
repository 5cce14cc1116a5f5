/*
 * Stand-in for the recorder library's FileUtils, which no registry serves: the file work that the
 * module calls.
 */
package com.tiktokdemo.lky.tiktokdemo.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static boolean checkFileExits(String path) {
        return new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /** Copies the asset name into folder, making the folder when it is missing. */
    public static void copyFileFromAssets(Context context, String name, String folder) {
        new File(folder).mkdirs();
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(new File(folder, name))) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
