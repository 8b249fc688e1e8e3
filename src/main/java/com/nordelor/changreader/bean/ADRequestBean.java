/*
 * Builds the device and app description that goes with an ad request. The static factories fill
 * all 22 public fields. The values come from fixed strings, Build constants, and AppUtils and
 * NetworkUtils queries on the given Context.
 */
package com.nordelor.changreader.bean;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.nordelor.changreader.utils.AppUtils;
import com.nordelor.changreader.utils.NetworkUtils;

public class ADRequestBean {

    public String a1; // 接口版本, 如 2.0
    public int a3; // 请求类型
    public String a4; // 国家, 如 CN
    public String a5; // 语言, 如 zh
    public String a7; // 渠道
    public String b1; // 设备品牌
    public String b10; // ip 地址
    public String b2; // 设备型号
    public int b3; // 屏幕像素宽
    public int b4; // 屏幕像素高
    public int b5; // 屏幕像素密度
    public String b6; // 设备 id
    public String b7; // IMEI
    public String b8; // mac 地址
    public int b9; // 网络类型
    public String c1; // 系统名称
    public String c2; // 系统版本
    public int c3; // SDK 版本
    public int c4; // 0: app
    public int c5; // APP 的版本号
    public int c6;
    public String c7; // APP 的包名
    /**
     * Uses request type 3 as the default; use the two-argument form for any other type.
     */
    public static ADRequestBean newRequestBean(Context mContext) {
        return newRequestBean(mContext, 3);
    }
    public static ADRequestBean newRequestBean(Context mContext, int requestType) {
        ADRequestBean br = new ADRequestBean();
        br.a1 = "2.0";
        br.a3 = requestType;
        br.a4 = "CN";
        br.a5 = "zh";
        br.a7 = "hk_ad";
        br.b1 = Build.BRAND;
        br.b2 = Build.MODEL;
        br.b3 = AppUtils.getScreenWidth(mContext);
        br.b4 = AppUtils.getScreenHeight(mContext);
        br.b5 = AppUtils.getScreenDensity(mContext);
        // Falls back to a fixed placeholder id when the device id is null or empty; when it is not
        // empty, getDeviceId is called a second time for the stored value.
        br.b6 = TextUtils.isEmpty(AppUtils.getDeviceId(mContext)) ? "878781238111231" : AppUtils.getDeviceId(mContext);
        // Same rule for the IMEI, whose placeholder is fifteen zeros.
        br.b7 = TextUtils.isEmpty(AppUtils.getImei(mContext)) ? "000000000000000" : AppUtils.getImei(mContext);
        br.b8 = AppUtils.getMacAddress(mContext);
        br.b9 = AppUtils.getNetworkType(mContext);
        br.b10 = AppUtils.getIpAddress(mContext);
        br.c1 = "android";
        br.c2 = Build.VERSION.RELEASE;
        br.c3 = Build.VERSION.SDK_INT;
        br.c4 = 0;
        br.c5 = NetworkUtils.getVersionCode(mContext);
        br.c6 = 0;
        br.c7 = mContext.getPackageName();

        return br;
    }
}
