/*
 * One fan's list entry with identity, level, city and counts of fans and orders; Lombok generates
 * its accessors.
 */
package com.calrivan.aff.dto;

import lombok.Data;

@Data
public class FansDto {

    private int userId;
    private String mobile;
    private String level;
    private String levelName;
    private String nickname;
    private String portrait;
    private String createTime;
    private String merchantCity;
    private int totalFansNum;
    private int totalOrderNum;


}
