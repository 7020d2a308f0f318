/*
 * Carries one record of seven string values, from cmtId to cmtIsAgent, each read and written
 * through its own getter and setter with no validation or conversion.
 */
package com.app.paythrough.model;

public class ChatModel {
	
	/**
	 * All fields begin as empty strings, so getters yield "" until set. cmtCreatedAt and
	 * cmtIsAgent are plain text too, which leaves any parsing or comparison to the caller.
	 */
	String cmtId="", cmtUserId="", cmtMessage="", cmtTicketId="", cmtCreatedAt="", cmtName="",cmtIsAgent="";

	public String getCmtIsAgent() {
		return cmtIsAgent;
	}

	public void setCmtIsAgent(String cmtIsAgent) {
		this.cmtIsAgent = cmtIsAgent;
	}

	public String getCmtId() {
		return cmtId;
	}

	public void setCmtId(String cmtId) {
		this.cmtId = cmtId;
	}

	public String getCmtUserId() {
		return cmtUserId;
	}

	public void setCmtUserId(String cmtUserId) {
		this.cmtUserId = cmtUserId;
	}

	public String getCmtMessage() {
		return cmtMessage;
	}

	public void setCmtMessage(String cmtMessage) {
		this.cmtMessage = cmtMessage;
	}

	public String getCmtTicketId() {
		return cmtTicketId;
	}

	public void setCmtTicketId(String cmtTicketId) {
		this.cmtTicketId = cmtTicketId;
	}

	public String getCmtCreatedAt() {
		return cmtCreatedAt;
	}

	public void setCmtCreatedAt(String cmtCreatedAt) {
		this.cmtCreatedAt = cmtCreatedAt;
	}

	public String getCmtName() {
		return cmtName;
	}

	public void setCmtName(String cmtName) {
		this.cmtName = cmtName;
	}

}
