/*
 * Collects a diary entry of up to 200 characters for a given date. On OK with non-empty text, it
 * passes that date, today's date string and the text to MainCanvas.dialog.addNote, returns to the
 * main canvas and sets MainCanvas.noteWritten. Back returns to the main canvas without saving.
 */
package unnamed;

import game.GameMIDlet;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class DiaryEditorScreen implements CommandListener {
  public TextBox textBox;
  private static final Command okCommand = new Command("确定", Command.OK, 1);
  private static final Command backCommand = new Command("返回", Command.BACK, 1);
  public String date = null;
  
  public DiaryEditorScreen(String date) {
    this.date = date;
    this.textBox = null;
	this.textBox = new TextBox("日记内容", "", 200, TextField.ANY);
    this.textBox.setMaxSize(200);
    this.textBox.addCommand(okCommand);
	this.textBox.addCommand(backCommand);
    this.textBox.setCommandListener(this);
  }
  
  public final void commandAction(Command com, Displayable d) {
    if (com == okCommand) {
      // Empty text keeps this screen showing and saves nothing.
      if (this.textBox.getString() == null || this.textBox.getString().equals(""))
		return; 
      MainCanvas.dialog.addNote(date, currentDate(), this.textBox.getString());
      GameMIDlet.showScreen(MainCanvas.getInstance());
	  MainCanvas.noteWritten = true;
    }
	else if(com == backCommand)
      GameMIDlet.showScreen(MainCanvas.getInstance());
  }
  
  /**
   * Builds today's date in the default time zone as year-month-day. Calendar.MONTH counts from 0,
   * hence the +1. Single-digit months and days get a leading zero, so month index 2 and day 5 give
   * "03" and "05".
   */
  private final static String currentDate() {
	Calendar c = Calendar.getInstance(TimeZone.getDefault());
	String year = String.valueOf(c.get(c.YEAR));
	String month = String.valueOf(c.get(c.MONTH) + 1);
	String day = String.valueOf(c.get(c.DAY_OF_MONTH));
	String time = null;
	if(c.get(c.MONTH) + 1 <= 9) 
	  month = "0" + String.valueOf(c.get(c.MONTH) + 1);
	if(c.get(c.DAY_OF_MONTH) <= 9) 
	  day = "0" + String.valueOf(c.get(c.DAY_OF_MONTH));

	time = year + "-" + month + "-" + day;
	return time;
  }
}
