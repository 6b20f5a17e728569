/*
 * One navigation icon: id, description, and its selected and unselected image URLs.
 */
package com.calrivan.aff.dto;

import lombok.Data;

@Data
public class NavigationDto {
    private String imgId;
    private String imgDes;
    private String selectUrl;
    private String unSelectUrl;
}
