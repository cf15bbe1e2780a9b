package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable {

   public static Image screenImage = null;
   public static Graphics screenGraphics = null;
   public static Image frameImage = null;
   public static Graphics bufferGraphics = null;
   private ScreenTransition dialog2 = null;
   private SplashScreen gameController = null;
   public static Random random = new Random();
   public String[] menuLabels = {"阅读", "写日记", "删除", "返回"};
   public int menuIndex = 0;
   public int pageCount = 0;
   public int lineIndex = 0;
   public int fontColor = ScreenConfig.screenWidth;
   public int highlightColor = ScreenConfig.screenHeight;
   public Font font = ScreenConfig.font;
   public String[] labels = null;
   public String[][] labelTable = null;
   public int[][] hitBoxes = null;
   public static boolean gameOver2 = false;

   /**
    * Draws text from index start, breaking on '\n' or when the next char would pass maxX. Only
    * lines whose top lies in (-lineHeight, maxY) are drawn, and the loop stops once the next line
    * would start at or below maxY.
    */
   private static void drawWrappedText(Graphics g, String text, int x, int y, int maxX, int maxY, int lineGap, int start) {
      int lineHeight = ScreenConfig.fontHeight;
      Font textFont = ScreenConfig.font;
      int length = text.length();
      int drawX = x;
      int drawY = y;
      StringBuffer line = new StringBuffer();

      for(int index = start; index < length; ++index) {
         char ch;
         // The break is checked before ch is appended, so the char that overflows starts the next
         // line and a '\n' is never drawn.
         if ((ch = text.charAt(index)) == '\n' || drawX + textFont.stringWidth(line.toString()) + textFont.charWidth(ch) > maxX) {
            if (drawY < maxY && drawY > -lineHeight) {
               g.drawString(line.toString(), drawX, drawY, 20);
            }

            line.delete(0, line.length());
            drawX = x;
            if ((drawY += lineHeight + lineGap) >= maxY) {
               break;
            }
         }

         if (ch != '\n') {
            line.append(ch);
         }
      }

      // Flushes the last partial line. After a break at maxY the line is already empty and drawY
      // is out of range, so nothing is drawn.
      if (drawY < maxY && drawY > -lineHeight) {
         g.drawString(line.toString(), drawX, drawY, 20);
      }

   }

   /**
    * Starts at 1, so an empty string still counts as one line.
    */
   private static int countWrappedLines(String text, int maxWidth) {
      Font textFont = ScreenConfig.font;
      int length = text.length();
      int lines = 1;
      int lineWidth = 0;

      for(int index = 0; index < length; ++index) {
         char ch = text.charAt(index);
         int charWidth = textFont.charWidth(ch);
         if (ch == '\n' || lineWidth + charWidth > maxWidth) {
            ++lines;
            lineWidth = 0;
         }

         lineWidth += charWidth;
      }

      return lines;
   }

   public static int nextRandom(int bound) {
      // bound must be non-zero; zero throws ArithmeticException.
      return Math.abs(random.nextInt()) % bound;
   }

   /**
    * Centres the box on the canvas size for mode 1 and on the screen size otherwise. Rows are
    * itemH + 2 apart. For example, with sh=320, boxH=60 and itemH=16, item 2 is drawn at y = 4 + 6
    * + 130 + 32 - 1 = 171.
    */
   public static void drawOptionDialog(Graphics g, int boxW, int boxH, int itemH, int selected, String[] items, int mode) {
      int sw;
      int sh;
      if (mode == 1) {
         sw = ScreenConfig.canvasWidth;
         sh = ScreenConfig.canvasHeight;
      } else {
         sw = ScreenConfig.screenWidth;
         sh = ScreenConfig.screenHeight;
      }

      g.setColor(16777215);
      g.fillRect(sw / 2 - boxW / 2 + 1, sh / 2 - boxH / 2 + 1, boxW - 2, boxH - 2);
      g.setColor(12377);
      g.drawRect(sw / 2 - boxW / 2, sh / 2 - boxH / 2, boxW, boxH);
      g.setColor(7918591);
      g.drawRoundRect(sw / 2 - boxW / 2 + 1, sh / 2 - boxH / 2 + 1, boxW - 2, boxH - 2, 2, 2);
      g.setColor(3447499);
      g.drawRect(sw / 2 - boxW / 2 + 2, sh / 2 - boxH / 2 + 2, boxW - 4, boxH - 4);
      g.setColor(1532303);
      g.drawRect(sw / 2 - boxW / 2 + 3, sh / 2 - boxH / 2 + 3, boxW - 6, boxH - 6);
      // Single-pixel dots, 2 px apart, placed along each edge near the four corners.
      g.fillRect(sw / 2 - boxW / 2 + 3, sh / 2 - boxH / 2 + 1, 1, 1);
      g.fillRect(sw / 2 - boxW / 2 + 5, sh / 2 - boxH / 2 + 1, 1, 1);
      g.fillRect(sw / 2 - boxW / 2 + 7, sh / 2 - boxH / 2 + 1, 1, 1);
      g.fillRect(sw / 2 - boxW / 2 + 1, sh / 2 - boxH / 2 + 3, 1, 1);
      g.fillRect(sw / 2 - boxW / 2 + 1, sh / 2 - boxH / 2 + 5, 1, 1);
      g.fillRect(sw / 2 - boxW / 2 + 1, sh / 2 - boxH / 2 + 7, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 3, sh / 2 - boxH / 2 + 1, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 5, sh / 2 - boxH / 2 + 1, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 7, sh / 2 - boxH / 2 + 1, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 1, sh / 2 - boxH / 2 + 3, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 1, sh / 2 - boxH / 2 + 5, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 1, sh / 2 - boxH / 2 + 7, 1, 1);
      g.fillRect(sw / 2 - boxW / 2 + 1, sh / 2 + boxH / 2 - 3, 1, 1);
      g.fillRect(sw / 2 - boxW / 2 + 1, sh / 2 + boxH / 2 - 5, 1, 1);
      g.fillRect(sw / 2 - boxW / 2 + 1, sh / 2 + boxH / 2 - 7, 1, 1);
      g.fillRect(sw / 2 - boxW / 2 + 3, sh / 2 + boxH / 2 - 1, 1, 1);
      g.fillRect(sw / 2 - boxW / 2 + 5, sh / 2 + boxH / 2 - 1, 1, 1);
      g.fillRect(sw / 2 - boxW / 2 + 7, sh / 2 + boxH / 2 - 1, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 1, sh / 2 + boxH / 2 - 3, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 1, sh / 2 + boxH / 2 - 5, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 1, sh / 2 + boxH / 2 - 7, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 3, sh / 2 + boxH / 2 - 1, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 5, sh / 2 + boxH / 2 - 1, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 7, sh / 2 + boxH / 2 - 1, 1, 1);
      g.setColor(7918591);
      // The highlight band moves by (itemH + 2) per selected index, the same pitch as the text
      // rows below.
      g.fillRect(sw / 2 - boxW / 2 + 1, sh / 2 - boxH / 2 + 5 + (itemH + 2) * selected, boxW - 1, itemH - 2);
      g.setColor(1532303);
      g.drawLine(sw / 2 - boxW / 2 + 3, sh / 2 - boxH / 2 + 3 + (itemH + 2) * selected, sw / 2 + boxW / 2 + 1 - 6 + 1, sh / 2 - boxH / 2 + 3 + (itemH + 2) * selected);
      g.drawLine(sw / 2 - boxW / 2 + 3, sh / 2 - boxH / 2 + 3 + itemH + 2 + (itemH + 2) * selected, sw / 2 + boxW / 2 + 1 - 6 + 1, sh / 2 - boxH / 2 + 3 + itemH + 2 + (itemH + 2) * selected);
      g.setColor(3447499);
      g.drawLine(sw / 2 - boxW / 2, sh / 2 - boxH / 2 + 4 + (itemH + 2) * selected, sw / 2 + boxW / 2 + 1 - 2, sh / 2 - boxH / 2 + 4 + (itemH + 2) * selected);
      g.drawLine(sw / 2 - boxW / 2 + 1, sh / 2 - boxH / 2 + 4 + itemH + (itemH + 2) * selected, sw / 2 + boxW / 2 + 1 - 2 + 1, sh / 2 - boxH / 2 + 4 + itemH + (itemH + 2) * selected);
      g.setColor(12250111);
      g.drawLine(sw / 2 - boxW / 2 + 2, sh / 2 - boxH / 2 + 5 + (itemH + 2) * selected, sw / 2 + boxW / 2 + 1 - 4 + 1, sh / 2 - boxH / 2 + 5 + (itemH + 2) * selected);
      g.drawLine(sw / 2 - boxW / 2 + 2, sh / 2 - boxH / 2 + 5 + itemH - 2 + (itemH + 2) * selected, sw / 2 + boxW / 2 + 1 - 4 + 1, sh / 2 - boxH / 2 + 5 + itemH - 2 + (itemH + 2) * selected);

      for(int item = 0; item < items.length; ++item) {
         g.setColor(8566483);
         if (item == selected) {
            g.setColor(16777215);
         }

         // Anchor 17 is TOP|HCENTER, so each label is centred on sw / 2.
         g.drawString(items[item], sw / 2, item * 2 + 6 + sh / 2 - boxH / 2 + item * itemH - 1, 17);
      }

   }

   // Builds the help titles, pages and their line counts once
   private void initContent() {
      // gameOver2 is static, so this once-only guard covers every instance, not just this one.
      if (gameOver2) {
         return;
      }
      ScreenConfig.screenWidth = 240;
      ScreenConfig.screenWidth = 320;
      // From here on fontColor and highlightColor act as the width and height of the drawing area.
      // render and countTextLines both read them.
      fontColor = 240;
      highlightColor = 320;
      font = ScreenConfig.font;
      menuIndex = 0;
      pageCount = 0;
      lineIndex = 0;
      String[] titles = {"一、游戏操作", "二、梦幻庄园的系统", "三、耕种", "四、钓鱼", "五、挖矿", "六、装备系统", "七、玫瑰花系统", "八、关于游戏"};
      String[][] pages = {
         {"在游戏的各种菜单界面中，按上下键控制菜单的选项，按确定键或左功能键选定菜单选项。", "在游戏过程中，按上下左右键控制主角移动的方向，按确定建控制主角的动作，按*键打开及关闭主角的包裹。"},
         {"梦幻庄园是一个经营型的角色扮演游戏。玩家在自己的农场里通过耕种、钓鱼、挖矿来赚钱并收集装备。玩家的这些工作都会消耗一定的体力，体力不足的时候，可以通过回家睡觉补充体力。每次睡觉，时间都会过去一天。", "每个庄园可以容纳一男一女两个角色。两个人的分工不同。男孩可以挖矿，女孩可以钓鱼。男孩女孩分别进行游戏，两个人可以通过书桌上的交换日记来沟通感情。（很适合恋爱中的情侣呦。）"},
         {"耕种是玩家主要的收入来源。从商店买来种子即可在农田里进行耕种。播种时，必须在用锄头锄过的农田上进行。播种后要每天浇水。不同植物的生长周期不同。植物长成后主角面对植物按确定键即可收割，收割后可以拿到商店卖掉。"},
         {"装备鱼竿，在水池边按确定键即可开始钓鱼，女孩专用。"},
         {"进入庄园西北角的矿山，装备锤子即可开始挖矿。男孩专用。在矿山中使用锄头锄地有可能找到下一层的入口，越深的地方，越有可能挖到更好的矿石。"},
         {"具备特定条件后，在商店里可以升级房屋和农具。升级后的房屋有更大的面积，升级后的农具效率更高。同时，在商店可以购买到家具，家具布置到房间中后，不但美观，还能增加玩家的体力。"},
         {"从商店里买到的玫瑰花可以种在草地上，用来装点你的庄园。玫瑰花需要每天浇水，把两朵玫瑰花种在一起，将有可能培育出新的玫瑰花。其中，极品的黑玫瑰和白玫瑰不用浇水，也不怕汽车的碾压"},
         {"示例发行商中国地区独家发行", "服务提供：示例发行商科技有限公司", "www.publisher.example", "电话：000-00000000  0000000000", "email: service@publisher.example"}
      };
      // This must run after font and fontColor are set, because countTextLines depends on both. It
      // has one entry per page string, matching the shape of pages, since render and handleKey2
      // index the two arrays together.
      int[][] lineCounts = {
         {countTextLines(pages[0][0]), countTextLines(pages[0][1])},
         {countTextLines(pages[1][0]), countTextLines(pages[1][1])},
         {countTextLines(pages[2][0])},
         {countTextLines(pages[3][0])},
         {countTextLines(pages[4][0])},
         {countTextLines(pages[5][0])},
         {countTextLines(pages[6][0])},
         {countTextLines(pages[7][0]), countTextLines(pages[7][1]), countTextLines(pages[7][2]), countTextLines(pages[7][3]), countTextLines(pages[7][4])}
      };
      labels = titles;
      labelTable = pages;
      hitBoxes = lineCounts;
      gameOver2 = true;
   }

   /**
    * lineIndex 0 shows the title list. Otherwise it shows the pages of the selected title,
    * scrolled up by pageCount lines. The bottom row is reserved for the back label.
    */
   private void render() {
      Graphics gfx;
      (gfx = bufferGraphics).setColor(0);
      gfx.fillRect(0, 0, fontColor, highlightColor);
      int y = 2;
      if (lineIndex == 0) {
         // If the selected row would fall within two rows of the bottom, the whole list is shifted
         // so it ends just above the reserved bottom row.
         if (2 + menuIndex * (ScreenConfig.fontHeight + 2) > highlightColor - 2 * (ScreenConfig.fontHeight + 2)) {
            y = highlightColor - (ScreenConfig.fontHeight + 2) - labels.length * (ScreenConfig.fontHeight + 2);
         }

         for(int item = 0; item < labels.length; ++item) {
            if (menuIndex == item) {
               gfx.setColor(47615);
            } else {
               gfx.setColor(16777215);
            }

            gfx.drawString(labels[item], 1, y, 20);
            y += ScreenConfig.fontHeight + 2;
         }
      } else {
         gfx.setColor(16777215);
         // Each pageCount step moves the text up by one fontHeight.
         int textY = 2 - pageCount * ScreenConfig.fontHeight;

         for(int part = 0; part < labelTable[menuIndex].length; ++part) {
            // maxLines is the string length, so the line limit never cuts a part short.
            drawScrollingText(gfx, labelTable[menuIndex][part], 1, textY, fontColor - 1, 0, labelTable[menuIndex][part].length());
            // Leaves one blank line between parts.
            textY += hitBoxes[menuIndex][part] * ScreenConfig.fontHeight + ScreenConfig.fontHeight;
         }
      }

      gfx.setColor(0);
      // This is cleared after the text is drawn so scrolled text cannot show through the back
      // label.
      gfx.fillRect(0, highlightColor - (ScreenConfig.fontHeight + 2), fontColor, ScreenConfig.fontHeight + 2);
      gfx.setColor(47615);
      gfx.drawString("返回", fontColor - 2, highlightColor - 1, 40);
      Graphics screen;
      (screen = ((GameCanvas) this).getGraphics()).drawImage(frameImage, ((Displayable) this).getWidth() / 2 - 120, ((Displayable) this).getHeight() / 2 - 160, 0);
   }

   private void handleKey2(int keyCode) {
      if (lineIndex == 0) {
         if (keyCode == -7) {  // right soft key = BACK
            menuIndex = 0;
            gameController.loaded = true;
            dialog2.scrollX = 2312;
            dialog2.scrollY = 0;
            MenuConfig.magicNumber = 2312;
            return;
         }

         if (keyCode != -6 && ((Canvas) this).getGameAction(keyCode) != Canvas.FIRE) {
            switch(((Canvas) this).getGameAction(keyCode)) {
            case Canvas.UP:
            case Canvas.LEFT:
               // Wraps across exactly 8 titles, which must match the titles array. Adding 7 steps
               // back without going negative.
               menuIndex = (menuIndex + 7) % 8;
               break;
            case Canvas.DOWN:
            case Canvas.RIGHT:
               menuIndex = (menuIndex + 1) % 8;
               break;
            default:
               break;
            }
         } else {
            // FIRE or the left soft key (-6) opens the selected title.
            lineIndex = 1;
            pageCount = 0;
         }

         ((Canvas) this).repaint();
      } else if (lineIndex == 1) {
         if (keyCode == -7) {  // right soft key = BACK
            pageCount = 0;
            lineIndex = 0;
            ((Canvas) this).repaint();
            ((Canvas) this).serviceRepaints();
            return;
         }

         switch(((Canvas) this).getGameAction(keyCode)) {
         case Canvas.UP:
            --pageCount;
            if (pageCount < 0) {
               pageCount = 0;
            }
            break;
         case Canvas.DOWN:
            ++pageCount;
            int total = 0;

            for(int part = 0; part < hitBoxes[menuIndex].length; ++part) {
               total += hitBoxes[menuIndex][part];
            }

            // Total lines plus one blank line between parts. For parts of 3 and 4 lines, lastLine
            // is 8, so pageCount stops at 3. Text shorter than that is clamped to 0.
            int lastLine = total + (hitBoxes[menuIndex].length - 1);
            if (pageCount > lastLine - 5) {
               pageCount = lastLine - 5;
            }

            if (pageCount < 0) {
               pageCount = 0;
            }
            break;
         default:
            break;
         }
      }

      ((Canvas) this).repaint();
   }

   /**
    * Draws one char at a time and wraps when the next char would pass x + width. Lines above y 0
    * are skipped, and drawing stops at highlightColor - 20. '\n' gets no special handling.
    */
   private void drawScrollingText(Graphics g, String text, int x, int y, int width, int firstLine, int maxLines) {
      int lineHeight = ScreenConfig.fontHeight;
      int length = text.length();
      int line = 0;
      int drawX = x;

      for(int index = 0; index < length; ++index) {
         char ch = text.charAt(index);
         if (drawX + font.stringWidth(text.substring(index, index + 1)) > width + x) {
            ++line;
            drawX = x;
            if (line >= maxLines) {
               return;
            }
         }

         int drawY;
         if ((drawY = y + (line - firstLine) * lineHeight) >= 0) {
            if (drawY >= highlightColor - 20) {
               return;
            }

            g.drawString(new StringBuffer().append(ch).toString(), drawX, drawY, 20);
         }

         drawX += font.stringWidth(text.substring(index, index + 1));
      }
   }

   /**
    * The counts from here set the scroll limit in handleKey2. Returns at least 1.
    */
   private int countTextLines(String text) {
      int maxWidth = fontColor - 4;
      int length = text.length();
      int lineWidth = 0;
      int lines = 1;

      for(int index = 0; index < length; ++index) {
         if (lineWidth + font.stringWidth(text.substring(index, index + 1)) > maxWidth) {
            lineWidth = 0;
            ++lines;
         }

         lineWidth += font.stringWidth(text.substring(index, index + 1));
      }

      return lines;
   }
}
