package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Main game canvas handling rendering and input.
 */
public final class MainCanvas extends GameCanvas implements Runnable {

    public static Image screenImage = null;
    public static Graphics screenGraphics = null;
    public static boolean paused3 = false;
    public static Graphics bufferGraphics = null;

    public static boolean active = false;

    public static Image cropImage = null;
    public static Image iconImage2 = null;
    public static Image arrowImage2 = null;
    public static Image waterImage = null;
    public static Image buttonImage2 = null;

    private boolean dragging = false;

    public static boolean drawPending;
    private ScreenTransition dialog2 = null;
    private StatusPanel archive = null;
    private GameCalendar resourceLoader = null;
    private TileMap tileMap = null;
    private Player2 player = null;
    private WorldMap floorMap = null;
    private Shop menu = null;
    private FurnitureScene map = null;
    private ParcelScreen inventory = null;
    private CupboardCanvas animation = null;
    private AnimatedSprite dragTarget = null;
    private boolean blocked = false;
    private String message = "";
    private boolean messageShown = false;

    public boolean dirty = false;
    private boolean blinkOn = false;

    /**
     * Alternates 1 and 2 across 19 entries.
     */
    public byte[] alternation = {1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1};

    public static NoteStore dialog = new NoteStore();
    public static int frameCount = 0;

    public String[] menuLabels = {
            "\u9605\u8bfb", "\u5199\u65e5\u8bb0", "\u5220\u9664", "\u8fd4\u56de"
    };

