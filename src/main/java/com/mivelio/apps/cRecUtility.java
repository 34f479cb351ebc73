/*
 * Turns JSON text into booking and Wi-Fi record objects one field at a time with org.json rather
 * than through Jackson. Each fill method creates an empty record, parses the string, and copies
 * each known key into the field of the same name inside its own try block, so a missing key only
 * leaves that field empty. Construction reads the main activity pointer, which must already be
 * set, and takes the debug flag from it.
 */
package com.mivelio.apps;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

//----------------------------------------------------------------------------
public class cRecUtility
// Fills record objects from JSON strings
//----------------------------------------------------------------------------
{
  /**
   * Overwritten in the constructor by the activity's setting.
   */
  private boolean         bCompileForDebugApp = true;

  private NFCappsActivity hMainActivity  = null;
  private String          LOG_TAG        = "JsonManage";

  //----------------------------------------------------------------------------
  public cRecUtility()
  //----------------------------------------------------------------------------
  {
    // getMainActivityPtr must return a non-null activity here, or the next line throws
    // NullPointerException.
    hMainActivity = NFCappsActivity.getMainActivityPtr();
    bCompileForDebugApp = hMainActivity.getIsCompileForDebugApp();
  }

  //----------------------------------------------------------------------------
  public cRecBooking  RecBookingFill( String sJsonRec)
  //----------------------------------------------------------------------------
  { 
    // Never returns null: on a parse failure the caller gets a record whose fields are all empty
    // strings, and only the error log tells the two cases apart.
    cRecBooking hRecObj = new cRecBooking();
    JSONObject  hJsonObj = null;
    // The broad catch covers any parse error, leaving hJsonObj null so the copying below is
    // skipped.
    try   { hJsonObj = new JSONObject( sJsonRec );   }
    catch (Exception ex)  { Log.e(LOG_TAG, " Data arrived Book: string = Error"); }
    
    if (hJsonObj != null )
    {
        // getString throws JSONException for a missing key; catching it per field lets the
        // remaining keys still be read. Android's org.json coerces non-string values, so a number
        // such as 3 arrives as "3".
        try   { hRecObj.sBookFrom         = hJsonObj.getString("sBookFrom");       } catch (JSONException e)  {        e.printStackTrace();    }
        try   { hRecObj.sBookTo           = hJsonObj.getString("sBookTo");         } catch (JSONException e)  {        e.printStackTrace();    }
        try   { hRecObj.sBookUsed         = hJsonObj.getString("sBookUsed");       } catch (JSONException e)  {        e.printStackTrace();    }
        try   { hRecObj.sBookUsed_comment = hJsonObj.getString("sBookUsed_comment");} catch (JSONException e)  {        e.printStackTrace();    }
        try   { hRecObj.sGueCard          = hJsonObj.getString("sGueCard");        } catch (JSONException e)  {        e.printStackTrace();    }
        try   { hRecObj.sGueLang          = hJsonObj.getString("sGueLang");        } catch (JSONException e)  {        e.printStackTrace();    }
        try   { hRecObj.sGueName          = hJsonObj.getString("sGueName");        } catch (JSONException e)  {        e.printStackTrace();    }
        try   { hRecObj.sGuePhon          = hJsonObj.getString("sGuePhon");        } catch (JSONException e)  {        e.printStackTrace();    }
        try   { hRecObj.sGueSurn          = hJsonObj.getString("sGueSurn");        } catch (JSONException e)  {        e.printStackTrace();    }
        try   { hRecObj.sHotFloor         = hJsonObj.getString("sHotFloor");       } catch (JSONException e)  {        e.printStackTrace();    }
        try   { hRecObj.sHotName          = hJsonObj.getString("sHotName");        } catch (JSONException e)  {        e.printStackTrace();    }
        try   { hRecObj.sHotRoom          = hJsonObj.getString("sHotRoom");        } catch (JSONException e)  {        e.printStackTrace();    }
        try   { hRecObj.sHotWebSite       = hJsonObj.getString("sHotWebSite");     } catch (JSONException e)  {        e.printStackTrace();    }

    }

    // Returned even when some keys were missing, with no signal of which fields were filled.
    return hRecObj;
  }

  //----------------------------------------------------------------------------
  public cRecWifi  RecWifiFill( String sJsonRec)
  //----------------------------------------------------------------------------
  {
    // Follows the same steps as RecBookingFill: an all-empty record on a parse error, and per-key
    // fallbacks to empty.
    cRecWifi hRecObj = new cRecWifi();
    JSONObject  hJsonObj = null;
    try   { hJsonObj = new JSONObject( sJsonRec );   }
    catch (Exception ex)  { Log.e(LOG_TAG, " Data arrived Book: string = Error"); }

    if (hJsonObj != null )
    {
        // Every value comes back as text, so callers parse any numeric field themselves.
        try   { hRecObj.sWiIpAdrs = hJsonObj.getString("sWiIpAdrs"); } catch (JSONException e)  {        e.printStackTrace();    }
        try   { hRecObj.sWiIpPort = hJsonObj.getString("sWiIpPort"); } catch (JSONException e)  {        e.printStackTrace();    }
        try   { hRecObj.sWiIpScan = hJsonObj.getString("sWiIpScan"); } catch (JSONException e)  {        e.printStackTrace();    }
        try   { hRecObj.sWiPwdKey = hJsonObj.getString("sWiPwdKey"); } catch (JSONException e)  {        e.printStackTrace();    }
        try   { hRecObj.sWiPwdMod = hJsonObj.getString("sWiPwdMod"); } catch (JSONException e)  {        e.printStackTrace();    }
        try   { hRecObj.sWiWifMod = hJsonObj.getString("sWiWifMod"); } catch (JSONException e)  {        e.printStackTrace();    }
        try   { hRecObj.xWiEnable = hJsonObj.getString("xWiEnable"); } catch (JSONException e)  {        e.printStackTrace();    }
        try   { hRecObj.xWiEnable_comment = hJsonObj.getString("xWiEnable_comment");} catch (JSONException e)  {        e.printStackTrace();    }

    }

    return hRecObj;
  }
}
