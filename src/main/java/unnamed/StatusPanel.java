/*
 * Draws a player status box near the top-left corner of the screen. It has five text lines
 * (gender, life, money, house level and the in-game calendar), rebuilt from the player, furniture
 * scene and calendar objects on each drawStatus call. The box is sized from the font height and
 * the width of the calendar line. It is painted as three nested filled rectangles with black text
 * on top. The constructor only fixes the label prefixes and a starting size, and drawStatus
 * recomputes w and h every time it runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StatusPanel {
  /**
   * Prefixes for the five status lines, in drawing order; drawStatus puts labels[i] in front of
   * the value for line i. Index 4 has no colon, so the calendar text follows it directly.
   */
  public String[] labels;
  public int lineHeight; // 字体高度
  public int h; // 面板高
  public int w; // 面板宽
  public boolean active;
  
  /**
   * ScreenConfig.font must be set before this runs, because its height is read at once.
   */
  public StatusPanel() {
    lineHeight = ScreenConfig.font.getHeight();
    // Single-line size: one font line plus 8 px, and 110 px wide. These values hold only until the
    // first drawStatus, which resizes the box for five lines.
    h = lineHeight + 8;
    w = 110;
    
    // 10x10 网格坐标表 (步长 16), 第三项为 0/1 交替标记; 构建后未被使用
    int[][][] tileGrid = new int[][][] {
      new int[][] {
        new int[] {
          0, 0, 1,
        },
        new int[] {
          16, 0, 0,
        },
        new int[] {
          32, 0, 1,
        },
        new int[] {
          48, 0, 0,
        },
        new int[] {
          64, 0, 1,
        },
        new int[] {
          80, 0, 0,
        },
        new int[] {
          96, 0, 1,
        },
        new int[] {
          112, 0, 0,
        },
        new int[] {
          128, 0, 1,
        },
        new int[] {
          144, 0, 0,
        },
      },
      new int[][] {
        new int[] {
          0, 16, 0,
        },
        new int[] {
          16, 16, 1,
        },
        new int[] {
          32, 16, 0,
        },
        new int[] {
          48, 16, 1,
        },
        new int[] {
          64, 16, 0,
        },
        new int[] {
          80, 16, 1,
        },
        new int[] {
          96, 16, 0,
        },
        new int[] {
          112, 16, 1,
        },
        new int[] {
          128, 16, 0,
        },
        new int[] {
          144, 16, 1,
        },
      },
      new int[][] {
        new int[] {
          0, 32, 1,
        },
        new int[] {
          16, 32, 0,
        },
        new int[] {
          32, 32, 1,
        },
        new int[] {
          48, 32, 0,
        },
        new int[] {
          64, 32, 1,
        },
        new int[] {
          80, 32, 0,
        },
        new int[] {
          96, 32, 1,
        },
        new int[] {
          112, 32, 0,
        },
        new int[] {
          128, 32, 1,
        },
        new int[] {
          144, 32, 0,
        },
      },
      new int[][] {
        new int[] {
          0, 48, 0,
        },
        new int[] {
          16, 48, 1,
        },
        new int[] {
          32, 48, 0,
        },
        new int[] {
          48, 48, 1,
        },
        new int[] {
          64, 48, 0,
        },
        new int[] {
          80, 48, 1,
        },
        new int[] {
          96, 48, 0,
        },
        new int[] {
          112, 48, 1,
        },
        new int[] {
          128, 48, 0,
        },
        new int[] {
          144, 48, 1,
        },
      },
      new int[][] {
        new int[] {
          0, 64, 1,
        },
        new int[] {
          16, 64, 0,
        },
        new int[] {
          32, 64, 1,
        },
        new int[] {
          48, 64, 0,
        },
        new int[] {
          64, 64, 1,
        },
        new int[] {
          80, 64, 0,
        },
        new int[] {
          96, 64, 1,
        },
        new int[] {
          112, 64, 0,
        },
        new int[] {
          128, 64, 1,
        },
        new int[] {
          144, 64, 0,
        },
      },
      new int[][] {
        new int[] {
          0, 80, 0,
        },
        new int[] {
          16, 80, 1,
        },
        new int[] {
          32, 80, 0,
        },
        new int[] {
          48, 80, 1,
        },
        new int[] {
          64, 80, 0,
        },
        new int[] {
          80, 80, 1,
        },
        new int[] {
          96, 80, 0,
        },
        new int[] {
          112, 80, 1,
        },
        new int[] {
          128, 80, 0,
        },
        new int[] {
          144, 80, 1,
        },
      },
      new int[][] {
        new int[] {
          0, 96, 1,
        },
        new int[] {
          16, 96, 0,
        },
        new int[] {
          32, 96, 1,
        },
        new int[] {
          48, 96, 0,
        },
        new int[] {
          64, 96, 1,
        },
        new int[] {
          80, 96, 0,
        },
        new int[] {
          96, 96, 1,
        },
        new int[] {
          112, 96, 0,
        },
        new int[] {
          128, 96, 1,
        },
        new int[] {
          144, 96, 0,
        },
      },
      new int[][] {
        new int[] {
          0, 112, 0,
        },
        new int[] {
          16, 112, 1,
        },
        new int[] {
          32, 112, 0,
        },
        new int[] {
          48, 112, 1,
        },
        new int[] {
          64, 112, 0,
        },
        new int[] {
          80, 112, 1,
        },
        new int[] {
          96, 112, 0,
        },
        new int[] {
          112, 112, 1,
        },
        new int[] {
          128, 112, 0,
        },
        new int[] {
          144, 112, 1,
        },
      },
      new int[][] {
        new int[] {
          0, 128, 1,
        },
        new int[] {
          16, 128, 0,
        },
        new int[] {
          32, 128, 1,
        },
        new int[] {
          48, 128, 0,
        },
        new int[] {
          64, 128, 1,
        },
        new int[] {
          80, 128, 0,
        },
        new int[] {
          96, 128, 1,
        },
        new int[] {
          112, 128, 0,
        },
        new int[] {
          128, 128, 1,
        },
        new int[] {
          144, 128, 0,
        },
      },
      new int[][] {
        new int[] {
          0, 144, 0,
        },
        new int[] {
          16, 144, 1,
        },
        new int[] {
          32, 144, 0,
        },
        new int[] {
          48, 144, 1,
        },
        new int[] {
          64, 144, 0,
        },
        new int[] {
          80, 144, 1,
        },
        new int[] {
          96, 144, 0,
        },
        new int[] {
          112, 144, 1,
        },
        new int[] {
          128, 144, 0,
        },
        new int[] {
          144, 144, 1,
        },
      },
    };
    
    labels = new String[] {"性别: ", "体力: ", "金钱: ", "房子等级: ", "梦幻历"};
    String[] values = new String[] {"", "", "", "", ""};
    String[] prompt = new String[] {"是否继续?", "存储,是否继续？", "读档,是否继续？", "存储完成", "读取完成"};
    String[] option = new String[] {"是", "否"};
    
    active = false;
  }

  /**
   * Rebuilds all five lines from the arguments and paints them at a fixed origin of (2, 2). Each
   * argument is dereferenced, so none may be null.
   */
  public final void drawStatus(Graphics g, Player2 player, FurnitureScene furniture, GameCalendar calender) {
    // 更新值
    String[] values = new String[5];
    // Gender 0 shows 男孩 (boy); any other value, not just 1, shows 女孩 (girl).
    values[0] = new StringBuffer().append(labels[0]).append(player.gender == 0 ? "男孩" : "女孩").toString();
    // Current over maximum: life 30 and maxLife 50 give 体力: 30 / 50.
    values[1] = new StringBuffer().append(labels[1]).append(player.life).append(" / ").append(player.maxLife).toString();
    values[2] = new StringBuffer().append(labels[2]).append(player.coins).toString();
    values[3] = new StringBuffer().append(labels[3]).append(furniture.houseLevel).append("级").toString();
    // Calendar fields are joined with 年, 月 and 日, without zero padding: year 3, month 5 and day 12
    // give 梦幻历3年5月12日.
    values[4] = new StringBuffer().append(labels[4]).append(calender.year).append("年").append(calender.month).append("月").append(calender.day).append("日").toString();
    
    // The width comes from the calendar line alone plus 16 px of margin, so a 120 px line gives w
    // = 136; the other four lines are not measured.
    w = ScreenConfig.font.stringWidth(values[4]) + 16;
    // Five text rows plus 6 px: with a 12 px font, h is 66.
    h = ScreenConfig.fontHeight * 5 + 6;
    
    // Each later fill is inset 1 px on every side (x and y up by 1, width and height down by 2).
    // This leaves a 1 px dark blue frame, then a 1 px light blue frame, around a white interior
    // from (4, 4) to (w - 1, h - 1).
    g.setColor(18, 88, 160);
    g.fillRect(2, 2, w, h);
    
    g.setColor(151, 226, 255);
    g.fillRect(3, 3, w - 2, h - 2);
    
    g.setColor(255, 255, 255);
    g.fillRect(4, 4, w - 4, h - 4);
    
    g.setColor(0, 0, 0);
    for (int i = 0; i < 5; i++) {
      // Row i starts at y = 5 + i * fontHeight, one pixel inside the white area. With a 12 px
      // font, the last row spans y = 53 to 64, just above the white bottom edge at y = 65.
      g.drawString(values[i], 5, 5 + i * ScreenConfig.fontHeight, Graphics.LEFT | Graphics.TOP);
    }
  }

}
