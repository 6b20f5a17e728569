/*
 * Lombok bean for a circle section's background image, title and title color.
 */
package com.calrivan.aff.dto;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class CircleDto {
    private String cicleBgUrl;
    private String circleBgTitle;
    private String circleBgTitleColor;
    /**
     * This is the top level of a two-level title tree, and each entry holds its own second-level
     * titles.
     */
    private List<CircleFirstTitleDto> circleTitleEntityList;
}
