package datagen;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes the activation config (/bin/active.bin), the pay screens' data (/bin/l1.bin), the splash images and
 * sound (/bin/logo_*.png, /bin/sp/*), and the music (/bin/*.mid), each in the form its reading code reads:
 * ActivationScreen.loadConfig / loadResources / loadSound, PayGame.loadData, BgmPlayer.FILES.
 */
public class Texts {

    /** The port of the licence server's stand-in (stubs/licence/LicenceServer.DEFAULT_PORT). */
    static final int LICENCE_PORT = 17139;

    public static void write(File binDir) throws Exception {
        File sp = new File(binDir, "sp");
        sp.mkdirs();
        writeActiveConfig(new File(binDir, "active.bin"));
        writePayData(new File(binDir, "l1.bin"));
        writeSplashImages(binDir, sp);
        writeWav(new File(sp, "logo_soud.wav"));
        writeMusic(binDir);
    }

    // ------------------------------------------------------------------ active.bin

    /**
     * ActivationScreen.loadConfig: it first reads three bytes as a byte-order mark (UTF-8's EF BB BF selects
     * UTF-8), then CRLF-ended lines, a [KEY] line followed by its value line. It decodes each line in chunks of
     * 128 bytes, so every line here stays under 128 bytes (a Chinese character is 3 bytes in UTF-8).
     */
    static void writeActiveConfig(File file) throws IOException {
        String[][] entries = {
            {"[GAMENAME]", "勇者传说"},
            {"[VENDOR]", "示例游戏有限公司"},
            {"[PRICE]", "6"},
            {"[BUYOK]", "激活成功！感谢您的购买，祝您游戏愉快。"},
            {"[HADBUY]", "您已购买过本游戏，无需再次付费，祝您游戏愉快。"},
            {"[BUYFAIL]", "激活失败，请检查网络后重试。"},
            {"[MOREURL]", "http://127.0.0.1:" + LICENCE_PORT + "/more"},
            {"[ACTIVEURL]", "http://127.0.0.1:" + LICENCE_PORT + "/activate?game=GM0001"},
            {"[USEAGENT]", "false"},
            {"[BUSINESSFLAG]", "2"},
            {"[STAR]", "4"},
            {"[TBCONFIM]", "true"},
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
        for (String[] entry : entries) {
            for (String line : entry) {
                byte[] bytes = line.getBytes("UTF-8");
                if (bytes.length >= 128) {
                    throw new IllegalStateException("active.bin line too long for loadConfig: " + line);
                }
                out.write(bytes);
                out.write('\r');
                out.write('\n');
            }
        }
        writeFile(file, out.toByteArray());
    }

    // ------------------------------------------------------------------ l1.bin

    /** The values PayGame puts together; stage purchase is fee item 0, revive is fee item 1 (PayGame.stageNames). */
    static final int PER_MESSAGE_LIMIT = 2;          // limits[0]: yuan per message
    static final int[] AMOUNTS = {4, 2};             // amounts[i]: yuan for each pay point

    /**
     * PayGame.loadData, field by field: title, version, vendor; encoded values; their xor keys; prefixes;
     * contents (one SMS content per pay point); limits; amounts; weights; enabled; tables; suffixes; labels;
     * texts (with the S, N, P marks that formatTexts fills: S the amount, N the number of messages, P the
     * amount per message — each replaced by one digit, so the amounts stay single digits); replies;
     * recommends ([4] service code, [6] help, [8] contact; an entry starting with '#' is read as none);
     * mode (0: DeviceInfo's fields go before each content); one unused int.
     */
    static void writePayData(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("勇者传说");
        out.writeUTF("1.0.0");
        out.writeUTF("示例游戏有限公司");

        // the SMS service number, stored xor-encoded (PayGame.xorDecode xors each byte with every key byte)
        String key = "AC";
        String[] plain = {"10660000"};
        out.writeInt(plain.length);
        for (String value : plain) {
            out.writeUTF(xorEncode(value, key));
        }
        out.writeInt(plain.length);
        for (int i = 0; i < plain.length; i++) {
            out.writeUTF(key);
        }

        writeStrings(out, new String[] {"YZ"});                       // prefixes
        writeStrings(out, new String[] {"GK01", "FH01"});             // contents: stage, revive
        writeInts(out, new int[] {PER_MESSAGE_LIMIT});                 // limits
        writeInts(out, AMOUNTS);                                        // amounts
        writeInts(out, new int[] {1, 1});                              // weights
        out.writeInt(2);                                               // enabled
        out.writeBoolean(true);
        out.writeBoolean(true);
        out.writeInt(AMOUNTS.length);                                  // tables: per pay point {amount, messages}
        for (int amount : AMOUNTS) {
            out.writeInt(1);
            out.writeInt(2);
            out.writeInt(amount);
            out.writeInt(amount < PER_MESSAGE_LIMIT ? 1 : amount / PER_MESSAGE_LIMIT);
        }
        writeStrings(out, new String[] {"&客服电话：000-00000000"});   // suffixes
        writeStrings(out, new String[] {"确认", "返回"});              // labels
        writeStrings(out, new String[] {                               // texts
            "游戏关卡&前方的关卡尚未开启。&开启后续全部关卡需支付S元，共发送N条短信，每条P元（不含通信费）。&确认后即可继续前进。",
            "死亡复活&您的角色已经阵亡，是否原地复活？&复活需支付S元，共发送N条短信，每条P元（不含通信费）。&复活后生命和法力全满。",
        });
        writeStrings(out, new String[] {                               // replies
            "关卡开启成功！感谢您的支持，按返回键继续游戏。",
            "复活成功！按返回键继续游戏。",
        });
        writeStrings(out, new String[] {                               // recommends
            "#", "#", "#", "#",
            "10660000",
            "#",
            "http://127.0.0.1:" + LICENCE_PORT + "/help",
            "#",
            "客服电话：000-00000000",
        });
        out.writeInt(0);                                               // mode
        out.writeInt(0);                                               // unused
        out.close();
        writeFile(file, bytes.toByteArray());
    }

    static String xorEncode(String value, String key) throws IOException {
        byte[] data = value.getBytes("US-ASCII");
        byte[] keyBytes = key.getBytes("US-ASCII");
        for (int i = 0; i < data.length; i++) {
            for (byte k : keyBytes) {
                data[i] = (byte) (data[i] ^ k);
            }
            if (data[i] < 32) {
                throw new IllegalStateException("xor key gives a control character");
            }
        }
        return new String(data, "US-ASCII");
    }

    static void writeStrings(DataOutputStream out, String[] values) throws IOException {
        out.writeInt(values.length);
        for (String value : values) {
            out.writeUTF(value);
        }
    }

    static void writeInts(DataOutputStream out, int[] values) throws IOException {
        out.writeInt(values.length);
        for (int value : values) {
            out.writeInt(value);
        }
    }

    // ------------------------------------------------------------------ splash images

    /**
     * Flat colour placeholders, sized for ActivationScreen's drawing on 240x320 (loadResources(false), the
     * 320-high layout: columns at 49/120/190, row offset 58, icon offset 38), and /bin/logo_0..3 for
     * [BUSINESSFLAG] 0 (drawn centred).
     */
    static void writeSplashImages(File binDir, File sp) throws IOException {
        int[] logoColours = {0x2060C0, 0xC04020, 0x808080, 0x20A040};
        for (int i = 0; i < 4; i++) {
            png(new File(binDir, "logo_" + i + ".png"), 160, 80, logoColours[i], -1);
        }
        png(new File(sp, "gameLogo.png"), 200, 90, 0xC08020, 0x603000);     // drawn centred in the top half
        star(new File(sp, "star.png"));                                       // left half full, right half empty
        soundAsk(new File(sp, "soundAsk.png"));                               // bottom band, soft keys yes / no
        png(new File(sp, "bg.png"), 240, 320, 0x101830, -1);                  // full screen, drawn centred
        int[] tileColours = {0xD03030, 0xE0A020, 0x3060D0, 0x30A050, 0x9040C0, 0x20A0A0};
        for (int i = 0; i < 6; i++) {
            // logo2 is also the label beside the stars on the game-logo screen
            png(new File(sp, "logo" + i + ".png"), i == 2 ? 64 : 48, i == 2 ? 24 : 48, tileColours[i], 0xFFFFFF);
        }
        png(new File(sp, "logo51.png"), 48, 30, 0x20A0A0, 0xFFFFFF);         // logo5 squashed, two steps
        png(new File(sp, "logo52.png"), 48, 40, 0x20A0A0, 0xFFFFFF);
        png(new File(sp, "moreGame.png"), 200, 120, 0x304070, 0xA0B0D0);     // the exit screen's more-games page
    }

    static void png(File file, int width, int height, int colour, int border) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(colour));
        g.fillRect(0, 0, width, height);
        if (border >= 0) {
            g.setColor(new Color(border));
            g.drawRect(0, 0, width - 1, height - 1);
        }
        g.dispose();
        writePng(file, image);
    }

    static void star(File file) throws IOException {
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        int[] xs = {10, 13, 20, 14, 16, 10, 4, 6, 0, 7};
        int[] ys = {0, 7, 7, 11, 19, 14, 19, 11, 7, 7};
        g.setColor(new Color(0xFFD020));
        g.fillPolygon(xs, ys, xs.length);
        for (int i = 0; i < xs.length; i++) {
            xs[i] += 20;
        }
        g.setColor(new Color(0x606060));
        g.fillPolygon(xs, ys, xs.length);
        g.dispose();
        writePng(file, image);
    }

    static void soundAsk(File file) throws IOException {
        BufferedImage image = new BufferedImage(240, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x202020));
        g.fillRect(0, 0, 240, 60);
        g.setColor(new Color(0x30C040));         // left soft key: sound on
        g.fillRect(4, 36, 40, 20);
        g.setColor(new Color(0xC03030));         // right soft key: sound off
        g.fillRect(196, 36, 40, 20);
        g.dispose();
        writePng(file, image);
    }

    static void writePng(File file, BufferedImage image) throws IOException {
        if (!ImageIO.write(image, "png", file)) {
            throw new IOException("no PNG writer");
        }
    }

    // ------------------------------------------------------------------ sound

    /** A short beep: RIFF/WAVE, PCM, 8000 Hz, 8-bit unsigned, mono, 0.2 s. */
    static void writeWav(File file) throws IOException {
        int rate = 8000;
        int samples = rate / 5;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write("RIFF".getBytes("US-ASCII"));
        le32(bytes, 36 + samples);
        bytes.write("WAVEfmt ".getBytes("US-ASCII"));
        le32(bytes, 16);
        le16(bytes, 1);          // PCM
        le16(bytes, 1);          // mono
        le32(bytes, rate);
        le32(bytes, rate);       // byte rate
        le16(bytes, 1);          // block align
        le16(bytes, 8);          // bits per sample
        bytes.write("data".getBytes("US-ASCII"));
        le32(bytes, samples);
        for (int i = 0; i < samples; i++) {
            int fade = samples - i < 200 ? (samples - i) * 48 / 200 : 48;
            bytes.write(((i * 880 * 2 / rate) % 2 == 0) ? 128 + fade : 128 - fade);
        }
        writeFile(file, bytes.toByteArray());
    }

    static void le32(OutputStream out, int v) throws IOException {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    static void le16(OutputStream out, int v) throws IOException {
        out.write(v);
        out.write(v >> 8);
    }

    // ------------------------------------------------------------------ music

    /**
     * BgmPlayer.FILES: 0.mid (main menu), 1.mid, 2.mid, 3.mid (maps), last_boss.mid, gameover.mid, endgame.mid.
     * Each a standard MIDI file, format 0, one track: tempo, program, a few notes, end of track.
     */
    static void writeMusic(File binDir) throws IOException {
        writeMidi(new File(binDir, "0.mid"), 0, 120, new int[] {60, 64, 67, 72, 67, 64, 60, 55});
        writeMidi(new File(binDir, "1.mid"), 48, 110, new int[] {57, 60, 64, 62, 60, 57, 55, 57});
        writeMidi(new File(binDir, "2.mid"), 73, 100, new int[] {62, 65, 69, 67, 65, 62, 60, 62});
        writeMidi(new File(binDir, "3.mid"), 71, 96, new int[] {55, 59, 62, 59, 64, 62, 59, 55});
        writeMidi(new File(binDir, "last_boss.mid"), 30, 150, new int[] {40, 40, 43, 40, 46, 45, 43, 41});
        writeMidi(new File(binDir, "gameover.mid"), 19, 70, new int[] {64, 62, 60, 59, 57, 53});
        writeMidi(new File(binDir, "endgame.mid"), 48, 90, new int[] {60, 65, 69, 72, 69, 72, 77, 72});
    }

    static void writeMidi(File file, int program, int bpm, int[] notes) throws IOException {
        int division = 96;
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        int tempo = 60000000 / bpm;
        track.write(new byte[] {0, (byte) 0xFF, 0x51, 3, (byte) (tempo >> 16), (byte) (tempo >> 8), (byte) tempo});
        track.write(new byte[] {0, (byte) 0xC0, (byte) program});
        for (int note : notes) {
            track.write(new byte[] {0, (byte) 0x90, (byte) note, 100});
            writeVarLen(track, division);
            track.write(new byte[] {(byte) 0x80, (byte) note, 0});
        }
        track.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
        byte[] events = track.toByteArray();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("MThd");
        out.writeInt(6);
        out.writeShort(0);       // format 0
        out.writeShort(1);       // one track
        out.writeShort(division);
        out.writeBytes("MTrk");
        out.writeInt(events.length);
        out.write(events);
        out.close();
        writeFile(file, bytes.toByteArray());
    }

    static void writeVarLen(OutputStream out, int value) throws IOException {
        int buffer = value & 0x7F;
        while ((value >>= 7) > 0) {
            buffer = (buffer << 8) | 0x80 | (value & 0x7F);
        }
        while (true) {
            out.write(buffer & 0xFF);
            if ((buffer & 0x80) != 0) {
                buffer >>= 8;
            } else {
                break;
            }
        }
    }

    static void writeFile(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
