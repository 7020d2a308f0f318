// Stand-in for the card-reader SDK's (com.pnsol.sdk) list of payment types a reader offers, sent by PaymentModeThread.
package com.pnsol.sdk.vo.response;

import java.io.Serializable;
import java.util.List;

public class PaymentTypes implements Serializable {

    private final List<String> paymentTypes;

    public PaymentTypes(List<String> paymentTypes) {
        this.paymentTypes = paymentTypes;
    }
}
