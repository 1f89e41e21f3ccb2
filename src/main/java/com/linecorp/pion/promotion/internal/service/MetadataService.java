/*
 * Typed access to three stored strings, each read and written on its own.
 */
package com.linecorp.pion.promotion.internal.service;

/**
 * The tracking ids and token that the client keeps between runs.
 */
public interface MetadataService {

    String getTrackingId();

    void setTrackingId(String trackingId);

    String getTrackingLinkId();

    void setTrackingLinkId(String trackingLinkId);

    String getTrackingToken();

    void setTrackingToken(String trackingToken);
}
