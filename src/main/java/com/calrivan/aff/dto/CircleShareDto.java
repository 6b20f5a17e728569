/*
 * Plain Lombok data holder: @Data supplies accessors, equals, hashCode and toString, while
 * primitive fields such as shareNum and goodsId default to zero when unset.
 */
package com.calrivan.aff.dto;

import java.util.List;

import lombok.Data;

@Data
public class CircleShareDto {
    private String headImg;
    private int resourceType;
    private String des;
    private List<String> imgList;
    private int shareNum;
    private String supply;
    private String commission;
    private String createTime;
    private String createUser;
    private String videoUrl;
    //通用商品字段
    private long goodsId;
    private String clickUrl;
    private String couponShareUrl;
}
