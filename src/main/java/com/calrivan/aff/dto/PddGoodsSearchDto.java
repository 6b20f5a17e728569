/*
 * Lombok @Data generates accessors for these snake_case search parameters.
 */
package com.calrivan.aff.dto;

import lombok.Data;

@Data
public class PddGoodsSearchDto {
    private String opt_id;

    private Integer page;

    private Integer page_size;

    private Integer sort_type;

    private Boolean with_coupon;
}
