// Stand-in for the ACPL FM220 USB fingerprint SDK's (com.acpl.access_computech_fm220_sdk) capture result; the app
// only names the type in its callbacks and starts no capture, so it carries nothing.
package com.acpl.access_computech_fm220_sdk;

public class fm220_Capture_Result {
}
