/*
 * Keeps the player's position, animation state and stats, draws one of two body variants, and
 * stores a few stats through RMS. The constructor fills nested frame tables whose innermost rows
 * hold six ints: a source rectangle, then an x and y offset from posX and posY. The move, push and
 * pull methods set stageState, facing and position, then call advanceAnimation and updateFrame in
 * that order. tick drives the timed states once per frame, and advanceAnimation moves animFrame
 * one step per frameMax calls, returning most states to state 0 when their sequence ends. draw
 * chooses drawBoy or drawGirl from gender, and both index the tables with the same stageState,
 * facing and animFrame, so those three must stay in range together, while the static stage is
 * shared by every instance and save and load keep one record per gender.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The player character. Three frame tables are indexed [stageState][facing][animFrame]. Facing 0
 * is up, 1 down, 2 left and 3 right, matching the move methods. stageState 0 is idle, 1 walking, 7
 * furniture drag, 8 resting with a bubble and 9 a separate 3-frame sequence.
 */
public final class Player2 extends Sprite
{
	
    public static boolean eatPending = false;
	/**
	 * Starts at 1. updateFrame and both draw paths use it as the second table index, so it must
	 * stay within 0 to 3.
	 */
	public byte facing = 1;//默认朝前
	/**
	 * Each of the four move methods sets it, including in state 8 where facing and position stay
	 * unchanged, so it can differ from facing.
	 */
	public byte aimDirection = 1;
	/**
	 * When true, tick stops advancing every state other than 0 and 1. Move, push and pull calls
	 * still advance the animation directly.
	 */
	public boolean locked = false;
	/**
	 * The move methods set it outside state 8, and drawStepPuff clears it after its three-call
	 * puff cycle, so a puff follows the latest step.
	 */
	public boolean stepping = false;
	/**
	 * Within this class it is read only by drawGirl; the boy path ignores it.
	 */
	public boolean showCatch = false;
	/**
	 * Within this class it is read only by drawBoy while stage is 5. It stays set until effectStep
	 * has counted four leaf draws.
	 */
	public boolean showHit = false;
	/**
	 * Declared here, it hides the inherited Sprite field that the constructor sets through
	 * super.name. This one stays null until load assigns it, and save writes this one.
	 */
	public String name = null;
	/**
	 * Third index into the frame tables. Its valid range depends on stageState, from one row in
	 * state 0 to four rows in states 4 and 5, so any state change must also bring it into range.
	 */
	public byte animFrame = 0;
	//脚步特效的帧计数
	public byte stepFrame = 0;
	/**
	 * Starts at 1, so the constructor's updateFrame reads walking frame 0 rather than the idle
	 * row.
	 */
	public byte stageState = 1;
	/**
	 * Static, so all instances share it. Indexes overlayFrames and overlayBobFrames (0 to 5). 0
	 * draws no overlay, and 5 replaces the body sprite.
	 */
	public static int stage = 0;
	public int toolGrade = 1;
	public int lifeCost = 1;
	//男女
	public byte gender = 0;
	//状态
	public int life = 100;
	public int maxLife = 100;
	/**
	 * Not part of the saved record, so reset sets it back to 2000 but load leaves it unchanged.
	 */
	public int coins = 2000;
	//绘制x坐标
	public int centerX = 450;
	//绘制y坐标
	public int labelY = 350;
	
	/**
	 * Number of advanceAnimation calls per frame step. With 4, the frame of a state moves on every
	 * fourth call.
	 */
	public byte frameMax = 4;
	/**
	 * Counts up to frameMax and returns to 0 after each step. It is shared by all states, so a
	 * state change does not restart the count.
	 */
	public byte frameTick = 0;
	/**
	 * advanceAnimation changes it only in state 8, and sets it back to 0 when that state ends.
	 */
	public byte exhaustedSteps = 0;
	/**
	 * Starts at 1 and counts leaf draws in drawBoy. Reaching 5 clears showHit and puts it back to
	 * 1, so a hit that starts at 1 shows the leaf on four draw calls.
	 */
	private byte effectStep = 1;
	/**
	 * Not loaded in this class. It must be assigned before draw, because both body paths and the
	 * stage 5 pieces take regions from it.
	 */
	public Image spriteSheet = null;
	/**
	 * Within this class only its posX and posY are read, by drawGirl.
	 */
	public Walker fishingFloat = null;
	/**
	 * Pixels moved per move call. Push and pull steps use a fixed 2 instead.
	 */
	public int moveSpeed = 4;
	/**
	 * Set by each push and pull call and cleared only when advanceAnimation moves the state 7
	 * frame. This lets it survive the calls where frameTick has not yet reached frameMax.
	 */
	private boolean dragMoved = false;
	/**
	 * Each innermost row holds six ints: source x, y, width and height in spriteSheet, then an x
	 * and y offset added to posX and posY when drawn. updateFrame reads its geometry from this
	 * table for both sexes.
	 */
	public int[][][][] girlFrames;
	/**
	 * Boy body frames, in the same layout as girlFrames.
	 */
	public int[][][][] boyFrames;
	/**
	 * Indexed [stageState][animFrame], with no facing index. updateFrame reads only its width
	 * field, and only when facing is 3.
	 */
	public int[][][] rightFacingFrames;
	/**
	 * Indexed [stage][facing][animFrame]. The regions come from MainCanvas.toolImage.
	 */
	public int[][][][] overlayFrames;
	/**
	 * Indexed [stage][animFrame], with the same six-int rows. The draw paths read only field 5,
	 * and only of the stage 5 row.
	 */
	public int[][][] overlayBobFrames;
	/**
	 * A four-by-three byte table, filled at the end of the constructor.
	 */
	public byte[][] aimDirections;

