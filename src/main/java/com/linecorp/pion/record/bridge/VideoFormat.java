/*
 * Holds width, height, frame rate and bit rate for a recording, each fixed at construction and
 * read through its getter.
 */
package com.linecorp.pion.record.bridge;

/**
 * Video settings for a recording. The no-argument form leaves every value at 0, which makes
 * VideoBridge pick its defaults.
 */
public class VideoFormat {
    private int width;
    private int height;
    private int frameRate;
    private int bitRate;

    public VideoFormat() {
    }

    /**
     * Arguments are stored in order as given, with no range check, so a swapped width and height
     * are kept as passed.
     */
    public VideoFormat(int width, int height, int frameRate, int bitRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitRate = bitRate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getBitRate() {
        return bitRate;
    }
}