    /**
     * Shop input, active only while posX is in the half-open range 20 to 44. Game action 8 (FIRE)
     * steps into or confirms a sub-menu; 1 and 6 (UP and DOWN) move cursors; 2 and 5 (LEFT and
     * RIGHT) jump within lists.
     */
    private void handleKeyAction(int keyCode) {
        if (player.posX >= 20 && player.posX < 45) {
            // The sub-menu branches each require exactly one of the buy, select and select-item
            // flags, so only one can handle a single FIRE.
            if (((Canvas)this).getGameAction(keyCode) == 8) {
                if (!menu.showSellMenu) {
                    player.facing = 0;
                    menu.showSellMenu = true;
                    menu.selectedSlot = 0;
                } else if (!menu.showBuyMenu && !menu.showSelectMenu && !menu.showSelectItemMenu) {
                    if (menu.selectedSlot == 0) {
                        menu.showBuyMenu = true;
                        menu.cursorIndex = 0;
                    }

                    // With an empty inventory, FIRE on slot 1 or 2 toggles the prompt: the first
                    // press shows it and the next press hides it.
                    if (menu.selectedSlot == 1 && inventory.items.size() != 0) {
                        menu.showSelectMenu = true;
                    } else if (menu.selectedSlot == 1 && inventory.items.size() == 0) {
                        if (!menu.showMessage) {
                            menu.promptText = "\u6ca1\u6709\u7269\u54c1";
                            menu.showMessage = true;
                        } else {
                            menu.showMessage = false;
                        }
                    }

                    if (menu.selectedSlot == 2 && inventory.items.size() != 0) {
                        menu.showSelectItemMenu = true;
                    } else if (menu.selectedSlot == 2 && inventory.items.size() == 0) {
                        if (!menu.showMessage) {
                            menu.promptText = "\u6ca1\u6709\u7269\u54c1";
                            menu.showMessage = true;
                        } else {
                            menu.showMessage = false;
                        }
                    }

                    if (menu.selectedSlot == 3) {
                        if (map.houseLevel < 4) {
                            // The check is strict, so exactly 100000 coins is refused.
                            if (player.coins > 100000) {
                                player.coins -= 100000;
                                map.houseLevel++;
                                message = "正在升级，请稍后";
                                // dirty stays true only while the scene is being reloaded.
                                dirty = true;
                                // Saves before the scene is rebuilt and reloaded. The level in the
                                // success message is read from the reloaded scene, not the one
                                // incremented above.
                                map.saveGame();
                                map = null;
                                map = new FurnitureScene();
                                map.clearFurnitureList();
                                map.loadGame();
                                map.rebuildOccupancy(map.furnitureHead);
                                dirty = false;
                                message = new StringBuffer("房屋升级到").append(map.houseLevel).append("级").toString();
                                messageShown = true;
                            } else {
                                message = "房屋升级需要10W,资金不足";
                                messageShown = true;
                            }
                        } else {
                            message = "房屋已不能升级";
                            messageShown = true;
                        }
                    }

                    if (menu.selectedSlot == 4) {
                        menu.showSellMenu = false;
                    }
                } else if (!menu.showBuyMenu && menu.showSelectMenu && !menu.showSelectItemMenu) {
                    if (!menu.highlightDisabled) {
                        boolean processed = false;
                        int index = 0;
                        Item item = null;

                        // Scans up to sellCursor. A kind of 1 is a single item: the first FIRE
                        // asks for confirmation, the second removes it when confirmCursor is 0. A
                        // larger kind is a stack count: a quantity prompt opens first, preset to
                        // the whole stack.
                        for (; index < inventory.items.size(); index++) {
                            item = (Item)inventory.items.elementAt(index);
                            if (index == menu.sellCursor) {
                                if (item.kind == 1) {
                                    if (menu.showConfirmDialog) {
                                        if (menu.confirmCursor == 0) {
                                            removeSelectedItem();
                                            // Steps back after a removal so the index still
                                            // matches the shifted list; the loop is left right
                                            // after.
                                            index--;
                                        }
                                        menu.showConfirmDialog = false;
                                        processed = true;
                                        break;
                                    }
                                    menu.showConfirmDialog = true;
                                } else if (item.kind > 1) {
                                    if (!menu.showQuantityPrompt) {
                                        menu.showQuantityPrompt = true;
                                        menu.quantity = item.kind;
                                        menu.maxQuantity = item.kind;
                                    } else if (menu.showQuantityPrompt) {
                                        if (menu.showConfirmDialog) {
                                            if (menu.confirmCursor == 0) {
                                                consumeItem(menu.quantity);
                                            }
                                            menu.showQuantityPrompt = false;
                                            menu.showConfirmDialog = false;
                                            processed = true;
                                            break;
                                        }
                                        menu.showConfirmDialog = true;
                                    }
                                }
                            }
                        }

                        // Handles the cursor sitting one past the last item, which the loop never
                        // matches. It acts on the last item the loop read.
                        if (!processed && index == menu.sellCursor) {
                            if (item.kind == 1) {
                                if (menu.showConfirmDialog) {
                                    if (menu.confirmCursor == 0) {
                                        removeSelectedItem();
                                    }
                                    menu.showConfirmDialog = false;
                                } else {
                                    menu.showConfirmDialog = true;
                                }
                            } else if (item.kind > 1) {
                                if (!menu.showQuantityPrompt) {
                                    menu.showQuantityPrompt = true;
                                    menu.quantity = item.kind;
                                    menu.maxQuantity = item.kind;
                                } else if (menu.showQuantityPrompt) {
                                    if (menu.showConfirmDialog) {
                                        if (menu.confirmCursor == 0) {
                                            consumeItem(menu.quantity);
                                        }
                                        menu.showQuantityPrompt = false;
                                        menu.showConfirmDialog = false;
                                    } else {
                                        menu.showConfirmDialog = true;
                                    }
                                }
                            }
                        }
                    } else if (menu.highlightDisabled) {
                        // FIRE while the highlight is off the list closes the whole sell
                        // selection, including any pending prompt.
                        menu.showQuantityPrompt = false;
                        menu.showConfirmDialog = false;
                        menu.showSelectMenu = false;
                    }
                } else if (!menu.showBuyMenu && !menu.showSelectMenu && menu.showSelectItemMenu) {
                    if (menu.showMessage) {
                        menu.showMessage = false;
                    } else if (!menu.showConfirmDialog && inventory.items.size() != 0) {
                        if (!menu.highlightDisabled) {
                            // When hasSellableItem is true, the upgrade needs a confirmation
                            // first; otherwise it runs at once.
                            if (menu.hasSellableItem(inventory)) {
                                menu.showUpgradePanel = true;
                                menu.showConfirmDialog = true;
                            } else {
                                upgradeItem();
                            }
                        } else {
                            menu.showConfirmDialog = false;
                            menu.showSelectItemMenu = false;
                        }
                    } else if (menu.showConfirmDialog && inventory.items.size() != 0) {
                        // confirmCursor 1 means cancel and 0 means accept; both close the dialog.
                        if (menu.confirmCursor == 1) {
                            menu.showConfirmDialog = false;
                            menu.showUpgradePanel = false;
                        }
                        if (menu.confirmCursor == 0) {
                            upgradeItem();
                            menu.showConfirmDialog = false;
                            menu.showUpgradePanel = false;
                        }
                    }
                } else if (menu.showBuyMenu && !menu.showSelectMenu && !menu.showSelectItemMenu) {
                    if (!menu.highlightDisabled) {
                        if (!menu.showMessage) {
                            if (!menu.showConfirmDialog) {
                                menu.showConfirmDialog = true;
                                menu.confirmCursor = 0;
                            } else if (menu.showConfirmDialog) {
                                if (menu.confirmCursor == 1) {
                                    menu.showConfirmDialog = false;
                                }
                                if (menu.confirmCursor == 0) {
                                    menu.showConfirmDialog = false;
                                    packItem();
                                }
                            }
                        } else {
                            menu.showMessage = false;
                        }
                    } else {
                        menu.showBuyMenu = false;
                    }
                }
            }

            if (menu.showSellMenu && !menu.showMessage) {
                if (((Canvas)this).getGameAction(keyCode) == 1) {
                    if (menu.showSellMenu && !menu.showBuyMenu && !menu.showSelectMenu) {
                        // The slot wraps from 0 to the last menu option, and from the last option
                        // back to 0 in the down branch.
                        if (menu.selectedSlot > -1) {
                            menu.selectedSlot--;
                        }
                        if (menu.selectedSlot == -1) {
                            menu.selectedSlot = menu.menuOptions.length - 1;
                        }
                    }

                    if (menu.showSellMenu && menu.showBuyMenu && !menu.showSelectMenu) {
                        if (!menu.showConfirmDialog) {
                            if (!menu.highlightDisabled) {
                                // Moving up past the first entry parks the cursor off the list
                                // with highlightDisabled set. The next move up re-enters at the
                                // last entry. Example with 3 names: 0, then off, then 2.
                                if (menu.cursorIndex > -1) {
                                    menu.cursorIndex--;
                                }
                                if (menu.cursorIndex == -1) {
                                    menu.highlightDisabled = true;
                                }
                            } else {
                                menu.cursorIndex = menu.itemNames.size() - 1;
                                menu.highlightDisabled = false;
                            }
                        } else {
                            if (menu.confirmCursor > -1) {
                                menu.confirmCursor--;
                            }
                            if (menu.confirmCursor == -1) {
                                menu.confirmCursor = 1;
                            }
                        }
                    }

                    if (menu.showSellMenu && !menu.showBuyMenu && menu.showSelectMenu) {
                        if (!menu.showQuantityPrompt && !menu.showConfirmDialog) {
                            if (!menu.highlightDisabled) {
                                if (menu.sellCursor > -1) {
                                    menu.sellCursor--;
                                }
                                if (menu.sellCursor == -1) {
                                    menu.highlightDisabled = true;
                                    menu.sellCursor = 0;
                                }
                            } else {
                                // Re-entering from off the list clamps to 0, so an empty inventory
                                // never gets a negative cursor here.
                                menu.sellCursor = inventory.items.size() - 1 > 0 ? inventory.items.size() - 1 : 0;
                                menu.highlightDisabled = false;
                            }
                        } else if (menu.showQuantityPrompt && !menu.showConfirmDialog) {
                            // Up raises the quantity and wraps to 1 after maxQuantity. Example
                            // with max 5: 5 goes to 1.
                            if (menu.quantity < menu.maxQuantity + 1) {
                                menu.quantity++;
                            }
                            if (menu.quantity == menu.maxQuantity + 1) {
                                menu.quantity = 1;
                            }
                        } else if (menu.showQuantityPrompt && menu.showConfirmDialog) {
                            // confirmCursor only ever holds 0 or 1, so both directions just toggle
                            // it.
                            if (menu.confirmCursor < 2) {
                                menu.confirmCursor++;
                            }
                            if (menu.confirmCursor == 2) {
                                menu.confirmCursor = 0;
                            }
                        } else if (!menu.showQuantityPrompt && menu.showConfirmDialog) {
                            if (menu.confirmCursor < 2) {
                                menu.confirmCursor++;
                            }
                            if (menu.confirmCursor == 2) {
                                menu.confirmCursor = 0;
                            }
                        }
                    }

                    // Skipped while blocked. The returns only end the handler early, since nothing
                    // else is checked after this block.
                    if (menu.showSellMenu && !menu.showBuyMenu && !menu.showSelectMenu && menu.showSelectItemMenu && !blocked) {
                        if (!menu.showConfirmDialog) {
                            if (menu.highlightDisabled) {
                                menu.selectedIndex = inventory.items.size() - 1 > 0 ? inventory.items.size() - 1 : 0;
                                menu.highlightDisabled = false;
                                return;
                            }
                            if (menu.selectedIndex > -1) {
                                menu.selectedIndex--;
                            }
                            if (menu.selectedIndex == -1) {
                                menu.highlightDisabled = true;
                                menu.selectedIndex = 0;
                                return;
                            }
                        } else {
                            if (menu.confirmCursor < 2) {
                                menu.confirmCursor++;
                            }
                            if (menu.confirmCursor == 2) {
                                menu.confirmCursor = 0;
                                return;
                            }
                        }
                    }
                } else if (((Canvas)this).getGameAction(keyCode) == 6) {
                    if (menu.showSellMenu && !menu.showBuyMenu && !menu.showSelectMenu) {
                        if (menu.selectedSlot < menu.menuOptions.length) {
                            menu.selectedSlot++;
                        }
                        if (menu.selectedSlot == menu.menuOptions.length) {
                            menu.selectedSlot = 0;
                        }
                    }

                    if (menu.showSellMenu && menu.showBuyMenu && !menu.showSelectMenu) {
                        if (!menu.showConfirmDialog) {
                            if (!menu.highlightDisabled) {
                                // Moving down past the last entry parks off the list and keeps
                                // cursorIndex at the last entry; the next move down re-enters at
                                // 0.
                                if (menu.cursorIndex < menu.itemNames.size()) {
                                    menu.cursorIndex++;
                                }
                                if (menu.cursorIndex == menu.itemNames.size()) {
                                    menu.highlightDisabled = true;
                                    menu.cursorIndex = menu.itemNames.size() - 1;
                                }
                            } else {
                                menu.highlightDisabled = false;
                                menu.cursorIndex = 0;
                            }
                        } else {
                            if (menu.confirmCursor < 2) {
                                menu.confirmCursor++;
                            }
                            if (menu.confirmCursor == 2) {
                                menu.confirmCursor = 0;
                            }
                        }
                    }

                    if (menu.showSellMenu && !menu.showBuyMenu && menu.showSelectMenu) {
                        if (!menu.showQuantityPrompt && !menu.showConfirmDialog) {
                            if (!menu.highlightDisabled) {
                                if (menu.sellCursor < inventory.items.size()) {
                                    menu.sellCursor++;
                                }
                                if (menu.sellCursor == inventory.items.size()) {
                                    menu.highlightDisabled = true;
                                    menu.sellCursor = inventory.items.size() - 1;
                                }
                            } else {
                                menu.highlightDisabled = false;
                                menu.sellCursor = 0;
                            }
                        } else if (menu.showQuantityPrompt && !menu.showConfirmDialog) {
                            // Down lowers the quantity and wraps to maxQuantity below 1. Example
                            // with max 5: 1 goes to 5.
                            if (menu.quantity > 0) {
                                menu.quantity--;
                            }
                            if (menu.quantity == 0) {
                                menu.quantity = menu.maxQuantity;
                            }
                        } else if (menu.showQuantityPrompt && menu.showConfirmDialog) {
                            if (menu.confirmCursor < 2) {
                                menu.confirmCursor++;
                            }
                            if (menu.confirmCursor == 2) {
                                menu.confirmCursor = 0;
                            }
                        } else if (!menu.showQuantityPrompt && menu.showConfirmDialog) {
                            if (menu.confirmCursor < 2) {
                                menu.confirmCursor++;
                            }
                            if (menu.confirmCursor == 2) {
                                menu.confirmCursor = 0;
                            }
                        }
                    }

                    if (menu.showSellMenu && !menu.showBuyMenu && !menu.showSelectMenu && menu.showSelectItemMenu && !blocked) {
                        if (!menu.showConfirmDialog) {
                            if (menu.highlightDisabled) {
                                menu.highlightDisabled = false;
                                menu.selectedIndex = 0;
                                return;
                            }
                            if (menu.selectedIndex < inventory.items.size()) {
                                menu.selectedIndex++;
                            }
                            if (menu.selectedIndex == inventory.items.size()) {
                                menu.highlightDisabled = true;
                                menu.selectedIndex = inventory.items.size() - 1;
                                return;
                            }
                        } else {
                            if (menu.confirmCursor < 2) {
                                menu.confirmCursor++;
                            }
                            if (menu.confirmCursor == 2) {
                                menu.confirmCursor = 0;
                                return;
                            }
                        }
                    }
                } else if (((Canvas)this).getGameAction(keyCode) == 2) {
                    if (menu.showSellMenu && menu.showBuyMenu && !menu.showConfirmDialog) {
                        menu.cursorIndex = 0;
                    }
                    // LEFT or RIGHT while off the list brings the highlight back at the first
                    // item.
                    if (menu.showSellMenu && menu.highlightDisabled && !menu.showConfirmDialog) {
                        menu.highlightDisabled = false;
                        menu.sellCursor = 0;
                        return;
                    }
                } else if (((Canvas)this).getGameAction(keyCode) == 5) {
                    if (menu.showSellMenu && menu.showBuyMenu && !menu.showConfirmDialog) {
                        menu.cursorIndex = menu.itemNames.size() - 1;
                    }
                    if (menu.showSellMenu && menu.highlightDisabled && !menu.showConfirmDialog) {
                        menu.highlightDisabled = false;
                        menu.sellCursor = 0;
                    }
                }
            }
        }
    }

