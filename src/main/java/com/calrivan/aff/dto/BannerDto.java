/*
 * Banner data holder whose accessors, equals, hashCode and toString come from Lombok @Data.
 */
package com.calrivan.aff.dto;

import lombok.Data;

@Data
public class BannerDto {
    private String id;
    private String title;
    private String bannerUrl;
    private String linkUrl;
    private String flag;
    private String activityId;
}
