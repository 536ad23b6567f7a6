package game;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * A stand-in for the Vserv ad SDK (an ad service). It shows no ads and calls no server.
 * It only does what the SDK does for the game around its ads: showAtStart hands over to
 * the game (CMIDlet.constructorMainApp, then startMainApp with the flag set), and
 * showAtEnd ends the MIDlet.
 */
public class VservManager {
    /** Set once the SDK has handed over to the game; CMIDlet.startApp/pauseApp read it. */
    public static boolean startMainApp;

    private MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    /** Shows no ad: hands over to the game at once. */
    public void showAtStart() {
        ((CMIDlet) midlet).constructorMainApp();
        startMainApp = true;
        ((CMIDlet) midlet).startMainApp();
    }

    /** Shows no ad: ends the MIDlet. */
    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
