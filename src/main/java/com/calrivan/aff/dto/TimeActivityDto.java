/*
 * Data holder for one activity time entry; Lombok supplies accessors, a no-argument constructor,
 * equals, hashCode and toString.
 */
package com.calrivan.aff.dto;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@ToString
@Data
@NoArgsConstructor
public class TimeActivityDto {

    private int id;
    private String activityId;
    private String time;
    private int type;
    private boolean now;
}
