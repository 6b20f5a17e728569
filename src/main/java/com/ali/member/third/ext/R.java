package com.ali.member.third.ext;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class style {
        public static final int AppBaseTheme=0x7f10000f;
        public static final int AppTheme=0x7f100010;
    }
    public static final class string {
        public static final int app_name=0x7f0f0062;
    }
}
