/*
 * Read-only value filled through the all-arguments constructor in the order templateId, available,
 * remainingCount, with generated getters and toString.
 */
package com.linecorp.pion.promotion.data;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * A template's status for a user, as the promotion server gives it.
 */
@AllArgsConstructor
@Getter
@ToString
public class PromotionStatus {
    private String templateId;

    private boolean available;

    private int remainingCount;
}
