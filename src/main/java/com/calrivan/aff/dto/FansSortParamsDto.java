/*
 * Paging and sort parameters bundled with a mobile value; Lombok generates the accessors.
 */
package com.calrivan.aff.dto;

import lombok.Data;

@Data
public class FansSortParamsDto {
    private int pageNo;
    private int pageSize;
    private String mobile;
    private String sortField;
}
