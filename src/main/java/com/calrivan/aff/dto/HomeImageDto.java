/*
 * Lombok @Data bean holding an image's id, description, URL, flag and activity id as strings.
 */
package com.calrivan.aff.dto;

import lombok.Data;

/**
 * 首页图片展示
 */
@Data
public class HomeImageDto {
    private String imgId;
    private String imgDes;
    private String imgUrl;
    private String flag;
    private String activityId;
}
