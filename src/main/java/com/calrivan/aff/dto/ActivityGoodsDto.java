/*
 * Lombok @Data bean for one goods offer, with price, quantities and counts kept as strings rather
 * than numbers.
 */
package com.calrivan.aff.dto;

import lombok.Data;

@Data
public class ActivityGoodsDto {
    private String offerId;
    private String imgUrl;
    private String title;
    private String price;
    private String unit;
    private String saleQuantity;
    private String quantityBegin;
    private String tkCnt;
    private String flag;
}
