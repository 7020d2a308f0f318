/*
 * Carries one settlement report row as four String fields behind plain getters and setters; amount
 * is text, and nothing is parsed or checked.
 */
package com.app.paythrough.model;

/**
 * One settlement report row. All fields start as "".
 */
public class SettlementReportListingModel {
    /**
     * Unset fields read as ""; a setter given null stores null.
     */
    String date = "", apiTransId = "", transId = "", amount = "";

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getApiTransId() {
        return apiTransId;
    }

    public void setApiTransId(String apiTransId) {
        this.apiTransId = apiTransId;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
