/*
 * Lombok @Data bean carrying one goods item's id, current and original price, and image URL.
 */
package com.calrivan.aff.dto;

import lombok.Data;

@Data
public class HomeGoodsDto {
    private String goodsId;
    private String price;
    private String imgUrl;
    private String originalPrice;
}
