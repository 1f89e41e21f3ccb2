/*
 * Shared constants and enums for the promotion SDK: version strings for log and tracking metadata,
 * the cache directory name, banner frame ratios, a corner radius, and the phase, orientation,
 * frame and template choices.
 */
package com.linecorp.pion.promotion;

import android.os.Build;

public class Promotion {

    public static final String SDK_VERSION = "2.0.0";
    private static final String SDK_PROJECT_PREFIX = "PromotionSDK-AOS-";
    /**
     * Built by joining the prefix and SDK_VERSION, giving "PromotionSDK-AOS-2.0.0".
     */
    public static final String SDK_PROJECT_VERSION = SDK_PROJECT_PREFIX + SDK_VERSION;
    public static final String NELO_PROJECT_NAME = "PION";
    public static final String NELO_PROJECT_VERSION = "PromotionSDK-Android-2.0.0";
    public static final String NELO_LOG_TYPE = "PromotionSDK-Android";
    public static final String CACHING_DIRECTORY = "promo_cache";
    public static final String PROMOTION_VIP_VERSION = "v1";
    public static final String PROMOTION = "Promotion";

    // banner frame width:height ratio is 1.4315 : 1
    public static final double WIDTH_HEIGHT_RATIO = 1.4315068493150684;

    // landscape frame width:height ratio is 1.75 : 1
    public static final double LANDSCAPE_WIDTH_HEIGHT_RATIO = 1.751937984496124;

    public static final int RADIUS_IN_DP = 5;

    /**
     * Read once when this class is initialized, so it holds the device API level as decimal text,
     * for example "28".
     */
    public static final String ANDROID_PLATFORM_VERSION = Integer.toString(Build.VERSION.SDK_INT);

    /**
     * The tracking adapter passes a phase to its library as phase.toString(), which for these
     * constants is the enum name, such as "RELEASE".
     */
    public enum Phase {

        ALPHA,
        BETA,
        STAGING,
        SANDBOX,
        RELEASE
    }

    public enum Orientation {
        PORTRAIT,
        LANDSCAPE
    }

    public enum FrameType {
        POSTER,
        BOARD,
        FULL_BOARD
    }

    public enum TemplateType {
        FULL_BANNER,
        BANNER_LIST
    }
}
