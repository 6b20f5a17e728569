/*
 * One news flash item: an identifier and its text.
 */
package com.calrivan.aff.dto;

import lombok.Data;

@Data
public class NewsDto {
    private String id;
    private String newsFlash;
}
