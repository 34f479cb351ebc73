/*
 * Collects booking data from pairs of incoming SMS, stores it in the app's files directory, and
 * turns it back into an NfcInfoParmsLocal on request. onReceive hands each PDU to putSmsToFile,
 * which holds the first 150-character encrypted half until a matching second half arrives;
 * TaskFileSaveStart then writes both halves joined by a newline. A 500 ms Timer started by
 * TimerMethodReadStart reloads that file with TaskFileLoadStart into sNfcDoorLockBody, and
 * FillInfoParmsFromMsg decrypts and parses that cached body. setDoorLockService must run first,
 * since it supplies the Context and StringCryptor the other steps use, and the flags and body
 * string are shared by the main, timer and AsyncTask threads.
 */
package com.mivelio.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SmsReceiver extends BroadcastReceiver {

	private final String LOG_TAG = 				"SmsReceiver";
	/**
	 * Gates every Log call in this class; with false nothing is logged.
	 */
	private boolean bCompileForDebugApp =		false;

	private Context hContext = 					null;
	private MiveLioService hDoorLockService =null;
	private StringCryptor hStringCryptor = 		null;
	/**
	 * Joins the two encrypted halves in the stored file; FillInfoParmsFromMsg splits on it and
	 * demands exactly two pieces.
	 */
	private String MESSAGE_BODY_SEP =			"\n";
	/**
	 * Splits the decrypted text into fields; both separators are the same newline.
	 */
	private String MESSAGE_TOKEN_SEP =			"\n";
	private	SoundPlayerPool hSoundPlayerPool =  null;

	private File 	sNfcDoorLockRoot =			null;
	private String 	sNfcDoorLockPath = 			""; 	
	private String 	sNfcDoorLockFile = 			""; 
	private String 	sNfcDoorLockSets = 			"";
	/**
	 * Last contents read by TaskFileLoadStart, empty when the file is missing or unreadable;
	 * FillInfoParmsFromMsg parses only this cached copy, not the file itself.
	 */
	private String 	sNfcDoorLockBody = 			"";
	/**
	 * Raised when a load sees changed content or a save finishes; outside callers poll it through
	 * getRefreshFileVars and clear it with setRefreshFileVars.
	 */
	private boolean	bRefreshFileVars = 			false;
	/**
	 * Forces a reload at the next timer tick instead of waiting for the fifth.
	 */
	private boolean	bRefreshReadFile = 			false;
	private int 	iTickRefreshCounter =		0;

	private final String SMS_EXTRA_NAME = 		"pdus";
	/**
	 * True only between an accepted first half and the next second half; sMsgBody1 holds that
	 * first half, still encrypted.
	 */
	private boolean bCicleInit = 				false;
	private String  sMsgBody1 = 				"";
	private String  sMsgBody2 = 				"";

	private Timer 	hTimerReadFile = 			null;
	/**
	 * Set and cleared within one TimerMethodReadFile call, around the decision to start a load;
	 * the load itself runs later on an AsyncTask.
	 */
	private boolean bTimerMethodReadFileInUse = false;

	/**
	 * Leaves the service, Context and cryptor null, so setDoorLockService has to run before any
	 * SMS is handled or the timer is started.
	 */
	public SmsReceiver(){
		super();	
		hContext = null;
		hDoorLockService = null;
		hStringCryptor = null;
		MESSAGE_BODY_SEP =	"\n";
		MESSAGE_TOKEN_SEP =	"\n";
		hSoundPlayerPool = null;
		sNfcDoorLockPath = ""; 	
		sNfcDoorLockFile = ""; 
		sNfcDoorLockSets = "";
		sNfcDoorLockBody = "";
		bRefreshFileVars = 	false;
		bRefreshReadFile = 	false;
		iTickRefreshCounter =0;
		bCicleInit = 		false;
		sMsgBody1 = 		"";
		sMsgBody2 = 		"";
		hTimerReadFile = 	null;
		bTimerMethodReadFileInUse =	false;
		
		if (bCompileForDebugApp)
			Log.i(LOG_TAG, " Created ");
	} 

	/**
	 * Derives the Context from the service and builds a new StringCryptor, replacing any earlier
	 * one each time setDoorLockService is called.
	 */
	private void SmsReceiverInitAll(){

		hContext = 			hDoorLockService.getApplicationContext();
		hStringCryptor =	new StringCryptor();
		//Set File Vars
		SmsReceiverInitFiles();
		return;
	}

	/**
	 * The storage root is getFilesDir(), the app's private internal storage; folder, file and
	 * settings names come from string resources.
	 */
	private void SmsReceiverInitFiles(){

		sNfcDoorLockRoot = 	hContext.getFilesDir();
		sNfcDoorLockPath = 	hContext.getResources().getString(  R.string.path_MiveLio );
		sNfcDoorLockFile = 	hContext.getResources().getString(  R.string.file_MiveLio );
		sNfcDoorLockSets =	hContext.getResources().getString(  R.string.sets_MiveLio );	
		return;
	}


	public void setDoorLockService(MiveLioService hDoorLockSrv){
		hDoorLockService =  hDoorLockSrv;
		SmsReceiverInitAll();
		return;
	}

	public StringCryptor getStringCryptorPtr(){
		return hStringCryptor;
	}

	/**
	 * Returns null until setDoorLockService has created the cryptor.
	 */
	public NfcInfoParmsLocal getInfoParmsLocalPtrx(){
		NfcInfoParmsLocal  	hInfoPrmsLoc = null;	
		// Get a local info parms struct 
		if (null != hStringCryptor)
			hInfoPrmsLoc =		hStringCryptor.getInfoParmsLocalPtrx();		
		return hInfoPrmsLoc;
	}

	/**
	 * Can be called more than once: the timer is created only on the first call, the sound pool
	 * only on the first call made while a service is set, and the file names are re-read every
	 * time.
	 */
	public void TimerMethodReadStart() {
		if (bCompileForDebugApp)	    	     
			Log.i(LOG_TAG, " TimerMethodReadStart()");

		SmsReceiverInitFiles();
		if ((null == hSoundPlayerPool) && (null != hDoorLockService)) {
			hSoundPlayerPool = new SoundPlayerPool( hDoorLockService );
			hSoundPlayerPool.playLoadResource( R.raw.whistle );
			hSoundPlayerPool.playLoadResource( R.raw.beep );
			hSoundPlayerPool.playLoadResource( R.raw.beep_beep );
			hSoundPlayerPool.playLoadResource( R.raw.beep_once );
		}
		if (null == hTimerReadFile) {
			hTimerReadFile  = new Timer();                          			// instantiate Timer Object
			// The first run fires at once (delay 0), then every 500 ms on the Timer's own thread,
			// not the main thread.
			hTimerReadFile.schedule( new TimerTask() { 						    // Create anonymous timer event
				@Override                                                 
				public void run() {                                         
					TimerMethodReadFile();                                			     
				}                                                         
			}, 0, 500);
		}
		return;
	}

	/**
	 * Starts a load on every fifth tick, about every 2.5 s, or at the next tick after
	 * bRefreshReadFile is set; the counter goes 1, 2, 3, 4, then 5 exceeds 4, triggers a load and
	 * resets to 0.
	 */
	private void TimerMethodReadFile(){
		String[] 	sPathxx = {"",""};		

		if (!bTimerMethodReadFileInUse) {
			// Reentry Test
			bTimerMethodReadFileInUse =	true;
			//
			iTickRefreshCounter ++;
			if ((iTickRefreshCounter > 4) || bRefreshReadFile){
				bRefreshReadFile =		false;
				iTickRefreshCounter =	0;
				// Skips loading while either resource name is still empty.
				if ((!(sNfcDoorLockPath.equalsIgnoreCase(""))) && (!(sNfcDoorLockFile.equalsIgnoreCase("")))){
					sPathxx[0] =		sNfcDoorLockPath;
					sPathxx[1] =		sNfcDoorLockFile;
					(new TaskFileLoadStart()).execute( sPathxx );
				}
			}
			// Reentry Test
			bTimerMethodReadFileInUse =	false;
		}
		return;
	}

	public void playShortResource( int	piResource ){
		if (null != hSoundPlayerPool)
			hSoundPlayerPool.playShortResource( piResource );
		return;
	}

	/**
	 * Arguments are folder, file name, sender address and text; the write uses indexes 0, 1 and 3.
	 */
	private class TaskFileSaveStart extends AsyncTask<String, Integer, Long>{
		@Override
		protected Long doInBackground(String... strings) {
			boolean bFileError =		false;
			String  folderName = 		strings[0];
			String  fileName = 			strings[1];
			char[]  chars = 			strings[3].toCharArray();
			byte[]  bytes = 			new byte[chars.length];
			FileOutputStream  fileOS;
			File 	folder;
			// Narrows each char to its low 8 bits, so the file holds exactly one byte per char.
			for(int ix = 0; ix < chars.length; ++ix){
				bytes[ix] =				(byte)chars[ix];
			}

			String strFile =			folderName;
			// Create Folder 
			folder =					new File(sNfcDoorLockRoot, strFile);
			// mkdir creates only this last level; the files root from getFilesDir() already
			// exists.
			if(folder.exists() == false) {
				folder.mkdir();
			}
			// Open file for saving
			try {
				// Spaces are removed from the file name here and in TaskFileLoadStart alike, so
				// both resolve the same path.
				strFile =               sNfcDoorLockRoot + "/" + folderName + "/" + fileName.replace(" ", "");
				fileOS =                new FileOutputStream( strFile );
				try {
					fileOS.write( bytes );
				} catch (IOException e) {
					bFileError =        true;
					e.printStackTrace();
				}
				try {
					fileOS.close();
				} catch (IOException e) {
					bFileError =        true;
					e.printStackTrace();
				}
			} catch (FileNotFoundException e1) {
				bFileError =        	true;
				e1.printStackTrace();
			}
			if (bCompileForDebugApp){
				if( bFileError )
					Log.e(LOG_TAG, " put BookInfoToFile - File=" + strFile + "  FileErrorSave" );
				else
					Log.e(LOG_TAG, " put BookInfoToFile - File=" + strFile + " - " + new String(bytes));
			}
			// Returns the char count even when writing failed; failures show only in stack traces
			// and the debug log.
			return Long.valueOf(chars.length);
		}

		protected void onProgressUpdate(Integer... progress) {
			// Non facciamo nulla.
		}

		/**
		 * Runs on the main thread after the write; raising bRefreshReadFile makes the next timer
		 * tick reload the new file at once.
		 */
		protected void onPostExecute(Long result) {
			// Follow Up Activities
			bRefreshFileVars = 		true;
			bRefreshReadFile = 		true;
		}
	}

	/**
	 * Reads the stored file into sNfcDoorLockBody on a background thread and raises
	 * bRefreshFileVars only when the text differs from the previous read.
	 */
	private class TaskFileLoadStart extends AsyncTask<String, Integer, Long>{
		@Override
		protected void onPreExecute() {
			// Preparing Activities
			// - Non Facciamo nulla
		}

		@Override
		protected Long doInBackground(String... strings) {
			FileReader  fileIS = 	null;
			String  folderName = 	"";
			String  fileName = 		"";
			String sBody =			"";
			char[]  bufferFile2 =	null;
			int 	iFileSize =		0;
			File 	folder =		null;

			// Any IOException, including a missing file, leaves sBody empty, so the cache is
			// cleared and FillInfoParmsFromMsg treats the booking as absent.
			try{
				folderName =			strings[0];
				fileName =          	strings[1]; 
				// Create Folder and File Name
				folder =				new File( sNfcDoorLockRoot, folderName);
				if(folder.exists() == false) {
					folder.mkdir();
				}
				// Create File Image
				File    fx =			new File( sNfcDoorLockRoot + "/" + folderName + "/" + fileName.replace(" ", "") );
				fileIS =				new FileReader( fx );
				// One read call fills at most iFileSize chars of a buffer twice that size, and
				// copyOf trims it back to iFileSize chars.
				iFileSize =				(int)fx.length();
				if (iFileSize > 0) {
					char[]  bufferFile1 = new char[iFileSize * 1];
					bufferFile2 = 		new char[iFileSize * 2];
					if (fileIS.read(bufferFile2, 0, iFileSize) > 0){
						bufferFile1 =   Arrays.copyOf( bufferFile2, iFileSize);
						sBody =			new String( bufferFile1 );  
					}
				}
				fileIS.close();
			} catch ( IOException e1){ 
			}
			if (bCompileForDebugApp)
				Log.i(LOG_TAG, " TaskFileLoadStart() " + iFileSize);
			// Aggiorna NFC Box Service 
			if (!sBody.equals(sNfcDoorLockBody))
				bRefreshFileVars =		true;
			sNfcDoorLockBody = 			sBody;
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			// Non facciamo nulla.
		}

		protected void onPostExecute(Long result) {
			// Follow Up Activities
			// - Non Facciamo nulla
		}
	}

	/**
	 * Stays true until a caller clears it here or putBookInfoToFileExt resets it before a save.
	 */
	public boolean getRefreshFileVars(){
		return bRefreshFileVars; 
	}

	public void setRefreshFileVars( boolean bLocRefresh ){
		bRefreshFileVars =		bLocRefresh; 
		return;
	}

	/**
	 * Each PDU in the "pdus" extra becomes an SmsMessage passed to putSmsToFile; if any is claimed
	 * the broadcast is aborted, which for an ordered broadcast keeps lower-priority receivers from
	 * getting it.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean bStopBroadCast = false;

		// Retrieves a map of extended data from the intent.
		final Bundle bundle = intent.getExtras();
		if (bundle != null){
			final Object[] smsExtra = (Object[]) bundle.get(SMS_EXTRA_NAME);
			for ( int i = 0; i < smsExtra.length; ++i ) {
				SmsMessage sms = SmsMessage.createFromPdu((byte[])smsExtra[i]);
				// Put Data to internal storage
				if (putSmsToFile(context, sms)){
					bStopBroadCast = true;
				}
			}
		}
		if (bStopBroadCast)
			abortBroadcast();
	}

	/**
	 * Because putBookInfoToFileExt always returns "...", every saved pair shows a toast naming the
	 * sender, plays the whistle sound and calls NotificationManage(3, true); the toast and
	 * notification are skipped while no service is set.
	 */
	private String putBookInfoToFile(String addr, String  sMsgBody1Loc, String  sMsgBody2Loc){
		String 	sReturn = 		"";
		String	sAppend = 		"";
		
		if (!TextUtils.isEmpty(addr))
			sAppend = " : " + addr;

		sReturn = putBookInfoToFileExt(addr, sMsgBody1Loc, sMsgBody2Loc);
		if ( sReturn.length() > 0 ){
			// Sound And Notification Manager
			if (null != hDoorLockService)
				Toast.makeText( hDoorLockService.getApplicationContext(), "Door Lock Msg from GLT" + sAppend, Toast.LENGTH_SHORT).show();	
			if (null != hSoundPlayerPool) 
				hSoundPlayerPool.playShortResource( R.raw.whistle );
			if (null != hDoorLockService)
				hDoorLockService.NotificationManage(3, true);
		}	
		return sReturn;
	}

	/**
	 * Clears both refresh flags and the tick counter before the save starts, so no reload is
	 * forced until TaskFileSaveStart's onPostExecute raises them again; a periodic reload can
	 * still come after five ticks.
	 */
	String putBookInfoToFileExt(String addr, String  sMsgBody1Loc, String  sMsgBody2Loc){
		String 				sReturn = 		"...";
		//
		bRefreshFileVars =	false;
		iTickRefreshCounter =0;
		bRefreshReadFile = 	false;
		// Start Background Saving
		String sMsg3 =			sMsgBody1Loc + MESSAGE_BODY_SEP + sMsgBody2Loc;    
		(new TaskFileSaveStart()).execute( sNfcDoorLockPath, sNfcDoorLockFile, addr, sMsg3 );
		return sReturn;
	} 

	/**
	 * Returns true only when a check-in carries a ten-character card code and a date window
	 * containing the current time. An empty body, a body that does not split into two halves, or a
	 * date outside the window sets iInfoWifiMode 0, check-in false, check-out true and valid-date
	 * false; other failures keep the flags computed so far but still return false.
	 */
	public boolean FillInfoParmsFromMsg( NfcInfoParmsLocal  	hInfPrmsLoc ){
		String  sBody = 			""; 
		String  sTok = 				""; 
		String  sTmp = 				"";
		String  sYear = 			"";
		String  sMont = 			"";
		String  sDay = 				"";
		String  sHour = 			"";
		String  sMinu = 			"";
		Date    dNow = 				null;
		Date    dDateFrom = 		null;
		Date    dDateTo = 			null;
		String  sAdr = 				"";
		int  	iTmp = 				0;
		boolean bFilePresent =		false;
		boolean bRightCardCode = 	false;
		//
		sBody = sNfcDoorLockBody;	 
		// Preset before any parsing, so every path that misses a valid date window leaves this
		// literal as the card code.
		hInfPrmsLoc.sInfoRoomCard = "0000000000" ;
		if (sBody.equalsIgnoreCase("")){
			// File Not Present
			hInfPrmsLoc.iInfoWifiMode =				0;
			hInfPrmsLoc.bInfoBookInCheckin = 		false;
			hInfPrmsLoc.bInfoBookInCheckout = 		true;
			hInfPrmsLoc.bInfoBookValidDate = 		false;
		} else {
			// The file Contains a book code
			bFilePresent =								true;
			sTok =										MESSAGE_BODY_SEP;
			// Splitting on the body separator must give exactly two pieces, the two encrypted
			// halves as saved.
			String[ ] 	aStrx =							sBody.split(sTok);
			// messages format is:  body == text1 + separator + text2
			if (2 != aStrx.length){
				// Message In Body Format Not Valid
				hInfPrmsLoc.iInfoWifiMode =				0;
				hInfPrmsLoc.bInfoBookInCheckin = 		false;
				hInfPrmsLoc.bInfoBookInCheckout = 		true;
				hInfPrmsLoc.bInfoBookValidDate = 		false;
			} else {
				// Message In Body Format Is Valid
				String  sMsg1 = 							hStringCryptor.CryptoXors_DecryptSms(aStrx[0]);
				String  sMsg2 = 							hStringCryptor.CryptoXors_DecryptSms(aStrx[1]);
				// Field indexes below count across both decrypted halves joined end to end with
				// nothing between them.
				String  sMsg3 = 							sMsg1 + sMsg2;
				// Check-in, check-out and mode come only from the first half's leading token, and
				// each needs more than four newline-separated tokens there; mode is 1 for RKI/RKO,
				// 2 for WKI/WKO, else 0.
				hInfPrmsLoc.bInfoBookInCheckin = 			MsgIsCheckInpOrCheckOutExt(  sMsg1, sTok,  1 ); 
				hInfPrmsLoc.bInfoBookInCheckout = 			MsgIsCheckInpOrCheckOutExt(  sMsg1, sTok,  2 );
				hInfPrmsLoc.iInfoWifiMode =					MsgCheckWifiType( sMsg1, sTok );
				if ( (hInfPrmsLoc.bInfoBookInCheckin) || ( hInfPrmsLoc.bInfoBookInCheckout) ){
					// Going To Verify It
					sTok =										MESSAGE_TOKEN_SEP;
					String[ ] aStr3 =							sMsg3.split(sTok);
					String  sCardInUse =						"";
					// Token 1 is the card code; with fewer than two tokens it stays empty and
					// fails the ten-character test below.
					if (aStr3.length > 1){
						try{
							sCardInUse =						aStr3[1].trim();
						}catch (Exception e) {
							e.printStackTrace();		
						} 		
					}
					// Dates are parsed only for check-in, and the token count must exceed the
					// highest index read: 14 when iInfoWifiMode is above 0, else 11.
					if ((hInfPrmsLoc.bInfoBookInCheckin) && (10 == sCardInUse.length()) && (aStr3.length > ((hInfPrmsLoc.iInfoWifiMode > 0) ? 14 : 11))) {
						// Only In Case of Valid Checkin - Go The Dates
						if (hInfPrmsLoc.iInfoWifiMode > 0){
							// Wifi Mode Go to 2nd Format Of Dates
							sTmp =							aStr3[3].trim();
							sYear =							sTmp.substring(0, 4); 
							sMont =							sTmp.substring(4, 6); 
							sDay =							sTmp.substring(6, 8); 
							sHour =							sTmp.substring(8, 10); 
							sMinu =							sTmp.substring(10, 12); 	
							hInfPrmsLoc.sInfoDateFromAct =	sYear + "/" + sMont + "/" + sDay + " " + sHour + ":" + sMinu;
							sTmp =							aStr3[4].trim();
							sYear =							sTmp.substring(0, 4); 
							sMont =							sTmp.substring(4, 6); 
							sDay =							sTmp.substring(6, 8); 
							sHour =							sTmp.substring(8, 10); 
							sMinu =							sTmp.substring(10, 12); 	
							hInfPrmsLoc.sInfoDateToAct =	sYear + "/" + sMont + "/" + sDay + " " + sHour + ":" + sMinu;
						} else {
							// In this layout tokens 3 and 4 must already be in yyyy/MM/dd HH:mm
							// form.
							hInfPrmsLoc.sInfoDateFromAct = 	aStr3[3].trim();
							hInfPrmsLoc.sInfoDateToAct	 =	aStr3[4].trim();
						}
						// Is Date Now Between From and To 
						dNow =								new Date();
						SimpleDateFormat hFormatter = 		new SimpleDateFormat ("yyyy/MM/dd HH:mm");
						try {
							dDateFrom =						hFormatter.parse( hInfPrmsLoc.sInfoDateFromAct );
						} catch (Exception e) {
							dDateFrom =						null;
							e.printStackTrace();
						}
						try {
							dDateTo =						hFormatter.parse( hInfPrmsLoc.sInfoDateToAct );
						} catch (Exception e) {
							dDateTo = 						null;
							e.printStackTrace();
						}													
						// Both ends are inclusive, so the booking is valid when from <= now <= to;
						// if either date fails to parse, bInfoBookValidDate keeps whatever the
						// passed object already held.
						if ((dDateFrom != null) && (dDateTo != null)){
							int iDateFrom =					dDateFrom.compareTo(dNow);		// if iDatFrom <= 0 is a '+'
							int iDateTo =					dDateTo.compareTo(dNow);		// if iDatTo >= 0 is a '+'
							if ((iDateFrom <= 0) && (iDateTo >= 0)){
								hInfPrmsLoc.bInfoBookValidDate =	true;		// Book Code is In Interval
							} else {
								hInfPrmsLoc.bInfoBookValidDate =	false;		// Book Code Not In Interval
							}
						}
						// Check 
						if ( !hInfPrmsLoc.bInfoBookValidDate ){
							// Date Not In Interval
							hInfPrmsLoc.iInfoWifiMode =				0;
							hInfPrmsLoc.bInfoBookInCheckin = 		false;
							hInfPrmsLoc.bInfoBookInCheckout = 		true;
							hInfPrmsLoc.bInfoBookValidDate = 		false;		
						} else {
							// Date In Interval
							bRightCardCode = true;   
							// Assegna Book Code
							hInfPrmsLoc.sInfoRoomCard = 				sCardInUse;
							//
							hInfPrmsLoc.sInfoPhoneNumRem = 				aStr3[2].trim();
							if (hInfPrmsLoc.iInfoWifiMode > 0){
								hInfPrmsLoc.sInfoTcpIpAddr = 			aStr3[5].trim();
								sAdr =									"";
								// Reads two hex digits per byte and joins the decimal values with
								// dots; for example "0A0B" becomes "10.11".
								for(int ix = 0; ix < hInfPrmsLoc.sInfoTcpIpAddr.length(); ix +=2){
									sTmp =								hInfPrmsLoc.sInfoTcpIpAddr.substring(ix + 0, ix + 2);
									iTmp =								Integer.parseInt(sTmp, 16);
									if (0 == ix)
										sAdr =							sAdr + Integer.toString(iTmp); 
									else
										sAdr =							sAdr + "." + Integer.toString(iTmp); 
								}
								hInfPrmsLoc.sInfoTcpIpAddr =			sAdr;
								hInfPrmsLoc.sInfoTcpIpPort = 			aStr3[6].trim();
								// The port token is hex too, so "1F90" becomes "8080"; non-hex
								// text throws NumberFormatException out of this method.
								hInfPrmsLoc.sInfoTcpIpPort = 			Integer.toString( Integer.parseInt(hInfPrmsLoc.sInfoTcpIpPort, 16));
							}
							// In this layout address and port take tokens 5 and 6 and the
							// remaining fields start at 8, two places later than in the other
							// layout; only this layout carries sInfoPwdMode.
							if (hInfPrmsLoc.iInfoWifiMode > 0){
								hInfPrmsLoc.sInfoFloorAct = 			aStr3[8].trim();
								hInfPrmsLoc.sInfoRoomAct =				aStr3[9].trim();
								hInfPrmsLoc.sInfoNameAct =				aStr3[10].trim();
								hInfPrmsLoc.sInfoSurnameAct =	 		aStr3[11].trim();
								hInfPrmsLoc.sInfoPwdMode =  			aStr3[12].trim();
								hInfPrmsLoc.sInfoHotelWeb = 			aStr3[13].trim();
								hInfPrmsLoc.sInfoHotelNam = 			aStr3[14].trim();
							} else {
								hInfPrmsLoc.sInfoFloorAct = 			aStr3[6].trim();
								hInfPrmsLoc.sInfoRoomAct =				aStr3[7].trim();
								hInfPrmsLoc.sInfoNameAct =				aStr3[8].trim();
								hInfPrmsLoc.sInfoSurnameAct =	 		aStr3[9].trim();
								hInfPrmsLoc.sInfoHotelWeb = 			aStr3[10].trim();
								hInfPrmsLoc.sInfoHotelNam = 			aStr3[11].trim();
							} 
						}	
					} 
				}
			}
		}
		// bRightCardCode is set only on the valid-date path, so check-out messages return false
		// even though they set bInfoBookInCheckout.
		return (bRightCardCode && bFilePresent);
	} 

	/**
	 * Parses into a fresh object and returns its card code, which is the preset literal whenever
	 * FillInfoParmsFromMsg returns false.
	 */
	public String MsgCardCodeExtGet(){		
		NfcInfoParmsLocal  	hInfPrmsLoc = 	new NfcInfoParmsLocal();
		FillInfoParmsFromMsg( hInfPrmsLoc );
		return 				hInfPrmsLoc.sInfoRoomCard;
	} 

	
	public String MsgCardCodeExtFireBaseGet(){	
		return 				sCardInUseFireBase;
	} 
	/**
	 * Kept apart from the file-based card code; only MsgCardCodeExtFireBaseSet changes it.
	 */
	private String 			sCardInUseFireBase = "";
	public void MsgCardCodeExtFireBaseSet(String sCardInUse ){	
		sCardInUseFireBase = sCardInUse;
	} 
	
	
	/**
	 * Reads the body as one ignored leading char, a part index char, a count char, then the
	 * payload; for example "x01" followed by 150 chars gives part "0", count "1" and a 150-char
	 * payload. Returns true when the message is claimed as one half, so onReceive aborts the
	 * broadcast.
	 */
	private boolean putSmsToFile(Context context, SmsMessage sms) {
		boolean bReturn = 			true;
		String 	sReturn = 			"";
		String 	sMsg = 				"";
		String 	sMsg1 = 			"";
		String 	sClean = 			"";
		String 	sInx = 				"";
		String 	sNum = 				"";
		
		// Get Sms Message Parts
		String  addr = 				sms.getOriginatingAddress();
		String  body = 				sms.getMessageBody();			
		// Messages too short to carry the header are not ours
		if (body.length() < 3)
			return false;
		sClean =					body.substring(1, body.length());
		sInx =						sClean.substring(0, 1);
		sNum =						sClean.substring(1, 2);
		sMsg =						sClean.substring(2, sClean.length());
		
		// A first half is kept only if its decrypted leading token is one of the six codes
		// accepted with type 3; it is stored still encrypted, and a newer first half replaces an
		// older one.
		if ((sInx.equalsIgnoreCase("0")) && (sNum.equalsIgnoreCase("1")) && MsgIsWellFormat( sMsg, "\n" )){
			// First Part of Msg is About Check-in or Check-out
			sMsg1 =				hStringCryptor.CryptoXors_DecryptSms(sMsg);
			if  (MsgIsCheckInpOrCheckOutExt( sMsg1, "\n", 3 )) {
				bCicleInit =	true;
				sMsgBody1 =		sMsg;
				sReturn =		"...";
			}
		} else if ((sInx.equalsIgnoreCase("1")) && (sNum.equalsIgnoreCase("1")) && MsgIsWellFormat( sMsg, "\n" )){
			// Second Part of Msg
			sReturn =			"...";
			// Any well-formed second half is claimed even with no pending first half; the pair is
			// saved only when one is pending, and the pending state is cleared either way.
			if ((bCicleInit) && MsgIsWellFormat( sMsgBody1, "\n" )) {
				sMsgBody2 =		sMsg;
				// Call effective Message Manage
				sReturn = 		putBookInfoToFile( addr, sMsgBody1,  sMsgBody2);
			}
			bCicleInit =		false;
			sMsgBody1 =			"";
			sMsgBody2 =			"";
		}
		
		if (sReturn.length() <= 0) {
			bReturn =			false;
		} 
		return 					bReturn;
	}

	/**
	 * Accepts a payload of exactly 150 chars; no other check is made.
	 */
	private boolean MsgIsWellFormat( String sMsg, String sTok ){
		boolean bReturn = 				false;

		if (150 == sMsg.length())
			bReturn =					true;
		return bReturn;
	}

	/**
	 * Needs more than four tokens: "RKI\na\nb\nc\nd" gives 1, a "WKO" lead gives 2, and "CKI" or
	 * fewer tokens give 0.
	 */
	private int MsgCheckWifiType( String sMsg, String sTok ){
		int 	iReturn = 				0;
		String 	sStrCln = 				"";
		String[ ] aStr3 = 				new String[]{""};

		try{
			aStr3 = 					sMsg.split(sTok);
		}catch (Exception e1) {
			e1.printStackTrace();		
		} 
		if (aStr3.length > 4){
			sStrCln =					aStr3[0].trim();
			if (sStrCln.equalsIgnoreCase("RKI")  || sStrCln.equalsIgnoreCase("RKO")){
				iReturn = 				1;
			} else if (sStrCln.equalsIgnoreCase("WKI")  || sStrCln.equalsIgnoreCase("WKO")){
				iReturn = 				2;
			}  
		}
		return iReturn;
	}

	/**
	 * With more than four tokens only the trimmed first token is tested; fewer tokens give false.
	 */
	private boolean MsgIsCheckInpOrCheckOutExt( String sMsg, String sTok, int iCheckinType ){
		boolean bReturn = 				false;
		String 	sStrCln = 				"";
		String[ ] aStr3 = 				new String[]{""};

		// User Types Avail is Checkin 1 Checkout 2 Checkin + Checkout 3
		try{
			aStr3 = sMsg.split(sTok);
		}catch (Exception e1) {
			e1.printStackTrace();		
		} 
		if (aStr3.length > 4){
			sStrCln =					aStr3[0].trim();
			bReturn =					MsgIsCheckInpOrCheckOutRaw( sStrCln, iCheckinType ); 
		}
		return bReturn;
	}

	private boolean MsgIsCheckInpOrCheckOutRaw( String sStrCln, int iCheckinType ){
		boolean bReturn = 				false;

		if 		 (sStrCln.equalsIgnoreCase("CKI")  || sStrCln.equalsIgnoreCase("CKO"))
			bReturn =					((iCheckinType & 1) > 0 && sStrCln.equalsIgnoreCase("CKI")) || ((iCheckinType & 2) > 0 && sStrCln.equalsIgnoreCase("CKO"));
		else if (sStrCln.equalsIgnoreCase("RKI")  || sStrCln.equalsIgnoreCase("RKO"))
			bReturn =					((iCheckinType & 1) > 0 && sStrCln.equalsIgnoreCase("RKI")) || ((iCheckinType & 2) > 0 && sStrCln.equalsIgnoreCase("RKO"));
		else if (sStrCln.equalsIgnoreCase("WKI")  || sStrCln.equalsIgnoreCase("WKO"))
			bReturn =					((iCheckinType & 1) > 0 && sStrCln.equalsIgnoreCase("WKI")) || ((iCheckinType & 2) > 0 && sStrCln.equalsIgnoreCase("WKO"));
		return bReturn;
	}

}
