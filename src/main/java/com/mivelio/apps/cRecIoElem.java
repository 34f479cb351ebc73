/*
 * Holds five text fields of one I/O element, all starting empty; unknown JSON properties are
 * skipped when Jackson binds it.
 */
package com.mivelio.apps;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

//----------------------------------------------------------------------------
@JsonIgnoreProperties(ignoreUnknown = true)
public class cRecIoElem
// Records  -- 5
//----------------------------------------------------------------------------
{
    /**
     * Despite the i prefix these hold strings, so any numeric use needs parsing.
     */
    String iInxOut = "";    // 1 !
    String iMode = "";    // 2 !
    String sCommand = "";    // 3 !
    String sDescr = "";    // 4 !
    String sStatus = "";    // 5 !

    cRecIoElem() {
        iInxOut = "";
        iMode = "";
        sCommand = "";
        sDescr = "";
        sStatus = "";
    }
}
