/*
 * Flat Lombok data holder that carries order, settlement, paging and goods fields in one object;
 * @Data generates getters, setters, equals, hashCode and toString over every field.
 */
package com.calrivan.aff.dto;

import lombok.Data;

@Data
public class OrderDto {
    private String tradeAmount;
    private Integer tradeNumber;
    private String name;
    private String companyName;
    private String imgUrl;
    private String orderResult;
    private String settleTime;
    private String createTime;
    private Integer settleState;
    /**
     * These are primitive ints, so an unset page number or size reads as 0, while wrapper fields
     * such as settleState or status read as null.
     */
    private int pageNo;
    private int pageSize;
    private String mobile;
    private String orderType;
    private Double settlingAmount;
    private Integer settlingNum;
    private String portrait;
    private String nickname;
    private String supply;
    private String orderPrivacyFlag;
    private Double successsAmont;
    private Integer successNum;
    private Double failAmont;
    private Integer failNum;
    /**
     * String counterparts of the Double amounts settlingAmount, successsAmont and failAmont; no
     * code in this class keeps the two forms in step.
     */
    private String settlingAmountString;
    private String successsAmontString;
    private String failAmontString;
    private Double esTrade;
    private Integer payNum;
    private String orderState;
    private String commission;
    private Integer status;

    private String bizId;
    private String clickUrl;
    private String goodsId;
    private Boolean lowerShelf;
    private String couponShareUrl;
    private String title;
}
