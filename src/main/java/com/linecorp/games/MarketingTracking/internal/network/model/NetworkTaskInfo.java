/*
 * Lombok generates a builder, an all-args constructor, getters and toString for the settings of
 * one HTTP request: the URL, the method, optional params and headers, and two timeouts.
 */
package com.linecorp.games.MarketingTracking.internal.network.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * Network Transaction Model Class
 */
@Builder
@AllArgsConstructor
@ToString
@Getter
public class NetworkTaskInfo {
    @Nullable
    Map<String, String> requestParams;

    @Nullable
    Map<String, String> headers;

    /**
     * Builder.Default keeps 3000 only when the builder leaves the field unset; the all-args
     * constructor uses whatever value is passed.
     */
    @Builder.Default
    int readTimeout = 3000;

    @Builder.Default
    int connectionTimeout = 3000;

    Method method;

    @NonNull
    String url;

    /**
     * Request Method Type Class
     */
    public enum Method {
        POST,
        GET,
    }
}
