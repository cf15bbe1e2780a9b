package unnamed;

/** Key sequences shared by RoseTest and DiaryTest: new game, walking between house and farm, bag, sleep. */
final class RoseDiarySteps {
    private RoseDiarySteps() {
    }

    static Object field(String name) throws Exception {
        return Game.get(Game.canvas(), name);
    }

    /** Title -> role select (waiting out its transition) -> FIRE; types the name if the box asks. */
    static void play(String name) throws Exception {
        Game.waitState(2312);
        Game.key(Game.FIRE);
        Game.waitState(343);
        Game.settle();
        Game.key(Game.FIRE);
        if (MenuConfig.magicNumber == 356) {
            Game.enterName(name);
        }
        Game.waitState(5334);
        Game.settle();
        Game.clickThroughIntro();
    }

    /** From the house start spot: down through the south door to the farm. */
    static void toFarm() throws Exception {
        for (int i = 0; i < 40 && MenuConfig.version == 2; i++) {
            Game.hold(Game.DOWN, 300);
        }
        Game.settle();
        if (MenuConfig.version != 1) {
            throw new AssertionError("not on the farm: " + MenuConfig.version);
        }
    }

    /** Puts the player at a spot (a setup shortcut for a long walk). */
    static void place(int posX, int posY, int facing) throws Exception {
        Player2 p = Game.player();
        p.facing = (byte) facing;
        p.aimDirection = (byte) facing;
        p.posX = posX;
        p.posY = posY;
        p.updateFrame();
    }

    /** Opens the bag on the slot (the cursor is set, as arrow keys would also turn the player) and picks 使用. */
    static void use(int slot) throws Exception {
        ((ParcelScreen) field("inventory")).selectedSlot = slot;
        Game.key(Game.STAR);
        Game.waitState(3535);
        Game.settle();
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        Game.waitState(5334);
        Game.settle();
    }

    static String pr() throws Exception {
        Player2 p = Game.player();
        return "st=" + MenuConfig.magicNumber + " v=" + MenuConfig.version + " pos " + p.posX + "," + p.posY + " c "
                + p.centerX + "," + p.labelY + " w " + p.width + " facing " + p.facing;
    }

    /** From the farm: in at the house door (the player is set just below it). */
    static void toHouse() throws Exception {
        place(776, 590, 0);
        Game.key(Game.UP);
        Game.settle();
        if (MenuConfig.version != 2) {
            throw new AssertionError("not in the house: " + pr());
        }
    }

    static void sleep() throws Exception {
        sleep(null);
    }

    /** Walks to the bed and sleeps; a given Random is put in just before the night's draws. */
    static void sleep(java.util.Random random) throws Exception {
        Player2 p = Game.player();
        for (int i = 0; i < 20 && p.centerX > 108; i++) {
            Game.hold(Game.LEFT, 50);
        }
        for (int i = 0; i < 30 && p.labelY > 54; i++) {
            Game.hold(Game.UP, 50);
        }
        // the bed spot is 11 px wide: set the last pixels
        place(p.posX + 106 - p.centerX, p.posY, 3);
        Game.key(Game.FIRE);
        FurnitureScene room = (FurnitureScene) field("map");
        if (!room.showShopMenu || room.shopMenuIndex != 0) {
            throw new AssertionError("no bed menu: " + pr());
        }
        if (random != null) {
            MainCanvas.random = random;
        }
        Game.key(Game.FIRE);
        Game.settle();
        // the next FIRE only clears the bed view
        Game.key(Game.FIRE);
    }

    /** Waits for a tool's action frames to end, as the farm lets the player walk only then. */
    static void waitIdle() throws Exception {
        Player2 p = Game.player();
        for (int i = 0; i < 100 && p.stageState != 0 && p.stageState != 1; i++) {
            Thread.sleep(20);
        }
    }

    static TileMap farm() throws Exception {
        return (TileMap) field("tileMap");
    }

    /** Sets a rose on the farm as planting does (a setup shortcut). */
    static Flower rose(int kind, int row, int col) throws Exception {
        Flower f = new Flower(kind);
        f.x = col * 16;
        f.y = row * 16;
        Flower.flowers.addElement(f);
        farm().tiles[row][col] = 29;
        return f;
    }

    /** Walks to the desk of room 1 (the last pixels are set) and presses FIRE facing it. */
    static void openDiary() throws Exception {
        Player2 p = Game.player();
        for (int i = 0; i < 40 && p.centerX > 32; i++) {
            Game.hold(Game.LEFT, 50);
        }
        for (int i = 0; i < 30 && p.labelY > 54; i++) {
            Game.hold(Game.UP, 50);
        }
        for (int i = 0; i < 30 && p.labelY < 44; i++) {
            Game.hold(Game.DOWN, 50);
        }
        place(p.posX + 28 - p.centerX, p.posY, 0);
        Game.key(Game.FIRE);
        if (!Game.flag(Game.canvas(), "diaryOpen")) {
            throw new AssertionError("diary not open: " + pr());
        }
    }
}
