/*
 * Carries team order and commission figures as a plain data holder with no logic: totals, four
 * month slots and today/yesterday counts in overall, own and team groups; Lombok's @Data generates
 * getters, setters, equals, hashCode and toString.
 */
package com.calrivan.aff.dto;

import lombok.Data;

@Data
public class TeamDataAliDto {

    private int totalOrders;
    private String totalPayment;

    /**
     * Each month slot is matched by its prefix across the amount, Pro, Begin and End fields.
     */
    private String firstMonthAmountS;
    private String secondMonthAmountS;
    private String thirdMonthAmountS;
    private String forthMonthAmountS;
    private double firstMonthPro;
    private double secondMonthPro;
    private double thirdMonthPro;
    private double forthMonthPro;

    private String firstMonthBegin;
    private String firstMonthEnd;
    private int firstDay;

    private String secondMonthBegin;
    private String secondMonthEnd;

    private String thirdMonthBegin;
    private String thirdMonthEnd;

    private String forthMonthBegin;
    private String forthMonthEnd;

    private int todayPayOrders;
    private String todayCommission;
    private double todayPro;
    private int yestodayPayOrders;
    private String yestodayCommission;
    private double yestodayPro;

    /**
     * These boxed fields, unlike the primitive ones above, default to null rather than zero, so an
     * unset value can be told apart from a real zero.
     */
    private Integer todayMyPayOrders;
    private String todayMyCommission;
    private Double todayMyPro;
    private Integer yestodayMyPayOrders;
    private String yestodayMyCommission;
    private Double yestodayMyPro;

    private Integer todayTeamPayOrders;
    private String todayTeamCommission;
    private Double todayTeamPro;
    private Integer yestodayTeamPayOrders;
    private String yestodayTeamCommission;
    private Double yestodayTeamPro;


}
