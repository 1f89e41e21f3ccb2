/*
 * Static-only helper that turns a PromotionStatus into a flat JSON object.
 */
package com.linecorp.pion.promotion.internal.util;

import com.linecorp.pion.promotion.data.PromotionStatus;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHelper {

    private JsonHelper() {
    }

    /**
     * A null templateId leaves that key out, because JSONObject.put removes the key when given
     * null.
     */
    public static JSONObject toJson(PromotionStatus status) throws JSONException {
        return new JSONObject()
                .put("templateId", status.getTemplateId())
                .put("available", status.isAvailable())
                .put("remainingCount", status.getRemainingCount());
    }
}
