/*
 * Asks for a player name of up to 10 characters. The first OK with non-empty text shows the main
 * canvas and sets done to 1, after which every command is ignored.
 */
package unnamed;

import game.GameMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class PlayerNameScreen implements CommandListener {
  public TextBox nameBox;
  private static final Command okCommand = new Command("确定", Command.OK, 1);
  public byte done;

  public PlayerNameScreen() {
    this.nameBox = null;
    this.done = 0;
	this.nameBox = new TextBox("请输入玩家姓名", "", 10, 0);
    this.nameBox.addCommand(okCommand);
    this.nameBox.setCommandListener(this);
  }
  
  public final void commandAction(Command com, Displayable d) {
	if(done == 0) {
      if (com == okCommand) {
        // Empty input leaves done at 0, so OK can be pressed again.
        if(nameBox.getString().equals(""))
		  return;
        GameMIDlet.showScreen(MainCanvas.getInstance());
		done = 1;
      }
	}
  }
}
