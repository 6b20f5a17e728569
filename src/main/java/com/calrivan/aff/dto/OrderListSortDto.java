/*
 * Paging request for the order list, filtered by mobile number.
 */
package com.calrivan.aff.dto;

import lombok.Data;

/**
 * 订单列表请求参数
 */
@Data
public class OrderListSortDto {
    private int pageNo;
    private int pageSize;
    private String mobile;
}
