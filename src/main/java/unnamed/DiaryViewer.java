/*
 * Shows one diary entry, taken by index from MainCanvas.dialog.bodies, in a TextBox whose back
 * command returns to MainCanvas's shared screen.
 */
package unnamed;

import game.GameMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class DiaryViewer implements CommandListener {

  public TextBox textBox = null;

  public DiaryViewer(final int i) {
    String text = "";
    // An index past the end leaves the text empty instead of throwing.
    if (i < MainCanvas.dialog.bodies.size()) {
      text = (String) MainCanvas.dialog.bodies.elementAt(i);
    }
    
    // The box holds at most 200 characters, and setString throws IllegalArgumentException for a
    // longer body.
    textBox = new TextBox("日记内容", "", 200, 0);
    textBox.setString(text);
    textBox.addCommand(backCommand);
    textBox.setCommandListener(this);
  }

  public final void commandAction(Command command, Displayable displayable) {
    if (command == backCommand) { // 返回
      GameMIDlet.showScreen(MainCanvas.getInstance());
    }
  }
  
  private static final Command backCommand = new Command("返回", Command.BACK, 1);
}
