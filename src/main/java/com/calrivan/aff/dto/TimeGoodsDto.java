package com.calrivan.aff.dto;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class TimeGoodsDto {
    private String title;
    private String volume; ;
    private String reservePrice;//价格
    private String zkFinalPrice;//折扣价格
    private String commissionAmount;//返佣金额
    private String  upgradeCommissionAmount;//成为永泊客区分佣金
    private String couponAmount;//优惠卷具体多少钱
    private String pictUrl;//图片链接
    private String couponShareUrl;//返回领卷链接
    /**
     * Lombok names this getter isDiscount(), not getDiscount(), because the field is a primitive
     * boolean.
     */
    private boolean discount;//是否库啊返回拼多多
    private String clickUrl;//商品链接




    private long goodsId;//拼多多的商品ID
    private String supply;//电商供应的url 具体
    private double goodsPro;//拼多多返佣金额


}
