/*
 * Lombok bean for one category entry, with id, name, image URL, link URL and font color strings.
 */
package com.calrivan.aff.dto;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class CategoryDto {
    private String id;
    private String name;
    private String imgUrl;
    private String categoryUrl;
    private String fontColor;
}
