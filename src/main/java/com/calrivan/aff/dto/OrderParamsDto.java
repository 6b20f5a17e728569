/*
 * Paged order query by mobile number, also filtered by an int settle state.
 */
package com.calrivan.aff.dto;

import lombok.Data;

/**
 * 请求参数
 *
 */
@Data
public class OrderParamsDto {
    private String mobile;
    private int settleState;
    private int pageNo;
    private int pageSize;
}