	/**
	 * Builds all frame tables, then sets sex and computes the first frame. updateFrame must run
	 * after girlFrames and rightFacingFrames exist.
	 */
	public Player2(byte sex)
	{
		// Built row by row. new int[6] starts zero-filled, so each row sets only its non-zero
		// fields; the first row below is source (0, 0), 21 by 29, with no offset.
		int[][][][] girlTable = new int[10][][][];
		int[][][] group1 = new int[4][][];
		int[][] seq2 = new int[1][];
		int[] rect3 = new int[6];
		rect3[2] = 21;
		rect3[3] = 29;
		seq2[0] = rect3;
		group1[0] = seq2;
		int[][] seq4 = new int[1][];
		int[] rect5 = new int[6];
		rect5[0] = 42;
		rect5[2] = 21;
		rect5[3] = 29;
		seq4[0] = rect5;
		group1[1] = seq4;
		int[][] seq6 = new int[1][];
		int[] rect7 = new int[6];
		rect7[0] = 84;
		rect7[2] = 22;
		rect7[3] = 29;
		seq6[0] = rect7;
		group1[2] = seq6;
		int[][] seq8 = new int[1][];
		int[] rect9 = new int[6];
		rect9[0] = 172;
		rect9[1] = 170;
		rect9[2] = 22;
		rect9[3] = 29;
		seq8[0] = rect9;
		group1[3] = seq8;
		girlTable[0] = group1;
		// State 1 has two frames per facing. The second comes from the next column with the same
		// size and sets field 5 to 1, so it is drawn one pixel lower, for example (21, 0, 21, 29,
		// 0, 1) after (0, 0, 21, 29).
		int[][][] group10 = new int[4][][];
		int[][] seq11 = new int[2][];
		int[] rect12 = new int[6];
		rect12[2] = 21;
		rect12[3] = 29;
		seq11[0] = rect12;
		int[] rect13 = new int[6];
		rect13[0] = 21;
		rect13[2] = 21;
		rect13[3] = 29;
		rect13[5] = 1;
		seq11[1] = rect13;
		group10[0] = seq11;
		int[][] seq14 = new int[2][];
		int[] rect15 = new int[6];
		rect15[0] = 42;
		rect15[2] = 21;
		rect15[3] = 29;
		seq14[0] = rect15;
		int[] rect16 = new int[6];
		rect16[0] = 63;
		rect16[2] = 21;
		rect16[3] = 29;
		rect16[5] = 1;
		seq14[1] = rect16;
		group10[1] = seq14;
		int[][] seq17 = new int[2][];
		int[] rect18 = new int[6];
		rect18[0] = 84;
		rect18[2] = 22;
		rect18[3] = 29;
		seq17[0] = rect18;
		int[] rect19 = new int[6];
		rect19[0] = 106;
		rect19[2] = 22;
		rect19[3] = 29;
		rect19[5] = 1;
		seq17[1] = rect19;
		group10[2] = seq17;
		int[][] seq20 = new int[2][];
		int[] rect21 = new int[6];
		rect21[0] = 150;
		rect21[1] = 170;
		rect21[2] = 22;
		rect21[3] = 29;
		seq20[0] = rect21;
		int[] rect22 = new int[6];
		rect22[0] = 172;
		rect22[1] = 170;
		rect22[2] = 22;
		rect22[3] = 29;
		rect22[5] = 1;
		seq20[1] = rect22;
		group10[3] = seq20;
		girlTable[1] = group10;
		// State 2 has three frames per facing, and the frames widen, for facing 0 from 25 to 29
		// pixels. The negative offsets place the wider frames up to 8 pixels left of posX and 3
		// pixels above posY.
		int[][][] group23 = new int[4][][];
		int[][] seq24 = new int[3][];
		int[] rect25 = new int[6];
		rect25[0] = 205;
		rect25[2] = 25;
		rect25[3] = 29;
		seq24[0] = rect25;
		int[] rect26 = new int[6];
		rect26[0] = 230;
		rect26[2] = 29;
		rect26[3] = 29;
		rect26[5] = -2;
		seq24[1] = rect26;
		int[] rect27 = new int[6];
		rect27[0] = 259;
		rect27[2] = 29;
		rect27[3] = 29;
		rect27[4] = -8;
		rect27[5] = -3;
		seq24[2] = rect27;
		group23[0] = seq24;
		int[][] seq28 = new int[3][];
		int[] rect29 = new int[6];
		rect29[0] = 128;
		rect29[2] = 24;
		rect29[3] = 29;
		seq28[0] = rect29;
		int[] rect30 = new int[6];
		rect30[0] = 152;
		rect30[2] = 26;
		rect30[3] = 29;
		rect30[4] = -2;
		rect30[5] = -2;
		seq28[1] = rect30;
		int[] rect31 = new int[6];
		rect31[0] = 178;
		rect31[2] = 27;
		rect31[3] = 38;
		rect31[4] = -2;
		seq28[2] = rect31;
		group23[1] = seq28;
		int[][] seq32 = new int[3][];
		int[] rect33 = new int[6];
		rect33[1] = 29;
		rect33[2] = 30;
		rect33[3] = 29;
		seq32[0] = rect33;
		// Inline literals use the same six-field order as the rows that are built field by field.
		seq32[1] = (new int[]{
			30, 29, 28, 29, -1, -2
		});
		int[] rect34 = new int[6];
		rect34[0] = 58;
		rect34[1] = 29;
		rect34[2] = 37;
		rect34[3] = 35;
		rect34[4] = -16;
		seq32[2] = rect34;
		group23[2] = seq32;
		int[][] seq35 = new int[3][];
		int[] rect36 = new int[6];
		rect36[0] = 242;
		rect36[1] = 136;
		rect36[2] = 30;
		rect36[3] = 29;
		seq35[0] = rect36;
		seq35[1] = (new int[]{
			187, 135, 28, 29, -5, -2
		});
		int[] rect37 = new int[6];
		rect37[0] = 150;
		rect37[1] = 135;
		rect37[2] = 37;
		rect37[3] = 35;
		rect37[4] = 1;
		seq35[2] = rect37;
		group23[3] = seq35;
		girlTable[2] = group23;
		// State 3 also has three frames per facing. For facing 0 the width grows from 24 through
		// 26 to 33 pixels, and the later frames are drawn one pixel higher.
		int[][][] group38 = new int[4][][];
		int[][] seq39 = new int[3][];
		int[] rect40 = new int[6];
		rect40[0] = 95;
		rect40[1] = 29;
		rect40[2] = 24;
		rect40[3] = 29;
		seq39[0] = rect40;
		int[] rect41 = new int[6];
		rect41[0] = 119;
		rect41[1] = 29;
		rect41[2] = 26;
		rect41[3] = 29;
		rect41[5] = -1;
		seq39[1] = rect41;
		int[] rect42 = new int[6];
		rect42[0] = 145;
		rect42[1] = 29;
		rect42[2] = 33;
		rect42[3] = 30;
		rect42[5] = -1;
		seq39[2] = rect42;
		group38[0] = seq39;
		int[][] seq43 = new int[3][];
		int[] rect44 = new int[6];
		rect44[0] = 178;
		rect44[1] = 38;
		rect44[2] = 23;
		rect44[3] = 29;
		seq43[0] = rect44;
		seq43[1] = (new int[]{
			201, 38, 21, 29, -2, -2
		});
		int[] rect45 = new int[6];
		rect45[0] = 225;
		rect45[1] = 29;
		rect45[2] = 21;
		rect45[3] = 32;
		rect45[4] = -1;
		seq43[2] = rect45;
		group38[1] = seq43;
		int[][] seq46 = new int[3][];
		int[] rect47 = new int[6];
		rect47[0] = 246;
		rect47[1] = 29;
		rect47[2] = 22;
		rect47[3] = 31;
		seq46[0] = rect47;
		int[] rect48 = new int[6];
		rect48[0] = 175;
		rect48[1] = 106;
		rect48[2] = 22;
		rect48[3] = 29;
		rect48[5] = -1;
		seq46[1] = rect48;
		int[] rect49 = new int[6];
		rect49[1] = 58;
		rect49[2] = 27;
		rect49[3] = 34;
		rect49[4] = -5;
		seq46[2] = rect49;
		group38[2] = seq46;
		int[][] seq50 = new int[3][];
		int[] rect51 = new int[6];
		rect51[0] = 128;
		rect51[1] = 122;
		rect51[2] = 22;
		rect51[3] = 31;
		seq50[0] = rect51;
		int[] rect52 = new int[6];
		rect52[0] = 238;
		rect52[1] = 170;
		rect52[2] = 22;
		rect52[3] = 29;
		rect52[5] = -1;
		seq50[1] = rect52;
		int[] rect53 = new int[6];
		rect53[0] = 215;
		rect53[1] = 135;
		rect53[2] = 27;
		rect53[3] = 34;
		seq50[2] = rect53;
		group38[3] = seq50;
		girlTable[3] = group38;
		// State 4 has four frames per facing, and the last two rows of each facing are identical.
		// The pose therefore holds while advanceAnimation stays on frame 3.
		int[][][] group54 = new int[4][][];
		int[][] seq55 = new int[4][];
		int[] rect56 = new int[6];
		rect56[0] = 118;
		rect56[1] = 90;
		rect56[2] = 30;
		rect56[3] = 32;
		rect56[4] = -4;
		seq55[0] = rect56;
		seq55[1] = (new int[]{
			197, 106, 32, 29, -1, -3
		});
		seq55[2] = (new int[]{
			150, 95, 25, 40, -4, -9
		});
		seq55[3] = (new int[]{
			150, 95, 25, 40, -4, -9
		});
		group54[0] = seq55;
		int[][] seq57 = new int[4][];
		int[] rect58 = new int[6];
		rect58[0] = 267;
		rect58[1] = 61;
		rect58[2] = 28;
		rect58[3] = 33;
		rect58[4] = -8;
		seq57[0] = rect58;
		seq57[1] = (new int[]{
			268, 30, 30, 31, -8, -5
		});
		int[] rect59 = new int[6];
		rect59[0] = 271;
		rect59[1] = 94;
		rect59[2] = 21;
		rect59[3] = 40;
		rect59[4] = -2;
		seq57[2] = rect59;
		int[] rect60 = new int[6];
		rect60[0] = 271;
		rect60[1] = 94;
		rect60[2] = 21;
		rect60[3] = 40;
		rect60[4] = -2;
		seq57[3] = rect60;
		group54[1] = seq57;
		int[][] seq61 = new int[4][];
		int[] rect62 = new int[6];
		rect62[1] = 92;
		rect62[2] = 41;
		rect62[3] = 32;
		rect62[4] = -9;
		seq61[0] = rect62;
		seq61[1] = (new int[]{
			41, 93, 35, 31, -2, -3
		});
		int[] rect63 = new int[6];
		rect63[0] = 76;
		rect63[1] = 92;
		rect63[2] = 42;
		rect63[3] = 30;
		rect63[4] = -20;
		seq61[2] = rect63;
		int[] rect64 = new int[6];
		rect64[0] = 76;
		rect64[1] = 92;
		rect64[2] = 42;
		rect64[3] = 30;
		rect64[4] = -20;
		seq61[3] = rect64;
		group54[2] = seq61;
		int[][] seq65 = new int[4][];
		int[] rect66 = new int[6];
		rect66[0] = 260;
		rect66[1] = 165;
		rect66[2] = 41;
		rect66[3] = 32;
		rect66[4] = -10;
		seq65[0] = rect66;
		seq65[1] = (new int[]{
			84, 153, 35, 31, -13, -3
		});
		int[] rect67 = new int[6];
		rect67[1] = 153;
		rect67[2] = 42;
		rect67[3] = 30;
		seq65[2] = rect67;
		int[] rect68 = new int[6];
		rect68[1] = 153;
		rect68[2] = 42;
		rect68[3] = 30;
		seq65[3] = rect68;
		group54[3] = seq65;
		girlTable[4] = group54;
		// State 5 lists the state 4 rows of each facing in reverse order. For facing 0 it runs
		// (150, 95), (150, 95), (197, 106), (118, 90), so it plays the state 4 motion backwards.
		int[][][] group69 = new int[4][][];
		int[][] seq70 = new int[4][];
		seq70[0] = (new int[]{
			150, 95, 25, 40, -4, -9
		});
		seq70[1] = (new int[]{
			150, 95, 25, 40, -4, -9
		});
		seq70[2] = (new int[]{
			197, 106, 32, 29, -1, -3
		});
		int[] rect71 = new int[6];
		rect71[0] = 118;
		rect71[1] = 90;
		rect71[2] = 30;
		rect71[3] = 32;
		rect71[4] = -4;
		seq70[3] = rect71;
		group69[0] = seq70;
		int[][] seq72 = new int[4][];
		int[] rect73 = new int[6];
		rect73[0] = 271;
		rect73[1] = 94;
		rect73[2] = 21;
		rect73[3] = 40;
		rect73[4] = -2;
		seq72[0] = rect73;
		int[] rect74 = new int[6];
		rect74[0] = 271;
		rect74[1] = 94;
		rect74[2] = 21;
		rect74[3] = 40;
		rect74[4] = -2;
		seq72[1] = rect74;
		seq72[2] = (new int[]{
			268, 30, 30, 31, -8, -5
		});
		int[] rect75 = new int[6];
		rect75[0] = 267;
		rect75[1] = 61;
		rect75[2] = 28;
		rect75[3] = 33;
		rect75[4] = -8;
		seq72[3] = rect75;
		group69[1] = seq72;
		int[][] seq76 = new int[4][];
		int[] rect77 = new int[6];
		rect77[0] = 76;
		rect77[1] = 92;
		rect77[2] = 42;
		rect77[3] = 30;
		rect77[4] = -20;
		seq76[0] = rect77;
		int[] rect78 = new int[6];
		rect78[0] = 76;
		rect78[1] = 92;
		rect78[2] = 42;
		rect78[3] = 30;
		rect78[4] = -20;
		seq76[1] = rect78;
		seq76[2] = (new int[]{
			41, 93, 35, 31, -2, -3
		});
		int[] rect79 = new int[6];
		rect79[1] = 92;
		rect79[2] = 41;
		rect79[3] = 32;
		rect79[4] = -9;
		seq76[3] = rect79;
		group69[2] = seq76;
		int[][] seq80 = new int[4][];
		int[] rect81 = new int[6];
		rect81[1] = 153;
		rect81[2] = 42;
		rect81[3] = 30;
		seq80[0] = rect81;
		int[] rect82 = new int[6];
		rect82[1] = 153;
		rect82[2] = 42;
		rect82[3] = 30;
		seq80[1] = rect82;
		seq80[2] = (new int[]{
			84, 153, 35, 31, -13, -3
		});
		int[] rect83 = new int[6];
		rect83[0] = 260;
		rect83[1] = 165;
		rect83[2] = 41;
		rect83[3] = 32;
		rect83[4] = -10;
		seq80[3] = rect83;
		group69[3] = seq80;
		girlTable[5] = group69;
		// State 6 has three frames per facing. Its third frame for facing 2 is 42 pixels wide and
		// drawn 19 pixels left of posX.
		int[][][] group84 = new int[4][][];
		int[][] seq85 = new int[3][];
		int[] rect86 = new int[6];
		rect86[0] = 27;
		rect86[1] = 58;
		rect86[2] = 28;
		rect86[3] = 32;
		seq85[0] = rect86;
		int[] rect87 = new int[6];
		rect87[0] = 55;
		rect87[1] = 64;
		rect87[2] = 32;
		rect87[3] = 29;
		rect87[5] = -4;
		seq85[1] = rect87;
		seq85[2] = (new int[]{
			87, 58, 34, 29, -8, -1
		});
		group84[0] = seq85;
		int[][] seq88 = new int[3][];
		int[] rect89 = new int[6];
		rect89[0] = 121;
		rect89[1] = 58;
		rect89[2] = 27;
		rect89[3] = 32;
		seq88[0] = rect89;
		seq88[1] = (new int[]{
			148, 66, 31, 29, -4, -1
		});
		seq88[2] = (new int[]{
			179, 67, 27, 39, 2, -5
		});
		group84[1] = seq88;
		int[][] seq90 = new int[3][];
		int[] rect91 = new int[6];
		rect91[0] = 206;
		rect91[1] = 67;
		rect91[2] = 31;
		rect91[3] = 38;
		seq90[0] = rect91;
		seq90[1] = (new int[]{
			237, 61, 30, 29, -3, -2
		});
		int[] rect92 = new int[6];
		rect92[0] = 229;
		rect92[1] = 105;
		rect92[2] = 42;
		rect92[3] = 30;
		rect92[4] = -19;
		seq90[2] = rect92;
		group84[2] = seq90;
		int[][] seq93 = new int[3][];
		int[] rect94 = new int[6];
		rect94[0] = 119;
		rect94[1] = 153;
		rect94[2] = 31;
		rect94[3] = 38;
		seq93[0] = rect94;
		seq93[1] = (new int[]{
			272, 134, 30, 29, 4, -2
		});
		int[] rect95 = new int[6];
		rect95[0] = 42;
		rect95[1] = 153;
		rect95[2] = 42;
		rect95[3] = 30;
		rect95[4] = 11;
		seq93[2] = rect95;
		group84[3] = seq93;
		girlTable[6] = group84;
		// State 7 has two frames per facing with no offsets. advanceAnimation switches between
		// them only after push or pull steps.
		int[][][] group96 = new int[4][][];
		int[][] seq97 = new int[2][];
		int[] rect98 = new int[6];
		rect98[0] = 42;
		rect98[1] = 124;
		rect98[2] = 21;
		rect98[3] = 29;
		seq97[0] = rect98;
		int[] rect99 = new int[6];
		rect99[0] = 63;
		rect99[1] = 124;
		rect99[2] = 21;
		rect99[3] = 29;
		seq97[1] = rect99;
		group96[0] = seq97;
		int[][] seq100 = new int[2][];
		int[] rect101 = new int[6];
		rect101[1] = 124;
		rect101[2] = 21;
		rect101[3] = 29;
		seq100[0] = rect101;
		int[] rect102 = new int[6];
		rect102[0] = 21;
		rect102[1] = 124;
		rect102[2] = 21;
		rect102[3] = 29;
		seq100[1] = rect102;
		group96[1] = seq100;
		int[][] seq103 = new int[2][];
		int[] rect104 = new int[6];
		rect104[0] = 84;
		rect104[1] = 122;
		rect104[2] = 22;
		rect104[3] = 29;
		seq103[0] = rect104;
		int[] rect105 = new int[6];
		rect105[0] = 106;
		rect105[1] = 122;
		rect105[2] = 22;
		rect105[3] = 29;
		seq103[1] = rect105;
		group96[2] = seq103;
		int[][] seq106 = new int[2][];
		int[] rect107 = new int[6];
		rect107[0] = 194;
		rect107[1] = 170;
		rect107[2] = 22;
		rect107[3] = 29;
		seq106[0] = rect107;
		int[] rect108 = new int[6];
		rect108[0] = 216;
		rect108[1] = 170;
		rect108[2] = 22;
		rect108[3] = 29;
		seq106[1] = rect108;
		group96[3] = seq106;
		girlTable[7] = group96;
		// State 8 uses one source rectangle per facing twice. The second copy sets field 4 to 1,
		// so the two frames differ only by a one-pixel shift to the right.
		int[][][] group109 = new int[4][][];
		int[][] seq110 = new int[2][];
		int[] rect111 = new int[6];
		rect111[1] = 260;
		rect111[2] = 21;
		rect111[3] = 29;
		seq110[0] = rect111;
		int[] rect112 = new int[6];
		rect112[1] = 260;
		rect112[2] = 21;
		rect112[3] = 29;
		rect112[4] = 1;
		seq110[1] = rect112;
		group109[0] = seq110;
		int[][] seq113 = new int[2][];
		int[] rect114 = new int[6];
		rect114[0] = 42;
		rect114[2] = 21;
		rect114[3] = 29;
		seq113[0] = rect114;
		int[] rect115 = new int[6];
		rect115[0] = 42;
		rect115[2] = 21;
		rect115[3] = 29;
		rect115[4] = 1;
		seq113[1] = rect115;
		group109[1] = seq113;
		int[][] seq116 = new int[2][];
		int[] rect117 = new int[6];
		rect117[0] = 84;
		rect117[2] = 22;
		rect117[3] = 29;
		seq116[0] = rect117;
		int[] rect118 = new int[6];
		rect118[0] = 84;
		rect118[2] = 22;
		rect118[3] = 29;
		rect118[4] = 1;
		seq116[1] = rect118;
		group109[2] = seq116;
		int[][] seq119 = new int[2][];
		int[] rect120 = new int[6];
		rect120[0] = 170;
		rect120[1] = 170;
		rect120[2] = 22;
		rect120[3] = 29;
		seq119[0] = rect120;
		int[] rect121 = new int[6];
		rect121[0] = 170;
		rect121[1] = 170;
		rect121[2] = 22;
		rect121[3] = 29;
		rect121[4] = 1;
		seq119[1] = rect121;
		group109[3] = seq119;
		girlTable[8] = group109;
		// State 9 has no rows. It is drawn from fixed regions of MainCanvas.eatingImage, and
		// updateFrame skips it.
		girlTable[9] = (new int[][][]{
			new int[0][], new int[0][], new int[0][], new int[0][]
		});
		girlFrames = girlTable;
		int[][][] group122 = new int[10][][];
		int[][] seq123 = new int[1][];
		int[] rect124 = new int[6];
		rect124[0] = 178;
		rect124[2] = 22;
		rect124[3] = 29;
		seq123[0] = rect124;
		group122[0] = seq123;
		int[][] seq125 = new int[2][];
		int[] rect126 = new int[6];
		rect126[0] = 178;
		rect126[2] = 22;
		rect126[3] = 29;
		seq125[0] = rect126;
		int[] rect127 = new int[6];
		rect127[0] = 156;
		rect127[2] = 22;
		rect127[3] = 29;
		rect127[5] = 1;
		seq125[1] = rect127;
		group122[1] = seq125;
		int[][] seq128 = new int[3][];
		int[] rect129 = new int[6];
		rect129[0] = 170;
		rect129[1] = 29;
		rect129[2] = 30;
		rect129[3] = 29;
		seq128[0] = rect129;
		seq128[1] = (new int[]{
			142, 29, 28, 29, 1, -2
		});
		int[] rect130 = new int[6];
		rect130[0] = 105;
		rect130[1] = 29;
		rect130[2] = 37;
		rect130[3] = 35;
		rect130[4] = 8;
		seq128[2] = rect130;
		group122[2] = seq128;
		int[][] seq131 = new int[3][];
		int[] rect132 = new int[6];
		rect132[0] = 178;
		rect132[1] = 128;
		rect132[2] = 22;
		rect132[3] = 31;
		seq131[0] = rect132;
		int[] rect133 = new int[6];
		rect133[0] = 156;
		rect133[1] = 128;
		rect133[2] = 22;
		rect133[3] = 29;
		rect133[5] = -1;
		seq131[1] = rect133;
		int[] rect134 = new int[6];
		rect134[0] = 129;
		rect134[1] = 125;
		rect134[2] = 27;
		rect134[3] = 34;
		seq131[2] = rect134;
		group122[3] = seq131;
		int[][] seq135 = new int[4][];
		int[] rect136 = new int[6];
		rect136[0] = 159;
		rect136[1] = 96;
		rect136[2] = 41;
		rect136[3] = 32;
		seq135[0] = rect136;
		seq135[1] = (new int[]{
			124, 94, 35, 31, -9, -3
		});
		int[] rect137 = new int[6];
		rect137[0] = 82;
		rect137[1] = 94;
		rect137[2] = 42;
		rect137[3] = 30;
		rect137[4] = 8;
		seq135[2] = rect137;
		int[] rect138 = new int[6];
		rect138[0] = 82;
		rect138[1] = 94;
		rect138[2] = 42;
		rect138[3] = 30;
		rect138[4] = 8;
		seq135[3] = rect138;
		group122[4] = seq135;
		int[][] seq139 = new int[4][];
		int[] rect140 = new int[6];
		rect140[0] = 82;
		rect140[1] = 94;
		rect140[2] = 42;
		rect140[3] = 30;
		rect140[4] = 8;
		seq139[0] = rect140;
		int[] rect141 = new int[6];
		rect141[0] = 82;
		rect141[1] = 94;
		rect141[2] = 42;
		rect141[3] = 30;
		rect141[4] = 8;
		seq139[1] = rect141;
		seq139[2] = (new int[]{
			124, 94, 35, 31, -9, -3
		});
		int[] rect142 = new int[6];
		rect142[0] = 159;
		rect142[1] = 96;
		rect142[2] = 41;
		rect142[3] = 32;
		seq139[3] = rect142;
		group122[5] = seq139;
		int[][] seq143 = new int[3][];
		int[] rect144 = new int[6];
		rect144[0] = 169;
		rect144[1] = 58;
		rect144[2] = 31;
		rect144[3] = 38;
		seq143[0] = rect144;
		seq143[1] = (new int[]{
			139, 64, 30, 29, 4, -2
		});
		int[] rect145 = new int[6];
		rect145[0] = 97;
		rect145[1] = 64;
		rect145[2] = 42;
		rect145[3] = 30;
		rect145[4] = 11;
		seq143[2] = rect145;
		group122[6] = seq143;
		int[][] seq146 = new int[2][];
		int[] rect147 = new int[6];
		rect147[0] = 121;
		rect147[1] = 159;
		rect147[2] = 22;
		rect147[3] = 29;
		seq146[0] = rect147;
		int[] rect148 = new int[6];
		rect148[0] = 99;
		rect148[1] = 159;
		rect148[2] = 22;
		rect148[3] = 29;
		seq146[1] = rect148;
		group122[7] = seq146;
		int[][] seq149 = new int[2][];
		int[] rect150 = new int[6];
		rect150[0] = 178;
		rect150[2] = 22;
		rect150[3] = 29;
		seq149[0] = rect150;
		int[] rect151 = new int[6];
		rect151[0] = 178;
		rect151[2] = 22;
		rect151[3] = 29;
		rect151[4] = 1;
		seq149[1] = rect151;
		group122[8] = seq149;
		int[][] seq152 = new int[2][];
		int[] rect153 = new int[6];
		rect153[1] = 149;
		rect153[2] = 45;
		rect153[3] = 31;
		seq152[0] = rect153;
		int[] rect154 = new int[6];
		rect154[1] = 149;
		rect154[2] = 45;
		rect154[3] = 31;
		rect154[5] = 1;
		seq152[1] = rect154;
		group122[9] = seq152;
		// boyFrames is built the same way, with idle frames 19 or 20 pixels wide where girlFrames
		// has 21 or 22. Within this class only drawBoy reads it.
		int[][][][] boyTable = new int[10][][][];
		int[][][] group156 = new int[4][][];
		int[][] seq157 = new int[1][];
		int[] rect158 = new int[6];
		rect158[2] = 19;
		rect158[3] = 29;
		seq157[0] = rect158;
		group156[0] = seq157;
		int[][] seq159 = new int[1][];
		int[] rect160 = new int[6];
		rect160[0] = 38;
		rect160[2] = 19;
		rect160[3] = 29;
		seq159[0] = rect160;
		group156[1] = seq159;
		int[][] seq161 = new int[1][];
		int[] rect162 = new int[6];
		rect162[0] = 76;
		rect162[2] = 20;
		rect162[3] = 29;
		seq161[0] = rect162;
		group156[2] = seq161;
		int[][] seq163 = new int[1][];
		int[] rect164 = new int[6];
		rect164[0] = 242;
		rect164[2] = 20;
		rect164[3] = 29;
		seq163[0] = rect164;
		group156[3] = seq163;
		boyTable[0] = group156;
		int[][][] group165 = new int[4][][];
		int[][] seq166 = new int[2][];
		int[] rect167 = new int[6];
		rect167[2] = 19;
		rect167[3] = 29;
		seq166[0] = rect167;
		int[] rect168 = new int[6];
		rect168[0] = 19;
		rect168[2] = 19;
		rect168[3] = 29;
		rect168[5] = 1;
		seq166[1] = rect168;
		group165[0] = seq166;
		int[][] seq169 = new int[2][];
		int[] rect170 = new int[6];
		rect170[0] = 38;
		rect170[2] = 19;
		rect170[3] = 29;
		seq169[0] = rect170;
		int[] rect171 = new int[6];
		rect171[0] = 57;
		rect171[2] = 19;
		rect171[3] = 29;
		rect171[5] = 1;
		seq169[1] = rect171;
		group165[1] = seq169;
		int[][] seq172 = new int[2][];
		int[] rect173 = new int[6];
		rect173[0] = 76;
		rect173[2] = 20;
		rect173[3] = 29;
		seq172[0] = rect173;
		int[] rect174 = new int[6];
		rect174[0] = 96;
		rect174[2] = 20;
		rect174[3] = 29;
		rect174[5] = 1;
		seq172[1] = rect174;
		group165[2] = seq172;
		int[][] seq175 = new int[2][];
		int[] rect176 = new int[6];
		rect176[0] = 242;
		rect176[2] = 20;
		rect176[3] = 29;
		seq175[0] = rect176;
		int[] rect177 = new int[6];
		rect177[0] = 216;
		rect177[1] = 136;
		rect177[2] = 20;
		rect177[3] = 29;
		rect177[5] = 1;
		seq175[1] = rect177;
		group165[3] = seq175;
		boyTable[1] = group165;
		int[][][] group178 = new int[4][][];
		int[][] seq179 = new int[3][];
		int[] rect180 = new int[6];
		rect180[0] = 190;
		rect180[2] = 24;
		rect180[3] = 29;
		rect180[5] = -1;
		seq179[0] = rect180;
		int[] rect181 = new int[6];
		rect181[0] = 214;
		rect181[2] = 28;
		rect181[3] = 29;
		rect181[5] = -2;
		seq179[1] = rect181;
		seq179[2] = (new int[]{
			107, 185, 29, 29, -8, -1
		});
		group178[0] = seq179;
		int[][] seq182 = new int[3][];
		int[] rect183 = new int[6];
		rect183[0] = 116;
		rect183[2] = 23;
		rect183[3] = 29;
		rect183[4] = -4;
		seq182[0] = rect183;
		int[] rect184 = new int[6];
		rect184[0] = 139;
		rect184[2] = 25;
		rect184[3] = 29;
		rect184[4] = -6;
		rect184[5] = -2;
		seq182[1] = rect184;
		int[] rect185 = new int[6];
		rect185[0] = 164;
		rect185[2] = 26;
		rect185[3] = 39;
		rect185[4] = -2;
		seq182[2] = rect185;
		group178[1] = seq182;
		int[][] seq186 = new int[3][];
		int[] rect187 = new int[6];
		rect187[1] = 29;
		rect187[2] = 30;
		rect187[3] = 30;
		seq186[0] = rect187;
		seq186[1] = (new int[]{
			30, 29, 28, 29, -3, -2
		});
		int[] rect188 = new int[6];
		rect188[0] = 58;
		rect188[1] = 29;
		rect188[2] = 37;
		rect188[3] = 35;
		rect188[4] = -16;
		seq186[2] = rect188;
		group178[2] = seq186;
		int[][] seq189 = new int[3][];
		int[] rect190 = new int[6];
		rect190[0] = 116;
		rect190[1] = 127;
		rect190[2] = 30;
		rect190[3] = 29;
		rect190[4] = -7;
		seq189[0] = rect190;
		seq189[1] = (new int[]{
			188, 136, 28, 29, -8, -2
		});
		int[] rect191 = new int[6];
		rect191[1] = 184;
		rect191[2] = 37;
		rect191[3] = 35;
		rect191[4] = 1;
		seq189[2] = rect191;
		group178[3] = seq189;
		boyTable[2] = group178;
		int[][][] group192 = new int[4][][];
		int[][] seq193 = new int[3][];
		int[] rect194 = new int[6];
		rect194[0] = 95;
		rect194[1] = 29;
		rect194[2] = 23;
		rect194[3] = 29;
		seq193[0] = rect194;
		int[] rect195 = new int[6];
		rect195[0] = 118;
		rect195[1] = 29;
		rect195[2] = 25;
		rect195[3] = 29;
		rect195[5] = -1;
		seq193[1] = rect195;
		int[] rect196 = new int[6];
		rect196[0] = 143;
		rect196[1] = 39;
		rect196[2] = 33;
		rect196[3] = 31;
		rect196[5] = -1;
		seq193[2] = rect196;
		group192[0] = seq193;
		int[][] seq197 = new int[3][];
		int[] rect198 = new int[6];
		rect198[0] = 176;
		rect198[1] = 39;
		rect198[2] = 22;
		rect198[3] = 29;
		seq197[0] = rect198;
		seq197[1] = (new int[]{
			198, 30, 19, 29, -2, -2
		});
		int[] rect199 = new int[6];
		rect199[0] = 217;
		rect199[1] = 30;
		rect199[2] = 23;
		rect199[3] = 32;
		rect199[4] = -1;
		seq197[2] = rect199;
		group192[1] = seq197;
		int[][] seq200 = new int[3][];
		int[] rect201 = new int[6];
		rect201[0] = 240;
		rect201[1] = 29;
		rect201[2] = 20;
		rect201[3] = 31;
		seq200[0] = rect201;
		int[] rect202 = new int[6];
		rect202[0] = 171;
		rect202[1] = 107;
		rect202[2] = 20;
		rect202[3] = 29;
		rect202[5] = -1;
		seq200[1] = rect202;
		int[] rect203 = new int[6];
		rect203[1] = 58;
		rect203[2] = 27;
		rect203[3] = 34;
		rect203[4] = -5;
		seq200[2] = rect203;
		group192[2] = seq200;
		int[][] seq204 = new int[3][];
		int[] rect205 = new int[6];
		rect205[0] = 136;
		rect205[1] = 185;
		rect205[2] = 20;
		rect205[3] = 31;
		seq204[0] = rect205;
		int[] rect206 = new int[6];
		rect206[0] = 234;
		rect206[1] = 170;
		rect206[2] = 20;
		rect206[3] = 29;
		rect206[5] = -1;
		seq204[1] = rect206;
		int[] rect207 = new int[6];
		rect207[0] = 236;
		rect207[1] = 136;
		rect207[2] = 27;
		rect207[3] = 34;
		seq204[2] = rect207;
		group192[3] = seq204;
		boyTable[3] = group192;
		int[][][] group208 = new int[4][][];
		int[][] seq209 = new int[4][];
		int[] rect210 = new int[6];
		rect210[0] = 117;
		rect210[1] = 95;
		rect210[2] = 30;
		rect210[3] = 32;
		seq209[0] = rect210;
		seq209[1] = (new int[]{
			191, 107, 31, 29, 2, -2
		});
		seq209[2] = (new int[]{
			147, 98, 24, 40, -3, -5
		});
		seq209[3] = (new int[]{
			147, 98, 24, 40, -3, -5
		});
		group208[0] = seq209;
		int[][] seq211 = new int[4][];
		int[] rect212 = new int[6];
		rect212[0] = 156;
		rect212[1] = 170;
		rect212[2] = 28;
		rect212[3] = 34;
		seq211[0] = rect212;
		seq211[1] = (new int[]{
			184, 170, 29, 31, -2, -2
		});
		int[] rect213 = new int[6];
		rect213[0] = 213;
		rect213[1] = 165;
		rect213[2] = 21;
		rect213[3] = 40;
		rect213[4] = 7;
		seq211[2] = rect213;
		int[] rect214 = new int[6];
		rect214[0] = 213;
		rect214[1] = 165;
		rect214[2] = 21;
		rect214[3] = 40;
		rect214[4] = 7;
		seq211[3] = rect214;
		group208[1] = seq211;
		int[][] seq215 = new int[4][];
		int[] rect216 = new int[6];
		rect216[1] = 92;
		rect216[2] = 41;
		rect216[3] = 32;
		seq215[0] = rect216;
		seq215[1] = (new int[]{
			41, 93, 34, 31, 5, -3
		});
		int[] rect217 = new int[6];
		rect217[0] = 75;
		rect217[1] = 87;
		rect217[2] = 42;
		rect217[3] = 30;
		rect217[4] = -14;
		seq215[2] = rect217;
		int[] rect218 = new int[6];
		rect218[0] = 75;
		rect218[1] = 87;
		rect218[2] = 42;
		rect218[3] = 30;
		rect218[4] = -14;
		seq215[3] = rect218;
		group208[2] = seq215;
		int[][] seq219 = new int[4][];
		int[] rect220 = new int[6];
		rect220[0] = 146;
		rect220[1] = 138;
		rect220[2] = 41;
		rect220[3] = 32;
		seq219[0] = rect220;
		int[] rect221 = new int[6];
		rect221[1] = 153;
		rect221[2] = 34;
		rect221[3] = 31;
		rect221[4] = -9;
		rect221[5] = -3;
		seq219[1] = rect221;
		int[] rect222 = new int[6];
		rect222[0] = 34;
		rect222[1] = 153;
		rect222[2] = 42;
		rect222[3] = 30;
		rect222[4] = 8;
		seq219[2] = rect222;
		int[] rect223 = new int[6];
		rect223[0] = 34;
		rect223[1] = 153;
		rect223[2] = 42;
		rect223[3] = 30;
		rect223[4] = 8;
		seq219[3] = rect223;
		group208[3] = seq219;
		boyTable[4] = group208;
		int[][][] group224 = new int[4][][];
		int[][] seq225 = new int[4][];
		seq225[0] = (new int[]{
			147, 98, 24, 40, -3, -5
		});
		seq225[1] = (new int[]{
			147, 98, 24, 40, -3, -5
		});
		seq225[2] = (new int[]{
			191, 107, 31, 29, 2, -2
		});
		int[] rect226 = new int[6];
		rect226[0] = 117;
		rect226[1] = 95;
		rect226[2] = 30;
		rect226[3] = 32;
		seq225[3] = rect226;
		group224[0] = seq225;
		int[][] seq227 = new int[4][];
		int[] rect228 = new int[6];
		rect228[0] = 213;
		rect228[1] = 165;
		rect228[2] = 21;
		rect228[3] = 40;
		rect228[4] = 7;
		seq227[0] = rect228;
		int[] rect229 = new int[6];
		rect229[0] = 213;
		rect229[1] = 165;
		rect229[2] = 21;
		rect229[3] = 40;
		rect229[4] = 7;
		seq227[1] = rect229;
		seq227[2] = (new int[]{
			184, 170, 29, 31, -2, -2
		});
		int[] rect230 = new int[6];
		rect230[0] = 156;
		rect230[1] = 170;
		rect230[2] = 28;
		rect230[3] = 34;
		seq227[3] = rect230;
		group224[1] = seq227;
		int[][] seq231 = new int[4][];
		int[] rect232 = new int[6];
		rect232[0] = 75;
		rect232[1] = 87;
		rect232[2] = 42;
		rect232[3] = 30;
		rect232[4] = -14;
		seq231[0] = rect232;
		int[] rect233 = new int[6];
		rect233[0] = 75;
		rect233[1] = 87;
		rect233[2] = 42;
		rect233[3] = 30;
		rect233[4] = -14;
		seq231[1] = rect233;
		seq231[2] = (new int[]{
			41, 93, 34, 31, 5, -3
		});
		int[] rect234 = new int[6];
		rect234[1] = 92;
		rect234[2] = 41;
		rect234[3] = 32;
		seq231[3] = rect234;
		group224[2] = seq231;
		int[][] seq235 = new int[4][];
		int[] rect236 = new int[6];
		rect236[0] = 34;
		rect236[1] = 153;
		rect236[2] = 42;
		rect236[3] = 30;
		rect236[4] = 8;
		seq235[0] = rect236;
		int[] rect237 = new int[6];
		rect237[0] = 34;
		rect237[1] = 153;
		rect237[2] = 42;
		rect237[3] = 30;
		rect237[4] = 8;
		seq235[1] = rect237;
		int[] rect238 = new int[6];
		rect238[1] = 153;
		rect238[2] = 34;
		rect238[3] = 31;
		rect238[4] = -9;
		rect238[5] = -3;
		seq235[2] = rect238;
		int[] rect239 = new int[6];
		rect239[0] = 146;
		rect239[1] = 138;
		rect239[2] = 41;
		rect239[3] = 32;
		seq235[3] = rect239;
		group224[3] = seq235;
		boyTable[5] = group224;
		int[][][] group240 = new int[4][][];
		int[][] seq241 = new int[3][];
		int[] rect242 = new int[6];
		rect242[0] = 27;
		rect242[1] = 58;
		rect242[2] = 27;
		rect242[3] = 32;
		seq241[0] = rect242;
		int[] rect243 = new int[6];
		rect243[0] = 54;
		rect243[1] = 64;
		rect243[2] = 31;
		rect243[3] = 29;
		rect243[5] = -4;
		seq241[1] = rect243;
		seq241[2] = (new int[]{
			85, 58, 34, 29, -8, -1
		});
		group240[0] = seq241;
		// This facing 1 sequence is written as one literal. Each row still has six fields, with
		// offsets such as (-12, -4).
		group240[1] = (new int[][]{
			{
				118, 63, 26, 32, -5, -2
			}, {
				144, 69, 30, 29, -12, -4
			}, {
				174, 68, 27, 39, -3, -2
			}
		});
		int[][] seq244 = new int[3][];
		int[] rect245 = new int[6];
		rect245[0] = 201;
		rect245[1] = 61;
		rect245[2] = 30;
		rect245[3] = 38;
		seq244[0] = rect245;
		seq244[1] = (new int[]{
			231, 61, 30, 29, -2, -2
		});
		int[] rect246 = new int[6];
		rect246[0] = 222;
		rect246[1] = 99;
		rect246[2] = 40;
		rect246[3] = 30;
		rect246[4] = -19;
		seq244[2] = rect246;
		group240[2] = seq244;
		int[][] seq247 = new int[3][];
		int[] rect248 = new int[6];
		rect248[0] = 37;
		rect248[1] = 184;
		rect248[2] = 30;
		rect248[3] = 38;
		rect248[4] = -10;
		seq247[0] = rect248;
		seq247[1] = (new int[]{
			116, 156, 30, 29, -14, -2
		});
		int[] rect249 = new int[6];
		rect249[0] = 67;
		rect249[1] = 184;
		rect249[2] = 40;
		rect249[3] = 30;
		rect249[4] = 3;
		seq247[2] = rect249;
		group240[3] = seq247;
		boyTable[6] = group240;
		int[][][] group250 = new int[4][][];
		int[][] seq251 = new int[2][];
		int[] rect252 = new int[6];
		rect252[0] = 38;
		rect252[1] = 124;
		rect252[2] = 19;
		rect252[3] = 29;
		seq251[0] = rect252;
		int[] rect253 = new int[6];
		rect253[0] = 57;
		rect253[1] = 124;
		rect253[2] = 19;
		rect253[3] = 29;
		seq251[1] = rect253;
		group250[0] = seq251;
		int[][] seq254 = new int[2][];
		int[] rect255 = new int[6];
		rect255[1] = 124;
		rect255[2] = 19;
		rect255[3] = 29;
		seq254[0] = rect255;
		int[] rect256 = new int[6];
		rect256[0] = 19;
		rect256[1] = 124;
		rect256[2] = 19;
		rect256[3] = 29;
		seq254[1] = rect256;
		group250[1] = seq254;
		int[][] seq257 = new int[2][];
		int[] rect258 = new int[6];
		rect258[0] = 76;
		rect258[1] = 117;
		rect258[2] = 20;
		rect258[3] = 29;
		seq257[0] = rect258;
		int[] rect259 = new int[6];
		rect259[0] = 96;
		rect259[1] = 117;
		rect259[2] = 20;
		rect259[3] = 29;
		seq257[1] = rect259;
		group250[2] = seq257;
		int[][] seq260 = new int[2][];
		int[] rect261 = new int[6];
		rect261[0] = 76;
		rect261[1] = 146;
		rect261[2] = 20;
		rect261[3] = 29;
		seq260[0] = rect261;
		int[] rect262 = new int[6];
		rect262[0] = 96;
		rect262[1] = 146;
		rect262[2] = 20;
		rect262[3] = 29;
		seq260[1] = rect262;
		group250[3] = seq260;
		boyTable[7] = group250;
		int[][][] group263 = new int[4][][];
		int[][] seq264 = new int[2][];
		int[] rect265 = new int[6];
		rect265[2] = 19;
		rect265[3] = 29;
		seq264[0] = rect265;
		int[] rect266 = new int[6];
		rect266[2] = 19;
		rect266[3] = 29;
		rect266[4] = 1;
		seq264[1] = rect266;
		group263[0] = seq264;
		int[][] seq267 = new int[2][];
		int[] rect268 = new int[6];
		rect268[0] = 38;
		rect268[2] = 19;
		rect268[3] = 29;
		seq267[0] = rect268;
		int[] rect269 = new int[6];
		rect269[0] = 38;
		rect269[2] = 19;
		rect269[3] = 29;
		rect269[4] = 1;
		seq267[1] = rect269;
		group263[1] = seq267;
		int[][] seq270 = new int[2][];
		int[] rect271 = new int[6];
		rect271[0] = 76;
		rect271[2] = 20;
		rect271[3] = 29;
		seq270[0] = rect271;
		int[] rect272 = new int[6];
		rect272[0] = 76;
		rect272[2] = 20;
		rect272[3] = 29;
		rect272[4] = 1;
		seq270[1] = rect272;
		group263[2] = seq270;
		int[][] seq273 = new int[2][];
		int[] rect274 = new int[6];
		rect274[0] = 242;
		rect274[2] = 20;
		rect274[3] = 29;
		seq273[0] = rect274;
		int[] rect275 = new int[6];
		rect275[0] = 242;
		rect275[2] = 20;
		rect275[3] = 29;
		rect275[4] = 1;
		seq273[1] = rect275;
		group263[3] = seq273;
		boyTable[8] = group263;
		// boyFrames gets the same empty state 9 entry as girlFrames.
		boyTable[9] = (new int[][][]{
			new int[0][], new int[0][], new int[0][], new int[0][]
		});
		boyFrames = boyTable;
		// This table becomes rightFacingFrames, indexed [stageState][animFrame].
		int[][][] group276 = new int[10][][];
		// The state 0 row gives width 20. An idle player facing 3 therefore gets width 20 from
		// here, while centerX and height still come from girlFrames[0][3], which is 22 wide,
		// giving centerX = posX + 11.
		int[][] seq277 = new int[1][];
		int[] rect278 = new int[6];
		rect278[0] = 136;
		rect278[2] = 20;
		rect278[3] = 29;
		seq277[0] = rect278;
		group276[0] = seq277;
		int[][] seq279 = new int[2][];
		int[] rect280 = new int[6];
		rect280[0] = 136;
		rect280[2] = 20;
		rect280[3] = 29;
		seq279[0] = rect280;
		int[] rect281 = new int[6];
		rect281[0] = 116;
		rect281[2] = 20;
		rect281[3] = 29;
		rect281[5] = 1;
		seq279[1] = rect281;
		group276[1] = seq279;
		int[][] seq282 = new int[3][];
		int[] rect283 = new int[6];
		rect283[0] = 58;
		rect283[2] = 30;
		rect283[3] = 30;
		seq282[0] = rect283;
		int[] rect284 = new int[6];
		rect284[0] = 88;
		rect284[2] = 28;
		rect284[3] = 29;
		rect284[4] = 1;
		rect284[5] = -2;
		seq282[1] = rect284;
		int[] rect285 = new int[6];
		rect285[0] = 21;
		rect285[2] = 37;
		rect285[3] = 35;
		rect285[4] = 8;
		seq282[2] = rect285;
		group276[2] = seq282;
		int[][] seq286 = new int[3][];
		int[] rect287 = new int[6];
		rect287[0] = 108;
		rect287[1] = 125;
		rect287[2] = 20;
		rect287[3] = 31;
		seq286[0] = rect287;
		int[] rect288 = new int[6];
		rect288[0] = 89;
		rect288[1] = 125;
		rect288[2] = 20;
		rect288[3] = 29;
		rect288[5] = -1;
		seq286[1] = rect288;
		int[] rect289 = new int[6];
		rect289[0] = 62;
		rect289[1] = 125;
		rect289[2] = 27;
		rect289[3] = 34;
		seq286[2] = rect289;
		group276[3] = seq286;
		int[][] seq290 = new int[4][];
		int[] rect291 = new int[6];
		rect291[0] = 42;
		rect291[1] = 67;
		rect291[2] = 41;
		rect291[3] = 32;
		seq290[0] = rect291;
		seq290[1] = (new int[]{
			8, 67, 34, 31, -9, -3
		});
		int[] rect292 = new int[6];
		rect292[1] = 99;
		rect292[2] = 42;
		rect292[3] = 30;
		rect292[4] = 8;
		seq290[2] = rect292;
		int[] rect293 = new int[6];
		rect293[1] = 99;
		rect293[2] = 42;
		rect293[3] = 30;
		rect293[4] = 8;
		seq290[3] = rect293;
		group276[4] = seq290;
		int[][] seq294 = new int[4][];
		int[] rect295 = new int[6];
		rect295[1] = 99;
		rect295[2] = 42;
		rect295[3] = 30;
		rect295[4] = 8;
		seq294[0] = rect295;
		int[] rect296 = new int[6];
		rect296[1] = 99;
		rect296[2] = 42;
		rect296[3] = 30;
		rect296[4] = 8;
		seq294[1] = rect296;
		seq294[2] = (new int[]{
			8, 67, 34, 31, -9, -3
		});
		int[] rect297 = new int[6];
		rect297[0] = 42;
		rect297[1] = 67;
		rect297[2] = 41;
		rect297[3] = 32;
		seq294[3] = rect297;
		group276[5] = seq294;
		int[][] seq298 = new int[3][];
		int[] rect299 = new int[6];
		rect299[0] = 70;
		rect299[1] = 29;
		rect299[2] = 30;
		rect299[3] = 38;
		seq298[0] = rect299;
		seq298[1] = (new int[]{
			40, 35, 30, 29, 4, -2
		});
		int[] rect300 = new int[6];
		rect300[1] = 34;
		rect300[2] = 40;
		rect300[3] = 30;
		rect300[4] = 11;
		seq298[2] = rect300;
		group276[6] = seq298;
		int[][] seq301 = new int[2][];
		int[] rect302 = new int[6];
		rect302[0] = 59;
		rect302[1] = 159;
		rect302[2] = 20;
		rect302[3] = 29;
		seq301[0] = rect302;
		int[] rect303 = new int[6];
		rect303[0] = 79;
		rect303[1] = 159;
		rect303[2] = 20;
		rect303[3] = 29;
		seq301[1] = rect303;
		group276[7] = seq301;
		int[][] seq304 = new int[2][];
		int[] rect305 = new int[6];
		rect305[0] = 136;
		rect305[2] = 20;
		rect305[3] = 29;
		seq304[0] = rect305;
		int[] rect306 = new int[6];
		rect306[0] = 136;
		rect306[2] = 20;
		rect306[3] = 29;
		rect306[4] = 1;
		seq304[1] = rect306;
		group276[8] = seq304;
		int[][] seq307 = new int[2][];
		int[] rect308 = new int[6];
		rect308[1] = 149;
		rect308[2] = 44;
		rect308[3] = 31;
		seq307[0] = rect308;
		int[] rect309 = new int[6];
		rect309[1] = 149;
		rect309[2] = 44;
		rect309[3] = 31;
		rect309[5] = 1;
		seq307[1] = rect309;
		// Unlike girlFrames, state 9 here has two rows. updateFrame returns before any state 9
		// lookup.
		group276[9] = seq307;
		rightFacingFrames = group276;
		// Six stages. Index 0 is empty because the draw paths skip the overlay when stage is 0,
		// and stages 1 to 5 each give two frames per facing. Two frames are enough because the
		// overlay is drawn only in states 0, 1 and 8, where animFrame stays 0 or 1.
		int[][][][] overlayTable = new int[6][][][];
		overlayTable[0] = new int[0][][];
		// Stage 1 rows carry field 5 offsets from 15 to 23, so these regions are drawn that far
		// below posY.
		int[][][] group311 = new int[4][][];
		group311[0] = (new int[][]{
			{
				66, 77, 13, 14, 10, 15
			}, {
				66, 77, 13, 14, 10, 17
			}
		});
		group311[1] = (new int[][]{
			{
				79, 77, 13, 15, -4, 16
			}, {
				79, 77, 13, 15, -4, 17
			}
		});
		int[][] seq312 = new int[2][];
		int[] rect313 = new int[6];
		rect313[0] = 51;
		rect313[1] = 18;
		rect313[2] = 21;
		rect313[3] = 10;
		rect313[5] = 21;
		seq312[0] = rect313;
		seq312[1] = (new int[]{
			51, 18, 21, 10, 2, 23
		});
		group311[2] = seq312;
		group311[3] = (new int[][]{
			{
				92, 82, 21, 10, 1, 21
			}, {
				92, 82, 21, 10, -1, 22
			}
		});
		overlayTable[1] = group311;
		int[][][] group314 = new int[4][][];
		group314[0] = (new int[][]{
			{
				41, 18, 10, 12, 15, 15
			}, {
				41, 18, 10, 12, 15, 16
			}
		});
		group314[1] = (new int[][]{
			{
				11, 22, 17, 15, 2, 15
			}, {
				11, 22, 17, 15, 2, 14
			}
		});
		group314[2] = (new int[][]{
			{
				28, 22, 13, 13, 2, 15
			}, {
				28, 22, 13, 13, 2, 16
			}
		});
		int[][] seq315 = new int[2][];
		int[] rect316 = new int[6];
		rect316[0] = 118;
		rect316[2] = 13;
		rect316[3] = 13;
		rect316[4] = 3;
		rect316[5] = 15;
		seq315[0] = rect316;
		int[] rect317 = new int[6];
		rect317[0] = 118;
		rect317[2] = 13;
		rect317[3] = 13;
		rect317[4] = 3;
		rect317[5] = 16;
		seq315[1] = rect317;
		group314[3] = seq315;
		overlayTable[2] = group314;
		int[][][] group318 = new int[4][][];
		int[][] seq319 = new int[2][];
		int[] rect320 = new int[6];
		rect320[2] = 12;
		rect320[3] = 21;
		rect320[4] = 13;
		rect320[5] = 10;
		seq319[0] = rect320;
		int[] rect321 = new int[6];
		rect321[2] = 12;
		rect321[3] = 21;
		rect321[4] = 13;
		rect321[5] = 11;
		seq319[1] = rect321;
		group318[0] = seq319;
		int[][] seq322 = new int[2][];
		int[] rect323 = new int[6];
		rect323[1] = 22;
		rect323[2] = 12;
		rect323[3] = 19;
		rect323[4] = -2;
		rect323[5] = 15;
		seq322[0] = rect323;
		int[] rect324 = new int[6];
		rect324[1] = 22;
		rect324[2] = 12;
		rect324[3] = 19;
		rect324[4] = -2;
		rect324[5] = 16;
		seq322[1] = rect324;
		group318[1] = seq322;
		int[][] seq325 = new int[2][];
		int[] rect326 = new int[6];
		rect326[0] = 81;
		rect326[2] = 37;
		rect326[3] = 18;
		rect326[4] = -11;
		rect326[5] = 15;
		seq325[0] = rect326;
		int[] rect327 = new int[6];
		rect327[0] = 81;
		rect327[2] = 37;
		rect327[3] = 18;
		rect327[4] = -10;
		rect327[5] = 15;
		seq325[1] = rect327;
		group318[2] = seq325;
		group318[3] = (new int[][]{
			{
				97, 64, 37, 18, -5, 15
			}, {
				97, 64, 37, 18, -6, 15
			}
		});
		overlayTable[3] = group318;
		int[][][] group328 = new int[4][][];
		int[][] seq329 = new int[2][];
		int[] rect330 = new int[6];
		rect330[0] = 12;
		rect330[2] = 25;
		rect330[3] = 22;
		rect330[4] = -2;
		rect330[5] = 7;
		seq329[0] = rect330;
		int[] rect331 = new int[6];
		rect331[0] = 12;
		rect331[2] = 25;
		rect331[3] = 22;
		rect331[4] = -2;
		rect331[5] = 8;
		seq329[1] = rect331;
		group328[0] = seq329;
		int[][] seq332 = new int[2][];
		int[] rect333 = new int[6];
		rect333[0] = 63;
		rect333[2] = 18;
		rect333[3] = 18;
		rect333[4] = -4;
		rect333[5] = 16;
		seq332[0] = rect333;
		int[] rect334 = new int[6];
		rect334[0] = 63;
		rect334[2] = 18;
		rect334[3] = 18;
		rect334[4] = -4;
		rect334[5] = 17;
		seq332[1] = rect334;
		group328[1] = seq332;
		int[][] seq335 = new int[2][];
		int[] rect336 = new int[6];
		rect336[0] = 37;
		rect336[2] = 26;
		rect336[3] = 18;
		rect336[4] = -5;
		rect336[5] = 18;
		seq335[0] = rect336;
		int[] rect337 = new int[6];
		rect337[0] = 37;
		rect337[2] = 26;
		rect337[3] = 18;
		rect337[4] = -4;
		rect337[5] = 20;
		seq335[1] = rect337;
		group328[2] = seq335;
		int[][] seq338 = new int[2][];
		int[] rect339 = new int[6];
		rect339[0] = 104;
		rect339[1] = 46;
		rect339[2] = 26;
		rect339[3] = 18;
		rect339[5] = 18;
		seq338[0] = rect339;
		seq338[1] = (new int[]{
			104, 46, 26, 18, -3, 20
		});
		group328[3] = seq338;
		overlayTable[4] = group328;
		// Stage 5 rows are larger regions, from 33 by 45 to 44 by 31, drawn with no x offset;
		// facings 2 and 3 drop one pixel on their second frame.
		int[][][] group340 = new int[4][][];
		int[][] seq341 = new int[2][];
		int[] rect342 = new int[6];
		rect342[0] = 33;
		rect342[1] = 101;
		rect342[2] = 33;
		rect342[3] = 45;
		seq341[0] = rect342;
		int[] rect343 = new int[6];
		rect343[0] = 33;
		rect343[1] = 101;
		rect343[2] = 33;
		rect343[3] = 45;
		seq341[1] = rect343;
		group340[0] = seq341;
		int[][] seq344 = new int[2][];
		int[] rect345 = new int[6];
		rect345[1] = 111;
		rect345[2] = 33;
		rect345[3] = 43;
		seq344[0] = rect345;
		int[] rect346 = new int[6];
		rect346[1] = 111;
		rect346[2] = 33;
		rect346[3] = 43;
		seq344[1] = rect346;
		group340[1] = seq344;
		int[][] seq347 = new int[2][];
		int[] rect348 = new int[6];
		rect348[0] = 21;
		rect348[1] = 70;
		rect348[2] = 44;
		rect348[3] = 31;
		seq347[0] = rect348;
		int[] rect349 = new int[6];
		rect349[0] = 21;
		rect349[1] = 70;
		rect349[2] = 44;
		rect349[3] = 31;
		rect349[5] = 1;
		seq347[1] = rect349;
		group340[2] = seq347;
		int[][] seq350 = new int[2][];
		int[] rect351 = new int[6];
		rect351[0] = 66;
		rect351[1] = 121;
		rect351[2] = 44;
		rect351[3] = 31;
		seq350[0] = rect351;
		int[] rect352 = new int[6];
		rect352[0] = 66;
		rect352[1] = 121;
		rect352[2] = 44;
		rect352[3] = 31;
		rect352[5] = 1;
		seq350[1] = rect352;
		group340[3] = seq350;
		overlayTable[5] = group340;
		overlayFrames = overlayTable;
		// Indexed [stage][animFrame], with stage 0 empty as in overlayTable. The two stage 5 rows
		// differ only in field 5, which is 0 and then 1.
		int[][][] group353 = new int[6][][];
		group353[0] = new int[0][];
		int[][] seq354 = new int[2][];
		int[] rect355 = new int[6];
		rect355[2] = 21;
		rect355[3] = 10;
		rect355[4] = -1;
		rect355[5] = 21;
		seq354[0] = rect355;
		int[] rect356 = new int[6];
		rect356[2] = 21;
		rect356[3] = 10;
		rect356[4] = -3;
		rect356[5] = 22;
		seq354[1] = rect356;
		group353[1] = seq354;
		group353[2] = (new int[][]{
			{
				48, 147, 13, 13, 3, 15
			}, {
				48, 147, 13, 13, 3, 16
			}
		});
		group353[3] = (new int[][]{
			{
				25, 129, 37, 18, -5, 15
			}, {
				25, 129, 37, 18, -6, 15
			}
		});
		int[][] seq357 = new int[2][];
		int[] rect358 = new int[6];
		rect358[0] = 42;
		rect358[1] = 100;
		rect358[2] = 26;
		rect358[3] = 18;
		rect358[5] = 18;
		seq357[0] = rect358;
		seq357[1] = (new int[]{
			42, 100, 26, 18, -3, 20
		});
		group353[4] = seq357;
		int[][] seq359 = new int[2][];
		int[] rect360 = new int[6];
		rect360[0] = 1;
		rect360[1] = 149;
		rect360[2] = 44;
		rect360[3] = 30;
		seq359[0] = rect360;
		int[] rect361 = new int[6];
		rect361[0] = 1;
		rect361[1] = 149;
		rect361[2] = 44;
		rect361[3] = 30;
		rect361[5] = 1;
		seq359[1] = rect361;
		group353[5] = seq359;
		overlayBobFrames = group353;
		// Each of the four rows holds three bytes, and its middle entry equals the row index, for
		// example row 2 is {4, 2, 6}. firstMount[1] stays 0 from the zero-filled array.
		byte mountTable[][] = new byte[4][];
		byte firstMount[] = new byte[3];
		firstMount[0] = 4;
		firstMount[2] = 5;
		mountTable[0] = firstMount;
		mountTable[1] = (new byte[] {
			6, 1, 7
		});
		mountTable[2] = (new byte[] {
			4, 2, 6
		});
		mountTable[3] = (new byte[] {
			5, 3, 7
		});
		aimDirections = mountTable;
		this.gender = sex;
		// Sets the inherited Sprite field. The name field declared in this class is left null.
		super.name = "\u73a9\u5BB6";
		// posX is not set here, while posY starts at 60. updateFrame then derives centerX and
		// labelY from them, replacing the 450 and 350 initial values.
		posY = 60;
		updateFrame();
	}

