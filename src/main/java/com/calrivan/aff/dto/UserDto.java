/*
 * Carries a user's profile, invite and merchant details, fan counts, income figures and paging
 * values as one mutable bean with no logic of its own. Lombok's @Data generates getters, setters,
 * equals, hashCode and toString for every field, so callers simply fill and read it. Most money
 * values are strings, while the settlement and monthly income figures also have Double fields.
 */
package com.calrivan.aff.dto;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class UserDto {
    private String id;
    private String userId;

    private String mobile;

    private String level;

    private String ownInviteCode;

    private String inviteCode;

    private String ownInviteMerchantCode;

    private String merchantName;

    private String businessScope;

    private String businessAddress;

    private String openStep;

    private Integer status;

    private String mediaId;

    private String mediaZoneId;
    /**
     * 店铺粉丝总数
     */
    private Integer totalFans;

    /**
     * 店铺粉丝成交额
     */
    private String totleFansTradeAmount;

    private Integer todayAddFansNum;

    /**
     * 本月收益
     */
    private String thisMonthAmount;

    /**
     * 上月收益
     */
    private String lastMonthAmount;


    /**
     * Lombok names this field's accessors getCTime and setCTime.
     */
    private String cTime;

    private String levelName;

    /**
     * 总粉丝数
     */
    private Integer totalFansNum;

    /**
     * Primitive paging fields read as 0 when never set, whereas the Integer and other wrapper
     * fields stay null.
     */
    private int pageNo;

    private int pageSize;

    /**
     * Four month slots hold amount text, and each slot is paired with a begin string and an end
     * string below.
     */
    private String firstMonthAmountS;
    private String secondMonthAmountS;
    private String thirdMonthAmountS;
    private String forthMonthAmountS;

    private String firstMonthBegin;
    private String firstMonthEnd;
    /**
     * Being an int, firstDay reads as 0 if it is never set.
     */
    private int firstDay;

    private String secondMonthBegin;
    private String secondMonthEnd;

    private String thirdMonthBegin;
    private String thirdMonthEnd;

    private String forthMonthBegin;
    private String forthMonthEnd;

    /**
     * 拼多多成交量；
     */
    private String totalPayment;

    /**
     * 拼多多总预估收入
     */
    private String pddTotalAmount;

    /**
     * 拼多多成交金额
     */
    private String pddSuccessAmount;

    /**
     * Because this is a Boolean wrapper, Lombok generates getFansFlag rather than isFansFlag, and
     * the value may be null.
     */
    private Boolean fansFlag;

    private String pddPid;

    /**
     * 是否为双创，1:是双创;0:非双创
     */
    private String flag;

    /**
     * 待结算金额
     */
    private Double settlingAmount;

    /**
     * 待结算数量
     */
    private Integer settlingNum;

    /**
     * 已结算金额
     */
    private Double successAmount;
    /**
     * 已结算单数
     */
    private Integer successNum;

    /**
     * 失效金额
     */
    private Double failAmount;
    /**
     * 失效单数
     */
    private Integer failNum;

    /**
     * These Double values sit alongside the string lastMonthIncome and thisMonthIncome, so numeric
     * and text forms of the same income can travel together.
     */
    private Double lastMonthIncomeDouble;

    private Double thisMonthIncomeDouble;

    private String lastMonthIncome;

    private String thisMonthIncome;

    private String lastMonth;

    private String day;

    private String thisMonth;

    private String settlementDesc;

    private String monthSettlingAmount;
    private String monthSuccessAmount;
    private String monthCancelAmount;
    private String monthRefundAmount;
    private String monthDay;
    private String month;

    private String merchantCity;

    private String tbPid;

    private String jdPid;

    //用户头像
    private String portrait;

    //用户昵称
    private String nickname;

    private String account;

    //余额
    private String balance;

    //总收益
    private String settled;


    private String unSettled;


    //是否引导微信绑定微信号,0:没有，1：有
    private int wxEmpower;

    //是否引导淘宝绑定淘宝号,0:没有，1：有
    private int tbEmpower;

    //微信号
    private String wxNumber;

    //一键分享中的下载app标记
    private int shareDownloadFlag;

    //订单通知标记
    private int orderNoticeFlag;

    //订单数据隐藏标记
    private int orderPrivacyFlag;


    /**
     * These totals are plain text like the other amount strings, and nothing here checks their
     * format.
     */
    private String totalEarn;

    private String totalEconomical;

}
