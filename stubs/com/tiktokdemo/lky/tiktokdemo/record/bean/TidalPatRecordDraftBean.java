/*
 * Stand-in for the recorder library's TidalPatRecordDraftBean, which no registry serves: the draft
 * of a recording, handed to the editor in an Intent.
 */
package com.tiktokdemo.lky.tiktokdemo.record.bean;

import com.tiktokdemo.lky.tiktokdemo.record.helper.RecordTimeType;

import java.io.Serializable;
import java.util.ArrayList;

public class TidalPatRecordDraftBean implements Serializable {
    private String videoLocalUrl;
    private RecordTimeType recordTimeType;
    private int musicId;
    private String musicName;
    private String musicLocalUrl;
    private int originalVolume;
    private int backgroundVolume;
    private ArrayList<String> videoLocalArrays;

    public void setVideoLocalUrl(String videoLocalUrl) {
        this.videoLocalUrl = videoLocalUrl;
    }

    public void setRecordTimeType(RecordTimeType recordTimeType) {
        this.recordTimeType = recordTimeType;
    }

    public int getMusicId() {
        return musicId;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setMusicLocalUrl(String musicLocalUrl) {
        this.musicLocalUrl = musicLocalUrl;
    }

    public void setOriginalVolume(int originalVolume) {
        this.originalVolume = originalVolume;
    }

    public void setBackgroundVolume(int backgroundVolume) {
        this.backgroundVolume = backgroundVolume;
    }

    public void setVideoLocalArraysFromList(ArrayList<String> videoLocalArrays) {
        this.videoLocalArrays = videoLocalArrays;
    }
}
