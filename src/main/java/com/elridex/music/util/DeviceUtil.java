/*
 * Gathers identifiers and properties of the device and the installed package into static fields of
 * RequestParm, copies them as name/value pairs into RequestManager.nameValuePairs, and builds
 * ContextApplication.deviceInfo. initDevice drives the sequence in a set order. initGuid must run
 * after initDidInfo because it derives the GUID from the IMEI and IMSI. addDeviceParm must run
 * after all of them because it reads each field at the moment it is called. The GUID is kept in a
 * file named info under ContextApplication.DIR_CACHE, so a device lacking IMEI or IMSI reuses its
 * stored random value on later runs.
 */
package com.elridex.music.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.elridex.music.activity.ContextApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.message.BasicNameValuePair;

/**
 * 设备信息工具类
 */
public class DeviceUtil {
	/**
	 * Source of every system service, resource and package lookup made by the instance methods.
	 */
	private Context context;

	//构造函数
	public DeviceUtil(Context context) {
		this.context = context;
	}

	//获取设备信息
	public void initDevice() {
		//渠道号
		getCid();
		//设备分辨率
		getDisplayDpi();
		//版本号
		getPackageInfo();
		//通过手机获取到的设备信息
		initDidInfo();
		//设备CPU信息
		getCpuInfo();
		//是否越狱
		isRooted();

		// Stores the Wi-Fi MAC in RequestParm.mac; it must stay before the deviceInfo line below,
		// which concatenates it.
		getMacAddress();
		//生成GUID
		initGuid();

		// Reads every RequestParm field filled by the calls above, so it has to come after them;
		// the identifier string built next also depends on imei, imsi, cpuid, mac and fac being
		// set first.
		addDeviceParm();
		//唯一标识
		ContextApplication.deviceInfo = RequestParm.imei + "|" + RequestParm.imsi + "|" + RequestParm.cpuid
				+ RequestParm.mac + "|" + RequestParm.fac;

	}

	// 通过TelephonyManager类来获取设备的基本信息
	private void initDidInfo() {
		// The telephony getters can return null, for example with no SIM present; those nulls pass
		// into the request pairs and send initGuid into its fallback branch.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		RequestParm.imsi = tm.getSubscriberId(); // 用户国际移动用户码
		RequestParm.plf = "android"; // 操作系统
		RequestParm.tel = tm.getLine1Number(); // 手机号码
		RequestParm.sim = tm.getSimSerialNumber();//SIM卡的序列号                                      
		RequestParm.imei = tm.getDeviceId(); // 国际移动设备标识
		RequestParm.dev = Build.BRAND; // 设备品牌 
		RequestParm.rel = Build.VERSION.RELEASE; // 安卓版本
		RequestParm.mod = Build.MODEL; // 手机型号
		RequestParm.sdk = Build.VERSION.SDK;// sdk版本
		// Null when no network is active, or when the active one is neither Wi-Fi nor mobile.
		RequestParm.nettype = getWorkNetType();// 网络类型
		RequestParm.fac = Build.MANUFACTURER;// 设备制造商
		RequestParm.cputype = Build.HARDWARE; // CPU类型
		getLocalMacAddress();
	}

	// 获取渠道ID
	void getCid() {		
		// Gets an empty string when the manifest lookup fails.
		RequestParm.channel_id =  getMetaValue();

	}
	