	public final void reset()
	{
		// updateFrame runs before the stats change and uses the current state, facing and frame.
		// reset does not touch position, stageState or facing.
		updateFrame();
		//气,血状态恢复
		life = 100;
		maxLife = 100;
		coins = 2000;
		// stage is static, so resetting one Player2 also clears the overlay for every other
		// instance.
		stage = 0;
	}

	public final void moveUp()
	{
		// States 2 to 6 and 9 can leave animFrame at 2 or 3, which is past the 2 walking frames,
		// so it is rewound first.
		if(animFrame > 1)
		{
			animFrame = 0;
		}
		//可上下左右走动阶段
		if(stageState != 8)
		{
			// Walking always restarts in state 1, even in the middle of a furniture drag.
			stageState = 1;
			facing = 0;
			posY -= moveSpeed;
			// This flag starts a new puff in drawStepPuff. stepFrame is not reset, so an
			// unfinished puff continues from where it was.
			stepping = true;
			// advanceAnimation runs before updateFrame because it can change both animFrame and
			// stageState, for example ending the walk cycle by switching from frame 1 to state 0
			// frame 0, and updateFrame must read the final values.
			advanceAnimation();
			updateFrame();
		}
		// aimDirection is recorded even in state 8, when the player does not move.
		aimDirection = 0;
	}

