/*
 * Holds six text fields, each starting empty; Jackson skips unknown JSON properties when binding
 * it. The constructor only repeats the empty defaults already set by the field initializers.
 */
package com.mivelio.apps;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

//----------------------------------------------------------------------------
@JsonIgnoreProperties(ignoreUnknown = true)
public class cRecIoRoom
// Records  -- 6
//----------------------------------------------------------------------------
{
    String xWiEvt_StsDoor = "";    // 1 !
    String xWiEvt_StsIrdr = "";    // 2 !
    String xWiEvt_StsLock = "";    // 3 !
    String xWiEvt_StsRoom = "";    // 4 !
    String xWiEvt_StsRoom_comment = "";    // 5 !
    String xWiEvt_StsWind = "";    // 6 !

    cRecIoRoom() {
        xWiEvt_StsDoor = "";
        xWiEvt_StsIrdr = "";
        xWiEvt_StsLock = "";
        xWiEvt_StsRoom = "";
        xWiEvt_StsRoom_comment = "";
        xWiEvt_StsWind = "";
    }
}
