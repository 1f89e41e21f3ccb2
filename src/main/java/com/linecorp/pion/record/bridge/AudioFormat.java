/*
 * Holds one audio bit rate for a recording, read through getBitRate.
 */
package com.linecorp.pion.record.bridge;

/**
 * Audio settings for a recording. The no-argument form leaves the bit rate at 0, which makes
 * VideoBridge pick its default.
 */
public class AudioFormat {
    private int bitRate;

    public AudioFormat() {
    }

    /**
     * The value is stored as given, with no range check.
     */
    public AudioFormat(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getBitRate() {
        return bitRate;
    }
}
