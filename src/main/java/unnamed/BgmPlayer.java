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

    private static final String[][] MIME_TYPES = {{"mid", "audio/midi"},
                                               {"amr",  "audio/amr"},
                                               {"wav",  "audio/x-wav"},
                                               {"aac", "audio/3gp"}};

    public BgmPlayer() {
        currentTrack = -1;
    }

    /**
     * 根据当前格式列表，匹配相应格式字符
     * @param fileName
     * @return
     */
    private static String mimeTypeOf(String fileName) {
        for (int i = MIME_TYPES.length; --i >= 0; ) {
            if (fileName.endsWith(MIME_TYPES[i][0])) {
                return MIME_TYPES[i][1];
            }
        }
        return null;
    }

    private static Player createPlayer(int track) throws Exception {
        InputStream in = "".getClass().getResourceAsStream("/bin/" + FILES[track]);
        Player player = null;
        try {
            player = Manager.createPlayer(in, mimeTypeOf(FILES[track]));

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
     * @param track
     * @return
     */
    private static boolean isTrackActive(int track) {
        return false;
    }

    public static void play(int track) {
        playLooped(track, -1);
    }

    public static void playLooped(int track, int loops) {
        if (0 <= track && track <= NUM_TRACKS - 1) {
            if (player != null && !isTrackActive(track)) {
                if (isTrackActive(currentTrack)) return;
            }

            try {
                if (player != null && player.getState() == Player.STARTED) {
                    player.stop();
                }
                if (player != null) {
                    player.close();
                }

                player = createPlayer(track);

                currentTrack = track;
                loopCount = loops;
                player.addPlayerListener(new PlayerListener() {
                    public void playerUpdate(Player p, String event, Object data) {
                        if (event.equals(PlayerListener.STOPPED)) {
                            if (isTrackPlaying(currentTrack)) {
                                currentTrack = -1;
                                loopCount = -1;
                            }
                        }
                    }
                });
                player.setLoopCount(loops);
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopTrack() {
        try {
            if (player != null && player.getState() == Player.STARTED) {
                int track = currentTrack;
                int loops = loopCount;
                player.stop();
                if (isTrackActive(track)) {
                    BgmPlayer.lastTrack = track;
                    BgmPlayer.lastLoop = loops;
                } else {
                    BgmPlayer.lastTrack = -1;
                    BgmPlayer.lastLoop = -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isTrackPlaying(int track) {
        return isTrackActive(track);
    }
}
