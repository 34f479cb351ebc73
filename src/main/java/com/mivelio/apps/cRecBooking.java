/*
 * Carries one booking as thirteen text fields that cRecUtility.RecBookingFill copies from JSON
 * keys of the same names, so a key missing from the JSON leaves its field empty. Unknown
 * properties are skipped if Jackson binds it.
 */
package com.mivelio.apps;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

//----------------------------------------------------------------------------
@JsonIgnoreProperties(ignoreUnknown = true)
public class cRecBooking
//----------------------------------------------------------------------------
{
    String sBookFrom = "";
    String sBookTo = "";
    String sBookUsed = "";
    String sBookUsed_comment = "";
    String sGueCard = "";
    String sGueLang = "";
    String sGueName = "";
    String sGuePhon = "";
    String sGueSurn = "";
    String sHotFloor = "";
    String sHotName = "";
    String sHotRoom = "";
    String sHotWebSite = "";

    /**
     * Package-private, so only code in this package can create it.
     */
    cRecBooking() {
        sBookFrom = "";
        sBookTo = "";
        sBookUsed = "";
        sBookUsed_comment = "";
        sGueCard = "";
        sGueLang = "";
        sGueName = "";
        sGuePhon = "";
        sGueSurn = "";
        sHotFloor = "";
        sHotName = "";
        sHotRoom = "";
        sHotWebSite = "";
    }
}
