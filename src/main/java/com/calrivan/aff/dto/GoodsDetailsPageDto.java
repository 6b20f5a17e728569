package com.calrivan.aff.dto;

import java.util.List;

import lombok.Data;

/**
 * 商品详情页的信息
 */
@Data
public class GoodsDetailsPageDto {
    /**
     * 用户标识
     */
    private String userId;
    /**
     * 商品ID
     */
    private String goodsId;
    /**
     * 标题
     */
    private String title;
    /**
     * 描述
     */
    private String des;
    /**
     * 销售量
     */
    private String volume;
    /**
     * 原价
     */
    private String reservePrice;
    /**
     * 现价
     */
    private String zkFinalPrice;
    /**
     * 佣金
     */
    private String commissionAmount;
    /**
     * 预估收益
     */
    private String shareCommision;
    /**
     * 优惠券金额
     */
    private String couponAmount;
    /**
     * 优惠券领取url
     */
    private String clickUrl;
    /**
     * 优惠券分享url
     */
    private String couponShareUrl;
    /**
     * 库存情况
     */
    private String supply;
    /**
     * 商品优惠
     */
    private String level;
    /**
     * 返佣明细
     */
    private String returnToCash;
    /**
     * 商品服务
     */
    private String useTerm;
    /**
     * 收藏
     */
    private Boolean collectFlag;
    /**
     * 是否降价
     */
    private Boolean discount;
    /**
     * 热门单品
     */
    List<String> goodsIds;

    /**
     * banner列表
     */
    private List<String> bannerList;

    /**
     * 商品详情列表
     */
    private List<String> goodsItemList;

    /**
     * 适宜人群
     */
    private List<String> objectValueList;

}
