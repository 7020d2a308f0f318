/*
 * Holds one report dashboard entry as five string values (serviceType, serviceId, serviceImage,
 * urlIdentifier and isServiceBlock), each behind a getter and setter that only read or assign.
 * Unlike the other dashboard models, it has a single block flag and carries a URL identifier
 * instead of a user block flag.
 */
package com.app.paythrough.model;

public class ReportDashboardModel {
	
	String serviceType="",serviceId="",serviceImage="",urlIdentifier="",isServiceBlock="";
	
	public String getUrlIdentifier() {
		return urlIdentifier;
	}
	public void setUrlIdentifier(String urlIdentifier) {
		this.urlIdentifier = urlIdentifier;
	}
	public String getIsServiceBlock() {
		return isServiceBlock;
	}
	public void setIsServiceBlock(String isServiceBlock) {
		this.isServiceBlock = isServiceBlock;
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
