/*
 * Stand-in for the recorder library's RecordTimeType, which no registry serves: the length of a
 * recording.
 */
package com.tiktokdemo.lky.tiktokdemo.record.helper;

public enum RecordTimeType {
    RECORD_TIME_15
}