	public final void moveDown()
	{
		if(animFrame > 1)
		{
			animFrame = 0;
		}
		if(stageState != 8)
		{
			stageState = 1;
			facing = 1;
			// Screen y grows downward, so with moveSpeed 4 a call takes posY from 60 to 64.
			posY += moveSpeed;
			stepping = true;
			// Starting from frameTick 0 and animFrame 0, the fourth consecutive move moves
			// animFrame to 1 and the eighth ends the cycle in state 0. The next move sets state 1
			// again.
			advanceAnimation();
			updateFrame();
		}
		aimDirection = 1;
	}

	public final void moveLeft()
	{
		if(animFrame > 1)
		{
			animFrame = 0;
		}
		if(stageState != 8)
		{
			stageState = 1;
			facing = 2;
			// posX falls by moveSpeed. No bounds check is made here.
			posX -= moveSpeed;
			stepping = true;
			advanceAnimation();
			updateFrame();
		}
		aimDirection = 2;
	}

	public final void moveRight()
	{
		if(animFrame > 1)
		{
			animFrame = 0;
		}
		if(stageState != 8)
		{
			stageState = 1;
			// Facing 3 makes updateFrame take the width from rightFacingFrames. For state 1 frame
			// 0 that gives 20, where facing 2 gives 22.
			facing = 3;
			posX += moveSpeed;
			stepping = true;
			advanceAnimation();
			updateFrame();
		}
		aimDirection = 3;
	}

