/*
 * Holds team fan statistics together with the higher-level member's contact details; every count
 * is kept as a string.
 */
package com.calrivan.aff.dto;

import lombok.Data;

@Data
public class MyTeamFansDataDto {
    /**
     * Contact details of the higher-level member: name, mobile, WX number and portrait.
     */
    private String higherName;
    private String higherMobile;
    private String higherWXNumber;
    private String higherPortrait;
    private String toatalFans;                  //团队总粉丝数
    private String todayAddFansNum;             //今日新增粉丝
    private String yestodayAddFans;             //昨日新增粉丝
    private String totalDirectlyFans;           //直属粉丝
    private String totalInDirectlyFans;         //间接粉丝
    /**
     * Member counts per level, from branch office down to level five.
     */
    private String branchOfficeNum;             //分公司数量
    private String levelTwoNum;                 //二级数量
    private String levelThreeNum;               //三级数量
    private String levelFourNum;                //四级数量
    private String levelFiveNum;                //五级数量
}
