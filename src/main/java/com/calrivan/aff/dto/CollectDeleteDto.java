/*
 * Lombok data holder of three package-private Strings, each null until set.
 */
package com.calrivan.aff.dto;

import lombok.Data;

@Data
public class CollectDeleteDto {
    String goodsId;
    String userId;
    String supply;
}
