import javax.microedition.lcdui.Graphics;

// Anchor and clip helpers shared by the fonts
abstract class FontBase {

	private static final int HORIZONTAL = Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT;
	private static final int VERTICAL = Graphics.TOP | Graphics.BASELINE | Graphics.BOTTOM;

	// A text anchor holds at most one horizontal and one vertical position, as Graphics.drawString takes it
	protected static void checkAnchor( int anchor ) {

		int h = anchor & HORIZONTAL, v = anchor & VERTICAL;
		if ( ( anchor & ~( HORIZONTAL | VERTICAL ) ) != 0 || ( h & ( h - 1 ) ) != 0 || ( v & ( v - 1 ) ) != 0 ) throw new IllegalArgumentException();
	}

	// Offset from the anchor point to the left edge of a box this wide
	protected static int anchorX( int width, int anchor ) {

		if ( ( anchor & Graphics.HCENTER ) != 0 ) return -width / 2;
		if ( ( anchor & Graphics.RIGHT ) != 0 ) return -width;
		return 0;
	}

	// Offset from the anchor point to the top edge of a box this high
	protected static int anchorY( int height, int anchor ) {

		if ( ( anchor & ( Graphics.BOTTOM | Graphics.BASELINE ) ) != 0 ) return -height;
		return 0;
	}

	// The part of the clip rectangle that lies inside the given box: { x, y, width, height }
	protected static int[] intersectClip( int clipX, int clipY, int clipW, int clipH, int x, int y, int w, int h ) {

		int left = Math.max( clipX, x ), top = Math.max( clipY, y );
		int right = Math.min( clipX + clipW, x + w ), bottom = Math.min( clipY + clipH, y + h );
		return new int[] { left, top, Math.max( 0, right - left ), Math.max( 0, bottom - top ) };
	}

	protected static void applyClip( Graphics g, int[] clip ) {
		g.setClip( clip[0], clip[1], clip[2], clip[3] );
	}
}
