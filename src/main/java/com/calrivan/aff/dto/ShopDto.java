/*
 * Two plain string fields; Lombok's @Data supplies getCompanyName, getSellerId and their setters.
 */
package com.calrivan.aff.dto;

import lombok.Data;

/**
 * One shop of the /QueryAliShop reply. sellerId is passed on as a String extra.
 */
@Data
public class ShopDto {
    private String companyName;
    private String sellerId;
}
