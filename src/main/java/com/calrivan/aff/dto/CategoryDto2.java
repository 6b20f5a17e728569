/*
 * Lombok bean pairing a category name and picture with a nested list of subcategory entries.
 */
package com.calrivan.aff.dto;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class CategoryDto2 {
    private String cname;
    private String cpic;
    private List<SubCategoryDto> subcategories;
}
