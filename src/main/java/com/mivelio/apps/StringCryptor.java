/*
 * Reversibly scrambles text: encrypting XORs each character with a rolling password and then
 * hex-encodes it, and decrypting undoes those steps in reverse order through the same
 * EncryptDecryptString. SMS text always uses mode 2 and the default password. Eth text takes its
 * mode and pass phrase from the NfcInfoParmsLocal held here, read at each call, so callers set
 * them through getInfoParmsLocalPtrx beforehand.
 */
package com.mivelio.apps;

import android.util.Log;

import org.apache.http.util.EncodingUtils;

//----------------------------------------------------------------------------
public class StringCryptor
//----------------------------------------------------------------------------
{
  private boolean         bCompileForDebugApp = false;

  private String          LOG_TAG                  = "StringCryptor";
  private NfcInfoParmsLocal hInfoParmsLocal        = null;

  /**
   * Mode 2 means hex plus XOR, so SMS output is always both scrambled and hex-encoded.
   */
  private int             iPasswordSmsModx         = 2;
  private String          sPASSWORD_DEFAULT        = "DEFAULT_PASSWORD_PLACEHOLDER";
  private String          TERMINATOR_FOR_MESSAGE   = "(<>)";

  //----------------------------------------------------------------------------
  public StringCryptor()     // Constructor
  //----------------------------------------------------------------------------
  {
    hInfoParmsLocal = new NfcInfoParmsLocal();

    if (bCompileForDebugApp)
    { Log.i(LOG_TAG, " Created "); }
  }

  //----------------------------------------------------------------------------
  public NfcInfoParmsLocal getInfoParmsLocalPtrx()
  //----------------------------------------------------------------------------
         { return hInfoParmsLocal; }

  //----------------------------------------------------------------------------
  public String getTERMINATOR_FOR_MESSAGE()
  //----------------------------------------------------------------------------
         { return TERMINATOR_FOR_MESSAGE; }

  //----------------------------------------------------------------------------
  public String CryptoXors_EncryptSms(String sTextInp)
  //----------------------------------------------------------------------------
  {
      // Output is lowercase hex, two digits per input character, so it is twice the input length.
      return EncryptDecryptString(0, iPasswordSmsModx, sTextInp, sPASSWORD_DEFAULT);
  }

  //----------------------------------------------------------------------------
  public String CryptoXors_DecryptSms(String sTextInp)
  //----------------------------------------------------------------------------
      {
          return EncryptDecryptString(1, iPasswordSmsModx, sTextInp, sPASSWORD_DEFAULT);
      }

  //----------------------------------------------------------------------------
  public String CryptoXors_EncryptEth(String sTextInp)
  //----------------------------------------------------------------------------
  {
          // Falls back to mode 0, a plain pass-through, when sInfoPwdMode is not a decimal
          // integer; Integer.parseInt also throws NumberFormatException for null, so an unset mode
          // lands here too.
          int iPwdModx = 0;
          try {   iPwdModx = Integer.parseInt(hInfoParmsLocal.sInfoPwdMode);
          } catch (NumberFormatException ex) {  ; }

          String sPwdPhra;
          // Mode 2 ignores the configured phrase in favour of the default password; modes 0 and 1
          // never use a password, and any other number XORs with sInfoPwdPhrase.
          if (2 == iPwdModx)
              sPwdPhra = sPASSWORD_DEFAULT;
          else
              sPwdPhra = hInfoParmsLocal.sInfoPwdPhrase;

          return EncryptDecryptString(0, iPwdModx, sTextInp, sPwdPhra);
  }

  //----------------------------------------------------------------------------
  public String CryptoXors_DecryptEth(String sTextInp)
  //----------------------------------------------------------------------------
      {
          // Must resolve the same mode and password that CryptoXors_EncryptEth used, or the XOR
          // key sequence will not match and the text comes back scrambled.
          int iPwdModx = 0;
          try {   iPwdModx = Integer.parseInt(hInfoParmsLocal.sInfoPwdMode);
              } catch (NumberFormatException ex) {  ; }

          String sPwdPhra;
          if (2 == iPwdModx)
              sPwdPhra = sPASSWORD_DEFAULT;
          else
           sPwdPhra = hInfoParmsLocal.sInfoPwdPhrase;

          return EncryptDecryptString(1, iPwdModx, sTextInp, sPwdPhra);
      }

  //----------------------------------------------------------------------------
  private String EncryptDecryptString(int iEncrDecr, int iPwdMode, String sInput, String sPassword)
          //----------------------------------------------------------------------------
  {
      // iEncrDecr 0 encrypts and 1 decrypts; iPwdMode 0 returns the input unchanged, 1 only
      // converts to or from hex, and any other value also XORs with sPassword. Each character is
      // handled as one ISO-8859-1 byte, so only characters up to U+00FF map one-to-one.
      int ixx;
      String sH1;
      String sH2;
      String sH3;
      String sReturn;
      String sTextRes;
      int passNdx;
      int passChr;
      int passLen;
      int iVal;
      byte[] data = new byte[1];
      byte[] passChars;


      if (0 == iPwdMode)
          sReturn = sInput;
      else
      {
          if (1 == iEncrDecr)   // decrypt
          {
              // converts HEX string (chars) to bytes

              sReturn = "";
              sH1 = "";
              for (ixx = 0; ixx < sInput.length(); ixx++)
              {
                  // An even index holds the high hex digit and is paired with the next odd index,
                  // so a trailing digit in an odd-length input is never decoded.
                  if (0 == (ixx & 1))
                  {
                      sH1 = "";
                      try {
                          sH1 = sInput.substring(ixx, ixx + 1);
                      } catch (Exception ex) {
                          ;
                      }
                  } else if (1 == (ixx & 1)) {
                      sH2 = "";
                      try {
                          sH2 = sInput.substring(ixx, ixx + 1);
                      } catch (Exception ex) {
                          ;
                      }

                      sH3 = sH1 + sH2;
                      iVal = 0;
                      try {
                          // Example: "4f" parses to 79; a pair that is not valid hex leaves iVal
                          // at 0 and yields byte 0.
                          iVal = Integer.parseInt(sH3, 16);
                      } catch (Exception ex) {
                          ;
                      }
                      data[0] = (byte) (iVal & 0x000000FF);
                      sReturn = sReturn + EncodingUtils.getString(data, "ISO-8859-1");
                  }
              }
              sInput = sReturn;
          }

          if (1 == iPwdMode)
              sReturn = sInput;
          else    // xor passwords
          {
              passNdx = 0;
              // sPassword must be non-empty when sInput is, since passChars[0] is read before
              // passNdx is ever reduced modulo passLen.
              passLen = sPassword.length();
              // passChars is created inside this call, so the +3 shifts below start over on every
              // call, which lets decrypt rebuild the same key sequence as encrypt.
              passChars = EncodingUtils.getAsciiBytes(sPassword);

              sTextRes = "";
              for (ixx = 0; ixx < sInput.length(); ixx++)
              {
                  // Example with password "AB": input characters 0 to 3 are XORed with 0x41, 0x42,
                  // 0x44, 0x45, because each slot grows by 3 after use, wraps past 0xFF, and
                  // passNdx cycles through the password length.
                  passChr = passChars[passNdx] & 0x000000FF;

                  sH1 = sInput.substring(ixx, ixx + 1);
                  iVal = EncodingUtils.getBytes(sH1, "ISO-8859-1")[0];
                  data[0] = (byte) (iVal ^ passChr);
                  sH2 = EncodingUtils.getString(data, "ISO-8859-1");
                  sTextRes = sTextRes + sH2;

                  // each password char shifts by 3 after use
                  passChars[passNdx] = (byte) ((passChr + 3) & 0x000000FF);

                  passNdx = (passNdx + 1) % passLen;
              }

              sReturn = sTextRes;
          }

          if (0 == iEncrDecr)   // encrypt
          {
              // converts bytes to HEX string (chars)

              sInput = sReturn;

              sTextRes = "";
              String sHxx;
              for (ixx = 0; ixx < sInput.length(); ixx++) {

                  sH1 = sInput.substring(ixx, ixx + 1);
                  // Masked to 0..255 so Integer.toHexString never sees a negative value, which
                  // would give eight digits.
                  iVal = EncodingUtils.getBytes(sH1, "ISO-8859-1")[0] & 0x000000FF;

                  sHxx = Integer.toHexString(iVal);
                  sH3 = sHxx;
                  // Pads single digits, e.g. 10 becomes "a" and then "0a", keeping every byte at
                  // exactly two hex characters for the decoder.
                  if (1 == sH3.length())
                      sH3 = "0" + sHxx;

                  sTextRes = sTextRes + sH3;
              }

              sReturn = sTextRes;
          }
      }
      return sReturn;
  }
}
