package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * DeviceInfo — 计费短信前缀信息：渠道、游戏编号与版本取自 MIDlet 描述文件（JAD）属性，
 * 机型与语言取自设备系统属性。PayGame 把它们按顺序放在每条短信内容之前。
 */
public class DeviceInfo {
    private int marketMode;
    private String leadInfo;
    private String secondInfo;
    private String middleInfo;
    private String fourthInfo;
    private String tailInfo;

    public DeviceInfo(MIDlet midlet) {
        String mode = appProperty(midlet, "Market-Mode");
        try {
            marketMode = Integer.parseInt(mode.trim());
        } catch (Exception e) {
            marketMode = 0;
        }
        leadInfo   = appProperty(midlet, "Channel-Id");
        secondInfo = appProperty(midlet, "Game-Id");
        middleInfo = appProperty(midlet, "MIDlet-Version");
        fourthInfo = systemProperty("microedition.platform");
        tailInfo   = systemProperty("microedition.locale");
    }

    private static String appProperty(MIDlet midlet, String key) {
        String value = midlet == null ? null : midlet.getAppProperty(key);
        return value == null ? "" : value.trim().replace(' ', '_');
    }

    private static String systemProperty(String key) {
        String value = System.getProperty(key);
        return value == null ? "" : value.trim().replace(' ', '_');
    }

    /** 1 表示市场模式（短信条数固定为 1） */
    public int getMarketMode() {
        return marketMode;
    }

    /** 渠道号（JAD: Channel-Id） */
    public String getLeadInfo() {
        return leadInfo;
    }

    /** 游戏编号（JAD: Game-Id） */
    public String getSecondInfo() {
        return secondInfo;
    }

    /** 版本（JAD: MIDlet-Version） */
    public String getMiddleInfo() {
        return middleInfo;
    }

    /** 机型（microedition.platform） */
    public String getFourthInfo() {
        return fourthInfo;
    }

    /** 语言（microedition.locale） */
    public String getTailInfo() {
        return tailInfo;
    }
}
