/*
 * Stores one dashboard entry as five string values (serviceType, serviceId, serviceImage, isBlock
 * and isUserBlock), each behind a plain getter and setter with no checks. Every field starts as an
 * empty string, so a getter returns "" rather than null until a setter changes it.
 */
package com.app.paythrough.model;

public class AepsDashboardModel {
	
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
