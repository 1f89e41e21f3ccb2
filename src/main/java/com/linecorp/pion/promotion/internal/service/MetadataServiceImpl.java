/*
 * Singleton that maps each tracking value to a fixed key in a MetadataDao, so values written
 * through it persist in the metadata table. init must supply the dao before any getter or setter
 * is called; otherwise they throw NullPointerException.
 */
package com.linecorp.pion.promotion.internal.service;

import com.linecorp.pion.promotion.internal.dao.MetadataDao;

public class MetadataServiceImpl implements MetadataService {

    private static final MetadataServiceImpl INSTANCE = new MetadataServiceImpl();
    /**
     * These are the keys stored in the table; renaming one loses the value saved under the old
     * name.
     */
    private static final String TRACKING_ID = "trackingId";
    private static final String TRACKING_LINK_ID = "trackingLinkId";
    private static final String TRACKING_TOKEN = "trackingToken";

    private MetadataDao dao;

    public static MetadataService getInstance() {
        return INSTANCE;
    }

    public void init(MetadataDao dao) {
        this.dao = dao;
    }

    @Override
    public String getTrackingId() {
        // Returns null when nothing has been stored under the key.
        return dao.get(TRACKING_ID);
    }

    @Override
    public void setTrackingId(String trackingId) {
        dao.put(TRACKING_ID, trackingId);
    }

    @Override
    public String getTrackingLinkId() {
        return dao.get(TRACKING_LINK_ID);
    }

    @Override
    public void setTrackingLinkId(String trackingLinkId) {
        dao.put(TRACKING_LINK_ID, trackingLinkId);
    }

    @Override
    public String getTrackingToken() {
        return dao.get(TRACKING_TOKEN);
    }

    @Override
    public void setTrackingToken(String trackingToken) {
        dao.put(TRACKING_TOKEN, trackingToken);
    }
}
