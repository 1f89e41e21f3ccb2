package com.linecorp.pion.promotion.internal.dao;

/**
 * String key-value store; get reads one value and put writes one.
 */
public interface MetadataDao {

    String get(String key);

    void put(String key, String value);
}
