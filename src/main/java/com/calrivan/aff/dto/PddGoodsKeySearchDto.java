/*
 * Query fields of a keyword goods search. Boxed types let each field stay null when not set, and
 * Lombok supplies the accessors.
 */
package com.calrivan.aff.dto;

import lombok.Data;

/**
 * Like PddGoodsSearchDto, with a keyword in place of opt_id. with_coupon is a Boolean so Lombok
 * names its getter getWith_coupon.
 */
@Data
public class PddGoodsKeySearchDto {
    private String keyword;

    private Integer page;

    private Integer page_size;

    private Integer sort_type;

    private Boolean with_coupon;
}
