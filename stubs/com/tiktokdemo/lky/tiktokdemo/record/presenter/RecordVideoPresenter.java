/*
 * Stand-in for the recorder library's RecordVideoPresenter, which no registry serves: the parts of
 * a recording. Nothing records here (the camera recorder is a device), so the list stays as made.
 */
package com.tiktokdemo.lky.tiktokdemo.record.presenter;

import com.heyhou.social.video.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class RecordVideoPresenter {
    private final List<VideoInfo> recordVideoInfos = new ArrayList<>();

    public List<VideoInfo> getRecordVideoInfos() {
        return recordVideoInfos;
    }
}
