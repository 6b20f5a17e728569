// Stand-in for the backend's account paths: user lookups, profit, SMS codes (logged instead of
// sent), sign-up / sign-in by mobile, binding and changing the mobile, inviter code, WeChat number,
// merchant info, and the shop-account token binding (always refused here).
package com.calrivan.aff.backend;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.Random;

class UserApi {

    private final Backend b;
    private final Random random = new Random();

    UserApi(Backend b) {
        this.b = b;
        b.seed("seed-account.json");
        b.on("/queryUserInfoById/v200", this::userInfoById);
        b.on("/queryUserInfoByMobile/v108", this::userInfoByMobile);
        b.on("/queryUserInfoByMobile", this::userInfoByMobile);
        b.on("/queryUserProfit/v201", this::userProfit);
        b.on("/exchangeToken/v200", req -> Backend.fail("授权失败"));
        b.on("/sendSms", this::sendSms);
        b.on("/userRegisterMobile/v200", this::registerMobile);
        b.on("/userBindingMobile/v203", this::bindMobile);
        b.on("/userUpdateInvitecode/v203", this::updateInviteCode);
        b.on("/changeMobile/checkCaptcha/v200", req -> codeMatches(req.getString("mobile"), req.getString("captcha"))
                ? Backend.ok(null) : Backend.fail("验证码错误"));
        b.on("/checkMobileExit/v200", req -> b.userByMobile(req.getString("mobile")) == null
                ? Backend.ok(null) : Backend.fail("该手机号已注册"));
        b.on("/updateUserInfo/v203", this::updateUserInfo);
        b.on("/finishInfo", this::finishInfo);
    }

    /** True when the code is the last one sent to the mobile; a matching code is used up. */
    private boolean codeMatches(String mobile, String captcha) {
        if (mobile == null || captcha == null || !captcha.equals(b.smsCodes.get(mobile))) {
            return false;
        }
        b.smsCodes.remove(mobile);
        return true;
    }

    /** {userId, mobile, captcha}: gives the mobile to the user; a user who had none is then open. */
    private Object bindMobile(JSONObject req) {
        JSONObject user = b.userById(req.getString("userId"));
        String mobile = req.getString("mobile");
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        JSONObject owner = b.userByMobile(mobile);
        if (owner != null && owner != user) {
            return Backend.fail("该手机号已注册");
        }
        if (!codeMatches(mobile, req.getString("captcha"))) {
            return Backend.fail("验证码错误");
        }
        user.put("mobile", mobile);
        if ("1".equals(user.getString("openStep"))) {
            user.put("openStep", "3");
        }
        return Backend.ok(b.userDto(user));
    }

