/*
 * Lombok @Data holder for one order list row; its amounts, times and state are all kept as
 * strings.
 */
package com.calrivan.aff.dto;

import lombok.Data;

/**
 * 订单列表
 *
 */
@Data
public class OrderListDto {
    private Long bizId;
    private String name;
    private String createTime;
    private String imgUrl;
    private String monthTradeAmount;
    private String monthCommission;
    private String state;
    private String settleTime;
    private String bizIds;
}
