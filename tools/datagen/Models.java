package datagen;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Writes the models and the UI form: /bin/actors.bin (every world model, Resources loads it), /bin/uires.bin (the
 * UI model that Layout draws its panels and highlights with) and /bin/uiform.bin (Layout.loadResource).
 * Formats: see ModelData and Part (models, parts) and Layout.loadResource (form). Placeholder art: flat colour,
 * one colour per kind; the UI's labels are drawn in when the machine has a font for them.
 */
public class Models {
    /** Model index in /bin/actors.bin = Resources.animations index (classAnim, itemIconId, pointerId, publicAnim*). */
    public static final int HERO0 = 0, HERO1 = 1, WOLF = 2, BEAR = 3, BAT = 4, BALL = 5, SHOT = 6, NUMBERS = 7,
            COIN = 8, ITEMS = 9, CHEST = 10, CRATE = 11, CRUMBLE = 12, PLATFORM = 13, SWITCH = 14, SPARK = 15, NPC = 16,
            POINTER = 17;
    public static final int MODEL_COUNT = 18;
    /** Hit bits of a striking step: hit stop 2, target action 0 (hurt, for hero and enemies), push 2 px, damage +3. */
    public static final int HIT = 2 | 0 << 4 | 2 << 8 | 3 << 12;

    public static void write(File binDir) throws Exception {
        binDir.mkdirs();
        writeActors(new File(binDir, "actors.bin"));
        writeUi(binDir);
        writeRoleImages(binDir);
    }

    /**
     * The role screen's confirmation (CraftScreen.paintRoleSelect): bk1 a 40x30 corner ornament drawn in the four
     * corners, bk2 a 120x4 line drawn twice (mirrored) along the bottom edge (below the soft keys' words), bk3 a 120x24 banner drawn twice above
     * y 54 behind the chosen role's name, q and n the soft keys' words (confirm at the bottom left, back at the right).
     */
    static void writeRoleImages(File binDir) throws Exception {
        BufferedImage corner = box(40, 30, 0, 0);
        Graphics2D g = corner.createGraphics();
        g.setColor(new Color(TITLE, true));
        g.fillRect(0, 0, 40, 6);
        g.fillRect(0, 0, 6, 30);
        g.setColor(new Color(TAB_FOCUS, true));
        g.fillRect(2, 2, 30, 2);
        g.fillRect(2, 2, 2, 22);
        g.dispose();
        ImageIO.write(corner, "png", new File(binDir, "bk1.png"));
        ImageIO.write(box(120, 4, TITLE, PANEL), "png", new File(binDir, "bk2.png"));
        ImageIO.write(box(120, 24, 0xC0203040, PANEL), "png", new File(binDir, "bk3.png"));
        ImageIO.write(label(box(36, 18, BUTTON, 0xFF90D090), "\u786e\u5b9a", TEXT, false), "png", new File(binDir, "q.png"));
        ImageIO.write(label(box(36, 18, BUTTON, 0xFF90D090), "\u8fd4\u56de", TEXT, false), "png", new File(binDir, "n.png"));
    }

    // ------------------------------------------------------------------ parts

    /** An image bank being drawn: regions packed on shelves of a 256-wide sheet. */
    public static class Sheet {
        final List<int[]> regions = new ArrayList<int[]>();
        final List<BufferedImage> images = new ArrayList<BufferedImage>();
        final List<int[]> points = new ArrayList<int[]>();
        final Map<String, Integer> byKey = new HashMap<String, Integer>();

        /** Adds an image as a region (the same key twice gives the same region). */
        public int add(String key, BufferedImage image) {
            if (key != null && byKey.containsKey(key)) {
                return byKey.get(key);
            }
            images.add(image);
            regions.add(new int[] {0, 0, image.getWidth(), image.getHeight()});
            if (key != null) {
                byKey.put(key, regions.size() - 1);
            }
            return regions.size() - 1;
        }

        /** Packs the regions and returns the Part block. */
        public byte[] toPart() throws Exception {
            int x = 0, y = 0, rowH = 0, width = 256;
            for (int i = 0; i < images.size(); i++) {
                BufferedImage im = images.get(i);
                if (x + im.getWidth() > width) {
                    x = 0;
                    y += rowH;
                    rowH = 0;
                }
                regions.get(i)[0] = x;
                regions.get(i)[1] = y;
                x += im.getWidth();
                rowH = Math.max(rowH, im.getHeight());
            }
            BufferedImage sheet = new BufferedImage(width, Math.max(1, y + rowH), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = sheet.createGraphics();
            for (int i = 0; i < images.size(); i++) {
                g.drawImage(images.get(i), regions.get(i)[0], regions.get(i)[1], null);
            }
            g.dispose();
            int[] flat = new int[regions.size() * 4];
            for (int i = 0; i < regions.size(); i++) {
                System.arraycopy(regions.get(i), 0, flat, i * 4, 4);
            }
            return partBlock(sheet, flat, new int[0]);
        }
    }

    /** A Part block (see Part): regions as x, y, w, h quadruples, attach points as x, y pairs, then the PNG. */
    public static byte[] partBlock(BufferedImage image, int[] regions, int[] points) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(regions.length / 4);
        for (int v : regions) {
            out.writeShort(v);
        }
        out.writeByte(points.length / 2);
        for (int v : points) {
            out.writeShort(v);
        }
        out.writeInt(png.size());
        png.writeTo(out);
        out.flush();
        return bytes.toByteArray();
    }

