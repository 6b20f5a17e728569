/*
 * Lombok @Data bean for an activity, with banner, link and web URLs, string identifiers, and
 * nested time-goods entries.
 */
package com.calrivan.aff.dto;

import java.util.List;

import lombok.Data;

@Data
public class ActivityDto {

    private String id;
    private String title;
    private String bannerUrl;
    private String linkUrl;
    private String webUrl;
    private String flag;
    private String activityId;
    private List<TimeGoodsDto> homeGoodsDtoList;
}
