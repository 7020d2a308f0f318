package com.app.paythrough.model;

/**
 * One recharge vendor tile. isBlock is "1" for a blocked vendor. All fields start as "".
 */
public class RechargeVendorListModel {
    String name = "", logo = "", isBlock = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getIsBlock() {
        return isBlock;
    }

    public void setIsBlock(String isBlock) {
        this.isBlock = isBlock;
    }
}