	/**
	 * Push step: moves 2 pixels toward the facing direction and sets dragMoved, so
	 * advanceAnimation moves the state 7 frame once.
	 */
	public final void pushUp()
	{
		// State 7 has 2 frames, so a frame past 1 left by another state is rewound first.
		if(animFrame > 1)
		{
			animFrame = 0;
		}
		// Unlike the move methods, there is no state 8 check. A push therefore replaces state 8
		// with state 7, and exhaustedSteps keeps its count.
		stageState = 7;
		facing = 0;
		// The step is a fixed 2 pixels, independent of moveSpeed.
		posY -= 2;
		dragMoved = true;
		advanceAnimation();
		updateFrame();
	}

	public final void pushDown()
	{
		if(animFrame > 1)
		{
			animFrame = 0;
		}
		stageState = 7;
		facing = 1;
		// Facing and movement agree here: facing 1, and posY grows by 2.
		posY += 2;
		dragMoved = true;
		advanceAnimation();
		updateFrame();
	}

	public final void pushLeft()
	{
		if(animFrame > 1)
		{
			animFrame = 0;
		}
		stageState = 7;
		// Facing 2 with posX falling. pullRight sets the same facing but moves the other way.
		facing = 2;
		posX -= 2;
		dragMoved = true;
		advanceAnimation();
		updateFrame();
	}

