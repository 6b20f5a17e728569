/*
 * Holds page number and page size as ints, which default to zero when unset.
 */
package com.calrivan.aff.dto;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class ActivityListMoreDto {
    private int pageNo;
    private int pageSize;
}
