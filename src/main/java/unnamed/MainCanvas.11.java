package unnamed;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable {
	private boolean blinkOn = false;

	public static Image waterImage = null;
	public static Image buttonImage2 = null;
	public static Image markerImage = null;
	public static Image cursorImage = null;

	private GameCalendar resourceLoader = null;

	private TileMap tileMap = null;

	private PlantStore carList = null;

	private Player2 player = null;

	private WorldMap floorMap = null;

	public static Diary dialog = new Diary();

	public String[] diaryMenu = {"\u9605\u8bfb", "\u5199\u65e5\u8bb0", "\u5220\u9664", "\u8fd4\u56de"};

	// Advances the dry-day counter of every crop; crops left dry too long wither.
	private void checkDrought() {
		boolean showAlert = false;

		Crop crop;
		if ((crop = carList.head) != null) {
			// The loop stops on the last crop, whose nextCrop is null, so that crop is handled
			// again after the loop. A change to the per-crop rule must be made in both places.
			for (; crop.nextCrop != null; crop = crop.nextCrop) {
				// Crops in phase 2 skip this call's dry count. Every crop is then reset to phase
				// 0, so it counts on the next call unless something sets it back to 2.
				if (crop.phase != 2) {
					crop.timer++;
					// Only a crop reaching exactly 2 raises the note. One note covers all crops,
					// however many reach 2 in the same call.
					if (crop.timer == 2) {
						showAlert = true;
					} else if (crop.timer > 2) {
						crop.cropType = 20;
						Crop.instanceCount++;
					}
				}
				crop.phase = 0;
				crop.visible = true;
			}
			if (crop.phase != 2) {
				crop.timer++;
				if (crop.timer == 2) {
					showAlert = true;
				} else if (crop.timer > 2) {
					crop.cropType = 20;
					Crop.instanceCount++;
				}
			}
			// The last crop is reset only when its phase is not already 0. A last crop already in
			// phase 0 keeps its visible flag as it was.
			if (crop.phase != 0) {
				crop.phase = 0;
				crop.visible = true;
			}
		}

		// The date line is built from the calendar's year, month and day at the time of the check.
		if (showAlert) {
			MainCanvas.dialog.addNote(
					"\u7cfb\u7edf\u4fe1\u606f",
					"\u6c34\u679c\u5386"
							+ this.resourceLoader.year
							+ "-"
							+ this.resourceLoader.month
							+ "-"
							+ this.resourceLoader.day,
					"\u4f60\u5730\u91cc\u7684\u519c\u4f5c\u7269\u6709\u7684\u5df2\u7ecf2\u5929\u6ca1\u6d47\u6c34\uff0c\u518d\u4e0d\u6d47\u5c06\u4f1a\u67af\u840e\u53d8\u6210\u6742\u8349\uff0c\u6ca1\u6709\u4efb\u4f55\u7ecf\u6d4e\u4ef7\u503c\u4e86");
			// blinkOn is set only when a note was added.
			this.blinkOn = true;
		}
	}

	/**
	 * Writes tile code 7 under each growing crop, and 5 under crops at stage 3 or of type 20.
	 * applyTool looks for 7 to find crops. Positions are pixels on a 16-pixel grid, so posX 40 and
	 * posY 70 give cells[4][2].
	 */
	private void updateFieldMap() {
		Crop crop;
		if ((crop = carList.head) != null) {
			for (; crop.nextCrop != null; crop = crop.nextCrop) {
				if (crop.stage != 3 && crop.cropType != 20) {
					this.tileMap.cells[crop.posY / 16][crop.posX / 16] = 7;
				} else {
					this.tileMap.cells[crop.posY / 16][crop.posX / 16] = 5;
				}
			}
			// Same rule for the last crop, which the loop above leaves out.
			if (!(crop.stage == 3) && !(crop.cropType == 20)) {
				this.tileMap.cells[crop.posY / 16][crop.posX / 16] = 7;
				return;
			}
			this.tileMap.cells[crop.posY / 16][crop.posX / 16] = 5;
			return;
		}
	}

	// Marks crops and flowers inside the reach of the tool in front of the player;
	// the reach grows with the tool level.
	private void applyTool() {
		// The state is only reset when it changes, so repeated calls do not restart the frame
		// counter.
		if (this.player.state != 3) {
			this.player.state = 3;
			this.player.frame = 0;
		}
		int l2 = 0;
		int i3 = 0;
		int j3 = 0;
		int k3 = 0;
		Object obj = null;
		Crop crop1;
		// speed selects the reach. 1 is the single tile in front, and 2 to 6 are pixel rectangles
		// [l2, j3) by [i3, k3) that grow with it. An unknown speed marks nothing but still leaves
		// the player in state 3.
		switch (this.player.speed) {
		case 1:
			switch (this.player.facing) {
			// Facing 0 looks at row (labelY - 20) / 16. Integer division truncates toward zero, so
			// labelY from 5 to 19 still gives row 0.
			case 0:
				if (this.tileMap.cells[(this.player.labelY - 20) / 16][this.player.centerX / 16] == 7) {
					// Only crops on the faced tile that are not at stage 3 and are visible get
					// marked. Positions are compared after snapping to the tile's top-left corner.
					for (crop1 = carList.head; crop1 != null
							&& crop1.nextCrop != null; crop1 = crop1.nextCrop) {
						if (crop1.posX == this.player.centerX / 16 * 16
								&& crop1.stage != 3
								&& crop1.posY == (this.player.labelY - 20) / 16 * 16
								&& crop1.visible) {
							crop1.phase = 1;
						}
					}

					// This covers the last crop, which the loop stops on without testing. crop1 is
					// null only when the list is empty.
					if ((crop1 != null)
							&& (crop1.posX == this.player.centerX / 16 * 16)
							&& (crop1.stage != 3)
							&& (crop1.posY == (this.player.labelY - 20) / 16 * 16)
							&& (crop1.visible)) {
						crop1.phase = 1;
					}
				}

				if (this.tileMap.cells[(this.player.labelY - 20) / 16][this.player.centerX / 16] == 29) {
					for (int l4 = 0; l4 < Flower.flowers.size(); l4++) {
						Flower flower1;
						if (((flower1 = (Flower) Flower.flowers.elementAt(l4)).x == this.player.centerX / 16 * 16)
								&& (flower1.y == (this.player.labelY - 20) / 16 * 16)) {
							flower1.handled = true;
							flower1.state = 0;
						}

					}

				}
				return;

			case 1:
				int i1 = (this.player.labelY + 12) / 16;
				int l1 = this.player.centerX / 16;
				// Clamps to row 59 so facing down from the bottom row stays in the grid.
				if (i1 > 59) {
					i1 = 59;
				}
				if (this.tileMap.cells[i1][l1] == 7) {
					for (crop1 = carList.head; crop1 != null
							&& crop1.nextCrop != null; crop1 = crop1.nextCrop) {
						if (crop1.posX == l1 * 16 && crop1.stage != 3
								&& crop1.posY == i1 * 16
								&& crop1.visible) {
							crop1.phase = 1;
						}
					}

					if (crop1 != null && crop1.posX == l1 * 16
							&& crop1.stage != 3
							&& crop1.posY == i1 * 16
							&& crop1.visible) {
						crop1.phase = 1;
					}
				}
				if (this.tileMap.cells[i1][l1] == 29) {
					for (int i4 = 0; i4 < Flower.flowers.size(); i4++) {
						Flower flower2;
						if (((flower2 = (Flower) Flower.flowers.elementAt(i4)).x == l1 * 16)
								&& (flower2.y == i1 * 16)) {
							flower2.handled = true;
							flower2.state = 0;
						}
					}

				} else {
					return;
				}
				break;

			case 2:
				// Facing 2 tests the column at centerX - width + 4, and facing 3 the one at
				// centerX + width.
				if (this.tileMap.cells[this.player.labelY / 16][(this.player.centerX
						- this.player.width + 4)
						/ 16] == 7) {
					for (crop1 = carList.head; crop1 != null
							&& crop1.nextCrop != null; crop1 = crop1.nextCrop) {
						if (crop1.posX == (this.player.centerX
								- this.player.width + 4)
								/ 16
								* 16
								&& crop1.stage != 3
								&& crop1.posY == this.player.labelY / 16
										* 16
								&& crop1.visible) {
							crop1.phase = 1;
						}
					}

					if (crop1 != null
							&& crop1.posX == (this.player.centerX
									- this.player.width + 4)
									/ 16 * 16
							&& crop1.stage != 3
							&& crop1.posY == this.player.labelY / 16 * 16
							&& crop1.visible) {
						crop1.phase = 1;
					}
				}
				if (this.tileMap.cells[this.player.labelY / 16][(this.player.centerX
						- this.player.width + 4)
						/ 16] == 29) {
					for (int j4 = 0; j4 < Flower.flowers.size(); j4++) {
						Flower flower3;
						if (((flower3 = (Flower) Flower.flowers
								.elementAt(j4)).x == (this.player.centerX
								- this.player.width + 4)
								/ 16 * 16)
								&& (flower3.y == this.player.labelY / 16 * 16)) {
							flower3.handled = true;
							flower3.state = 0;
						}
					}

				} else {
					return;
				}
				break;

			case 3:
				if (this.tileMap.cells[this.player.labelY / 16][(this.player.centerX + this.player.width) / 16] == 7) {
					for (crop1 = carList.head; crop1 != null
							&& crop1.nextCrop != null; crop1 = crop1.nextCrop) {
						if (crop1.posX == (this.player.centerX + this.player.width)
								/ 16
								* 16
								&& crop1.stage != 3
								&& crop1.posY == this.player.labelY / 16
										* 16
								&& crop1.visible) {
							crop1.phase = 1;
						}
					}

					if (crop1 != null
							&& crop1.posX == (this.player.centerX + this.player.width)
									/ 16 * 16
							&& crop1.stage != 3
							&& crop1.posY == this.player.labelY / 16 * 16
							&& crop1.visible) {
						crop1.phase = 1;
					}
				}
				if (this.tileMap.cells[this.player.labelY / 16][(this.player.centerX + this.player.width) / 16] == 29) {
					for (int k4 = 0; k4 < Flower.flowers.size(); k4++) {
						Flower flower4;
						if (((flower4 = (Flower) Flower.flowers
								.elementAt(k4)).x == (this.player.centerX + this.player.width)
								/ 16 * 16)
								&& (flower4.y == this.player.labelY / 16 * 16)) {
							flower4.handled = true;
							flower4.state = 0;
						}
					}

				}
				return;
			default:
				return;
			}
			return;

		case 2:
			switch (this.player.facing) {
			case 0:
				// Speed 2 covers three tiles across the front row, centred on the player's column.
				// centerX 40 gives column 2, so l2 = 16 and j3 = 64, covering columns 1 to 3.
				l2 = (this.player.centerX / 16 - 1) * 16;
				i3 = (this.player.labelY - 20) / 16 * 16;
				j3 = l2 + 48;
				k3 = i3 + 16;
				break;

			case 1:
				l2 = (this.player.centerX / 16 - 1) * 16;
				i3 = (this.player.labelY + 12) / 16 * 16;
				j3 = l2 + 48;
				k3 = i3 + 16;
				break;

			case 2:
				l2 = (this.player.centerX - this.player.width + 4) / 16 * 16;
				i3 = (this.player.labelY / 16 - 1) * 16;
				j3 = l2 + 16;
				k3 = i3 + 48;
				break;

			case 3:
				l2 = (this.player.centerX + this.player.width) / 16 * 16;
				i3 = (this.player.labelY / 16 - 1) * 16;
				j3 = l2 + 16;
				k3 = i3 + 48;
				break;
			// An unknown facing leaves all bounds at 0, an empty rectangle, so nothing is marked.
			default:
				break;
			}

			// Rectangle reaches do not check tile codes. Bounds that fall off the map simply match
			// nothing, since no array is indexed here.
			for (crop1 = carList.head; crop1 != null
					&& crop1.nextCrop != null; crop1 = crop1.nextCrop) {
				if (crop1.posX >= l2 && crop1.posX < j3 && crop1.stage != 3
						&& crop1.posY >= i3 && crop1.posY < k3
						&& crop1.visible) {
					crop1.phase = 1;
				}
			}

			if (crop1 != null && crop1.posX >= l2 && crop1.posX < j3
					&& crop1.stage != 3 && crop1.posY >= i3
					&& crop1.posY < k3 && crop1.visible) {
				crop1.phase = 1;
			}
			// Flowers are marked by position alone, without the stage and visible tests that crops
			// get.
			for (int l3 = 0; l3 < Flower.flowers.size(); l3++) {
				Flower flower;
				if ((flower = (Flower) Flower.flowers.elementAt(l3)).x >= l2
						&& flower.x < j3 && flower.y >= i3
						&& flower.y < k3) {
					flower.state = 0;
					flower.handled = true;
				}
			}

			return;

		case 3:
			switch (this.player.facing) {
			case 0:
				l2 = (this.player.centerX / 16 - 1) * 16;
				// For facing 0 the rectangle ends at the faced row and extends upward. Facing 1
				// starts at the faced row and extends down, and facings 2 and 3 do the same to the
				// left and right.
				i3 = ((this.player.labelY - 20) / 16 - 1) * 16;
				j3 = l2 + 48;
				k3 = i3 + 32;
				break;

			case 1:
				l2 = (this.player.centerX / 16 - 1) * 16;
				i3 = (this.player.labelY + 12) / 16 * 16;
				j3 = l2 + 48;
				k3 = i3 + 32;
				break;

			case 2:
				l2 = ((this.player.centerX - this.player.width + 4) / 16 - 1) * 16;
				i3 = (this.player.labelY / 16 - 1) * 16;
				j3 = l2 + 32;
				k3 = i3 + 48;
				break;

			case 3:
				l2 = (this.player.centerX + this.player.width) / 16 * 16;
				i3 = (this.player.labelY / 16 - 1) * 16;
				j3 = l2 + 32;
				k3 = i3 + 48;
				break;

			default:
				break;
			}

			for (crop1 = carList.head; crop1 != null
					&& crop1.nextCrop != null; crop1 = crop1.nextCrop) {
				if (crop1.posX >= l2 && crop1.posX < j3 && crop1.stage != 3
						&& crop1.posY >= i3 && crop1.posY < k3
						&& crop1.visible) {
					crop1.phase = 1;
				}
			}

			if (crop1 != null && crop1.posX >= l2 && crop1.posX < j3
					&& crop1.stage != 3 && crop1.posY >= i3
					&& crop1.posY < k3 && crop1.visible) {
				crop1.phase = 1;
			}
			for (int i4 = 0; i4 < Flower.flowers.size(); i4++) {
				Flower flower1;
				if ((flower1 = (Flower) Flower.flowers.elementAt(i4)).x >= l2
						&& flower1.x < j3 && flower1.y >= i3
						&& flower1.y < k3) {
					flower1.state = 0;
					flower1.handled = true;
				}
			}

			return;

		case 4:
			switch (this.player.facing) {
			case 0:
				// From speed 4 the width is even, so the rectangle is off centre: 2 tiles left of
				// the player's column and 1 right. Here it is 4 tiles wide and 3 deep.
				l2 = (this.player.centerX / 16 - 2) * 16;
				i3 = ((this.player.labelY - 20) / 16 - 2) * 16;
				j3 = l2 + 64;
				k3 = i3 + 48;
				break;

			case 1:
				l2 = (this.player.centerX / 16 - 2) * 16;
				i3 = (this.player.labelY + 12) / 16 * 16;
				j3 = l2 + 64;
				k3 = i3 + 48;
				break;

			case 2:
				l2 = ((this.player.centerX - this.player.width + 4) / 16 - 2) * 16;
				i3 = (this.player.labelY / 16 - 2) * 16;
				j3 = l2 + 48;
				k3 = i3 + 64;
				break;

			case 3:
				l2 = (this.player.centerX + this.player.width) / 16 * 16;
				i3 = (this.player.labelY / 16 - 2) * 16;
				j3 = l2 + 48;
				k3 = i3 + 64;
				break;
			default:
				break;
			}

			for (crop1 = carList.head; crop1 != null
					&& crop1.nextCrop != null; crop1 = crop1.nextCrop) {
				if (crop1.posX >= l2 && crop1.posX < j3 && crop1.stage != 3
						&& crop1.posY >= i3 && crop1.posY < k3
						&& crop1.visible) {
					crop1.phase = 1;
				}
			}

			if (crop1 != null && crop1.posX >= l2 && crop1.posX < j3
					&& crop1.stage != 3 && crop1.posY >= i3
					&& crop1.posY < k3 && crop1.visible) {
				crop1.phase = 1;
			}
			for (int j4 = 0; j4 < Flower.flowers.size(); j4++) {
				Flower flower2;
				if ((flower2 = (Flower) Flower.flowers.elementAt(j4)).x >= l2
						&& flower2.x < j3 && flower2.y >= i3
						&& flower2.y < k3) {
					flower2.state = 0;
					flower2.handled = true;
				}
			}

			return;

		case 5:
			switch (this.player.facing) {
			case 0:
				l2 = (this.player.centerX / 16 - 2) * 16;
				i3 = ((this.player.labelY - 20) / 16 - 3) * 16;
				j3 = l2 + 80;
				k3 = i3 + 64;
				break;

			case 1:
				l2 = (this.player.centerX / 16 - 2) * 16;
				i3 = (this.player.labelY + 12) / 16 * 16;
				j3 = l2 + 80;
				k3 = i3 + 64;
				break;

			case 2:
				l2 = ((this.player.centerX - this.player.width + 4) / 16 - 3) * 16;
				i3 = (this.player.labelY / 16 - 3) * 16;
				j3 = l2 + 64;
				k3 = i3 + 80;
				break;

			case 3:
				l2 = (this.player.centerX + this.player.width) / 16 * 16;
				i3 = (this.player.labelY / 16 - 3) * 16;
				j3 = l2 + 64;
				k3 = i3 + 80;
				break;

			default:
				break;
			}

			for (crop1 = carList.head; crop1 != null
					&& crop1.nextCrop != null; crop1 = crop1.nextCrop) {
				if (crop1.posX >= l2 && crop1.posX < j3 && crop1.stage != 3
						&& crop1.posY >= i3 && crop1.posY < k3
						&& crop1.visible) {
					crop1.phase = 1;
				}
			}

			if (crop1 != null && crop1.posX >= l2 && crop1.posX < j3
					&& crop1.stage != 3 && crop1.posY >= i3
					&& crop1.posY < k3 && crop1.visible) {
				crop1.phase = 1;
			}
			for (int k4 = 0; k4 < Flower.flowers.size(); k4++) {
				Flower flower3;
				if ((flower3 = (Flower) Flower.flowers.elementAt(k4)).x >= l2
						&& flower3.x < j3 && flower3.y >= i3
						&& flower3.y < k3) {
					flower3.state = 0;
					flower3.handled = true;
				}
			}

			return;

		case 6:
			switch (this.player.facing) {
			case 0:
				l2 = (this.player.centerX / 16 - 3) * 16;
				i3 = ((this.player.labelY - 20) / 16 - 4) * 16;
				// Speed 6 reaches 7 tiles across and 5 deep, centred on the player's column.
				j3 = l2 + 112;
				k3 = i3 + 80;
				break;

			case 1:
				l2 = (this.player.centerX / 16 - 3) * 16;
				i3 = (this.player.labelY + 12) / 16 * 16;
				j3 = l2 + 112;
				k3 = i3 + 80;
				break;

			case 2:
				l2 = ((this.player.centerX - this.player.width + 4) / 16 - 4) * 16;
				i3 = (this.player.labelY / 16 - 3) * 16;
				j3 = l2 + 80;
				k3 = i3 + 112;
				break;

			case 3:
				l2 = (this.player.centerX + this.player.width) / 16 * 16;
				i3 = (this.player.labelY / 16 - 3) * 16;
				j3 = l2 + 80;
				k3 = i3 + 112;
				break;

			default:
				break;
			}

			for (crop1 = carList.head; crop1 != null
					&& crop1.nextCrop != null; crop1 = crop1.nextCrop) {
				if (crop1.posX >= l2 && crop1.posX < j3 && crop1.stage != 3
						&& crop1.posY >= i3 && crop1.posY < k3
						&& crop1.visible) {
					crop1.phase = 1;
				}
			}

			if (crop1 != null && crop1.posX >= l2 && crop1.posX < j3
					&& crop1.stage != 3 && crop1.posY >= i3
					&& crop1.posY < k3 && crop1.visible) {
				crop1.phase = 1;
			}
			for (int l4 = 0; l4 < Flower.flowers.size(); l4++) {
				Flower flower4;
				if ((flower4 = (Flower) Flower.flowers.elementAt(l4)).x >= l2
						&& flower4.x < j3 && flower4.y >= i3
						&& flower4.y < k3) {
					flower4.state = 0;
					flower4.handled = true;
				}
			}
			break;
		}
	}

	// Picks up the item on the tile the player faces, clamping the index to the grid.
	private void collectItem() {
		// Levels that are multiples of 5, including 0, use gridLarge, and others use gridSmall.
		// Both branches apply the same steps.
		if (this.floorMap.level % 5 != 0) {
			switch (this.player.facing) {
			case 0:
				// The clamp only takes effect when labelY - 20 is -16 or less, that is labelY up
				// to 4. From 5 to 19, truncation already gives row 0.
				if (this.floorMap.gridSmall[(this.player.labelY - 20) / 16 < 0 ? 0
						: (this.player.labelY - 20) / 16][this.player.centerX / 16] == 1) {
					// A cell holding 1 is collected and then set to 0, so the same tile yields
					// only once. cached is cleared after each change to the grid.
					tryCollectMineral();
					this.floorMap.gridSmall[(this.player.labelY - 20) / 16 < 0 ? 0
							: (this.player.labelY - 20) / 16][this.player.centerX / 16] = 0;
					this.floorMap.cached = false;
				}
				return;

			case 1:
				// Downward rows are clamped to tilesPerRow - 1 and rightward columns to
				// tilesPerCol - 1, keeping the index on the last row or column.
				if (this.floorMap.gridSmall[(this.player.labelY + 12) / 16 > this.floorMap.tilesPerRow - 1 ? this.floorMap.tilesPerRow - 1
						: (this.player.labelY + 12) / 16][this.player.centerX / 16] == 1) {
					tryCollectMineral();
					this.floorMap.gridSmall[(this.player.labelY + 12) / 16 > this.floorMap.tilesPerRow - 1 ? this.floorMap.tilesPerRow - 1
							: (this.player.labelY + 12) / 16][this.player.centerX / 16] = 0;
					this.floorMap.cached = false;
				}
				return;

			case 2:
				if (this.floorMap.gridSmall[this.player.labelY / 16][(this.player.centerX
						- this.player.width + 4)
						/ 16 < 0 ? 0
						: (this.player.centerX - this.player.width + 4) / 16] == 1) {
					tryCollectMineral();
					this.floorMap.gridSmall[this.player.labelY / 16][(this.player.centerX
							- this.player.width + 4)
							/ 16 < 0 ? 0
							: (this.player.centerX - this.player.width + 4) / 16] = 0;
					this.floorMap.cached = false;
				}
				return;

			case 3:
				if (this.floorMap.gridSmall[this.player.labelY / 16][(this.player.centerX + this.player.width) / 16 > this.floorMap.tilesPerCol - 1 ? this.floorMap.tilesPerCol - 1
						: (this.player.centerX + this.player.width) / 16] == 1) {
					tryCollectMineral();
					this.floorMap.gridSmall[this.player.labelY / 16][(this.player.centerX + this.player.width) / 16 > this.floorMap.tilesPerCol - 1 ? this.floorMap.tilesPerCol - 1
							: (this.player.centerX + this.player.width) / 16] = 0;
					this.floorMap.cached = false;
				}
				return;
			default:
				return;
			}
		}

		switch (this.player.facing) {
		case 0:
			if (this.floorMap.gridLarge[(this.player.labelY - 20) / 16 < 0 ? 0
					: (this.player.labelY - 20) / 16][this.player.centerX / 16] == 1) {
				tryCollectMineral();
				this.floorMap.gridLarge[(this.player.labelY - 20) / 16 < 0 ? 0
						: (this.player.labelY - 20) / 16][this.player.centerX / 16] = 0;
				this.floorMap.cached = false;
				return;
			}
			break;

		case 1:
			if (this.floorMap.gridLarge[(this.player.labelY + 12) / 16 > this.floorMap.tilesPerRow - 1 ? this.floorMap.tilesPerRow - 1
					: (this.player.labelY + 12) / 16][this.player.centerX / 16] == 1) {
				tryCollectMineral();
				this.floorMap.gridLarge[(this.player.labelY + 12) / 16 > this.floorMap.tilesPerRow - 1 ? this.floorMap.tilesPerRow - 1
						: (this.player.labelY + 12) / 16][this.player.centerX / 16] = 0;
				this.floorMap.cached = false;
				return;
			}
			break;

		case 2:
			if (this.floorMap.gridLarge[this.player.labelY / 16][(this.player.centerX
					- this.player.width + 4)
					/ 16 < 0 ? 0
					: (this.player.centerX - this.player.width + 4) / 16] == 1) {
				tryCollectMineral();
				this.floorMap.gridLarge[this.player.labelY / 16][(this.player.centerX
						- this.player.width + 4)
						/ 16 < 0 ? 0
						: (this.player.centerX - this.player.width + 4) / 16] = 0;
				this.floorMap.cached = false;
				return;
			}
			break;

		case 3:
			if (this.floorMap.gridLarge[this.player.labelY / 16][(this.player.centerX + this.player.width) / 16 > this.floorMap.tilesPerCol - 1 ? this.floorMap.tilesPerCol - 1
					: (this.player.centerX + this.player.width) / 16] == 1) {
				tryCollectMineral();
				this.floorMap.gridLarge[this.player.labelY / 16][(this.player.centerX + this.player.width) / 16 > this.floorMap.tilesPerCol - 1 ? this.floorMap.tilesPerCol - 1
						: (this.player.centerX + this.player.width) / 16] = 0;
				this.floorMap.cached = false;
			}
			break;
		default:
			break;
		}
	}
}