	public final void pushRight()
	{
		if(animFrame > 1)
		{
			animFrame = 0;
		}
		stageState = 7;
		// With facing 3, the width comes from rightFacingFrames[7], which is 20 pixels for either
		// frame.
		facing = 3;
		posX += 2;
		dragMoved = true;
		advanceAnimation();
		updateFrame();
	}

	/**
	 * Pull step: moves 2 pixels up while facing down (1). The other pulls likewise move against the
	 * facing they set.
	 */
	public final void pullUp()
	{
		if(animFrame > 1)
		{
			animFrame = 0;
		}
		stageState = 7;
		facing = 1;
		posY -= 2;
		dragMoved = true;
		advanceAnimation();
		updateFrame();
	}

	public final void pullDown()
	{
		if(animFrame > 1)
		{
			animFrame = 0;
		}
		stageState = 7;
		// pullDown shows the same state 7 rows as pushUp, because both set facing 0. The two
		// differ only in the direction posY moves.
		facing = 0;
		posY += 2;
		dragMoved = true;
		advanceAnimation();
		updateFrame();
	}

	public final void pullLeft()
	{
		if(animFrame > 1)
		{
			animFrame = 0;
		}
		stageState = 7;
		// Facing 3 as in pushRight, but posX falls by 2.
		facing = 3;
		posX -= 2;
		dragMoved = true;
		advanceAnimation();
		updateFrame();
	}

	public final void pullRight()
	{
		if(animFrame > 1)
		{
			animFrame = 0;
		}
		stageState = 7;
		// Facing 2 as in pushLeft, but posX rises by 2.
		facing = 2;
		posX += 2;
		dragMoved = true;
		advanceAnimation();
		updateFrame();
	}

	/**
	 * Recomputes X, Y and width from the current frame. It is called after every change to
	 * position, facing, state or frame. State 9 is skipped because index 9 of girlFrames holds only
	 * empty sequences, so any frame lookup there would throw. These values always come from
	 * girlFrames, whichever sex is drawn.
	 */
	public final void updateFrame()
	{
		if(stageState == 9)
		{
			return;
		} else
		{
			// Integer division rounds down: posX 100 with a 21-wide frame gives centerX 100 + 10 =
			// 110.
			centerX = posX + girlFrames[stageState][facing][animFrame][2] / 2;
			width = girlFrames[stageState][facing][animFrame][2];
			// Facing 3 takes its width from rightFacingFrames, which has no facing index. For state
			// 1, frame 0 that width is 20.
			if(facing == 3)
			{
				width = rightFacingFrames[stageState][animFrame][2];
			}
			// height and labelY both use field 3, so labelY is the bottom edge of the frame. With
			// posY 60 and a 29-tall frame it is 89.
			height = girlFrames[stageState][facing][animFrame][3];
			labelY = posY + girlFrames[stageState][facing][animFrame][3];
			return;
		}
	}

	/**
	 * xPos and yPos are subtracted from every world position below, so they shift the whole
	 * drawing by a view offset.
	 */
	public final void draw(Graphics g, int xPos, int yPos)
	{
		// gender 0 selects drawBoy and any other value selects drawGirl, matching save and load,
		// where any non-zero gender uses the girl store.
		if(gender == 0)
		{
			drawBoy(g, xPos, yPos);
			return;
		} else
		{
			drawGirl(g, xPos, yPos);
			return;
		}
	}

	private void drawBoy(Graphics g, int xPos, int yPos)
	{
		if(stageState == 9)
		{
			// Each region is x, y, width and height in MainCanvas.eatingImage. Boy frames sit on
			// row 0 as three 19-wide columns, and animFrame 0 to 2 picks one; advanceAnimation
			// keeps state 9 below 3.
			byte regions[][] = {
				{
					0, 0, 19, 29
				}, {
					19, 0, 19, 29
				}, {
					38, 0, 19, 29
				}
			};
			// Anchor 0 is treated as top-left and transform 0 draws unrotated, so the region's
			// corner lands at posX, posY minus the view offset.
			g.drawRegion(MainCanvas.eatingImage, regions[animFrame][0], regions[animFrame][1], regions[animFrame][2], regions[animFrame][3], 0, posX - xPos, posY - yPos, 0);
			return;
		}
		if(stage != 5)
		{
			// Drawn before the body, so the body is painted over it. It sits 8 pixels left of
			// centerX and 4 pixels above the bottom edge labelY.
			g.drawRegion(MainCanvas.toolImage, 113, 82, 13, 8, 0, centerX - 8 - xPos, labelY - 4 - yPos, 0);
			// The boy body comes from boyFrames, indexed [stageState][facing][animFrame].
			// Source x, y, width and height are followed by an offset added to posX and posY.
			g.drawRegion(spriteSheet, boyFrames[stageState][facing][animFrame][0], boyFrames[stageState][facing][animFrame][1], boyFrames[stageState][facing][animFrame][2], boyFrames[stageState][facing][animFrame][3], 0, posX + boyFrames[stageState][facing][animFrame][4] - xPos, posY + boyFrames[stageState][facing][animFrame][5] - yPos, 0);
		}
		// The puff is drawn even when stage 5 hides the body, because drawStepPuff has its own
		// stage 5 branch.
		drawStepPuff(g, xPos, yPos);
		// The overlay is drawn after the body and the puff, so it sits on top of both.
		if((stageState == 0 || stageState == 1 || stageState == 8) && stage != 0)
		{
			g.drawRegion(MainCanvas.toolImage, overlayFrames[stage][facing][animFrame][0], overlayFrames[stage][facing][animFrame][1], overlayFrames[stage][facing][animFrame][2], overlayFrames[stage][facing][animFrame][3], 0, posX + overlayFrames[stage][facing][animFrame][4] - xPos, posY + overlayFrames[stage][facing][animFrame][5] - yPos, 0);
		}
		// Stage 5 draws a fixed spriteSheet region per facing where the body frame would be. The
		// offsets differ per facing, for example posX + 16 for facing 2.
		if(stage == 5)
		{
			switch(facing)
			{
			// A facing outside 0 to 3 draws nothing here.
			default:
				break;

			case 0: // '\0'
				g.drawRegion(spriteSheet, 0, 0, 20, 21, 0, posX + 8 - xPos, posY + 8 - yPos, 0);
				if(showHit)
				{
					// Transform 5 is the lcdui Sprite 90-degree rotation. The leaf is drawn 41
					// pixels above the frame's bottom edge.
					g.drawRegion(MainCanvas.leafImage, 0, 0, 13, 21, 5, centerX - 5 - xPos, labelY - 41 - yPos, 0);
					// effectStep is shared by all four facings, so turning during the effect
					// continues the same count.
					effectStep++;
					if(effectStep == 5)
					{
						showHit = false;
						effectStep = 1;
					}
				}
				break;

			case 1: // '\001'
				g.drawRegion(spriteSheet, 38, 0, 19, 20, 0, posX + 8 - xPos, posY + 2 - yPos, 0);
				if(showHit)
				{
					g.drawRegion(MainCanvas.leafImage, 0, 0, 13, 21, 5, centerX - 5 - xPos, labelY + 13 - yPos, 0);
					effectStep++;
					if(effectStep == 5)
					{
						showHit = false;
						effectStep = 1;
					}
				}
				break;

			case 2: // '\002'
				// The vertical bob comes from field 5 of overlayBobFrames[5][animFrame], which is 0
				// or 1.
				g.drawRegion(spriteSheet, 76, 0, 20, 21, 0, posX + 16 - xPos, (posY - 7) + overlayBobFrames[stage][animFrame][5] - yPos, 0);
				if(showHit)
				{
					// Transform 0 draws the leaf unrotated, 23 pixels left of centerX.
					g.drawRegion(MainCanvas.leafImage, 0, 0, 13, 21, 0, centerX - 23 - xPos, labelY - 24 - yPos, 0);
					effectStep++;
					if(effectStep == 5)
					{
						showHit = false;
						effectStep = 1;
					}
				}
				break;

			case 3: // '\003'
				g.drawRegion(spriteSheet, 242, 0, 20, 21, 0, posX + 8 - xPos, (posY - 7) + overlayBobFrames[stage][animFrame][5] - yPos, 0);
				if(showHit)
				{
					// Transform 2 is the lcdui Sprite horizontal mirror, drawn 33 pixels right of
					// centerX; it is the mirrored form of the facing 2 case.
					g.drawRegion(MainCanvas.leafImage, 0, 0, 13, 21, 2, centerX + 33 - xPos, labelY - 24 - yPos, 0);
					effectStep++;
					if(effectStep == 5)
					{
						showHit = false;
						effectStep = 1;
					}
				}
				break;

			}
		}
		// State 8 extras are drawn last, so they cover the body.
		if(stageState == 8)
		{
			// The bubble is skipped when MenuConfig.version is 4.
			if(MenuConfig.version != 4)
			{
				drawBubble(g);
			}
			// State 8 has only frames 0 and 1, and each case returns, so nothing is drawn after
			// them. The two regions differ by one row of height and are lifted 8 or 10 pixels
			// above posY.
			switch(animFrame)
			{
			case 0:
				g.drawRegion(MainCanvas.toolImage, 104, 19, 32, 15, 0, posX - 6 - xPos, posY - 8 - yPos, 0);
				return;

			case 1:
				g.drawRegion(MainCanvas.toolImage, 104, 32, 32, 14, 0, posX - 6 - xPos, posY - 10 - yPos, 0);
				return;
			}
		}
	}

