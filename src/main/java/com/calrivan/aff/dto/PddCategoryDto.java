/*
 * Lombok @Data holder for one goods category; the image URL and font colour each have a normal and
 * a checked variant.
 */
package com.calrivan.aff.dto;

import lombok.Data;

/**
 * 商品类目
 */
@Data
public class PddCategoryDto {
    private String optId;
    private String name;
    private String imgUrl;
    private String imgUrlChecked;
    private String fontColor;
    private String fontColorChecked;
}
