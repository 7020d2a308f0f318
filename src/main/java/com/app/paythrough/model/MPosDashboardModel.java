/*
 * Keeps one dashboard entry as five strings (serviceType, serviceId, serviceImage, isBlock and
 * isUserBlock), each with a getter and setter that do nothing but read or assign. All start as "",
 * so an untouched field reads as empty rather than null.
 */
package com.app.paythrough.model;

public class MPosDashboardModel {
	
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
