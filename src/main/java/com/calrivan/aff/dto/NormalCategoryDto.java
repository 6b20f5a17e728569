/*
 * Lombok data holder that pairs a category identifier with its name.
 */
package com.calrivan.aff.dto;

import lombok.Data;

@Data
public class NormalCategoryDto {
    private String categoryId;
    private String categoryName;
}