	//读取AndroidManifest.xml中的工作渠道号
	public String getMetaValue() {
		String metaValue = "";
		try {
			PackageManager packageManager = context.getApplicationContext().getPackageManager();			
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
		    // Reads the integer meta-data entry named kmusic. A missing key makes getInt return 0,
		    // so the channel becomes "0". If metaData itself is absent, the exception is caught
		    // and "" is returned.
		    int channelID1 =   applicationInfo.metaData.getInt("kmusic");
		    metaValue = String.valueOf(channelID1);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return metaValue;
	}

	// 获取设备CPU信息
	void getCpuInfo() {
		Process pp = null;
		BufferedReader input = null;
		try {
			// Runs cat as a child process and scans each line of its output.
			pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			input = new BufferedReader(ir);
			String temp;
			while ((temp = input.readLine()) != null) {
				// For a line like "Processor : ARMv7 rev 2", the colon is searched after the
				// 9-character keyword and the trimmed remainder becomes RequestParm.cpu. A later
				// matching line overwrites an earlier one. If no colon follows, indexOf gives -1
				// and the whole trimmed line is stored.
				int index = temp.indexOf("Processor");
				if (index > -1) {
					int ipos = temp.indexOf(":", index + 9);
					RequestParm.cpu = temp.substring(ipos + 1).trim();
				}
				// Same scan for Serial, skipping its 6 characters before the colon. When no line
				// matches, the field keeps its previous value.
				int index2 = temp.indexOf("Serial");
				if (index2 > -1) {
					int ipos = temp.indexOf(":", index2 + 6);
					RequestParm.cpuid = temp.substring(ipos + 1).trim();
				}
			}
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// destroy ends the child process whether or not reading succeeded.
			if (pp != null) {
				pp.destroy();
			}
		}
	}

	// 获取网络连接类型
	public String getWorkNetType() {
		String nettype = null;
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = conMan.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			int activeNetMask = activeNetInfo.getType();
			if (activeNetMask == ConnectivityManager.TYPE_WIFI) {
				nettype = "wifi";
			} else if (activeNetMask == ConnectivityManager.TYPE_MOBILE) {
				// Mobile connections are reported by their radio subtype rather than as "mobile".
				nettype = getSIMType();
			}
		}
		return nettype;

	}

	// 返回GSM子类型
	public String getSIMType() {
		String networkProviderName = "";
		TelephonyManager mTSM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Known subtypes map to short lowercase names. Any other value is returned as its number,
		// e.g. LTE gives "13".
		int networkType = mTSM.getNetworkType();
		if (networkType == TelephonyManager.NETWORK_TYPE_UMTS) {
			networkProviderName = "umts";
		} else if (networkType == TelephonyManager.NETWORK_TYPE_GPRS) {
			networkProviderName = "gprs";
		} else if (networkType == TelephonyManager.NETWORK_TYPE_EVDO_A) {
			networkProviderName = "evdoA";
		} else if (networkType == TelephonyManager.NETWORK_TYPE_CDMA) {
			networkProviderName = "cdma";
		} else if (networkType == TelephonyManager.NETWORK_TYPE_EDGE) {
			networkProviderName = "edge";
		} else if (networkType == TelephonyManager.NETWORK_TYPE_EVDO_0) {
			networkProviderName = "evdo0";
		} else if (networkType == TelephonyManager.NETWORK_TYPE_HSDPA) {
			networkProviderName = "hsdpa";
		} else if (networkType == TelephonyManager.NETWORK_TYPE_HSUPA) {
			networkProviderName = "hsupa";
		} else if (networkType == TelephonyManager.NETWORK_TYPE_HSPA) {
			networkProviderName = "hspa";
		} else if (networkType == TelephonyManager.NETWORK_TYPE_1xRTT) {
			networkProviderName = "1xrtt";
		} else {
			networkProviderName = String.valueOf(networkType);
		}
		return networkProviderName;
	}

	//通过密度生成字符串
	String getDensityType(float density) {
		String densityString;
		// Buckets by densityDpi: up to 120 gives ldpi, 121–160 mdpi, 161–240 hdpi, and anything
		// above, such as 320 or 480, xhdpi.
		if (density <= 120) {
			densityString = "ldpi";
		} else if (density <= 160) {
			densityString = "mdpi";
		} else if (density <= 240) {
			densityString = "hdpi";
		} else {
			densityString = "xhdpi";
		}
		return densityString;
	}

