package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The car (issue 11): buying it in the shop parks it, fire beside it gets in, the driver drives it
 * at speed 8 and it stays with the driver, fire inside opens 下车/返回, getting out onto a blocked
 * spot is undone, the trunk takes items from the bag and gives them back, and save & exit keeps
 * the car, its place and the trunk, also when the trunk's store does not exist yet. The methods run
 * in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CarTest {
    private static boolean begun;

    private static PlayerSprite car() throws Exception {
        return (PlayerSprite) Game.get(Game.canvas(), "cursor");
    }

    private static GarageScreen trunk() throws Exception {
        return (GarageScreen) Game.get(Game.canvas(), "clock");
    }

    /** A new boy on the farm, past the intro, in the shop. */
    private static void begin() throws Exception {
        if (begun) {
            return;
        }
        begun = true;
        Game.startPastIntro("Tom");
        // out of the house by its south door, then in by the shop door
        Game.place(120, 170, 1);
        for (int i = 0; i < 30 && MenuConfig.version != 1; i++) {
            Game.hold(Game.DOWN, 100);
        }
        Game.settle();
        Game.place(112, 790, 0);
        for (int i = 0; i < 30 && MenuConfig.version != 3; i++) {
            Game.hold(Game.UP, 100);
        }
        Game.settle();
        assertEquals(3, MenuConfig.version);
    }

    private static boolean inStock(Shop shop) {
        for (int i = 0; i < shop.itemNames.size(); i++) {
            if ("小汽车".equals(((String[]) shop.itemNames.elementAt(i))[0])) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void a_buyingTheCarParksItAndTakesItOutOfStock() throws Exception {
        begin();
        Shop shop = (Shop) Game.get(Game.canvas(), "menu");
        assertTrue(inStock(shop));
        // counter, 买东西, the last row (the car), 是
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        Game.key(Game.RIGHT);
        assertEquals("小汽车", ((String[]) shop.itemNames.elementAt(shop.cursorIndex))[0]);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        // 2000 coins are not enough
        assertTrue(shop.showMessage);
        assertEquals("金钱不足!", shop.promptText);
        assertNull(car());
        assertEquals(2000, Game.player().coins);
        Game.key(Game.FIRE);

        Game.player().coins = 600000;
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals("车已经放入停车场", Game.get(Game.canvas(), "message"));
        assertTrue(Game.flag(Game.canvas(), "messageShown"));
        assertNotNull(car());
        assertEquals(568, car().posX);
        assertEquals(576, car().posY);
        assertTrue(MainCanvas.hasCar);
        assertEquals(100000, Game.player().coins);
        assertFalse(inStock(shop));
        assertEquals(5, Game.bag().items.size());

        Game.key(Game.SOFT_RIGHT);
        Game.key(Game.SOFT_RIGHT);
        for (int i = 0; i < 30 && MenuConfig.version != 1; i++) {
            Game.hold(Game.RIGHT, 100);
        }
        Game.settle();
        assertEquals(1, MenuConfig.version);
    }

    @Test
    public void b_driveAtSpeedEightAndTheCarStaysWithTheDriverAgainstATree() throws Exception {
        begin();
        PlayerSprite car = car();
        // Parked one row up, the driver's line runs into the tree at (652, 565), which only
        // isWalkable blocks: the tile probe ahead passes and the driver's step is undone.
        car.posY = 563;
        Game.place(car.posX - 28, car.posY, 3);
        Game.key(Game.FIRE);
        Player2 p = Game.player();
        assertEquals(5, Player2.stage);
        assertEquals(8, p.moveSpeed);
        assertEquals(car.posX - 1, p.posX);
        assertEquals(car.posY - 4, p.posY);

        int startX = p.posX;
        Game.hold(Game.RIGHT, 120);
        assertTrue(p.posX > startX);
        assertEquals(0, (p.posX - startX) % 8);
        assertEquals(p.posX + 1, car.posX);
        Game.hold(Game.RIGHT, 2500);
        assertTrue("stopped by the tree", p.centerX <= 652 + 8);
        assertEquals(p.posX + 1, car.posX);
        assertEquals(p.posY + 4, car.posY);

        // 下车/返回: 返回 keeps the driver in
        Game.key(Game.FIRE);
        assertTrue(car.visible);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertFalse(car.visible);
        assertEquals(5, Player2.stage);
        // 下车, away from the tree
        Game.hold(Game.LEFT, 300);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals(0, Player2.stage);
        assertEquals(4, p.moveSpeed);
        assertEquals((car.posX + 10) / 4 * 4, p.posX);
    }

    @Test
    public void c_gettingOutOntoABlockedSpotIsUndone() throws Exception {
        begin();
        PlayerSprite car = car();
        // right beside the house's east wall; the driver would get out to the left, into the house
        car.posX = 836;
        car.posY = 560;
        car.direction = 0;
        car.updateBounds();
        Game.place(car.posX + 36, car.posY + 5, 2);
        Player2 p = Game.player();
        Game.key(Game.FIRE);
        assertEquals(5, Player2.stage);
        int x = p.posX;
        int y = p.posY;
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals(5, Player2.stage);
        assertEquals(x, p.posX);
        assertEquals(y, p.posY);
        assertEquals(836, car.posX);
        assertEquals(560, car.posY);
        assertFalse(car.visible);

        Game.hold(Game.RIGHT, 300);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals(0, Player2.stage);
    }

    @Test
    public void d_trunkTakesAnItemFromTheBagAndGivesItBack() throws Exception {
        begin();
        PlayerSprite car = car();
        car.direction = 0;
        car.updateBounds();
        Game.place(car.posX + 8, car.posY + 53 - 29, 0);
        Game.key(Game.FIRE);
        Game.waitState(3535);
        Game.settle();
        ParcelScreen bag = Game.bag();
        GarageScreen trunk = trunk();
        assertTrue(bag.assetsLoaded);
        CarItem first = (CarItem) bag.items.elementAt(0);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals(4, bag.items.size());
        assertEquals(1, trunk.items.size());
        assertTrue(first == trunk.items.elementAt(0));
        // DOWN switches to the trunk side, and fire brings the item back
        Game.key(Game.DOWN);
        assertTrue(trunk.menuShown);
        assertFalse(bag.assetsLoaded);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals(5, bag.items.size());
        assertEquals(0, trunk.items.size());
        // leave the first item in the trunk for the save
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals(1, trunk.items.size());
        Game.key(Game.SOFT_RIGHT);
        Game.waitState(5334);
        Game.settle();
    }

    @Test
    public void e_saveAndContinueBringTheCarBackWhereItStood() throws Exception {
        begin();
        PlayerSprite before = car();
        int x = before.posX;
        int y = before.posY;
        String inTrunk = ((CarItem) trunk().items.elementAt(0)).name;
        Game.saveAndExit();
        MainCanvas.hasCar = false;
        Game.continueGame();
        assertTrue(MainCanvas.hasCar);
        assertNotNull(car());
        assertNotSame(before, car());
        assertEquals(x, car().posX);
        assertEquals(y, car().posY);
        assertEquals(1, trunk().items.size());
        assertEquals(inTrunk, ((CarItem) trunk().items.elementAt(0)).name);
        assertFalse(inStock((Shop) Game.get(Game.canvas(), "menu")));
    }

    @Test
    public void f_aTrunkSavedBeforeItsStoreExistsComesBack() throws Exception {
        begin();
        // no CAR_RMS yet, as after 重置庄园 and before any load
        RecordStore.deleteRecordStore("CAR_RMS");
        GarageScreen saved = new GarageScreen();
        saved.items.addElement(Game.newItem("金镜台", 59, 3, 1));
        saved.saveCars();
        GarageScreen back = new GarageScreen();
        back.loadCars();
        assertEquals(1, back.items.size());
        assertEquals("金镜台", ((CarItem) back.items.elementAt(0)).name);
    }
}
