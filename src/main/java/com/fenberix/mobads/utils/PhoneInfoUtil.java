package com.fenberix.mobads.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Static helpers that read telephony, network and CPU details. Most methods swallow failures and
 * return 0 or an empty string instead of throwing.
 */
public final class PhoneInfoUtil {
	private static byte cpuArchV7 = 3;
	private static byte cpuArch = 0;
	private static byte cpuArchV6 = 2;
	private static byte cpuArchV5 = 1;
	private static final String TAG = "TelephonyUtil";

	@SuppressWarnings("unused")
	private static String getSubscriberIdRetry(Context paramContext)
    {
      TelephonyManager localTelephonyManager = 
        (TelephonyManager)paramContext.getSystemService("phone");
      String str = "";

      for (int i = 0; i < 3; i++) {
        str = localTelephonyManager.getSubscriberId();
        if ((str != null) && (!str.equals("")))
          break;
        str = localTelephonyManager.getSubscriberId();
      }
      return str;
    }
    
    /**
     * Tries the default subscriber ID first, then slot 0, then slot 1. The result can still be
     * null when none of them yields a value.
     */
    private static String getSubscriberIdWithFallback(Context paramContext) {
        TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
        String str = (String)localTelephonyManager.getSubscriberId();

        if ((str != null) && (!str.equals(""))) {
          return str;
        }
        str = getSubscriberIdBySlot(paramContext, 0);
        
        if ((str == null) || (str.equals("")))
        	str = getSubscriberIdBySlot(paramContext, 1);
        
        return str;
    }
      
    /**
     * Never returns null. A missing subscriber ID becomes "".
     */
    public static String getSubscriberId2(Context paramContext)
    {
      TelephonyManager localTelephonyManager = (TelephonyManager)paramContext
                .getSystemService("phone");
      String subId = localTelephonyManager.getSubscriberId();
      if (subId == null) {
        subId = "";
      }
      return subId;
    }

