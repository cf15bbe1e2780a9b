package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

// Main game canvas: key handling in the field, saving, inventory helpers and clearing
// of flowers in front of the player.
public final class MainCanvas
    extends GameCanvas implements Runnable
{
  public static Image screenImage = null;

  public static boolean paused2 = false;

  public boolean actionTriggered = false;

  public static Image cropImage = null;

  public static Image buttonImage = null;

  public static Image carImage = null;

  public static Image boxImage = null;

  private ScreenTransition dialog2 = null;

  private SplashScreen gameController = null;
  private RoleSelectScreen hintScreen = null;

  private GameCalendar resourceLoader = null;

  private TileMap tileMap = null;

  private PlantStore carList = null;

  private Player2 player = null;

  private Shop menu = null;

  private FurnitureScene map = null;

  private ParcelScreen inventory = null;

  private GarageScreen clock = null;
  private CupboardCanvas animation = null;

  private Walker catchState = null;
  private PlayerSprite cursor = null;
  private int carCount = 0;
  private Enemy bubbleHead = null;
  private byte catchCount = 0;

  private String message = "";

  private boolean messageShown = false;
  public boolean dirty = false;

  public static NoteStore dialog = new NoteStore();

  public Player player2;

  public static int frameCount = 0;

  public String[] menuLabels = new String[] { "阅读", "写日记", "删除", "返回" };


  /**
   * Handles a key press in the field. FIRE steps out of mode 5, enters it beside the cursor
   * object, closes a catch, or uses the current tool. UP and DOWN toggle the cursor's two-entry
   * choice.
   */
  private void handleKey(int keyCode)
  {
    // Game action 8 is Canvas.FIRE.
    if (getGameAction(keyCode) == 8)
    {
      // In mode 5 FIRE always returns here, so the catch and tool code below never runs in this
      // mode.
      if (Player2.mode == 5)
      {
        if (this.cursor.visible)
        {
          // Index 0 means step out. Any other index just hides the cursor and leaves the player
          // where it is.
          if (this.cursor.selectedIndex == 0)
          {
            // Both positions are saved so an illegal landing spot can be undone exactly.
            int px = this.player.posX;
            int py = this.player.posY;
            int cx = this.cursor.posX;
            int cy = this.cursor.posY;

            this.cursor.visible = false;
            switch (this.player.facing)
            {
            case 0:
              this.cursor.posX = (this.player.posX + 1);
              this.cursor.posY = (this.player.posY + 4);
              // Landing coordinates are snapped down to a multiple of 4 to match the movement
              // grid. For example, cursor.posX 103 gives (103 - 20) / 4 * 4 = 80.
              this.player.posX = ((this.cursor.posX - 20) / 4 * 4);
              this.player.posY = ((this.cursor.posY + 2) / 4 * 4);

              this.cursor.direction = 0;
              break;
            case 1:
              this.cursor.posX = (this.player.posX + 1);
              this.cursor.posY = this.player.posY;
              this.player.posX = ((this.cursor.posX + 36) / 4 * 4);
              this.player.posY = ((this.cursor.posY + 6) / 4 * 4);

              this.cursor.direction = 1;
              break;
            case 2:
              this.cursor.posX = this.player.posX;
              this.cursor.posY = (this.player.posY - 2);
              this.player.posX = ((this.cursor.posX + 10) / 4 * 4);
              this.player.posY = ((this.cursor.posY + 10) / 4 * 4);

              this.cursor.direction = 2;
              break;
            case 3:
              this.cursor.posX = (this.player.posX - 1);
              this.cursor.posY = this.player.posY;
              this.player.posX = ((this.cursor.posX + 20) / 4 * 4);
              this.player.posY = ((this.cursor.posY - 30) / 4 * 4);

              this.cursor.direction = 3;
            }

            this.player.updateFrame();

            // Row and column indexes are clamped to 59 and 81 so a spot past the map edge still
            // reads the last grid cell. A posY of 0 or less is rejected outright.
            if ((isWalkable(this.player.centerX, this.player.labelY)) && (this.player.posY > 0))
            {
              // Cells marked 1 block the landing spot: undo the move
              if (this.tileMap.grid[(this.player.labelY / 16 > 59 ? 59 : this.player.labelY / 16)][(this.player.centerX / 16> 81 ? 81 : this.player.centerX / 16)] == 1)
              {
                this.cursor.visible = false;
                this.cursor.posX = cx;
                this.cursor.posY = cy;
                this.player.posX = px;
                this.player.posY = py;
                this.player.updateFrame();

                this.cursor.updateBounds();
                return;
              }

              // A legal landing leaves mode 5 and restores the normal speed of 4. Entering mode 5
              // set it to 8.
              Player2.mode = 0;
              this.cursor.visible = false;

              TileMap.pendingMove = false;
              this.player.moveSpeed = 4;
            }
            else
            {
              this.cursor.visible = false;
              this.cursor.posX = cx;
              this.cursor.posY = cy;
              this.player.posX = px;
              this.player.posY = py;
            }

            this.player.updateFrame();

            this.cursor.updateBounds();
            return;
          }

          this.cursor.visible = false;
        }
        else {
          // Opening the cursor always preselects index 0.
          this.cursor.selectedIndex = 0;
          this.cursor.visible = true;
        }

        return;
      }


      if (Player2.mode != 5)
      {
        if (this.cursor != null)
        {
            // Case 2 falls into case 3 and case 0 into case 1 when the action test fails. That is
            // why the case 3 and case 1 blocks still test for direction 2 and direction 0.
            switch (this.cursor.direction)
            {
                case 2:
                    if ((this.player.centerX > this.cursor.posX + this.cursor.spriteWidth) && (this.player.centerX < this.cursor.posX + this.cursor.spriteWidth + 20) && (this.player.labelY > this.cursor.posY) && (this.player.labelY < this.cursor.posY + this.cursor.spriteHeight) && (!this.actionTriggered) && (this.player.facing == 2))
                    {
                      // The action tests require actionTriggered to be false, so only the first
                      // matching FIRE opens the transition. The mode 5 entry tests below do not
                      // check this flag.
                      this.inventory.assetsLoaded = true;

                      if (!this.menu.showSellMenu) {
                          // While the sell menu is showing, only the flags are set and no
                          // transition starts.
                          GameHost.cameraX = 128;
                          GameHost.cameraY = 128;
                          this.dialog2.state = 0;
                          this.dialog2.begin();
                          this.dialog2.scrollX = 3535;

                          this.inventory.loadImages();
                      }

                      this.actionTriggered = true;

                      return;
                    }
                    // falls through
                case 3:
                    if ((this.player.centerX > this.cursor.posX - 20) && (this.player.centerX < this.cursor.posX) && (this.player.labelY > this.cursor.posY) && (this.player.labelY < this.cursor.posY + this.cursor.spriteHeight) && (!this.actionTriggered) && (this.player.facing == 3))
                    {
                      this.inventory.assetsLoaded = true;

                      if (!this.menu.showSellMenu) {
                          GameHost.cameraX = 128;
                          GameHost.cameraY = 128;
                          this.dialog2.state = 0;
                          this.dialog2.begin();
                          this.dialog2.scrollX = 3535;

                          this.inventory.loadImages();
                      }

                      this.actionTriggered = true;

                      return;
                    }

                    if ((this.player.centerX > this.cursor.posX) && (this.player.centerX < this.cursor.posX + this.cursor.spriteWidth) && (this.player.labelY < this.cursor.posY) && (this.player.labelY > this.cursor.posY - 20) && (this.player.facing == 1))
                    {
                      // Entering mode 5 snaps the player onto the cursor object and turns it to
                      // face along the object's direction. Speed doubles to 8 until the player
                      // leaves at a legal spot.
                      Player2.mode = 5;

                      TileMap.pendingMove = false;
                      this.player.moveSpeed = 8;
                      if (this.cursor.direction == 2)
                      {
                        this.player.posX = this.cursor.posX;
                        this.player.posY = (this.cursor.posY + 2);
                        this.player.facing = 2;

                        this.player.updateFrame();
                      }
                      else
                      {
                        this.player.posX = (this.cursor.posX + 1);
                        this.player.posY = this.cursor.posY;

                        this.player.facing = 3;
                        this.player.updateFrame();
                      }
                    }

                    if ((this.player.centerX > this.cursor.posX) && (this.player.centerX < this.cursor.posX + this.cursor.spriteHeight) && (this.player.labelY > this.cursor.posY + this.cursor.spriteHeight) && (this.player.labelY < this.cursor.posY + this.cursor.spriteHeight + 20) && (this.player.facing == 0))
                    {
                      Player2.mode = 5;

                      TileMap.pendingMove = false;
                      this.player.moveSpeed = 8;
                      if (this.cursor.direction == 2)
                      {
                        this.player.posX = this.cursor.posX;
                        this.player.posY = (this.cursor.posY + 2);
                        this.player.facing = 2;

                        this.player.updateFrame();
                      }
                      else
                      {
                        this.player.posX = (this.cursor.posX + 1);
                        this.player.posY = this.cursor.posY;

                        this.player.facing = 3;
                        this.player.updateFrame();
                      }
                    }

                    break;
                case 0:
                    if ((this.player.centerX > this.cursor.posX) && (this.player.centerX < this.cursor.posX + this.cursor.spriteWidth) && (this.player.labelY > this.cursor.posY + this.cursor.spriteHeight) && (this.player.facing == 0) && (this.player.labelY < this.cursor.posY + this.cursor.spriteHeight + 20)&& (!this.actionTriggered))
                    {
                      this.inventory.assetsLoaded = true;

                      if (!this.menu.showSellMenu) {
                          GameHost.cameraX = 128;
                          GameHost.cameraY = 128;
                          this.dialog2.state = 0;
                          this.dialog2.begin();
                          this.dialog2.scrollX = 3535;

                          this.inventory.loadImages();
                      }

                      this.actionTriggered = true;

                      return;
                    }
                    // falls through
                case 1:
                    if ((this.player.centerX > this.cursor.posX) && (this.player.centerX < this.cursor.posX + this.cursor.spriteWidth) && (this.player.labelY < this.cursor.posY) && (this.player.labelY > this.cursor.posY - 20) && (!this.actionTriggered) && (this.player.facing == 1))
                    {
                        this.inventory.assetsLoaded = true;

                        if (!this.menu.showSellMenu) {
                            GameHost.cameraX = 128;
                            GameHost.cameraY = 128;
                            this.dialog2.state = 0;
                            this.dialog2.begin();
                            this.dialog2.scrollX = 3535;

                            this.inventory.loadImages();
                        }

                        this.actionTriggered = true;

                        return;
                    }

                    if ((this.player.centerX < this.cursor.posX) && (this.player.centerX > this.cursor.posX - 20) && (this.player.labelY > this.cursor.posY) && (this.player.labelY < this.cursor.posY + this.cursor.spriteHeight) && (this.player.facing == 3)) {
                      Player2.mode = 5;

                      TileMap.pendingMove = false;
                      this.player.moveSpeed = 8;
                      if (this.cursor.direction == 0)
                      {
                        this.player.posX = (this.cursor.posX - 1);
                        this.player.posY = (this.cursor.posY - 4);
                        this.player.facing = 0;
                        this.player.updateFrame();
                      }
                      else
                      {
                        this.player.posX = (this.cursor.posX - 1);
                        this.player.posY = this.cursor.posY;
                        this.player.facing = 1;

                        this.player.updateFrame();
                      }
                    }

                    if ((this.player.centerX > this.cursor.posX + this.cursor.spriteWidth) && (this.player.centerX < this.cursor.posX + this.cursor.spriteWidth + 20) && (this.player.labelY > this.cursor.posY) && (this.player.labelY < this.cursor.posY + this.cursor.spriteHeight) && (this.player.facing == 2))
                    {
                      Player2.mode = 5;

                      TileMap.pendingMove = false;
                      this.player.moveSpeed = 8;
                      if (this.cursor.direction == 0)
                      {
                        this.player.posX = (this.cursor.posX - 1);
                        this.player.posY = (this.cursor.posY - 4);
                        this.player.facing = 0;
                        this.player.updateFrame();
                      }
                      else
                      {
                        this.player.posX = (this.cursor.posX - 1);
                        this.player.posY = this.cursor.posY;
                        this.player.facing = 1;

                        this.player.updateFrame();
                      }
                    }

                    break;
                default:
                    break;
            }
        }
      }

      // State 4 is a pending catch. It requires bubbleHead to be non-null, because the list is
      // walked from it without a check.
      if (this.player.state == 4)
      {
        Enemy c = this.bubbleHead;
        // Only the first node that is both caught and alive is taken, and the loop then stops.
        // Clearing c.caught before the break keeps the tail check below from counting the same
        // node twice.
        while (c.next != null)
        {
          if ((c.caught) && (c.alive))
          {
            if (this.catchState.visible)
            {
              // A full bag still consumes the catch. The fish is marked dead and only the message
              // is shown.
              if (!this.inventory.addFish())
              {
                this.message = "包裹已满，鱼丢失";
                this.messageShown = true;
              }
              this.catchState.visible = false;
              c.alive = false;
              this.player.frame = 0;
              this.player.state = 5;
              this.player.showBubble = true;
              Walker.paused = false;
              c.caught = false;
              // The counter is reset after the 100th catch, so the byte never passes 100 and
              // cannot overflow. The 100th catch adds one power item.
              this.catchCount = ((byte)(this.catchCount + 1));
              if (this.catchCount > 99)
              {
                addPowerItem();
                this.catchCount = 0;
              }
              break;
            }
          }
          c = c.next;
        }

        // The last node of the list is not covered by the loop above
        if ((c.caught) && (c.alive))
        {
          if (this.catchState.visible)
          {
            // Unlike the loop, the tail node is taken only while no bubble is showing.
            if (!this.player.showBubble)
            {
              if (!this.inventory.addFish())
              {
                this.message = "包裹已满，鱼丢失";
                this.messageShown = true;
              }
              this.catchState.visible = false;
              c.alive = false;
              this.player.frame = 0;
              this.player.state = 5;
              this.player.showBubble = true;
              Walker.paused = false;
              c.caught = false;
              this.catchCount = ((byte)(this.catchCount + 1));
              if (this.catchCount > 99)
              {
                addPowerItem();
                this.catchCount = 0;
              }
            }
          }
        }

        // These resets run whether or not anything was caught, so FIRE in state 4 always ends the
        // catch.
        this.player.state = 5;
        this.player.lastFacing = this.player.facing;
        this.player.frame = 0;
        this.tileMap.refresh = true;
        this.player.moveSpeed = 4;
        TileMap.pendingMove = false;
        this.catchState.visible = false;

        return;
      }


      if (this.player.life > 0)
      {
        // When checkFrontCell returns true, the tool is not used and no life is spent.
        if (!checkFrontCell())
        {
          if (Player2.mode == 1)
          {
            if (this.player.state != 2)
            {
              this.player.state = 2;
              this.player.frame = 0;
            }
            // Every tool use costs player.step of life, even when the state was already set.
            this.player.life -= this.player.step;
          }
          else if (Player2.mode == 2)
          {
            applyTool();
            this.player.life -= this.player.step;
          }
          else if (Player2.mode == 3)
          {
            Walker.paused = false;

            // Fishing locks the player in state 4 until the next FIRE resolves the catch above.
            this.player.locked = true;
            this.player.state = 4;
            this.player.frame = 0;
            this.catchState.visible = false;
            this.player.life -= this.player.step;

            TileMap.pendingMove = false;
          }
          else if (Player2.mode == 4)
          {
            if (this.player.state != 6)
            {
              this.player.state = 6;
              this.player.frame = 0;
            }
            this.player.life -= this.player.step;
          }
        }
      }
      else if ((this.player.life <= 0) && (this.player.state != 8))
      {
        // This runs once on reaching zero life. The state 8 guard stops waitTimer and frame from
        // being reset on later presses. Negative life is clamped to 0.
        this.player.state = 8;
        this.player.waitTimer = 0;
        this.player.frame = 0;
        this.player.life = 0;
      }
    }


    // Game action 1 is Canvas.UP. With only two entries, UP and DOWN both toggle the index.
    if (getGameAction(keyCode) == 1)
    {
      if ((this.cursor != null) && (this.cursor.visible))
      {
        if (this.cursor.selectedIndex == 0) {
          this.cursor.selectedIndex = 1;
        }
        else {
          this.cursor.selectedIndex = 0;
        }
      }

    }

    // Game action 6 is Canvas.DOWN.
    if (getGameAction(keyCode) == 6)
    {
      if ((this.cursor != null) && (this.cursor.visible))
      {
        if ( this.cursor.selectedIndex == 0) {
          this.cursor.selectedIndex = 1;
        }
        else {
          this.cursor.selectedIndex = 0;
        }
      }
    }
  }


  /**
   * Writes every store before leaving the field, then starts transition state 4. The saves must
   * finish before releaseResources runs.
   */
  private void resetGame()
  {
    this.player.save();
    saveGame();
    Flower.saveFlowers();
    this.inventory.saveRecords(this.player);
    this.animation.saveGame(this.player);
    this.clock.saveCars();

    this.map.saveGame();
    this.carList.savePlants(this.carCount);
    this.resourceLoader.save();
    dialog.saveNotes();
    this.gameController.loadImages();
    this.hintScreen.loadImages();
    this.hintScreen.loadNames();
    this.dialog2.state = 4;
    this.dialog2.begin();
    this.dialog2.scrollX = 2312;
    this.dialog2.scrollY = 0;
    // The value is assigned both before and after releaseResources, so it holds 2312 during and
    // after the release.
    MenuConfig.magicNumber = 2312;
    releaseResources();
    MenuConfig.magicNumber = 2312;
  }


  /**
   * Deactivates every inventory item and drops back to mode 0. An empty inventory only resets the
   * mode.
   */
  private void clearSelections()
  {
    Item item = null;

    for (int i = 0; i < this.inventory.items.size(); i++)
    {
      item = (Item)this.inventory.items.elementAt(i);

      item.active = false;
    }

    Player2.mode = 0;
  }


  private void removeCurrentFish()
  {
    // An out-of-range slot does nothing, so an empty inventory is harmless.
    if (this.inventory.selectedSlot < this.inventory.items.size())
    {
      this.inventory.items.removeElementAt(this.inventory.selectedSlot);
    }
  }

  // Removes the flowers (all kinds but 6 and 7) on up to three tiles in front of the actor
  // and turns each cleared cell into 9 past row 28, else into 8.
  private void handleCollision(Player2 actor) {
    int thirdRow = 0;
    int thirdCol = 0;

    switch (actor.facing) {
      //========================
      // Up
      //========================
      case 0:
      {
        // With labelY 100 and centerX 50: frontRow is 72 / 16 = 4 and leftCol is 40 / 16 = 2.
        // Since 69 / 16 - 2 = 2 > 1, column 4 is checked as well.
        int frontRow = (actor.labelY - 28) / 16;
        int leftCol = (actor.centerX - 10) / 16;
        int midCol = leftCol + 1;
        if ((actor.centerX + 19) / 16 - (actor.centerX - 10) / 16 > 1) {
          thirdCol = leftCol + 2;
        }
        for (int i = 0; i < Flower.flowers.size(); i++) {
          Flower f = (Flower) Flower.flowers.elementAt(i);
          if (f.kind != 7 && f.kind != 6) {
            int row = f.y / 16;
            int col = f.x / 16;
            if (row == frontRow && col == leftCol || row == frontRow && col == midCol || row == frontRow && col == thirdCol) {
              // consumed is set once per removed flower. It stays false when nothing in front
              // matches.
              actor.consumed = true;
              Flower.flowers.removeElementAt(i);
              // Stepping back keeps the flower that slid into index i from being skipped after the
              // removal.
              i--;
              // Rows past 28 get cell value 9 and rows 0 to 28 get 8, so the cleared ground
              // matches its part of the map.
              if (row > 28) {
                this.tileMap.cells[row][col] = 9;
              } else {
                this.tileMap.cells[row][col] = 8;
              }
            }
          }
        }
        return;
      }
      //========================
      // Down
      //========================
      case 1:
      {
        // With labelY 100, frontRow is 113 / 16 = 7, the row just below the actor.
        int frontRow = (actor.labelY + 13) / 16;
        int leftCol = (actor.centerX - 10) / 16;
        int midCol = leftCol + 1;
        if ((actor.centerX + 19) / 16 - (actor.centerX - 10) / 16 > 1) {
          thirdCol = leftCol + 2;
        }
        for (int i = 0; i < Flower.flowers.size(); i++) {
          Flower f = (Flower) Flower.flowers.elementAt(i);
          if (f.kind != 7 && f.kind != 6) {
            int row = f.y / 16;
            int col = f.x / 16;
            if (row == frontRow && col == leftCol || row == frontRow && col == midCol || row == frontRow && col == thirdCol) {
              actor.consumed = true;
              Flower.flowers.removeElementAt(i);
              i--;
              if (row > 28) {
                this.tileMap.cells[row][col] = 9;
              } else {
                this.tileMap.cells[row][col] = 8;
              }
            }
          }
        }
        return;
      }
      //========================
      // Left
      //========================
      case 2:
      {
        int frontCol = (actor.centerX - 10) / 16;
        int topRow = (actor.labelY - 24) / 16;
        int midRow = topRow + 1;
        if (actor.labelY / 16 - (actor.centerX - 24) / 16 > 1) {
          thirdRow = topRow + 2;
        }
        for (int i = 0; i < Flower.flowers.size(); i++) {
          Flower f = (Flower) Flower.flowers.elementAt(i);
          if (f.kind != 7 && f.kind != 6) {
            int row = f.y / 16;
            int col = f.x / 16;
            if (row == topRow && col == frontCol || row == midRow && col == frontCol || row == thirdRow && col == frontCol) {
              actor.consumed = true;
              Flower.flowers.removeElementAt(i);
              i--;
              if (row > 28) {
                this.tileMap.cells[row][col] = 9;
              } else {
                this.tileMap.cells[row][col] = 8;
              }
            }
          }
        }
        return;
      }
      //========================
      // Right
      //========================
      case 3:
      {
        // With centerX 50, frontCol is 83 / 16 = 5, the column to the right of the actor.
        int frontCol = (actor.centerX + 33) / 16;
        int topRow = (actor.labelY - 24) / 16;
        int midRow = topRow + 1;
        if (actor.labelY / 16 - (actor.centerX - 24) / 16 > 1) {
          thirdRow = topRow + 2;
        }
        for (int i = 0; i < Flower.flowers.size(); i++) {
          Flower f = (Flower) Flower.flowers.elementAt(i);
          if (f.kind != 7 && f.kind != 6) {
            int row = f.y / 16;
            int col = f.x / 16;
            if (row == topRow && col == frontCol || row == midRow && col == frontCol || row == thirdRow && col == frontCol) {
              actor.consumed = true;
              Flower.flowers.removeElementAt(i);
              i--;
              if (row > 28) {
                this.tileMap.cells[row][col] = 9;
              } else {
                this.tileMap.cells[row][col] = 8;
              }
            }
          }
        }
        break;
      }
      default:
        break;
    }
  }


  /**
   * The item leaves the inventory only if tryPlace accepted it. On failure it stays in its slot
   * and a message is shown.
   */
  private void tryMoveFish()
  {
    if (this.inventory.selectedSlot < this.inventory.items.size())
    {
      Item item = (Item)this.inventory.items.elementAt(this.inventory.selectedSlot);

      if (tryPlace(item))
      {
        this.inventory.items.removeElementAt(this.inventory.selectedSlot);
      } else {
        this.message = "我站的这个方向太窄了";
        this.messageShown = true;
      }
    }
  }

}
