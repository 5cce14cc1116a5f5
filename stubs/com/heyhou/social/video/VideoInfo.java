/*
 * Stand-in for the video library's VideoInfo (com.heyhou.social.video), which no registry serves:
 * one recorded part and its file.
 */
package com.heyhou.social.video;

public class VideoInfo {
    private String videoPath;

    public String getVideoPath() {
        return videoPath;
    }
}