    /** A tile bank for the level file: the image cut into tileW x tileH frames, row by row (Part.drawFrame). */
    public static byte[] tileBank(BufferedImage image, int tileW, int tileH) throws Exception {
        int cols = image.getWidth() / tileW, rows = image.getHeight() / tileH;
        int[] regions = new int[cols * rows * 4];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int i = (r * cols + c) * 4;
                regions[i] = c * tileW;
                regions[i + 1] = r * tileH;
                regions[i + 2] = tileW;
                regions[i + 3] = tileH;
            }
        }
        return partBlock(image, regions, new int[0]);
    }

    static BufferedImage box(int w, int h, int fill, int border) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics();
        if (fill != 0) {
            g.setColor(new Color(fill, true));
            g.fillRect(0, 0, w, h);
        }
        if (border != 0) {
            g.setColor(new Color(border, true));
            g.drawRect(0, 0, w - 1, h - 1);
            if (fill == 0 && w > 3 && h > 3) {
                g.drawRect(1, 1, w - 3, h - 3);
            }
        }
        g.dispose();
        return im;
    }

    static Font font(int size) {
        for (String name : new String[] {"Droid Sans Fallback", "Noto Sans CJK SC", "WenQuanYi Zen Hei", "SimSun", "Dialog"}) {
            Font f = new Font(name, Font.BOLD, size);
            if (f.canDisplayUpTo("\u72b6\u6001") == -1) {
                return f;
            }
        }
        return new Font("Dialog", Font.BOLD, size);
    }

    /** Writes a label into an image, centred (vertical: one character a line). */
    static BufferedImage label(BufferedImage im, String text, int color, boolean vertical) {
        if (text == null) {
            return im;
        }
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        Font f = font(12);
        if (f.canDisplayUpTo(text) != -1) {
            f = new Font("Dialog", Font.BOLD, 12);
        }
        g.setFont(f);
        FontMetrics fm = g.getFontMetrics();
        g.setColor(new Color(color, true));
        if (vertical) {
            int lineH = fm.getAscent() + 1;
            int y = (im.getHeight() - lineH * text.length()) / 2 + fm.getAscent();
            for (int i = 0; i < text.length(); i++) {
                String c = text.substring(i, i + 1);
                g.drawString(c, (im.getWidth() - fm.stringWidth(c)) / 2, y + i * lineH);
            }
        } else {
            g.drawString(text, (im.getWidth() - fm.stringWidth(text)) / 2, (im.getHeight() - fm.getHeight()) / 2 + fm.getAscent());
        }
        g.dispose();
        return im;
    }

    // ------------------------------------------------------------------ models

    /** A model being built (one part slot, drawn from one sheet). */
    public static class Model {
        final int part;
        final List<int[]> frameModules = new ArrayList<int[]>();   // per frame: region, dx, dy, transform, ...
        final List<int[]> frameBoxes = new ArrayList<int[]>();     // per frame: body box, attack box
        final List<short[]> bodyBoxes = new ArrayList<short[]>();
        final List<short[]> attackBoxes = new ArrayList<short[]>();
        final List<int[]> actions = new ArrayList<int[]>();        // per action: frame, duration, hit bits, ...
        final List<byte[]> velocities = new ArrayList<byte[]>();

        Model(int part) {
            this.part = part;
            attackBox(0, 0, 0, 0);
        }

        int bodyBox(int l, int t, int r, int b) {
            bodyBoxes.add(new short[] {(short) l, (short) t, (short) r, (short) b});
            return bodyBoxes.size() - 1;
        }

        int attackBox(int l, int t, int r, int b) {
            attackBoxes.add(new short[] {(short) l, (short) t, (short) r, (short) b});
            return attackBoxes.size() - 1;
        }

        /** A frame: modules as region, dx, dy, transform quadruples. */
        int frame(int body, int attack, int... modules) {
            frameModules.add(modules);
            frameBoxes.add(new int[] {body, attack});
            return frameModules.size() - 1;
        }

        /** An action: steps as frame, duration, hit bits triples; velocity bytes velX, velY, accelX, accelY. */
        int action(byte[] velocity, int... steps) {
            actions.add(steps);
            velocities.add(velocity == null ? new byte[4] : velocity);
            return actions.size() - 1;
        }

        byte[] block() throws Exception {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            int actionCount = actions.size();
            short[] lengths = new short[actionCount], offsets = new short[actionCount];
            List<Integer> seq = new ArrayList<Integer>();
            for (int a = 0; a < actionCount; a++) {
                int[] steps = actions.get(a);
                lengths[a] = (short) (steps.length / 3);
                offsets[a] = (short) seq.size();
                for (int s = 0; s < steps.length; s += 3) {
                    seq.add((steps[s] & 0x3FF) | (steps[s + 1] & 0x1F) << 10);
                    seq.add(steps[s + 2] & 0xFFFF);
                }
            }
            shorts(out, lengths);
            shorts(out, offsets);
            out.writeShort(seq.size());
            for (int v : seq) {
                out.writeShort(v);
            }
            int frameCount = frameModules.size();
            short[] counts = new short[frameCount], starts = new short[frameCount];
            List<Integer> data = new ArrayList<Integer>();
            int regionCount = 0;
            for (int i = 0; i < frameCount; i++) {
                int[] modules = frameModules.get(i);
                counts[i] = (short) (modules.length / 4);
                starts[i] = (short) data.size();
                for (int k = 0; k < modules.length; k += 4) {
                    data.add((modules[k + 3] & 7) << 28 | (modules[k] & 0x3FF) << 18 | (modules[k + 1] & 0x1FF) << 9 | (modules[k + 2] & 0x1FF));
                    regionCount = Math.max(regionCount, modules[k] + 1);
                }
            }
            shorts(out, counts);
            shorts(out, starts);
            out.writeShort(data.size());
            for (int v : data) {
                out.writeInt(v);
            }
            out.writeShort(regionCount);                 // moduleRefs: part slot 0, region r
            for (int r = 0; r < regionCount; r++) {
                out.writeInt(r);
            }
            out.writeShort(frameCount * 2);              // poseIndexTable
            for (int[] b : frameBoxes) {
                out.writeByte(b[0]);
                out.writeByte(b[1]);
            }
            boxes(out, bodyBoxes);
            boxes(out, attackBoxes);
            out.writeShort(actionCount * 5);             // byteData, one record of five per action
            for (byte[] v : velocities) {
                out.write(v, 0, 4);
                out.writeByte(0);
            }
            short[] records = new short[actionCount];
            for (int a = 0; a < actionCount; a++) {
                records[a] = (short) a;
            }
            shorts(out, records);
            shorts(out, new short[] {(short) part});    // defaultParts
            shorts(out, new short[0]);                   // no alternatives
            out.flush();
            return bytes.toByteArray();
        }
    }

    static void shorts(DataOutputStream out, short[] v) throws Exception {
        out.writeShort(v.length);
        for (short s : v) {
            out.writeShort(s);
        }
    }

    static void boxes(DataOutputStream out, List<short[]> list) throws Exception {
        out.writeShort(list.size() * 4);
        for (short[] b : list) {
            for (short s : b) {
                out.writeShort(s);
            }
        }
    }

    /** A model file: models, then parts (see ModelData). */
    static void writeModelFile(File file, List<Model> models, List<byte[]> parts) throws Exception {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeShort(models.size());
        for (Model m : models) {
            byte[] block = m.block();
            out.writeInt(block.length);
            out.write(block);
        }
        out.writeShort(parts.size());
        for (byte[] p : parts) {
            out.writeInt(p.length);
            out.write(p);
        }
        out.close();
    }

    // ------------------------------------------------------------------ actors.bin

    static final int IDLE = 0, WALK = 1, ATTACK = 2, HURT = 3, DEAD = 4, SHOOT = 5;

    /**
     * A figure of w x h standing on its origin (feet at 0, centre at x 0), facing right: idle and walk bob,
     * attacks swing a bar in front (the attack box), hurt turns pale, death lies down.
     */
    static Model figure(int part, Sheet sheet, int w, int h, int color, int[] kinds) {
        Model m = new Model(part);
        int dark = darker(color);
        int body = sheet.add(null, box(w, h, color, dark));
        int bob = sheet.add(null, box(w, h - 2, color, dark));
        int pale = sheet.add(null, box(w, h, 0xFFF0F0F0, color));
        int eye = sheet.add(null, box(4, 4, 0xFF101010, 0));
        int bar = sheet.add(null, box(w / 2 + 10, 6, 0xFFFFE040, 0xFFC08000));
        int lying = sheet.add(null, box(h, w / 2, dark, color));
        int bodyBox = m.bodyBox(-w / 2, -h, w / 2, 0);
        int strike = m.attackBox(w / 2 - 4, -h * 3 / 4, w + 10, -h / 4);
        int eyeX = w / 2 - 7, eyeY = -h + 5;
        int fIdle = m.frame(bodyBox, 0, body, -w / 2, -h, 0, eye, eyeX, eyeY, 0);
        int fBob = m.frame(bodyBox, 0, bob, -w / 2, -h + 2, 0, eye, eyeX, eyeY + 2, 0);
        int fWind = m.frame(bodyBox, 0, bar, -w / 2 - w / 2 - 6, -h * 3 / 4, 0, body, -w / 2, -h, 0, eye, eyeX, eyeY, 0);
        int fStrike = m.frame(bodyBox, strike, body, -w / 2, -h, 0, eye, eyeX, eyeY, 0, bar, w / 2 - 4, -h / 2 - 3, 0);
        int muzzle = m.attackBox(w / 2 + 8, -h * 3 / 4, w / 2 + 20, -h / 2);
        int fShoot = m.frame(bodyBox, muzzle, body, -w / 2, -h, 0, eye, eyeX, eyeY, 0, bar, w / 2 - 4, -h / 2 - 3, 0);
        int fHurt = m.frame(bodyBox, 0, pale, -w / 2, -h, 0, eye, eyeX - 2, eyeY, 0);
        int fDead = m.frame(bodyBox, 0, lying, -h / 2, -w / 2, 0);
        for (int kind : kinds) {
            switch (kind) {
            case WALK:
                m.action(null, fIdle, 2, 0, fBob, 2, 0);
                break;
            case ATTACK:
                m.action(null, fWind, 2, 0, fStrike, 1, HIT, fStrike, 2, 0, fIdle, 2, 0);
                break;
            case SHOOT:
                m.action(null, fWind, 2, 0, fShoot, 1, HIT, fStrike, 2, 0, fIdle, 2, 0);
                break;
            case HURT:
                m.action(null, fHurt, 2, 0, fIdle, 1, 0, fHurt, 2, 0);
                break;
            case DEAD:
                m.action(null, fHurt, 3, 0, fDead, 10, 0);
                break;
            default:
                m.action(null, fIdle, 4, 0, fBob, 4, 0);
            }
        }
        return m;
    }

    static int darker(int argb) {
        Color c = new Color(argb, true);
        return new Color(c.getRed() * 3 / 5, c.getGreen() * 3 / 5, c.getBlue() * 3 / 5).getRGB();
    }

    static int[] kinds(int count, int defaultKind, int kind, int... actions) {
        int[] k = new int[count];
        java.util.Arrays.fill(k, defaultKind);
        for (int a : actions) {
            k[a] = kind;
        }
        return k;
    }

    /** Hero actions 0..43: 0 hurt, 40 death, 38 town walk; combos 18..29, swing 5, 6, states 2, 30..32, 35, 36, spells 41..43 strike. */
    static int[] heroKinds() {
        int[] k = kinds(44, IDLE, ATTACK, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 32, 33, 34, 39, 41, 42, 43);
        k[0] = HURT;
        k[2] = HURT;
        k[5] = WALK;
        k[40] = DEAD;
        k[38] = WALK;
        k[1] = WALK;
        k[16] = WALK;
        k[17] = WALK;
        k[21] = k[28] = k[33] = SHOOT;
        return k;
    }

    /** Enemy actions 0..21 (Enemy.stateTable): 0, 1 hurt, 2 and 20 knocked down, 6 walk, 7 chase, 8..10 attacks, 14 attack, 21 death. */
    static int[] enemyKinds() {
        int[] k = kinds(22, IDLE, ATTACK, 8, 9, 10, 14);
        k[0] = HURT;
        k[1] = HURT;
        k[2] = HURT;
        k[20] = HURT;
        k[6] = WALK;
        k[7] = WALK;
        k[21] = DEAD;
        return k;
    }

    /** What the hero's actions move by (Actor.applyFrameOffsets, px per frame): walk, jumps, falls. */
    static void heroMoves(Model m) {
        m.velocities.set(5, new byte[] {4, 0, 0, 0});     // walk (state 2)
        m.velocities.set(8, new byte[] {0, -10, 0, 1});   // jump (state 6)
        m.velocities.set(9, new byte[] {0, -8, 0, 1});    // up again in the air
        m.velocities.set(10, new byte[] {0, 0, 0, 1});    // fall
        m.velocities.set(11, new byte[] {3, -10, 0, 1});  // jump forward
        m.velocities.set(12, new byte[] {3, -8, 0, 1});   // forward again in the air
        m.velocities.set(13, new byte[] {0, 0, 0, 1});    // fall after a forward jump
    }

    /** The flyer (Enemy.updateDive): 3 flies, 4 strikes (its attack box is where its shot starts), 5 dies, 6 dives. */
    static int[] batKinds() {
        int[] k = kinds(22, IDLE, WALK, 3, 6);
        k[4] = ATTACK;
        k[5] = DEAD;
        return k;
    }

    /** The crumbling floor (MovingActor.updateCrumblingFloor): its body box lies below the origin, the tile row it fills
     * (its left and top plus 16, TileMap.fillTiles): placed at (16c + 16, 16r - 1) it covers columns c..c+2 of row r. */
    static Model crumble(int part, Sheet sheet) {
        Model m = new Model(part);
        int body = m.bodyBox(-32, 0, 32, 16);
        int[] colors = {0xFFC0A070, 0xFFA08050, 0xFFD0B080, 0xFF806040};
        for (int a = 0; a < 8; a++) {
            int r = sheet.add("c" + Math.min(a, 3), box(48, 16, colors[Math.min(a, 3)], 0xFF202020));
            int f1 = m.frame(body, 0, r, -16, 1, 0);
            int f2 = m.frame(body, 0, r, -15, 2, 0);
            m.action(a == 1 ? new byte[] {0, 2, 0, 1} : null, f1, 2, 0, f2, 2, 0);
        }
        return m;
    }

    static void writeActors(File file) throws Exception {
        Model[] models = new Model[MODEL_COUNT];
        Sheet[] sheets = new Sheet[MODEL_COUNT];
        for (int i = 0; i < MODEL_COUNT; i++) {
            sheets[i] = new Sheet();
        }
        models[HERO0] = figure(HERO0, sheets[HERO0], 20, 40, 0xFF3070E0, heroKinds());
        models[HERO1] = figure(HERO1, sheets[HERO1], 22, 42, 0xFFE04040, heroKinds());
        models[WOLF] = figure(WOLF, sheets[WOLF], 32, 22, 0xFF8A8A8A, enemyKinds());
        models[BEAR] = figure(BEAR, sheets[BEAR], 40, 48, 0xFF7A4A20, enemyKinds());
        models[BAT] = figure(BAT, sheets[BAT], 22, 14, 0xFF9040C0, batKinds());
        models[BALL] = ball(BALL, sheets[BALL]);
        models[SHOT] = shot(SHOT, sheets[SHOT]);
        models[NUMBERS] = numbers(NUMBERS, sheets[NUMBERS]);
        models[COIN] = coin(COIN, sheets[COIN]);
        models[ITEMS] = icons(ITEMS, sheets[ITEMS]);
        models[CHEST] = props(CHEST, sheets[CHEST], new int[][] {{24, 18, 0xFFC09020}, {24, 22, 0xFF806010}, {24, 22, 0xFF806010}});
        models[CRATE] = props(CRATE, sheets[CRATE], new int[][] {{24, 24, 0xFFA07040}, {24, 8, 0xFF604020}, {24, 8, 0xFF604020}});
        models[CRUMBLE] = crumble(CRUMBLE, sheets[CRUMBLE]);
        heroMoves(models[HERO0]);
        heroMoves(models[HERO1]);
        for (int enemy : new int[] {WOLF, BEAR}) {
            models[enemy].velocities.set(6, new byte[] {2, 0, 0, 0});    // patrol (Enemy state 1)
            models[enemy].velocities.set(7, new byte[] {4, 0, 0, 0});    // chase (state 2)
        }
        models[PLATFORM] = props(PLATFORM, sheets[PLATFORM], new int[][] {{48, 12, 0xFF906030}});
        models[SWITCH] = props(SWITCH, sheets[SWITCH], new int[][] {{10, 16, 0xFF808080}, {10, 16, 0xFF40FF40}});
        models[SPARK] = effects(SPARK, sheets[SPARK]);
        models[NPC] = props(NPC, sheets[NPC], new int[][] {{20, 38, 0xFF20A0A0}, {20, 38, 0xFFD0C040}, {20, 40, 0xFFE0E0E0}, {28, 44, 0xFF6A4A2A}});
        models[POINTER] = pointer(POINTER, sheets[POINTER]);
        List<Model> list = new ArrayList<Model>();
        List<byte[]> parts = new ArrayList<byte[]>();
        for (int i = 0; i < MODEL_COUNT; i++) {
            list.add(models[i]);
            parts.add(sheets[i].toPart());
        }
        writeModelFile(file, list, parts);
    }

    /** Hit sparks and status effects: 0..6 sparks, 7 dust, 8, 9 critical sparks, 10, 11 level-up glow, 12 status start, 13 status loop. */
    static Model effects(int part, Sheet sheet) {
        Model m = new Model(part);
        int none = m.bodyBox(0, 0, 0, 0);
        int[] colors = {0xFFFFF080, 0xFFFFD040, 0xFFFFFFFF, 0xFFFFB020, 0xFFFFE0A0, 0xFFF0F060, 0xFFFFC060, 0xFFC0A080,
            0xFFFF4040, 0xFFFF2020, 0xFFFFFF60, 0xFF60FF60, 0xFF80C0FF, 0xFF80C0FF};
        for (int a = 0; a < 14; a++) {
            int size = a == 8 || a == 9 ? 14 : 10;
            int big = sheet.add(null, box(size, size, colors[a], 0xFFFFFFFF));
            int small = sheet.add(null, box(size / 2, size / 2, colors[a], 0));
            int f1 = m.frame(none, 0, big, -size / 2, -size / 2, 0);
            int f2 = m.frame(none, 0, small, -size / 4, -size / 4, 0, small, size / 2, -size, 0, small, -size, size / 4, 0);
            if (a == 13) {
                m.action(null, f1, 3, 0, f2, 3, 0);
            } else {
                m.action(null, f1, 2, 0, f2, 2, 0);
            }
        }
        return m;
    }

    /** Shots: 0..3 the hero's spell sparks (falling), 4..8 enemy shots, 9, 10 the hero's projectiles; all strike what they touch. */
    static Model shot(int part, Sheet sheet) {
        Model m = new Model(part);
        int body = m.bodyBox(-6, -6, 6, 6);
        int hit = m.attackBox(-8, -8, 8, 8);
        int spark = sheet.add(null, box(12, 12, 0xFFA0E0FF, 0xFFFFFFFF));
        int bolt = sheet.add(null, box(16, 6, 0xFFFFA000, 0xFFFFFFFF));
        int bolt2 = sheet.add(null, box(20, 8, 0xFFFF6000, 0xFFFFFFFF));
        int fSpark = m.frame(body, hit, spark, -6, -6, 0);
        int fBolt = m.frame(body, hit, bolt, -8, -3, 0);
        int fBolt2 = m.frame(body, hit, bolt2, -10, -4, 0);
        for (int a = 0; a < 11; a++) {
            if (a <= 3) {
                m.action(new byte[] {0, 5, 0, 0}, fSpark, 2, HIT, fSpark, 2, 0);
            } else if (a >= 9) {
                m.action(new byte[] {6, 0, 0, 0}, a == 9 ? fBolt : fBolt2, 2, HIT, a == 9 ? fBolt : fBolt2, 2, 0);
            } else {
                m.action(new byte[] {4, 0, 0, 0}, fBolt, 2, HIT, fBolt, 2, 0);
            }
        }
        return m;
    }

    /** Damage numbers: actions 0..9 show the digit, 10..19 the same digit in the critical colour; eight steps, then done. */
    static Model numbers(int part, Sheet sheet) {
        Model m = new Model(part);
        int none = m.bodyBox(0, 0, 0, 0);
        for (int a = 0; a < 20; a++) {
            boolean crit = a >= 10;
            int w = crit ? 14 : 12, h = crit ? 18 : 16;
            BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = im.createGraphics();
            g.setFont(new Font("Dialog", Font.BOLD, crit ? 18 : 16));
            FontMetrics fm = g.getFontMetrics();
            String d = String.valueOf(a % 10);
            int x = (w - fm.stringWidth(d)) / 2, y = (h - fm.getHeight()) / 2 + fm.getAscent();
            g.setColor(Color.BLACK);
            g.drawString(d, x - 1, y);
            g.drawString(d, x + 1, y);
            g.drawString(d, x, y - 1);
            g.drawString(d, x, y + 1);
            g.setColor(new Color(crit ? 0xFFFF3030 : 0xFFFFE040, true));
            g.drawString(d, x, y);
            g.dispose();
            int r = sheet.add(null, im);
            int f = m.frame(none, 0, r, -w / 2, -h, 0);
            m.action(null, f, 2, 0, f, 2, 0, f, 2, 0, f, 2, 0, f, 2, 0, f, 2, 0, f, 2, 0, f, 2, 0);
        }
        return m;
    }

    /** Item icons, action = icon id (GameData tables, Item.getIconId); drops show them too. */
    static Model icons(int part, Sheet sheet) {
        Model m = new Model(part);
        int body = m.bodyBox(-8, -8, 8, 8);
        int[] colors = {0xFFFF6060, 0xFFFF3030, 0xFFC00000, 0xFF6080FF, 0xFF3050FF, 0xFF0020C0, 0xFFE0E0A0, 0xFFFFA040,
            0xFFFF4080, 0xFF40A0FF, 0xFF404040, 0xFFA08060, 0xFFFFFFFF, 0xFFC0C0C0, 0xFF808090, 0xFF40E0A0};
        for (int a = 0; a < 32; a++) {
            int c = a < colors.length ? colors[a] : Color.HSBtoRGB(a / 16f, 0.6f, 0.9f);
            int r = sheet.add(null, box(16, 16, c, 0xFF000000));
            int f = m.frame(body, 0, r, -8, -8, 0);
            m.action(null, f, 4, 0);
        }
        return m;
    }

    /** The menus' pointer: action 0, a yellow arrow that bobs. */
    static Model pointer(int part, Sheet sheet) {
        Model m = new Model(part);
        int none = m.bodyBox(0, 0, 0, 0);
        BufferedImage im = new BufferedImage(12, 10, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(0xFFFFE000, true));
        g.fillPolygon(new int[] {0, 12, 6}, new int[] {0, 0, 10}, 3);
        g.dispose();
        int r = sheet.add(null, im);
        int f1 = m.frame(none, 0, r, -6, -10, 0);
        int f2 = m.frame(none, 0, r, -6, -8, 0);
        m.action(null, f1, 4, 0, f2, 4, 0);
        return m;
    }

    /** Still things standing on their origin, one image per action (the last repeats up to action 7). */
    static Model props(int part, Sheet sheet, int[][] spec) {
        Model m = new Model(part);
        for (int a = 0; a < 8; a++) {
            int[] p = spec[Math.min(a, spec.length - 1)];
            int w = p[0], h = p[1];
            int body = m.bodyBox(-w / 2, -h, w / 2, 0);
            int r = sheet.add(w + "x" + h + ":" + p[2], box(w, h, p[2], 0xFF202020));
            int f = m.frame(body, 0, r, -w / 2, -h, 0);
            m.action(null, f, 4, 0);
        }
        return m;
    }

    /** A coin (actions 0..3) that spins: wide, narrow. */
    static Model coin(int part, Sheet sheet) {
        Model m = new Model(part);
        int body = m.bodyBox(-5, -10, 5, 0);
        int wide = sheet.add(null, box(10, 10, 0xFFFFD700, 0xFFA08000));
        int narrow = sheet.add(null, box(4, 10, 0xFFFFE060, 0xFFA08000));
        int f1 = m.frame(body, 0, wide, -5, -10, 0);
        int f2 = m.frame(body, 0, narrow, -2, -10, 0);
        for (int a = 0; a < 4; a++) {
            m.action(null, f1, 3, 0, f2, 3, 0);
        }
        return m;
    }

    /** The bouncing ball (actions 0..3): strikes what it touches. */
    static Model ball(int part, Sheet sheet) {
        Model m = new Model(part);
        int body = m.bodyBox(-8, -16, 8, 0);
        int hit = m.attackBox(-8, -16, 8, 0);
        BufferedImage im = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(0xFFE05090, true));
        g.fillOval(0, 0, 16, 16);
        g.dispose();
        int r = sheet.add(null, im);
        int f = m.frame(body, hit, r, -8, -16, 0);
        for (int a = 0; a < 4; a++) {
            m.action(null, f, 2, HIT, f, 2, 0);
        }
        return m;
    }

    // ------------------------------------------------------------------ UI: uires.bin and uiform.bin

    static final int PANEL = 0xFF4A6FA5, TITLE = 0xFF2C4A7A, BUTTON = 0xFF3A7A4A, TAB = 0xFF5A5A8A, TAB_FOCUS = 0xFFB08A2A,
            LABEL = 0xFF30405A, TEXT = 0xFFFFFFFF, ROLE = 0xFF3A3A5A;
    /** Layout.offsetX / offsetY: the form's rectangles are the screen's moved by these. */
    static final int FORM_X = -32, FORM_Y = -56;

    static class Ui {
        final Sheet sheet = new Sheet();
        final Model model = new Model(0);
        final Map<String, Integer> actionByKey = new HashMap<String, Integer>();
        final List<List<short[]>> layers = new ArrayList<List<short[]>>();
        final int none = model.bodyBox(0, 0, 0, 0);

        /** An action showing a w x h image centred on the origin (Layout draws segments from their centre). */
        int image(int w, int h, int fill, int border, String text, boolean vertical) {
            String key = w + "x" + h + ":" + fill + ":" + border + ":" + text + ":" + vertical;
            Integer a = actionByKey.get(key);
            if (a == null) {
                int r = sheet.add(key, label(box(w, h, fill, border), text, TEXT, vertical));
                int f = model.frame(none, 0, r, -w / 2, -h / 2, 0);
                a = model.action(null, f, 4, 0);
                actionByKey.put(key, a);
            }
            return a;
        }

        /** A highlight: a w x h frame blinking yellow and orange. */
        int highlight(int w, int h) {
            String key = "hl" + w + "x" + h;
            Integer a = actionByKey.get(key);
            if (a == null) {
                int r1 = sheet.add(key + "a", box(w, h, 0x30FFFF00, 0xFFFFFF00));
                int r2 = sheet.add(key + "b", box(w, h, 0x20FF8000, 0xFFFF8000));
                int f1 = model.frame(none, 0, r1, -w / 2, -h / 2, 0);
                int f2 = model.frame(none, 0, r2, -w / 2, -h / 2, 0);
                a = model.action(null, f1, 4, 0, f2, 4, 0);
                actionByKey.put(key, a);
            }
            return a;
        }

        short[] seg(int layer, int index) {
            while (layers.size() <= layer) {
                layers.add(new ArrayList<short[]>());
            }
            List<short[]> list = layers.get(layer);
            while (list.size() <= index) {
                short[] s = new short[18];
                s[0] = (short) list.size();
                s[2] = s[3] = s[4] = s[5] = s[6] = s[7] = s[16] = -1;
                s[14] = 2;
                s[15] = 20;
                list.add(s);
            }
            return list.get(index);
        }

        /** A segment's rectangle, given on the screen. */
        short[] rect(int layer, int index, int x, int y, int w, int h) {
            short[] s = seg(layer, index);
            s[9] = (short) (x + FORM_X);
            s[10] = (short) (y + FORM_Y);
            s[11] = (short) w;
            s[12] = (short) h;
            return s;
        }

        /** An image segment (drawn by drawLayer), optionally with a label in it. */
        short[] img(int layer, int index, int x, int y, int w, int h, int fill, int border, String text) {
            return img(layer, index, x, y, w, h, fill, border, text, false);
        }

        /** [2] >= 0 marks a segment that drawLayer draws; [3] is its image (an action of the UI model). */
        short[] img(int layer, int index, int x, int y, int w, int h, int fill, int border, String text, boolean vertical) {
            short[] s = rect(layer, index, x, y, w, h);
            s[1] = 0;
            s[2] = (short) x;
            s[3] = (short) image(w, h, fill, border, text, vertical);
            return s;
        }

        /** A text segment: kind 1 wraps (and scrolls when too tall), kind 2 is one outlined line; anchor in [15]. */
        short[] txt(int layer, int index, int x, int y, int w, int h, int kind, int anchor) {
            short[] s = rect(layer, index, x, y, w, h);
            s[1] = 1;
            s[14] = (short) kind;
            s[15] = (short) anchor;
            return s;
        }

        /** A place a highlight is drawn on (drawHighlight), kept as a text segment too. */
        short[] hl(int layer, int index, int x, int y, int w, int h) {
            short[] s = txt(layer, index, x, y, w, h, 2, 20);
            s[16] = (short) highlight(w, h);
            return s;
        }

        /** A screen's panel: dark and nearly opaque, so that its texts read over the map behind (the town, a level). */
        void panel(int layer, String title, int titleIndex) {
            img(layer, 0, 6, 6, 228, 282, 0xE0182838, PANEL, null);
            img(layer, titleIndex, 70, 10, 100, 20, TITLE, PANEL, title);
        }
    }

    static void writeUi(File binDir) throws Exception {
        Ui ui = new Ui();
        String back = "\u8fd4\u56de";
        // layer 0: the menu's root, six buttons (CraftScreen.hitBoxes[0])
        ui.img(0, 0, 22, 118, 196, 100, 0xC0203040, PANEL, null);
        ui.img(0, 1, 80, 126, 80, 22, TITLE, PANEL, "\u83dc\u5355");
        String[] roots = {"\u72b6\u6001", "\u88c5\u5907", "\u7269\u54c1", "\u9576\u5d4c", "\u6280\u80fd", "\u7cfb\u7edf"};
        for (int i = 0; i < 6; i++) {
            short[] s = ui.img(0, 2 + i, 32 + 28 * i, 160, 26, 44, BUTTON, 0xFF90D090, roots[i], true);
            s[16] = (short) ui.highlight(28, 46);
        }
        // layer 1: status
        ui.panel(1, roots[0], 1);
        String[] statLabels = {"\u751f\u547d", "\u9b54\u6cd5", "\u653b\u51fb", "\u9632\u5fa1", "\u66b4\u51fb", "\u7ecf\u9a8c", "\u7b49\u7ea7", "\u91d1\u94b1"};
        int[] statTexts = {17, 16, 15, 14, 20, 18, 19, 13};
        for (int i = 0; i < 8; i++) {
            ui.img(1, 2 + i, 20, 40 + 26 * i, 56, 20, LABEL, PANEL, statLabels[i]);
            ui.txt(1, statTexts[i], 84, 40 + 26 * i, 136, 20, 2, 20);
        }
        ui.txt(1, 11, 0, 290, 45, 30, 2, 20);
        ui.img(1, 12, 195, 292, 44, 26, BUTTON, 0xFF90D090, back);
        // layer 14: where the status screen's pointer stands (CraftScreen.drawSecondaryCursor(g, 14, 1))
        ui.txt(14, 0, 0, 0, 0, 0, 2, 20);
        ui.txt(14, 1, 180, 170, 20, 10, 2, 20);
        // layer 2: equipment
        ui.panel(2, roots[1], 1);
        String[] deltaLabels = {"\u751f\u547d", "\u9b54\u6cd5", "\u653b\u51fb", "\u9632\u5fa1", "\u66b4\u51fb"};
        int[] deltaValues = {12, 11, 10, 9, 34};
        int[] deltaArrows = {32, 31, 30, 29, 35};
        for (int i = 0; i < 5; i++) {
            ui.img(2, 3 + i, 16, 36 + 20 * i, 50, 18, LABEL, PANEL, deltaLabels[i]);
            ui.txt(2, deltaValues[i], 72, 36 + 20 * i, 70, 18, 2, 20);
            ui.txt(2, deltaArrows[i], 146, 36 + 20 * i, 30, 18, 2, 20);
        }
        for (int i = 0; i < 3; i++) {
            int y = 140 + 34 * i;
            ui.hl(2, 15 + i, 12, y, 206, 32);
            ui.txt(2, 18 + 3 * i, 16, y + 7, 40, 18, 2, 20);
            ui.txt(2, 19 + 3 * i, 58, y, 32, 32, 2, 20);
            ui.txt(2, 20 + 3 * i, 94, y + 7, 120, 18, 2, 20);
        }
        ui.txt(2, 27, 222, 140, 6, 100, 2, 20);
        ui.txt(2, 14, 12, 246, 216, 40, 1, 17);
        // layer 3: items, three tabs (itemTab 0..2)
        ui.panel(3, roots[2], 1);
        String[] tabs = {"\u9053\u5177", "\u88c5\u5907", "\u6750\u6599"};
        for (int i = 0; i < 3; i++) {
            short[] s = ui.img(3, 5 + i, 16 + 72 * i, 34, 64, 22, TAB, PANEL, tabs[i]);
            s[4] = (short) ui.image(64, 22, TAB_FOCUS, 0xFFFFFF00, tabs[i], false);
            s[5] = 0x0FF0;
        }
        ui.rect(3, 8, 0, 0, 0, 0);
        for (int i = 0; i < 4; i++) {
            int y = 62 + 36 * i;
            ui.hl(3, 19 + i, 12, y, 206, 34);
            ui.txt(3, 23 + 3 * i, 14, y, 34, 34, 2, 20);
            ui.txt(3, 24 + 3 * i, 52, y + 8, 120, 18, 2, 20);
            ui.txt(3, 25 + 3 * i, 176, y + 8, 40, 18, 2, 20);
        }
        ui.txt(3, 36, 222, 62, 6, 142, 2, 20);
        ui.txt(3, 18, 12, 210, 216, 74, 1, 17);
        // layer 4: gem inlay
        ui.panel(4, roots[3], 3);
        ui.img(4, 2, 20, 74, 30, 40, BUTTON, 0xFF90D090, "<");
        ui.img(4, 8, 190, 74, 30, 40, BUTTON, 0xFF90D090, ">");
        ui.img(4, 1, 80, 240, 80, 28, BUTTON, 0xFF90D090, roots[3]);
        ui.txt(4, 10, 104, 70, 32, 32, 2, 20);
        ui.txt(4, 9, 40, 110, 160, 20, 2, 17);
        ui.txt(4, 12, 20, 140, 200, 60, 1, 17);
        ui.txt(4, 11, 20, 206, 200, 20, 2, 17);
        // layer 5: skills, two rows
        ui.panel(5, roots[4], 1);
        ui.img(5, 2, 20, 40, 70, 20, LABEL, PANEL, "\u6280\u80fd\u70b9");
        ui.txt(5, 13, 100, 40, 60, 20, 2, 17);
        for (int i = 0; i < 2; i++) {
            ui.hl(5, 6 + i, 12, 70 + 40 * i, 216, 36);
            ui.txt(5, 9 + i, 16, 74 + 40 * i, 208, 28, 2, 20);
        }
        ui.txt(5, 11, 16, 154, 208, 28, 2, 20);
        ui.txt(5, 12, 16, 194, 208, 28, 2, 20);
        ui.txt(5, 4, 12, 160, 216, 120, 1, 17);
        // layer 6: quests, four rows
        ui.panel(6, "\u4efb\u52a1", 1);
        for (int i = 0; i < 4; i++) {
            ui.hl(6, 10 + i, 12, 40 + 30 * i, 206, 28);
            ui.txt(6, 14 + i, 16, 44 + 30 * i, 198, 20, 2, 20);
        }
        ui.txt(6, 9, 222, 40, 6, 118, 2, 20);
        ui.txt(6, 8, 12, 166, 216, 70, 1, 17);
        ui.txt(6, 18, 12, 246, 216, 20, 2, 20);
        // layer 7: the top menu (CraftScreen.hitBoxes[5])
        ui.img(7, 0, 60, 84, 120, 96, 0xC0203040, PANEL, null);
        ui.img(7, 1, 80, 88, 80, 20, TITLE, PANEL, roots[5]);
        for (int i = 0; i < 2; i++) {
            ui.hl(7, 4 + i, 77, 113 + 35 * i, 92, 18);
            ui.txt(7, 8 + i, 77, 113 + 35 * i, 92, 18, 2, 17);
        }
        // layer 8: not drawn
        ui.txt(8, 0, 0, 0, 0, 0, 2, 20);
        // layer 9: use or sell
        ui.img(9, 0, 60, 110, 120, 96, 0xE0203040, PANEL, null);
        ui.img(9, 1, 80, 114, 80, 18, TITLE, PANEL, "\u9009\u62e9");
        String[] choices = {"\u4f7f\u7528", "\u51fa\u552e"};
        for (int i = 0; i < 2; i++) {
            short[] s = ui.img(9, 2 + i, 80, 140 + 30 * i, 80, 24, TAB, PANEL, choices[i]);
            s[4] = (short) ui.image(80, 24, TAB_FOCUS, 0xFFFFFF00, choices[i], false);
            s[5] = 0x0FF0;
        }
        // layer 10: role selection
        ui.img(10, 0, 6, 6, 228, 282, 0, PANEL, null);
        ui.img(10, 1, 60, 20, 120, 24, TITLE, PANEL, "\u9009\u62e9\u89d2\u8272");
        for (int i = 0; i < 2; i++) {
            short[] s = ui.img(10, 3 + i, 20 + 104 * i, 60, 96, 150, ROLE, PANEL, null);
            s[16] = (short) ui.highlight(96, 150);
            ui.txt(10, 7 + i, 20 + 104 * i, 216, 96, 20, 2, 17);
        }
        ui.img(10, 5, 20, 250, 200, 22, LABEL, PANEL, "\u5de6\u53f3\u9009\u62e9 \u5de6\u8f6f\u952e\u786e\u5b9a");
        // layer 11: the shop, two tabs and five rows
        ui.panel(11, "\u5546\u5e97", 1);
        String[] shopTabs = {"\u9053\u5177", "\u88c5\u5907"};
        for (int i = 0; i < 2; i++) {
            short[] s = ui.img(11, 6 + i, 16 + 108 * i, 34, 100, 22, TAB, PANEL, shopTabs[i]);
            s[16] = (short) ui.highlight(100, 22);
        }
        ui.img(11, 12, 170, 60, 48, 16, LABEL, PANEL, "\u4ef7\u683c");
        for (int i = 0; i < 5; i++) {
            int y = 78 + 30 * i;
            ui.hl(11, 15 + i, 12, y, 206, 28);
            ui.txt(11, 22 + 2 * i, 14, y, 28, 28, 2, 20);
            ui.txt(11, 23 + 2 * i, 46, y + 5, 120, 18, 2, 20);
            ui.txt(11, 32 + i, 170, y + 5, 48, 18, 2, 20);
        }
        ui.txt(11, 21, 222, 78, 6, 148, 2, 20);
        ui.txt(11, 14, 12, 230, 216, 30, 1, 17);
        ui.img(11, 10, 100, 264, 50, 18, LABEL, PANEL, "\u91d1\u94b1");
        ui.txt(11, 20, 150, 264, 70, 18, 2, 17);
        // layer 12: how many (buy or sell), buttons at CraftScreen.hitBoxes[1]
        ui.img(12, 0, 40, 100, 160, 112, 0xE0203040, PANEL, null);
        ui.txt(12, 5, 50, 104, 140, 18, 2, 17);
        ui.txt(12, 7, 50, 124, 140, 18, 2, 17);
        ui.img(12, 2, 56, 144, 28, 22, BUTTON, 0xFF90D090, "-");
        ui.txt(12, 4, 90, 146, 60, 18, 2, 17);
        ui.img(12, 3, 156, 144, 28, 22, BUTTON, 0xFF90D090, "+");
        ui.txt(12, 6, 50, 167, 140, 18, 2, 17);
        ui.img(12, 8, 62, 187, 33, 20, BUTTON, 0xFF90D090, "\u786e\u5b9a");
        ui.img(12, 9, 145, 187, 33, 20, BUTTON, 0xFF90D090, "\u53d6\u6d88");
        // layer 13: the exchange, seven rows
        ui.panel(13, "\u5151\u6362", 1);
        for (int i = 0; i < 7; i++) {
            int y = 38 + 26 * i;
            ui.hl(13, 9 + i, 14, y, 204, 24);
            ui.img(13, 40 + i, 6, y + 8, 6, 8, 0xFF808080, 0, null);
            ui.txt(13, 17 + i, 16, y, 24, 24, 2, 20);
            ui.txt(13, 24 + i, 44, y + 3, 110, 18, 2, 20);
            ui.txt(13, 31 + i, 160, y + 3, 56, 18, 2, 20);
        }
        ui.txt(13, 6, 222, 38, 6, 180, 2, 20);
        ui.img(13, 2, 16, 228, 50, 18, LABEL, PANEL, "\u6301\u6709");
        ui.txt(13, 39, 70, 228, 80, 18, 2, 20);
        ui.img(13, 3, 16, 250, 50, 18, LABEL, PANEL, "\u91d1\u94b1");
        ui.txt(13, 38, 70, 250, 100, 18, 2, 20);

        List<Model> models = new ArrayList<Model>();
        models.add(ui.model);
        List<byte[]> parts = new ArrayList<byte[]>();
        parts.add(ui.sheet.toPart());
        writeModelFile(new File(binDir, "uires.bin"), models, parts);

        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(binDir, "uiform.bin")));
        String[] names = {"root", "status", "equip", "items", "inlay", "skills", "quests", "system", "unused", "use",
            "roles", "shop", "count", "exchange", "pointer"};
        out.writeShort(ui.layers.size());
        for (int i = 0; i < ui.layers.size(); i++) {
            out.writeShort(1);
            out.writeShort(i);
            out.writeUTF(names[i]);
        }
        out.writeShort(ui.layers.size());
        for (List<short[]> layer : ui.layers) {
            out.writeShort(layer.size());
            for (short[] s : layer) {
                for (short v : s) {
                    out.writeShort(v);
                }
            }
        }
        out.close();
    }
}
