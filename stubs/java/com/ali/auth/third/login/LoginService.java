// Stand-in for the ali auth login service: only the member this app calls.
package com.ali.auth.third.login;

public class LoginService {

    // No sign-in pages are known here, so no URL is treated as one.
    public boolean isLoginUrl(String url) {
        return false;
    }
}
