/*
 * Plain holder for three sub-category strings, with accessors generated by Lombok.
 */
package com.calrivan.aff.dto;

import lombok.Data;

@Data
public class SubCategoryDto {
    private String scname;
    private String scpic;
    private String scid;
}
