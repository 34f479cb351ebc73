/*
 * Keeps one TCP client connection to the address and port held in the shared NetworkCfgInfo, and
 * owns the socket, its reader and writer chains and the receive thread. NetworkRunCheckForSocket
 * counts a retry delay down and, when it reaches zero, opens and connects a new socket.
 * NetworkRunCheckForActivate then builds or releases the streams, starts or stops a NetworkThread,
 * and closes the socket when a close was flagged. NetworkThread reads the package-private fields
 * directly: it reads from hClnInpBufRd, clears bIsInputConnectd when the link ends, and fills
 * aRecvQueue. NetworkRunRemove tears all of it down in order: thread, streams, socket.
 */
package com.mivelio.apps;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NetworkRunInfo {

	private final String LOG_TAG = "NetworkRunInfo";
	
	private boolean			bCompileForDebugApp	= false;		//  true = Compile By DEBUG Only  
	
	private NFCappsActivity hMainActivity		= null;
	private NetworkCfgInfo  hNetworkCfgInfo	   	= null;
	     
	/**
	 * Set when the port is unavailable or input is lost; cleared only after
	 * NetworkRunCheckForActivate has closed the socket.
	 */
	boolean		bMustCloseConnection;		// True if the Connection must close
	boolean		bIsInputConnectd;			// 'True' if the Connection is done .
	boolean		bIsPortAvailable;			// 'True' if the Network Port is Available
	
	/**
	 * Countdown in calls to NetworkRunCheckForSocket; a connect is tried only when it is zero.
	 */
	int			iInputConnectdRetry;
	/**
	 * After a failure the countdown restarts here, so the 15th later call to
	 * NetworkRunCheckForSocket tries again.
	 */
	private int	iInputConnectdRetryReload = 15;	// Reload Counter		
	
	Socket			hSocketCln    = null;
	private InetSocketAddress	hSocketAdr    = null;
	
	
	OutputStream		hClnOutSteam;
    OutputStreamWriter  hClnOutStrWr;
    BufferedWriter      hClnOutBufWr;
    PrintWriter         hClnOutPrnWr;	// A writer for our socket connection
    
    InputStream         hClnInpSteam;
    InputStreamReader   hClnInpStrRd;
    BufferedReader      hClnInpBufRd;
	
    Thread				hSocketRcvThread;	// Used to Manage Receive the Network Information
    boolean				bSocketRcvRunning;
    boolean				bSocketRcvStopped;

	 String        	sSocketMsgJson;		// Last Net Message to JSON Format
  	 String        	sSocketMsgxAct;		// Last Net Message, not decrypted
  	 String        	sSocketMsgxTok1;
  	 String        	sSocketMsgxTok2;
  	
    /**
     * A ConcurrentLinkedQueue, so the receive thread can add while another thread polls.
     */
    Queue<String> aRecvQueue;				// Queue for Receive
	    
  	 
  	 
	public NetworkRunInfo() {

        aRecvQueue = new ConcurrentLinkedQueue<String>();
		
		iInputConnectdRetry	= 0;
		
		hSocketCln    	= null;
		hSocketAdr    	= null;
		
		hClnOutSteam    = null;
	    hClnOutStrWr    = null;
	    hClnOutBufWr    = null;
	    hClnOutPrnWr    = null;
	    
	    hClnInpSteam    = null;
	    hClnInpStrRd    = null;
	    hClnInpBufRd    = null;
	        
		hSocketRcvThread= null;
		bSocketRcvRunning= false;
		bSocketRcvStopped= false;
		
		sSocketMsgJson	= "";
		sSocketMsgxAct	= "";
		sSocketMsgxTok1	= "";
		sSocketMsgxTok2	= "";
		
		// The debug flag and the config pointer come from the main activity; if it is null, the
		// config stays null and no connect is tried.
		hMainActivity = NFCappsActivity.getMainActivityPtr();
        if (hMainActivity != null) {
            bCompileForDebugApp	= hMainActivity.getIsCompileForDebugApp();
        }
		if (hMainActivity != null) {
        	hNetworkCfgInfo = hMainActivity.getNetworkCfgInfoPtr();
        }
	}
	
	////////////////////
	// Init the SocketClient External Board
	////////////////////
    public void NetworkRunCheckForSocket() {
    	
    	//************************
    	// Network Deliver by TCPIP
    	//************************
    	if (iInputConnectdRetry>0) {
    		// A countdown of 1 reaches 0 here, so the same call goes on to open and connect.
    		iInputConnectdRetry--;
	    	if ( bCompileForDebugApp ) {
	            Log.e(LOG_TAG,"iInputConnectdRetry=" + iInputConnectdRetry);
			}
    	} 

		// The flags and the address are reset so that the connect block below runs for this fresh
		// socket.
		if (iInputConnectdRetry==0 && hSocketCln==null ) {
			bIsPortAvailable	= false;
			bIsInputConnectd	= false;
			hSocketAdr			= null;
	        // Open a New Socket
	        hSocketCln = new Socket();
	        
		}
    	
    	
    	if (iInputConnectdRetry==0 && hSocketCln!=null) {

    		
        	// The config pointer is fetched again on each attempt, so changes to the address or
        	// port take effect on the next connect.
        	if (hMainActivity != null) {
            	hNetworkCfgInfo = hMainActivity.getNetworkCfgInfoPtr();
            }
    		
	    	// Resolve the address and connect

	    	if ( hSocketCln!=null && hNetworkCfgInfo!=null && hSocketAdr==null ) {
		    	// default address and port when not set
		    	if (hNetworkCfgInfo.sNetworkIpAddr.equalsIgnoreCase("")) {
		    		// An empty address or port is replaced by a fixed default, written back into
		    		// the shared config object.
		    		hNetworkCfgInfo.sNetworkIpAddr = "192.168.1.140";
		    	}
		    	if (hNetworkCfgInfo.sNetworkIpPort.equalsIgnoreCase("")) {
		    		hNetworkCfgInfo.sNetworkIpPort = "10001";
		    	}
            	
            	// A non-numeric port makes parseInt throw NumberFormatException; the try below
            	// does not enclose this call.
            	int iNetworkIpPort = Integer.parseInt(hNetworkCfgInfo.sNetworkIpPort,10); 
		    	
		    	if (bCompileForDebugApp) Log.e(LOG_TAG,"InetSocketAddress=" + hNetworkCfgInfo.sNetworkIpAddr +":" + iNetworkIpPort + " - " +  hNetworkCfgInfo.sNetworkIpPort );
		    	
				try {
					// The InetSocketAddress constructor throws on a port outside 0 to 65535. An
					// unresolvable host gives an unresolved address instead of an exception, and
					// connect then fails.
					hSocketAdr = new InetSocketAddress(hNetworkCfgInfo.sNetworkIpAddr, iNetworkIpPort );
				}
				catch(Exception e) {
					hSocketAdr = null;
					Log.e(LOG_TAG,"NetworkRunCheckForSocket() : hSocketAdr=null" + e.getMessage() );
				}
				
		    	// A new attempt starts with no delay; only a failed connect reloads the countdown.
		    	iInputConnectdRetry = 0;


				if (hSocketAdr!=null) {
	
					// Both flags are set before connect so that success leaves them true; the
					// catch below undoes them.
					bIsPortAvailable	= true;
					bIsInputConnectd	= true;
					try {
						// Blocks the calling thread for up to 3000 ms.
						hSocketCln.connect(hSocketAdr, 3000);
					}
					catch(Exception e)
					{
						bIsPortAvailable	= false;
						bIsInputConnectd	= false;
						hSocketAdr	= null;
						// A failed Socket is dropped rather than reused, so the next attempt
						// builds a new one.
						hSocketCln	= null;
						
						iInputConnectdRetry= iInputConnectdRetryReload;
						Log.e(LOG_TAG,"NetworkRunCheckForSocket() : connect " + e.getMessage() );
					}
				}
	    	} // end init Stream
	    	// Runs only when this call tried a connect. A missing config or a failed address or
	    	// connect leaves the port unavailable, which asks NetworkRunCheckForActivate to close.
	    	if (!bIsPortAvailable) {
	    		bMustCloseConnection	= true;
	    	}
	    	
    	} // end iInputConnectdRetry==0
   	
    	
    } // NetworkRunCheckForSocket()
    
    
	////////////////////
	// Run the SocketClient-Server External Board
	////////////////////
    public void NetworkRunCheckForActivate() {	
        	
    	// Socket open but input lost : schedule a reconnect
    	if (hSocketCln!=null && !bIsInputConnectd) {
    		// The receive thread clears bIsInputConnectd when readLine returns null; this turns
    		// that into a delayed reconnect.
    		iInputConnectdRetry	= iInputConnectdRetryReload;
    		bMustCloseConnection= true;
			
	    	if ( bCompileForDebugApp ) {
	            Log.e(LOG_TAG,"iInputConnectdRetry=" + iInputConnectdRetry + " Reload");
			}
    	}
    	
    	// The flags are cleared first so that the stream checks below release the channels.
    	if (bMustCloseConnection) {
    		bIsPortAvailable	= false;
    		bIsInputConnectd	= false;
    	}
    	
    	//---------------
    	// Close ThisThread, CLOSE Channels
    	//---------------
    	if (bMustCloseConnection || !bIsPortAvailable) {
    		// The receive thread is stopped before its reader reference is cleared.
    		SocketThreadRcvMode(false);
    	}
    	
    	//---------------
    	// Create Input-Output Channels
    	//---------------
    	InputModeCheck(bIsPortAvailable);
    	// With true, both chains are built from the live socket; with false, the references are
    	// only dropped.
    	OutputModeCheck(bIsPortAvailable);
    		
    	//---------------
    	// Start ThisThread, OPEN Channels
    	//---------------
    	if (bIsPortAvailable) {
    		// The thread is started only once a reader exists; if a thread object is already held,
    		// only its flags are set.
    		SocketThreadRcvMode(hClnInpBufRd!=null);
    	}
    	
    	
    	//---------------
    	// CLOSE SocketClient
    	//---------------
		if (bMustCloseConnection || !bIsPortAvailable) {

			if (hSocketCln!=null) {
				// The countdown is reloaded only for a flagged close; a port that is merely
				// unavailable does not restart the delay.
				if (bMustCloseConnection) { // reset Timer for Socket 
	    			iInputConnectdRetry	= iInputConnectdRetryReload;
	    			if ( bCompileForDebugApp ) {
	    	            Log.e(LOG_TAG,"iInputConnectdRetry=" + iInputConnectdRetry + " Reload");
	    			}
				}
				try {
	    			hSocketCln.close();
	    		} catch (UnknownHostException e) {
	    			e.printStackTrace();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
			}
			// A closed java.net.Socket cannot connect again, so the reference is cleared and the
			// next connect gets a new Socket.
			hSocketCln = null;
			bMustCloseConnection = false;
		}
    	
    } // NetworkRunCheckForActivate()
     
    
	////////////////////
	// Remove the SocketClient External Board
	////////////////////
    public void NetworkRunRemove() {
    	    	
    	if ( bCompileForDebugApp ) Log.e(LOG_TAG, "NetworkRunRemove() : 1");

		// Close ThisThread
		SocketThreadRcvMode(false);
    	
		if ( bCompileForDebugApp ) Log.e(LOG_TAG, "NetworkRunRemove() : 2");
		
		// CLOSE Channels
		InputModeCheck(false);
		
		if ( bCompileForDebugApp ) Log.e(LOG_TAG, "NetworkRunRemove() : 3");
		
    	OutputModeCheck(false);
    	
		if ( bCompileForDebugApp ) Log.e(LOG_TAG, "NetworkRunRemove() : 4");

		try {
			if (hSocketCln!=null) {
				try {
					// Closing the socket also closes the streams taken from it, so the stream
					// references were only cleared above.
					if (!hSocketCln.isClosed())				hSocketCln.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		hSocketCln = null;		
		
    	if ( bCompileForDebugApp ) Log.e(LOG_TAG, "NetworkRunRemove() : 5");					
		
	} // NetworkRunRemove()
    
   	////////////////////
	// Run/Stop the SocketThread where is run socket message Received
	////////////////////
    private void SocketThreadRcvMode(boolean bActive) {
  	    	
    	if (!bActive) {
	    	try {
	    		if (bSocketRcvRunning) {
	    			// The receive loop checks bSocketRcvRunning on each pass; interrupt also ends
	    			// it through its isInterrupted check.
	    			bSocketRcvRunning	= false;
	    			hSocketRcvThread.interrupt();
	    		}
	    		bSocketRcvStopped= true;
	    		// Dropping the reference lets the next activation create a new thread instead of
	    		// reusing a finished one.
	    		hSocketRcvThread	= null;
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    	}
    	}
    	else {
	    	try {
	    		bSocketRcvRunning= true;
	    		bSocketRcvStopped= false;
	    		// NetworkRunCheckForActivate calls this on every pass, and this check keeps those
	    		// calls from starting more threads.
	    		if (hSocketRcvThread==null) {
		    		hSocketRcvThread = new Thread(new NetworkThread());
		    		hSocketRcvThread.start();
	    		}
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    	}
    	}
	} // SocketThreadRcvMode

    ////////////////////
	// Open/Close the Input Stream 
	//  * from Socket
	////////////////////
    private void InputModeCheck(boolean bSockPortActive) {
    	
    	// Port Off : release the input channels
    	if (!bSockPortActive) {
        	try {
        		// The references are dropped without closing; closing the socket is left to the
        		// callers.
        		hClnInpBufRd= null;
        		hClnInpStrRd= null;
        		hClnInpSteam= null;
        	}
        	catch(Exception e) {
        		e.printStackTrace();
        	}
    	}
    	else {

			// Connect 
			if (hSocketCln!=null) {
				try {
					// The stream is fetched again on each call, but the reader below is built only
					// when none exists.
					hClnInpSteam = hSocketCln.getInputStream();
				} catch (UnknownHostException e) {
					e.printStackTrace();
					hClnInpSteam = null;
				} catch (IOException e) {
					e.printStackTrace();
					hClnInpSteam = null;
				}
			}

        	try {
				if (hClnInpSteam!=null) {
		        	// The existing reader is kept while it is non-null, so characters it has
		        	// already buffered are not lost.
		        	if (hClnInpStrRd	== null) hClnInpStrRd = new InputStreamReader(hClnInpSteam);
				}
				else {
					hClnInpStrRd = null;
				}
        		
			}
        	catch(Exception e) {
        		e.printStackTrace();
        	}
        	try {
				if (hClnInpStrRd!=null) {
		        	if (hClnInpBufRd	== null) hClnInpBufRd = new BufferedReader(hClnInpStrRd);  
				}
				else {
					hClnInpBufRd = null;
				}
			}
        	catch(Exception e) {
        		e.printStackTrace();
        	}
    	}
    } // InputModeCheck
    
   	////////////////////
	// Open/Close the Output Stream 
	// * to Socket
	////////////////////
    private void OutputModeCheck(boolean bSockPortActive) {
    	
    	// Port Off : release the output channels
    	if (!bSockPortActive) {
    		
	    	try {
	    		
	    		hClnOutPrnWr = null;
	        	hClnOutBufWr = null;
	        	hClnOutStrWr = null;
	        	hClnOutSteam = null;
	    	}
	    	catch(Exception e) {
	    		e.printStackTrace();
	    	}
    	}
    	else {
    		
			// Connect 
			if (hClnOutSteam==null) {
				if (hSocketCln!=null)
	    		try {
	    			hClnOutSteam	= hSocketCln.getOutputStream();
	    		} catch (UnknownHostException e) {
	    			e.printStackTrace();
	    			hClnOutSteam = null;
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    			hClnOutSteam = null;
	    		}
			}
	    	// Connect 
	    	try {
				if (hClnOutSteam!=null) {
		        	if (hClnOutStrWr==null) hClnOutStrWr = new OutputStreamWriter(hClnOutSteam);
				}
				else {
					hClnOutStrWr = null;
				}
			}
	    	catch(Exception e) {
	    		e.printStackTrace();
	    	}
	    	// Connect 
	    	try {
				if (hClnOutStrWr!=null) {
		        	if (hClnOutBufWr==null) hClnOutBufWr = new BufferedWriter(hClnOutStrWr); 
				}
				else {
					hClnOutBufWr = null;
				}		    		
	    	}
	    	catch(Exception e) {
	    		e.printStackTrace();
	    	}
	    	// Connect 
	    	try {
				if (hClnOutBufWr!=null) {
		        	// Autoflush is on, so each println is sent at once.
		        	if (hClnOutPrnWr==null) hClnOutPrnWr = new PrintWriter(hClnOutBufWr, true);   
				}
				else {
					hClnOutPrnWr = null;
				}
			}
	    	catch(Exception e) {
	    		e.printStackTrace();
	    	}
    	}	
    } // OutputModeCheck

}
