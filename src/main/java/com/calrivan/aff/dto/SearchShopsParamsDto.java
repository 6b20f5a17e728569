/*
 * Shop search parameters: company name plus paging ints, which default to 0.
 */
package com.calrivan.aff.dto;

import lombok.Data;

@Data
public class SearchShopsParamsDto {
    private String companyName;
    private int pageNo;
    private int pageSize;
}
