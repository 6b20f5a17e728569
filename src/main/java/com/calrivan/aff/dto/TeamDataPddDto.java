/*
 * Plain data holder for order counts, commission amounts and the fields named Pro, grouped into
 * totals, months, today and yesterday. Lombok's @Data generates its getters, setters, equals,
 * hashCode and toString.
 */
package com.calrivan.aff.dto;

import lombok.Data;

@Data
public class TeamDataPddDto {

    private int totalOrders;
    /**
     * Money amounts are held as strings, so any sum or comparison on them needs parsing first.
     */
    private String totalPayment;
    private double totalPro;

    private String thisMonth;
    private String day;
    private String lastMonth;
    private String thisMonthIncome;
    private String lastMonthIncome;
    private double thisMonthPro;
    private double lastMonthPro;

    /* 今日/昨日对应 */
    private int     todayPayOrders;
    private String  todayCommission;
    private double  todayPro;
    private int     yestodayPayOrders;
    private String  yestodayCommission;
    private double  yestodayPro;
    /**
     * From here on, counts and Pro values use boxed types, so an unset value reads as null instead
     * of the zero the primitive fields above default to.
     */
    private Integer todayMyPayOrders;
    private String  todayMyCommission;
    private Double  todayMyPro;
    private Integer yestodayMyPayOrders;
    private String  yestodayMyCommission;
    private Double  yestodayMyPro;
    private Integer todayTeamPayOrders;
    private String  todayTeamCommission;
    private Double  todayTeamPro;
    private Integer yestodayTeamPayOrders;
    private String  yestodayTeamCommission;
    private Double  yestodayTeamPro;
}
