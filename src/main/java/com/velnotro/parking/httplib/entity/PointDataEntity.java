/*
 * Models one data point reported by a device (name, value, index, type, update time). It also owns
 * a shared lookup table that turns numeric fault codes into display text. The table has two
 * levels: the outer key picks a category and the inner key picks the code within it. It is built
 * once on the first getErrorMap call, and that same map is returned to every caller afterwards.
 */
package com.velnotro.parking.httplib.entity;

import java.util.HashMap;
import java.util.Map;

public class PointDataEntity {
    private String pointName;//点位名称
    private String value;//点位值
    private int pointIndex;//点位索引
    private int pointType;//点位类别
    /**
     * Public as well as exposed through its getter and setter, so it can be written directly.
     */
    public String updateTime;//更新时间

    /**
     * Stays null until the first getErrorMap call builds it. After that, every caller receives
     * this one instance.
     */
    private static Map<Integer, Map<Integer, String>> mErrorMap = null;

    /**
     * Builds a fresh two-level HashMap. Outer keys run from 0x0 to 0xd, and each inner map lists
     * codes for that category. For example, outer 0x3 with inner 0x0002 resolves to the laser 1
     * data-error text.
     */
    private static Map<Integer, Map<Integer, String>> initErrorMap() {
        Map<Integer, Map<Integer, String>> errorMap = new HashMap<>();
        Map<Integer, String> temp;

        // 状态报文    0x01：水位传感器故障
        temp = new HashMap<>();
        temp.put(0x01, "水位传感器故障");
        // Category 0x0 holds the status-message entry. Its single code is 0x01.
        errorMap.put(0x0, temp);

        // 故障信息
        Map<Integer, String> tempFault;

        tempFault = new HashMap<>();
        tempFault.put(0x01, "升板短时过流");
        tempFault.put(0x02, "降板短时过流");
        errorMap.put(0x1, tempFault);

        tempFault = new HashMap<>();
        // 0x0001 is the same int as 0x01, so inner keys written with either width collide. Lookups
        // just use the numeric value.
        tempFault.put(0x0001, "地磁通信失败");
        tempFault.put(0x0002, "地磁基线跟踪失败");
        tempFault.put(0x0003, "地磁周围有强磁干扰");
        errorMap.put(0x2, tempFault);

        tempFault = new HashMap<>();
        tempFault.put(0x0001, "激光1通信失败");
        tempFault.put(0x0002, "激光1数据异常");
        tempFault.put(0x0003, "激光1传感器被覆盖");
        tempFault.put(0x0004, "激光1传感器温度过高");
        errorMap.put(0x3, tempFault);

        tempFault = new HashMap<>();
        tempFault.put(0x0001, "激光2通信失败");
        tempFault.put(0x0002, "激光2数据异常");
        tempFault.put(0x0003, "激光2传感器被覆盖");
        tempFault.put(0x0004, "激光2传感器温度过高");
        errorMap.put(0x4, tempFault);

        tempFault = new HashMap<>();
        tempFault.put(0x0001, "串口异常");
        errorMap.put(0x5, tempFault);

        tempFault = new HashMap<>();
        tempFault.put(0x0001, "地磁传感器故障");
        errorMap.put(0x6, tempFault);

        tempFault = new HashMap<>();
        tempFault.put(0x0001, "微波雷达故障");
        errorMap.put(0x7, tempFault);

        tempFault = new HashMap<>();
        tempFault.put(0x0001, "角度传感器未连接或故障");
        errorMap.put(0x8, tempFault);

        tempFault = new HashMap<>();
        tempFault.put(0x0001, "探头未连接或故障");
        errorMap.put(0x9, tempFault);

        tempFault = new HashMap<>();
        tempFault.put(0x0001, "挡板升降遇阻报警");
        errorMap.put(0xa, tempFault);

        tempFault = new HashMap<>();
        tempFault.put(0x0001, "挡板晃动报警(逃费报警)");
        errorMap.put(0xb, tempFault);

        tempFault = new HashMap<>();
        tempFault.put(0x0001, "挡板升降超时报警（电机未连接或故障)");
        errorMap.put(0xc, tempFault);

        tempFault = new HashMap<>();
        tempFault.put(0x0001, "挡板卡住报警");
        errorMap.put(0xd, tempFault);

        return errorMap;
    }


    /**
     * Builds the table on first use and caches it. A category or code that is absent makes get
     * return null, so callers chaining get(category).get(code) must check the first step. Edits
     * made to the returned maps are seen by all later callers.
     */
    public static Map<Integer, Map<Integer, String>> getErrorMap() {
        if (mErrorMap == null) {
            mErrorMap = initErrorMap();
        }
        return mErrorMap;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    public int getPointType() {
        return pointType;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

}
