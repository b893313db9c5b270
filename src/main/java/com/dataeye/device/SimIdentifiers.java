/*
 * Collects device IDs and subscriber IDs for every SIM slot it can reach, combining the standard
 * TelephonyManager with vendor-specific dual-SIM APIs reached by reflection. getDeviceIds and
 * getSubscriberIds follow the same path: they query each name in phoneServiceNames, then call four
 * dual-SIM helpers with type 0 (device) or 1 (subscriber). They then filter everything through
 * isValidId and drop duplicates. Each helper catches its own exceptions, logs them through
 * ErrorLogger and returns null, so one missing vendor API never stops the others. getSimOperator
 * and getLocaleCode are independent lookups that share only the phone service access.
 */
package com.dataeye.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SimIdentifiers {

	/**
	 * Service names queried in order by both public collectors; each one whose service is a
	 * TelephonyManager can add one ID to the result.
	 */
	private static String[] phoneServiceNames = new String[] { "phone",
			"phone1", "phone2", "SpreadDoubleSim" };

	/**
	 * Returns true when every character equals the first. For example, "1111111111111" gives true
	 * and "1111111111112" gives false. An empty string also gives true because the loop never
	 * runs, and null gives false.
	 */
	private static Boolean isRepeatedChar(String str) {
		if (str == null) {
			return false;
		}
		int len = str.length();
		boolean result = true;
		char ch = len > 0 ? str.charAt(0) : '0';
		for (int i = 0; i < len; i++) {
			if (ch != str.charAt(i)) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * get device ID
	 * 
	 * @param context
	 * @return put List with device id into List
	 */
	public static List getDeviceIds(Context context) {
		// The map's keys act as a set to remove duplicates. The returned list therefore follows
		// HashMap iteration order, not the order in which IDs were collected.
		Map map = new HashMap();
		List deviceIdsList = new ArrayList();
		List tempList = new ArrayList();
		for (String serviceName : phoneServiceNames) {
			TelephonyManager tm = ServiceLocator.getTelephonyManager(context, serviceName);
			if (null != tm) {
				try {
					String deviceId = tm.getDeviceId();
					// The untrimmed value is stored while the trimmed one is validated, so a value
					// with surrounding spaces and its trimmed form count as different keys in the
					// map below.
					if (deviceId != null && isValidId(deviceId.trim())) {
						tempList.add(deviceId);
					}
				} catch (Exception e) {
					ErrorLogger.log("getDeviceId " + serviceName + " : " + e.getMessage());
				}
			}
		}

		// qualcomm
		List deviceIds = getQualcommDoubleSimIds(context, 0);
		// Each helper returns null when its vendor API is absent or throws, and an empty list when
		// neither slot yields a valid ID, so both cases are skipped here.
		if (null != deviceIds && deviceIds.size() > 0) {
			tempList.addAll(deviceIds);
		}

		// mtk
		deviceIds = getMtkDoubleSimIds(context, 0);
		if (null != deviceIds && deviceIds.size() > 0) {
			tempList.addAll(deviceIds);
		}

		// mtk
		deviceIds = getMtkSecondDoubleSimIds(context, 0);
		if (null != deviceIds && deviceIds.size() > 0) {
			tempList.addAll(deviceIds);
		}

		deviceIds = getAndroidLDoubleSimIds(context, 0);
		if (null != deviceIds && deviceIds.size() > 0) {
			tempList.addAll(deviceIds);
		}

		// Validation runs again over the combined list, so helper results face the same length and
		// repeated-character rules as IDs from the service loop.
		for (int i = 0; i < tempList.size(); i++) {
			String tempStr = (String) tempList.get(i);
			if (tempStr != null && isValidId(tempStr.trim())) {
				map.put(tempStr, "");
			}
		}

		for (Object key : map.keySet()) {
			deviceIdsList.add((String) key);
		}
		return deviceIdsList;
	}

	/**
	 * 高通双卡手机获取 device id
	 * 
	 * @param context
	 * @param type
	 *            0:device,1:scriber
	 * @return
	 */
	public static List getQualcommDoubleSimIds(Context context, int type) {
		try {
			String imei1 = "";
			String imei2 = "";
			// Qualcomm-style dual-SIM access: reflection on MSimTelephonyManager, called for slots
			// 0 and 1. Any failure, such as the class being missing or a slot returning null (trim
			// then throws), is logged and the method returns null.
			Class c = Class.forName("android.telephony.MSimTelephonyManager");
			Object msm = context.getSystemService("phone_msim");

			// When the phone_msim service does not exist, the method returns null without logging
			// anything.
			if (msm == null) {
				return null;
			}
			// Any type other than 0 or 1 leaves both IDs at their initial values, which fail the
			// length check, so the method returns an empty list.
			if (type == 0) {
				Method m = c.getMethod("getDeviceId", int.class);
				imei1 = ((String) m.invoke(msm, 0)).trim();
				imei2 = ((String) m.invoke(msm, 1)).trim();
			} else if (type == 1) {
				Method m = c.getMethod("getSubscriberId", int.class);
				imei1 = ((String) m.invoke(msm, 0)).trim();
				imei2 = ((String) m.invoke(msm, 1)).trim();
			}

			List ids = new ArrayList();
			if (isValidId(imei1)) {
				ids.add(imei1);
			}
			if (isValidId(imei2)) {
				ids.add(imei2);
			}
			return ids;
		} catch (Exception e) {
			ErrorLogger.log("getQualcommDoubleSimNumber : " + e.getMessage());
		}
		return null;
	}

	private static TelephonyManager getTelephonyManager(Context context,
			String name) {
		if (context == null) {
			return null;
		}
		Object service = context.getSystemService(name);
		if (service instanceof TelephonyManager) {
			return (TelephonyManager) service;
		}
		return null;
	}

	/**
	 * 验证返回的设备ID是否有效
	 */
	private static Boolean isValidId(String str) {
		if (str == null) {
			return false;
		}
		int length = str.length();
		// The length is measured on the string as passed and must be 11 to 19, while the
		// repeated-character test uses the trimmed string. For example, "123456789012345" (15
		// characters) passes, "000000000000000" fails as repeated, and strings of 10 or 20
		// characters fail.
		if (length > 10 && length < 20 && !isRepeatedChar(str.trim())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * get scriber ID
	 * 
	 * @param context
	 * @return put List with scriber id into List
	 */
	public static List getSubscriberIds(Context context) {

		// Mirrors getDeviceIds step for step, but reads subscriber IDs and calls each helper with
		// type 1.
		Map map = new HashMap();
		List sriberIdsList = new ArrayList();
		List tempList = new ArrayList();
		for (String serviceName : phoneServiceNames) {
			TelephonyManager tm = ServiceLocator.getTelephonyManager(context, serviceName);
			if (null != tm) {
				try {
					String subscriberId = tm.getSubscriberId();
					if (subscriberId != null && isValidId(subscriberId.trim())) {
						tempList.add(subscriberId);
					}
				} catch (Exception e) {
					ErrorLogger.log("getSubscriberId " + serviceName + " : " + e.getMessage());
				}
			}
		}

		// qualcomm
		List sublscriberIds = getQualcommDoubleSimIds(context, 1);
		if (null != sublscriberIds && sublscriberIds.size() > 0) {
			tempList.addAll(sublscriberIds);
		}

		// mtk
		sublscriberIds = getMtkDoubleSimIds(context, 1);
		if (null != sublscriberIds && sublscriberIds.size() > 0) {
			tempList.addAll(sublscriberIds);
		}

		// mtk
		sublscriberIds = getMtkSecondDoubleSimIds(context, 1);
		if (null != sublscriberIds && sublscriberIds.size() > 0) {
			tempList.addAll(sublscriberIds);
		}

		sublscriberIds = getAndroidLDoubleSimIds(context, 1);
		if (null != sublscriberIds && sublscriberIds.size() > 0) {
			tempList.addAll(sublscriberIds);
		}

		for (int i = 0; i < tempList.size(); i++) {
			String tempStr = (String) tempList.get(i);
			if (tempStr != null && isValidId(tempStr.trim())) {
				map.put(tempStr, "");
			}
		}

		for (Object key : map.keySet()) {
			sriberIdsList.add((String) key);
		}
		return sriberIdsList;
	}

	/**
	 * 联发科双卡手机获取SIM卡的ID
	 * 
	 * @param context
	 * @param type
	 *            0:device,1:scriber
	 * @return
	 */
	private static List getMtkDoubleSimIds(Context context, int type) {
		try {
			String imei1 = "";
			String imei2 = "";
			TelephonyManager tm = getPhoneManager(context);
			if (tm == null) {
				return null;
			}
			int gemini_sim1;
			int gemini_sim2;
			// If the Phone class is missing, the outer catch makes the method return null. If only
			// the GEMINI constants are missing, the inner catch falls back to slots 0 and 1.
			Class phoneClass = Class
					.forName("com.android.internal.telephony.Phone");
			try {
				Field field = phoneClass.getField("GEMINI_SIM_1");
				field.setAccessible(true);
				gemini_sim1 = ((Integer) field.get(null)).intValue();

				field = phoneClass.getField("GEMINI_SIM_2");
				field.setAccessible(true);
				gemini_sim2 = ((Integer) field.get(null)).intValue();
			} catch (Exception ex) {
				gemini_sim1 = 0;
				gemini_sim2 = 1;
			}

			// For a type other than 0 or 1, no method name is set, so the reflective lookup below
			// throws and the method returns null.
			String methodName = "";
			if (type == 0) {
				methodName = "getDeviceIdGemini";
			} else if (type == 1) {
				methodName = "getSubscriberIdGemini";
			}

			// getDeclaredMethod finds only methods declared on TelephonyManager itself. A slot
			// that returns null makes trim throw, which is caught below.
			Method m = TelephonyManager.class.getDeclaredMethod(methodName,
					int.class);
			imei1 = ((String) m.invoke(tm, gemini_sim1)).trim();
			imei2 = ((String) m.invoke(tm, gemini_sim2)).trim();

			List ids = new ArrayList();
			if (isValidId(imei1)) {
				ids.add(imei1);
			}
			if (isValidId(imei2)) {
				ids.add(imei2);
			}
			return ids;
		} catch (Exception e) {
			ErrorLogger.log("getMtkDoubleSimNumber : " + e.getMessage());
		}
		return null;
	}

	public static String getSimOperator(Context context) {
		TelephonyManager tm = getPhoneManager(context);
		// With no context or no phone service the method returns an empty string; otherwise it
		// returns whatever TelephonyManager reports.
		if (tm == null) {
			return "";
		}
		return tm.getSimOperator();
	}

	/**
	 * 联发科双卡手机获取SIM卡的ID,方式二
	 * 
	 * @param context
	 * @param type
	 *            0:device,1:scriber
	 * @return
	 */

	private static List getMtkSecondDoubleSimIds(Context context, int type) {
		try {
			String imei1 = "";
			String imei2 = "";
			TelephonyManager tm = getPhoneManager(context);
			if (tm == null) {
				return null;
			}
			int gemini_sim1;
			int gemini_sim2;
			Class phoneClass = Class
					.forName("com.android.internal.telephony.Phone");
			try {
				Field field = phoneClass.getField("GEMINI_SIM_1");
				field.setAccessible(true);
				gemini_sim1 = ((Integer) field.get(null)).intValue();

				field = phoneClass.getField("GEMINI_SIM_2");
				field.setAccessible(true);
				gemini_sim2 = ((Integer) field.get(null)).intValue();
			} catch (Exception ex) {
				gemini_sim1 = 0;
				gemini_sim2 = 1;
			}

			// getDefault(int) is invoked on the existing manager to get one manager per slot. A
			// null per-slot manager or a null ID throws, and the method then returns null.
			Method m = TelephonyManager.class.getMethod("getDefault",
					int.class);
			TelephonyManager tm1 = (TelephonyManager) m.invoke(tm, gemini_sim1);
			TelephonyManager tm2 = (TelephonyManager) m.invoke(tm, gemini_sim2);
			if (type == 0) {
				imei1 = tm1.getDeviceId().trim();
				imei2 = tm2.getDeviceId().trim();
			} else if (type == 1) {
				imei1 = tm1.getSubscriberId().trim();
				imei2 = tm2.getSubscriberId().trim();
			}

			List ids = new ArrayList();
			if (isValidId(imei1)) {
				ids.add(imei1);
			}
			if (isValidId(imei2)) {
				ids.add(imei2);
			}
			return ids;

		} catch (Exception e) {
			ErrorLogger.log("getMtkSecondDoubleSimNumber : " + e.getMessage());
		}
		return null;
	}

	public static String getLocaleCode(Context context) {
		// Requires a non-null context. The method returns the lowercased country code, except for
		// the language overrides below.
		Locale locale = context.getResources().getConfiguration().locale;

		String country = locale.getCountry().toLowerCase();
		String lang = locale.getLanguage().toLowerCase();
		// Worked cases: zh_CN gives "zh-cn", pt_BR gives "pt-br", en_GB gives "en", zh_HK gives
		// "hk" and fr_FR gives "fr". A locale with no country and a language outside these rules
		// gives an empty string.
		if ("zh".equals(lang)) {
			if ("cn".equals(country))
				country = "zh-cn";
			else if ("tw".equals(country))
				country = "zh-tw";
		} else if ("pt".equals(lang)) {
			if ("br".equals(country))
				country = "pt-br";
			else if ("pt".equals(country))
				country = "pt-pt";
		} else if ("en".equals(lang)) {
			country = "en";
		}
		return country;
	}

	private static List getAndroidLDoubleSimIds(Context context, int type) {
		try {
			String imei1 = "";
			String imei2 = "";
			TelephonyManager tm = getPhoneManager(context);
			if (tm == null) {
				return null;
			}
			int sim1;
			int sim2;

			// Same slot lookup as the MTK helpers, but using PhoneConstants.SIM_ID_1 and SIM_ID_2,
			// with 0 and 1 as fallbacks.
			Class phoneClass = Class
					.forName("com.android.internal.telephony.PhoneConstants");
			try {
				Field field = phoneClass.getField("SIM_ID_1");
				field.setAccessible(true);
				sim1 = ((Integer) field.get(null)).intValue();

				field = phoneClass.getField("SIM_ID_2");
				field.setAccessible(true);
				sim2 = ((Integer) field.get(null)).intValue();
			} catch (Exception e) {
				sim1 = 0;
				sim2 = 1;
			}

			if (type == 0) {

				Method m = TelephonyManager.class.getDeclaredMethod(
						"getDeviceId", int.class);
				imei1 = (String) m.invoke(tm, sim1);
				// isEmpty is called before trim, so a null result from the reflective call throws
				// here, and the whole method logs and returns null.
				if (!imei1.isEmpty()) {
					imei1 = imei1.trim();
				}
				imei2 = (String) m.invoke(tm, sim2);
				if (!imei2.isEmpty()) {
					imei2 = imei2.trim();
				}
			} else if (type == 1) {
				Method m = TelephonyManager.class.getDeclaredMethod(
						"getSubscriberId", int.class);
				imei1 = (String) m.invoke(tm, sim1);
				if (!imei1.isEmpty()) {
					imei1 = imei1.trim();
				}
				imei2 = (String) m.invoke(tm, sim2);
				if (!imei2.isEmpty()) {
					imei2 = imei2.trim();
				}
			}

			List ids = new ArrayList();
			if (isValidId(imei1)) {
				ids.add(imei1);
			}
			if (isValidId(imei2)) {
				ids.add(imei2);
			}
			return ids;
		} catch (Exception e) {
			ErrorLogger.log("getAndroidLDoubleSimNumber : " + e.getMessage());
		}
		return null;
	}

	private static TelephonyManager getPhoneManager(Context context) {
		if (context == null) {
			return null;
		}
		// Shared by the dual-SIM helpers and getSimOperator. Only the "phone" service is
		// consulted, and any non-TelephonyManager result counts as absent.
		Object service = context.getSystemService("phone");
		if (service instanceof TelephonyManager) {
			return (TelephonyManager) service;
		}
		return null;
	}

}
