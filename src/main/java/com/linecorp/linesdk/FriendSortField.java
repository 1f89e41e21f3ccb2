/*
 * Lists the ways friends can be sorted, and each constant carries the key string sent to the
 * server; NAME sends "name".
 */
package com.linecorp.linesdk;

import android.support.annotation.NonNull;

/**
 * <p>유저를 정렬하기 위한 파라미터입니다.</p>
 */
public enum FriendSortField {

    /**
     * 이름순 정렬입니다.
     */
    NAME("name");


    @NonNull
    private final String serverKey;

    FriendSortField(@NonNull String serverKey) {
        this.serverKey = serverKey;
    }

    @NonNull
    public final String getServerKey() {
        return serverKey;
    }
}
