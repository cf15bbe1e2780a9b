/*
 * Two shared static integers; the static initializer only builds a local array of menu labels.
 */
package unnamed;

public final class MenuConfig {
  
  public static int magicNumber = 13423;
  public static int version = 1;
  
  static {
    String[] optionNames =
    {
      "开始游戏",
	  "继续游戏", 
	  "游戏帮助",
	  "游戏说明",
	  "退出游戏"
    };
  }
}
