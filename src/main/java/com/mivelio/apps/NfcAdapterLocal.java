package com.mivelio.apps;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

////////////////////
//Class : NFC State Management
////////////////////
public class NfcAdapterLocal {
	
	/**
	 * Set by neither Fill nor any other code in this class.
	 */
	public  int		iNfcAdapterState   = 0;
		
	/**
	 * Sticky: Fill only ORs into it, so once a discovery action has been seen it stays true on
	 * later calls.
	 */
	public boolean	bNfcTagDiscovered  = false;
	public String   sAppLaunchAction   = "";
	public Tag   	tNfcTagFromIntent  = null;
	   	
	////////////////////
	// Fill
	////////////////////
	public void Fill(Intent intent) {
		
		// A null intent throws before the assignment, so the previous action is kept.
		try { sAppLaunchAction = intent.getAction(); } catch (Exception e) { e.printStackTrace(); }

  		if (sAppLaunchAction!=null ) {
   			try { bNfcTagDiscovered = bNfcTagDiscovered || sAppLaunchAction.equalsIgnoreCase(NfcAdapter.ACTION_NDEF_DISCOVERED); } catch (Exception e) { e.printStackTrace();}
  		}          		
  		if (sAppLaunchAction!=null ) {
   			try { bNfcTagDiscovered = bNfcTagDiscovered || sAppLaunchAction.equalsIgnoreCase(NfcAdapter.ACTION_TAG_DISCOVERED);  } catch (Exception e) { e.printStackTrace();}
  		}

  		
		if (bNfcTagDiscovered) {
			// Because the flag is sticky, a later non-NFC intent also reads EXTRA_TAG here.
			try { tNfcTagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);} catch (Exception e) { e.printStackTrace();}
		}
		
	} // end Fill
	
	
} // Class : NFC
