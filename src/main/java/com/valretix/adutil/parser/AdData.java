package com.valretix.adutil.parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ADX (house ad) data of one ad type: a list of ads, each with its basic info (icon) and
 * extra info (creative urls).
 */
public class AdData {
    private List<AdInfo> adInfos = new ArrayList<>();

    public void decode(JSONObject json) {
        if (json == null) {
            return;
        }
        adInfos = new ArrayList<>();
        JSONArray array = json.optJSONArray("adInfos");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    AdInfo adInfo = new AdInfo();
                    adInfo.decode(item);
                    adInfos.add(adInfo);
                }
            }
        }
    }

    public List<AdInfo> getAdInfos() {
        return adInfos;
    }

    public static class AdInfo {
        private int pAdType;
        private String pBlockId;
        private BasicInfo basicInfo = new BasicInfo();
        private ExtraInfo extraInfo = new ExtraInfo();

        public void decode(JSONObject json) {
            pAdType = json.optInt("pAdType", 0);
            pBlockId = json.optString("pBlockId");
            basicInfo = new BasicInfo();
            basicInfo.decode(json.optJSONObject("basicInfo"));
            extraInfo = new ExtraInfo();
            extraInfo.decode(json.optJSONObject("extraInfo"));
        }

        /**
         * 1 video, 2 interstitial, 5 native.
         */
        public int getpAdType() {
            return pAdType;
        }

        public String getpBlockId() {
            return pBlockId;
        }

        public BasicInfo getBasicInfo() {
            return basicInfo;
        }

        public ExtraInfo getExtraInfo() {
            return extraInfo;
        }

        @Override
        public String toString() {
            return "AdInfo{pAdType=" + pAdType + ", pBlockId=" + pBlockId + "}";
        }
    }

    public static class BasicInfo {
        private String iconUrl;

        void decode(JSONObject json) {
            if (json == null) {
                return;
            }
            iconUrl = json.optString("iconUrl");
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }

    public static class ExtraInfo {
        private String videoUrl;
        private String htmlUrl;
        private String border;
        private List<String> imgUrls;

        void decode(JSONObject json) {
            if (json == null) {
                return;
            }
            videoUrl = json.optString("videoUrl");
            htmlUrl = json.optString("htmlUrl");
            border = json.optString("border");
            JSONArray array = json.optJSONArray("imgUrls");
            if (array != null) {
                imgUrls = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    String url = array.optString(i);
                    if (url != null && url.length() > 0) {
                        imgUrls.add(url);
                    }
                }
            }
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getHtmlUrl() {
            return htmlUrl;
        }

        public String getBorder() {
            return border;
        }

        /**
         * @return null when the ad has no "imgUrls" array
         */
        public List<String> getImgUrls() {
            return imgUrls;
        }
    }
}
