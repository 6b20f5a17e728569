// Stand-in for the Baichuan login service. There is no account here:
// logout has nothing to end and succeeds, sign-in always fails.
package com.alibaba.baichuan.trade.biz.login;

public class AlibcLogin {

    private static final AlibcLogin INSTANCE = new AlibcLogin();

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public void logout(AlibcLoginCallback callback) {
        callback.onSuccess(0, null, null);
    }

    public void showLogin(AlibcLoginCallback callback) {
        callback.onFailure(-1, "login unavailable");
    }
}
