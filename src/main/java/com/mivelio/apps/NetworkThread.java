/*
 * Background loop that receives messages for NetworkRunInfo. It reads lines from the shared reader
 * and adds each non-empty line to a buffer, without its line break. It cuts the buffer at each
 * terminator string supplied by StringCryptor and decrypts each piece. The last raw piece and the
 * last decrypted text are stored back into NetworkRunInfo, and each decrypted text is added to
 * aRecvQueue. The loop runs while bSocketRcvRunning is set and the thread is not interrupted. When
 * it ends it sets bSocketRcvStopped.
 */
package com.mivelio.apps;

import android.util.Log;

import java.io.IOException;

////////////////////
//Class : Socket Receive Management   
//    * Start Receiving Msg in this Thread
////////////////////
class NetworkThread implements Runnable {
	
	private final String LOG_TAG   = "NetworkThread";
		
	private boolean			bCompileForDebugApp	= false;		//  true = Compile By DEBUG Only  
	
	private NFCappsActivity         hMainActivity		= null;
	private NetworkRunInfo			hNetworkRunInfo		= null;


    ////////////////////
	// Receive Message : Socket
	////////////////////
	NetworkThread() {
    }
	
    ////////////////////
	// Receive Message : Socket
	////////////////////
	public void run() {
		
		int    iStart	= -1;
		int    iEnd	= -1;
		String sCurLin	= "";
		String sGlobalBuffer	= "";
		String sReadLine= "";
		
		hMainActivity	= NFCappsActivity.getMainActivityPtr(); 
	    if (hMainActivity!=null) {
	       	this.bCompileForDebugApp  = hMainActivity.getIsCompileForDebugApp();
	    }
        if (hMainActivity != null) hNetworkRunInfo = hMainActivity.getNetworkRunInfoPtr();

        StringCryptor hStrCrypt = (hMainActivity != null) ? hMainActivity.getStringCryptorPtr() : null;
        String sTerminator 	    = (hStrCrypt != null) ? hStrCrypt.getTERMINATOR_FOR_MESSAGE() : null;
    	
    	if (bCompileForDebugApp) Log.e(LOG_TAG," Run() : Init");
		
        // Without the run info or a terminator the loop never starts and bSocketRcvStopped is left
        // unchanged.
        if (hNetworkRunInfo==null || sTerminator==null) {
        	Log.e(LOG_TAG," hNetworkRunInfo = null or hStrCrypt = null");
        }
        else {
	    	
	       	hNetworkRunInfo.bSocketRcvRunning	= true;
	       	hNetworkRunInfo.bSocketRcvStopped	= false;
	       	
	       	boolean bThreadIsInterrupted = false;
	       	while (hNetworkRunInfo.bSocketRcvRunning && !bThreadIsInterrupted ) {
	       		
	       		bThreadIsInterrupted = false;
	       		
	       	   	try {
	               	bThreadIsInterrupted = Thread.currentThread().isInterrupted();
	    		} catch(Exception e) {
	    			e.printStackTrace();
	    		}
	    		
	       		if (!bThreadIsInterrupted) {
	       		
		       		// Reading is skipped until the port, the connection and the reader are all
		       		// present.
		       		if (hNetworkRunInfo.bIsPortAvailable && hNetworkRunInfo.bIsInputConnectd && hNetworkRunInfo.hClnInpBufRd!=null ){
				    	// Read lines

				        try {
							// readLine blocks until a line arrives and returns null at end of
							// stream.
							sReadLine = hNetworkRunInfo.hClnInpBufRd.readLine();
						} catch (IOException e1) {
							e1.printStackTrace();
							sReadLine = null;	// the link is lost
						}
						
				        if ( sReadLine==null ) {
				        	// Ending input is reported only through this flag;
				        	// NetworkRunCheckForActivate then schedules the reconnect.
				        	hNetworkRunInfo.bIsInputConnectd	= false;
				        }
				        
				    	
				        
				    	if (sReadLine!=null && !sReadLine.equalsIgnoreCase("") ) {
				    		
				    		sGlobalBuffer = sGlobalBuffer + sReadLine;
				    		
				    		// lookupTerminator
				    		iStart	= 0;
				    		// Say the terminator were "#": a buffer "AB#CD#E" yields "AB" and then
				    		// "CD", and "E" stays for later lines.
				    		iEnd	= sGlobalBuffer.indexOf(sTerminator);
				    		while (iEnd>=0) {
					    		
					    		sCurLin   = sGlobalBuffer.substring(iStart,iEnd);
					    		iStart	= iEnd+sTerminator.length();
					    		sGlobalBuffer = sGlobalBuffer.substring(iStart);
				    			
				    			String sMsgJson = "";
				    			
				    			hNetworkRunInfo.sSocketMsgxAct	= sCurLin;	// not decrypt
				    			
				    			//Decrypt
				    	    	try {
				    	    		// If decryption throws, sMsgJson stays empty, and that empty
				    	    		// string is still stored and queued.
				    	    		sMsgJson = hStrCrypt.CryptoXors_DecryptEth(sCurLin);
				    			} catch (Exception e) {
				    			}
				    	    	
				    	    	hNetworkRunInfo.sSocketMsgJson	= sMsgJson;
				    	    	
				    	    	hNetworkRunInfo.aRecvQueue.add(sMsgJson);
				    	    	
				   	    		if (bCompileForDebugApp) Log.e(LOG_TAG,"Rcv Json len="+ sMsgJson.length() + "\r\n" + sMsgJson);
				   	    		iStart	= 0;
				   	    		iEnd	= sGlobalBuffer.indexOf(sTerminator);
				    			
				    		}

				    		sReadLine = "";
				    	}
		       		}
		       		
	       		} // end isInterrupted
	       	}
	
	   		hNetworkRunInfo.bSocketRcvStopped	= true;
        }

		if (bCompileForDebugApp) Log.e(LOG_TAG,"Rcv - END ");
		
	}

} // NetworkThread
