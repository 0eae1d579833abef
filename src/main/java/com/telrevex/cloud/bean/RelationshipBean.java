/*
 * Holds one related person's identity data and splits a slash-separated address into an area part
 * and a detail part on first read. getArea and getDetailAddress each run setAddress while their
 * field is null, and the setters can override either part.
 */
package com.telrevex.cloud.bean;

import com.jacky.table.Unproguard;

import java.io.Serializable;

public class RelationshipBean implements Unproguard, Serializable{

    public int relationIdType;//证件类型
    public String id;
    public String realName;//姓名
    public String card;//证件号
    public String relationShip;//代办人关系
    public int isDelete;//0正常，1删除
    private String address;
    private String area;
    private String detailAddress;

    public String getArea() {
        if (area==null){
            setAddress();
        }
        return area;
    }
    public String getDetailAddress() {
        if (detailAddress==null){
            setAddress();
        }
        return detailAddress;
    }
    public void setArea(String area) {
        this.area = area;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    /**
     * Any non-zero isDelete counts as deleted, not only 1.
     */
    public boolean isDelete(){
       return isDelete != 0;
    }

    //前三段为地区，其余为详细地址
    private void setAddress() {
        // With no address both parts stay null, so each later getter call retries the split.
        if (address==null){
            return;
        }
        String[] aList = address.split("/");
        int len = aList.length<3 ? aList.length : 3;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (i == 0){
                builder.append(aList[i]);
            }else {
                builder.append("/").append(aList[i]);
            }
        }
        area = builder.toString();
        // For example, "A/B/C/D/E" gives area "A/B/C". The replace leaves "/D/E", and the leading
        // slash is dropped below to give "D/E". An address with three or fewer segments yields an
        // empty detail.
        detailAddress = address.replace(area, "");
        if (detailAddress.startsWith("/")){
            detailAddress = detailAddress.replaceFirst("/", "");
        }
    }
}
