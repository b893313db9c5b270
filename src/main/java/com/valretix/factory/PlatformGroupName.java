package com.valretix.factory;

/**
 * Splits a platform group name such as "GDT-1" into the network name ("GDT") and its level (1).
 * Only a trailing "-digits" part is taken as the level, so a name like "Aliyun-common" stays whole
 * and gets level 0.
 */
public class PlatformGroupName {

    private String platformName;

    private int level;

    public PlatformGroupName(String groupName) {
        platformName = groupName;
        level = 0;
        int index = groupName.lastIndexOf('-');
        if (index > 0 && index < groupName.length() - 1) {
            String suffix = groupName.substring(index + 1);
            boolean isNumber = true;
            for (int i = 0; i < suffix.length(); i++) {
                if (!Character.isDigit(suffix.charAt(i))) {
                    isNumber = false;
                    break;
                }
            }
            if (isNumber) {
                try {
                    level = Integer.parseInt(suffix);
                    platformName = groupName.substring(0, index);
                } catch (NumberFormatException ignored) {
                    // 超出 int 范围时保留完整名称
                }
            }
        }
    }

    public String getPlatformName() {
        return platformName;
    }

    public int getLevel() {
        return level;
    }
}
