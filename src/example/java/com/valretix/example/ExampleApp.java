package com.valretix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.os.Looper;
import android.widget.FrameLayout;

import com.mob4399.adunion.lib.R;
import com.norneVio.ADAgents.Ad4399SplashActivity;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.SplashManager;
import com.sysaTia.Agents.UMengAgent;
import com.sysaTia.PHManagetNative;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.valretix.ValretixBannerAd;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.parser.AdData;
import com.valretix.adx.cache.AdCacheManager;
import com.valretix.adx.config.AdxConfigStrategy;
import com.valretix.core.SdkContext;
import com.valretix.factory.BannerPlatformFactory;
import com.valretix.factory.VideoPlatformFactory;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.video.BaseVideoPlatform;
import com.valretix.core.config.ConfigManager;
import com.valretix.core.cache.ImpressionCache;
import com.valretix.adutil.utils.ResourceLoader;
import com.valretix.adutil.utils.ShortcutUtils;
import com.dataeye.device.SimIdentifiers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import stubserver.StubAdServer;

/** The host app: initialises the SDK, then runs each job and prints its callbacks and results. */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    private String[] blockIds;
    private String shortcutName;
    private Activity activity;
    private StubAdServer server;

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("example.args").split("\n");
        blockIds = args[0].split(",");
        shortcutName = args[2];
        server = new StubAdServer(new File(args[1])).start();
        ConfigManager.setServerUrl(server.getUrl());
        SdkContext.init(RuntimeEnvironment.getApplication(), "appkey1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            banner();
            video();
            adx();
            utilities();
            agent4399();
            push();
        } finally {
            server.stop();
        }
    }

    private static void print(String job, String line) {
        System.out.println("[" + job + "] " + line);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Loads and shows each block of the list in turn. */
    private void banner() throws Exception {
        for (String id : blockIds) {
            banner(id);
        }
        for (String report : server.getReports()) {
            print("banner", "report received by the server: " + report);
        }
    }

    private void banner(String blockId) throws Exception {
        final ValretixBannerAd ad = new ValretixBannerAd(activity, blockId);
        final boolean[] loaded = {false, false};
        ad.loadAd(new ValretixBannerAd.AdLoadListener() {
            @Override
            public void onAdLoaded(String id) {
                print("banner", "onAdLoaded " + id);
                loaded[0] = loaded[1] = true;
            }

            @Override
            public void onAdLoadFailed(String id, int code, String msg) {
                print("banner", "onAdLoadFailed " + id + " " + code + " " + msg);
                loaded[1] = true;
            }
        });
        waitFor(() -> loaded[1]);
        if (!loaded[0]) {
            return;
        }
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        int reports = server.getReports().size();
        ad.show(container, new ValretixBannerAd.AdInteractionListener() {
            @Override
            public void onAdDisplay(String id) {
                print("banner", "onAdDisplay " + id);
            }

            @Override
            public void onAdClicked(String id) {
                print("banner", "onAdClicked " + id);
            }

            @Override
            public void onAdClose(String id) {
                print("banner", "onAdClose " + id);
            }

            @Override
            public void onAdError(String id, int code, String msg) {
                print("banner", "onAdError " + id + " " + code + " " + msg);
            }
        });
        waitFor(() -> server.getReports().size() > reports);
        print("banner", "shown views in the container: " + container.getChildCount());
    }

    /** ADX house ads: syncs the interstitial config, caches its creatives, reads the cache back. */
    private void adx() throws Exception {
        final List<String> finished = new CopyOnWriteArrayList<>();
        AdxConfigStrategy strategy = AdxConfigStrategy.getInstance();
        strategy.syncConfig(1, 2, "appkey1", "adx_inter", "", finished::add);
        waitFor(() -> !finished.isEmpty());
        print("adx", "config synced for " + finished);
        AdData data = strategy.getConfigProcessor(2, "adx_inter").getAdData();
        if (data == null || data.getAdInfos().isEmpty()) {
            print("adx", "no ad in the config");
            return;
        }
        AdData.AdInfo ad = data.getAdInfos().get(0);
        AdData.ExtraInfo extra = ad.getExtraInfo();
        print("adx", "creatives after macros: images " + extra.getImgUrls() + ", html " + extra.getHtmlUrl()
                + ", video " + extra.getVideoUrl());
        final boolean[] done = {false};
        AdCacheManager cache = AdCacheManager.getInstance();
        cache.startDownload(activity, ad, new DownloadListener() {
            @Override
            public void onDownloadStarted() {
                print("adx", "download started");
            }

            @Override
            public void onDownloadProcess(double percent, long sizeByte) {
                print("adx", "download " + (int) percent + "% " + sizeByte + " bytes");
            }

            @Override
            public void onDownloadCompleted() {
                print("adx", "download completed");
                done[0] = true;
            }

            @Override
            public void onDownloadFailed(String failedMsg) {
                print("adx", "download failed: " + failedMsg);
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        print("adx", "cached interstitial ad: " + (cache.getInterstitialAdInfoCache() == ad));
        cache.cleanCache();
        print("adx", "cache cleaned");
    }

    /** The app's ad manager opens and closes a banner, an interstitial and a video; then the splash. */
    private void agent4399() {
        ADManager manager = ADManager.getInstance();
        manager.init(activity, new ADSourceParam("app4399"));
        ADParam[] params = {new ADParam(1, ADParam.TYPE_BANNER, "banner1"),
                new ADParam(2, ADParam.TYPE_INTERSTITIAL, "plaque1"), new ADParam(3, ADParam.TYPE_VIDEO, "video1")};
        for (ADParam param : params) {
            manager.loadAD(param);
            shadowOf(Looper.getMainLooper()).idle();
            manager.openAD(param);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            manager.closeAD(param);
            print("4399", param.getType() + " opened: " + param.getOpenResult() + ", status " + param.getStatus());
        }
        SplashManager.getInstance().setMainActivity(Activity.class);
        Intent it = new Intent(activity, Ad4399SplashActivity.class);
        it.putExtra("code", "splash1");
        it.putExtra("appid", "app4399");
        it.putExtra("adparam", new ADParam(4, ADParam.TYPE_SPLASH, "splash1"));
        Activity splash = Robolectric.buildActivity(Ad4399SplashActivity.class, it).setup().get();
        print("splash", "splash views shown: "
                + ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        print("splash", "handed on to " + (next == null ? null : next.getComponent().getClassName())
                + ", splash finishing: " + splash.isFinishing());
        for (String result : manager.getResults()) {
            print("4399", "manager got: " + result);
        }
    }

    /** The push agent: init, tags, alias, a custom notification and a message's custom actions. */
    private void push() {
        UMengAgent agent = new UMengAgent();
        print("push", "init and register: " + agent.init(RuntimeEnvironment.getApplication()));
        HashMap<String, String> tags = new HashMap<>();
        tags.put("level", "vip");
        agent.addTag(tags);
        agent.addAlias("user1", 1);
        agent.setDisplayNotificationNumber(3);
        PushAgent pushAgent = PushAgent.getInstance(RuntimeEnvironment.getApplication());
        UMessage msg = new UMessage();
        msg.title = "Gift";
        msg.text = "A gift is waiting";
        msg.builder_id = 1;
        msg.custom = "activity=android.app.Activity,gift=100";
        pushAgent.deliver(msg, false);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        print("push", "notifications shown: " + shadowOf(nm).getAllNotifications().size());
        pushAgent.deliver(msg, true);
        agent.onResume(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print("push", "custom actions handed to the host: " + PHManagetNative.getCustomerAction());
    }

    /** An Aliyun video through VideoPlatformFactory, and the networks the factories find usable. */
    private void video() throws Exception {
        print("factories", "usable banner networks: " + BannerPlatformFactory.get().getAdsList());
        VideoPlatformFactory factory = VideoPlatformFactory.getInstance();
        BaseVideoPlatform video = factory.createPlatform("Aliyun-common", "aliyun_app", "video_home", "src1");
        print("factories", "video adapter for Aliyun-common: " + video.getClass().getSimpleName());
        final List<String> events = new CopyOnWriteArrayList<>();
        VideoEventListener listener = new VideoEventListener() {
            @Override
            public void onAdLoaded(String id) {
                events.add("onAdLoaded " + id);
            }

            @Override
            public void onAdLoadFailed(String id, int code, String msg) {
                events.add("onAdLoadFailed " + id + " " + code + " " + msg);
            }

            @Override
            public void onVideoStarted(String id, String platformName) {
                events.add("onVideoStarted " + id + " " + platformName);
            }

            @Override
            public void onVideoClicked(String id) {
                events.add("onVideoClicked " + id);
            }

            @Override
            public void onVideoFinished(String id, boolean isReward) {
                events.add("onVideoFinished " + id + " reward=" + isReward);
            }

            @Override
            public void onVideoPlayFailed(String id, int code, String msg) {
                events.add("onVideoPlayFailed " + id + " " + code + " " + msg);
            }
        };
        video.preload(activity, "aliyun_app", "pos1", null, listener);
        waitFor(() -> !events.isEmpty());
        video.show(activity, "pos1", "video_home");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (String event : events) {
            print("video", event);
        }
    }

    /** The home screen's launcher: keeps the shortcuts that it is asked to install or remove. */
    public static class Launcher extends ContentProvider {
        static final Set<String> titles = ConcurrentHashMap.newKeySet();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (titles.contains(args[0])) {
                cursor.addRow(new Object[]{args[0], "icon"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void installLauncher(Application app) {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.example.launcher.settings";
        provider.readPermission = "com.android.launcher.permission.READ_SETTINGS";
        provider.name = Launcher.class.getName();
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.example.launcher";
        launcher.providers = new ProviderInfo[]{provider};
        shadowOf(app.getPackageManager()).installPackage(launcher);
        Robolectric.setupContentProvider(Launcher.class, provider.authority);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String title = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                if (ShortcutUtils.ACTION_ADD_SHORTCUT.equals(intent.getAction())) {
                    Launcher.titles.add(title);
                } else {
                    Launcher.titles.remove(title);
                }
            }
        }, new IntentFilter(ShortcutUtils.ACTION_ADD_SHORTCUT) {{
            addAction(ShortcutUtils.ACTION_REMOVE_SHORTCUT);
        }});
        shadowOf(app).grantPermissions(provider.readPermission,
                android.Manifest.permission.READ_PHONE_STATE);
    }

    /** Impression counts, the app's local config, a home-screen shortcut and the SIM identifiers. */
    private void utilities() throws Exception {
        String blockId = blockIds[0];
        ImpressionCache impressions = ImpressionCache.get();
        print("utilities", "banner impressions today for " + blockId + ": " + impressions.getBlockShowNum(blockId));
        impressions.savePlatformShowNum(blockId, "Aliyun", impressions.getPlatformShowNum(blockId, "Aliyun") + 1);
        print("utilities", "Aliyun impressions today: " + impressions.getPlatformShowNum(blockId, "Aliyun"));

        // the app's assets, holding the plain local config that the host writes
        File apk = File.createTempFile("assets", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/skynet_config.txt"));
            zip.write(("{\"app_id\":\"appkey1\",\"block_id\":\"" + blockId + "\"}").getBytes("UTF-8"));
        }
        final AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getAbsolutePath());
        Context app = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        ResourceLoader config = ResourceLoader.getDefault(app);
        print("utilities", "local config app_id=" + config.getConfig("app_id") + " block_id="
                + config.getConfig("block_id"));

        installLauncher(RuntimeEnvironment.getApplication());
        Context context = RuntimeEnvironment.getApplication();
        Intent target = new Intent(Intent.ACTION_MAIN).setClassName(context, Activity.class.getName());
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ShortcutUtils.addShortcut(context, target, shortcutName, false, icon);
        shadowOf(Looper.getMainLooper()).idle();
        print("utilities", "shortcut " + shortcutName + " added: " + ShortcutUtils.hasShortcut(context, shortcutName));
        ShortcutUtils.removeShortcut(context, shortcutName, icon, target);
        shadowOf(Looper.getMainLooper()).idle();
        print("utilities", "shortcut " + shortcutName + " after removal: "
                + ShortcutUtils.hasShortcut(context, shortcutName));

        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId(0, "861234567890123");
        shadowOf(phone).setDeviceId(1, "861234567890456");
        shadowOf(phone).setSubscriberId("460001234567890");
        shadowOf(phone).setSimOperator("46000");
        print("utilities", "device ids: " + SimIdentifiers.getDeviceIds(context));
        print("utilities", "Qualcomm dual-SIM ids: " + SimIdentifiers.getQualcommDoubleSimIds(context, 0));
        print("utilities", "subscriber ids: " + SimIdentifiers.getSubscriberIds(context));
        print("utilities", "SIM operator: " + SimIdentifiers.getSimOperator(context)
                + ", locale: " + SimIdentifiers.getLocaleCode(context));
    }
}