    // Dual-SIM lookup through the hidden getSubscriberIdGemini method; slot is 0 or 1.
    private static String getSubscriberIdBySlot(Context context, int slotId) {
    	
    	String subscriberId = null;
		if (context != null && slotId >= 0 && slotId <= 1) {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			Method method;
			try {
				method = Class.forName("android.telephony.TelephonyManager")
						.getMethod("getSubscriberIdGemini", int.class);
				
				// Any failure, including the method not existing on this device, is caught and
				// leaves the result null.
				Object resultObject = method.invoke(telephonyManager, slotId);
				if (resultObject != null)
					subscriberId = resultObject.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return subscriberId;
    }
    
    /**
     * Returns a fixed default string when the lookup throws, so callers always get a non-null
     * value from this path.
     */
    public static String getDeviceId4(Context paramContext)
    {
    	String str;
    	try {
    		TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
    		str = localTelephonyManager.getDeviceId();
		} catch (Exception e) {
			str = "000000000000000";
			new StringBuilder("PhoneInfoUtil：001:").append(e.toString());
		}
		return   str;
    }

    @SuppressWarnings("unused")
    private static String getSimOperator2(Context paramContext)
    {
    	String str;
    	
    	try {
    		TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
    		str = localTelephonyManager.getSimOperator();
		} catch (Exception e) {
			str = "";
			new StringBuilder("PhoneInfoUtil：002:").append(e.toString());
		}
      return str;
    }

    @SuppressWarnings("unused")
    private static String getSimOperatorName(Context paramContext)
    {
      String str = "";
      try {
	      TelephonyManager localTelephonyManager = 
	        (TelephonyManager)paramContext.getSystemService("phone");
	      // 5 == TelephonyManager.SIM_STATE_READY
	      if (localTelephonyManager.getSimState() == 5) {
	        str = localTelephonyManager.getSimOperatorName();
	      }
	      return str;
      } catch (Exception e) {
    	  new StringBuilder("PhoneInfoUtil：003:").append(e.toString());
		return str;
	}
    }

    /**
     * Returns 0 when the SIM is not ready or a lookup throws, 1, 3 or 2 for the listed prefixes,
     * and 99 for any other ID. The numbering differs from getOperatorTypeAlt, so results from the
     * two must not be compared.
     */
    public static int getOperatorType(Context paramContext)
    {
      int i = 0;
      try {
	      TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
	
	      int state = localTelephonyManager.getSimState();
	      if (state != 5) {
	        return i;
	      }
	      // A null ID from every source makes startsWith throw, and the catch then returns 0.
	      String str = getSubscriberIdWithFallback(paramContext);
	      if ((str.startsWith("46000")) || (str.startsWith("46002")))
	        i = 1;
	      else if (str.startsWith("46001"))
	        i = 3;
	      else if (str.startsWith("46003"))
	        i = 2;
	      else
	        i = 99;
	
	      return i;
      } catch (Exception e) {
		return i;
	}
    }
    
    /**
     * Checks the same prefixes as getOperatorType, but 46001 maps to 2, 46003 to 3, and unmatched
     * IDs to 4.
     */
    public static int getOperatorTypeAlt(Context paramContext)
    {
      int i = 0;
      try {
	      TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
	
	      int state = localTelephonyManager.getSimState();
	      if (state != 5) {
	        return i;
	      }
	      String str = getSubscriberIdWithFallback(paramContext);
	      if ((str.startsWith("46000")) || (str.startsWith("46002")))
	        i = 1;
	      else if (str.startsWith("46001"))
	        i = 2;
	      else if (str.startsWith("46003"))
	        i = 3;
	      else
	        i = 4;
	
	      return i;
      } catch (Exception e) {
		return i;
	}
    }

    @SuppressWarnings("unused")
    private static byte getCpuArchLevel()
    {
      // Returns 0 when the first cpuinfo field is missing, empty or names none of the three
      // levels.
      String str = readCpuInfoField();
      if ((str == null) || (str.length() == 0))
        return 0;
      if (str.contains("ARMv7"))
        return cpuArchV7;
      if (str.contains("ARMv6"))
        return cpuArchV6;
      if (str.contains("ARMv5"))
        return cpuArchV5;
      return 0;
    }

    // Returns the value part of the first line of /proc/cpuinfo.
    private static String readCpuInfoField()
    {
      String str1 = null;

      BufferedReader localBufferedReader = null;
      FileReader localFileReader = null;
      try
      {
        localFileReader = new FileReader("/proc/cpuinfo");
        localBufferedReader = new BufferedReader(localFileReader);
        // Splits only on the first colon followed by whitespace. A line without that separator
        // leaves the result null.
        String[] arrayOfString = localBufferedReader.readLine().split(":\\s+", 2);
        if (arrayOfString.length >= 2)
          str1 = arrayOfString[1];
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        localFileNotFoundException.printStackTrace();
      }
      catch (IOException localIOException1)
      {
        localIOException1.printStackTrace();
      }
      finally
      {
        try
        {
          if (localBufferedReader != null)
            localBufferedReader.close();
          if (localFileReader != null)
            localFileReader.close();
        } catch (IOException localIOException4) {
          localIOException4.printStackTrace(); }
      }

      return str1;
    }

    /**
     * Returns 100 for type 1 (the type isWifiConnected checks) and the class from
     * getMobileNetworkClass for type 0. A disconnected or other network gives 0.
     */
    public static int getNetworkClass(Context paramContext)
    {
      int i = 0;
      ConnectivityManager localConnectivityManager = (ConnectivityManager)paramContext
                .getSystemService("connectivity");
      NetworkInfo localNetworkInfo = localConnectivityManager
                .getActiveNetworkInfo();
      if ((localNetworkInfo != null) && (localNetworkInfo.isConnected()))
      {
        int j = localNetworkInfo.getType();
        if (j == 1) {
          i = 100;
        }else if (j == 0) {
          int mobileNetwork = getMobileNetworkClass(paramContext);
          switch (mobileNetwork) {
          case 2:
            i = 2;
            break;
          case 3:
            i = 3;
            break;
          case 4:
            i = 4;
          }
        }

      }

      return i;
    }
    
    /**
     * Same as getNetworkClass, except wifi is reported as 1 instead of 100. Mobile values 2 to 4
     * and 0 pass through unchanged.
     */
    public static int getNetworkClassCompat(Context context) {
        int network = getNetworkClass(context);
        if (network == 100)
          network = 1;
        return network;
    }
      
    // 2 = 2G, 3 = 3G, 4 = LTE, 0 = unknown.
    private static int getMobileNetworkClass(Context paramContext)
    {
      TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
      switch (localTelephonyManager.getNetworkType()) {
      case 1:
      case 2:
      case 4:
      case 7:
      case 11:
        return 2;
      case 3:
      case 5:
      case 6:
      case 8:
      case 9:
      case 10:
      case 12:
      case 14:
      case 15:
        return 3;
      case 13:
        return 4;
      // Type 0 and any unlisted type fall through to 0.
      case 0:
      }
      return 0;
    }

    public static String getIpAddress2(Context paramContext)
    {
	    ConnectivityManager localConnectivityManager = (ConnectivityManager)paramContext.getSystemService("connectivity");
	    NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
	    if (localNetworkInfo == null)
	    	return "";
    	try {
		    WifiManager localWifiManager = (WifiManager)paramContext.getSystemService("wifi");
		    // The wifi address is tried first whenever any network is active, even on mobile data.
		    // Without wifi it formats as 0.0.0.0, and the interfaces are scanned instead.
		    String addr = Formatter.formatIpAddress(
		      localWifiManager.getConnectionInfo().getIpAddress());
		    if ("0.0.0.0".equals(addr))
		    	addr = "";
		
		    if (TextUtils.isEmpty(addr)) {
		      for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		        NetworkInterface intf = en.nextElement();
		        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
		          InetAddress inetAddress = enumIpAddr.nextElement();
		          if ((!inetAddress.isLoopbackAddress()) && (!inetAddress.isLinkLocalAddress()) && (inetAddress.isSiteLocalAddress()) && ((inetAddress instanceof Inet4Address))) {
		            return inetAddress.getHostAddress();
		          }
		        }
		      }
		    }
		    return addr;
		} catch (SocketException ex) {
		} catch (Exception e) {
			return "";
		}
	    // Reached when the scan finds no match or a SocketException is thrown.
	    return "";
    }

