/*
 * Describes one animated furniture sprite for the bedroom scene, drawn from sprite-sheet regions
 * of MainCanvas.bedroomImage. A numeric kind from 50 to 69 picks one of five states and four
 * directions, and frameIndex picks one of three frames in that pair. Either constructor or
 * updateFrame sets state and direction. updateFrame also caches size, depth and offsets for the
 * current frame. draw then blits the matching region relative to a camera. The previous and next
 * links let instances be chained in a list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Sprite drawn from regions of MainCanvas.bedroomImage, chosen by state, direction and frameIndex.
 */
public final class AnimatedSprite
  extends Sprite
{
  /**
   * Set to 0 here and not read or written elsewhere in this class.
   */
  public byte flag;
  /**
   * Cached by updateFrame from the first footprint column; draw does not apply it.
   */
  public int offsetX;
  public int offsetY;
  // per state, direction and frame: image x, image y, width, height, transform, frame delay
  public int[][][][] frameRegions;
  // per state, direction and frame: drawing offset x, drawing offset y
  public int[][][][] frameFootprints;
  /**
   * World position of the region's top-left corner; draw subtracts the camera from it.
   */
  public int x;
  public int y;
  /**
   * Must stay in 0..2, since every state and direction has exactly three frames; anything else
   * makes the table lookups throw ArrayIndexOutOfBoundsException.
   */
  public int frameIndex;
  public int kind;
  public int category;
  public int price;
  /**
   * Sixth column of the current frame region, read once when built from a CarItem.
   */
  public int frameDelay;
  /**
   * Row of the tables, 0..4; paired with direction 0..3, it is derived from kind.
   */
  public int state;
  public int direction;
  /**
   * Neighbour links for a doubly linked chain; both start null and this class never updates them.
   */
  public AnimatedSprite previous;
  public AnimatedSprite next;
  // position in the furniture list
  public int index;
  
  /**
   * Builds a sprite at (0, 32) with state, direction and frame 0, an empty name, category 3 and no
   * links.
   */
  public AnimatedSprite()
  {
    // Indexed [state][direction][frame]; shape 5 x 4 x 3 x 6, and each transform entry is 0, so no
    // region is mirrored or rotated.
    this.frameRegions = new int[][][][] { 
      { 
      { { 54, 32, 32, 48, 0, 6 }, { 86, 32, 47, 43, 0, 6 }, { 86, 32, 47, 43, 0, 6 } }, 
      { { 54, 0, 32, 32, 0, 4 }, { 22, 0, 32, 31, 0, 4 }, { 54, 0, 32, 32, 0, 4 } }, 
      { { 22, 31, 32, 25, 0, 2 }, { 22, 31, 32, 25, 0, 2 }, { 22, 31, 32, 25, 0, 2 } }, 
      { { 86, 0, 16, 32, 0, 2 }, { 102, 0, 16, 32, 0, 2 }, { 118, 0, 16, 32, 0, 2 } } }, 
      
      { 
      { { 176, 141, 45, 48, 0, 9 }, { 220, 137, 48, 48, 0, 9 }, { 176, 141, 45, 48, 0, 9 } }, 
      { { 48, 161, 32, 48, 0, 6 }, { 0, 128, 32, 48, 0, 6 }, { 32, 128, 16, 48, 0, 6 } }, 
      { { 48, 128, 32, 32, 0, 2 }, { 80, 118, 32, 32, 0, 2 }, { 80, 80, 17, 38, 0, 2 } }, 
      { { 0, 80, 32, 48, 0, 6 }, { 32, 80, 32, 48, 0, 6 }, { 64, 80, 16, 48, 0, 6 } } }, 
      
      { 
      { { 180, 189, 33, 48, 0, 6 }, { 145, 192, 35, 40, 0, 6 }, { 180, 189, 33, 48, 0, 6 } }, 
      { { 145, 84, 32, 48, 0, 6 }, { 0, 176, 32, 36, 0, 6 }, { 32, 197, 16, 40, 0, 6 } }, 
      { { 113, 180, 32, 32, 0, 4 }, { 113, 180, 32, 32, 0, 4 }, { 113, 180, 32, 32, 0, 4 } }, 
      { { 112, 132, 32, 48, 0, 6 }, { 112, 132, 32, 48, 0, 6 }, { 112, 132, 32, 48, 0, 6 } } }, 
      
      { 
      { { 160, 132, 16, 30, 0, 2 }, { 160, 162, 16, 30, 0, 2 }, { 32, 176, 16, 21, 0, 2 } }, 
      { { 182, 0, 32, 48, 0, 6 }, { 134, 0, 32, 48, 0, 6 }, { 166, 0, 16, 48, 0, 6 } }, 
      { { 212, 102, 31, 32, 0, 4 }, { 80, 150, 31, 32, 0, 4 }, { 80, 150, 31, 32, 0, 4 } }, 
      { { 182, 48, 32, 48, 0, 6 }, { 80, 182, 32, 48, 0, 6 }, { 144, 132, 16, 48, 0, 6 } } }, 
      
      { 
      { { 214, 0, 54, 41, 0, 6 }, { 214, 41, 54, 29, 0, 6 }, { 214, 41, 54, 29, 0, 6 } }, 
      { { 214, 70, 32, 32, 0, 4 }, { 246, 70, 13, 42, 0, 4 }, { 246, 70, 13, 42, 0, 4 } }, 
      { { 150, 48, 32, 32, 0, 2 }, { 133, 48, 18, 36, 0, 2 }, { 133, 48, 18, 36, 0, 2 } }, 
      { { 180, 96, 32, 45, 0, 6 }, { 213, 189, 32, 45, 0, 6 }, { 213, 189, 32, 45, 0, 6 } } } };
    
    // Same 5 x 4 x 3 shape as frameRegions, so any index valid in one is valid in the other.
    this
      .frameFootprints = new int[][][][] { 
      { 
      { { 8, 40 }, { 0, 43 }, { 0, 43 } }, 
      { { 12, 20 }, { 10, 21 }, { 12, 20 } }, 
      { { 5, 20 }, { 5, 20 }, { 5, 20 } }, 
      { { 6, 26 }, { 6, 26 }, { 6, 26 } } }, 
      
      { 
      { { 8, 40 }, { 8, 40 }, { 8, 40 } }, 
      { { 30, 18 }, { 30, 18 }, { 30, 18 } }, 
      { { 10, 22 }, { 10, 22 }, { 10, 22 } }, 
      { { 26, 22 }, { 26, 22 }, { 26, 22 } } }, 
      
      { 
      { { 0, 48 }, { 0, 40 }, { 0, 48 } }, 
      { { 22, 26 }, { 14, 22 }, { 10, 30 } }, 
      { { 10, 22 }, { 10, 22 }, { 10, 22 } }, 
      { { 30, 18 }, { 30, 18 }, { 30, 18 } } }, 
      
      { 
      { { 14, 16 }, { 14, 16 }, { 6, 15 } }, 
      { { 30, 18 }, { 30, 18 }, { 30, 18 } }, 
      { { 12, 20 }, { 12, 20 }, { 12, 20 } }, 
      { { 30, 18 }, { 30, 18 }, { 30, 18 } } }, 
      
      { 
      { { 20, 21 }, { 0, 29 }, { 0, 29 } }, 
      { { 16, 16 }, { 16, 26 }, { 16, 26 } }, 
      { { 16, 16 }, { 10, 26 }, { 10, 26 } }, 
      { { 30, 15 }, { 30, 15 }, { 30, 15 } } } };
    this.x = 0;
    // Starts 32 pixels down, so a fresh sprite's depth is 32 plus its frame height.
    this.y = 32;
    this.width = 0;
    this.height = 0;
    this.frameIndex = 0;
    this.name = "";
    this.kind = 0;
    this.category = 3;
    this.price = 0;
    this.frameDelay = 0;
    this.state = 0;
    this.direction = 0;
    this.flag = 0;
    this.previous = null;
    this.next = null;
  }
  
  /**
   * Copies kind, name, category and price from the item and sets frameDelay from its first frame.
   * A kind outside 50..69 keeps state 0 and direction 0 from the default constructor.
   */
  public AnimatedSprite(CarItem item)
  {
    this();
    this.kind = item.kind;
    // Groups of four consecutive kinds share a state, and position in the group is the direction.
    // For example, kind 61 is offset 11, giving state 2 (11 / 4) and direction 3 (11 % 4).
    switch (item.kind)
    {
    case 50: 
      this.state = 0;
      this.direction = 0;
      break;
    case 51: 
      this.state = 0;
      this.direction = 1;
      break;
    case 52: 
      this.state = 0;
      this.direction = 2;
      break;
    case 53: 
      this.state = 0;
      this.direction = 3;
      break;
    case 54: 
      this.state = 1;
      this.direction = 0;
      break;
    case 55: 
      this.state = 1;
      this.direction = 1;
      break;
    case 56: 
      this.state = 1;
      this.direction = 2;
      break;
    case 57: 
      this.state = 1;
      this.direction = 3;
      break;
    case 58: 
      this.state = 2;
      this.direction = 0;
      break;
    case 59: 
      this.state = 2;
      this.direction = 1;
      break;
    case 60: 
      this.state = 2;
      this.direction = 2;
      break;
    case 61: 
      this.state = 2;
      this.direction = 3;
      break;
    case 62: 
      this.state = 3;
      this.direction = 0;
      break;
    case 63: 
      this.state = 3;
      this.direction = 1;
      break;
    case 64: 
      this.state = 3;
      this.direction = 2;
      break;
    case 65: 
      this.state = 3;
      this.direction = 3;
      break;
    case 66: 
      this.state = 4;
      this.direction = 0;
      break;
    case 67: 
      this.state = 4;
      this.direction = 1;
      break;
    case 68: 
      this.state = 4;
      this.direction = 2;
      break;
    case 69: 
      this.state = 4;
      this.direction = 3;
    }
    this.name = item.name;
    this.category = item.category;
    this.price = item.price;
    // frameIndex is still 0 here, so this is the delay of frame 0. For kind 54 (state 1, direction
    // 0) it reads 9.
    this.frameDelay = this.frameRegions[this.state][this.direction][this.frameIndex][5];
  }
  
  /**
   * Recomputes state and direction from kind, then caches the current frame's size, depth and
   * offsets. Call it again after changing kind, frameIndex or y.
   */
  public final void updateFrame()
  {
    // Same kind-to-state mapping as the constructor. An unknown kind leaves the previous state and
    // direction unchanged rather than resetting them.
    switch (this.kind)
    {
    case 50: 
      this.state = 0;
      this.direction = 0;
      break;
    case 51: 
      this.state = 0;
      this.direction = 1;
      break;
    case 52: 
      this.state = 0;
      this.direction = 2;
      break;
    case 53: 
      this.state = 0;
      this.direction = 3;
      break;
    case 54: 
      this.state = 1;
      this.direction = 0;
      break;
    case 55: 
      this.state = 1;
      this.direction = 1;
      break;
    case 56: 
      this.state = 1;
      this.direction = 2;
      break;
    case 57: 
      this.state = 1;
      this.direction = 3;
      break;
    case 58: 
      this.state = 2;
      this.direction = 0;
      break;
    case 59: 
      this.state = 2;
      this.direction = 1;
      break;
    case 60: 
      this.state = 2;
      this.direction = 2;
      break;
    case 61: 
      this.state = 2;
      this.direction = 3;
      break;
    case 62: 
      this.state = 3;
      this.direction = 0;
      break;
    case 63: 
      this.state = 3;
      this.direction = 1;
      break;
    case 64: 
      this.state = 3;
      this.direction = 2;
      break;
    case 65: 
      this.state = 3;
      this.direction = 3;
      break;
    case 66: 
      this.state = 4;
      this.direction = 0;
      break;
    case 67: 
      this.state = 4;
      this.direction = 1;
      break;
    case 68: 
      this.state = 4;
      this.direction = 2;
      break;
    case 69: 
      this.state = 4;
      this.direction = 3;
    }
    // Depth is the bottom edge of the drawn region in world space. For kind 55 at y = 32, frame 0
    // is region (48, 161, 32, 48), so depth is 32 + 48 = 80, width 32 and height 48.
    this.depth = (this.y + this.frameRegions[this.state][this.direction][this.frameIndex][3]);
    this.width = this.frameRegions[this.state][this.direction][this.frameIndex][2];
    this.height = this.frameRegions[this.state][this.direction][this.frameIndex][3];
    // For that same kind 55 frame, the footprint row is (30, 18), so offsetX is 30 and offsetY is
    // 18.
    this.offsetX = this.frameFootprints[this.state][this.direction][this.frameIndex][0];
    this.offsetY = this.frameFootprints[this.state][this.direction][this.frameIndex][1];
  }
  
  /**
   * Reads the region straight from the table with the current state, direction and frameIndex, not
   * the cached width and height, so it reflects a new frameIndex even before updateFrame runs.
   */
  public final void draw(Graphics graphics, int cameraX, int cameraY)
  {
    // Anchor 0 means TOP|LEFT in MIDP, so (x - cameraX, y - cameraY) is the region's top-left on
    // screen.
    graphics.drawRegion(MainCanvas.bedroomImage, 
      this.frameRegions[this.state][this.direction][this.frameIndex][0], 
      this.frameRegions[this.state][this.direction][this.frameIndex][1], 
      this.frameRegions[this.state][this.direction][this.frameIndex][2], 
      this.frameRegions[this.state][this.direction][this.frameIndex][3], 
      this.frameRegions[this.state][this.direction][this.frameIndex][4], 
      this.x - cameraX, this.y - cameraY, 0);
  }
}
