/*
 * Holds a user's fan counts and earnings for today, yesterday, this week and this month, plus a
 * fan list; Lombok generates the accessors.
 */
package com.calrivan.aff.dto;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class UserFansDto {
    private int totalFans;//粉丝总数
    private int todayAddFansNum;//今日新增粉丝
    private int yestodayAddFans;//昨日新增粉丝
    private int weekAddFans;//本周新增粉丝
    private int monthAddFans;//本月新增粉丝

    private double todayAddPro;//今日收益
    private double yesAddPro;//昨日新增收益
    private double weekAddPro;//本周新增收益
    private double monthAddPro;//本月新增收益


    /**
     * Entries are FansDto objects; the field stays null until a setter fills it.
     */
    private List<FansDto> userList;
    private int totalDirectlyFans;//直接粉丝数
    private int totalInDirectlyFans;//间接粉丝数
}
