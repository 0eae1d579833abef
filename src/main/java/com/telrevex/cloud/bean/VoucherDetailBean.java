/*
 * Holds a certificate print order together with its delivery address. updateAddress copies another
 * bean's address and marks it saved. setArea splits a "province/city/area" string into three
 * fields, and getAreas joins them back.
 */
package com.telrevex.cloud.bean;

import com.google.gson.annotations.SerializedName;
import com.jacky.table.Unproguard;

import java.io.Serializable;

public class VoucherDetailBean implements Unproguard,  Serializable{

    public static final int ORDER_STATUS_NORMAL = 0;//正常状态
    public static final int ORDER_STATUS_REVIEW = 1;//审核中
    public static final int ORDER_STATUS_PASS = 2;//审核通过
    public static final int ORDER_STATUS_REFUSE = 3;//审核拒绝状态

    public int isAllowVoucher;//是否允许打印证书
    public double unitPrice;//单价
    public int copies;//默认提交打印数量
    public int isSavedAddr;//是否保存过地址
    /**
     * Gson reads either an "id" or a "postId" key into this field.
     */
    @SerializedName(value = "id", alternate = "postId") public String postId;//当前选中的地址id
    public String detail;//收货地址详情
    public String contact;//收货人联系方式
    public String addressee;//收货人
    public String area;//区县
    public String city;//城市
    public String province;//省份
    public String postAddress;//收件地址
    public String orderNum;//订单号
    public int orderStatus;//订单状态：0正常状态，1审核中，2审核通过，3审核拒绝
    public boolean isOpen;//判断数据是否展开
    public String rejectReason;//拒绝原因
    public String isApply;
    public int curCustodianType;//托管方
    private int isDefault;//0 非默认 1 默认
    public String createTime;

    public boolean isAllowVoucher(){
        return isAllowVoucher == 1;
    }
    public boolean isSavedAddr(){
        return isSavedAddr == 1;
    }

    public boolean isDefaultAddress(){
        return isDefault == 1;
    }

    public void setDefaultAddress(boolean isDefault){
        this.isDefault = isDefault ? 1 : 0;
    }

    /**
     * Keeps the current postId when the source has none and sets isSavedAddr so that isSavedAddr()
     * returns true; the default flag is not copied.
     */
    public void updateAddress(VoucherDetailBean address){
        this.addressee = address.addressee;
        this.contact = address.contact;
        this.province = address.province;
        this.city = address.city;
        this.area = address.area;
        this.detail = address.detail;

        if (address.postId != null && address.postId.length() >0 ){
            this.postId = address.postId;
        }

        isSavedAddr = 1;
    }

    public void setArea(String area){
        // A null argument leaves all address fields unchanged.
        if (area == null)
            return;
        String[] areas = area.split("/");
        // city and area are reset so that a short input clears them; for example, "P/C" sets
        // province "P", city "C" and area "". Segments past the third are ignored.
        city = "";
        this.area = "";
        for (int i=0; i< areas.length; i++){
            switch (i){
                case 0:
                     province = areas[i];
                     break;
                case 1:
                    city = areas[i];
                    break;
                case 2:
                    this.area = areas[i];
                    break;
            }
        }
    }

    public String getAreas(){
        String res = "";
        // Returns "" unless both province and city are set; for example, "P", "C" and "A" give
        // "P/C/A".
        if (province != null && city != null){
            res = String.format("%s/%s/%s", province, city, area);
        }
        return res;
    }
}
