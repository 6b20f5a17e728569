/*
 * Lombok generates getHistory, setHistory, equals, hashCode and toString.
 */
package com.calrivan.aff.dto;

import lombok.Data;

/**
 * One search-history entry of the /querySearchHistory replies.
 */
@Data
public class HistoryDto {
    private String history;
}
