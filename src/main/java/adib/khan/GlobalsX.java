package adib.khan;

/**
 * The screen size and the media scan flags. SCREEN_ASPECT_RATIO and getNumCores are Globals'
 * own.
 */
public class GlobalsX extends Globals {
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
	/**
	 * Set when the gallery opens, so the next pause skips the media broadcast.
	 */
	public static boolean IS_SCAN_IGNORE = false;
	public static boolean IS_SCAN_MEDIA = false;
}