	private void drawGirl(Graphics g, int xPos, int yPos)
	{
		if(stageState == 9)
		{
			// Girl regions are on the row below the boy's, at y 29, and are 21 pixels wide instead
			// of 19.
			int regions[][] = new int[3][];
			regions[0] = (new int[] {
				0, 29, 21, 29
			});
			regions[1] = (new int[] {
				21, 29, 21, 29
			});
			regions[2] = (new int[] {
				42, 29, 21, 29
			});
			g.drawRegion(MainCanvas.eatingImage, regions[animFrame][0], regions[animFrame][1], regions[animFrame][2], regions[animFrame][3], 0, posX - xPos, posY - yPos, 0);
			return;
		}
		// Needs fishingFloat to be non-null whenever stageState is 5 and showCatch is set. Frame 0
		// draws at the target's position. Frame 1 draws roughly halfway between the player and the
		// target, for example with posX 100 and fishingFloat.posX 60 the facing-2 piece sits at x = 60 +
		// 20 = 80. Frames 2 and 3 draw near the player.
		if(stageState == 5 && showCatch)
		{
			switch(facing)
			{
			default:
				break;

			case 0: // '\0'
				switch(animFrame)
				{
				default:
					break;

				case 0: // '\0'
					// Frame 0 stacks three pieces placed from fishingFloat's position alone, so
					// the player's own position has no effect on them.
					g.drawRegion(MainCanvas.toolImage, 69, 59, 28, 18, 0, fishingFloat.posX - 7 - xPos, fishingFloat.posY + 2 - yPos, 0);
					g.drawRegion(MainCanvas.toolImage, 0, 67, 15, 19, 0, fishingFloat.posX - 0 - xPos, fishingFloat.posY - 25 - yPos, 0);
					g.drawRegion(MainCanvas.toolImage, 0, 86, 21, 25, 0, fishingFloat.posX - 3 - xPos, fishingFloat.posY - 14 - yPos, 0);
					break;

				case 1: // '\001'
					// Facings 0 and 1 put the middle piece halfway in y. With posY 100 and
					// fishingFloat.posY 40, it lands at y = 40 + 30 = 70.
					g.drawRegion(MainCanvas.toolImage, 44, 38, 13, 32, 0, fishingFloat.posX - 7 - xPos, fishingFloat.posY + (posY - fishingFloat.posY) / 2 - yPos, 0);
					break;

				case 2: // '\002'
					g.drawRegion(MainCanvas.toolImage, 0, 67, 15, 19, 0, (posX + 22) - xPos, posY - 12 - yPos, 0);
					break;

				case 3: // '\003'
					g.drawRegion(MainCanvas.toolImage, 44, 38, 13, 32, 0, posX - 4 - xPos, posY + 7 - yPos, 0);
					break;
				}
				break;

			case 1: // '\001'
				switch(animFrame)
				{
				default:
					break;

				case 0: // '\0'
					g.drawRegion(MainCanvas.toolImage, 69, 59, 28, 18, 0, fishingFloat.posX - 7 - xPos, fishingFloat.posY + 2 - yPos, 0);
					g.drawRegion(MainCanvas.toolImage, 0, 67, 15, 19, 0, fishingFloat.posX - 0 - xPos, fishingFloat.posY - 25 - yPos, 0);
					g.drawRegion(MainCanvas.toolImage, 0, 86, 21, 25, 0, fishingFloat.posX - 3 - xPos, fishingFloat.posY - 14 - yPos, 0);
					break;

				case 1: // '\001'
					g.drawRegion(MainCanvas.toolImage, 44, 38, 13, 32, 0, fishingFloat.posX - 7 - xPos, fishingFloat.posY + (posY - fishingFloat.posY) / 2 - yPos, 0);
					break;

				case 2: // '\002'
					g.drawRegion(MainCanvas.toolImage, 0, 67, 15, 19, 0, (posX - xPos) - 8, posY + 3 - yPos, 0);
					break;

				case 3: // '\003'
					g.drawRegion(MainCanvas.toolImage, 44, 38, 13, 32, 0, posX - xPos, posY + 14 - yPos, 0);
					break;
				}
				break;

			case 2: // '\002'
				switch(animFrame)
				{
				default:
					break;

				case 0: // '\0'
					g.drawRegion(MainCanvas.toolImage, 69, 59, 28, 18, 0, fishingFloat.posX - 7 - xPos, fishingFloat.posY + 2 - yPos, 0);
					g.drawRegion(MainCanvas.toolImage, 0, 67, 15, 19, 0, fishingFloat.posX - 0 - xPos, fishingFloat.posY - 25 - yPos, 0);
					g.drawRegion(MainCanvas.toolImage, 0, 86, 21, 25, 0, fishingFloat.posX - 3 - xPos, fishingFloat.posY - 14 - yPos, 0);
					break;

				case 1: // '\001'
					g.drawRegion(MainCanvas.toolImage, 44, 38, 13, 32, 0, fishingFloat.posX + (posX - fishingFloat.posX) / 2 - xPos, posY + 5 - yPos, 0);
					break;

				case 2: // '\002'
					g.drawRegion(MainCanvas.toolImage, 0, 67, 15, 19, 0, posX - 3 - xPos, posY - 14 - yPos, 0);
					break;

				case 3: // '\003'
					g.drawRegion(MainCanvas.toolImage, 44, 38, 13, 32, 0, (posX + 13) - xPos, posY + 18 - yPos, 0);
					break;
				}
				break;

			case 3: // '\003'
				switch(animFrame)
				{
				default:
					break;

				case 0: // '\0'
					g.drawRegion(MainCanvas.toolImage, 69, 59, 28, 18, 0, fishingFloat.posX - 7 - xPos, fishingFloat.posY + 2 - yPos, 0);
					g.drawRegion(MainCanvas.toolImage, 0, 67, 15, 19, 0, fishingFloat.posX - 0 - xPos, fishingFloat.posY - 25 - yPos, 0);
					g.drawRegion(MainCanvas.toolImage, 0, 86, 21, 25, 0, fishingFloat.posX - 3 - xPos, fishingFloat.posY - 14 - yPos, 0);
					break;

				case 1: // '\001'
					// Facing 3 measures the half gap from posX. Because division rounds toward
					// zero, this can differ by one pixel from the facing 2 form: posX 100 and
					// fishingFloat.posX 61 give 81 here and 80 there.
					g.drawRegion(MainCanvas.toolImage, 44, 38, 13, 32, 0, posX + (fishingFloat.posX - posX) / 2 - xPos, posY + 5 - yPos, 0);
					break;

				case 2: // '\002'
					g.drawRegion(MainCanvas.toolImage, 0, 67, 15, 19, 0, posX + 20 - xPos, posY + 23 - yPos, 0);
					break;

				case 3: // '\003'
					g.drawRegion(MainCanvas.toolImage, 44, 38, 13, 32, 0, posX - 21 - xPos, posY + 5 - yPos, 0);
					break;
				}
				break;
			}
			// showCatch is cleared once frame 3 has been drawn, so the sequence plays once per
			// request.
			if(animFrame == 3)
			{
				showCatch = false;
			}
		}
		// State 4 adds a 15 by 15 piece only on frames 0 and 1; frames 2 and 3 get nothing extra.
		// Facings 1 and 3 use the same spot, posX - 8, posY + 29.
		if(stageState == 4)
		{
			switch(animFrame)
			{
			default:
				break;

			case 0: // '\0'
				switch(facing)
				{
				default:
					break;

				case 0: // '\0'
					g.drawRegion(MainCanvas.toolImage, 57, 29, 15, 15, 0, posX + 23 - xPos, posY + 28 - yPos, 0);
					break;

				case 1: // '\001'
					g.drawRegion(MainCanvas.toolImage, 57, 29, 15, 15, 0, posX - 8 - xPos, posY + 29 - yPos, 0);
					break;

				case 2: // '\002'
					g.drawRegion(MainCanvas.toolImage, 57, 29, 15, 15, 0, posX + 32 - xPos, posY + 29 - yPos, 0);
					break;

				case 3: // '\003'
					g.drawRegion(MainCanvas.toolImage, 57, 29, 15, 15, 0, posX - 8 - xPos, posY + 29 - yPos, 0);
					break;
				}
				break;

			case 1: // '\001'
				switch(facing)
				{
				default:
					break;

				case 0: // '\0'
					g.drawRegion(MainCanvas.toolImage, 57, 29, 15, 15, 0, posX + 23 - xPos, posY + 28 - yPos, 0);
					break;

				case 1: // '\001'
					g.drawRegion(MainCanvas.toolImage, 57, 29, 15, 15, 0, posX - 8 - xPos, posY + 29 - yPos, 0);
					break;

				case 2: // '\002'
					g.drawRegion(MainCanvas.toolImage, 57, 29, 15, 15, 0, posX + 32 - xPos, posY + 29 - yPos, 0);
					break;

				case 3: // '\003'
					g.drawRegion(MainCanvas.toolImage, 57, 29, 15, 15, 0, posX - 8 - xPos, posY + 29 - yPos, 0);
					break;
				}
				break;
			}
		}
		// Outside states 4 and 5, stage 3 shows the same 15 by 15 piece, shifted by animFrame. For
		// facing 2 it moves 2 pixels right per frame, so frame 1 sits at posX - 14. It is drawn
		// before the body, which covers it where they overlap.
		if(stage == 3 && stageState != 4 && stageState != 5)
		{
			switch(facing)
			{
			default:
				break;

			case 0: // '\0'
				g.drawRegion(MainCanvas.toolImage, 57, 29, 15, 15, 0, posX + 16 - xPos, (posY + 8) + 2 * animFrame - yPos, 0);
				break;

			case 1: // '\001'
				g.drawRegion(MainCanvas.toolImage, 57, 29, 15, 15, 0, posX - 0 - xPos, posY + 30 + animFrame - yPos, 0);
				break;

			case 2: // '\002'
				g.drawRegion(MainCanvas.toolImage, 57, 29, 15, 15, 0, ((posX - 16) + 2 * animFrame) - xPos, posY + 12 - yPos, 0);
				break;

			case 3: // '\003'
				g.drawRegion(MainCanvas.toolImage, 57, 29, 15, 15, 0, (posX + 24 - 2 * animFrame) - xPos, posY + 12 - yPos, 0);
				break;
			}
		}
		if(stage != 5)
		{
			// This piece is centred from width instead of centerX: a 21-wide frame places it at
			// posX + 4. For facing 3, width comes from rightFacingFrames.
			g.drawRegion(MainCanvas.toolImage, 113, 82, 13, 8, 0, posX + (width / 2 - 6) - xPos, labelY - 4 - yPos, 0);
			g.drawRegion(spriteSheet, girlFrames[stageState][facing][animFrame][0], girlFrames[stageState][facing][animFrame][1], girlFrames[stageState][facing][animFrame][2], girlFrames[stageState][facing][animFrame][3], 0, posX + girlFrames[stageState][facing][animFrame][4] - xPos, posY + girlFrames[stageState][facing][animFrame][5] - yPos, 0);
		}
		drawStepPuff(g, xPos, yPos);
		if((stageState == 0 || stageState == 1 || stageState == 8) && stage != 0)
		{
			g.drawRegion(MainCanvas.toolImage, overlayFrames[stage][facing][animFrame][0], overlayFrames[stage][facing][animFrame][1], overlayFrames[stage][facing][animFrame][2], overlayFrames[stage][facing][animFrame][3], 0, posX + overlayFrames[stage][facing][animFrame][4] - xPos, posY + overlayFrames[stage][facing][animFrame][5] - yPos, 0);
		}
		// The girl's stage 5 pieces follow the boy's but have no showHit leaf. For facings 2 and 3
		// they sit one pixel lower, posY - 6 against the boy's posY - 7.
		if(stage == 5)
		{
			switch(facing)
			{
			default:
				break;

			case 0: // '\0'
				g.drawRegion(spriteSheet, 0, 0, 20, 21, 0, posX + 8 - xPos, posY + 8 - yPos, 0);
				break;

			case 1: // '\001'
				g.drawRegion(spriteSheet, 42, 0, 19, 20, 0, posX + 8 - xPos, posY + 2 - yPos, 0);
				break;

			case 2: // '\002'
				g.drawRegion(spriteSheet, 84, 0, 20, 21, 0, posX + 16 - xPos, (posY - 6) + overlayBobFrames[stage][animFrame][5] - yPos, 0);
				break;

			case 3: // '\003'
				g.drawRegion(spriteSheet, 172, 170, 20, 21, 0, posX + 8 - xPos, (posY - 6) + overlayBobFrames[stage][animFrame][5] - yPos, 0);
				break;
			}
		}
		if(stageState == 8)
		{
			if(MenuConfig.version != 4)
			{
				drawBubble(g);
			}
			switch(animFrame)
			{
			case 0:
				g.drawRegion(MainCanvas.toolImage, 104, 19, 32, 15, 0, posX - 6 - xPos, posY - 8 - yPos, 0);
				return;

			case 1:
				g.drawRegion(MainCanvas.toolImage, 104, 32, 32, 14, 0, posX - 6 - xPos, posY - 10 - yPos, 0);
				return;
			}
		}
	}

	/**
	 * Steps the frame of the current state once every frameMax calls, and each case decides how
	 * its sequence ends. Callers are the move, push and pull methods and tick, so input and time
	 * both drive the same counter.
	 */
	private void advanceAnimation()
	{
		// The guard stops frameTick at frameMax. It goes back to 0 only after a step, so each step
		// needs frameMax calls.
		if(frameTick != frameMax)
		{
			frameTick++;
		}
		if(frameTick == frameMax)
		{
			switch(stageState)
			{
			case 1: // '\001'
				if(animFrame < 1)
				{
					animFrame++;
				} else
				if(animFrame == 1)
				{
					animFrame = 0;
					stageState = 0;
				}
				break;

			// States 2, 3 and 6 run three frames and then return to state 0. With frameMax 4 and
			// one tick per frame, frame 2 appears on the 8th call and state 0 on the 12th.
			case 2: // '\002'
				if(animFrame < 2)
				{
					animFrame++;
				} else
				if(animFrame == 2)
				{
					stageState = 0;
					animFrame = 0;
				}
				break;

			case 3: // '\003'
				if(animFrame < 2)
				{
					animFrame++;
				} else
				if(animFrame == 2)
				{
					stageState = 0;
					animFrame = 0;
				}
				break;

			// State 4 stops on frame 3 and never leaves by itself. The move methods rewind a frame
			// past 1 when leaving it, because the walking sequences have only 2 frames.
			case 4: // '\004'
				if(animFrame < 3)
				{
					animFrame++;
				}
				break;

			// State 5 returns to state 0 after frame 3 and also sets TileMap.dirty to false.
			case 5: // '\005'
				if(animFrame < 3)
				{
					animFrame++;
				} else
				if(animFrame == 3)
				{
					stageState = 0;
					animFrame = 0;
					TileMap.dirty = false;
				}
				break;

			case 6: // '\006'
				if(animFrame < 2)
				{
					animFrame++;
				} else
				if(animFrame == 2)
				{
					stageState = 0;
					animFrame = 0;
				}
				break;

			case 7: // '\007'
				// State 7 moves on only when a push or pull call has just set dragMoved. The
				// flag is cleared after one step, so a single press gives at most one frame
				// change. The state stays 7 after the second frame and does not fall back to 0.
				if(animFrame < 1 && dragMoved)
				{
					animFrame++;
					dragMoved = false;
				} else
				if(animFrame == 1 && dragMoved)
				{
					animFrame = 0;
					dragMoved = false;
					stageState = 7;
				}
				break;

			case 8: // '\b'
				if(animFrame < 1)
				{
					animFrame++;
				} else
				if(animFrame == 1)
				{
					animFrame = 0;
				}
				// State 8 ends by itself. exhaustedSteps grows on each step until it reaches 10, and
				// the next step returns to state 0 with life set to 1. With frameMax 4 that is 11
				// steps, or 44 calls.
				if(exhaustedSteps < 10)
				{
					exhaustedSteps++;
				} else
				{
					animFrame = 0;
					stageState = 0;
					exhaustedSteps = 0;
					life = 1;
				}
				break;

			// State 9 plays frames 0, 1 and 2, matching the three regions in the draw paths. The
			// step that would reach 3 returns to state 0 instead.
			case 9: // '\t'
				animFrame++;
				if(animFrame == 3)
				{
					animFrame = 0;
					stageState = 0;
				}
				break;

			case 24: 
				if(animFrame < 1)
				{
					animFrame++;
				} else
				if(animFrame == 1)
				{
					animFrame = 0;
				}
				break;
			}
			// Reached after every step. States with no case, such as 0, also land here and only
			// reset the counter.
			frameTick = 0;
		}
	}

