package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class BgmPlayer {

    private static final String[] FILES = new String[] {
            "1.mid",

            "0.mid",
            "1.mid",
            "2.mid",
            "3.mid",
            "last_boss.mid",
            "gameover.mid",
            "endgame.mid",
	};

    private static final int NUM_TRACKS = FILES.length;

    private static Player player;

    public static int currentTrack;
    public static int loopCount;

    public static int lastTrack;
    public static int lastLoop;

    private static final String[][] FORMATSTABLE = {{"mid", "audio/midi"},
                                               {"amr",  "audio/amr"},
                                               {"wav",  "audio/x-wav"},
                                               {"aac", "audio/3gp"}};

    public BgmPlayer() {
        currentTrack = -1;
    }

    /**
     * 根据当前格式列表，匹配相应格式字符
     * @param queryType
     * @return
     */
    private static String mimeTypeOf(String queryType) {
        for (int i = FORMATSTABLE.length; --i >= 0; ) {
            if (queryType.endsWith(FORMATSTABLE[i][0])) {
                return FORMATSTABLE[i][1];
            }
        }
        return null;
    }

    private static Player createPlayer(int id) throws Exception {
        InputStream in = "".getClass().getResourceAsStream("/bin/" + FILES[id]);
        Player player = null;
        try {
            player = Manager.createPlayer(in, mimeTypeOf(FILES[id]));

            player.realize();
            player.prefetch();
        } catch (Exception e) {
            if (player != null) {
                player.close();
            }
            in.close();
            throw e;
        }

        return player;
    }

    /**
     * 是否正在播放
     * @param i
     * @return
     */
    private static boolean isTrackActive(int i) {
        return false;
    }

    public static void play(int i) {
        playLooped(i, -1);
    }

    public static void playLooped(int tid, int c) {
        if (0 <= tid && tid <= NUM_TRACKS - 1) {
            if (player != null && !isTrackActive(tid)) {
                if (isTrackActive(currentTrack)) return;
            }

            try {
                if (player != null && player.getState() == Player.STARTED) {
                    player.stop();
                }
                if (player != null) {
                    player.close();
                }

                player = createPlayer(tid);

                currentTrack = tid;
                loopCount = c;
                player.addPlayerListener(new PlayerListener() {
                    public void playerUpdate(Player p, String e, Object data) {
                        if (e.equals(PlayerListener.STOPPED)) {
                            if (isTrackPlaying(currentTrack)) {
                                currentTrack = -1;
                                loopCount = -1;
                            }
                        }
                    }
                });
                player.setLoopCount(c);
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopTrack() {
        try {
            if (player != null && player.getState() == Player.STARTED) {
                int last = currentTrack;
                int lastLoop = loopCount;
                player.stop();
                if (isTrackActive(last)) {
                    BgmPlayer.lastTrack = last;
                    BgmPlayer.lastLoop = lastLoop;
                } else {
                    BgmPlayer.lastTrack = -1;
                    BgmPlayer.lastLoop = -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isTrackPlaying(int id) {
        return isTrackActive(id);
    }
}
