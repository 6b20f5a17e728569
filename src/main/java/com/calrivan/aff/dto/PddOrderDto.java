/*
 * Holds order and income summary figures in a Lombok @Data bean, which generates accessors,
 * equals, hashCode and toString; it only carries values and computes nothing.
 */
package com.calrivan.aff.dto;

import lombok.Data;

@Data
public class PddOrderDto {
    private String pddTotalAmount;

    private String pddSuccessAmount;

    private String settlingAmount;

    private Integer settlingNum;

    private String successAmount;

    private Integer successNum;

    private String failAmount;

    private Integer failNum;

    /**
     * Monthly income appears as both Double and String fields, and nothing in this class keeps
     * each pair in step.
     */
    private Double lastMonthIncomeDouble;

    private Double thisMonthIncomeDouble;

    private String lastMonthIncome;

    private String thisMonthIncome;

    private String lastMonth;

    private String day;

    private String thisMonth;

    private String settlementDesc;

    private String monthSettlingAmount;

    private String monthSuccessAmount;

    private String monthCancelAmount;

    private String monthRefundAmount;

    private String monthDay;

    private String month;
}
