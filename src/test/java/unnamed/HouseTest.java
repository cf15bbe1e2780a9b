/*
 * Drives one running game through the house's furniture, wallpaper, rooms and cupboard, using key
 * presses and direct field access, and checks the state after each step. Every test calls begin(),
 * which starts the game only once, and the tests run in name order. Each test therefore builds on
 * what earlier ones left. The mirror placed in the first test is moved, turned, recycled and
 * placed again. The wallpaper picked in d, the house level bought in f and the item left in the
 * cupboard by the second g test are what h expects after save and continue.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The house (issue 10): furniture placed from the bag raises max life, a spot that does not fit
 * or a full house refuses, fire facing a piece opens 移动家具/回收家具/更换壁纸/返回, the other rooms
 * open with the house level, the cupboard takes items from the bag and gives them back, and save &
 * exit keeps furniture, wallpaper, house level and cupboard; a cupboard save that fills the storage
 * leaves the last save. The methods run in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HouseTest {
    /**
     * Static because JUnit makes a new HouseTest instance for each test method; set on the first
     * begin() call so later tests reuse the same game.
     */
    private static boolean begun;

    private static CupboardCanvas cupboard() throws Exception {
        // The cupboard lives in the canvas's "animation" field, so this cast fails with
        // ClassCastException whenever that field holds something else.
        return (CupboardCanvas) Game.get(Game.canvas(), "animation");
    }

    /** Stands above the piece, facing down at it. */
    private static void faceFromAbove(AnimatedSprite piece) throws Exception {
        Player2 p = Game.player();
        // Centres the player on the piece and sets y so his height ends 2 px past the piece's y.
        // For a 20-wide piece at x 100 and a 16-wide player, x = 100 + 10 - 8 = 102.
        Game.place(piece.x + piece.width / 2 - p.width / 2, piece.y + 2 - p.height, 1);
    }

    /** Opens the bag, goes to the item with RIGHT and uses it (使用). */
    private static void use(String name) throws Exception {
        // The tests see -1 for an item that is not in the bag, as after the last one is used.
        int slot = Game.slotOf(name);
        assertTrue(slot >= 0);
        Game.key(Game.STAR);
        Game.waitState(3535);
        Game.settle();
        // Stops after 10 RIGHT presses, so a cursor that never reaches the slot fails at the
        // assert below instead of looping forever.
        for (int i = 0; i < 10 && Game.bag().selectedSlot != slot; i++) {
            Game.key(Game.RIGHT);
        }
        assertEquals(slot, Game.bag().selectedSlot);
        // Two FIRE presses: the item and then its 使用 entry.
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        Game.waitState(5334);
        Game.settle();
    }

    private static int pieces() throws Exception {
        int n = 0;
        // Follows the next links from furnitureHead; an empty house gives 0.
        for (AnimatedSprite a = Game.house().furnitureHead; a != null; a = a.next) {
            n++;
        }
        return n;
    }

    /** A new boy in room one of the house, past the intro. */
    private static void begin() throws Exception {
        if (begun) {
            return;
        }
        begun = true;
        Game.startPastIntro("Tom");
        // Version 2 is the value the shared steps check for being in the house.
        assertEquals(2, MenuConfig.version);
    }

    @Test
    public void a_placingTheStarterMirrorRaisesMaxLife() throws Exception {
        begin();
        Player2 p = Game.player();
        assertEquals(100, p.maxLife);
        Game.place(122, 64, 1);
        // Uses the only mirror in the bag, so its slot becomes -1.
        use("金镜台");
        assertEquals(-1, Game.slotOf("金镜台"));
        AnimatedSprite piece = Game.house().furnitureHead;
        assertEquals("金镜台", piece.name);
        assertEquals(1, piece.flag);
        // in front of the player, below him
        assertTrue(piece.y > p.labelY);
        // Max life rises by 6, the same amount that totalFurnitureSize holds for this one piece.
        assertEquals(106, p.maxLife);
        assertEquals(6, FurnitureScene.totalFurnitureSize);
        // The last occupied row is depth/4 - 1 and the column is x/4 + 2. A piece with depth 64 at
        // x 40 marks occupiedGrid[15][12].
        assertEquals(1, Game.house().occupiedGrid[piece.depth / 4 - 1][piece.x / 4 + 2]);
    }

    @Test
    public void b_aSpotThatDoesNotFitAndAFullHouseRefuse() throws Exception {
        begin();
        Player2 p = Game.player();
        // facing up against the top wall
        Game.place(60, 8, 0);
        use("蓝柜子");
        assertEquals("我站的这个方向太窄了", Game.get(Game.canvas(), "message"));
        assertTrue(Game.flag(Game.canvas(), "messageShown"));
        assertTrue(Game.slotOf("蓝柜子") >= 0);
        // Refused placements change nothing: still one piece and max life still 106.
        assertEquals(1, pieces());
        assertEquals(106, p.maxLife);

        // a free spot, but 15 pieces already stand
        Game.house().itemCount = 15;
        // Cleared so the assert below sees a flag set by this refusal, not the one left by the
        // narrow spot.
        Game.set(Game.canvas(), "messageShown", Boolean.FALSE);
        Game.place(40, 100, 1);
        use("蓝柜子");
        assertTrue(Game.flag(Game.canvas(), "messageShown"));
        assertTrue(Game.slotOf("蓝柜子") >= 0);
        assertEquals(1, pieces());
        assertEquals(106, p.maxLife);
        Game.house().itemCount = 1;
    }

    @Test
    public void c_moveDragsAndTurnsThePieceIntoNewCells() throws Exception {
        begin();
        FurnitureScene house = Game.house();
        AnimatedSprite piece = house.furnitureHead;
        faceFromAbove(piece);
        // The first FIRE opens the piece's menu on index 0 (移动家具); the second FIRE below picks it
        // and starts the drag.
        Game.key(Game.FIRE);
        assertTrue(house.showFurnitureMenu);
        assertSame(piece, Game.get(Game.canvas(), "dragTarget"));
        assertEquals(0, house.furnitureMenuIndex);
        Game.key(Game.FIRE);
        assertTrue(Game.flag(Game.canvas(), "dragging"));
        // Same top-row formula as after the move: y 60 with offsetX 4 gives 15 + 2 = 17.
        int oldTop = (piece.y + piece.offsetX) / 4 + 2;
        int oldY = piece.y;
        Game.hold(Game.DOWN, 400);
        // Holding DOWN for 400 ms must move the piece at least 12 px.
        assertTrue(piece.y >= oldY + 12);
        // LEFT or RIGHT turns a piece faced from above
        assertEquals(0, piece.frameIndex);
        Game.key(Game.RIGHT);
        assertEquals(1, piece.frameIndex);
        Game.key(Game.FIRE);
        assertFalse(Game.flag(Game.canvas(), "dragging"));
        assertNull(Game.get(Game.canvas(), "dragTarget"));

        // the grid follows: the new cells are taken, the freed top rows are free again
        int col = piece.x / 4 + 2;
        int top = (piece.y + piece.offsetX) / 4 + 2;
        // Rows from top up to, but not including, depth/4 must be 1 and all others 0. With top 20
        // and depth 88, only rows 20 and 21 are taken.
        int bottom = piece.depth / 4;
        assertTrue(top > oldTop);
        for (int row = 16; row < 48; row++) {
            assertEquals("row " + row, row >= top && row < bottom ? 1 : 0, house.occupiedGrid[row][col]);
        }
    }

    @Test
    public void c_sidewaysAKeyDragsThePieceTheWayItPoints() throws Exception {
        begin();
        AnimatedSprite piece = Game.house().furnitureHead;
        Player2 p = Game.player();
        // left of the piece, facing right at it
        Game.place(piece.x - p.width - 4, piece.y + piece.height / 2 - p.height / 2, 3);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertTrue(Game.flag(Game.canvas(), "dragging"));
        // with the frame loop paused only the key press moves the piece: one step each way
        MainCanvas.framesPaused = true;
        // Waits before reading x, so a frame already under way can finish first.
        Thread.sleep(300);
        int x = piece.x;
        Game.key(Game.RIGHT);
        int right = piece.x;
        Game.key(Game.LEFT);
        int left = piece.x;
        Game.key(Game.FIRE);
        // Unpaused before the asserts, so a failing assert cannot leave the frame loop paused for
        // later tests.
        MainCanvas.framesPaused = false;
        // One RIGHT press moves the piece 2 px; one LEFT press brings it back.
        assertEquals(x + 2, right);
        assertEquals(x, left);
        assertFalse(Game.flag(Game.canvas(), "dragging"));
    }

    @Test
    public void c_thePiecePushedAgainstTheRightWallIsPulledUpFromAbove() throws Exception {
        begin();
        FurnitureScene house = Game.house();
        AnimatedSprite piece = house.furnitureHead;
        Player2 p = Game.player();
        // left of the piece, facing right: pushed until it stands against the right wall
        Game.place(piece.x - p.width - 4, piece.y + piece.height / 2 - p.height / 2, 3);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertTrue(Game.flag(Game.canvas(), "dragging"));
        // Up to 20 holds of 300 ms each; the loop stops as soon as the right edge reaches
        // screenWidth.
        for (int i = 0; i < 20 && piece.x + piece.width < house.screenWidth; i++) {
            Game.hold(Game.RIGHT, 300);
        }
        Game.key(Game.FIRE);
        // The wall stops the piece exactly at screenWidth, not past it.
        assertEquals(house.screenWidth, piece.x + piece.width);
        // from above, UP pulls it up
        faceFromAbove(piece);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertTrue(Game.flag(Game.canvas(), "dragging"));
        int y = piece.y;
        Game.hold(Game.UP, 300);
        assertTrue(piece.y < y);
        Game.key(Game.FIRE);
        assertFalse(Game.flag(Game.canvas(), "dragging"));
    }

    @Test
    public void c_whileDraggingAMealDoesNotBreakTheNextDragStep() throws Exception {
        begin();
        AnimatedSprite piece = Game.house().furnitureHead;
        Player2 p = Game.player();
        faceFromAbove(piece);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertTrue(Game.flag(Game.canvas(), "dragging"));
        // Drinks while the drag is active; the DOWN press below must still move the piece.
        drinkToTheMealsLastFrame();
        int y = piece.y;
        Game.key(Game.DOWN);
        // After the step, animFrame is 0 or 1, not stuck on the meal's frame 2.
        assertEquals(7, p.stageState);
        assertTrue("frame " + p.animFrame, p.animFrame < 2);
        assertTrue(piece.y > y);
        Game.key(Game.FIRE);
        assertFalse(Game.flag(Game.canvas(), "dragging"));
        // The holy water added by the helper was used up.
        assertEquals(-1, Game.slotOf("圣水"));
        // 移动家具 chosen on the meal's last frame starts the drag on its first frame
        faceFromAbove(piece);
        Game.key(Game.FIRE);
        assertTrue(Game.house().showFurnitureMenu);
        // This time the meal runs while the furniture menu is open, before 移动家具 is picked.
        drinkToTheMealsLastFrame();
        Game.key(Game.FIRE);
        assertTrue(Game.flag(Game.canvas(), "dragging"));
        assertTrue("frame " + p.animFrame, p.animFrame < 2);
        y = piece.y;
        Game.key(Game.DOWN);
        assertTrue("the game goes on", piece.y > y);
        Game.key(Game.FIRE);
        assertFalse(Game.flag(Game.canvas(), "dragging"));
    }

    /** Drinks holy water from the bag and waits for the meal's last frame, 2. */
    private static void drinkToTheMealsLastFrame() throws Exception {
        Player2 p = Game.player();
        // Adds a fresh holy water item so every call has one to drink.
        Game.bag().items.addElement(Game.newItem("圣水", 35, 7, 1));
        int slot = Game.slotOf("圣水");
        Game.key(Game.STAR);
        Game.waitState(3535);
        Game.settle();
        for (int i = 0; i < 10 && Game.bag().selectedSlot != slot; i++) {
            Game.key(Game.RIGHT);
        }
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        // Polls every 2 ms, at most 1000 times, for stageState 9 with frame 2; if that frame is
        // missed, the assert below fails.
        for (int i = 0; i < 1000 && !(p.stageState == 9 && p.animFrame == 2); i++) {
            Thread.sleep(2);
        }
        assertEquals(2, p.animFrame);
    }

    @Test
    public void g_aCupboardClosedFromItsOwnSideOpensAgainAndSoDoesTheDesk() throws Exception {
        begin();
        Player2 p = Game.player();
        Game.place(4, 19, 0);
        Game.key(Game.FIRE);
        Game.waitState(3535);
        Game.settle();
        // DOWN switches to the cupboard side before SOFT_RIGHT closes it.
        Game.key(Game.DOWN);
        assertTrue(cupboard().needsRedraw);
        Game.key(Game.SOFT_RIGHT);
        Game.waitState(5334);
        Game.settle();
        // DOWN, latched, walked him a step after the cupboard closed
        Game.place(4, 19, 0);
        Game.key(Game.FIRE);
        Game.waitState(3535);
        Game.settle();
        Game.key(Game.SOFT_RIGHT);
        Game.waitState(5334);
        Game.settle();
        // the desk beside it
        Game.place(p.posX + 28 - p.centerX, p.posY, 0);
        Game.key(Game.FIRE);
        assertTrue(Game.flag(Game.canvas(), "diaryOpen"));
        Game.key(Game.SOFT_RIGHT);
        assertFalse(Game.flag(Game.canvas(), "diaryOpen"));
    }

    @Test
    public void d_wallpaperCyclesTheFive() throws Exception {
        begin();
        FurnitureScene house = Game.house();
        faceFromAbove(house.furnitureHead);
        // Wallpaper starts at mode 0 in a new game.
        assertEquals(0, house.sceneMode);
        Game.key(Game.FIRE);
        // Two DOWN presses reach the third entry, 更换壁纸.
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertTrue(house.showDetailPanel);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertFalse(house.showDetailPanel);
        // One DOWN from the current wallpaper picks mode 1 and closes the panel.
        assertEquals(1, house.sceneMode);
        // up from the first wraps to the fifth
        Game.key(Game.FIRE);
        assertTrue(house.showDetailPanel);
        Game.key(Game.UP);
        // From mode 1, the first UP reaches 0 and the second wraps to 4; h expects 4 after reload.
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        assertEquals(4, house.sceneMode);
        // 返回
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertFalse(house.showFurnitureMenu);
        assertNull(Game.get(Game.canvas(), "dragTarget"));
    }

    @Test
    public void e_recycleReturnsThePieceToTheBagUnlessTheBagIsFull() throws Exception {
        begin();
        Player2 p = Game.player();
        FurnitureScene house = Game.house();
        AnimatedSprite piece = house.furnitureHead;
        ParcelScreen bag = Game.bag();
        int before = bag.items.size();
        // Pads the bag to 10 items, the count at which recycling gives 包裹已满!; the fillers are
        // removed from index before onward afterwards.
        while (bag.items.size() < 10) {
            bag.items.addElement(Game.newItem("filler", 1, 1, 1));
        }
        faceFromAbove(piece);
        Game.key(Game.FIRE);
        // One DOWN reaches 回收家具.
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals("包裹已满!", Game.get(Game.canvas(), "message"));
        assertSame(piece, house.furnitureHead);
        assertEquals(106, p.maxLife);
        while (bag.items.size() > before) {
            bag.items.removeElementAt(before);
        }

        faceFromAbove(piece);
        Game.key(Game.FIRE);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertNull(house.furnitureHead);
        assertEquals(before + 1, bag.items.size());
        assertEquals("金镜台", ((CarItem) bag.items.lastElement()).name);
        // The returned item keeps kind 59, which the piece also shows after reload in h.
        assertEquals(59, ((CarItem) bag.items.lastElement()).kind);
        assertEquals(100, p.maxLife);
        // Max life drops back to 100, and life is not left above it.
        assertTrue(p.life <= 100);
        assertEquals(0, FurnitureScene.totalFurnitureSize);
    }

    @Test
    public void f_theOtherRoomsOpenWithTheHouseLevelBoughtInTheShop() throws Exception {
        begin();
        FurnitureScene house = Game.house();
        assertEquals(1, house.houseLevel);
        Game.place(8, 130, 2);
        // At house level 1, walking left only meets the wall of room one, ending at posX 0.
        Game.hold(Game.LEFT, 400);
        assertTrue(house.hasFurnitureRoomOne);
        assertEquals(0, Game.player().posX);

        // with a piece standing, out by the south door and into the shop
        Game.place(122, 64, 1);
        // The mirror goes back in, since e recycled it.
        use("金镜台");
        assertEquals(106, Game.player().maxLife);
        Game.place(120, 170, 1);
        // Holds DOWN until version 1 (the farm), for at most 30 steps.
        for (int i = 0; i < 30 && MenuConfig.version != 1; i++) {
            Game.hold(Game.DOWN, 100);
        }
        Game.settle();
        Game.place(112, 790, 0);
        for (int i = 0; i < 30 && MenuConfig.version != 3; i++) {
            Game.hold(Game.UP, 100);
        }
        Game.settle();
        // 升级房屋
        Game.player().coins = 100000;
        Game.key(Game.FIRE);
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        // Three DOWN presses reach 升级房屋.
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals("房屋升级到2级", Game.get(Game.canvas(), "message"));
        // Re-read, so the checks below use the scene the game holds after the upgrade.
        house = Game.house();
        assertEquals(2, house.houseLevel);
        // The upgrade keeps the furniture, its size total and the max life bonus.
        assertEquals(1, pieces());
        assertEquals(6, FurnitureScene.totalFurnitureSize);
        assertEquals(106, Game.player().maxLife);
        Game.key(Game.SOFT_RIGHT);
        for (int i = 0; i < 30 && MenuConfig.version != 1; i++) {
            Game.hold(Game.RIGHT, 100);
        }
        Game.settle();
        // back home by the house door
        Game.place(792, 640, 0);
        for (int i = 0; i < 30 && MenuConfig.version != 2; i++) {
            Game.hold(Game.UP, 100);
        }
        Game.settle();

        Game.place(8, 130, 2);
        Game.hold(Game.LEFT, 400);
        // At level 2, the same walk left leads into room two.
        assertTrue(house.hasFurnitureRoomTwo);
        assertFalse(house.hasFurnitureRoomOne);
        // and back through the same door
        Game.hold(Game.RIGHT, 3000);
        assertTrue(house.hasFurnitureRoomOne);
    }

    @Test
    public void g_theCupboardTakesAnItemAndGivesItBackAndAFullSideRefuses() throws Exception {
        begin();
        ParcelScreen bag = Game.bag();
        CupboardCanvas cupboard = cupboard();
        // facing up at the left wall of room one
        Game.place(4, 19, 0);
        Game.key(Game.FIRE);
        Game.waitState(3535);
        Game.settle();
        assertTrue(cupboard.open);
        assertTrue(bag.assetsLoaded);
        // Up to 10 LEFT presses move the cursor to slot 0.
        for (int i = 0; i < 10 && bag.selectedSlot != 0; i++) {
            Game.key(Game.LEFT);
        }
        int n = bag.items.size();
        CarItem first = (CarItem) bag.items.elementAt(0);
        Game.key(Game.FIRE);
        // Two FIRE presses move the first bag item itself, the same object, into cupboard slot 0.
        Game.key(Game.FIRE);
        assertEquals(n - 1, bag.items.size());
        assertSame(first, cupboard.items.elementAt(0));
        // DOWN switches to the cupboard side
        Game.key(Game.DOWN);
        assertTrue(cupboard.needsRedraw);
        // On the cupboard side, the bag's assets are unloaded.
        assertFalse(bag.assetsLoaded);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals(n, bag.items.size());
        assertEquals(0, cupboard.items.size());

        // a full cupboard refuses
        for (int i = 0; i < 10; i++) {
            cupboard.items.addElement(new CarItem());
        }
        Game.key(Game.UP);
        assertTrue(bag.assetsLoaded);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals(n, bag.items.size());
        assertEquals(10, cupboard.items.size());
        // Emptied again, so the next transfer leaves exactly one item for h.
        cupboard.items.removeAllElements();

        // leave the first item in the cupboard for the save
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals(1, cupboard.items.size());
        Game.key(Game.SOFT_RIGHT);
        Game.waitState(5334);
        Game.settle();
    }

    @Test
    public void h_saveAndContinueBringTheHouseBack() throws Exception {
        begin();
        FurnitureScene before = Game.house();
        AnimatedSprite piece = before.furnitureHead;
        int x = piece.x;
        int y = piece.y;
        int maxLife = Game.player().maxLife;
        assertEquals(106, maxLife);
        String inCupboard = ((CarItem) cupboard().items.elementAt(0)).name;

        Game.saveAndExit();
        Game.continueGame();

        FurnitureScene after = Game.house();
        // A different scene object, so the equal values below come from the save.
        assertNotSame(before, after);
        assertEquals(1, pieces());
        assertEquals("金镜台", after.furnitureHead.name);
        assertEquals(x, after.furnitureHead.x);
        assertEquals(y, after.furnitureHead.y);
        assertEquals(59, after.furnitureHead.kind);
        assertEquals(4, after.sceneMode);
        // Level 2 comes from the shop in f.
        assertEquals(2, after.houseLevel);
        assertEquals(maxLife, Game.player().maxLife);
        assertEquals(1, cupboard().items.size());
        assertEquals(inCupboard, ((CarItem) cupboard().items.elementAt(0)).name);
    }

    @Test
    public void i_aCupboardSaveThatFillsTheStorageLeavesTheLastSave() throws Exception {
        begin();
        // Caps storage at 100 bytes; it is closed in finally even when an assert fails.
        SmallStorage storage = new SmallStorage(100);
        try {
            CupboardCanvas saved = new CupboardCanvas();
            // the game loads the store at setup, before any save
            saved.loadGame(Game.player());
            saved.items.addElement(Game.newItem("蓝柜子", 57, 3, 1));
            saved.saveGame(Game.player());
            // the header and two items fit in 100 bytes, the third does not
            for (int i = 0; i < 2; i++) {
                saved.items.addElement(Game.newItem("金镜台", 59, 3, 1));
            }
            // The second save of three items does not fit, so loading must return the one-item
            // save written just before.
            saved.saveGame(Game.player());
            CupboardCanvas back = new CupboardCanvas();
            back.loadGame(Game.player());
            assertEquals(1, back.items.size());
            assertEquals("蓝柜子", ((CarItem) back.items.elementAt(0)).name);
        } finally {
            storage.close();
        }
    }
}
