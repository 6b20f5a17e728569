/*
 * Lombok bean holding a banner's type, id, image URL and web URL as strings.
 */
package com.calrivan.aff.dto;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class CategoryBannerDto {
    private String type;
    private String bannerUrl;
    private String bannerId;
    private String webUrl;
}
