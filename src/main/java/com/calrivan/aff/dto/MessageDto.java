/*
 * Carries both the message list query parameters (page number, page size, flag) and the fields of
 * one message.
 */
package com.calrivan.aff.dto;

import lombok.Data;

@Data
public class MessageDto {
    //查询条件
    private int pageNo;
    private int pageSize;
    private String paramFlag;

    private int id;
    private String title;
    private String userId;
    private String content;
    private String imgUrl;
    private String sentDate;
    private int type;
}
