// Stand-in for the card-reader SDK's (com.pnsol.sdk) activation result, sent with message 1018 by AccountValidator.
package com.pnsol.sdk.vo.response;

import java.io.Serializable;

public class LoginResponse implements Serializable {

    private final String merchantId;

    public LoginResponse(String merchantId) {
        this.merchantId = merchantId;
    }
}
