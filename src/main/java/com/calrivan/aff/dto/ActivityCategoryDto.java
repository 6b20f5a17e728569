/*
 * Lombok @Data bean grouping a titled, bannered category with its list of activity goods.
 */
package com.calrivan.aff.dto;

import java.util.List;

import lombok.Data;

@Data
public class ActivityCategoryDto {
    private Integer id;
    private String title;
    private String bannerUrl;
    private List<ActivityGoodsDto> goodsList;
}