    /**
     * The GSM format is "cid_lac_0", for example cid 1234 and lac 56 give "1234_56_0". Other cell
     * types use fields 0, 3 and 4 of their bracket-stripped toString.
     */
    public static String getCellLocationString(Context paramContext)
    {
      String str = "";
      try {
    	  TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
		  CellLocation localCellLocation = localTelephonyManager.getCellLocation();
		  if (localCellLocation != null) {
			  StringBuilder localObject = new StringBuilder();
			  if ((localCellLocation instanceof GsmCellLocation)) {
				  GsmCellLocation localGsmCellLocation = (GsmCellLocation)localCellLocation;
				  ((StringBuilder)localObject)
				    .append(String.valueOf(localGsmCellLocation
				    .getCid()) + "_");
				  	((StringBuilder)localObject)
				      .append(String.valueOf(localGsmCellLocation
				      .getLac()) + "_");
				  	((StringBuilder)localObject).append("0");
				  	} else {
				  		String s = localCellLocation.toString().replace(
				  				"[", "").replace(
				  				"]", "");
				  		// Assumes at least five comma-separated fields. Fewer throws inside the
				  		// try, and the method returns "".
				  		String[] loc = s.split(",");
				  		((StringBuilder)localObject).append(String.valueOf(loc[0]) + "_");
				  		((StringBuilder)localObject).append(String.valueOf(loc[3]) + "_");
				  		((StringBuilder)localObject).append(loc[4]);
				    }
			  	str = ((StringBuilder)localObject).toString();
		  } else {
			  str = "";
	      }
	      	return str;
      	} catch (Exception e) {
      		return "";
		}
    }

    @SuppressWarnings("unused")
    private static Boolean isWifiConnected(Context paramContext)
    {
      return Boolean.valueOf(isNetworkConnected(paramContext, 1));
    }

    @SuppressWarnings("unused")
    private static Boolean isMobileConnected(Context paramContext)
    {
      return Boolean.valueOf(isNetworkConnected(paramContext, 0));
    }

    /**
     * paramInt is compared with NetworkInfo.getType(). The result is true only when the active
     * network has that type and is connected.
     */
    private static Boolean isNetworkConnected(Context paramContext, int paramInt)
    {
      Boolean bool = Boolean.valueOf(false);
      ConnectivityManager localObject = (ConnectivityManager)paramContext.getSystemService("connectivity");
      NetworkInfo localNetworkInfo = localObject.getActiveNetworkInfo();
      if ((localNetworkInfo != null) && (localNetworkInfo.getType() == paramInt) && 
        (localNetworkInfo.isConnected())) {
        bool = Boolean.valueOf(true);
      }

      return bool;
    }

}
