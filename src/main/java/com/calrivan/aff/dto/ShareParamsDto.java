/*
 * Parameters for a share request: user, goods, platform, target URLs, media ids and one pid field
 * per platform.
 */
package com.calrivan.aff.dto;

import java.util.List;

import lombok.Data;

@Data
public class ShareParamsDto {
    private String userId;
    private String supply;
    private String goodsId;
    private String platform;
    private String clickUrl;
    private String couponShareUrl;
    /**
     * Stays null until set, because Lombok supplies no default list.
     */
    private List<String> objectValueList;

    private String mediaId;
    private String mediaZoneId;
    private String pddPid;
    private String jdPid;
    private String tbPid;
}
