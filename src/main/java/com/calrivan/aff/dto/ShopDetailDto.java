/*
 * Media id, media zone id and a string list, with Lombok accessors.
 */
package com.calrivan.aff.dto;

import java.util.List;

import lombok.Data;

@Data
public class ShopDetailDto {
    private String mediaId;
    private String mediaZoneId;
    private List<String> objectValueList;
}
