/*
 * Lombok bean for a first-level circle title, which nests a list of second-level titles.
 */
package com.calrivan.aff.dto;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class CircleFirstTitleDto {
    private String circleFirstId;
    private String circleName;
    private List<CircleSecondTitleDto> secondTitles;
}
