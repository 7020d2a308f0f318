/*
 * Carries one electricity bill report row as eight String fields, each read and written through a
 * plain getter and setter with no parsing or checks.
 */
package com.app.paythrough.model;

/**
 * One electricity bill report row. remarks decides the row colour, so it must not be
 * null. All fields start as "".
 */
public class ElectricityReportListingModel {
    /**
     * A getter on a field that was never set returns "", not null.
     */
    String date = "", apiTransId = "", customerId = "", sessionId = "", operator = "", error = "",
            remarks = "", amount = "";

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

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * setRemarks stores its argument unchanged, null included, so keeping remarks non-null is up
     * to each caller; passing "" for a missing remark keeps the field non-null.
     */
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * amount is returned as the text it was given and is never parsed here.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
