/*
 * Launches the game behind an advertising flow run by VservManager. startApp first hands a
 * start-of-app configuration to VservManager.showAtStart. Once VservManager.startMainApp is true,
 * startApp shows the GameCore canvas instead. destroyApp builds a similar end configuration and
 * calls showAtEnd. startMainApp draws on the static instance, which only constructorMainApp
 * assigns, so that call must come first.
 */
package game;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCore;

public class CMIDlet
  extends MIDlet
{
  public static GameCore mainCanvas;
  public static CMIDlet instance;
  static Hashtable configHashTable;
  static MIDlet vservMidlet;
  static boolean isStartInstanceRunning;
  static boolean isEndInstanceRunning;
  
  public void startMainApp()
  {
    // The canvas is built once and kept in a static field, so later startApp calls reuse the same
    // game.
    if (mainCanvas == null) {
      mainCanvas = new GameCore();
    }
    // Uses the static instance rather than this, so constructorMainApp must already have run.
    Display.getDisplay(instance).setCurrent(mainCanvas);
  }
  
  public void pauseMainApp() {}
  
  public void destroyApp(boolean unconditional)
  {
    vservMidlet = instance;
    // Makes the end flow run only once even if destroyApp is called again, because nothing shown
    // here clears the flag.
    if (isEndInstanceRunning) {
      return;
    }
    isEndInstanceRunning = true;
    configHashTable = new Hashtable();
    configHashTable.put("staticAdOnlyOnFailure", "false");
    configHashTable.put("zoneId", "YOUR_ZONE_ID");
    configHashTable.put("viewMandatory", "true");
    configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
    configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
    configHashTable.put("staticAdPosition", "0");
    configHashTable.put("staticAdTemplate", "staticAd_end.txt");
    configHashTable.put("showAds", "true");
    new VservManager(vservMidlet, configHashTable).showAtEnd();
  }
  
  public void pauseApp()
  {
    // Pause is forwarded only after VservManager reports that the main app has started.
    if (!VservManager.startMainApp) {
      return;
    }
    pauseMainApp();
  }
  
  public void constructorMainApp()
  {
    instance = this;
  }
  
  protected void startApp()
  {
    // Once the ad flow has set startMainApp, later startApp calls skip straight to the game.
    if (VservManager.startMainApp)
    {
      startMainApp();
      return;
    }
    // Until then, the start flow is launched at most once per run.
    if (isStartInstanceRunning) {
      return;
    }
    isStartInstanceRunning = true;
    configHashTable = new Hashtable();
    configHashTable.put("staticAdOnlyOnFailure", "false");
    configHashTable.put("staticAdTemplate", "staticAd_start.txt");
    configHashTable.put("zoneId", "YOUR_ZONE_ID");
    configHashTable.put("viewMandatory", "true");
    configHashTable.put("staticAdPosition", "0");
    configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
    configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
    configHashTable.put("showAds", "true");
    new VservManager(this, configHashTable).showAtStart();
  }
}
