package com.calrivan.aff.dto;

import lombok.Data;

/**
 * 首页精选
 */
@Data
public class HomeChoiceDto {
    /**
     * 类目标识
     */
    private String categoryId;
    /**
     * banner图地址
     */
    private String bannerUrl;
    /**
     * 标题
     */
    private String title;
    /**
     * 商品的标识
     */
    private String id;
}
