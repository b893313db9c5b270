package com.valretix.adutil.parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The third-party blocks behind one of our blocks: a priority list (Prior strategy) and a
 * rate list (Normal strategy).
 */
public class ThirdPartyBlockInfo {
    private String blockId;
    private List<PriorBlockConfig> prioritConfig;
    private List<BlockConfig> configs;

    public void decode(JSONObject json) {
        if (json == null) {
            return;
        }
        blockId = json.optString("blockId");

        JSONArray priorArray = json.optJSONArray("prioritConfig");
        if (priorArray != null) {
            prioritConfig = new ArrayList<>();
            for (int i = 0; i < priorArray.length(); i++) {
                JSONObject item = priorArray.optJSONObject(i);
                if (item != null) {
                    PriorBlockConfig config = new PriorBlockConfig();
                    config.decode(item);
                    prioritConfig.add(config);
                }
            }
        }

        JSONArray configArray = json.optJSONArray("configs");
        if (configArray != null) {
            configs = new ArrayList<>();
            for (int i = 0; i < configArray.length(); i++) {
                JSONObject item = configArray.optJSONObject(i);
                if (item != null) {
                    BlockConfig config = new BlockConfig();
                    config.decode(item);
                    configs.add(config);
                }
            }
        }
    }

    public String getBlockId() {
        return blockId;
    }

    /**
     * @return null when the config has no "prioritConfig" array
     */
    public List<PriorBlockConfig> getPrioritConfig() {
        return prioritConfig;
    }

    /**
     * @return null when the config has no "configs" array
     */
    public List<BlockConfig> getConfigs() {
        return configs;
    }

    public static class PriorBlockConfig {
        private String thirdPartyName;
        private String thirdPartyBlockId;
        private int showNumber;
        private int index;

        public void decode(JSONObject json) {
            thirdPartyName = json.optString("thirdPartyName");
            thirdPartyBlockId = json.optString("thirdPartyBlockId");
            showNumber = json.optInt("showNumber", 0);
            index = json.optInt("index", -1);
        }

        public String getThirdPartyName() {
            return thirdPartyName;
        }

        public String getThirdPartyBlockId() {
            return thirdPartyBlockId;
        }

        public int getShowNumber() {
            return showNumber;
        }

        public int getIndex() {
            return index;
        }
    }

    public static class BlockConfig {
        private String thirdPartyName;
        private String thirdBlockId;
        private double rate;
        private int showNumber;

        public void decode(JSONObject json) {
            thirdPartyName = json.optString("thirdPartyName");
            thirdBlockId = json.optString("thirdBlockId");
            rate = json.optDouble("rate", 0);
            showNumber = json.optInt("showNumber", 0);
        }

        public String getThirdPartyName() {
            return thirdPartyName;
        }

        public String getThirdBlockId() {
            return thirdBlockId;
        }

        public double getRate() {
            return rate;
        }

        public int getShowNumber() {
            return showNumber;
        }
    }
}
