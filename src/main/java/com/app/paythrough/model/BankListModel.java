package com.app.paythrough.model;

/**
 * One bank of the AEPS bank picker. Nothing sets bankId, so getBankId always gives
 * "". All fields start as "".
 */
public class BankListModel {
    String bankName = "", bankId = "", bankIIN = "";

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankId() {
        return bankId;
    }

    public String getBankIIN() {
        return bankIIN;
    }

    public void setBankIIN(String bankIIN) {
        this.bankIIN = bankIIN;
    }
}
