/*
 * Starts the game as a MIDlet. The constructor keeps the running instance in a static field, so
 * the static showScreen and exit can reach its Display. startApp puts MainCanvas's shared screen
 * up, and exit tears the MIDlet down.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.MainCanvas;

/**
 * 游戏入口
 */
public class GameMIDlet extends MIDlet {

  private static GameMIDlet instance = null;
  
  public GameMIDlet() {
    instance = this;
  }
  
  public final void startApp() throws MIDletStateChangeException {
    showScreen(MainCanvas.getInstance());
  }
  
  public final void pauseApp() {
    
  }
  
  public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    Display.getDisplay(this).setCurrent(null);
  }
  
  public static void exit() {
    try {
      instance.destroyApp(true);
    }
    catch (MIDletStateChangeException ex) {
      ex.printStackTrace();
    }
    
    instance.notifyDestroyed();
    
    // After this, showScreen and exit have no instance to use, so neither may be called again.
    instance = null;
  }
  
  public static void showScreen(final Displayable view) {
    Display.getDisplay(instance).setCurrent(view);
  }
}
