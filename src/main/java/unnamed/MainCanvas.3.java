package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Draws the map, room, floor and small-map scenes. Each scene renders through bufferGraphics,
 * copies frameImage centred on the canvas, then draws the status bar and overlays straight onto
 * the canvas.
 */
public final class MainCanvas extends GameCanvas implements Runnable {

    public static Image screenImage = null;
    public static Graphics screenGraphics = null;
    public static boolean paused3 = false;
    public static Image frameImage = null;
    public static Graphics bufferGraphics = null;
    public static boolean active = false;
    public static byte gameSpeed = 5;
    public static Image cropImage = null;
    public static Image buttonImage = null;
    private Image backgroundImage = null;
    public static Image markerImage = null;
    private Image chairImage = null;
    private Image bedBeginImage = null;
    private Image arrowImage = null;
    private Image iconImage = null;
    public static boolean drawPending;
    public static boolean hasGirlRecord;
    private boolean paused = false;
    private ScreenTransition dialog2 = null;
    private GameCalendar resourceLoader = null;
    private TileMap tileMap = null;
    private PlantStore carList = null;
    private Player2 player = null;
    private WorldMap floorMap = null;
    private Shop menu = null;
    private FurnitureScene map = null;
    private Sprites inventory = null;
    private Walker catchState = null;
    private PlayerSprite cursor = null;
    private Enemy bubbleHead = null;
    /**
     * Each of the 45 entries heads a sprite list linked through next, and the draw loops walk all
     * 45 entries.
     */
    private Sprite[] actorSlots = new Sprite[45];
    private Sprite[] backLayers = new Sprite[45];
    private byte barFill = 0;
    private boolean blocked = false;
    public String message = "";
    private boolean messageShown = false;
    public boolean dirty = false;
    private boolean blinkOn = false;
    private byte blinkFrame = 1;
    private byte heldItem = 1;
    private int menuIndex3 = 0;
    public boolean uiBusy = false;
    public String[] menuLabels = {"阅读", "写日记", "删除", "返回"};

    private void drawMessageBox(Graphics graphics) {
        int fontHeight = ScreenConfig.fontHeight;
        int idx = 0;
        int boxHeight = fontHeight + 8;

        // Three nested fills, 116, 114 and 112 wide, form a two-pixel frame. The box is centred on
        // screenWidth/screenHeight, so it follows whatever viewport the current scene set. For
        // example, fontHeight 12 gives a 20 px box with a 16 px white interior. The message is not
        // wrapped or clipped.
        graphics.setColor(18, 88, 160);
        graphics.fillRect(ScreenConfig.screenWidth / 2 - 58, ScreenConfig.screenHeight / 2 - boxHeight / 2, 116, boxHeight);

        graphics.setColor(151, 226, 255);
        graphics.fillRect(ScreenConfig.screenWidth / 2 - 58 + 1, ScreenConfig.screenHeight / 2 - boxHeight / 2 + 1, 114, boxHeight - 2);

        graphics.setColor(255, 255, 255);
        graphics.fillRect(ScreenConfig.screenWidth / 2 - 58 + 2, ScreenConfig.screenHeight / 2 - boxHeight / 2 + 2, 112, boxHeight - 4);

        graphics.setColor(0, 0, 0);
        int stringWidth = ScreenConfig.font.stringWidth(this.message);
        graphics.drawString(this.message, ScreenConfig.screenWidth / 2 - stringWidth / 2, ScreenConfig.screenHeight / 2 - fontHeight / 2, 0);
    }

