package unnamed;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * This game canvas holds the drag and inventory state. It moves furniture between the inventory
 * and the placed-furniture chain of the current map.
 */
public final class MainCanvas extends GameCanvas implements Runnable {

    public static Image screenImage = null;
    public static Image arrowImage = null;

    // --- inventory / drag state ---
    private boolean dragging = false;
    private Player2 player = null;
    private FurnitureScene map = null;
    private ParcelScreen inventory = null;
    private AnimatedSprite dragTarget = null;

    private String message = "";
    private boolean messageShown = false;

    // highest row / column index of the occupancy grid
    public byte maxRow = 47;
    public byte maxCol = 39;

    public static int frameCount = 0;

    public String[] menuLabels = new String[] { "阅读", "写日记", "删除", "返回" };

    /**
     * Tries to place a piece of furniture in front of the player, depending on
     * the direction the player faces (0..3). The candidate spot is clamped to the
     * room and rejected if it covers a blocked cell of the occupancy grid.
     * On success the new sprite is appended to the placed-furniture chain and
     * true is returned.
     */
    private boolean tryPlace(Item item) {
        AnimatedSprite newSprite = null;
        AnimatedSprite animatedSprite1;

        // This sprite only measures the item for the candidate position and is never linked into
        // the chain. Each accepted spot builds a fresh AnimatedSprite from the same item.
        animatedSprite1 = new AnimatedSprite(item);
        animatedSprite1.updateFrame();
        // Room's static bounds are overwritten from the map on every call. The height gets 16
        // extra pixels, so in most directions a piece may reach 16 px below screenHeight.
        Room.width = map.screenWidth;
        Room.height = map.screenHeight + 16;
        if (map.furnitureHead == null) {
            int posX;
            int posY;
            switch (player.facing) {
                case 0: { // up
                    posX = player.posX + player.width / 2 - animatedSprite1.width / 2;
                    posY = player.posY - animatedSprite1.height - 1 + player.height / 2;
                    if (posX < 0) posX = 0;
                    // posX is clamped so the piece ends at most at Room.width. The right edge posX
                    // + width can then fall one cell past the last column, which is why column
                    // indices below are capped at maxCol. For example, with Room.width 160, 160 /
                    // 4 = 40 is capped to 39.
                    if (posX > Room.width - animatedSprite1.width) posX = Room.width - animatedSprite1.width;
                    // The top 28 pixels, which is 7 grid rows, are never used as a piece's top
                    // edge.
                    if (posY < 28) posY = 28;
                    if (posY > Room.height - animatedSprite1.height) posY = Room.height - animatedSprite1.height;
                    // The up direction rejects any spot that had to be pushed down to y = 28. The
                    // extra test below is the unclamped top plus one. For example, with
                    // player.posY 40, player height 16 and item height 20, the spot is 40 - 20 - 1
                    // + 8 = 27, clamped to 28, and the test gives 40 - 20 + 8 = 28, which is not
                    // above 28, so the spot is refused.
                    if (map.occupiedGrid[posY / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[posY / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && player.posY - animatedSprite1.height + player.height / 2 > 28) {
                        // The head gets layer 0. Its position, name and team come from the
                        // accepted spot and the item.
                        map.furnitureHead = new AnimatedSprite(item);
                        map.furnitureHead.x = posX;
                        map.furnitureHead.y = posY;
                        map.furnitureHead.name = item.name;
                        map.furnitureHead.team = item.team;
                        map.furnitureHead.layer = 0;
                        // The first room flag that is set decides the piece's flag, checked in
                        // order one to four. If none is set, flag keeps whatever value the
                        // constructor gave it.
                        if (map.hasFurnitureRoomOne) map.furnitureHead.flag = 1;
                        else if (map.hasFurnitureRoomTwo) map.furnitureHead.flag = 2;
                        else if (map.hasFurnitureRoomThree) map.furnitureHead.flag = 3;
                        else if (map.hasFurnitureRoomFour) map.furnitureHead.flag = 4;
                        // Every placed piece raises the player's maxLife and the shared total by
                        // its frameDelay, and removeSegment subtracts the same amount. The two
                        // must stay paired or the totals drift. For example, frameDelay 5 takes
                        // maxLife from 100 to 105.
                        player.maxLife = player.maxLife + map.furnitureHead.frameDelay;
                        FurnitureScene.totalFurnitureSize = FurnitureScene.totalFurnitureSize + map.furnitureHead.frameDelay;
                        map.itemCount = 1;
                        // The grid is rebuilt from the head after the new piece has its position,
                        // so that piece's cells count as occupied before any later placement.
                        // Numbering follows the rebuild.
                        map.rebuildOccupancy(map.furnitureHead);
                        map.numberFurniture();
                        return true;
                    }
                    break;
                }
                case 1: { // down
                    posX = player.posX + player.width / 2 - animatedSprite1.width / 2;
                    posY = player.labelY + 6;
                    if (posX < 0) posX = 0;
                    if (posX > Room.width - animatedSprite1.width) posX = Room.width - animatedSprite1.width;
                    if (posY < 28) posY = 28;
                    // In this direction the bottom bound is 16 px tighter than in the others,
                    // which works out to screenHeight minus the piece height.
                    if (posY > Room.height - animatedSprite1.height - 16) posY = Room.height - animatedSprite1.height - 16;
                    // The down direction starts at labelY + 6, and the last test needs posY to
                    // stay at least labelY + 6. So a spot that the bottom clamp pulled upward is
                    // refused, while the top clamp to 28 only moves it further down and still
                    // passes.
                    if (map.occupiedGrid[posY / 4 > maxRow ? maxRow : posY / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[posY / 4 > maxRow ? maxRow : posY / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height) / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height) / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height / 2) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && posY - 5 > player.labelY) {
                        map.furnitureHead = new AnimatedSprite(item);
                        map.furnitureHead.x = posX;
                        map.furnitureHead.y = posY;
                        map.furnitureHead.name = item.name;
                        map.furnitureHead.team = item.team;
                        map.furnitureHead.layer = 0;
                        if (map.hasFurnitureRoomOne) map.furnitureHead.flag = 1;
                        else if (map.hasFurnitureRoomTwo) map.furnitureHead.flag = 2;
                        else if (map.hasFurnitureRoomThree) map.furnitureHead.flag = 3;
                        else if (map.hasFurnitureRoomFour) map.furnitureHead.flag = 4;
                        player.maxLife += map.furnitureHead.frameDelay;
                        FurnitureScene.totalFurnitureSize += map.furnitureHead.frameDelay;
                        map.itemCount = 1;
                        map.rebuildOccupancy(map.furnitureHead);
                        map.numberFurniture();
                        return true;
                    }
                    break;
                }
                case 2: { // left
                    posX = player.posX - animatedSprite1.width - 1;
                    posY = player.posY + player.height / 2 - animatedSprite1.height / 2;
                    if (posX < 0) posX = 0;
                    if (posX > Room.width - animatedSprite1.width) posX = Room.width - animatedSprite1.width;
                    if (posY < 28) posY = 28;
                    if (posY > Room.height - animatedSprite1.height) posY = Room.height - animatedSprite1.height;
                    if (map.occupiedGrid[posY / 4 > maxRow ? maxRow : posY / 4][posX / 4 < 0 ? 0 : posX / 4] != 1
                        && map.occupiedGrid[posY / 4 > maxRow ? maxRow : posY / 4][(posX + animatedSprite1.width) / 4 < 0 ? 0 : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height) / 4][posX / 4 < 0 ? 0 : posX / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height) / 4][(posX + animatedSprite1.width) / 4 < 0 ? 0 : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height / 2) / 4][(posX + animatedSprite1.width / 2) / 4 < 0 ? 0 : (posX + animatedSprite1.width / 2) / 4] != 1
                        && player.posX > animatedSprite1.x + animatedSprite1.width) {
                        map.furnitureHead = new AnimatedSprite(item);
                        map.furnitureHead.x = posX;
                        map.furnitureHead.y = posY;
                        map.furnitureHead.name = item.name;
                        map.furnitureHead.team = item.team;
                        map.furnitureHead.layer = 0;
                        if (map.hasFurnitureRoomOne) map.furnitureHead.flag = 1;
                        else if (map.hasFurnitureRoomTwo) map.furnitureHead.flag = 2;
                        else if (map.hasFurnitureRoomThree) map.furnitureHead.flag = 3;
                        else if (map.hasFurnitureRoomFour) map.furnitureHead.flag = 4;
                        player.maxLife += map.furnitureHead.frameDelay;
                        FurnitureScene.totalFurnitureSize += map.furnitureHead.frameDelay;
                        map.itemCount = 1;
                        map.rebuildOccupancy(map.furnitureHead);
                        map.numberFurniture();
                        return true;
                    }
                    break;
                }
                case 3: { // right
                    posX = player.posX + player.width + 1;
                    posY = player.posY + player.height / 2 - animatedSprite1.height / 2;
                    if (posX < 0) posX = 0;
                    if (posX > Room.width - animatedSprite1.width) posX = Room.width - animatedSprite1.width;
                    if (posY < 28) posY = 28;
                    if (posY > Room.height - animatedSprite1.height) posY = Room.height - animatedSprite1.height;
                    if (map.occupiedGrid[posY / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[posY / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && player.posX + player.width + animatedSprite1.width < Room.width) {
                        map.furnitureHead = new AnimatedSprite(item);
                        map.furnitureHead.x = posX;
                        map.furnitureHead.y = posY;
                        map.furnitureHead.name = item.name;
                        map.furnitureHead.team = item.team;
                        map.furnitureHead.layer = 0;
                        if (map.hasFurnitureRoomOne) map.furnitureHead.flag = 1;
                        else if (map.hasFurnitureRoomTwo) map.furnitureHead.flag = 2;
                        else if (map.hasFurnitureRoomThree) map.furnitureHead.flag = 3;
                        else if (map.hasFurnitureRoomFour) map.furnitureHead.flag = 4;
                        player.maxLife += map.furnitureHead.frameDelay;
                        FurnitureScene.totalFurnitureSize += map.furnitureHead.frameDelay;
                        map.itemCount = 1;
                        map.rebuildOccupancy(map.furnitureHead);
                        map.numberFurniture();
                        return true;
                    }
                    break;
                }
                default:
                    break;
            }
            // This point is reached only when no spot was accepted, so the head is still null and
            // the rebuild runs on an empty chain.
            map.rebuildOccupancy(map.furnitureHead);
        } else if (map.itemCount < 15) {
            // The walk stops on the last node so the new piece can be appended after it. The chain
            // has at most 15 nodes.
            for (newSprite = map.furnitureHead; newSprite.next != null; newSprite = newSprite.next) {
                // walk to tail
            }
            int posX, posY;
            switch (player.facing) {
                case 0: { // up
                    posX = player.posX + player.width / 2 - animatedSprite1.width / 2;
                    posY = player.posY - animatedSprite1.height - 1 + player.height / 2;
                    if (posX < 0) posX = 0;
                    if (posX > Room.width - animatedSprite1.width) posX = Room.width - animatedSprite1.width;
                    if (posY < 28) posY = 28;
                    if (posY > Room.height - animatedSprite1.height) posY = Room.height - animatedSprite1.height;
                    // Only the listed sample points are tested against the grid (corners, edges
                    // and points on the vertical centre line). Cells lying between those points
                    // are not looked at. A cell counts as blocked only when it holds exactly 1.
                    if (map.occupiedGrid[posY / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[posY / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 3) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height * 2 / 3) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && player.posY - animatedSprite1.height + player.height / 2 > 28) {
                        // The back link is set before newSprite moves onto the new node. After
                        // that, newSprite names the node that was just added.
                        newSprite.next = new AnimatedSprite(item);
                        newSprite.next.previous = newSprite;
                        newSprite = newSprite.next;
                        newSprite.x = posX;
                        newSprite.y = posY;
                        newSprite.name = item.name;
                        if (map.hasFurnitureRoomOne) newSprite.flag = 1;
                        else if (map.hasFurnitureRoomTwo) newSprite.flag = 2;
                        else if (map.hasFurnitureRoomThree) newSprite.flag = 3;
                        else if (map.hasFurnitureRoomFour) newSprite.flag = 4;
                        newSprite.team = item.team;
                        player.maxLife += newSprite.frameDelay;
                        FurnitureScene.totalFurnitureSize += newSprite.frameDelay;
                        // The rebuild runs over the whole chain after linking, so the new piece
                        // blocks its cells. itemCount is raised only on success.
                        map.rebuildOccupancy(map.furnitureHead);
                        map.itemCount++;
                        map.numberFurniture();
                        return true;
                    }
                    break;
                }
                case 1: { // down
                    posX = player.posX + player.width / 2 - animatedSprite1.width / 2;
                    posY = player.labelY + 6;
                    if (posX < 0) posX = 0;
                    if (posX > Room.width - animatedSprite1.width) posX = Room.width - animatedSprite1.width;
                    if (posY < 28) posY = 28;
                    if (posY > Room.height - animatedSprite1.height) posY = Room.height - animatedSprite1.height;
                    if (map.occupiedGrid[posY / 4 > maxRow ? maxRow : posY / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[posY / 4 > maxRow ? maxRow : posY / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height) / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height) / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height / 2) / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height / 2) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 3) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height / 3) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height * 2 / 3) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height / 4) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && posY - 5 > player.labelY) {
                        newSprite.next = new AnimatedSprite(item);
                        newSprite.next.previous = newSprite;
                        newSprite = newSprite.next;
                        newSprite.x = posX;
                        newSprite.y = posY;
                        newSprite.name = item.name;
                        if (map.hasFurnitureRoomOne) newSprite.flag = 1;
                        else if (map.hasFurnitureRoomTwo) newSprite.flag = 2;
                        else if (map.hasFurnitureRoomThree) newSprite.flag = 3;
                        else if (map.hasFurnitureRoomFour) newSprite.flag = 4;
                        newSprite.team = item.team;
                        player.maxLife += newSprite.frameDelay;
                        FurnitureScene.totalFurnitureSize += newSprite.frameDelay;
                        map.rebuildOccupancy(map.furnitureHead);
                        map.itemCount++;
                        map.numberFurniture();
                        return true;
                    }
                    break;
                }
                case 2: { // left
                    posX = player.posX - animatedSprite1.width;
                    posY = player.posY + player.height / 2 - animatedSprite1.height / 2;
                    if (posX < 0) posX = 0;
                    if (posX > Room.width - animatedSprite1.width) posX = Room.width - animatedSprite1.width;
                    if (posY < 28) posY = 28;
                    if (posY > Room.height - animatedSprite1.height) posY = Room.height - animatedSprite1.height;
                    if (map.occupiedGrid[posY / 4 > maxRow ? maxRow : posY / 4][posX / 4 < 0 ? 0 : posX / 4] != 1
                        && map.occupiedGrid[posY / 4 > maxRow ? maxRow : posY / 4][(posX + animatedSprite1.width) / 4 < 0 ? 0 : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height) / 4][posX / 4 < 0 ? 0 : posX / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height) / 4][(posX + animatedSprite1.width) / 4 < 0 ? 0 : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height / 2) / 4][(posX + animatedSprite1.width / 2) / 4 < 0 ? 0 : (posX + animatedSprite1.width / 2) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height / 2) / 4][posX / 4 < 0 ? 0 : posX / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 3) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height / 3) / 4][(posX + animatedSprite1.width / 2) / 4 < 0 ? 0 : (posX + animatedSprite1.width / 2) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height * 2 / 3) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height * 2 / 3) / 4][(posX + animatedSprite1.width / 2) / 4 < 0 ? 0 : (posX + animatedSprite1.width / 2) / 4] != 1
                        && player.posX > animatedSprite1.x + animatedSprite1.width) {
                        newSprite.next = new AnimatedSprite(item);
                        newSprite.next.previous = newSprite;
                        newSprite = newSprite.next;
                        newSprite.x = posX;
                        newSprite.y = posY;
                        newSprite.name = item.name;
                        if (map.hasFurnitureRoomOne) newSprite.flag = 1;
                        else if (map.hasFurnitureRoomTwo) newSprite.flag = 2;
                        else if (map.hasFurnitureRoomThree) newSprite.flag = 3;
                        else if (map.hasFurnitureRoomFour) newSprite.flag = 4;
                        newSprite.team = item.team;
                        player.maxLife += newSprite.frameDelay;
                        FurnitureScene.totalFurnitureSize += newSprite.frameDelay;
                        map.rebuildOccupancy(map.furnitureHead);
                        map.itemCount++;
                        map.numberFurniture();
                        return true;
                    }
                    break;
                }
                case 3: { // right
                    posX = player.posX + player.width + 1;
                    posY = player.posY + player.height / 2 - animatedSprite1.height / 2;
                    if (posX < 0) posX = 0;
                    if (posX > Room.width - animatedSprite1.width) posX = Room.width - animatedSprite1.width;
                    if (posY < 28) posY = 28;
                    if (posY > Room.height - animatedSprite1.height) posY = Room.height - animatedSprite1.height;
                    if (map.occupiedGrid[posY / 4 > maxRow ? maxRow : posY / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[posY / 4 > maxRow ? maxRow : posY / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height) / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height) / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height / 2) / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height / 2) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 3) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height / 3) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height * 2 / 3) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height * 2 / 3) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && player.posX + player.width + animatedSprite1.width < Room.width) {
                        newSprite.next = new AnimatedSprite(item);
                        newSprite.next.previous = newSprite;
                        newSprite = newSprite.next;
                        newSprite.x = posX;
                        newSprite.y = posY;
                        newSprite.name = item.name;
                        if (map.hasFurnitureRoomOne) newSprite.flag = 1;
                        else if (map.hasFurnitureRoomTwo) newSprite.flag = 2;
                        else if (map.hasFurnitureRoomThree) newSprite.flag = 3;
                        else if (map.hasFurnitureRoomFour) newSprite.flag = 4;
                        newSprite.team = item.team;
                        player.maxLife += newSprite.frameDelay;
                        FurnitureScene.totalFurnitureSize += newSprite.frameDelay;
                        map.rebuildOccupancy(map.furnitureHead);
                        map.itemCount++;
                        map.numberFurniture();
                        return true;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // This point is reached when the facing is not 0 to 3, the spot is refused, or the chain
        // is full. Nothing is added to the chain.
        map.numberFurniture();
        return false;
    }

    /**
     * Moves a placed piece of furniture back into the inventory, unlinking it
     * from the chain of placed sprites, rebuilding the occupancy grid and
     * lowering the player's maximum life. Shows a message when the inventory is full.
     */
    private void removeSegment(AnimatedSprite end) {
        // The inventory holds at most 10 items. When it is full, the chain is left untouched, and
        // the drag, the scroll offset and the player's state and frame are reset, so the drag ends
        // without any move.
        if (inventory.items.size() >= 10) {
            // The escaped text is shown as the inventory-full message.
            message = "\u5305\u88f9\u5df2\u6ee1!";
            messageShown = true;
            dragging = false;
            dragTarget = null;
            map.scrollOffset = 0;
            player.state = 0;
            player.frame = 0;
            return;
        }

        AnimatedSprite animatedSprite1 = null;

        if (map.furnitureHead != null) {
            // This branch handles a chain of one piece. Emptying it also resets itemCount to 0, so
            // the next tryPlace starts a new head.
            if (map.furnitureHead.next == null) {
                // single-segment chain: pull it from the world and put it in the bag
                inventory.addFromSource(map.furnitureHead);
                player.maxLife -= map.furnitureHead.frameDelay;
                FurnitureScene.totalFurnitureSize -= map.furnitureHead.frameDelay;
                // Removing a piece lowers maxLife first, and life is then capped to it. For
                // example, life 105 and maxLife 105 with a frameDelay of 5 give maxLife 100 and
                // life 100.
                if (player.life > player.maxLife) player.life = player.maxLife;
                map.furnitureHead = null;
                map.itemCount = 0;
            } else if (map.furnitureHead.next != null) {
                animatedSprite1 = map.furnitureHead;
                AnimatedSprite cursor = animatedSprite1;
                // walk the chain; the tail is handled after the loop
                while (cursor.next != null) {
                    if (end == cursor) {
                        // This branch handles a node with neighbours on both sides. Its neighbours
                        // are joined directly, which drops it from the chain.
                        if (cursor.previous != null && cursor.next != null) {
                            inventory.addFromSource(cursor);
                            player.maxLife -= cursor.frameDelay;
                            FurnitureScene.totalFurnitureSize -= cursor.frameDelay;
                            if (player.life > player.maxLife) player.life = player.maxLife;
                            cursor.previous.next = cursor.next;
                            cursor.next.previous = cursor.previous;
                            map.itemCount--;
                        } else if (cursor.previous == null && cursor.next != null) {
                            inventory.addFromSource(cursor);
                            player.maxLife -= cursor.frameDelay;
                            FurnitureScene.totalFurnitureSize -= cursor.frameDelay;
                            if (player.life > player.maxLife) player.life = player.maxLife;
                            map.furnitureHead = cursor.next;
                            map.furnitureHead.previous = null;
                            cursor.next.previous = null;
                            map.itemCount--;
                        }
                    }
                    // A node unlinked above still holds its own next reference, so stepping on
                    // from it continues the walk over the rest of the chain.
                    cursor = cursor.next;
                }
                // The chain has at least two nodes here, so the tail always has a previous node to
                // detach it from.
                if (end == cursor) {
                    inventory.addFromSource(cursor);
                    player.maxLife -= cursor.frameDelay;
                    FurnitureScene.totalFurnitureSize -= cursor.frameDelay;
                    if (player.life > player.maxLife) player.life = player.maxLife;
                    cursor.previous.next = null;
                    map.numberFurniture();
                }
            }
        }

        // Renumbering and the grid rebuild run whether or not a piece was found. After a removal,
        // the cells that piece covered become free. The head may be null here.
        map.numberFurniture();
        map.rebuildOccupancy(map.furnitureHead);
    }
}
