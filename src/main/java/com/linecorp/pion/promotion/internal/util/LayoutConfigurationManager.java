/*
 * Holds one process-wide layout choice, an orientation and a frame type, which other code reads
 * through the Lombok getters. JSON comes either from an asset file, read to a string by
 * NetworkManager.read, or straight from the caller; both paths end in loadJsonFromCustom. That
 * method parses the text and resolves each enum, falling back to its default when the key is
 * missing, before it writes either field. A read, parse or unknown-name failure surfaces as
 * ConfigurationException.
 */
package com.linecorp.pion.promotion.internal.util;

import android.content.Context;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.exception.ConfigurationException;
import com.linecorp.pion.promotion.internal.network.NetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import lombok.Getter;

/**
 * The promotion page's layout: a JSON object with optional "orientation" (a Promotion.Orientation
 * name) and "frameType" (a Promotion.FrameType name). A member left out takes its default.
 */
@Getter
public final class LayoutConfigurationManager {

    private static final LayoutConfigurationManager INSTANCE = new LayoutConfigurationManager();

    /**
     * These are the values until the first successful load. Every later load writes both fields,
     * so a key left out resets to its default rather than keeping the previous value.
     */
    private Promotion.Orientation orientation = Promotion.Orientation.PORTRAIT;
    private Promotion.FrameType frameType = Promotion.FrameType.POSTER;

    public static LayoutConfigurationManager sharedInstance() {
        return INSTANCE;
    }

    public void loadJsonFromAssetFile(Context context, String fileName) throws ConfigurationException {
        try {
            loadJsonFromCustom(context, NetworkManager.read(context.getAssets().open(fileName)));
        } catch (IOException e) {
            throw new ConfigurationException("cannot read asset file " + fileName + ": " + e.getMessage());
        }
    }

    public void loadJsonFromCustom(Context context, String json) throws ConfigurationException {
        JSONObject config;
        try {
            config = new JSONObject(json);
        } catch (JSONException e) {
            throw new ConfigurationException("invalid JSON: " + e.getMessage());
        }
        // Both names are resolved before either field is written, so an unknown frameType throws
        // with orientation and frameType both left unchanged.
        Promotion.Orientation newOrientation = valueOf(Promotion.Orientation.class, config, "orientation",
                Promotion.Orientation.PORTRAIT);
        frameType = valueOf(Promotion.FrameType.class, config, "frameType", Promotion.FrameType.POSTER);
        orientation = newOrientation;
    }

    private static <E extends Enum<E>> E valueOf(Class<E> type, JSONObject config, String name, E fallback)
            throws ConfigurationException {
        // A missing key yields the fallback's name. Enum.valueOf matches names case-sensitively,
        // so "portrait" is rejected with "unknown orientation: portrait".
        String value = config.optString(name, fallback.name());
        try {
            return Enum.valueOf(type, value);
        } catch (IllegalArgumentException e) {
            throw new ConfigurationException("unknown " + name + ": " + value);
        }
    }
}
