/*
 * Carries one AEPS withdraw report row as seven String fields behind plain getters and setters,
 * with no parsing or checks.
 */
package com.app.paythrough.model;

/**
 * One AEPS withdraw report row. remarks decides the row colour, so it must not be null.
 * All fields start as "".
 */
public class WithdrawReportListingModel {
    /**
     * Unset fields read as "", not null.
     */
    String transId = "", date = "", aadhaar = "", remarks = "", balance = "", rrn = "", amount = "";

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * aadhaar is returned exactly as set, with no masking or formatting here.
     */
    public String getAadhaar() {
        return aadhaar;
    }

    public void setAadhaar(String aadhaar) {
        this.aadhaar = aadhaar;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * setRemarks stores null if given null, so callers should pass "" when there is no remark.
     */
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getRrn() {
        return rrn;
    }

    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
