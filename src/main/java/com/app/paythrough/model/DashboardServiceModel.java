/*
 * Holds one dashboard service entry as six string values: two separate block flags, a favourite
 * flag, a name, an image and a URL identifier. Each is exposed through a getter and setter pair
 * that only reads or assigns the field.
 */
package com.app.paythrough.model;

public class DashboardServiceModel {

    /**
     * Fields are package-private and start empty, so classes in this package may read them
     * directly and a fresh instance returns "" from every getter. The flags are strings, not
     * booleans, so callers compare text.
     */
    String isBlock = "", serviceName = "", serviceImage = "", isFavourite = "",isUserServiceBlock="",serviceUrlIdentifier="";

    public String getServiceUrlIdentifier() {
        return serviceUrlIdentifier;
    }

    public void setServiceUrlIdentifier(String serviceUrlIdentifier) {
        this.serviceUrlIdentifier = serviceUrlIdentifier;
    }

    public String getIsBlock() {
        return isBlock;
    }

    public String getIsUserServiceBlock() {
        return isUserServiceBlock;
    }

    public void setIsUserServiceBlock(String isUserServiceBlock) {
        this.isUserServiceBlock = isUserServiceBlock;
    }

    public void setIsBlock(String isBlock) {
        this.isBlock = isBlock;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceImage() {
        return serviceImage;
    }

    public void setServiceImage(String serviceImage) {
        this.serviceImage = serviceImage;
    }

    public String getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(String isFavourite) {
        this.isFavourite = isFavourite;
    }
}
