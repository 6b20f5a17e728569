/*
 * Fan detail record with Lombok-generated accessors; its three helpers turn null or empty values
 * into text ready for display.
 */
package com.calrivan.aff.dto;

import android.util.Log;

import lombok.Data;

@Data
public class FansDetailDto {

    private String mobile;
    private String createTime;

    private int imageId;

    private String ctime;
    private String merchantName;
    private Integer level;
    private String totleFansTradeAmount;
    private String totleFansCommission;
    private Integer totalFans;
    private String merchantCity;
    private String successCommission;//成功订单（付款佣金）
    private String successTradeAmount;
    private String settleMonth;


    //城市转换
    public String cityNameExchange(String name){
        // Logs the raw input, then returns it as is unless it is null or empty, in which case it
        // returns an empty string.
        Log.d("FansDetailDto","cityName   "+name);
        if (name!=null && name.length()>0 ){
            return name;
        }
        return "";
    }

    public String dataCheck(String merchantCity){
        // A null or empty string becomes "0", so a blank value shows as 0.
        if (merchantCity==null || merchantCity.length()==0 ){
            return "0";
        }
        return merchantCity;
    }

    public String totalFansCheck(Integer num){
        // A null count gives "0"; otherwise its decimal text, e.g. 12 gives "12".
        if (num==null){
            return "0";
        }
        return String.valueOf(num);

    }

}
