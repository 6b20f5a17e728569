/*
 * Lombok @Data holder for Pinduoduo goods details. Most fields use snake_case names, but the two
 * commission fields use camelCase, so name-based mapping sees both styles. Prices and the coupon
 * amount are Long, while sales, promotion and commission values are strings.
 */
package com.calrivan.aff.dto;

import lombok.Data;

/**
 * 拼多多商品详情
 */
@Data
public class PddGoodInfoDto {
    /**
     * 商品ID
     */
    private Long goods_id;
    /**
     * 商品标题
     */
    private String goods_name;
    /**
     * 商品主图地址
     */
    private String goods_thumbnail_url;
    /**
     * 商品销量
     */
    private String sold_quantity;
    /**
     * 拼团价格
     */
    private Long min_group_price;
    /**
     * Has no comment of its own; it is a Long like min_group_price, and nothing shown sets or
     * reads it.
     */
    private Long new_price;
    /**
     * 是否有优惠券，false-没有优惠券，true-有优惠券
     */
    private Boolean has_coupon;
    /**
     * 优惠券面额
     */
    private Long coupon_discount;
    /**
     * 营销金额
     */
    private String promotion_amount;
    /**
     * 返利比例
     */
    private String promotion_rate;
    /**
     * 普通佣金金额
     */
    private String commissionAmount;
    /**
     * 升级佣金金额
     */
    private String upgradeCommissionAmount;
}
