/*
 * Carries one mPOS balance enquiry report row as ten String fields behind plain getters and
 * setters; nothing is parsed, validated or computed.
 */
package com.app.paythrough.model;

/**
 * One mPOS balance enquiry report row. marchantRefNo keeps the spelling its users call.
 * All fields start as "".
 */
public class MposBalanceEnquiryReportListingModel {
    /**
     * Each field reads as "" until it is set; the setters take any value, null included, without
     * checks.
     */
    String date = "", responseMessage = "", amount = "", rrn = "", cardHolderName = "",
            cardNumber = "", cardType = "", currentBalance = "", marchantRefNo = "",
            paymentMethod = "";

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRrn() {
        return rrn;
    }

    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    /**
     * cardNumber is stored and returned exactly as set, with no masking or formatting here.
     */
    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * amount and currentBalance are text as given, so comparing or adding them needs parsing
     * first, and "" is possible for a row that never received a value.
     */
    public String getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(String currentBalance) {
        this.currentBalance = currentBalance;
    }

    public String getMarchantRefNo() {
        return marchantRefNo;
    }

    public void setMarchantRefNo(String marchantRefNo) {
        this.marchantRefNo = marchantRefNo;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }
}
