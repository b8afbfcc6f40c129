package bralelia.ui;

/**
 * Collision helpers; rectangles are {x, y, width, height}.
 */
public class CollisionUtil {
	// How far below a top the feet may be and still stand on it. It is more than one fall step
	// (GameWorld.scrollSpeed), so a falling player cannot pass through a top between two ticks.
	public static int landTolerance = 20;

	/**
	 * Strict comparisons: rectangles that only share an edge do not intersect.
	 */
	public static boolean intersects(int[] a, int[] b) {
		return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3]
				&& b[1] < a[1] + a[3];
	}
}