	public final void tick()
	{
		// Per-frame driver. State 0 pins animFrame to 0 without calling advanceAnimation.
		if(stageState == 0)
		{
			animFrame = 0;
			return;
		}
		// State 1 is not advanced here, so walking frames change only on move calls. locked is
		// checked after state 0, so a locked idle player still gets frame 0.
		if(stageState == 1 || locked)
		{
			return;
		} else
		{
			advanceAnimation();
			return;
		}
	}

	/**
	 * Writes the save record for this sex into its own record store: UTF name, sex byte, maxLife
	 * minus FurnitureScene.totalFurnitureSize, life, then stage. name must be non-null, since writeUTF throws
	 * NullPointerException on null and that is not caught here. Only the RMS and IO exceptions
	 * listed are caught and printed.
	 */
	public final void save()
	{
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		RecordStore recordStore = null;
		// The try covers opening the store and writing. The RMS subclass handlers come before
		// RecordStoreException because they extend it, and Java rejects a catch that earlier ones
		// already cover.
		try
		{
			// gender 0 uses PLAYER_BOY and any other value uses PLAYER_GIRL. Each is a separate
			// store, created if absent because of the true flag.
			if(gender == 0)
			{
				recordStore = RecordStore.openRecordStore("PLAYER_BOY", true);
			} else
			{
				recordStore = RecordStore.openRecordStore("PLAYER_GIRL", true);
			}
			// A new store has no records, so the first save adds one, which RMS numbers 1. Later
			// saves overwrite record 1 with the same field order.
			if(recordStore.getNumRecords() == 0)
			{
				dataOutputStream.writeUTF(name);
				dataOutputStream.writeByte((int) gender);
				// For example, maxLife 100 with FurnitureScene.totalFurnitureSize 30 stores 70.
				dataOutputStream.writeInt(maxLife - FurnitureScene.totalFurnitureSize);
				dataOutputStream.writeInt(life);
				dataOutputStream.writeInt(stage);
				byte[] buf = byteArrayOutputStream.toByteArray();
				recordStore.addRecord(buf, 0, buf.length);
			} else
			{
				dataOutputStream.writeUTF(name);
				dataOutputStream.writeByte((int) gender);
				dataOutputStream.writeInt(maxLife - FurnitureScene.totalFurnitureSize);
				dataOutputStream.writeInt(life);
				dataOutputStream.writeInt(stage);
				byte[] buf = byteArrayOutputStream.toByteArray();
				recordStore.setRecord(1, buf, 0, buf.length);
				System.out.println("修改玩家记录完成");
			}
			// Closing the byte-array streams does not affect the record already written. When an
			// exception is thrown, these two calls are skipped.
			byteArrayOutputStream.close();
			dataOutputStream.close();
		}
		catch(RecordStoreFullException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(RecordStoreNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(RecordStoreException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs after success and after failure. recordStore is still null if openRecordStore
			// threw, and that null is passed to MainCanvas.closeStore.
			MainCanvas.closeStore(recordStore);
		}
	}

	public final void load()
	{
		byte emptyBuffer[] = new byte[10];
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(emptyBuffer);
		DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
		RecordStore recordStore = null;
		try
		{
			// The store is chosen by the current gender, so gender must be set before load to read
			// the right player.
			if(gender == 0)
			{
				recordStore = RecordStore.openRecordStore("PLAYER_BOY", true);
			} else
			{
				recordStore = RecordStore.openRecordStore("PLAYER_GIRL", true);
			}
			// openRecordStore with true creates an absent store, so a first run lands here: name
			// becomes empty and reset restores the default stats.
			if(recordStore.getNumRecords() == 0)
			{
				name = "";
				reset();
			} else
			{
				// Reads record 1, the one save adds or overwrites, in the order save writes it:
				// UTF name, one byte, then three ints.
				byte record[] = recordStore.getRecord(1);
				byteArrayInputStream = new ByteArrayInputStream(record);
				dataInputStream = new DataInputStream(byteArrayInputStream);
				name = dataInputStream.readUTF();
				// gender is replaced by the stored byte, which save wrote into the store chosen by
				// that same value.
				gender = dataInputStream.readByte();
				// maxLife gets the stored value as it is, which save wrote with
				// FurnitureScene.totalFurnitureSize subtracted.
				maxLife = dataInputStream.readInt();
				life = dataInputStream.readInt();
				stage = dataInputStream.readInt();
			}
			// stage is set to 0 after either branch, so a loaded player starts at stage 0 whatever
			// the record holds.
			stage=0;
			byteArrayInputStream.close();
			dataInputStream.close();
		}
		catch(RecordStoreFullException e)
		{
			e.printStackTrace();
		}
		catch(RecordStoreNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(RecordStoreException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			MainCanvas.closeStore(recordStore);
		}
	}

	/**
	 * Draws a two-image puff after a step and then retires it. stepFrame 0 and 1 each draw one
	 * image, the next call counts to 3 without drawing, and then stepFrame returns to 0 and
	 * stepping is cleared. It advances once per draw call, not per tick.
	 */
	private void drawStepPuff(Graphics g, int xPos, int yPos)
	{
		// The normal branch needs state 1. The stage 5 branch below runs in any state.
		if(stageState == 1 && stage != 5)
		{
			if(stepping)
			{
				switch(facing)
				{
				default:
					break;

				case 0: // '\0'
					if(stepFrame == 0)
					{
						// Anchor 0x14 is TOP|LEFT. Facing 0 puffs start 8 pixels below the frame's
						// bottom edge labelY.
						g.drawRegion(MainCanvas.smokeImage, 7, 0, 5, 9, 0, centerX - 3 - xPos, (labelY + 8) - yPos, 0x14);
						stepFrame++;
						break;
					}
					if(stepFrame == 1)
					{
						g.drawRegion(MainCanvas.smokeImage, 0, 0, 7, 11, 0, centerX - 4 - xPos, (labelY + 8) - yPos, 0x14);
						stepFrame++;
						break;
					}
					if(stepFrame > 1)
					{
						stepFrame++;
						if(stepFrame == 3)
						{
							stepFrame = 0;
							stepping = false;
						}
					}
					break;

				case 1: // '\001'
					if(stepFrame == 0)
					{
						// Anchor 0x24 is BOTTOM|LEFT, so facing 1 puffs end 30 pixels above
						// labelY.
						g.drawRegion(MainCanvas.smokeImage, 12, 0, 5, 9, 0, centerX - 3 - xPos, (labelY - 30) - yPos, 0x24);
						stepFrame++;
						break;
					}
					if(stepFrame == 1)
					{
						g.drawRegion(MainCanvas.smokeImage, 17, 0, 7, 11, 0, centerX - 4 - xPos, (labelY - 30) - yPos, 0x24);
						stepFrame++;
						break;
					}
					if(stepFrame > 1)
					{
						stepFrame++;
						if(stepFrame == 3)
						{
							stepFrame = 0;
							stepping = false;
						}
					}
					break;

				case 2: // '\002'
					if(stepFrame == 0)
					{
						// Facing 2 puffs sit 7 and then 8 pixels right of centerX, and facing 3
						// puffs sit to its left.
						g.drawRegion(MainCanvas.smokeImage, 1, 11, 9, 5, 0, (centerX + 7) - xPos, (labelY - 3) - yPos, 0x14);
						stepFrame++;
						break;
					}
					if(stepFrame == 1)
					{
						g.drawRegion(MainCanvas.smokeImage, 0, 16, 11, 7, 0, (centerX + 8) - xPos, (labelY - 3) - yPos, 0x14);
						stepFrame++;
						break;
					}
					if(stepFrame > 1)
					{
						stepFrame++;
						if(stepFrame == 3)
						{
							stepFrame = 0;
							stepping = false;
						}
					}
					break;

				case 3: // '\003'
					if(stepFrame == 0)
					{
						g.drawRegion(MainCanvas.smokeImage, 10, 11, 9, 5, 0, (centerX - 18) - xPos, (labelY - 3) - yPos, 0x14);
						stepFrame++;
						break;
					}
					if(stepFrame == 1)
					{
						g.drawRegion(MainCanvas.smokeImage, 11, 16, 11, 7, 0, (centerX - 19) - xPos, (labelY - 3) - yPos, 0x14);
						stepFrame++;
						break;
					}
					if(stepFrame > 1)
					{
						stepFrame++;
						if(stepFrame == 3)
						{
							stepFrame = 0;
							stepping = false;
						}
					}
					break;
				}
			}
			return;
		}
		// Outside state 1, a stage other than 5 draws no puff and leaves stepFrame unchanged.
		if(stage != 5)
		{
			return;
		}
		// In stage 5 the puffs use larger offsets, for example facing 0 starts 18 pixels below
		// labelY instead of 8. Each drawing step returns at once.
		if(stepping)
		{
			switch(facing)
			{
			default:
				break;

			case 0: // '\0'
				if(stepFrame == 0)
				{
					g.drawRegion(MainCanvas.smokeImage, 7, 0, 5, 9, 0, centerX - 3 - xPos, (labelY + 18) - yPos, 0x14);
					stepFrame++;
					return;
				}
				if(stepFrame == 1)
				{
					g.drawRegion(MainCanvas.smokeImage, 0, 0, 7, 11, 0, centerX - 4 - xPos, (labelY + 18) - yPos, 0x14);
					stepFrame++;
					return;
				}
				if(stepFrame > 1)
				{
					stepFrame++;
					if(stepFrame == 3)
					{
						stepFrame = 0;
						stepping = false;
						return;
					}
				}
				break;

			case 1: // '\001'
				if(stepFrame == 0)
				{
					// Here facing 1 shifts the puff 8 pixels right of centerX, unlike the normal
					// branch.
					g.drawRegion(MainCanvas.smokeImage, 12, 0, 5, 9, 0, centerX + 8 - xPos, (labelY - 30) - yPos, 0x24);
					stepFrame++;
					return;
				}
				if(stepFrame == 1)
				{
					g.drawRegion(MainCanvas.smokeImage, 17, 0, 7, 11, 0, centerX + 7 - xPos, (labelY - 30) - yPos, 0x24);
					stepFrame++;
					return;
				}
				if(stepFrame > 1)
				{
					stepFrame++;
					if(stepFrame == 3)
					{
						stepFrame = 0;
						stepping = false;
						return;
					}
				}
				break;

			case 2: // '\002'
				if(stepFrame == 0)
				{
					g.drawRegion(MainCanvas.smokeImage, 1, 11, 9, 5, 0, (centerX + 35) - xPos, (labelY - 11) - yPos, 0x14);
					stepFrame++;
					return;
				}
				if(stepFrame == 1)
				{
					g.drawRegion(MainCanvas.smokeImage, 0, 16, 11, 7, 0, (centerX + 36) - xPos, (labelY - 11) - yPos, 0x14);
					stepFrame++;
					return;
				}
				if(stepFrame > 1)
				{
					stepFrame++;
					if(stepFrame == 3)
					{
						stepFrame = 0;
						stepping = false;
						return;
					}
				}
				break;

			case 3: // '\003'
				if(stepFrame == 0)
				{
					g.drawRegion(MainCanvas.smokeImage, 10, 11, 9, 5, 0, (centerX - 22) - xPos, (labelY - 19) - yPos, 0x14);
					stepFrame++;
					return;
				}
				if(stepFrame == 1)
				{
					g.drawRegion(MainCanvas.smokeImage, 11, 16, 11, 7, 0, (centerX - 23) - xPos, (labelY - 19) - yPos, 0x14);
					stepFrame++;
					return;
				}
				if(stepFrame > 1)
				{
					stepFrame++;
					if(stepFrame == 3)
					{
						stepFrame = 0;
						stepping = false;
						return;
					}
				}
				break;
			}
		}
	}

	/**
	 * Draws a rounded text box centred on the canvas, independent of the player position. It is
	 * static and uses only ScreenConfig values.
	 */
	private static void drawBubble(Graphics g)
	{
		// Example: fontHeight 16 gives boxHeight 19 and boxSpan 24.
		int boxHeight = ScreenConfig.fontHeight + 3;
		int boxSpan = ScreenConfig.fontHeight + 3 + 5;
		String text = "今天我已经很累了";
		// The box is 14 pixels wider than the text, 7 on each side.
		int boxWidth = ScreenConfig.font.stringWidth(text) + 14;
		// With canvasHeight 320, centerY is 134, and the fill below starts at y = 134 - 12 + 5 =
		// 127.
		int centerY = -26 + ScreenConfig.canvasHeight / 2;
		// Colours are 0xRRGGBB values written in decimal.
		g.setColor(7918591);
		// The fill is inset one pixel inside the outline drawn next.
		g.fillRoundRect((1 + ScreenConfig.canvasWidth / 2) - boxWidth / 2, (centerY - boxSpan / 2) + 5, boxWidth - 1, boxHeight - 2, 2, 2);
		g.setColor(1532303);
		g.setColor(3447499);
		g.drawRoundRect((0 + ScreenConfig.canvasWidth / 2) - boxWidth / 2, (centerY - boxSpan / 2) + 4, boxWidth, boxHeight, 2, 2);
		g.setColor(12250111);
		// These two one-pixel lines run along the top and bottom inner edges of the fill.
		g.drawLine(1 + (ScreenConfig.canvasWidth / 2 - boxWidth / 2), (centerY - boxSpan / 2) + 5, ((1 + ScreenConfig.canvasWidth / 2) + boxWidth / 2) - 2, (centerY - boxSpan / 2) + 5);
		g.drawLine(1 + (ScreenConfig.canvasWidth / 2 - boxWidth / 2), ((centerY - boxSpan / 2) + 5 + boxHeight) - 2, ((1 + ScreenConfig.canvasWidth / 2) + boxWidth / 2) - 2, ((centerY - boxSpan / 2) + 5 + boxHeight) - 2);
		g.setColor(0xffffff);
		ScreenConfig.font.stringWidth(text);
		// Anchor 17 is TOP|HCENTER, so the text is centred on the middle of the canvas.
		g.drawString(text, ScreenConfig.canvasWidth / 2, (centerY - boxHeight / 2) + 2, 17);
	}
}
