package unnamed;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends GameCanvas implements Runnable {

	public static Image offscreenImage = null;
	public static Graphics screenGraphics = null;
	public static boolean initialized = false;
	public Player musicPlayer;
	public static boolean paused3=false;

	
	public static Image imgTool = null;
	public static Image boxImage = null;
	public static Image cursorImage = null;
	public static Image extraImage = null;

	public static boolean drawPending;
	public static boolean hasGirlRecord;
	
	public static boolean gameOver=false;

	
	private RoleSelectScreen hintScreen = null;

	private TileMap tileMap = null;
	private InputEvent player = null;
	
	private WorldMap floorMap = null;
	private Sprites inventory = null;
	private PlayerSprite cursor = null;
	
	private byte mineCounter=0;
	private String message="";
	private boolean messageShown=false;


	public Vector itemsList = null; 
	public Vector extraList = null;
	
	/**
	 * These four arrays are parallel, and index i describes one area. The loops take their length
	 * from areaRowStart, so all four must stay the same length.
	 */
	public byte[] areaRowStart = {30,12,32,56,24,24,49,24};
	public byte[] areaColStart = {5,25,25,25,33,63,59,77};
	public byte[] areaRowEnd = {40,18,38,62,34,49,62,58};
	public byte[] areaColEnd = {17,29,29,29,57,71,71,83};

	
	public static int frameCount = 0;
	

	public String[] menuLabels = {"阅读","写日记","删除","返回"};
	

	private void digTile() {
		// Levels that are multiples of 5 use the large grid. Digging turns tile 0 into 2 and tile
		// 3 into 4, and leaves every other tile unchanged.
		if (floorMap.level % 5 != 0) {
			switch (player.facing) {
			// Up probes the tile 20 px above labelY. Integer division truncates toward zero, so
			// labelY 5 gives (5-20)/16 = 0 even before the clamp.
			case 0:
				if (floorMap.gridSmall[(player.labelY - 20) / 16 < 0 ? 0
						: (player.labelY - 20) / 16][player.centerX / 16] == 0) {

					floorMap.gridSmall[(player.labelY - 20) / 16 < 0 ? 0
							: (player.labelY - 20) / 16][player.centerX / 16] = 2;
					// Cleared so the changed grid is not treated as cached.
					floorMap.cached = false;
				} else if (floorMap.gridSmall[(player.labelY - 20) / 16 < 0 ? 0
						: (player.labelY - 20) / 16][player.centerX / 16] == 3) {
					floorMap.gridSmall[(player.labelY - 20) / 16 < 0 ? 0
							: (player.labelY - 20) / 16][player.centerX / 16] = 4;
					floorMap.cached = false;
				}
				break;
			case 1:
				if (floorMap.gridSmall[(player.labelY + 12) / 16 > floorMap.tilesPerRow - 1 ? floorMap.tilesPerRow - 1
						: (player.labelY + 12) / 16][player.centerX / 16] == 0) {

					floorMap.gridSmall[(player.labelY + 12) / 16 > floorMap.tilesPerRow - 1 ? floorMap.tilesPerRow - 1
							: (player.labelY + 12) / 16][player.centerX / 16] = 2;
					floorMap.cached = false;
				} else if (floorMap.gridSmall[(player.labelY + 12) / 16 > floorMap.tilesPerRow - 1 ? floorMap.tilesPerRow - 1
						: (player.labelY + 12) / 16][player.centerX / 16] == 3) {
					floorMap.gridSmall[(player.labelY + 12) / 16 > floorMap.tilesPerRow - 1 ? floorMap.tilesPerRow - 1
							: (player.labelY + 12) / 16][player.centerX / 16] = 4;
					floorMap.cached = false;
				}
				break;
			case 2:
				// Left probes from centerX - width + 4 and right from centerX + width. Each is
				// clamped to the first or last column.
				if (floorMap.gridSmall[player.labelY / 16][(player.centerX
						- player.width + 4) / 16 < 0 ? 0
						: (player.centerX - player.width + 4) / 16] == 0) {
					floorMap.gridSmall[player.labelY / 16][(player.centerX
							- player.width + 4) / 16 < 0 ? 0
							: (player.centerX - player.width + 4) / 16] = 2;
					floorMap.cached = false;
				} else if (floorMap.gridSmall[player.labelY / 16][(player.centerX
						- player.width + 4) / 16 < 0 ? 0
						: (player.centerX - player.width + 4) / 16] == 3) {
					floorMap.gridSmall[player.labelY / 16][(player.centerX
							- player.width + 4) / 16 < 0 ? 0
							: (player.centerX - player.width + 4) / 16] = 4;
					floorMap.cached = false;
				}
				break;
			case 3:
				if (floorMap.gridSmall[player.labelY / 16][(player.centerX
						+ player.width) / 16 > floorMap.tilesPerCol - 1 ? floorMap.tilesPerCol - 1
						: (player.centerX + player.width) / 16] == 0) {

					floorMap.gridSmall[player.labelY / 16][(player.centerX
							+ player.width) / 16 > floorMap.tilesPerCol - 1 ? floorMap.tilesPerCol - 1
							: (player.centerX + player.width) / 16] = 2;
					floorMap.cached = false;
				} else if (floorMap.gridSmall[player.labelY / 16][(player.centerX
						+ player.width) / 16 > floorMap.tilesPerCol - 1 ? floorMap.tilesPerCol - 1
						: (player.centerX + player.width) / 16] == 3) {
					floorMap.gridSmall[player.labelY / 16][(player.centerX
							+ player.width) / 16 > floorMap.tilesPerCol - 1 ? floorMap.tilesPerCol - 1
							: (player.centerX + player.width) / 16] = 4;
					floorMap.cached = false;
				}
				break;
			}
		} else {
			switch (player.facing) {
			case 0:
				if (floorMap.gridLarge[(player.labelY - 20) / 16 < 0 ? 0
						: (player.labelY - 20) / 16][player.centerX / 16] == 0) {

					floorMap.gridLarge[(player.labelY - 20) / 16 < 0 ? 0
							: (player.labelY - 20) / 16][player.centerX / 16] = 2;
					floorMap.cached = false;

				} else if (floorMap.gridLarge[(player.labelY - 20) / 16 < 0 ? 0
						: (player.labelY - 20) / 16][player.centerX / 16] == 3) {
					floorMap.gridLarge[(player.labelY - 20) / 16 < 0 ? 0
							: (player.labelY - 20) / 16][player.centerX / 16] = 4;
					floorMap.cached = false;
				}
				break;
			case 1:
				if (floorMap.gridLarge[(player.labelY + 12) / 16 > floorMap.tilesPerRow - 1 ? floorMap.tilesPerRow - 1
						: (player.labelY + 12) / 16][player.centerX / 16] == 0) {

					floorMap.gridLarge[(player.labelY + 12) / 16 > floorMap.tilesPerRow ? floorMap.tilesPerRow - 1
							: (player.labelY + 12) / 16][player.centerX / 16] = 2;
					floorMap.cached = false;
				} else if (floorMap.gridLarge[(player.labelY + 12) / 16 > floorMap.tilesPerRow - 1 ? floorMap.tilesPerRow - 1
						: (player.labelY + 12) / 16][player.centerX / 16] == 3) {
					floorMap.gridLarge[(player.labelY + 12) / 16 > floorMap.tilesPerRow ? floorMap.tilesPerRow - 1
							: (player.labelY + 12) / 16][player.centerX / 16] = 4;
					floorMap.cached = false;
				}
				break;
			case 2:
				if (floorMap.gridLarge[player.labelY / 16][(player.centerX
						- player.width + 4) / 16 < 0 ? 0
						: (player.centerX - player.width + 4) / 16] == 0) {
					floorMap.gridLarge[player.labelY / 16][(player.centerX
							- player.width + 4) / 16 < 0 ? 0
							: (player.centerX - player.width + 4) / 16] = 2;
					floorMap.cached = false;
				} else if (floorMap.gridLarge[player.labelY / 16][(player.centerX
						- player.width + 4) / 16 < 0 ? 0
						: (player.centerX - player.width + 4) / 16] == 3) {
					floorMap.gridLarge[player.labelY / 16][(player.centerX
							- player.width + 4) / 16 < 0 ? 0
							: (player.centerX - player.width + 4) / 16] = 4;
					floorMap.cached = false;
				}
				break;
			case 3:
				if (floorMap.gridLarge[player.labelY / 16][(player.centerX
						+ player.width) / 16 > floorMap.tilesPerCol - 1 ? floorMap.tilesPerCol - 1
						: (player.centerX + player.width) / 16] == 0) {

					floorMap.gridLarge[player.labelY / 16][(player.centerX
							+ player.width) / 16 > floorMap.tilesPerCol - 1 ? floorMap.tilesPerCol - 1
							: (player.centerX + player.width) / 16] = 2;
					floorMap.cached = false;

				} else if (floorMap.gridLarge[player.labelY / 16][(player.centerX
						+ player.width) / 16 > floorMap.tilesPerCol - 1 ? floorMap.tilesPerCol - 1
						: (player.centerX + player.width) / 16] == 3) {
					floorMap.gridLarge[player.labelY / 16][(player.centerX
							+ player.width) / 16 > floorMap.tilesPerCol - 1 ? floorMap.tilesPerCol - 1
							: (player.centerX + player.width) / 16] = 4;
					floorMap.cached = false;
				}
				break;
			}
		}

	}

	private void addPowerItem() {
		// Ten or more entries counts as full, so the fruit is dropped instead of added; the same
		// limit of 10 is used in tryCollectMineral.
		if (inventory.items.size() > 9) {
			message = "包裹已满,果实消失";
			messageShown=true;
			return;
		}
		CarItem ic = new CarItem();
		ic.name = "力量果实";
		ic.kind = 36;
		ic.category = 8;
		ic.value = 5000;
		ic.count = 1;
		inventory.addItemCopy(ic);
		switch(MenuConfig.version){
		case 1:	 
			message = "获得力量果实！";
			messageShown=true;
			break;
		case 4:
			message = "获得力量果实！";
			messageShown=true;
			break;
		}
	}
	private void tryCollectMineral() {
		// Below 10 entries the result is ignored. At exactly 10 a true result reports the ore as
		// lost. Above 10 no roll happens at all.
		if (inventory.items.size() < 10) {
			rollMineral();
		} else if (inventory.items.size() == 10) {
			if (rollMineral()) {
				floorMap.text = "包裹已满,矿石丢失";
				floorMap.showText = true;
			}
		}
	}
	
	 
	private void spawnMinerals() {

		/*
		 * 在每个区域里找出相连的花格(29)，若一次找到多于一格，就在附近的空地上长出一朵新花
		 */

		int temp1 = 0;
		for (int i = 0; i < areaRowStart.length; i++) {
			// The found list is per area. Cells found earlier in this area are skipped by
			// floodFill through containsPath.
			itemsList = null;
			itemsList = new Vector();
			// Areas are stored in tile units offset from the tiles array: rows are shifted by 3
			// and columns by 2 here.
			for (int j = areaRowStart[i] - 3; j < areaRowEnd[i] - 3; j++) {
				for (int k = areaColStart[i] - 2; k < areaColEnd[i] - 2; k++) {
					extraList=null;
					extraList = new Vector();
					// Only tiles found from this scan cell count toward the more-than-one test
					// below.
					int startSize = itemsList.size();
					
					//找到一片花格
					if (tileMap.tiles[j][k] == 29) {
						floodFill(j, k, i);
					}
					if (itemsList.size() - startSize > 1) {
						/*
						 * 把目前找到的花格周围的空地加到extraList
						 */
						for (int m = temp1; m < itemsList.size(); m++) {
							addNeighborTiles(m);
						}
						if (extraList != null) {
							/*
							 * 随机取两朵花的种类，合成新花的种类
							 */
							int temp2 =	nextRandom( FlowerNames.flowers.size());
							// The new flower's kind is merged from the kinds of two randomly
							// chosen existing flowers.
							int tempa = ( (FlowerNames) FlowerNames.flowers
									.elementAt(temp2)).kind;
							
							int temp3 = 
								nextRandom(FlowerNames.flowers.size());
							int tempb = (( (FlowerNames) FlowerNames.flowers
									.elementAt(temp3))).kind;
							FlowerNames bbb=null;
							int finalKind =
								FlowerNames.mergeKinds(tempa, tempb);
							
							/*
							 * 挑出来一块空地（坐标），在这个坐标放新的花
							 */
							if (extraList.size() > 0) {
								int temp4 = 
									nextRandom(extraList.size());

								int temp5 = ((int[]) extraList
										.elementAt(temp4))[0];
								int temp6 = ((int[]) extraList
										.elementAt(temp4))[1];
								bbb = new FlowerNames(finalKind);

								bbb.x = temp6 * 16;
								bbb.y = temp5 * 16;

								int[] coords = new int[] { temp5, temp6 };
								// The new tile is recorded as found and set to 29, so later scan
								// cells in this area will not count it as new growth.
								itemsList.addElement(coords);
								FlowerNames.flowers.addElement(bbb);
								tileMap.tiles[temp5][temp6] = 29;
							} else {
								/* 在区域里随机找一个可以放新花的地方 */
								int num3 = areaRowStart[i] - 3
										+ nextRandom(areaRowEnd[i]
												- areaRowStart[i] - 1);
								int num4 = areaColStart[i] - 3
										+ nextRandom(areaColEnd[i]
												- areaColStart[i] - 1);
								// The random fallback only plants on tile 8 or 9; otherwise
								// nothing grows this time.
								if(tileMap.tiles[num3][num4]==8||tileMap.tiles[num3][num4]==9){
								bbb = new FlowerNames(finalKind);

								bbb.x = num4 * 16;
								bbb.y = num3 * 16;

								int[] coords = new int[] { num3, num4 };
								itemsList.addElement(coords);
								FlowerNames.flowers.addElement(bbb);
								tileMap.tiles[num3][num4] = 29;}
							}

						}

					}
					temp1 = itemsList.size();
				}
			}
		}
	}

	/*
	 * 把这个花格周围八个方向上可种花的空地加到extraList
	 */
	private void addNeighborTiles(int i) {
		int m = ((int[]) itemsList.elementAt(i))[0];
		int n = ((int[]) itemsList.elementAt(i))[1];

		// A ground cell adjacent to several flowers is added once per flower, which makes it more
		// likely to be picked.
		if ((tileMap.tiles[m - 1][n] == 8 || tileMap.tiles[m - 1][n] == 9)
				&& tileMap.flags[m - 1][n] != 1) {
			int[] num = new int[] { m - 1, n };
			if ((m - 1 < 59) && (n < 80)) {
				extraList.addElement(num);
			}
		}
		// A straight-down neighbour row is clamped to 60, and diagonal rows to 58. Only rows below
		// 59 and columns below 80 are kept.
		if ((tileMap.tiles[(m + 1 > 60 ? 60 : m + 1)][n] == 8 || tileMap.tiles[(m + 1 > 60 ? 60
				: m + 1)][n] == 9)
				&& tileMap.flags[m + 1][n] != 1) {
			int[] num = new int[] { m + 1 > 60 ? 60 : m + 1, n };
			if ((m + 1 < 59) && (n < 80)) {
				extraList.addElement(num);
			}
		}
		if ((tileMap.tiles[m][(n - 1)] == 8 || tileMap.tiles[m][(n - 1)] == 9)
				&& tileMap.flags[m][(n - 1)] != 1) {
			int[] num = new int[] { m, (n - 1) };
			if ((m < 59) && ((n - 1) < 80)) {
				extraList.addElement(num);
			}
		}
		if ((tileMap.tiles[m][(n + 1)] == 8 || tileMap.tiles[m][(n + 1)] == 9)
				&& tileMap.flags[m][(n + 1)] != 1) {
			int[] num = new int[] { m, (n + 1) };
			if ((m < 59) && ((n + 1) < 80)) {
				extraList.addElement(num);
			}
		}
		if ((tileMap.tiles[m - 1][n - 1] == 8 ||
				tileMap.tiles[m - 1][n - 1] == 9)&&tileMap.flags[m-1][n-1]!=1) {
			int[] num = new int[] { m - 1, n - 1 };
			if ((m - 1 < 59) && ((n - 1) < 80)) {
				extraList.addElement(num);
			}
		}
		if ((tileMap.tiles[(m + 1 > 58 ? 58 : m + 1)][n - 1] == 8 || tileMap.tiles[(m + 1 > 58 ? 58
				: m + 1)][n - 1] == 9)
				&& tileMap.flags[m + 1][n - 1]!= 1) {
			int[] num = new int[] { m + 1 > 58 ? 58 : m + 1, n - 1 };
			if ((m + 1 < 59) && ((n - 1) < 80)) {
				this.extraList.addElement(num);
			}
		}
		if ((tileMap.tiles[m - 1][n + 1] == 8 || tileMap.tiles[m - 1][n + 1] == 9)
				&& tileMap.flags[m - 1][n + 1]!=1) {
			int[] num = new int[] { m - 1, n + 1 };
			if ((m - 1 < 59) && ((n + 1) < 80)) {
				this.extraList.addElement(num);
			}
		}
		if ((tileMap.tiles[(m + 1 > 58 ? 58 : m + 1)][n + 1] == 8 || tileMap.tiles[(m + 1 > 58 ? 58
				: m + 1)][n + 1] == 9)
				&& tileMap.flags[m + 1][n + 1]!= 1) {
			int[] num = new int[] { m + 1 > 58 ? 58 : m + 1, n + 1 };
			if ((m + 1 < 59) && ((n + 1) < 80)) {
				this.extraList.addElement(num);
			}
		}

	}

	/*
	 * 递归找出与(row, col)相连的花格，加到itemsList
	 */
	private void floodFill(int row, int col, int num) {
		if (row > 58 || col > 80 ||row<0|| col<0) {
			return;

		}
		// The caps count the whole area's list, not just this cluster. Area 0 stops growing past
		// half its interior: (40-30-1)*(17-5-1)=99, so it stops at 50 cells. Areas 3-7 stop past a
		// third, and areas 1 and 2 have no cap.
		if(num==0){
			if(itemsList.size()*2>(areaRowEnd[num]-areaRowStart[num]-1)*(areaColEnd[num]-areaColStart[num]-1)){
				return ;
			}
		}else if(num>2&&num<8){
			if(itemsList.size()*3>(areaRowEnd[num]-areaRowStart[num]-1)*(areaColEnd[num]-areaColStart[num]-1)){
				return ;
			}
		}
		if (tileMap.tiles[row - 1][col] == 29
				&& !containsPath(row - 1, col )) {
			int[] coords = new int[] { row - 1, col };
			itemsList.addElement(coords);
			// Recursion depth equals the cluster size. Each step also scans the list in
			// containsPath, so large clusters cost quadratic time.
			floodFill(row - 1, col , num);
		}
		if (tileMap.tiles[row + 1 > 58 ? 58 : row + 1][col] == 29
				&& !containsPath(row + 1 > 58 ? 58 : row + 1, col)) {
			int[] coords = new int[] { row + 1 > 58 ? 58 : row + 1, col };
			itemsList.addElement(coords);
			floodFill(row + 1 > 58 ? 58: row + 1, col, num);
		}
		if (tileMap.tiles[row][col - 1] == 29
				&& !containsPath(row, col - 1)) {
			int[] coords = new int[] { row, col - 1 };
			itemsList.addElement(coords);
			floodFill(row, col - 1, num);
		}
		if (tileMap.tiles[row][col + 1] == 29
				&&!containsPath(row, col+1)) {
			int[] coords = new int[] { row, col + 1 };
			itemsList.addElement(coords);
			floodFill(row, col + 1, num);
		}
	}

	private boolean containsPath(int row, int col ) {
		for (int i = 0; i < itemsList.size(); i++) {
			if (((int[]) itemsList.elementAt(i))[0] == row
					&& ((int[]) itemsList.elementAt(i))[1] == col) {
				return true;
			}
		}
		return false;
	}

	private boolean rollMineral() {

		int level = floorMap.level > 11 ? 11 : floorMap.level;
		Random rng = new Random();
		int roll = rng.nextInt();
		CarItem ic = new CarItem();
		// The remainder is in -9999..9999, so roll is 0..9999. A roll of 0 matches no band and
		// yields nothing.
		roll = Math.abs(roll % 10000);

		// Each band's upper edge grows with level, capped at 11. At level 11 the bands are: iron
		// 1-3000, copper 3001-5550, silver 5551-7100, gold 7101-8150, sapphire 8151-8800, ruby
		// 8801-9400, diamond 9401-9960. Rolls of 9961-9999 give nothing.
		if (roll > 0 && roll <= 3000) {
			// Every 100th ore from any band also grants a strength fruit. The counter is a byte,
			// so it must be reset at 100 before it can pass 127.
			mineCounter++;
			if (mineCounter > 99) {
				this.addPowerItem();
				mineCounter = 0;
			}
			ic.name = "铁矿石";
			ic.kind = 47;
			ic.category = 9;
			ic.value = 200;
			ic.count = 1;
			floorMap.text = "获得铁矿石!";
			floorMap.showText = true;
			inventory.addOrStackItem(ic);
			// The item is already added. The caller only acts on this result when the pack holds
			// exactly 10 entries.
			return inventory.canStackItem(ic);
		} else if (roll > 3000 && roll <= 5000 + 50 * level) {
			mineCounter++;
			if (mineCounter > 99) {
				this.addPowerItem();
				mineCounter = 0;
			}
			ic.name = "铜矿石";
			ic.kind = 46;
			ic.category = 9;
			ic.value = 500;
			ic.count = 1;
			floorMap.text = "获得铜矿石！";
			floorMap.showText = true;
			inventory.addOrStackItem(ic);
			return inventory.canStackItem(ic);
		} else if (roll > 5000 + 50 * level && roll <= 6000 + 100 * level) {
			mineCounter++;
			if (mineCounter > 99) {
				this.addPowerItem();
				mineCounter = 0;
			}
			ic.name = "银矿石";
			ic.kind = 45;
			ic.category = 9;
			ic.value = 1000;
			ic.count = 1;
			floorMap.text = "获得银矿石!";
			floorMap.showText = true;
			inventory.addOrStackItem(ic);
			return inventory.canStackItem(ic);
		} else if (roll > 6000 + 100 * level && roll <= 6500 + 150 * level) {
			mineCounter++;
			if (mineCounter > 99) {
				this.addPowerItem();
				mineCounter = 0;
			}
			ic.name = "金矿石";
			ic.kind = 44;
			ic.category = 9;
			ic.value = 2000;
			ic.count = 1;
			floorMap.text = "获得金矿石!";
			floorMap.showText = true;
			inventory.addOrStackItem(ic);
			return inventory.canStackItem(ic);
		} else if (roll > 6500 + 150 * level && roll <= 6600 + 200 * level) {
			mineCounter++;
			if (mineCounter > 99) {
				this.addPowerItem();
				mineCounter = 0;
			}
			ic.name = "蓝宝石";
			ic.kind = 43;
			ic.category = 9;
			ic.value = 8000;
			ic.count = 1;
			floorMap.text = "获得蓝宝石!";
			floorMap.showText = true;
			inventory.addOrStackItem(ic);
			return inventory.canStackItem(ic);
		} else if (roll > 6600 + 200 * level && roll <= 6650 + 250 * level) {
			mineCounter++;
			if (mineCounter > 99) {
				this.addPowerItem();
				mineCounter = 0;
			}
			ic.name = "红宝石";
			ic.kind = 42;
			ic.category = 9;
			ic.category = 9;
			ic.value = 20000;
			ic.count = 1;
			floorMap.text = "获得红宝石!";
			floorMap.showText = true;
			inventory.addOrStackItem(ic);
			return inventory.canStackItem(ic);
		} else if (roll > 6650 + 250 * level && roll <= 6660 + 300 * level) {
			mineCounter++;
			if (mineCounter > 99) {
				this.addPowerItem();
				mineCounter = 0;
			}
			ic.name = "钻石";
			ic.kind = 41;
			ic.category = 9;
			ic.value = 50000;
			ic.count = 1;
			floorMap.text = "获得钻石!";
			floorMap.showText = true;
			inventory.addOrStackItem(ic);
			return inventory.canStackItem(ic);
		} else {
			return false;
		}
	}

	private void drawGrid(Graphics g, int col, int row, int rows, int cols) {
		// The grid outline is drawn only while paused3 is set; offsets follow the map scroll.
		if (!paused3)
			return;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				g.drawRect((col + j) * 16-tileMap.scrollX,

				(row + i) * 16-tileMap.scrollY, 16, 16);

			}
		}

	}

	private boolean isWalkable(int cx, int cy) {

		// The cursor blocks a band 8 px wider on each side than its sprite, except in stage 5.
		if (cursor != null && InputEvent.stage != 5) {
			if (cx > cursor.posX - 8
					&& cx < cursor.posX + cursor.spriteWidth + 8
					&& cy > cursor.posY
					&& cy < cursor.posY + cursor.spriteHeight) {
				return false;
			}
		}

		// The world is 1296 x 944 px. Points exactly on a building's edge are not blocked because
		// the tests are strict.
		if (cx < 0 || cx > 1296 || cy < 0 || cy > 944) {
			return false;
		}

		for (int i = 0; i < buildingPositions.length; i++) {
			// Kind 2 buildings block a 24 x 14 footprint starting 20 px below their y. Kind 1
			// buildings block 18 x 10 starting 18 px down.
			if (buildingPositions[i][2] == 2) {
				if (cx > buildingPositions[i][0]
						&& cx < buildingPositions[i][0] + 24
						&& cy > buildingPositions[i][1] + 20
						&& cy < buildingPositions[i][1] + 34) {
					return false;
				}
			} else if (buildingPositions[i][2] == 1) {
				if (cx > buildingPositions[i][0]
						&& cx < buildingPositions[i][0] + 18
						&& cy > buildingPositions[i][1] + 18
						&& cy < buildingPositions[i][1] + 28) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Only the entity's four corners are tested, strictly inside the area. An area lying wholly
	 * inside the entity gives false: entity (0,0,10,10) against area (2,2,4,4) touches no corner.
	 */
	private static boolean overlapsArea(InputEvent entity, int area2X, int area2Y,
			int area2W, int area2H) {
		if (entity.posX > area2X && entity.posX < area2X + area2W && entity.posY > area2Y
				&& entity.posY < area2Y + area2H) {
			return true;
		}
		if (entity.posX + entity.width > area2X && entity.posX + entity.width < area2X + area2W
				&& entity.posY > area2Y && entity.posY < area2Y + area2H) {
			return true;
		}
		if (entity.posX > area2X && entity.posX < area2X + area2W && entity.posY
				+ entity.height > area2Y && entity.posY + entity.height < area2Y + area2H) {
			return true;
		}
		if (entity.posX + entity.width > area2X && entity.posX + entity.width < area2X + area2W
				&& entity.posY + entity.height > area2Y
				&& entity.posY + entity.height < area2Y + area2H) {
			return true;
		}
		return false;
	}

	/**
	 * Each store is deleted in its own try, so a store that does not exist does not stop the
	 * remaining deletions.
	 */
	private void resetSaves() {
		try {
			RecordStore.deleteRecordStore("PLANT");
		} catch (Exception e) {
		}
		try {
			RecordStore.deleteRecordStore("PLAYER_BOY");
		} catch (Exception e) {
		}
		try {
			RecordStore.deleteRecordStore("PLAYER_GIRL");
		} catch (Exception e) {
		}
		try {
			RecordStore.deleteRecordStore("RMS_PARCEL_BOY");
		} catch (Exception e) {
		}
		try {
			RecordStore.deleteRecordStore("RMS_PARCEL_GIRL");
		} catch (Exception e) {
		}
		try {
			RecordStore.deleteRecordStore("CUPBOARD_RMS");
		} catch (Exception e) {
		}
		try {
			RecordStore.deleteRecordStore("CAR_RMS");
		} catch (Exception e) {
		}
		try {
			RecordStore.deleteRecordStore("FURNITURE");
		} catch (Exception e) {
		}
		try {
			// Cleared before the delete, so it is reset even if SYSTEM_RMS is absent.
			gameOver = false;
			RecordStore.deleteRecordStore("SYSTEM_RMS");
		} catch (Exception e) {
		}
		try {
			RecordStore.deleteRecordStore("FLOWER");
		} catch (Exception e) {
		}

		try {
			RecordStore.deleteRecordStore("TIME");
		} catch (Exception e) {
		}

		MainCanvas.drawPending = false;
		MainCanvas.hasGirlRecord = false;

		// Runs after all stores are gone so the role screen reloads from the emptied records.
		// hintScreen must already be set.
		hintScreen.loadNames();

	}

}
