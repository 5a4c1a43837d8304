/*
 * Holds one shared request template describing the app, device, network and location, and fills in
 * the ad slot per request. init stores the context and app id and rebuilds the whole template. It
 * must run before getMobAdsReqParams, which otherwise meets a null template; AdHttpManager calls
 * init before every request. getMobAdsReqParams updates that same object in place and returns it.
 */
package com.fenberix.mobads.libs;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.fenberix.mobads.protocols.MobadsRequest;
import com.fenberix.mobads.protocols.bd.AdSlot;
import com.fenberix.mobads.protocols.bd.App;
import com.fenberix.mobads.protocols.bd.Device;
import com.fenberix.mobads.protocols.bd.Network;
import com.fenberix.mobads.protocols.bd.Size;
import com.fenberix.mobads.protocols.bd.Udid;
import com.fenberix.mobads.protocols.bd.Version;
import com.fenberix.mobads.utils.DeviceInfo;
import com.fenberix.mobads.utils.LocationUtils;
import com.fenberix.mobads.utils.Md5Utils;
import com.fenberix.mobads.utils.PhoneInfoUtil;
import com.fenberix.mobads.utils.ScreenUtils;
import com.fenberix.mobads.utils.UuidUtil;
import com.fenberix.mobads.utils.WifiInfoUtil;

import java.util.UUID;

public class FenberixMobsAdsInit {
	private static byte[] syncKey = new byte[0];
	private  MobadsRequest req;
	private  Context context;
	private static FenberixMobsAdsInit instance ;
	private String appid;
	private FenberixMobsAdsInit(){
	}
	public static FenberixMobsAdsInit getInstance(){
		// syncKey guards lazy creation so concurrent first calls share one instance.
		synchronized (syncKey) {
			if(instance ==null){
				instance = new FenberixMobsAdsInit();
			}
		}
		return instance;
	}
	public void init(Context context,String appid){
		// Each call replaces the stored context and app id, so the most recent caller's values
		// feed the rebuilt template.
		this.context = context;
		this.appid = appid;
		initParams();
	}
	private void initParams(){
		req = new MobadsRequest();
		req.setSdk_id("YOUR_SDK_ID");
		req.setSdk_v(100);
		// 32 hex characters from a random UUID with its dashes removed.
		req.setTransaction_id(UUID.randomUUID().toString().replaceAll("-", "").trim());
		req.setUser_id(UuidUtil.getOrCreateUuid(context));
		App app = new App();
		app.setAppid(appid);
		app.setApp_version(DeviceInfo.getAppVersion(context));
		app.setChannel_id("0000");
		req.setApp(app);
		Udid udid = new Udid();
		udid.setIdfa("");
		udid.setImei(PhoneInfoUtil.getImei(context));
		udid.setImei_md5(Md5Utils.md5StringHex(PhoneInfoUtil.getImei(context)));
		udid.setMac(WifiInfoUtil.getMacAddress(context));
		udid.setAndroid_id(DeviceInfo.getDeviceId(context));
		Device device = new Device();
		int layout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;		
		// Screen size classes large and above report device type 2; smaller ones report 1.
		device.setDeviceType( layout >= Configuration.SCREENLAYOUT_SIZE_LARGE? 2:1);
		device.setOsType(1);
		// A release such as 4.4.2 yields Version(4,4,2), and 11 yields Version(11,0). A
		// non-numeric part makes parseInt throw out of init.
		String[] strArray = Build.VERSION.RELEASE.split("\\."); 
		int major = Integer.parseInt(strArray[0]);
		// 版本号可能只有主版本号（如 "11"）
		int minor = strArray.length > 1 ? Integer.parseInt(strArray[1]) : 0;
		Version version = null;
		// More than three parts leave the version null.
		if(strArray.length<=2){
			version = new Version(major,minor);
		}else if(strArray.length==3){
			int patch = Integer.parseInt(strArray[2]);
			version = new Version(major, minor, patch);
		}
		device.setOsVersion(version );
		device.setVendor(Build.MANUFACTURER);
		device.setModel(Build.MODEL);
		device.setUdid(udid);
		Size screenSize = new Size();
		Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenSize.setWidth(defaultDisplay.getWidth());
		screenSize.setHeight(defaultDisplay.getHeight());
		device.setScreenSize(screenSize);
		req.setDevice(device);
		Network network = new Network();
		network.setIpv4(PhoneInfoUtil.getIpAddress(context));
		network.setConnection_type(PhoneInfoUtil.getNetworkClass(context));
		network.setOperator_type(PhoneInfoUtil.getOperatorType(context));
		network.setCellular_id(PhoneInfoUtil.getCellLocationString(context));
		network.setWifi_aps(WifiInfoUtil.getNearbyWifiAps(context));
		req.setNetwork(network);
		req.setGps(LocationUtils.getLocation(context));
		req.setCpAppId(appid);
		// Placeholder slot with an empty id; getMobAdsReqParams replaces it for every request.
		req.setAdslot(new AdSlot("",new Size(680,480)));
	}
	public  MobadsRequest getMobAdsReqParams(String requestid, int w, int h,int requestType){
		// A zero width or height falls back to 680 by 480, so (1080,0) becomes (680,480). This
		// matters only with custom sizes enabled; otherwise every slot is 960 by 640.
		if(w==0||h==0){
			w = 680;
			h = 480;
		}
		req.setRequestType(requestType);
		if(ScreenUtils.isCustomSizeEnabled(context)){
			req.setAdslot(new AdSlot(requestid,new Size(w, h)));
		}else{
			req.setAdslot(new AdSlot(requestid,new Size(960,640)));
		}
		
		return req;
	}
}
