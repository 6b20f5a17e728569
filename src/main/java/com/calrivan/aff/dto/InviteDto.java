/*
 * Carries an invite record: a numeric id and its image URL.
 */
package com.calrivan.aff.dto;

import lombok.Data;

@Data
public class InviteDto {
    private int id;
    private String inviteImgUrl;
}