	// 获取设备分辨率
	void getDisplayDpi() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		RequestParm.dpi = getDensityType(dm.densityDpi);
	}

	// 获取包信息
	void getPackageInfo() {
		PackageInfo pi;
		try {
			// Flags 0 asks for the basic fields only. versionCode is stored as text, e.g. 12
			// becomes "12". If the package is not found, the three fields keep their previous
			// values.
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			RequestParm.cver = String.valueOf(pi.versionCode);
			RequestParm.cvername = pi.versionName;
			RequestParm.pname = pi.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	// 判断手机是否root
	void isRooted() {
		try {
			// Sets "1" when an su binary exists at either of the two checked paths, otherwise "0".
			// Any exception during the check also counts as "0".
			if ((new File("/system/bin/su")).exists()) {
				RequestParm.root = "1";
			} else if ((new File("/system/xbin/su")).exists()) {
				RequestParm.root = "1";
			} else {
				RequestParm.root = "0";
			}
		} catch (Exception e) {
			RequestParm.root = "0";
		}
	}
	
	/**
	 * 获取本机mac地址
	 */
	public String getLocalMacAddress() {
		// Returns the Wi-Fi MAC without storing it; getMacAddress below stores the same value in
		// RequestParm.mac.
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	

	void getMacAddress(){
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		RequestParm.mac = info.getMacAddress();
	}

	void addDeviceParm() {
		// Pairs are added in this order. loc is not assigned anywhere in this class, so it carries
		// whatever RequestParm.loc already holds.
		RequestManager.nameValuePairs.add(new BasicNameValuePair("pname", RequestParm.pname));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("cver", RequestParm.cver));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("channel_id", RequestParm.channel_id));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("cpuid", RequestParm.cpuid));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("imsi", RequestParm.imsi));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("imei", RequestParm.imei));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("tel", RequestParm.tel));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("sim", RequestParm.sim));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("dpi", RequestParm.dpi));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("dev", RequestParm.dev));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("mod", RequestParm.mod));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("cpu", RequestParm.cpu));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("cputype", RequestParm.cputype));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("fac", RequestParm.fac));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("sdk", RequestParm.sdk));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("rel", RequestParm.rel));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("nettype", RequestParm.nettype));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("plf", RequestParm.plf));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("root", RequestParm.root));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("mac", RequestParm.mac));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("loc", RequestParm.loc));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("guid", RequestParm.guid));
	}

	/**
	 * 初始化GUID guid=MD5(imei|imsi)
	 */
	private void initGuid() {

		// Three outcomes. With both IMEI and IMSI non-empty, the GUID is the MD5 of "imei|imsi"
		// and the file is rewritten whenever it differs. Otherwise a non-empty value from the file
		// is reused. Failing that, a new random value is hashed and saved.
		String guidValue = "";
		if (RequestParm.imei == null || "".equals(RequestParm.imei) || RequestParm.imsi == null
				|| "".equals(RequestParm.imsi)) {
			String key = getGuidInfo();
			if (key == null || "".equals(key)) {
				// 如果imei和imsi为空并且配置文件中的guid又没有，那么通过随机数生成guid，并更新配置文件
				int factor1 = (int) (Math.random() * 10000);
				// The hash source is the current millis plus two zero-padded random numbers, e.g.
				// 1234 becomes "01234" and 5678 becomes "005678", so repeated runs without a
				// stored file produce different GUIDs.
				String strNumber1 = String.format("%05d", factor1);
				int factor2 = (int) (Math.random() * 100000);
				String strNumber2 = String.format("%06d", factor2);
				long currentTime = System.currentTimeMillis();
				String src = currentTime + strNumber1 + strNumber2;
				guidValue = Md5Util.getMD5Str(src);
				updateGuidInfo(guidValue);
			} else {
				guidValue = key;
			}

		} else {
			String src = RequestParm.imei + "|" + RequestParm.imsi;
			guidValue = Md5Util.getMD5Str(src);
			String key = getGuidInfo();
			// getGuidInfo strips line breaks, so the single line written by updateGuidInfo
			// compares equal to the freshly computed hash.
			if (key == null || !guidValue.equals(key)) {
				// 如果配置文件中的guid与通过imei和imsi的md5生成的guid不一致，那么更新配置文件
				updateGuidInfo(guidValue);
			}

		}
		RequestParm.guid = guidValue;
	}

	public String getGuidInfo() {
		// Concatenates all lines without separators. A missing or unreadable file is caught and
		// yields an empty string, which initGuid treats as no stored GUID.
		String str = "";
		StringBuilder stringBuilder = new StringBuilder();
		try {
			File file = new File(ContextApplication.DIR_CACHE + "info");
			InputStream inputStream = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
			String inputString = null;
			while ((inputString = reader.readLine()) != null) {
				stringBuilder.append(inputString);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		str = stringBuilder.toString();
		return str;
	}

	public void updateGuidInfo(String strInfo) {
		// Opens without append, so the file is overwritten with one line. Encoding or
		// missing-directory failures are only printed, so the GUID still works for this run but is
		// not kept for the next.
		File file = new File(ContextApplication.DIR_CACHE + "info");
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8")));
			pw.println(strInfo);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
	
	/**
	 * 判断网络连接是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Becomes true once any network reports CONNECTED; the remaining iterations cannot reset
		// it. It stays false when the connectivity service or its list is null.
		boolean CONNECTIVITY = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {

			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						CONNECTIVITY = true;
					}
				}
			}
		}
		return CONNECTIVITY;
	}
	

}
