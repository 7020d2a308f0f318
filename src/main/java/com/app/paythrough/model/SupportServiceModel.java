package com.app.paythrough.model;

/**
 * One service of the manual support ticket picker. isBlock is stored but not read back.
 * All fields start as "".
 */
public class SupportServiceModel {
    String serviceId = "", serviceName = "", isBlock = "";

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

    public void setIsBlock(String isBlock) {
        this.isBlock = isBlock;
    }
}
