/*
 * Carries one service and problem-nature record as ten string values: id, serviceId, serviceName,
 * problemNatureId, problemNatureDescription, and five flags named isBlock, isTransaction,
 * isTransactionDate, isRemarks and isAttachment. Each getter and setter only reads or assigns its
 * field. The flag values therefore pass through unchanged, and nothing here decides what they
 * mean.
 */
package com.app.paythrough.model;

public class SupportServiceNatureModel {
    /**
     * Every field starts as an empty string, so an unset value reads as "" rather than null. The
     * flags are text, not booleans, so callers compare strings and must agree on the values used.
     */
    String id = "", serviceId = "",
            serviceName = "",
            problemNatureId = "",
            problemNatureDescription = "",
            isBlock = "",
            isTransaction = "",
            isTransactionDate = "",
            isRemarks = "",
            isAttachment = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getIsBlock() {
        return isBlock;
    }

    public void setIsBlock(String isBlock) {
        this.isBlock = isBlock;
    }

    public String getIsTransaction() {
        return isTransaction;
    }

    public void setIsTransaction(String isTransaction) {
        this.isTransaction = isTransaction;
    }

    public String getIsTransactionDate() {
        return isTransactionDate;
    }

    public void setIsTransactionDate(String isTransactionDate) {
        this.isTransactionDate = isTransactionDate;
    }

    public String getIsRemarks() {
        return isRemarks;
    }

    public void setIsRemarks(String isRemarks) {
        this.isRemarks = isRemarks;
    }

    public String getIsAttachment() {
        return isAttachment;
    }

    public void setIsAttachment(String isAttachment) {
        this.isAttachment = isAttachment;
    }

    public String getProblemNatureId() {
        return problemNatureId;
    }

    public void setProblemNatureId(String problemNatureId) {
        this.problemNatureId = problemNatureId;
    }

    public String getProblemNatureDescription() {
        return problemNatureDescription;
    }

    public void setProblemNatureDescription(String problemNatureDescription) {
        this.problemNatureDescription = problemNatureDescription;
    }
}
