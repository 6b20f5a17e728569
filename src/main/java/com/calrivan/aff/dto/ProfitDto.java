/*
 * Carries profit figures: two boolean flags, a total, and team and self-purchase profit amounts as
 * strings plus order counts as nullable Integers, each for four platforms.
 */
package com.calrivan.aff.dto;

import lombok.Data;
import lombok.ToString;

/**
 * Lombok builds accessors, equals, hashCode and a toString listing every field; the primitive
 * boolean flags get isMyProfit and isTeamProfit getters rather than get-prefixed ones.
 */
@ToString
@Data
public class ProfitDto {

    /** 我的分润 */
    private boolean myProfit;

    /** 我的团队分润 */
    private boolean teamProfit;

    /** 总分润 */
    private String profit;

    /** 淘宝团队 */
    private String tbTeamProfit;

    /** 京东团队 */
    private String jdTeamProfit;

    /** 拼多多团队 */
    private String pddTeamProfit;

    /** 阿里团队 */
    private String alTeamProfit;

    /** 淘宝自购 */
    private String tbMyProfit;

    /** 京东自购 */
    private String jdMyProfit;

    /** 拼多多自购 */
    private String pddMyProfit;

    /** 阿里自购 */
    private String alMyProfit;

    /** 淘宝团队订单数 */
    private Integer tbTeamOrders;
    /** 京东团队订单数 */
    private Integer jdTeamOrders;
    /** 拼多多团队订单数 */
    private Integer pddTeamOrders;
    /** 阿里团队订单数 */
    private Integer alTeamOrders;

    /** 淘宝自购订单数 */
    private Integer tbMyOrders;
    /** 京东自购订单数 */
    private Integer jdMyOrders;
    /** 拼多多自购订单数 */
    private Integer pddMyOrders;
    /** 阿里自购订单数 */
    private Integer alMyOrders;
}
