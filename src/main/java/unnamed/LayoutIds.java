/*
 * Holds layout resource ids as plain int constants, such as AWARD_ROW, DOWNLOAD_ROW and
 * CREATE_ROW, which the adapters inflate.
 */
package unnamed;

/**
 * Layouts of the other versions' screens, pinned in res/values/public.xml as the lite ones are.
 */
public final class LayoutIds {

	/**
	 * These are compile-time constants, so javac copies each value into the classes that use it: a
	 * changed id takes effect only after those classes are recompiled, and each value must stay
	 * equal to the id that the resource table gives that layout.
	 */
	public static final int GAME = 0x7f030007;
	public static final int MAIN_MENU = 0x7f030008;
	public static final int MAIN_MENU_WIDE = 0x7f030009;
	public static final int SETTINGS = 0x7f03000a;
	public static final int SETTINGS_CALIBRATE_ROW = 0x7f03000b;
	public static final int SETTINGS_SOUND_ROW = 0x7f03000c;
	public static final int SETTINGS_TILT_ROW = 0x7f03000d;
	public static final int awards = 0x7f03000e;
	public static final int AWARD_ROW = 0x7f03000f;
	public static final int OUR_GAMES = 0x7f030010;
	public static final int OUR_GAMES_ROW = 0x7f030011;
	public static final int OUR_GAMES_INFO = 0x7f030012;
	public static final int LEVEL_PACK = 0x7f030013;
	public static final int LEVEL_PACK_ROW = 0x7f030014;
	public static final int LEVEL_PACK_INFO = 0x7f030015;
	public static final int download = 0x7f030016;
	public static final int DOWNLOAD_ROW = 0x7f030017;
	public static final int listFooter = 0x7f030018;
	public static final int create = 0x7f030019;
	public static final int CREATE_ROW = 0x7f03001a;
	public static final int createInstructions = 0x7f03001b;
}
