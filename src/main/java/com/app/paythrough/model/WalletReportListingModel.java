/*
 * Carries one wallet report row as eight String fields behind plain getters and setters; no field
 * is computed from the others.
 */
package com.app.paythrough.model;

/**
 * One wallet report row. Amounts are kept as the server sends them, unparsed. All fields
 * start as "".
 */
public class WalletReportListingModel {
    /**
     * Unset fields read as "", not null; the setters store any argument without checks.
     */
    String date = "", apiTransId = "", service = "", fees = "", credit = "", debit = "",
            balance = "", amount = "";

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

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getFees() {
        return fees;
    }

    public void setFees(String fees) {
        this.fees = fees;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getDebit() {
        return debit;
    }

    public void setDebit(String debit) {
        this.debit = debit;
    }

    /**
     * balance is stored as given and is never recomputed from credit, debit or fees here, so those
     * values are only as consistent as the data that was set.
     */
    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