    /**
     * Handles keys inside the house. Open panels are checked in a fixed priority: detail panel,
     * then furniture menu, then shop menu, then dragging. A key goes to the first one that is
     * open.
     */
    private synchronized void handleHouseKey(int keyCode) {
        switch (((Canvas)this).getGameAction(keyCode)) {
            case 1:
                if (map.showDetailPanel) {
                    // detailIndex wraps over five entries, 0 to 4. Up from 0 gives 4; down from 4
                    // gives 0.
                    --map.detailIndex;
                    if (map.detailIndex < 0) {
                        map.detailIndex = 4;
                    }
                    return;
                }

                if (map.showFurnitureMenu) {
                    --map.furnitureMenuIndex;
                    if (map.furnitureMenuIndex < 0) {
                        map.furnitureMenuIndex = FurnitureScene.furnitureMenuItems.length - 1;
                    }
                    return;
                }

                if (map.showShopMenu) {
                    // shopMenuIndex wraps over three entries, 0 to 2.
                    --map.shopMenuIndex;
                    if (map.shopMenuIndex < 0) {
                        map.shopMenuIndex = 2;
                    }
                    return;
                }

                // While dragging, keys along the player's facing axis call handleDrag with
                // scrollOffset 1. Keys across that axis call moveSprite with scrollOffset 3.
                if (dragging) {
                    switch (player.facing) {
                        case 0:
                            map.scrollOffset = 1;
                            handleDrag(keyCode);
                            return;
                        case 1:
                            map.scrollOffset = 1;
                            handleDrag(keyCode);
                            return;
                        case 2:
                            map.scrollOffset = 3;
                            moveSprite(player);
                            return;
                        case 3:
                            map.scrollOffset = 3;
                            moveSprite(player);
                            return;
                        default:
                            return;
                    }
                }
                break;

            case 2:
                if (dragging) {
                    switch (player.facing) {
                        case 0:
                            map.scrollOffset = 3;
                            moveSprite(player);
                            return;
                        case 1:
                            map.scrollOffset = 3;
                            moveSprite(player);
                            return;
                        case 2:
                            map.scrollOffset = 1;
                            handleDrag(keyCode);
                            return;
                        case 3:
                            map.scrollOffset = 1;
                            handleDrag(keyCode);
                            return;
                        default:
                            return;
                    }
                }
                break;

            case 5:
                if (dragging) {
                    switch (player.facing) {
                        case 0:
                            map.scrollOffset = 3;
                            moveSprite(player);
                            return;
                        case 1:
                            map.scrollOffset = 3;
                            moveSprite(player);
                            return;
                        case 2:
                            map.scrollOffset = 1;
                            handleDrag(keyCode);
                            return;
                        case 3:
                            map.scrollOffset = 1;
                            handleDrag(keyCode);
                            return;
                        default:
                            return;
                    }
                }
                break;

            case 6:
                if (map.showDetailPanel) {
                    ++map.detailIndex;
                    if (map.detailIndex > 4) {
                        map.detailIndex = 0;
                    }
                    return;
                }

                if (map.showFurnitureMenu) {
                    ++map.furnitureMenuIndex;
                    if (map.furnitureMenuIndex > FurnitureScene.furnitureMenuItems.length - 1) {
                        map.furnitureMenuIndex = 0;
                    }
                    return;
                }

                if (map.showShopMenu) {
                    ++map.shopMenuIndex;
                    if (map.shopMenuIndex > 2) {
                        map.shopMenuIndex = 0;
                    }
                    return;
                }

                if (dragging) {
                    switch (player.facing) {
                        case 0:
                            map.scrollOffset = 1;
                            handleDrag(keyCode);
                            return;
                        case 1:
                            map.scrollOffset = 1;
                            handleDrag(keyCode);
                            return;
                        case 2:
                            map.scrollOffset = 3;
                            moveSprite(player);
                            return;
                        case 3:
                            map.scrollOffset = 3;
                            moveSprite(player);
                            return;
                        default:
                            return;
                    }
                }
                break;

            case 8:
                if (map.showDetailPanel) {
                    map.sceneMode = map.detailIndex;
                    map.showDetailPanel = false;
                    return;
                }

                // Facing up at the left spot by the wall
                if (!animation.needsRedraw
                        && player.centerX > 0 && player.centerX < 20
                        && player.labelY > 40 && player.labelY < 58
                        && player.facing == 0
                        && map.hasFurnitureRoomOne) {
                    // The screen size is forced to 128 by 128 before the transition begins.
                    ScreenConfig.screenWidth = 128;
                    ScreenConfig.screenHeight = 128;
                    dialog2.state = 0;
                    dialog2.begin();
                    dialog2.scrollX = 3535;
                    inventory.loadImages();
                    inventory.assetsLoaded = true;
                    animation.paused = true;
                    return;
                }

                // The spot ranges are open at both ends, so centerX exactly 20 matches neither the
                // left-wall spot nor this one.
                if (!animation.needsRedraw
                        && player.centerX > 20 && player.centerX < 36
                        && player.labelY > 40 && player.labelY < 58
                        && player.facing == 0
                        && map.hasFurnitureRoomOne) {
                    // Clears the blink that new-day notes turn on, so opening the diary
                    // acknowledges them.
                    blinkOn = false;
                    openDiary();
                    return;
                }

                // This check comes before the shop spot and the shop menu. Starting a new day sets
                // pendingRedraw, so the first FIRE after a new day only clears this flag.
                if (map.pendingRedraw) {
                    map.pendingRedraw = false;
                    return;
                }

                // The shop spot is measured from the scene's right edge. With screenWidth 176,
                // centerX must lie strictly between 116 and 128.
                if (player.facing == 3
                        && player.centerX > map.screenWidth - 60
                        && player.centerX < map.screenWidth - 48
                        && player.labelY > 35
                        && player.labelY < 58
                        && !map.showShopMenu
                        && map.hasFurnitureRoomOne) {
                    map.showShopMenu = true;
                    map.shopMenuIndex = 0;
                    return;
                }

                if (dragging) {
                    dragging = false;
                    dragTarget = null;
                    map.scrollOffset = 0;
                    player.state = 0;
                    player.frame = 0;
                    return;
                }

                if (map.showShopMenu) {
                    if (map.shopMenuIndex == 0) {
                        // Makes the next FIRE get swallowed by the pendingRedraw check above.
                        map.pendingRedraw = true;
                        TileMap.locked = false;

                        // Start a new day
                        dialog2.state = 3;
                        dialog2.begin();
                        ScreenTransition.ready = false;

                        player.life = player.maxLife;
                        resourceLoader.advance();

                        if (nextRandom(50) == 0) {
                            spawnMinerals();
                        }

                        menu.resetItems();
                        updateFieldMap();
                        Flower.updateFlowers(tileMap);

                        if (Crop.instanceCount > 0) {
                            dialog.addNote("系统信息",
                                new StringBuffer("水果历").append(resourceLoader.year)
                                    .append("-").append(resourceLoader.month)
                                    .append("-").append(resourceLoader.day).toString(),
                                new StringBuffer("由于你的疏忽，已经有").append(Crop.instanceCount)
                                    .append("个农作物枯萎了，你需要将他除掉才能在那块地上继续耕种。").toString());
                            // Resets the counter after the note is written, so each withered batch
                            // is reported in only one note.
                            Crop.instanceCount = 0;
                            // Set whenever a new-day note is added; only opening the diary clears
                            // it.
                            blinkOn = true;
                        }

                        if (Flower.flowerCount > 0) {
                            dialog.addNote("系统信息",
                                new StringBuffer("水果历").append(resourceLoader.year)
                                    .append("-").append(resourceLoader.month)
                                    .append("-").append(resourceLoader.day).toString(),
                                new StringBuffer("由于你的疏忽，已经有").append(Flower.flowerCount)
                                    .append("朵花枯萎了，如果你再不浇水他们将会死掉消失。").toString());
                            Flower.flowerCount = 0;
                            blinkOn = true;
                        }

                        finishNewDay();
                        map.showShopMenu = false;
                        return;
                    }

                    if (map.shopMenuIndex == 1) {
                        map.showShopMenu = false;
                        // Saving happens only while no transition is active; otherwise the menu
                        // just closes.
                        if (!dialog2.active) {
                            saveProgress();
                            return;
                        }
                    } else {
                        map.showShopMenu = false;
                    }
                    return;
                }

                if (map.showFurnitureMenu) {
                    if (map.furnitureMenuIndex == 0) {
                        // Starts dragging the current target; player.state 7 is cleared back to 0
                        // when FIRE ends the drag.
                        dragging = true;
                        player.state = 7;
                        map.showFurnitureMenu = false;
                        return;
                    }

                    if (map.furnitureMenuIndex == 1) {
                        // Removes the current target before the reference is cleared; swapping
                        // these two steps would pass null.
                        removeSegment(dragTarget);
                        dragTarget = null;
                        map.scrollOffset = 0;
                        map.showFurnitureMenu = false;
                        return;
                    }

                    // furnitureMenuIndex 2 leaves the furniture menu open under the detail panel.
                    // Since detail is checked first, keys go to the panel until FIRE confirms a
                    // mode.
                    if (map.furnitureMenuIndex == 2) {
                        map.showDetailPanel = true;
                        map.showFurnitureMenu = true;
                        return;
                    }

                    dragging = false;
                    dragTarget = null;
                    map.scrollOffset = 0;
                    map.showFurnitureMenu = false;
                    return;
                }

                // The search walks the whole furniture list without stopping at a hit, so when
                // pieces overlap the probe point, the last match in list order becomes the target.
                if (dragTarget == null) {
                    map.furnitureMenuIndex = 0;
                    AnimatedSprite item;

                    switch (player.facing) {
                        case 0:
                            if ((item = map.furnitureHead) != null) {
                                // Facing 0 tests posY against the item's rows and the player's
                                // horizontal centre against its columns. Example: posX 30 and
                                // width 16 give centre 38, which misses an item at x 40.
                                if (player.posY > item.y && player.posY < item.y + item.height
                                        && player.posX + (player.width / 2) > item.x
                                        && player.posX + (player.width / 2) < item.x + item.width) {
                                    dragTarget = item;
                                }
                                while (item.next != null) {
                                    item = item.next;
                                    if (player.posY > item.y && player.posY < item.y + item.height
                                            && player.posX + (player.width / 2) > item.x
                                            && player.posX + (player.width / 2) < item.x + item.width) {
                                        dragTarget = item;
                                    }
                                }
                            }
                            break;

                        case 1:
                            if ((item = map.furnitureHead) != null) {
                                // Facing 1 uses the same column test as facing 0, but tests labelY
                                // instead of posY for the row.
                                if (player.labelY > item.y && player.labelY < item.y + item.height
                                        && player.posX + (player.width / 2) > item.x
                                        && player.posX + (player.width / 2) < item.x + item.width) {
                                    dragTarget = item;
                                }
                                while (item.next != null) {
                                    item = item.next;
                                    if (player.labelY > item.y && player.labelY < item.y + item.height
                                            && player.posX + (player.width / 2) > item.x
                                            && player.posX + (player.width / 2) < item.x + item.width) {
                                        dragTarget = item;
                                    }
                                }
                            }
                            break;

                        case 2:
                            if ((item = map.furnitureHead) != null) {
                                // Facing 2 probes 10 px left of posX at the player's vertical
                                // middle. All bounds are strict, so a probe exactly on an item
                                // edge misses it.
                                if (player.posY + (player.height / 2) > item.y
                                        && player.posX - 10 > item.x
                                        && player.posX - 10 < item.x + item.width
                                        && player.posY + (player.height / 2) < item.y + item.height) {
                                    dragTarget = item;
                                }
                                while (item.next != null) {
                                    item = item.next;
                                    if (player.posY + (player.height / 2) > item.y
                                            && player.posX - 10 > item.x
                                            && player.posX - 10 < item.x + item.width
                                            && player.posY + (player.height / 2) < item.y + item.height) {
                                        dragTarget = item;
                                    }
                                }
                            }
                            break;

                        case 3:
                            if ((item = map.furnitureHead) != null) {
                                // Facing 3 probes 10 px beyond the player's right edge at
                                // mid-height. Example: posX 30, width 16 gives a probe x of 56.
                                if (player.posY + (player.height / 2) > item.y
                                        && player.posY + (player.height / 2) < item.y + item.height
                                        && player.posX + player.width + 10 > item.x
                                        && player.posX + player.width + 10 < item.x + item.width) {
                                    dragTarget = item;
                                }
                                while (item.next != null) {
                                    item = item.next;
                                    if (player.posY + (player.height / 2) > item.y
                                            && player.posY + (player.height / 2) < item.y + item.height
                                            && player.posX + player.width + 10 > item.x
                                            && player.posX + player.width + 10 < item.x + item.width) {
                                        dragTarget = item;
                                    }
                                }
                            }
                            break;
                    }

                    if (dragTarget != null) {
                        map.showFurnitureMenu = true;
                        return;
                    }
                    break;
                }

                // Reached only when a target is already set but no panel or drag consumed FIRE.
                // The empty-hit case above leaves the switch before this point, so a FIRE here
                // drops the current target instead of searching again.
                map.scrollOffset = 0;
                dragTarget = null;
                return;
        }
    }

    /**
     * Menu keys. Any key first dismisses floor text and does nothing else.
     */
    private void handleMenuKey(int keyCode) {
        if (floorMap.showText) {
            floorMap.showText = false;
            return;
        }
        // Raw key code -6 is tested directly rather than as a game action. It closes the status
        // panel if open, otherwise sets MenuConfig.magicNumber.
        if (keyCode == -6) {
            if (archive.active) {
                archive.active = false;
                return;
            }
            MenuConfig.magicNumber = 5334;
            return;
        }

        switch (((Canvas)this).getGameAction(keyCode)) {
            case 8:
                // FIRE starts the stage's action only when the player is not already in it and
                // drainEnergy returns true; frame 0 restarts the animation.
                if (Player2.stage == 4) {
                    if (player.state != 6) {
                        if (!drainEnergy()) {
                            return;
                        }
                        player.state = 6;
                        player.frame = 0;
                        return;
                    }
                    break;
                }
                if (Player2.stage == 1 && player.state != 2) {
                    if (!drainEnergy()) {
                        return;
                    }
                    player.state = 2;
                    player.frame = 0;
                    return;
                }
                break;
        }
    }
}
