/*
 * Static helpers read telephony, connectivity, CPU and IP details from Android system services and
 * /proc files, returning plain strings or small integer codes. The subscriber-ID lookups build on
 * each other: getOperatorType and getOperatorTypeAlt first require a READY SIM, then call
 * getSubscriberIdWithFallback, which tries the default TelephonyManager value and then slots 0 and
 * 1 through reflection. getNetworkClass combines the active ConnectivityManager network with
 * getMobileNetworkClass, and getNetworkClassCompat remaps its wifi value. Most public methods
 * catch exceptions and return an empty string or 0 instead of throwing; the static CPU level bytes
 * are only read.
 */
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

public final class PhoneInfoUtil {
	/**
	 * Values returned by getCpuArchLevel: 3, 2 and 1 for ARMv7, ARMv6 and ARMv5 cpuinfo text.
	 * cpuArch holds 0, the same value returned when nothing matches.
	 */
	private static byte cpuArchV7 = 3;
	private static byte cpuArch = 0;
	private static byte cpuArchV6 = 2;
	private static byte cpuArchV5 = 1;
	private static final String TAG = "TelephonyUtil";

	@SuppressWarnings("unused")
	private static String getSubscriberIdRetry(Context context)
    {
      TelephonyManager telephonyManager = 
        (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      String subscriberId = "";

      // Makes up to three passes and stops at the first non-null, non-empty value. After a miss
      // each pass calls getSubscriberId a second time, so the value returned is whatever the last
      // call gave, which may still be null.
      for (int i = 0; i < 3; i++) {
        subscriberId = telephonyManager.getSubscriberId();
        if ((subscriberId != null) && (!subscriberId.equals("")))
          break;
        subscriberId = telephonyManager.getSubscriberId();
      }
      return subscriberId;
    }
    
    /**
     * Tries the default subscriber ID, then slot 0, then slot 1 through getSubscriberIdBySlot. The
     * result can still be null or empty when all three come back blank, so callers must handle
     * both.
     */
    private static String getSubscriberIdWithFallback(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String subscriberId = telephonyManager.getSubscriberId();

        if ((subscriberId != null) && (!subscriberId.equals(""))) {
          return subscriberId;
        }
        subscriberId = getSubscriberIdBySlot(context, 0);
        
        if ((subscriberId == null) || (subscriberId.equals("")))
        	subscriberId = getSubscriberIdBySlot(context, 1);
        
        return subscriberId;
    }
      
    /**
     * Queries only the default TelephonyManager, with no slot fallback. A null is normalized to ""
     * so callers never receive null.
     */
    public static String getSubscriberId(Context context)
    {
      TelephonyManager telephonyManager = (TelephonyManager)context
                .getSystemService(Context.TELEPHONY_SERVICE);
      String subId = telephonyManager.getSubscriberId();
      if (subId == null) {
        subId = "";
      }
      return subId;
    }

    // Dual-SIM lookup through the hidden getSubscriberIdGemini method; slot is 0 or 1.
    private static String getSubscriberIdBySlot(Context context, int slotId) {
    	
    	String subscriberId = null;
		// Any other slot number, or a null context, skips the lookup and returns null.
		if (context != null && slotId >= 0 && slotId <= 1) {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			Method method;
			try {
				method = Class.forName("android.telephony.TelephonyManager")
						.getMethod("getSubscriberIdGemini", int.class);
				
				// On devices without this hidden method the lookup throws NoSuchMethodException.
				// The catch logs it, so the method returns null.
				Object resultObject = method.invoke(telephonyManager, slotId);
				if (resultObject != null)
					subscriberId = resultObject.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return subscriberId;
    }
    
    public static String getImei(Context context)
    {
    	String deviceId;
    	try {
    		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    		deviceId = telephonyManager.getDeviceId();
		} catch (Exception e) {
			// Any failure, such as a security exception, yields a fixed string of fifteen zeros. A
			// null returned by getDeviceId itself is passed back as null.
			deviceId = "000000000000000";
		}
		return   deviceId;
    }

    @SuppressWarnings("unused")
    private static String getSimOperator(Context context)
    {
    	String operator;
    	
    	try {
    		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    		operator = telephonyManager.getSimOperator();
		} catch (Exception e) {
			operator = "";
		}
      return operator;
    }

    @SuppressWarnings("unused")
    private static String getSimOperatorName(Context context)
    {
      String operatorName = "";
      try {
	      TelephonyManager telephonyManager = 
	        (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	      // The name is read only when the SIM is READY; in every other state the empty string is
	      // returned.
	      if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
	        operatorName = telephonyManager.getSimOperatorName();
	      }
	      return operatorName;
      } catch (Exception e) {
		return operatorName;
	}
    }

    public static int getOperatorType(Context context)
    {
      // Codes: 0 when the SIM is not ready or the lookup fails, 1 for prefixes 46000 or 46002, 3
      // for 46001, 2 for 46003, and 99 for anything else. For example, a subscriber ID starting
      // with 46001 gives 3.
      int type = 0;
      try {
	      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	
	      int state = telephonyManager.getSimState();
	      if (state != TelephonyManager.SIM_STATE_READY) {
	        return type;
	      }
	      // Uses the fallback lookup so a device whose default subscriber ID is empty can still be
	      // classified by slot 0 or 1. If all three lookups return null, startsWith throws and the
	      // catch returns the initial 0.
	      String subscriberId = getSubscriberIdWithFallback(context);
	      if ((subscriberId.startsWith("46000")) || (subscriberId.startsWith("46002")))
	        type = 1;
	      else if (subscriberId.startsWith("46001"))
	        type = 3;
	      else if (subscriberId.startsWith("46003"))
	        type = 2;
	      else
	        type = 99;
	
	      return type;
      } catch (Exception e) {
		return type;
	}
    }
    
    /**
     * Same prefix checks as getOperatorType, but 46001 maps to 2, 46003 maps to 3 and unmatched
     * IDs map to 4 instead of 99. A result of 0 still means the SIM is not ready or the lookup
     * failed.
     */
    public static int getOperatorTypeAlt(Context context)
    {
      int type = 0;
      try {
	      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	
	      int state = telephonyManager.getSimState();
	      if (state != TelephonyManager.SIM_STATE_READY) {
	        return type;
	      }
	      String subscriberId = getSubscriberIdWithFallback(context);
	      if ((subscriberId.startsWith("46000")) || (subscriberId.startsWith("46002")))
	        type = 1;
	      else if (subscriberId.startsWith("46001"))
	        type = 2;
	      else if (subscriberId.startsWith("46003"))
	        type = 3;
	      else
	        type = 4;
	
	      return type;
      } catch (Exception e) {
		return type;
	}
    }

    @SuppressWarnings("unused")
    private static byte getCpuArchLevel()
    {
      // Only the first cpuinfo line is checked. ARMv7 is tested first, so a line that mentions
      // several versions resolves to the highest.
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
      String value = null;

      BufferedReader reader = null;
      FileReader fileReader = null;
      try
      {
        // A FileNotFoundException or IOException is only logged and leaves value null, so
        // getCpuArchLevel then returns 0.
        fileReader = new FileReader("/proc/cpuinfo");
        reader = new BufferedReader(fileReader);
        // The split limit of 2 keeps any later colons inside the value. For example, "Processor\t:
        // ARMv7 Processor rev 1" gives "ARMv7 Processor rev 1". A line with no colon followed by
        // whitespace yields one part and leaves value null.
        String[] parts = reader.readLine().split(":\\s+", 2);
        if (parts.length >= 2)
          value = parts[1];
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      finally
      {
        try
        {
          if (reader != null)
            reader.close();
          if (fileReader != null)
            fileReader.close();
        } catch (IOException e) {
          e.printStackTrace(); }
      }

      return value;
    }

    /**
     * Returns 100 for TYPE_WIFI and the class from getMobileNetworkClass for TYPE_MOBILE. A
     * disconnected or other network gives 0.
     */
    public static int getNetworkClass(Context context)
    {
      int networkClass = 0;
      ConnectivityManager connectivityManager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connectivityManager
                .getActiveNetworkInfo();
      if ((networkInfo != null) && (networkInfo.isConnected()))
      {
        int type = networkInfo.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
          networkClass = 100;
        }else if (type == ConnectivityManager.TYPE_MOBILE) {
          int mobileNetwork = getMobileNetworkClass(context);
          // Only classes 2, 3 and 4 are copied. When getMobileNetworkClass returns 0, networkClass
          // stays at 0.
          switch (mobileNetwork) {
          case 2:
            networkClass = 2;
            break;
          case 3:
            networkClass = 3;
            break;
          case 4:
            networkClass = 4;
          }
        }

      }

      return networkClass;
    }
    
    /**
     * Same codes as getNetworkClass except wifi, which becomes 1 instead of 100. The mobile
     * classes 2 to 4 and 0 pass through unchanged.
     */
    public static int getNetworkClassCompat(Context context) {
        int network = getNetworkClass(context);
        if (network == 100)
          network = 1;
        return network;
    }
      
    // 2 = 2G, 3 = 3G, 4 = LTE, 0 = unknown.
    private static int getMobileNetworkClass(Context context)
    {
      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      switch (telephonyManager.getNetworkType()) {
      case TelephonyManager.NETWORK_TYPE_GPRS:
      case TelephonyManager.NETWORK_TYPE_EDGE:
      case TelephonyManager.NETWORK_TYPE_CDMA:
      case TelephonyManager.NETWORK_TYPE_1xRTT:
      case TelephonyManager.NETWORK_TYPE_IDEN:
        return 2;
      case TelephonyManager.NETWORK_TYPE_UMTS:
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
      case TelephonyManager.NETWORK_TYPE_HSDPA:
      case TelephonyManager.NETWORK_TYPE_HSUPA:
      case TelephonyManager.NETWORK_TYPE_HSPA:
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
      case TelephonyManager.NETWORK_TYPE_EHRPD:
      case TelephonyManager.NETWORK_TYPE_HSPAP:
        return 3;
      case TelephonyManager.NETWORK_TYPE_LTE:
        return 4;
      // NETWORK_TYPE_UNKNOWN and any unlisted type fall through to 0.
      case TelephonyManager.NETWORK_TYPE_UNKNOWN:
      }
      return 0;
    }

    public static String getIpAddress(Context context)
    {
	    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	    if (networkInfo == null)
	    	return "";
    	try {
		    WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		    // The wifi address is tried first whenever any network is active, even on mobile data.
		    // Without wifi it formats as 0.0.0.0, and the interfaces are scanned instead.
		    String addr = Formatter.formatIpAddress(
		      wifiManager.getConnectionInfo().getIpAddress());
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
	    // Reached only when interface enumeration throws SocketException, whose catch block is
	    // empty.
	    return "";
    }

    public static String getCellLocationString(Context context)
    {
      String result = "";
      try {
    	  TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		  CellLocation cellLocation = telephonyManager.getCellLocation();
		  if (cellLocation != null) {
			  StringBuilder builder = new StringBuilder();
			  // GSM cells give "cid_lac_0". For example, cid 12345 and lac 678 become
			  // "12345_678_0".
			  if ((cellLocation instanceof GsmCellLocation)) {
				  GsmCellLocation gsmCellLocation = (GsmCellLocation)cellLocation;
				  builder
				    .append(String.valueOf(gsmCellLocation
				    .getCid()) + "_");
				  	builder
				      .append(String.valueOf(gsmCellLocation
				      .getLac()) + "_");
				  	builder.append("0");
				  	} else {
				  		// Other cell types are parsed from toString. The brackets are removed, the
				  		// text is split on commas, and fields 0, 3 and 4 are joined with
				  		// underscores. Fewer than five fields throw
				  		// ArrayIndexOutOfBoundsException, which the outer catch turns into "".
				  		String s = cellLocation.toString().replace(
				  				"[", "").replace(
				  				"]", "");
				  		String[] loc = s.split(",");
				  		builder.append(String.valueOf(loc[0]) + "_");
				  		builder.append(String.valueOf(loc[3]) + "_");
				  		builder.append(loc[4]);
				    }
			  	result = builder.toString();
		  } else {
			  result = "";
	      }
	      	return result;
      	} catch (Exception e) {
      		return "";
		}
    }

    @SuppressWarnings("unused")
    private static Boolean isWifiConnected(Context context)
    {
      return isNetworkConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    @SuppressWarnings("unused")
    private static Boolean isMobileConnected(Context context)
    {
      return isNetworkConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * type is compared with NetworkInfo.getType(). The result is true only when the active
     * network has that type and is connected.
     */
    private static Boolean isNetworkConnected(Context context, int type)
    {
      Boolean connected = false;
      ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      if ((networkInfo != null) && (networkInfo.getType() == type) && 
        (networkInfo.isConnected())) {
        connected = true;
      }

      return connected;
    }

}
