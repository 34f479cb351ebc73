/*
 * Holds eight text fields that cRecUtility.RecWifiFill copies from JSON keys with identical names,
 * each starting empty so a key absent from the JSON leaves "" rather than null.
 */
package com.mivelio.apps;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

//----------------------------------------------------------------------------
@JsonIgnoreProperties(ignoreUnknown = true)
public class cRecWifi
// Records Wifi -- 8
//----------------------------------------------------------------------------
{
    String sWiIpAdrs = "";
    String sWiIpPort = "";
    String sWiIpScan = "";
    String sWiPwdKey = "";
    String sWiPwdMod = "";
    String sWiWifMod = "";
    String xWiEnable = "";
    String xWiEnable_comment = "";

    cRecWifi() {
        sWiIpAdrs = "";
        sWiIpPort = "";
        sWiIpScan = "";
        sWiPwdKey = "";
        sWiPwdMod = "";
        sWiWifMod = "";
        xWiEnable = "";
        xWiEnable_comment = "";
    }
}
