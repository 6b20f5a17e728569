/*
 * Plain field holder for goods details: media ids, three platform pid fields, click and coupon
 * share URLs, a value list, extra strings and a sort field, with Lombok accessors.
 */
package com.calrivan.aff.dto;

import java.util.List;

import lombok.Data;

@Data
public class GoodsDetailDto {

    private String type;
    //平台ids
    private String mediaId;
    private String mediaZoneId;

    private String pddPid;
    private String jdPid;
    private String tbPid;

    private String clickUrl;
    private String couponShareUrl;
    private List<String> objectValueList;

    private String ext;
    private String feedInfo;

    //排序依据
    private String sortField;
    private String flag;
    private String supply;


}
