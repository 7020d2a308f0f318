/*
 * Carries one money transfer report row from the code that reads the server's report to the code
 * that shows it. Every value is a plain String with a getter and a setter, and nothing is parsed,
 * checked or derived.
 */
package com.app.paythrough.model;

/**
 * One money transfer report row. All fields start as "".
 */
public class DMTReportListingModel {
    /**
     * A getter on a field that no setter has reached returns "" rather than null; the setters do
     * not check their argument, so passing null stores null.
     */
    String transactionId = "", apiTransId = "", bankRefNumber = "", senderMobileNumber = "",
            receiverName = "", receiverAccountNumber = "", receiverIfscCode = "",
            transactionStatusRemarks = "", amount = "";

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getApiTransId() {
        return apiTransId;
    }

    public void setApiTransId(String apiTransId) {
        this.apiTransId = apiTransId;
    }

    public String getBankRefNumber() {
        return bankRefNumber;
    }

    public void setBankRefNumber(String bankRefNumber) {
        this.bankRefNumber = bankRefNumber;
    }

    public String getSenderMobileNumber() {
        return senderMobileNumber;
    }

    public void setSenderMobileNumber(String senderMobileNumber) {
        this.senderMobileNumber = senderMobileNumber;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverAccountNumber() {
        return receiverAccountNumber;
    }

    public void setReceiverAccountNumber(String receiverAccountNumber) {
        this.receiverAccountNumber = receiverAccountNumber;
    }

    public String getReceiverIfscCode() {
        return receiverIfscCode;
    }

    public void setReceiverIfscCode(String receiverIfscCode) {
        this.receiverIfscCode = receiverIfscCode;
    }

    public String getTransactionStatusRemarks() {
        return transactionStatusRemarks;
    }

    public void setTransactionStatusRemarks(String transactionStatusRemarks) {
        this.transactionStatusRemarks = transactionStatusRemarks;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * amount is kept as text exactly as given, so any sum, comparison or currency formatting must
     * parse it first and handle an empty or non-numeric value.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }
}
