package com.app.paythrough.model;

/**
 * One receiver (beneficiary) of a DMT sender. approved_status holds the server's "status"
 * value, where "0" means not yet verified. All fields start as "".
 */
public class ReceiverListModel {
    String name = "", receiverId = "", accountNumber = "", ifsc = "", approved_status = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public String getApproved_status() {
        return approved_status;
    }

    public void setApproved_status(String approved_status) {
        this.approved_status = approved_status;
    }
}
