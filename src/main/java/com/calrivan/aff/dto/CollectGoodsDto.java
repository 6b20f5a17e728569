/*
 * Lombok data holder for goods details, with every price, volume and amount kept as a String
 * rather than a number.
 */
package com.calrivan.aff.dto;

import lombok.Data;

@Data
public class CollectGoodsDto {
    private String title;
    private String volume;
    private String reservePrice;
    private String zkFinalPrice;
    private String commissionAmount;
    private String upgradeCommissionAmount;
    private String couponAmount;
    private String pictUrl;
    private String couponShareUrl;
    private String supply;
    /**
     * Boolean wrappers stay null when unset, so readers must handle null as well as true and
     * false.
     */
    private Boolean discount;
    private String clickUrl;
    private String goodsId;
    private Boolean lowerShelf;
}