    /** {inviteCode, userId}: a user without inviter (level 5) joins under an existing invite code. */
    private Object updateInviteCode(JSONObject req) {
        JSONObject user = b.userById(req.getString("userId"));
        JSONObject inviter = b.find("users", "ownInviteCode", req.getString("inviteCode"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        if (!"5".equals(user.getString("level"))) {
            return Backend.fail("您已经有邀请人了");
        }
        if (inviter == null || inviter == user) {
            return Backend.fail("邀请码不存在");
        }
        user.put("inviteCode", inviter.getString("ownInviteCode"));
        user.put("level", "4");
        return Backend.ok(null);
    }

    /** {wxNumber, userId}: the user with the new WeChat number. */
    private Object updateUserInfo(JSONObject req) {
        JSONObject user = b.userById(req.getString("userId"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        user.put("wxNumber", req.getString("wxNumber"));
        return Backend.ok(b.userDto(user));
    }

    /** {mobile, merchantName, busniessScope, businessAddress}: the merchant info of that user. */
    private Object finishInfo(JSONObject req) {
        JSONObject user = b.userByMobile(req.getString("mobile"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        user.put("merchantName", req.getString("merchantName"));
        user.put("businessScope", req.getString("busniessScope"));
        user.put("businessAddress", req.getString("businessAddress"));
        return Backend.ok(null);
    }

    /** {userId, mobile?}: no id is an error; an id nobody has answers 200 with no data. */
    private Object userInfoById(JSONObject req) {
        String userId = req.getString("userId");
        if (userId == null || userId.isEmpty()) {
            return Backend.fail("用户不存在");
        }
        JSONObject user = b.userById(userId);
        return Backend.ok(user == null ? null : b.userDto(user));
    }

    /** {mobile}: the bare UserDto, or an empty object. */
    private Object userInfoByMobile(JSONObject req) {
        JSONObject user = b.userByMobile(req.getString("mobile"));
        return user == null ? new JSONObject() : b.userDto(user);
    }

    /** {userId, mobile}: commission of the user's orders that are not invalid, by period. */
    private Object userProfit(JSONObject req) {
        JSONObject user = b.userById(req.getString("userId"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        LocalDate today = LocalDate.now();
        YearMonth month = YearMonth.from(today);
        double[] sums = new double[4];
        for (int i = 0; i < b.list("orders").size(); i++) {
            JSONObject order = b.list("orders").getJSONObject(i);
            if (!user.getString("userId").equals(order.getString("userId")) || "3".equals(order.getString("orderState"))) {
                continue;
            }
            LocalDate day = LocalDateTime.parse(order.getString("createTime"), Backend.TIME).toLocalDate();
            double commission = order.getDoubleValue("commission");
            sums[0] += day.equals(today) ? commission : 0;
            sums[1] += day.equals(today.minusDays(1)) ? commission : 0;
            sums[2] += YearMonth.from(day).equals(month) ? commission : 0;
            sums[3] += YearMonth.from(day).equals(month.minusMonths(1)) ? commission : 0;
        }
        JSONObject data = new JSONObject();
        data.put("todayProfit", String.format("%.2f", sums[0]));
        data.put("yesTodayProfit", String.format("%.2f", sums[1]));
        data.put("thisMonthProfit", String.format("%.2f", sums[2]));
        data.put("lastMonthProfit", String.format("%.2f", sums[3]));
        return Backend.ok(data);
    }

    /** {mobile}: keeps a new six-digit code for the mobile and logs it. */
    private Object sendSms(JSONObject req) {
        String mobile = req.getString("mobile");
        if (mobile == null || !mobile.matches("\\d{11}")) {
            return Backend.fail("手机号码格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        b.smsCodes.put(mobile, code);
        System.out.println("[backend] sms code for " + mobile + ": " + code);
        return Backend.ok(null);
    }

    /**
     * {mobile, inviteCode, captcha, userId}: with the right code, signs in the user who has that
     * mobile, or gives the mobile to the user of userId, or signs up a new user (level 4 under a
     * valid inviter's code, level 5 without one).
     */
    private Object registerMobile(JSONObject req) {
        String mobile = req.getString("mobile");
        String captcha = req.getString("captcha");
        if (mobile == null || captcha == null || !captcha.equals(b.smsCodes.get(mobile))) {
            return Backend.fail("验证码错误");
        }
        JSONObject user = b.userByMobile(mobile);
        if (user == null) {
            String inviteCode = req.getString("inviteCode");
            JSONObject inviter = b.find("users", "ownInviteCode", inviteCode);
            if (inviteCode != null && !inviteCode.isEmpty() && inviter == null) {
                return Backend.fail("邀请码不存在");
            }
            user = b.userById(req.getString("userId"));
            if (user == null) {
                int max = 0;
                for (int i = 0; i < b.list("users").size(); i++) {
                    max = Math.max(max, b.list("users").getJSONObject(i).getIntValue("userId"));
                }
                String id = String.valueOf(max + 1);
                user = new JSONObject();
                user.put("id", id);
                user.put("userId", id);
                user.put("ownInviteCode", "N" + id);
                user.put("openStep", "3");
                user.put("balance", "0.00");
                user.put("totalEarn", "0.00");
                user.put("totalEconomical", "0.00");
                user.put("level", "5");
                user.put("cTime", LocalDateTime.now().format(Backend.TIME));
                b.list("users").add(user);
            }
            user.put("mobile", mobile);
            if (inviter != null && "5".equals(user.getString("level"))) {
                user.put("inviteCode", inviteCode);
                user.put("level", "4");
            }
        }
        b.smsCodes.remove(mobile);
        return Backend.ok(b.userDto(user));
    }
}
