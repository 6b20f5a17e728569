package com.calrivan.aff.dto;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class TimeGoodsParamsDto {
    private String activityId;//活动id
    private int level;//根据后台设置.传

    private int type;//是否查询拼多多 0:淘宝,1:拼多多
    private String pid;//用户订单类型区分.只有拼多多才用到
    /**
     * Primitive ints, so an unset page number or page size stays 0 and is never null.
     */
    private int pageNo;//搜索页面值
    private int pageSize;//搜索页面大小
}