    private void drawDialogPanel(Graphics graphics, byte mode) {
        try {
            int boxTop = 68;
            // Mode 2 places the 59 px panel 30 px lower. In mode 1 the arrow sticks out of the
            // bottom edge; in mode 2 it sticks out of the top.
            if (mode == 2) {
                boxTop = 98;
            }

            int rightEdge = ScreenConfig.screenWidth - 10;
            graphics.setColor(46335);
            graphics.fillRoundRect(3, boxTop, ScreenConfig.screenWidth - 6, 59, 3, 3);

            graphics.setColor(16777215);
            graphics.fillRoundRect(5, boxTop + 2, ScreenConfig.screenWidth - 6 - 4, 55, 2, 2);

            graphics.setColor(46335);
            graphics.drawRect(6, boxTop + 3, ScreenConfig.screenWidth - 6 - 7, 52);

            if (mode == 1) {
                graphics.drawRegion(iconImage, 57, 18, 8, 10, 0, rightEdge - 29, boxTop + 59 - 4, 24);
            } else if (mode == 2) {
                graphics.drawRegion(iconImage, 65, 18, 8, 10, 0, rightEdge - 29, boxTop - 6, 24);
            }

            graphics.setColor(0);
            if (mode == 2) {
                drawWrappedText(graphics, this.dialogTexts[this.menuIndex3], 10, boxTop + 5, rightEdge - 3 - 4, 0, 2);
                // blinkFrame is shared with the marker blink in drawRoomScene. Here it runs 2..20,
                // the indicator shows from 11 to 20, and then the counter returns to 1.
                this.blinkFrame = (byte)(this.blinkFrame + 1);
                if (this.blinkFrame > 10) {
                    graphics.drawRegion(iconImage, 57, 28, 5, 3, 0, rightEdge - 10, boxTop + 59 - 8, 0);
                }

                if (this.blinkFrame > 19) {
                    this.blinkFrame = (byte)1;
                    return;
                }
                return;
            }

            if (mode != 1) {
                return;
            }

            drawWrappedText(graphics, this.dialogTexts[this.menuIndex3], 10, boxTop + 5, rightEdge - 3 - 4, 0, 2);
            this.blinkFrame = (byte)(this.blinkFrame + 1);
            if (this.blinkFrame > 10) {
                graphics.drawRegion(iconImage, 57, 28, 5, 3, 0, rightEdge - 10, boxTop + 59 - 8, 0);
            }

            if (this.blinkFrame <= 19) {
                return;
            }

            this.blinkFrame = (byte)1;
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    private void drawStatusBar(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        String dateText = new StringBuffer(String.valueOf(String.valueOf(resourceLoader.year))).append("年").append(String.valueOf(resourceLoader.month)).append("月").append(String.valueOf(resourceLoader.day)).append("日").toString();

        graphics.setColor(16777215);
        graphics.drawString(dateText, 3, 3, 0);

        // Anchor 24 is TOP|RIGHT, so the coin count ends at x 237.
        graphics.drawString(String.valueOf(player.coins), 237, 3, 24);
        if (this.messageShown) {
            this.heldItem = (byte)(this.heldItem + 1);
            int bannerHeight = ScreenConfig.fontHeight + 3;
            int boxHeight = ScreenConfig.fontHeight + 8;
            // The banner is stringWidth + 14 wide and is centred on the canvas 28 px above the
            // middle. For example, a 60 px message gives a 74 px banner.
            int bannerWidth = ScreenConfig.font.stringWidth(this.message) + 14;
            graphics.setColor(7918591);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - bannerWidth / 2 + 1, ScreenConfig.canvasHeight / 2 - boxHeight / 2 + 5 - 28, bannerWidth - 1, bannerHeight - 2);
            graphics.setColor(3447499);
            graphics.drawRect(ScreenConfig.canvasWidth / 2 - bannerWidth / 2, ScreenConfig.canvasHeight / 2 - boxHeight / 2 + 4 - 28, bannerWidth, bannerHeight);
            graphics.setColor(12250111);
            graphics.drawLine(ScreenConfig.canvasWidth / 2 - bannerWidth / 2 + 1, ScreenConfig.canvasHeight / 2 - boxHeight / 2 + 5 - 28,
                    ScreenConfig.canvasWidth / 2 + bannerWidth / 2 + 1 - 2, ScreenConfig.canvasHeight / 2 - boxHeight / 2 + 5 - 28);
            graphics.drawLine(ScreenConfig.canvasWidth / 2 - bannerWidth / 2 + 1, ScreenConfig.canvasHeight / 2 - boxHeight / 2 + 5 + bannerHeight - 2 - 28,
                    ScreenConfig.canvasWidth / 2 + bannerWidth / 2 + 1 - 2, ScreenConfig.canvasHeight / 2 - boxHeight / 2 + 5 + bannerHeight - 2 - 28);
            graphics.setColor(16777215);
            graphics.drawString(this.message, ScreenConfig.canvasWidth / 2, ScreenConfig.canvasHeight / 2 - bannerHeight / 2 + 2 - 28, 17);
            // heldItem starts at 1 and rises once per drawn frame, so the banner stays up for 49
            // frames before it hides and the counter resets.
            if (this.heldItem == 50) {
                this.messageShown = false;
                this.heldItem = (byte)1;
            }
        }
    }

    private void drawMapScene(Graphics graphics) {
        // The clamps apply only while no dialog is open, with map bounds 0..1312 by 0..960. In
        // stage 5 the cursor is moved 8 px in the same inward direction as each clamp.
        if (!this.dialog2.active) {
            if (player.posX < 0) {
                player.posX = 0;
                player.updateFrame();
                if (Player2.stage == 5) {
                    cursor.posX += 8;
                }
            }

            if (player.posY < 0) {
                player.posY = 0;
                player.updateFrame();
                if (Player2.stage == 5) {
                    cursor.posY += 8;
                }
            }

            if (player.posX > 1312) {
                player.posX = 1312;
                player.updateFrame();
                if (Player2.stage == 5) {
                    cursor.posX -= 8;
                }
            }

            if (player.posY > 960) {
                player.posY = 960;
                player.updateFrame();
                if (Player2.stage == 5) {
                    cursor.posY -= 8;
                }
            }

            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        }

        // Other scenes change these shared sizes, so the map scene resets them each frame before
        // the camera and message box read them.
        ScreenConfig.screenWidth = 240;
        ScreenConfig.screenHeight = 320;

        if (tileMap.followPlayer) {
            // This centres the 240x320 view on the followed sprite, shifted by 8. For example,
            // posX 400 gives cameraX 400 - 120 + 8 = 288.
            tileMap.cameraX = player.posX - ScreenConfig.screenWidth / 2 + 8;
            tileMap.cameraY = player.posY - ScreenConfig.screenHeight / 2 + 8;
        } else if (!tileMap.followPlayer) {
            tileMap.cameraX = catchState.posX - ScreenConfig.screenWidth / 2 + 8;
            tileMap.cameraY = catchState.posY - ScreenConfig.screenHeight / 2 + 8;
            // cameraLocked is cleared on every frame in which the camera follows catchState.
            TileMap.cameraLocked = false;
        }

        bufferGraphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        bufferGraphics.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        tileMap.draw(bufferGraphics, player);
        bufferGraphics.setColor(0, 0, 255);

        if (player.posY < 350) {
            int anyCaught = 0;

            Enemy cur = bubbleHead;
            // This assumes bubbleHead is never null. The loop stops on the last node, which is
            // drawn after the loop.
            while (cur.next != null) {
                cur.draw(bufferGraphics, tileMap.cameraX, tileMap.cameraY);
                if (cur.caught) {
                    anyCaught = 1;
                }

                cur = cur.next;
                if (anyCaught != 0) {
                    // Once one enemy is found caught, every later node's caught flag is cleared,
                    // so at most the first caught enemy keeps it. Walker stays paused while any
                    // enemy is caught.
                    cur.caught = false;
                }
            }

            cur.draw(bufferGraphics, tileMap.cameraX, tileMap.cameraY);
            if (anyCaught != 0) {
                Walker.paused = true;
            } else {
                Walker.paused = false;
            }
        }

        if (catchState.visible) {
            if (player.frame == 3) {
                catchState.draw(bufferGraphics, tileMap.cameraX, tileMap.cameraY, tileMap);
            }
        }

        if (player.posY > 608) {
            if (carList.head != null) {
                Crop crop;
                // The loop stops at the last crop, which is grown and then drawn after it without
                // the view test. grow() runs for every crop on each frame this area is shown,
                // whether the crop is visible or not.
                for (crop = carList.head; crop.nextCrop != null; crop = crop.nextCrop) {
                    // This culls crops outside the view, with a 16 px allowance to the left and
                    // above.
                    if (crop.posX > tileMap.cameraX - 16 && crop.posX < tileMap.cameraX + ScreenConfig.screenWidth
                            && crop.posY > tileMap.cameraY - 16 && crop.posY < tileMap.cameraY + ScreenConfig.screenHeight) {
                        crop.draw(bufferGraphics, tileMap.cameraX, tileMap.cameraY);
                    }

                    crop.grow();
                }

                crop.grow();
                crop.draw(bufferGraphics, tileMap.cameraX, tileMap.cameraY);
            }
            drawCursor(bufferGraphics);
        }

        for(int idx = 0; idx < Flower.flowers.size(); ++idx) {
            ((Flower) Flower.flowers.elementAt(idx)).draw(bufferGraphics, tileMap.cameraX, tileMap.cameraY);
        }

        for (int idx = 0; idx < 45; idx++) {
            if (actorSlots[idx] != null) {
                while (actorSlots[idx].next != null) {
                    actorSlots[idx].draw(bufferGraphics, tileMap.cameraX, tileMap.cameraY);
                    // This advances the slot itself, so after drawing, the slot holds only its
                    // list's tail. The lists must be rebuilt before the next frame, or the earlier
                    // sprites are not drawn again.
                    actorSlots[idx] = actorSlots[idx].next;
                }

                actorSlots[idx].draw(bufferGraphics, tileMap.cameraX, tileMap.cameraY);
            }
        }

        // Crops below the player's feet are drawn again so they overlap the player
        if (player.posY > 648 && Player2.stage != 5) {
            if (carList.head != null) {
                Crop crop;
                for (crop = carList.head; crop.nextCrop != null; crop = crop.nextCrop) {
                    if (crop.posX > tileMap.cameraX - 16 && crop.posX < tileMap.cameraX + ScreenConfig.screenWidth
                            && crop.posY > tileMap.cameraY - 16 && crop.posY < tileMap.cameraY + ScreenConfig.screenHeight
                            && crop.posY > player.labelY) {
                        crop.draw(bufferGraphics, tileMap.cameraX, tileMap.cameraY);
                    }
                }

                // The last crop is tested here with the labelY check only and no view check.
                if (crop.posY > player.labelY) {
                    crop.draw(bufferGraphics, tileMap.cameraX, tileMap.cameraY);
                }
            }

            drawCursor(bufferGraphics);
        }

        if (player.locked) {
            // barFill grows by one per frame up to speed * 10, which is also the bar's width. For
            // example, speed 5 gives a 50 px bar that fills after 50 frames, its green dropping 3
            // per step to 255 - 150 = 105.
            if (this.barFill < player.speed * 10) {
                this.barFill++;
            }

            int idx = 0;
            bufferGraphics.setColor(255, 255, 255);
            bufferGraphics.fillRect(ScreenConfig.screenWidth / 2 - player.speed * 10 / 2, player.posY - 7 - tileMap.cameraY, player.speed * 10, 4);
            bufferGraphics.setColor(255, 255 - this.barFill * 3, 0);
            bufferGraphics.fillRect(ScreenConfig.screenWidth / 2 - player.speed * 10 / 2, player.posY - 7 - tileMap.cameraY, this.barFill, 4);
        }

        if (this.blocked) {
            this.drawMessageBox(bufferGraphics);
        }

        if (this.dirty) {
            this.drawMessageBox(bufferGraphics);
        }

        graphics.drawImage(frameImage, this.getWidth() / 2 - ScreenConfig.screenWidth / 2, this.getHeight() / 2 - ScreenConfig.screenHeight / 2, 0);
        this.drawStatusBar(graphics);
        if (cursor != null) {
            cursor.drawMenu(graphics);
        }

        dialog2.render(graphics, this.getWidth() / 2 - ScreenConfig.screenWidth / 2, this.getHeight() / 2 - ScreenConfig.screenHeight / 2);
    }

    private void drawRoomScene(Graphics graphics) {
        if (!this.dialog2.active) {
            if (player.posX < 0) {
                player.posX = 0;
            } else if (player.posX > map.screenWidth - player.width) {
                player.posX = map.screenWidth - player.width;
                player.updateFrame();
            }

            if (player.posY < 8) {
                player.posY = 8;
            }

            // && binds tighter than ||. The player is clamped at the bottom in room one unless x
            // lies between screenWidth-48 and screenWidth-24, and in room four unless x lies
            // between 47 and 68. Rooms two and three always clamp. Inside those gaps the player
            // can move past the bottom edge.
            if (player.posY > map.screenHeight - player.height && (map.hasFurnitureRoomOne && (player.posX > map.screenWidth - 24 || player.posX < map.screenWidth - 48) || (player.posX > 68 || player.posX < 47) && map.hasFurnitureRoomFour || map.hasFurnitureRoomTwo || map.hasFurnitureRoomThree)) {
                player.posY = map.screenHeight - player.height;
            }

            // Walking through a doorway switches to the adjoining room
            if (player.posX == 0 && player.posY + player.height < map.screenHeight - 16 && (map.hasFurnitureRoomOne || map.hasFurnitureRoomThree) && player.posY + player.height > map.screenHeight - 48 && player.facing == 2) {
                if (map.hasFurnitureRoomOne && map.houseLevel > 1) {
                    map.setRoomType(2, player, map.furnitureHead);
                    // The player is placed 4 px inside the opposite edge, so the exact-edge tests
                    // above do not fire again on the next frame.
                    player.posX = map.screenWidth - player.width - 4;
                } else if (map.hasFurnitureRoomThree) {
                    map.setRoomType(1, player, map.furnitureHead);
                    player.posX = map.screenWidth - player.width - 4;
                }
            } else if (player.posX == map.screenWidth - player.width && player.posY + player.height < map.screenHeight - 16 && player.posY + player.height > map.screenHeight - 48 && (map.hasFurnitureRoomOne || map.hasFurnitureRoomTwo) && player.facing == 3) {
                if (map.hasFurnitureRoomOne && map.houseLevel > 2) {
                    map.setRoomType(3, player, map.furnitureHead);
                    player.posX = 4;
                } else if (map.hasFurnitureRoomTwo) {
                    map.setRoomType(1, player, map.furnitureHead);
                    player.posX = 4;
                }
            } else if (player.posY == 8 && player.facing == 0 && map.hasFurnitureRoomOne && player.posX < 50 && player.posX > 35 & map.houseLevel > 3) {
                map.setRoomType(4, player, map.furnitureHead);
                player.posX = 52;
                player.posY = map.screenHeight - player.height - 4;
            } else if (player.posY == map.screenHeight - player.height + 16 && player.facing == 1 && map.hasFurnitureRoomFour && player.posX < 68 && player.posX > 47) {
                map.setRoomType(1, player, map.furnitureHead);
                player.posX = 44;
                player.posY = 12;
            }

            player.updateFrame();
        }

        // The room view is the room size plus a 16 px strip below it.
        ScreenConfig.screenWidth = map.screenWidth;
        ScreenConfig.screenHeight = map.screenHeight + 16;

        graphics.drawImage(backgroundImage, this.getWidth() / 2 - 120, this.getHeight() / 2 - 160, 0);
        bufferGraphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        map.drawBackground(bufferGraphics);

        if (map.hasFurnitureRoomOne) {
            bufferGraphics.drawImage(chairImage, -map.spareW, 10 - map.spareX, 0);
            // The marker shows while blinkFrame is 9..15, and the counter wraps to 0 after 15,
            // giving a 16-frame cycle. It shares the counter with drawDialogPanel.
            if (this.blinkOn) {
                if (this.blinkFrame > 8) {
                    bufferGraphics.drawRegion(markerImage, 46, 56, 7, 9, 0, 21, 4, 0);
                }

                this.blinkFrame++;
                if (this.blinkFrame > 15) {
                    this.blinkFrame = 0;
                }
            }

            bufferGraphics.drawImage(bedBeginImage, map.screenWidth - map.spareW, 10 - map.spareX, 24);

            // The two arrows are regions x 0 and x 19 of arrowImage, drawn 20 or 38 px left of the
            // bed edge. With pendingRedraw set, the gender pairing is the reverse of the one used
            // for drawPending/hasGirlRecord.
            if (drawPending && player.gender == 1) {
                bufferGraphics.drawRegion(arrowImage, 19, 0, 19, 25, 0, map.screenWidth - map.spareW - 38, 13 - map.spareX, 0);
            } else if (hasGirlRecord && player.gender == 0) {
                bufferGraphics.drawRegion(arrowImage, 0, 0, 19, 25, 0, map.screenWidth - map.spareW - 20, 13 - map.spareX, 0);
            }
            if (map.pendingRedraw) {
                if (player.gender == 0) {
                    bufferGraphics.drawRegion(arrowImage, 19, 0, 19, 25, 0, map.screenWidth - map.spareW - 38, 13 - map.spareX, 0);
                } else if (player.gender == 1) {
                    bufferGraphics.drawRegion(arrowImage, 0, 0, 19, 25, 0, map.screenWidth - map.spareW - 20, 13 - map.spareX, 0);
                }
            }
        }

        for (int idx = 0; idx < 45; idx++) {
            if (backLayers[idx] != null) {
                while (backLayers[idx].next != null) {
                    if (backLayers[idx] != player || !map.pendingRedraw) {
                        backLayers[idx].draw(bufferGraphics, map.spareW, map.spareX);
                        // As with actorSlots, the slot is left pointing at its list's tail. While
                        // map.pendingRedraw is set, the player sprite is stepped past without
                        // being drawn.
                        backLayers[idx] = backLayers[idx].next;
                    } else {
                        backLayers[idx] = backLayers[idx].next;
                    }
                }

                if (backLayers[idx] != player || !map.pendingRedraw) {
                    backLayers[idx].draw(bufferGraphics, map.spareW, map.spareX);
                }
            }
        }

        if (this.uiBusy) {
            this.drawDiaryScreen(bufferGraphics);
        }

        // This clips the frame copy to the room viewport. The full clip is restored before the
        // status bar and menus are drawn.
        graphics.setClip(this.getWidth() / 2 - ScreenConfig.screenWidth / 2, this.getHeight() / 2 - ScreenConfig.screenHeight / 2, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        if (this.paused) {
            this.paintPumpkinAnim(bufferGraphics);
        }

        graphics.drawImage(frameImage, this.getWidth() / 2 - ScreenConfig.screenWidth / 2, this.getHeight() / 2 - ScreenConfig.screenHeight / 2, 0);
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        this.drawStatusBar(graphics);
        // These are set after drawStatusBar has already run, so this frame's banner is centred on
        // last frame's canvas size.
        ScreenConfig.canvasWidth = this.getWidth();
        ScreenConfig.canvasHeight = this.getHeight();
        map.drawMenus(graphics);
        dialog2.render(graphics, this.getWidth() / 2 - 120, this.getHeight() / 2 - 160);
    }

    private void drawFloorView(Graphics graphics) {
        ScreenConfig.screenWidth = 128;
        ScreenConfig.screenHeight = 128;

        if (!dialog2.active) {
            // The camera follows the player only on every fifth level; on other levels cameraX and
            // cameraY keep their previous values. It is updated before the clamps below, from the
            // unclamped position.
            if (floorMap.level % 5 == 0) {
                floorMap.cameraX = player.posX - ScreenConfig.screenWidth / 2 + 8;
                floorMap.cameraY = player.posY - ScreenConfig.screenHeight / 2 + 8;
            }

            // These limits are 0..mapWidth-20 and -8..mapHeight-32, and they apply only while no
            // dialog is open.
            if (player.posX < 0) {
                player.posX = 0;
                player.updateFrame();
            }

            if (player.posY < -8) {
                player.posY = -8;
                player.updateFrame();
            }

            if (player.posX > floorMap.mapWidth - 20) {
                player.posX = floorMap.mapWidth - 20;
                player.updateFrame();
            }

            if (player.posY > floorMap.mapHeight - 32) {
                player.posY = floorMap.mapHeight - 32;
                player.updateFrame();
            }

            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            bufferGraphics.setColor(0, 0, 0);
            bufferGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            bufferGraphics.setClip(0, 0, 128, 128);
        }

        floorMap.render(bufferGraphics);
        floorMap.drawCursor(bufferGraphics, player);
        player.draw(bufferGraphics, floorMap.cameraX, floorMap.cameraY);
        floorMap.drawText(bufferGraphics);
        dialog2.render(bufferGraphics);

        graphics.drawImage(frameImage, this.getWidth() / 2 - ScreenConfig.screenWidth / 2, this.getHeight() / 2 - ScreenConfig.screenHeight / 2, 0);
        graphics.setColor(16777215);
        // Anchor 17 is HCENTER|TOP, which places the floor label on the viewport's top edge.
        graphics.drawString(new StringBuffer("第").append(floorMap.level).append("层").toString(), this.getWidth() / 2 - 2, this.getHeight() / 2 - ScreenConfig.screenHeight / 2, 17);
        this.drawStatusBar(graphics);
    }

    private void drawSmallMapScene(Graphics graphics) {
        if (!this.dialog2.active) {
            // The player is confined to x 0..108 and y 90..96.
            if (player.posX < 0) {
                player.posX = 0;
                player.updateFrame();
            }

            if (player.posY < 90) {
                player.posY = 90;
                player.updateFrame();
            }

            if (player.posX > 108) {
                player.posX = 108;
                player.updateFrame();
            }

            if (player.posY > 96) {
                player.posY = 96;
                player.updateFrame();
            }
        }

        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        ScreenConfig.screenWidth = 128;
        ScreenConfig.screenHeight = 128;

        graphics.drawImage(backgroundImage, this.getWidth() / 2 - 120, this.getHeight() / 2 - 160, 0);
        graphics.setClip(this.getWidth() / 2 - 64, this.getHeight() / 2 - 64, 128, 128);
        bufferGraphics.setClip(0, 0, 128, 128);
        menu.paintBackground(bufferGraphics);
        player.draw(bufferGraphics, 0, 0);

        graphics.drawImage(frameImage, this.getWidth() / 2 - 64, this.getHeight() / 2 - 64, 0);
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        menu.paintPanels(graphics, inventory, player);
        dialog2.render(graphics, this.getWidth() / 2 - 120, this.getHeight() / 2 - 160);

        // The status bar is hidden while the upgrade panel is shown.
        if (!menu.showUpgradePanel) {
            this.drawStatusBar(graphics);
        }
    }
}
