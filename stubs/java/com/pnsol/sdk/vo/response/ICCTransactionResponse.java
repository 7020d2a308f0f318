// Stand-in for the card-reader SDK's (com.pnsol.sdk) chip-card transaction result, sent by PaymentInitialization.initiateTransaction.
package com.pnsol.sdk.vo.response;

import java.io.Serializable;

public class ICCTransactionResponse implements Serializable {

    private final String referenceNumber;
    private final String merchantRefNo;
    private final String paymentType;
    private final String amount;

    public ICCTransactionResponse(String referenceNumber, String merchantRefNo, String paymentType, String amount) {
        this.referenceNumber = referenceNumber;
        this.merchantRefNo = merchantRefNo;
        this.paymentType = paymentType;
        this.amount = amount;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }
}
