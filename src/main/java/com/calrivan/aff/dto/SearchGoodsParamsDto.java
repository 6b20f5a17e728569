/*
 * Goods search filters and paging; Lombok @Data generates the accessors.
 */
package com.calrivan.aff.dto;

import lombok.Data;

@Data
public class SearchGoodsParamsDto {
    private String categoryId;//商品分类
    /**
     * Primitive int, so an unset page number reads 0.
     */
    private int pageNo;//页码
    private int pageSize;//每页大小
    private String filterMinPrice;//最小价格
    private String filterMaxPrice;//最大价格
    private String feedInfo;
    private String sortField;
    private String flag;
}
