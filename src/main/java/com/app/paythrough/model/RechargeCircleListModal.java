package com.app.paythrough.model;

/**
 * One telecom circle of the circle picker. The field starts as "".
 */
public class RechargeCircleListModal {
    String circleName = "";

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }
}
