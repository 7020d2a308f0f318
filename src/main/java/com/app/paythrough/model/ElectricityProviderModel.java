/*
 * Describes one electricity provider as fifteen string values: position, name, logo, place,
 * isblock, billerStatus, bill generation and acceptance, and up to three input parameters. Each
 * parameter has a required flag and a length, and all three share one parameter message. Every
 * accessor only reads or assigns its field, so nothing here checks that a length is numeric or
 * that the parameter groups agree.
 */
package com.app.paythrough.model;

import java.io.Serializable;

/**
 * Serializable lets a whole instance pass through Java object serialization. This works because
 * every field is a String, which is itself serializable.
 */
public class ElectricityProviderModel implements Serializable{
	
	/**
	 * All fields start as empty strings, and the three parameter groups follow the same pattern. A
	 * caller that wants a length as a number must parse parameterLength, secondParameterLength or
	 * thirdParameterLength itself and handle an empty value.
	 */
	String providerPosition="", name="", logo="", isblock="", place="", 
			billGeneration="", billAcceptance="", parameterRequired="",
			parameterLength="", secondParameterRequired="",
			secondParameterLength="", thirdParameterRequired="",
			thirdParameterLength="", parameterMessage="", billerStatus="";
	
	public String getProviderPosition() {
		return providerPosition;
	}
	public void setProviderPosition(String providerPosition) {
		this.providerPosition = providerPosition;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getIsblock() {
		return isblock;
	}
	public void setIsblock(String isblock) {
		this.isblock = isblock;
	}
	public String getPlace() {
		return place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public String getBillGeneration() {
		return billGeneration;
	}
	public void setBillGeneration(String billGeneration) {
		this.billGeneration = billGeneration;
	}
	public String getBillAcceptance() {
		return billAcceptance;
	}
	public void setBillAcceptance(String billAcceptance) {
		this.billAcceptance = billAcceptance;
	}
	public String getParameterRequired() {
		return parameterRequired;
	}
	public void setParameterRequired(String parameterRequired) {
		this.parameterRequired = parameterRequired;
	}
	public String getParameterLength() {
		return parameterLength;
	}
	public void setParameterLength(String parameterLength) {
		this.parameterLength = parameterLength;
	}
	public String getSecondParameterRequired() {
		return secondParameterRequired;
	}
	public void setSecondParameterRequired(String secondParameterRequired) {
		this.secondParameterRequired = secondParameterRequired;
	}
	public String getSecondParameterLength() {
		return secondParameterLength;
	}
	public void setSecondParameterLength(String secondParameterLength) {
		this.secondParameterLength = secondParameterLength;
	}
	public String getThirdParameterRequired() {
		return thirdParameterRequired;
	}
	public void setThirdParameterRequired(String thirdParameterRequired) {
		this.thirdParameterRequired = thirdParameterRequired;
	}
	public String getThirdParameterLength() {
		return thirdParameterLength;
	}
	public void setThirdParameterLength(String thirdParameterLength) {
		this.thirdParameterLength = thirdParameterLength;
	}
	public String getParameterMessage() {
		return parameterMessage;
	}
	public void setParameterMessage(String parameterMessage) {
		this.parameterMessage = parameterMessage;
	}
	public String getBillerStatus() {
		return billerStatus;
	}
	public void setBillerStatus(String billerStatus) {
		this.billerStatus = billerStatus;
	}
}
