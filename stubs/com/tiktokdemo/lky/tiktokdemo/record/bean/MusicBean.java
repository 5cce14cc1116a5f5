/*
 * Stand-in for the recorder library's MusicBean, which no registry serves: the background music of
 * a recording, handed to the recorder in an Intent.
 */
package com.tiktokdemo.lky.tiktokdemo.record.bean;

import java.io.Serializable;

public class MusicBean implements Serializable {
    private int musicId;
    private String url;
    private String localPath;
    private String name;

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
