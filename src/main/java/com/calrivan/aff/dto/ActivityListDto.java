/*
 * Lombok generates getters, setters and toString for one activity's string fields and its nested
 * goods list.
 */
package com.calrivan.aff.dto;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class ActivityListDto {
    private String id;
    private String title;
    private String bannerUrl;
    private String linkUrl;
    private String imgUrl;
    private String flag;
    private String activityId;
    /**
     * Stays null until a setter assigns it.
     */
    private List<ActivityGoodsDto> goodsList;
}
