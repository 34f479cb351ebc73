/*
 * Plain holder of display and connection values as public fields, which other classes read and
 * write directly. FillForNoCheckin resets them to a no-reservation state.
 */
package com.mivelio.apps;

// ********************************************************************************************
//	DISPLAY INFO VALIS LOCAL TO APPLICATION
// ********************************************************************************************
public class NfcInfoParmsLocal {

	public int iInfoWifiMode = 0;
	
	public static String WEB_GLT = "http://www.lockvendor.example";	
	/**
	 * Copied from the mutable static WEB_GLT when the object is built, so later changes to WEB_GLT
	 * reach only new instances.
	 */
	public String sWebSiteGlt = WEB_GLT;		
	
	public String sInfoRoomCard = "";
	public String sInfoDateFromAct = "";
	public String sInfoDateToAct = "";
	public String sInfoFloorAct = "";
	public String sInfoRoomAct = "";
	public String sInfoNameAct = "";
	public String sInfoSurnameAct = "";
	public String sInfoHotelNam = "";
	public String sInfoHotelWeb = "";
	
	public String sInfoPhoneNumLoc = "";
	public String sInfoPhoneNumRem = "";
	public String sInfoTcpIpAddr = "";
	public String sInfoTcpIpPort = "";
	public String sInfoPwdPhrase = "98765432101234567890";
	public String sInfoPwdMode = "";
	
	public boolean bInfoBookInCheckin = false;
	public boolean bInfoBookInCheckout = false;
	public boolean bInfoBookValidDate = false;

	/**
	 * Does not touch sInfoRoomCard, sInfoPhoneNumLoc, sWebSiteGlt, iInfoWifiMode or the three
	 * booleans, which keep their earlier values. It sets sInfoPwdMode to "0", while the field's
	 * initial value is empty.
	 */
	public void FillForNoCheckin() {

		this.sInfoPhoneNumRem = "";
		this.sInfoDateFromAct = "";
		this.sInfoDateToAct   = "";
		this.sInfoFloorAct    = "";
		this.sInfoRoomAct     = "";
		this.sInfoNameAct     = "";
		this.sInfoSurnameAct  = "";
		this.sInfoHotelNam    = "No Reservation";
		this.sInfoHotelWeb    = "";
		this.sInfoTcpIpAddr   = "";
		this.sInfoTcpIpPort   = "";
		this.sInfoPwdPhrase   = "98765432101234567890";
		this.sInfoPwdMode     = "0";

	}	
	
}
