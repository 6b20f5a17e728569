// Stand-in for the ali auth MemberSDK: hands out the services this app asks for.
package com.ali.auth.third.core;

import com.ali.auth.third.login.LoginService;

public class MemberSDK {

    public static <T> T getService(Class<T> type) {
        return type == LoginService.class ? type.cast(new LoginService()) : null;
    }
}
