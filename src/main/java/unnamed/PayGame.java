package unnamed;

import game.CMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;

public class PayGame {

    public static String title;
    public static String version;
    public static String vendor;

    public static String[] extraStrings;

    public static String[] encodedValues;
    public static String[] xorKeys;
    public static String[] decodedValues;

    public static String[] prefixes;
    public static String[] contents;
    public static int[] limits;

    public static int[] amounts;
    public static int[] weights;
    public static int[][] counts;
    public static boolean[] enabled;

    public static int[][][] tables;

    public static String[] suffixes;
    public static String[] labels;

    /** 计费点文本，在 formatTexts 中被修改 */
    public static String[] texts;
    public static String[] recommends;

    public static int mode;

    public static final String[] stageNames = {"游戏关卡", "死亡复活"};
    public static final boolean[] enabledFlags = {true, false, false, false, true, true};
    public static String[] replies;
    private static String dataPath = "/bin/l1.bin";
    private static boolean bMarketMode = false;
    private static DeviceInfo deviceInfo;

    public PayGame() {
        //读取设备信息
        deviceInfo = new DeviceInfo(CMIDlet.instance);
        bMarketMode = deviceInfo.getMarketMode() == 1;
        loadData();
        prefixContents();
        loadState();

        formatTexts();
    }

    private void prefixContents() {
        switch (mode) {
            case 0:
                if (!bMarketMode) {
                    for (int i = 0; i < contents.length; i++) {
                        contents[i] = prefixes[0] + deviceInfo.getLeadInfo() + " " + deviceInfo.getSecondInfo() + " " +
                                deviceInfo.getMiddleInfo() + " " + deviceInfo.getFourthInfo() + " " +
                                deviceInfo.getTailInfo() + " " + contents[i];
                        System.out.println("strContents[" + i + "] " + contents[i]);
                    }
                }
                break;
            default:
                for (int i = 0; i < contents.length; i++) {
                    contents[i] = prefixes[0] + contents[i];
                    System.out.println("strContents[" + i + "] " + contents[i]);
                }
        }
    }

    //将texts的内容进行处理
    public static void formatTexts() {
        if (limits[0] <= 0) return;
        for (int i = 0; i < texts.length; i++) {
            if (bMarketMode) {
                //将 texts 中的 'S' 替换为 amounts[i] 的首位数字
                char charS = ("" + amounts[i]).charAt(0);
                texts[i] = texts[i].replace('S', charS);

                int n = 1;
                char charN = ("" + n).charAt(0);
                texts[i] = texts[i].replace('N', '1');
                counts[i][0] = n;

                int p = amounts[i];
                char charP = ("" + p).charAt(0);
                texts[i] = texts[i].replace('P', charP);
                counts[i][1] = p;

                texts[i] += suffixes[0];
                System.out.println("texts[" + i + "]=" + texts[i]);

            } else {
                //将 texts 中的 'S' 替换为 amounts[i] 的首位数字
                char charS = ("" + amounts[i]).charAt(0);
                texts[i] = texts[i].replace('S', charS);

                //计算N 当前金额 / 单次上限
                int n = amounts[i] < limits[0] ? 1 : amounts[i] / limits[0];
                char charN = ("" + n).charAt(0);
                texts[i] = texts[i].replace('N', charN);
                counts[i][0] = n;

                //计算P 单次金额
                int p = amounts[i] < limits[0] ? amounts[i] : limits[0];
                char charP = ("" + p).charAt(0);
                texts[i] = texts[i].replace('P', charP);
                counts[i][1] = p;

                texts[i] += suffixes[0];

                System.out.println("texts[" + i + "]=" + texts[i]);
            }
        }
    }

