/*
 * Holds the link between the main activity and the bound MiveLioService. Bound starts and binds
 * the service, and the connection callbacks later store the service reference and the bound flag.
 * The getters go from the service to its SMS receiver and then to that receiver's cryptor or info
 * parameters, and they return null while no service is connected. UnBound undoes the binding only
 * if bindService had accepted it. NotificationManage passes requests to the service and keeps a
 * flag, set on the first change, until the caller clears it through the setter.
 */
package com.mivelio.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

// ********************************************************************************************
// SMS Receiver and checkin far all activities
public class MiveLioServiceParms {

	private String LOG_TAG = "MiveLioServiceParms";
	/**
	 * Gates the debug logging; copied from the main activity when the object is built.
	 */
	private boolean bCompileForDebugApp = false;
	
	/**
	 * Main activity used as the Context for starting, binding and unbinding the service.
	 */
	private NFCappsActivity hMainActivity = null;
	/**
	 * Set only in onServiceConnected; it is null before the binder arrives, after a disconnect and
	 * after UnBound.
	 */
	private MiveLioService hMiveLioService  = null;
	private boolean bServiceBound = false;
	/**
	 * Result of bindService; UnBound calls unbindService only when this is true, because the
	 * platform throws IllegalArgumentException when asked to unbind a connection it never
	 * registered.
	 */
	private boolean bServiceBindCalled = false;
	/**
	 * Becomes true whenever a forwarded NotificationManage call reports a change; only
	 * setNotificationManageModified clears it.
	 */
	private boolean bNotificationManageModified = false;

	
	//-----------------------------------------------------------------------------------------
	public MiveLioServiceParms() {
		//
		// Constructor
		this.hMainActivity = NFCappsActivity.getMainActivityPtr();
		// The main activity pointer is dereferenced at once, so it must already be set when this
		// object is built.
		this.bCompileForDebugApp = hMainActivity.getIsCompileForDebugApp();
		//
		this.hMiveLioService  = null;
		this.bServiceBound = false;
	}
	
	
	//-----------------------------------------------------------------------------------------
	public boolean IsBound() {	
		// Both conditions are needed: the reference and the flag are set together on connect and
		// cleared together on disconnect or UnBound.
		if(hMiveLioService != null) {
			if(bServiceBound) {
				return true;
			}
		}
		return false;
	}

	
	//-----------------------------------------------------------------------------------------
	public void UnBound() {
		if(bCompileForDebugApp) {
			Log.e(LOG_TAG,"Request UnBound() ");
		}
		// unbindService is called whenever bindService succeeded, also before the binder arrives
		// or after the service died; the fields below are reset either way.
		if(bServiceBindCalled) {
			hMainActivity.unbindService(hServiceConnection);
		}
		// Clearing the flag here makes a second UnBound skip unbindService.
		this.bServiceBindCalled = false;
		this.bServiceBound = false;
		this.hMiveLioService  = null;
	}
	
	
	//-----------------------------------------------------------------------------------------
	public void Bound(Intent intent) {
		if(bCompileForDebugApp) {
			Log.e(LOG_TAG,"Request Bound() ");
		}
	    //
	    hMainActivity.startService(intent);
	    // Starting the service before binding keeps it alive after the last unbind, and
	    // BIND_AUTO_CREATE creates it if needed. A true result only means the bind was accepted;
	    // the binder comes later through onServiceConnected, so IsBound can still be false right
	    // after this call.
	    bServiceBindCalled = hMainActivity.bindService(intent, hServiceConnection, Context.BIND_AUTO_CREATE);
	}
	

	//-----------------------------------------------------------------------------------------
	public SmsReceiver GetSmsRecvx() {
		SmsReceiver hSmsRecv = null;
		// Returns null while no service is connected.
		if(this.hMiveLioService != null) {
			hSmsRecv = this.hMiveLioService.getSMSreceiver();
		}
		return hSmsRecv;
	}
	
	//-----------------------------------------------------------------------------------------
	public StringCryptor getStringCryptorPtr() {
		StringCryptor hStrCryp = null;
		// Null when the service is not connected or it has no SMS receiver.
		SmsReceiver hSmsRecv = this.GetSmsRecvx();
		if(hSmsRecv != null) {
			hStrCryp = hSmsRecv.getStringCryptorPtr();
		}
		return hStrCryp;
	}
	
	
	//-----------------------------------------------------------------------------------------
	public NfcInfoParmsLocal getInfoParmsLocalPtrx() {
		NfcInfoParmsLocal hStrPrms = null;
		SmsReceiver hSmsRecv = this.GetSmsRecvx();
		if(hSmsRecv != null) {
			hStrPrms = hSmsRecv.getInfoParmsLocalPtrx();
		}
		return hStrPrms;
	}

	
	//-----------------------------------------------------------------------------------------
	public boolean NotificationManage(int iNotifLev,boolean bForceNotif) {
		// Add a system notification
	 	boolean bModified = false;
	 	if(this.hMiveLioService != null) {
	 		// With no service connected this returns false, and the modified flag is left
	 		// unchanged.
	 		bModified = this.hMiveLioService.NotificationManage(iNotifLev,bForceNotif);
	 	}
	 	if(bModified) {
	 		this.bNotificationManageModified = true;
	 	}
	 	return bModified;
	}
	
	public boolean getNotificationManageModified() {
		return this.bNotificationManageModified; 
	}
	
	public void setNotificationManageModified(boolean bNotifiModified) {
		this.bNotificationManageModified = bNotifiModified; 
	}
	
	
	//-----------------------------------------------------------------------------------------
	//		SERVICE CONNECTION INFO
	//-----------------------------------------------------------------------------------------
	private ServiceConnection hServiceConnection = new ServiceConnection() {
	
	    @Override
	    public void onServiceDisconnected(ComponentName name) {
	    	// Called when the service's process ends unexpectedly; the binding stays registered,
	    	// so bServiceBindCalled is kept and UnBound will still unbind.
	    	String sServName = name.getClassName();
			if(bCompileForDebugApp) {
				Log.e(LOG_TAG,"onServiceDisconnected() "+sServName);
			}	
	    	// The class name is matched without regard to case, so callbacks for other components
	    	// leave the state unchanged.
	    	if(sServName.equalsIgnoreCase("com.mivelio.apps.MiveLioService")) {
	    		bServiceBound = false;
	    		hMiveLioService = null;
	    	}
	    }
	
	    @Override
	    public void onServiceConnected(ComponentName name, IBinder service) {
	    	String sServName = name.getClassName();
			if(bCompileForDebugApp) {
				Log.e(LOG_TAG,"onServiceConnected() "+sServName);
			}	    	
	    	if(sServName.equalsIgnoreCase("com.mivelio.apps.MiveLioService")) {
	    		// The cast holds only for the in-process binder returned by MiveLioService.
	    		MiveLioService.MiveLioBinder myBinder = (MiveLioService.MiveLioBinder) service;
	    		hMiveLioService = myBinder.getService();
	    		bServiceBound = true;
	    	}
	    }
	};

}
