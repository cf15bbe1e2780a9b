package unnamed;

import game.GameMIDlet;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class MainCanvas extends GameCanvas implements Runnable {

	private PlayerNameScreen nameScreen = null;// 名字输入
	private boolean running = true;
	public static Image mainImg = null;// 主画面
	public static Graphics mainG = null;// 画笔
	public static boolean paused2 = false;
	public Player player2;
	public boolean soundOn = false;
	public boolean actionTriggered = false;
	public static boolean paused3 = false;
	public static byte difficulty = 5;
	public static Image selectImg1 = null;
	public static Image selectImg2 = null;
	private boolean canContinue = true;
	private boolean paused = false;
	private boolean animationDone = false;
	public static boolean globalFlag = false;

	private ScreenTransition dialog2 = null;
	private SplashScreen gameController = null;
	private RoleSelectScreen hintScreen = null;
	private StatusPanel archive = null;
	private Player2 player = null;
	private WorldMap floorMap = null;
	private Shop menu = null;
	private FurnitureScene map2 = null;
	private ParcelScreen inventory = null;
	private GarageScreen clock = null;
	private CupboardCanvas animation = null;
	private Walker catchState = null;
	public static Random random = new Random();
	private byte menuIndex2 = 0;
	private byte animOffset = 0;
	private boolean blocked = false;// 阻塞
	private String message = "";// 提示信息
	private boolean messageShown = false;// 显示提示

	public boolean dirty = false;
	public String[] menuItems = { "\u67e5\u770b\u72b6\u6001", "\u6253\u5f00\u58f0\u97f3",
			"\u6253\u5f00\u63d0\u793a", "\u5b58\u76d8\u9000\u51fa", "\u8fd4\u56de\u6e38\u620f" };
	private byte animState = 1;
	private int menuIndex3 = 0;
	private int selectedRow = 0;
	private int selectedCol = 0;
	public boolean busy = false;// 忙
	public static int frameCount = 0;
	public String[] menuLabels = { "\u9605\u8BFB", "\u5199\u65E5\u8BB0",
			"\u5220\u9664", "\u8FD4\u56DE" };// 菜单

	public final synchronized void keyPressed(int key) {
		// 如果处于忙碌状态,处理日记按键并返回
		if (busy) {
			// While busy, every key goes to the diary handler and the state switch below is
			// skipped.
			handleDiaryKey(key);
			return;
		}
		// 根据游戏状态处理按键
		switch (MenuConfig.magicNumber) {
		case 343: // 标题界面
			handleTitleKey(key);
			return;
		case 535:
			handleKey(key);
			break;
		case 2312:
			handleMainMenuKey(key);
			paintTitle(((GameCanvas) this).getGraphics());
			((GameCanvas) this).flushGraphics();
			return;
		case 3535:
			if (key == -7 || key == 42) {
				inventory.showConfirm = false;
				inventory.showActionMenu = false;
				inventory.assetsLoaded = false;
				clock.menuShown = false;
				animation.paused = false;
				ParcelScreen.storeMenuOpen = false;
				actionTriggered = false;
				// The panel flags are cleared even when a transition is already running. Only the
				// transition start and the image unload wait until dialog2 is inactive.
				if (!dialog2.active) {
					dialog2.state = 1;
					dialog2.begin();
					// scrollX is given the state code the transition leads to, as at the other
					// begin() calls. Here that is 5334.
					dialog2.scrollX = 5334;
					inventory.unloadImages();
				}
				return;
			}
			handleInventoryKey(key);
			return;
		case 5334:
			// While a transition runs, keys are ignored. The break leaves the switch without
			// handling the key.
			if (dialog2.active)
				break;
			if (dirty)
				return;
			// Any key press clears the blocked flag, including keys handled no further.
			if (blocked)
				blocked = false;
			if (key == 42) {
				// 按下 * 键，打开库存
				if (animationDone || paused)
					return;
				if (player.state == 4)
					return;
				inventory.assetsLoaded = true;
				// The inventory opens only when the shop's sell menu is closed. assetsLoaded is
				// set either way.
				if (!menu.showSellMenu) {
					ScreenConfig.screenWidth = 128;
					ScreenConfig.screenHeight = 128;
					dialog2.state = 0;
					dialog2.begin();
					dialog2.scrollX = 3535;
					inventory.loadImages();
				}
			} else if (key == -6) {
				// 按下左软键，打开菜单
				if (animationDone || paused)
					return;
				if (player.state == 7)
					return;
				MenuConfig.magicNumber = 5446;
				return;
			}
			// 根据游戏进度处理按键
			switch (MenuConfig.version) {
			case 1:
				handleHouseKey(key);
				return;
			case 2:
				// 对话逐行显示
				if (animationDone) {
					// If the current line is fully shown, the key moves to the next line. After
					// the last line it resets to line 0, clears animationDone and sets animState
					// to 2. Otherwise selectedRow jumps to selectedCol, so the rest of the line
					// appears at once.
					if (selectedCol >= dialogTexts[menuIndex3].length()) {
						if (menuIndex3 < dialogTexts.length - 1) {
							menuIndex3++;
							selectedRow = 0;
							return;
						}
						menuIndex3 = 0;
						animationDone = false;
						animState = 2;
						return;
					}
					selectedRow = selectedCol;
					return;
				}
				if (key == -7) {
					if (map2.showDetailPanel) {
						map2.showDetailPanel = false;
					} else if (map2.showFurnitureMenu) {
						map2.showFurnitureMenu = false;
					} else if (map2.showShopMenu)
						map2.showShopMenu = false;
				}
				// 处理按键操作
				handleKeyAction(key);
				if (animationDone || paused)
					return;
				return;
			case 3:
				// 商店
				if (menu.showUpgradePanel && (key == -7 || key == -7
						|| ((Canvas) this).getGameAction(key) == 8))
				// 退出购买界面
				{
					menu.showUpgradePanel = false;
				}
				// An open shop message takes the whole key press and closes itself.
				if (menu.showMessage) {
					menu.showMessage = false;
					return;
				}
				// The right soft key closes only the innermost open shop panel. The nested
				// conditions rule out closing a parent while a child is open.
				if (key == -7) {
					// 退回菜单选项
					if (menu.showConfirmDialog) {
						menu.showConfirmDialog = false;
					} else if (menu.showSellMenu && !menu.showBuyMenu
							&& !menu.showSelectMenu
							&& !menu.showSelectItemMenu) {
						menu.showSellMenu = false;
					} else if (menu.showSellMenu && menu.showBuyMenu
							&& !menu.showSelectMenu
							&& !menu.showSelectItemMenu) {
						menu.showBuyMenu = false;
					} else if (menu.showSellMenu && !menu.showBuyMenu
							&& menu.showSelectMenu && !menu.showSelectItemMenu) {
						menu.showSelectMenu = false;
					} else if (menu.showSellMenu && !menu.showBuyMenu
							&& !menu.showSelectMenu && menu.showSelectItemMenu)
						menu.showSelectItemMenu = false;
				}
				handleMenuKey(key);
				return;
			case 4:
				handleInteriorKey(key);
				break;
			}
			return;
		case 5446:
			// 游戏菜单
			if (key == -7) {
				// The right soft key always returns to state 5334, whether or not the status panel
				// is open.
				if (archive.active) {
					archive.active = false;
					MenuConfig.magicNumber = 5334;
					return;
				}
				MenuConfig.magicNumber = 5334;
				return;
			}
			// The left soft key does the same as the select action below. The return-to-game
			// branch uses posY 204, while the select branch uses 208.
			if (key == -6) {
				if (menuIndex2 == 0) {// 查看状态
					if (archive.active) {
						archive.active = false;
						MenuConfig.magicNumber = 5334;
					} else
						archive.active = true;
				} else if (menuIndex2 == 1) {// 音效
					if (soundOn) {
						soundOn = false;
						try {
							player2.close();
						} catch (Exception ex) {
						}
					} else {
						soundOn = true;
						playMusic("/game/audio/back.mid", true);
					}
					MenuConfig.magicNumber = 5334;
				} else if (menuIndex2 == 2) {// 提示
					paused3 = !paused3;
					MenuConfig.magicNumber = 5334;
				} else if (menuIndex2 == 3) {// 存档退出
					resetGame();
				} else {// 返回游戏
					if (MenuConfig.version != 4) {
						MenuConfig.magicNumber = 5334;
					} else {
						TileMap.built = false;
						menuIndex2 = 0;
						if (!dialog2.active) {
							dialog2.state = 4;
							dialog2.begin();
							dialog2.scrollY = 1;
						}
						floorMap.unloadImages();
						player.posX = 24;
						player.posY = 204;
						player.updateFrame();
						// From x = 24 the player moves right in 4-pixel steps until isWalkable
						// accepts the new centre and label point.
						while (!isWalkable(player.centerX, player.labelY)) {
							player.posX += 4;
							player.updateFrame();
						}
						MenuConfig.magicNumber = 5334;
					}
				}
				// The index resets after any soft-key choice, so the menu reopens on its first
				// item.
				menuIndex2 = 0;
				return;
			}
			switch (((Canvas) this).getGameAction(key)) {
			case 1:// 上
				if (!archive.active) {
					menuIndex2--;
					// The index runs 0 to 4. Going up from 0 wraps to 4, and going down from 4
					// wraps to 0.
					if (menuIndex2 < 0) {
						menuIndex2 = 4;
						return;
					}
				}
				break;
			case 6:// 下
				if (!archive.active) {
					menuIndex2++;
					if (menuIndex2 > 4) {
						menuIndex2 = 0;
						return;
					}
				}
				break;
			case 8:// 选择
				if (archive.active) {
					archive.active = false;
					MenuConfig.magicNumber = 5334;
					return;
				}
				if (menuIndex2 == 0) {
					archive.active = true;
					break;
				}
				if (menuIndex2 == 1) {
					if (soundOn) {
						soundOn = false;
						try {
							player2.close();
						} catch (Exception ex) {
						}
					} else {
						soundOn = true;
						playMusic("/game/audio/back.mid", true);
					}
					MenuConfig.magicNumber = 5334;
					break;
				}
				if (menuIndex2 == 2) {
					paused3 = !paused3;
					MenuConfig.magicNumber = 5334;
					break;
				}
				if (menuIndex2 == 3) {
					resetGame();
					break;
				}
				if (MenuConfig.version != 4) {
					MenuConfig.magicNumber = 5334;
					break;
				}
				TileMap.built = false;
				menuIndex2 = 0;
				if (!dialog2.active) {
					dialog2.state = 4;
					dialog2.begin();
					dialog2.scrollY = 1;
				}
				floorMap.unloadImages();
				player.posX = 24;
				player.posY = 208;
				player.updateFrame();
				while (!isWalkable(player.centerX, player.labelY)) {
					player.posX += 4;
					player.updateFrame();
				}
				MenuConfig.magicNumber = 5334;
				break;
			}
			return;
		}
	}

	public final void keyReleased(int key) {
		// 如果处于忙碌状态,不执行任何操作
		if (busy) {

			return;
		}
		// 游戏中且玩家装备类型为 3 时
		if (MenuConfig.magicNumber == 5334 && Player2.stage == 3) {
			// 检查玩家是否处于特定状态和帧
			if (player.state == 4 && player.frame == 0) {
				// The throw is only set up when state is 4 and frame is 0. Up, left, right and the
				// two upper diagonals reach 45 pixels plus the offset bonus; down and the two
				// lower diagonals reach 35. The start point depends on the facing.
				catchState.direction = player.facing;
				switch (player.facing) {
				case 0: // 上
					catchState.posX = player.centerX - 8;
					catchState.posY = player.labelY - 20;
					catchState.targetX = player.centerX - 8;
					// Worked example: with animOffset 7, 7 / 3 is 2 in integer division, so 8
					// pixels are added and the upward target lies 53 pixels above labelY. Offsets
					// of 0 to 2 add nothing.
					catchState.targetY = player.labelY - 45 - animOffset / 3 * 4;
					break;
				case 1: // 下
					catchState.posX = player.centerX - 8;
					catchState.posY = player.labelY;
					catchState.targetX = player.centerX - 8;
					catchState.targetY = player.labelY + 35 + animOffset / 3 * 4;
					break;
				case 2: // 左
					catchState.targetX = player.centerX - 45 - animOffset / 3
							* 4;
					catchState.targetY = player.labelY - 8;
					catchState.posX = player.centerX;
					catchState.posY = player.labelY - 8;
					break;
				case 3: // 右
					catchState.targetX = player.centerX + 45 + animOffset / 3
							* 4;
					catchState.targetY = player.labelY - 8;
					catchState.posX = player.centerX;
					catchState.posY = player.labelY - 8;
					break;
				case 4: // 左上
					catchState.posX = player.centerX;
					catchState.posY = player.labelY;
					catchState.targetY = player.labelY - 45 - animOffset / 3 * 4;
					catchState.targetX = player.centerX - 45 - animOffset / 3
							* 4;
					break;
				case 5: // 右上
					catchState.posX = player.centerX;
					catchState.posY = player.labelY;
					catchState.targetY = player.labelY - 45 - animOffset / 3 * 4;
					catchState.targetX = player.centerX + 45 + animOffset / 3
							* 4;
					break;
				case 6: // 左下
					catchState.posX = player.centerX;
					catchState.posY = player.labelY;
					catchState.targetY = player.labelY + 35 + animOffset / 3 * 4;
					catchState.targetX = player.centerX - 35 - animOffset / 3
							* 4;
					break;
				case 7: // 右下
					catchState.posX = player.centerX;
					catchState.posY = player.labelY;
					catchState.targetY = player.labelY + 35 + animOffset / 3 * 4;
					catchState.targetX = player.centerX + 35 + animOffset / 3
							* 4;
					break;
				}
			}
			// This runs on every key release while in state 5334 with stage 3, whether or not a
			// throw was set up. The next hold therefore starts with the player unlocked and the
			// offset bonus at zero.
			player.locked = false;
			animOffset = 0;
		}
	}

	private void handleMainMenuKey(int key) {
		// 左软键确认当前菜单项或对话框
		if (key == -6) {
			if (!gameController.showDialog) {
				// 根据当前菜单项进行不同的动作
				switch (gameController.frame) {
				case 0:// 开始游戏
					if (!dialog2.active) {

						loadGame();
						dialog2.state = 4;
						dialog2.begin();
						dialog2.scrollX = 343;// 前往标题界面
					}
					break;
				case 1:// 显示确认对话框
					gameController.showDialog = true;
					// The dialog opens with choice 1, so resetSaves runs only after the user moves
					// to choice 0 and confirms.
					gameController.dialogChoice = 1;
					break;
				case 2:
					initContent();
					MenuConfig.magicNumber = 535;
					render();
					break;
				case 3:// 退出游戏
					// Resources are released before the loop flags are cleared and the MIDlet
					// exits.
					releaseResources();
					paused2 = true;
					running = false;
					GameMIDlet.exit();
					break;
				}
			}

			else if (gameController.dialogChoice == 0) {// 选择“是”
				gameController.showDialog = false;
				resetSaves();
			} else {// 隐藏对话框
				gameController.showDialog = false;
			}
		}
		switch (((Canvas) this).getGameAction(key)) {
		case 0:
		case 3:
		case 4:
		case 7:
		default:
			break;
		case 1:// 上
			if (!dialog2.active && !gameController.showDialog) {
				// Decrementing and then testing for -1 means going up from item 0 lands on the
				// last item, at index lineOffsets.length - 1.
				if (gameController.frame > -1)
					gameController.frame--;
				// 越过第一项时回到最后一项
				if (gameController.frame == -1) {
					gameController.frame = gameController.lineOffsets.length - 1;
					break;
				}
			}
			break;
		case 6:// 下
			if (!dialog2.active && !gameController.showDialog) {
				// 如果当前选项小于数组长度，则向下移动一个选项
				if (gameController.frame < gameController.lineOffsets.length)
					gameController.frame++;
				// 如果当前选项等于数组长度，则将当前选项设为 0
				if (gameController.frame == gameController.lineOffsets.length) {
					gameController.frame = 0;
					break;
				}
			}
			break;
		case 2:
		case 5: // 切换“是”/“否”
			// ++ followed by % 2 flips the choice: 0 becomes 1 and 1 becomes 0.
			if (gameController.showDialog)
				gameController.dialogChoice = (byte) (++gameController.dialogChoice % 2);
			break;
		case 8:
			if (!gameController.showDialog) {
				switch (gameController.frame) {
				case 0:
					if (!dialog2.active) {
						loadGame();
						dialog2.state = 4;
						dialog2.begin();
						dialog2.scrollX = 343;
					}
					break;
				case 1:
					gameController.showDialog = true;
					gameController.dialogChoice = 1;
					break;
				case 2:
					initContent();
					MenuConfig.magicNumber = 535;
					render();
					break;
				case 3:
					releaseResources();
					paused2 = true;
					running = false;
					GameMIDlet.exit();
					break;
				}
			} else if (gameController.dialogChoice == 0) {
				gameController.showDialog = false;
				resetSaves();
			} else {
				gameController.showDialog = false;
			}
			break;
		}
	}

	private void handleTitleKey(int key) {
		// 确认键
		if (((Canvas) this).getGameAction(key) == 8) {
			// The player is built once, with the theme selected at that moment. Later theme
			// changes do not rebuild it.
			if (player == null) {
				player = new Player2((byte) hintScreen.theme);
				canContinue = true;
				updateNameFlag();
			}
			if (canContinue) {
				if (nameScreen == null) {
					paused = true;
					nameScreen = new PlayerNameScreen();
				}
				// The state changes to 356 before the name box is shown.
				MenuConfig.magicNumber = 356;
				GameMIDlet.showScreen(nameScreen.nameBox);
			} else if (!dialog2.active) {
				dialog2.state = 2;
				dialog2.begin();
				dialog2.scrollX = 5665;
				dialog2.scrollY = 0;
			}
		}
		// 左键切换主题
		if (((Canvas) this).getGameAction(key) == 2) {
			if (!dialog2.active) {
				// Left and right both swap theme 0 and theme 1. Any other theme value stays as it
				// is.
				if (hintScreen.theme == 1)
					hintScreen.theme = 0;
				else if (hintScreen.theme == 0) {
					hintScreen.theme = 1;
				}
			}
		}
		// 右键切换主题
		if (((Canvas) this).getGameAction(key) == 5) {
			if (!dialog2.active) {
				if (hintScreen.theme == 1)
					hintScreen.theme = 0;
				else if (hintScreen.theme == 0) {
					hintScreen.theme = 1;
				}
			}
		}
	}

	private void handleInventoryKey(int key) {
		// 左键
		if (((Canvas) this).getGameAction(key) == 2) {
			// 只有在没有显示操作菜单或确认菜单时才响应
			if (!inventory.showActionMenu && !inventory.showConfirm)
				if (inventory.assetsLoaded) {
					// The slot cursor covers 0 to 9 and wraps at both ends. The first panel flag
					// that is set decides which cursor moves.
					if (inventory.selectedSlot > -1)
						inventory.selectedSlot--;
					if (inventory.selectedSlot == -1)
						inventory.selectedSlot = 9;
				} else if (clock.menuShown) {
					if (clock.cursor > -1)
						clock.cursor--;
					if (clock.cursor == -1)
						clock.cursor = 9;
				} else if (animation.needsRedraw) {
					if (animation.selectedSlot > -1)
						animation.selectedSlot--;
					if (animation.selectedSlot == -1)
						animation.selectedSlot = 9;
				}
		}
		// 右键
		if (((Canvas) this).getGameAction(key) == 5) {
			if (!inventory.showActionMenu && !inventory.showConfirm)
				if (inventory.assetsLoaded) {
					if (inventory.selectedSlot < 10)
						inventory.selectedSlot++;
					if (inventory.selectedSlot == 10)
						inventory.selectedSlot = 0;
				} else if (clock.menuShown) {
					if (clock.cursor < 10)
						clock.cursor++;
					if (clock.cursor == 10)
						clock.cursor = 0;
				} else if (animation.needsRedraw) {
					if (animation.selectedSlot < 10)
						animation.selectedSlot++;
					if (animation.selectedSlot == 10)
						animation.selectedSlot = 0;
				}
		}
		// 上键
		if (((Canvas) this).getGameAction(key) == 1) {
			// With actionTriggered set, up and down switch between the inventory panel and the
			// clock panel. While the store menu is open, they flip its two-item choice instead.
			if (actionTriggered) {
				// 存取菜单已打开时切换选项
				if (ParcelScreen.storeMenuOpen) {
					if (inventory.assetsLoaded) {
						inventory.menuIndex = inventory.menuIndex == 0 ? 1 : 0;
					} else if (clock.menuShown) {
						clock.selection = clock.selection == 0 ? 1 : 0;
					} else if (animation.needsRedraw)
						animation.menuSelected = animation.menuSelected == 0 ? 1
								: 0;
					return;
				}
				if (!inventory.showActionMenu && !inventory.showConfirm) {
					inventory.assetsLoaded = !inventory.assetsLoaded;
					clock.menuShown = !clock.menuShown;
					return;
				}
			}
			// With animation paused, the inventory panel pairs with the animation panel instead of
			// the clock panel.
			if (animation.paused) {
				if (ParcelScreen.storeMenuOpen) {
					if (inventory.assetsLoaded) {
						inventory.menuIndex = inventory.menuIndex == 0 ? 1 : 0;
					} else if (animation.needsRedraw)
						animation.menuSelected = animation.menuSelected == 0 ? 1
								: 0;
					return;
				}
				if (inventory.assetsLoaded || animation.needsRedraw) {
					inventory.assetsLoaded = !inventory.assetsLoaded;
					animation.needsRedraw = !animation.needsRedraw;
					return;
				}
			}
			if (!inventory.showActionMenu) {
				// The slots form three rows: 0 to 2, 3 to 6 and 7 to 9. Up moves to the first slot
				// of the row above and wraps from the top row to the bottom row.
				if (!inventory.showConfirm)
					if (inventory.selectedSlot > 2
							&& inventory.selectedSlot <= 6)
						inventory.selectedSlot = 0;
					else if (inventory.selectedSlot >= 7
							&& inventory.selectedSlot < 10)
						inventory.selectedSlot = 3;
					else if (inventory.selectedSlot >= 0
							&& inventory.selectedSlot < 3)
						inventory.selectedSlot = 7;
			} else if (!inventory.showConfirm) {
				if (inventory.actionIndex > -1)
					inventory.actionIndex--;
				if (inventory.actionIndex == -1)
					inventory.actionIndex = 3;
			} else if (inventory.showConfirm) {
				if (inventory.confirmIndex > -1)
					inventory.confirmIndex--;
				if (inventory.confirmIndex == -1)
					inventory.confirmIndex = 1;
			}
		}
		// 下键
		if (((Canvas) this).getGameAction(key) == 6) {
			if (actionTriggered) {
				// 存取菜单已打开时切换选项
				if (ParcelScreen.storeMenuOpen) {
					if (inventory.assetsLoaded) {
						inventory.menuIndex = inventory.menuIndex == 0 ? 1 : 0;
					} else if (clock.menuShown) {
						clock.selection = clock.selection == 0 ? 1 : 0;
					} else if (animation.needsRedraw)
						animation.menuSelected = animation.menuSelected == 0 ? 1
								: 0;
					return;
				}
				if (!inventory.showActionMenu && !inventory.showConfirm) {
					inventory.assetsLoaded = !inventory.assetsLoaded;
					clock.menuShown = !clock.menuShown;
					return;
				}
			}
			if (animation.paused) {
				if (!ParcelScreen.storeMenuOpen) {
					if (inventory.assetsLoaded || animation.needsRedraw) {
						inventory.assetsLoaded = !inventory.assetsLoaded;
						animation.needsRedraw = !animation.needsRedraw;
						return;
					}
				} else if (ParcelScreen.storeMenuOpen) {
					if (inventory.assetsLoaded) {
						inventory.menuIndex = inventory.menuIndex == 0 ? 1 : 0;
					} else if (animation.needsRedraw)
						animation.menuSelected = animation.menuSelected == 0 ? 1
								: 0;
					return;
				}
			}
			if (!inventory.showActionMenu) {
				// Down moves to the first slot of the row below and wraps from the bottom row to
				// slot 0.
				if (!inventory.showConfirm)
					if (inventory.selectedSlot >= 0 && inventory.selectedSlot < 3)
						inventory.selectedSlot = 3;
					else if (inventory.selectedSlot >= 3
							&& inventory.selectedSlot < 7)
						inventory.selectedSlot = 7;
					else if (inventory.selectedSlot >= 7
							&& inventory.selectedSlot < 10)
						inventory.selectedSlot = 0;
			} else if (!inventory.showConfirm) {
				if (inventory.actionIndex < 4)
					inventory.actionIndex++;
				if (inventory.actionIndex == 4)
					inventory.actionIndex = 0;
			} else if (inventory.showConfirm) {
				if (inventory.confirmIndex < 2)
					inventory.confirmIndex++;
				if (inventory.confirmIndex == 2)
					inventory.confirmIndex = 0;
			}
		}
		if (((Canvas) this).getGameAction(key) == 8) {
			// 存取物品
			if ((actionTriggered || animation.paused) && !inventory.showActionMenu
					&& !inventory.showConfirm) {
				// The first fire press opens the store menu when the slot holds an item. The
				// second press, with choice 0, moves the item. Any other choice only closes the
				// menu.
				if (inventory.assetsLoaded) {
					if (inventory.items.size() > 0) {
						if (!ParcelScreen.storeMenuOpen) {
							if (inventory.selectedSlot < inventory.items.size()) {
								ParcelScreen.storeMenuOpen = true;
								inventory.menuIndex = 0;
								return;
							}
						} else if (inventory.menuIndex == 0) {
							ParcelScreen.storeMenuOpen = false;
							if (inventory.selectedSlot < inventory.items.size()) {
								if (!animation.paused) {
									// Each container holds at most 10 items. If the target is
									// full, the item stays where it is and the menu is already
									// closed.
									if (clock.items.size() < 10) {
										clock.items.addElement((Item) inventory.items
												.elementAt(inventory.selectedSlot));
										inventory.items.removeElementAt(inventory.selectedSlot);
										return;
									}
								} else if (animation.items.size() < 10) {
									animation.items.addElement((Item) inventory.items
											.elementAt(inventory.selectedSlot));
									inventory.items.removeElementAt(inventory.selectedSlot);
									return;
								}
							}
						} else
							ParcelScreen.storeMenuOpen = false;
					}
					return;
				} else if (clock.menuShown) {
					if (clock.items.size() > 0) {
						if (!ParcelScreen.storeMenuOpen) {
							if (clock.cursor < clock.items.size()) {
								ParcelScreen.storeMenuOpen = true;
								clock.selection = 0;
								return;
							}
						} else if (clock.selection == 0) {
							ParcelScreen.storeMenuOpen = false;
							if (clock.cursor < clock.items.size() && inventory.items.size() < 10) {
								inventory.items.addElement((Item) clock.items
										.elementAt(clock.cursor));
								clock.items.removeElementAt(clock.cursor);
								return;
							}
						} else
							ParcelScreen.storeMenuOpen = false;
					}
					return;
				} else if (animation.needsRedraw) {
					if (animation.items.size() > 0) {
						if (!ParcelScreen.storeMenuOpen) {
							if (animation.selectedSlot < animation.items.size()) {
								ParcelScreen.storeMenuOpen = true;
								animation.menuSelected = 0;
								return;
							}
						} else if (animation.menuSelected == 0) {
							ParcelScreen.storeMenuOpen = false;
							if (animation.selectedSlot < animation.items.size()
									&& inventory.items.size() < 10) {
								inventory.items.addElement((Item) animation.items
										.elementAt(animation.selectedSlot));
								animation.items.removeElementAt(animation.selectedSlot);
								return;
							}
						} else
							ParcelScreen.storeMenuOpen = false;
					}
					return;
				}
			}
			if (!inventory.showActionMenu) {
				Item itemData = null;
				for (int i = 0; i < inventory.items.size(); i++) {
					Item inventoryItem = (Item) inventory.items.elementAt(i);
					// The action menu opens only when the selected slot holds an item whose type
					// is not 0.
					if (i == inventory.selectedSlot && inventoryItem.type != 0) {
						inventory.showActionMenu = true;
						inventory.actionIndex = 0;
					}
				}
				return;
			}
			if (inventory.actionIndex == 3) {
				inventory.showConfirm = false;
				inventory.showActionMenu = false;
				return;
			}
			if (inventory.actionIndex == 1) {
				runSecondItemAction();
				inventory.showConfirm = false;
				inventory.showActionMenu = false;
				return;
			}
			if (inventory.actionIndex == 0) {
				if (inventory.items.size() > 0) {
					Item itemData = null;
					for (int i = 0; i < inventory.items.size(); i++) {
						Item item = (Item) inventory.items.elementAt(i);
						// Every item's equipped flag is cleared on each use. Only a successful
						// equip sets the flag again, on that one item.
						item.equipped = false;
						if (i == inventory.selectedSlot && Player2.stage != 5)
							if (item.category == 1 && (MenuConfig.version == 1 || MenuConfig.version == 4)) {
								Player2.stage = item.type;
								// Gender 0 cannot use stage 3 and gender 1 cannot use stage 4. A
								// rejected equip resets the stage to 0.
								if (player.gender == 0
										&& Player2.stage == 3
										|| player.gender == 1
										&& Player2.stage == 4) {
									messageShown = true;
									message = "我不能使用这个装备";
									Player2.stage = 0;
								} else {
									player.step = item.step;
									player.speed = item.speed;
									item.equipped = true;
								}
							} else if (item.category == 10) {
								if (spawnEnemy(inventory.selectedSlot)) {
									item.uses--;
									if (item.uses == 0)
										removeCurrentFish();
								} else {
									message = "这里不可以种花";
									messageShown = true;
								}
							} else if (item.category == 2
									&& MenuConfig.version == 1) {
								// The use is counted before the tile check and given back if
								// isNearBlocked fails. The item is therefore removed only after a
								// successful last use.
								item.uses--;
								drawNearbyTiles(item.type);
								if (!isNearBlocked()) {
									item.uses++;
									message = "这里不可以播种";
									messageShown = true;
								}
								if (item.uses == 0)
									removeCurrentFish();
							} else if (item.category == 3
									&& MenuConfig.version == 2) {
								if (MenuConfig.version == 2) {
									tryMoveFish();
								} else {
									message = "这里不可以摆放家具";
									messageShown = true;
								}
							} else if (item.category == 8) {
								// This item is used up at once and raises the life cap by 20.
								player.maxLife += 20;
								Player2.ready = true;
								removeCurrentFish();
							} else if (item.category == 7) {
								// Healing is capped at maxLife. For example, life 90 with a cap of
								// 100 becomes 110, then 100.
								player.life += 20;
								Player2.ready = true;
								if (player.life > player.maxLife)
									player.life = player.maxLife;
								removeCurrentFish();
							} else if (item.category == 5) {
								item.uses--;
								player.life += 20;
								Player2.ready = true;
								if (player.life > player.maxLife)
									player.life = player.maxLife;
								if (item.uses == 0)
									removeCurrentFish();
							}
					}
				}
				inventory.unloadImages();
				// In stage 5 the loop above does nothing, and only this message shows.
				if (Player2.stage == 5) {
					messageShown = true;
					message = "不能在车上使用装备";
				}
				// After a use attempt the inventory always closes back to state 5334. This start
				// does not check dialog2.active.
				dialog2.state = 1;
				dialog2.begin();
				dialog2.scrollX = 5334;
				inventory.showConfirm = false;
				inventory.showActionMenu = false;
				return;
			}
			if (inventory.actionIndex == 2) {
				if (!inventory.showConfirm) {
					inventory.showConfirm = true;
					return;
				}
				if (inventory.showConfirm) {
					// Choice 0 discards the item. Either choice closes both the dialog and the
					// action menu.
					if (inventory.confirmIndex == 0)
						removeCurrentFish();
					inventory.showConfirm = false;
					inventory.showActionMenu = false;
				}
			}
		}
	}

}
