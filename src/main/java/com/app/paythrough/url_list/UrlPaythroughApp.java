/*
 * Holds the backend endpoint addresses as static String constants, each one BASE_URL with a single
 * path appended, which callers pass straight to their requests. Because BASE_URL comes from
 * System.getProperty, it is not a compile-time constant, so none of these URLs is inlined into
 * callers; all of them are computed once when the class initialises.
 */
package com.app.paythrough.url_list;

/**
 * The backend's URLs. BASE_URL comes from the system property "paythrough.backend.url" and is
 * the backend stand-in on this machine (loopback) by default. Each path is the constant's own name
 * as the code spells it, e.g. serachSender and crateSettlement.
 */
public class UrlPaythroughApp {

    public static final String BASE_URL = System.getProperty("paythrough.backend.url", "http://127.0.0.1:8085/");

    /**
     * Sorted by character code from here to withdrawReport, which is why mPosUrl_ comes before
     * miniStatement; the two constants after that sit outside the order.
     */
    public static final String aepsTwoFactorAuthUrl = BASE_URL + "aepsTwoFactorAuthUrl";
    public static final String aepsTwoFactorCheckUrl = BASE_URL + "aepsTwoFactorCheckUrl";
    public static final String balanceEnquiry = BASE_URL + "balanceEnquiry";
    public static final String changePassword = BASE_URL + "changePassword";
    public static final String crateSettlement = BASE_URL + "crateSettlement";
    public static final String createRefund = BASE_URL + "createRefund";
    public static final String createRequery = BASE_URL + "createRequery";
    public static final String createSender = BASE_URL + "createSender";
    public static final String createTopUp = BASE_URL + "createTopUp";
    public static final String deleteReceiver = BASE_URL + "deleteReceiver";
    public static final String deleteReceiverOTP = BASE_URL + "deleteReceiverOTP";
    public static final String electricityBill = BASE_URL + "electricityBill";
    public static final String electricityReportUrl = BASE_URL + "electricityReportUrl";
    public static final String electricityVendor = BASE_URL + "electricityVendor";
    public static final String fetchWadminAccountInfo = BASE_URL + "fetchWadminAccountInfo";
    /**
     * These are plain address strings; the HTTP method, headers and body of each request are
     * decided by the caller.
     */
    public static final String getAccessToken = BASE_URL + "getAccessToken";
    public static final String getBankList = BASE_URL + "getBankList";
    public static final String getSettlementData = BASE_URL + "getSettlementData";
    public static final String getUserLogin = BASE_URL + "getUserLogin";
    public static final String initiateRefund = BASE_URL + "initiateRefund";
    public static final String jioRecharge = BASE_URL + "jioRecharge";
    public static final String mPosUrl_balanceEnquiry = BASE_URL + "mPosUrl_balanceEnquiry";
    public static final String mPosUrl_balanceEnquiryReport = BASE_URL + "mPosUrl_balanceEnquiryReport";
    public static final String mPosUrl_check_maintenance = BASE_URL + "mPosUrl_check_maintenance";
    public static final String mPosUrl_fetch_services = BASE_URL + "mPosUrl_fetch_services";
    public static final String mPosUrl_withdraw = BASE_URL + "mPosUrl_withdraw";
    public static final String mPosUrl_withdrawReport = BASE_URL + "mPosUrl_withdrawReport";
    public static final String miniStatement = BASE_URL + "miniStatement";
    public static final String moneyTransferReport = BASE_URL + "moneyTransferReport";
    public static final String notification = BASE_URL + "notification";
    public static final String pay = BASE_URL + "pay";
    public static final String recharge = BASE_URL + "recharge";
    public static final String rechargeReportUrl = BASE_URL + "rechargeReportUrl";
    public static final String rechargeVendorList = BASE_URL + "rechargeVendorList";
    public static final String reportDashboard = BASE_URL + "reportDashboard";
    public static final String resendOtp = BASE_URL + "resendOtp";
    public static final String serachSender = BASE_URL + "serachSender";
    public static final String serviceListDashboard = BASE_URL + "serviceListDashboard";
    public static final String settlementReport = BASE_URL + "settlementReport";
    public static final String supportReport = BASE_URL + "supportReport";
    /**
     * Like mPosUrl_, the support_manual_ prefix and its underscores go into the path exactly as
     * written.
     */
    public static final String support_manual_create_ticket = BASE_URL + "support_manual_create_ticket";
    public static final String support_manual_fetch_problem_nature = BASE_URL + "support_manual_fetch_problem_nature";
    public static final String support_manual_fetch_service = BASE_URL + "support_manual_fetch_service";
    public static final String support_manual_fetch_ticket_details = BASE_URL + "support_manual_fetch_ticket_details";
    public static final String support_manual_fetch_ticket_listing = BASE_URL + "support_manual_fetch_ticket_listing";
    public static final String support_manual_reopen_ticket = BASE_URL + "support_manual_reopen_ticket";
    public static final String tatkalDepositReport = BASE_URL + "tatkalDepositReport";
    public static final String ticket_url = BASE_URL + "ticket_url";
    public static final String topupReport = BASE_URL + "topupReport";
    public static final String userWallet = BASE_URL + "userWallet";
    public static final String validateOtp = BASE_URL + "validateOtp";
    public static final String walletReports = BASE_URL + "walletReports";
    public static final String withdraw = BASE_URL + "withdraw";
    public static final String withdrawReport = BASE_URL + "withdrawReport";

    // Used by DMTCreateReceiver and SupportTicketReplyManual.
    public static final String createReceiver = BASE_URL + "createReceiver";
    public static final String support_manual_reply_ticket = BASE_URL + "support_manual_reply_ticket";
}
