/*
 * Second-level circle title that carries a first-level id alongside its own id and name.
 */
package com.calrivan.aff.dto;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class CircleSecondTitleDto {
    private String circleFirstId;
    private String circleSecondId;
    private String circleName;
}
