/*
 * Holds one home menu entry: category id, name, link, font colour, function type and its banners.
 */
package com.calrivan.aff.dto;

import java.util.List;

import lombok.Data;

@Data
public class HomeMenuDto {
    private String categoryId;
    private String name;
    private String categoryUrl;
    private String fontColor; //字体颜色 #FF0000
    private String type;      //菜单功能
    private List<CategoryBannerDto> bannerUrls;
}
