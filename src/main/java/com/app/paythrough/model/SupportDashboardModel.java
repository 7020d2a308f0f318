/*
 * Represents one support dashboard entry with five string fields (serviceType, serviceId,
 * serviceImage, isBlock and isUserBlock), reached only through plain getter and setter pairs. Each
 * field is initialised to "", so getters give an empty string until assigned.
 */
package com.app.paythrough.model;

public class SupportDashboardModel {
	
String serviceType="",serviceId="",serviceImage="",isBlock="",isUserBlock="";
	
	public String getIsUserBlock() {
		return isUserBlock;
	}
	public void setIsUserBlock(String isUserBlock) {
		this.isUserBlock = isUserBlock;
	}
	public String getIsBlock() {
		return isBlock;
	}
	public void setIsBlock(String isBlock) {
		this.isBlock = isBlock;
	}
	public String getServiceImage() {
		return serviceImage;
	}
	public void setServiceImage(String serviceImage) {
		this.serviceImage = serviceImage;
	}
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	public String getServiceId() {
		return serviceId;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

}
