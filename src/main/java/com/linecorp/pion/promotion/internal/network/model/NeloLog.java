/*
 * Builder-made set of app, project and device fields that NeloService adds to each error log it
 * sends.
 */
package com.linecorp.pion.promotion.internal.network.model;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * The fields every log sent to Nelo carries.
 */
@Builder
@ToString
@Getter
public class NeloLog {
    String appId;

    String appVersion;

    String projectName;

    String projectVersion;

    String logType;

    String platformVersion;

    String model;
}
