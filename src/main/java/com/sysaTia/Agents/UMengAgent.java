/*
 * Adapts the Umeng push SDK to the BasePHAgent interface. init registers the device with PushAgent
 * and installs two handlers: one builds notifications, the other routes notification clicks by
 * their custom payload. applicationOnCreate calls init, which assigns pushAgent; the badge, tag,
 * alias and package methods dereference it and so must come after. The click handler stores the
 * raw payload in pendingActions, and onResume forwards it to native code one second later and then
 * clears it. Tag results are never examined.
 */
package com.sysaTia.Agents;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.psoffers.Utils;
import com.sysaTia.BasePHAgent;
import com.sysaTia.PHManagetNative;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UMengAgent extends BasePHAgent {

	private static final String TAG = "UMengAgent";

	private PushAgent pushAgent;

	/**
	 * Only read and written through the accessors below; nothing in this class fills it.
	 */
	private HashMap<String, String> customActionMap;

	/**
	 * Last notification-click payload, written by the click handler and cleared by onResume's
	 * delayed runnable; an empty string means nothing is waiting.
	 */
	private String pendingActions = "";
       
    /**
     * Constructed with the agent, so it posts to the Looper of the constructing thread, where
     * onResume's delayed runnable then runs.
     */
    private Handler handler = new Handler();

	@Override
	public boolean init(Application app) {

		 pushAgent = PushAgent.getInstance(app);

		// The registration result is only logged; the device token is not kept.
		pushAgent.register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String deviceToken) {
				Log.d(TAG, "register  success");
			}

			@Override
			public void onFailure(String s, String s1) {
				Log.d(TAG, "register  onFailure  s = " + s + "   s1 = " + s1);
			}
		});

		// Both handlers are set on pushAgent, so these calls must follow its assignment above.
		customNotificationStyle();

		dealWithCustomAction();

		return true;
	}

	@Override
	public void applicationOnCreate(Application app) {

		init(app);
	}

	@Override
	public void onCreate(Activity activity) {
		PushAgent.getInstance(activity).onAppStart();
        
	}

	@Override
	public void onResume(final Activity activity) {
        
		// Posting only when a payload is waiting avoids empty runnables. The runnable re-checks
		// because an earlier post from another resume may already have forwarded and cleared it.
		if (pendingActions.length() > 0) {

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					Log.d(TAG, " onResume  mActions = " + pendingActions);

					if (pendingActions.length() > 0) {
						PHManagetNative.nativeSetCustomerAction(pendingActions);
					}
					// Clearing after forwarding hands each payload to native code once; later
					// resumes post nothing until a new click arrives.
					pendingActions = "";
				}
			}, 1000);
		}
		
	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {

	}

	@Override
	public void setDisplayNotificationNumber(int number) {

		pushAgent.setDisplayNotificationNumber(number);
	}

	/**
	 * 设置tag
	 * 
	 * @param json
	 *            其中的值作为tag
	 */
	@Override
	public void addTag(HashMap<String, String> json) {

		// A null map yields a null array, which is passed on to the tag manager as is.
		String[] ttags = mapValuesToArray(json);

		pushAgent.getTagManager().add(new TagManager.TCallBack() {

			@Override
			public void onMessage(boolean isSuccess, ITagManager.Result result) {

			}
		}, ttags);

	}

	/**
	 * 删除 设置tag
	 * 
	 * @param json
	 *            其中的值作为tag
	 */
	@Override
	public void removeTag(HashMap<String, String> json) {

		String[] ttags = mapValuesToArray(json);

		pushAgent.getTagManager().delete(new TagManager.TCallBack() {

			@Override
			public void onMessage(boolean isSuccess, ITagManager.Result result) {

			}
		}, ttags);

	}

	/**
	 * 重置 setTag
	 */
	@Override
	public void resetTag() {

		pushAgent.getTagManager().reset(new TagManager.TCallBack() {

			@Override
			public void onMessage(boolean isSuccess, ITagManager.Result result) {

			}
		});

	}

	/**
	 * 设置 alias
	 */
	@Override
	public void addAlias(String alias, int aliasType) {

		// The numeric type becomes a string label, e.g. aliasType 2 gives "ALIAS_2".
		String sType = "ALIAS_" + aliasType;
		pushAgent.addAlias(alias, sType, new UTrack.ICallBack() {
			@Override
			public void onMessage(boolean isSuccess, String message) {

			}
		});
	}

	@Override
	public void setDebugMode(boolean mode) {

	}

	@Override
	public void setPackageName(String packageName) {

		pushAgent.setResourcePackageName(packageName);
	}

	/*
	 * 自定义通知栏样式
	 */
	public void customNotificationStyle() {

		// Chooses a notification layout from the message's builder_id, filling views that are
		// looked up by resource name in the app's own package.
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			/**
			 * 自定义通知栏样式的回调方法
			 */
			public Notification getNotification(Context context, UMessage msg) {

				String pkgName = context.getPackageName();

				Resources resources = context.getResources();

				Bitmap largeIcon = getLargeIcon(context, msg);
				int smallIconId = getSmallIconId(context, msg);

				Notification n = Utils.createNotification(context, msg.title,
						msg.text, msg.ticker, largeIcon, null);
				// A negative id keeps whatever icon createNotification set.
				if (smallIconId >= 0) {
					n.icon = smallIconId;
				}

				RemoteViews contentView = null;
				// Ids 1, 2 and 3 pick custom layouts: 1 and 3 show title, text and a 48dp icon,
				// and 2 shows only the large icon as a banner. Any other id falls to the SDK
				// default.
				switch (msg.builder_id) {
				case 1:
					contentView = new RemoteViews(pkgName, resources
							.getIdentifier("wb_noti_layout_info", "layout",
									pkgName));

					// 设置App名称
					contentView.setTextViewText(resources
							.getIdentifier("noti_app_name", "id", pkgName),
							msg.title);
					// 设置推送文字
					contentView.setTextViewText(resources
							.getIdentifier("noti_app_intro", "id", pkgName),
							msg.text);
					// 这里是缩放大图标尺寸，满足不同机型尺寸。默认是48dp
					Bitmap icon = Utils.scaleBitmap(largeIcon,
							Utils.dpToPx(48f), Utils.dpToPx(48f));
					// 设置图标
					contentView.setImageViewBitmap(resources
							.getIdentifier("noti_icon", "id", pkgName), icon);

					n.contentView = contentView;
					break;
				case 2:
					contentView = new RemoteViews(pkgName, resources
							.getIdentifier("wb_layout_banner", "layout",
									pkgName));

					Bitmap banner = Utils.scaleNotificationBitmap(context,
							largeIcon);
					// 设置banner展示内容
					contentView.setImageViewBitmap(resources
							.getIdentifier("noti_banner", "id", pkgName),
							banner);

					n.contentView = contentView;
					break;
				case 3:
					contentView = new RemoteViews(pkgName, resources
							.getIdentifier("wb_layout_public", "layout",
									pkgName));

					// 设置App名称
					contentView.setTextViewText(resources
							.getIdentifier("wb_app_name", "id", pkgName),
							msg.title);
					// 设置推送文字
					contentView.setTextViewText(resources
							.getIdentifier("wb_introduce", "id", pkgName),
							msg.text);
					// 这里是缩放大图标尺寸，满足不同机型尺寸。默认是48dp
					Bitmap icon2 = Utils.scaleBitmap(largeIcon,
							Utils.dpToPx(48f), Utils.dpToPx(48f));
					// 设置图标
					contentView.setImageViewBitmap(resources
							.getIdentifier("wb_app_icon", "id", pkgName), icon2);

					n.contentView = contentView;
					break;
				// The default case replaces n entirely, so the small-icon override made above does
				// not apply here.
				default:

					// 默认的通知样式
					n = super.getNotification(context, msg);
				}

				return n;
			}
		};
		pushAgent.setMessageHandler(messageHandler);

	}

	/*
	 * 自定义通知打开动作
	 */
	public void dealWithCustomAction() {

		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {

				HashMap<String, String> infoMap = new HashMap<String, String>();

				// Expected as comma-separated key=value pairs, e.g.
				// "package=com.example.game,activity=com.example.game.Main".
				String contents = msg.custom;
				if (contents == null || contents.length() == 0) {
					return;
				}
				// Stored before parsing, so onResume forwards the raw payload even when no key
				// below matches.
				pendingActions = contents;
				Log.d(TAG, " dealWithCustomAction  contents = " + contents);
				String[] actions = contents.split(",");
				for (String action : actions) {
					// Pieces without "=" are skipped; text after a second "=" is dropped
					// ("url=a=b" gives "a"); a repeated key keeps its last value.
					String[] data = action.split("=");
					if (data.length > 1) {
						String key = data[0];
						String value = data[1];
						infoMap.put(key, value);
					}
				}

				String packageName = infoMap.get("package");
				String activeName = infoMap.get("activity");
				String url = infoMap.get("url");

				// Cases are tried in order: activity and url opens an activity in this app with
				// the url extra; package and activity opens another app's activity; activity alone
				// opens it in this app; url alone opens a VIEW intent; otherwise the app is
				// relaunched.
				if (activeName != null && url != null) {

					Intent intent = new Intent();
					// The Context overload resolves the class inside this app's own package.
					intent.setClassName(context, activeName);
					intent.putExtra("custom", contents);
					intent.putExtra("url", url);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					Log.d(TAG, " dealWithCustomAction  activityName  "
							+ activeName + "  url = " + url);

				} else if (packageName != null && activeName != null) {

					Intent intent = new Intent();
					intent.setClassName(packageName, activeName);
					intent.putExtra("custom", contents);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					Log.d(TAG, " dealWithCustomAction  activityName  "
							+ activeName + "  packageName = " + packageName);
					
				} else if(activeName != null){
					
					Intent intent = new Intent();
					intent.setClassName(context, activeName);
					intent.putExtra("custom", contents);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					Log.d(TAG, " dealWithCustomAction  activityName  "
							+ activeName);
					
				}else if (url != null) {

					// 启动网页
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					intent.setData(uri);
					intent.putExtra("custom", contents);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					Log.d(TAG, " dealWithCustomAction  url  " + url);

				}else {

					// Nothing in the payload names a target, so the app's own launcher intent is
					// used.
					Intent intent = context.getPackageManager()
							.getLaunchIntentForPackage(
									context.getPackageName());
					intent.putExtra("custom", contents);

					// RESET_TASK_IF_NEEDED is added only when no running process matches this
					// package.
					if (isActivityRunningProcess(context,
							context.getPackageName())) {

						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} else {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					}

					context.startActivity(intent);
					Log.d(TAG, " dealWithCustomAction    mActions"
							+ pendingActions);
				}

			}

		};
		pushAgent.setNotificationClickHandler(notificationClickHandler);
	}

	/**
	 * Walks the running process list for a name equal to pkgName, skipping names that contain
	 * "system" or "com.android". A package whose name contains either text therefore always yields
	 * false.
	 */
	public static boolean isActivityRunningProcess(Context context,
			String pkgName) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo proc : procList) {
			if (proc.processName.contains("system") == false
					&& proc.processName.contains("com.android") == false) {
				if (proc.processName.equals(pkgName)) {
					return true;
				}
			}
		}
		return false;
	}

	public HashMap<String, String> getCustomActionMap() {
		return customActionMap;
	}

	private void setCustomActionMap(HashMap<String, String> customActionMap) {
		this.customActionMap = customActionMap;
	}

	/**
	 * Collects values in the HashMap's iteration order, which is not insertion order; keys are
	 * discarded. An empty map gives an empty array, and a null map gives null.
	 */
	private String[] mapValuesToArray(HashMap<String, String> json) {
		String[] ttags = null;

		if (json != null) {
			ttags = new String[json.size()];
			int i = 0;
			for (Iterator iterator = json.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator
						.next();
				ttags[i] = entry.getValue();
				i++;
			}
		}

		return ttags;

	}
}
