/*
 * Built only through its builder. success defaults to false, so a builder that never calls
 * success(true) yields a failure.
 */
package com.linecorp.pion.promotion.internal.model;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * Outcome of a service call: success, or the error's code and message; param carries the value.
 */
@Builder
@Getter
@ToString
public class Result<T> {
    @Builder.Default
    private Boolean success = false;

    private int code;

    private String message;

    private T param;
}
