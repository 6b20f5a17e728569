/*
 * Holds one shared product's details (mobile, goods id, thumbnail, title, prices as strings, short
 * link and coupon data) as a serializable bean.
 */
package com.calrivan.aff.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field.
 */
@Data
public class PddShareDto implements Serializable {

    /**
     * A fixed version id lets serialized instances deserialize while this value stays unchanged.
     */
    private static final long serialVersionUID = -7205938619134818615L;

    /** 手机号 */
    private String mobile;
    /** 商品id */
    private Long goodsId;
    /** 主图 */
    private String goodsThumbnailUrl;
    /** 标题 */
    private String title;
    /** 拼团价 */
    private String minGroupPrice;
    /** 短地址 */
    private String url;
    /** 是否有优惠券 */
    private Boolean hasCoupon;
    /** 优惠券面额 */
    private String couponDiscount;
    private String price;
    private String shareMailDelivery;
    /** 原价 */
    private String originalPrice;
    /** 券后价 */
    private String discountPrice;

}
