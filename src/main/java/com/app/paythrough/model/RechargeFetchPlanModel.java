package com.app.paythrough.model;

/**
 * One recharge plan. Prices and validity are kept as the server sends them, unparsed.
 * circleName is stored but nobody reads it back. All fields start as "".
 */
public class RechargeFetchPlanModel {
    String id = "", circleName = "", price = "", talkTime = "", validity = "", planType = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTalkTime() {
        return talkTime;
    }

    public void setTalkTime(String talkTime) {
        this.talkTime = talkTime;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getPlanType() {
        return planType;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }
}
