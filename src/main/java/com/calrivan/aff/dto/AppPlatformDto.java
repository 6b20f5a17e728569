/*
 * Lombok bean carrying a single download URL string, which stays null until set.
 */
package com.calrivan.aff.dto;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class AppPlatformDto {
    private String downloadUrl;
}
