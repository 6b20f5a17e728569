/*
 * Settled earnings for one settlement month, with every amount held as a string.
 */
package com.calrivan.aff.dto;

import lombok.Data;

@Data
public class SettledDetailDto {
    private String successCommission;//成交预估收入
    private String successTradeAmount;//成交金额
    private String refundTradeAmount;//申请退款金额
    private String cancelTradeAmount;
    private String settleMonth;//结算月
}
