// Stand-in for the card-reader SDK's (com.pnsol.sdk) communication-mode interface; the app implements it but names none of its constants.
package com.pnsol.sdk.interfaces;

public interface DeviceCommunicationMode {
}
