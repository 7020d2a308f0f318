/*
 * Carries one top-up report row as six String fields behind plain getters and setters, with no
 * parsing or checks.
 */
package com.app.paythrough.model;

/**
 * One top-up report row. status decides the row colour, so it must not be null. All
 * fields start as "".
 */
public class TopupReportListingModel {
    /**
     * Unset fields read as "", not null.
     */
    String date = "", apiTransId = "", tranId = "", type = "", status = "", amount = "";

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

    public String getTranId() {
        return tranId;
    }

    public void setTranId(String tranId) {
        this.tranId = tranId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    /**
     * setStatus stores its argument unchanged, so callers should pass "" instead of null when no
     * status is given.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