    private static void loadData() {
        DataInputStream dis = new DataInputStream(dataPath.getClass().getResourceAsStream(dataPath));
        try {
            title = dis.readUTF();
            version = dis.readUTF();
            vendor = dis.readUTF();

            int size = dis.readInt();
            encodedValues = new String[size];
            for (int i = 0; i < size; i++) encodedValues[i] = dis.readUTF();
            size = dis.readInt();
            xorKeys = new String[size];
            decodedValues = new String[size];
            for (int i = 0; i < size; i++) {
                xorKeys[i] = dis.readUTF();
                decodedValues[i] = xorDecode(encodedValues[i], xorKeys[i]);
            }

            size = dis.readInt();
            prefixes = new String[size];
            for (int i = 0; i < size; i++) prefixes[i] = dis.readUTF();
            size = dis.readInt();
            contents = new String[size];
            for (int i = 0; i < size; i++) contents[i] = dis.readUTF();
            size = dis.readInt();
            limits = new int[size];
            for (int i = 0; i < size; i++) limits[i] = dis.readInt();
            size = dis.readInt();
            amounts = new int[size];
            counts = new int[size][2];
            for (int i = 0; i < size; i++) amounts[i] = dis.readInt();
            size = dis.readInt();
            weights = new int[size];
            for (int i = 0; i < size; i++) weights[i] = dis.readInt();
            size = dis.readInt();
            enabled = new boolean[size];
            for (int i = 0; i < size; i++) enabled[i] = dis.readBoolean();
            size = dis.readInt();
            tables = new int[size][][];
            for (int i = 0; i < size; i++) {
                int length = dis.readInt();
                tables[i] = new int[length][];
                for (int j = 0; j < tables[i].length; j++) {
                    tables[i][j] = new int[dis.readInt()];
                    for (int k = 0; k < tables[i][j].length; k++) {
                        tables[i][j][k] = dis.readInt();
                    }
                }
                System.out.println();
            }
            size = dis.readInt();
            suffixes = new String[size];
            for (int i = 0; i < size; i++) suffixes[i] = dis.readUTF();
            size = dis.readInt();
            labels = new String[size];
            for (int i = 0; i < size; i++) labels[i] = dis.readUTF();
            size = dis.readInt();
            texts = new String[size];
            for (int i = 0; i < size; i++) texts[i] = dis.readUTF();
            size = dis.readInt();
            replies = new String[size];
            for (int i = 0; i < size; i++) replies[i] = dis.readUTF();
            size = dis.readInt();
            recommends = new String[size];
            for (int i = 0; i < size; i++) {
                recommends[i] = dis.readUTF();
                System.out.println("strRecommand[" + i + "]=" + recommends[i]);
                if (recommends[i].charAt(0) == '#') recommends[i] = null;
            }
            serviceCode = recommends[4];
            helpUrl = recommends[6];
            contactInfo = recommends[8];
            mode = dis.readInt();
            //未使用的整数
            dis.readInt();
            dis.close();
            dis = null;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private static final String xorDecode(String base, String key) {
        byte[] baseBytes = base.getBytes();
        byte[] keyBytes = key.getBytes();

        for (int i = 0; i < baseBytes.length; i++) {
            for (int j = 0; j < keyBytes.length; j++) {
                baseBytes[i] = (byte) (keyBytes[j] ^ baseBytes[i]);
            }
        }

        return new String(baseBytes);
    }

    /**
     * 将 decodedValues[0] 与重新解码的值比较，出错时返回 false
     */
    public static boolean isCorrect(int index) {
        try {
            switch (mode) {
                case 0:
                    if (passThrough(decodedValues[0], contents[index]).equals(xorDecode(encodedValues[0], xorKeys[0]))) {
                        return true;
                    }
                    return false;
                default:
                    if (passThrough(decodedValues[0], contents[index]).equals(xorDecode(encodedValues[0], xorKeys[0]))) {
                        return true;
                    }
                    return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    //原样返回第一个参数
    private static String passThrough(String target, String command) {
        return target;
    }

    public static void openUrl(int i) {
        try {
            if (recommends[i] != null && !recommends[i].startsWith("#")) {
                ((MIDlet) CMIDlet.instance).platformRequest(recommends[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //------------------- 计费界面 -----------------

    public static short unusedShort = 0;

    private static MessageConnection smsConnection;
    public static MessageConnection sendConnection = null;

    private static final int BTN_OK = 0;
    private static final int BTN_CANCEL = 1;
    private static final int BTN_RETRY = 2;
    private static final int BTN_BACK = 3;

    public static byte feeItem = 0;

    public static String serviceCode = null;
    public static String helpUrl = null;
    public static String contactInfo = null;
    public static String choice = null;
    public static String clue = null;

    public static int menu = 0;

    //buttons
    private static int btnOK = 21;
    private static int btnCancel = 22;

    public static final int STATE_ITEM_EXPLAIN = 0;
    public static final int STATE_PAYING = 1;
    public static final int STATE_ACCOUNT = 2;

    private static final int STATE_ERROR = 3;
    private static final int STATE_FINISH = 4;
    public static int state = 0;
    public static boolean tryagain = true;

    public static String message;

    //显示按钮
    public static boolean hasKey2 = false;
    public static boolean hasKey1 = false;

    //允许启动发送线程
    public static boolean moreSend = true;
    public static int perKey = 0;

    public static boolean PONotAllow = false;
    private static String[] btnText = {"确认", "返回", "重试", "返回"};

    //滚屏
    public static int cancelScrollLen = 0;
    public static int scrollY = 0;

    private static int btnNotAllowColor = 0x00FFFF00;

    private static int lblScrollColor = 0x00FFFF00;

    /* ------------------------ 数据保存 ---------------- */
    /**
     * 记录名字
     */
    private static String STORE_NAME = "SMJ_FEE";

    private static int count = 0;

    public static void saveState() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(STORE_NAME, false);
        } catch (Exception e) {
        }
        //没有的话创建一个
        if (recordStore == null) {
            try {
                recordStore = RecordStore.openRecordStore(STORE_NAME, true);
                recordStore.addRecord(new byte[]{0}, 0, 1);
            } catch (Exception e) {
            }
        }
        try {
    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
    		DataOutputStream dos = new DataOutputStream(bos);

            try {
                //开关依次存储
                for (int i = 0; i < sendedFlags.length; i++) dos.writeBoolean(sendedFlags[i]);
                //sms count
                for (int i = 0; i < sentedCounts.length; i++) dos.writeByte(sentedCounts[i]);
                dos.writeInt(count);
            } catch (IOException e) {
                e.printStackTrace();
            }
            dos.close();
            dos = null;

            byte[] encodedBytes = bos.toByteArray();
            //写入数据
            recordStore.setRecord(1, encodedBytes, 0, encodedBytes.length);
            recordStore.closeRecordStore();
            recordStore = null;
            bos.close();
            bos = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadState() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(STORE_NAME, false);
        } catch (Exception e) {
        }
        if (recordStore == null) {
            return;
        }

        try {
            byte[] decodeBytes = recordStore.getRecord(1);

			//打开数据流
    		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(decodeBytes));
            for (int i = 0; i < sendedFlags.length; i++) sendedFlags[i] = dis.readBoolean();
            //sms count
            for (int i = 0; i < sentedCounts.length; i++) {
                sentedCounts[i] = dis.readByte();
            }
            count = dis.readInt();
            dis.close();
            dis = null;

            recordStore.closeRecordStore();
            recordStore = null;
        } catch (Exception e) {
        }
    }

    public static boolean[] sendedFlags = new boolean[2];
    public static byte[] sentedCounts = new byte[2];

    public static void selectItem(byte itemIndex, boolean keepProgress) {
        feeItem = itemIndex;
        KeyInput.reset();
        KeyInput.holdFrames = 0;
        scrollY = 0;
        moreSend = true;
        PONotAllow = false;
        setPrompt(0, texts[feeItem], true, true);
        if (!enabled[feeItem]) {
            return;
        }
        loadState();
        if (!enabled[feeItem]) {
            return;
        }

        if (keepProgress) {
            GameCore.setGameState(24);
            if (0 == feeItem) return;
        } else {
            sentedCounts[feeItem] = 0;
            GameCore.setGameState(24);
        }
    }

    public static void setPrompt(int state, String message, boolean showSK1, boolean showSK2) {
		PayGame.state = state;
        if (message != null) {
            PayGame.message = null;
            PayGame.message = message;
        }
        PayGame.hasKey2 = showSK1;
        PayGame.hasKey1 = showSK2;
    }

    public static void setKey(int i) {
        perKey = Math.abs(i);
        KeyInput.reset();
    }

    public static void handleKey() {
        if (cancelScrollLen > 0 && scroll(perKey)) {
            return;
        }

        switch (state) {
            //提示
            case STATE_ITEM_EXPLAIN:
                //点击了确定按钮
                if (perKey == btnOK) {
                    setPrompt(STATE_PAYING, "付费中请稍等...", false, false);
                    setKey(0);
                } else if (perKey == btnCancel) {
                    setKey(0);
                    cancelAction();
                }
                break;
            //付款中
            case STATE_PAYING:
                if (moreSend) {
                    moreSend = false;
                    //计数加一，够数后标记为已付费并保存
                    new Thread() {
                        public void run() {
                            sentedCounts[feeItem]++;
                            if (sentedCounts[feeItem] >= counts[feeItem][0]) {
                                if (counts[feeItem][0] == 1) sentedCounts[feeItem] = 0;

                                sendedFlags[feeItem] = true;
                                saveState();
                                setPrompt(STATE_ACCOUNT, replies[feeItem], false, true);
                            } else {
                                setPrompt(STATE_FINISH, "发送成功！", false, true);
                            }
                            saveState();
                        }
                    }.start();
                }
                break;
            case STATE_FINISH:
                if (perKey == btnCancel) {
                    moreSend = true;
                    //退回到计费说明
                    setPrompt(STATE_ITEM_EXPLAIN, texts[feeItem], true, true);
                    setKey(0);
                }
                break;
            case STATE_ACCOUNT:
                if (perKey == btnCancel) {
                    confirmAction();
                    setKey(0);
                }
                break;
            case STATE_ERROR:
                //返回重试
                if (perKey == btnOK) {
                    moreSend = true;
                    setPrompt(STATE_ITEM_EXPLAIN, texts[feeItem], true, true);
                    setKey(0);
                //取消计费点
                } else if (perKey == btnCancel) {
                    moreSend = true;
                    cancelAction();
                    setKey(0);
                }
                break;
        }

    }

    public static void paint(Graphics g, int i, int j) {
        GameCore.drawScene(g);

        Utils.fillTiled(g, 0, 0, 240, 320, 0xAC000000);

        g.setColor(0x00FFFF00);
        g.drawRect(0, 0, 238, 318);

        if (message != null) GraphicsUtil.drawWrappedText(g, message, 0, 5, 5, i - 10, j, Graphics.HCENTER | Graphics.TOP, 62203, -1);

        if (STATE_ERROR == state) {
            if (hasKey2) g.drawString(btnText[BTN_RETRY], 5, j, Graphics.BOTTOM | Graphics.LEFT);
            if (hasKey1) g.drawString(btnText[BTN_BACK], 235, j, Graphics.BOTTOM | Graphics.RIGHT);
        } else {

            //显示计费金额和短信条数
            if (0 == state && counts[feeItem][0] > 0) {
                String text = "已交付金额:" + (sentedCounts[feeItem] * counts[feeItem][1]) + "/" + (counts[feeItem][0] * counts[feeItem][1]) + "元";
                g.drawString(text, 120, 260, Graphics.HCENTER | Graphics.TOP);
                String text1 = "已发送短信:" + sentedCounts[feeItem] + "/" + counts[feeItem][0] + "条";
                g.drawString(text1, 120, 260 + Layout.lineHeight, Graphics.HCENTER | Graphics.TOP);
            }

            if (hasKey2) g.drawString(btnText[BTN_OK], 5, j, Graphics.BOTTOM | Graphics.LEFT);
            if (hasKey1) g.drawString(btnText[BTN_CANCEL], 235, j, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    //按键 1 向下滚动，取消键向上滚动，每次 10 像素
    private static boolean scroll(int i) {
        if (i == 1) {
            scrollY = scrollY + 10 >= 0 ? 0 : scrollY + 10;
            return true;
        } else if (i == btnCancel) {
            scrollY = -scrollY >= cancelScrollLen - 10 ? -cancelScrollLen : scrollY - 10;
            return true;
        }
        return false;
    }

    public static void confirmAction() {
        switch (feeItem) {
            case 0:
                GameCore.setGameState(4);
                break;
            case 1:
                GameCore.player.setActionState(0, -1, true);
                GameCore.player.properties[0] = GameCore.player.properties[1];
                GameCore.player.properties[2] = GameCore.player.properties[3];
                bonusAmount = 200;
                GameCore.setGameState(4);
                break;
        }
        if (GameCore.musicEnabled) BgmPlayer.play(0);
        KeyInput.reset();
    }

    public static void cancelAction() {
        switch (feeItem) {
            case 0:
                GameCore.player.posX = GameCore.player.posX - 12800;
                GameCore.setGameState(4);
                break;
            case 1:
                GameCore.resetGame(true);
				GameCore.setGameState(23);
                break;
        }
        if (GameCore.musicEnabled) BgmPlayer.play(0);
        KeyInput.reset();
    }

    public static int bonusAmount;
}
