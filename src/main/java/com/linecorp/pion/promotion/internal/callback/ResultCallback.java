/*
 * Single-method callback that receives a Result typed by its param value.
 */
package com.linecorp.pion.promotion.internal.callback;

import com.linecorp.pion.promotion.internal.model.Result;

public interface ResultCallback<T> {

    void callback(Result<T> result);
}
