/*
 * Holds a route's name and URL with related fields; Lombok generates the accessors and equality.
 */
package com.calrivan.aff.dto;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class WebUrlDto {

    private Integer id;

    private String viewName;//路由名称

    private String url;//路由ｕｒｌ

    private Integer flag;//需要储存的id;

    private String type;

    private String des;
}
