/*
 * Holds one booking-info record as twelve text fields that start out empty rather than null; the
 * Jackson annotation makes any JSON property without a matching field be skipped rather than
 * rejected when Jackson binds this class.
 */
package com.mivelio.apps;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

//----------------------------------------------------------------------------
@JsonIgnoreProperties(ignoreUnknown = true)
public class cRecBookInfo
// Records BookInfo -- 12
//----------------------------------------------------------------------------
{
    String sMsgType = "";
    String sJsoType = "";
    String sBokType = "";
    String sBokStatCod = "";
    String sBokStatStr = "";
    String sFloor = "";
    String sRoom = "";
    String sSurname = "";
    String sName = "";
    String sMediaCode = "";

    /**
     * Dates are kept as raw text; no parsing or range check happens here.
     */
    String sDateFrom = "";
    String sDateTo = "";

    cRecBookInfo() {
        sMsgType = "";
        sJsoType = "";
        sBokType = "";
        sBokStatCod = "";
        sBokStatStr = "";
        sFloor = "";
        sRoom = "";
        sSurname = "";
        sName = "";
        sMediaCode = "";

        sDateFrom = "";
        sDateTo = "";
    }
}
