/*
 * Stand-in for the recorder library's Constant (com.tiktokdemo.lky.tiktokdemo), which no registry
 * serves: the app's media folder.
 */
package com.tiktokdemo.lky.tiktokdemo;

import android.os.Environment;

import java.io.File;

public class Constant {
    public static final String PIC_FILE = Environment.getExternalStorageDirectory() + File.separator + "tiktok";
}
