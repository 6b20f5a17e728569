/*
 * Holds one withdrawal record's fields plus paging numbers; Lombok @Data generates getters,
 * setters, equals, hashCode and toString.
 */
package com.calrivan.aff.dto;

import lombok.Data;

@Data
public class WithdrawRecordDto {
    private String userId;
    private String cashAccount;
    private String cashName;
    private String cashType;
    private String createTime;
    private String cashAmount;
    private String cashState;
    private int pageNo;
    private int pageSize;
}
