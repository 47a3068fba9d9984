/*
 * Loads a font resource made of a glyph table followed by PNG data, then draws text by clipping to
 * one glyph cell at a time and drawing the whole atlas image shifted so that cell shows. The
 * constructor parses the table into per-character metrics and builds one atlas image, or one per
 * palette when frames are given. drawString measures the text and moves the origin for the anchor
 * through the base class before drawing, and setFrame picks which palette image later draws use.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Utility class for drawing bitmap (image) fonts
public final class BitmapFont extends FontBase {

	// We need to keep the fonts image in memory
	private Image[] glyphImages;

	// The line height
	private final int lineHeight;

	/**
	 * Indexed by character code 0 to 255; a null entry means the font has no such glyph, otherwise
	 * it holds atlas x, advance width and atlas row.
	 */
	private final int[][] glyphMetrics;

	private int[][] framePalettes;
	private int currentFrame;

	private BitmapFont( String path, int[][] frames ) throws IOException {

		InputStream bfIn;
		if ( ( bfIn = getClass().getResourceAsStream(path) ) == null ) throw new IOException();

		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		try { for ( int b; ( b = bfIn.read() ) != -1; ) bytesOut.write( b ); } catch( IOException e ) { e.printStackTrace(); }

		byte[] data = bytesOut.toByteArray();
		int l = data.length;

		if ( bfIn != null ) {
			try { bfIn.close(); } catch( IOException e ) { e.printStackTrace(); }
		}

		// Read out the header info
		int pos = 0;
		lineHeight = data[pos++];
		glyphMetrics = new int[256][ ];

		// Glyph records are four bytes each and run until the PNG signature, and without that
		// signature the scan runs off the array. The array index is evaluated first, so the bytes
		// are code, x, width, row: bytes 65, 10, 6, 2 map 'A' to x 10, width 6, row 2.
		while( ( data[pos]&0xFF ) != 0x89 || ( data[pos+1]&0xFF ) != 'P' || ( data[pos+2]&0xFF ) != 'N' || ( data[pos+3]&0xFF ) != 'G' ) {
			glyphMetrics[data[pos++]&0xFF] = new int[] { data[pos++]&0xFF, data[pos++]&0xFF, data[pos++]&0xFF };
		}

		// Get the image data in its own array
		byte[]
                        imgData = new byte[l - pos];

		System.arraycopy( data, pos, imgData, 0, ( l - pos ) );

		// Create the image (or array of images if frames)

		if ( frames != null ) {

			glyphImages = new Image[frames.length];
			framePalettes = frames;
			// Each frame patches the same buffer in place, so each image is decoded from the bytes
			// as that frame's palette left them.
			for ( int i = 0; i < glyphImages.length; i++  ) glyphImages[i] = createSubImage( imgData, frames[i] );
		}

		else {

			glyphImages = new Image[1];
			glyphImages[0] = Image.createImage( imgData, 0, imgData.length );
		}
	}

	// Public method to load a font
	public static BitmapFont load( String path, int[][] frames ) throws IOException { return new BitmapFont( path, frames ); }

	// Create a sub image with a different palette
	private static Image createSubImage( byte[] imgData, int[] palette ) {

		try {
			PaletteVerifier.patchPalette( imgData, palette );
		}
		catch ( IndexOutOfBoundsException ignored ) {}

		// create a new image instance
		return Image.createImage( imgData, 0, imgData.length );
	}

	public final void setFrame( int n ) {
		// Valid only for a font loaded with frames; n must lie in 0 to frames - 1.
		if ( n >= framePalettes.length || n < 0 ) throw new IndexOutOfBoundsException();
		currentFrame = n;
	}

	// Draw a string of glyphs
	public final void drawString( Graphics g, String string, int x, int y, int anchor, int charGap ) {

		checkAnchor( anchor );
		x += anchorX( measureString( string, charGap ), anchor );
		y += anchorY( lineHeight, anchor );
		drawGlyphs( g, string, x, y, charGap );
	}

	private void drawGlyphs( Graphics g, String t, int x, int y, int charGap ) throws NullPointerException {

		int[] clip = new int[4];

		clip[0] = g.getClipX();
		clip[1] = g.getClipY();
		clip[2] = g.getClipWidth();
		clip[3] = g.getClipHeight();

		int d = 0;
		for ( int i = 0; i < t.length(); ++i ) {
			// A character with no glyph, or with a code above 255, is reported and skipped without
			// advancing d.
			try {
				applyClip( g, intersectClip( clip[0], clip[1], clip[2], clip[3], x + d, y, glyphMetrics[t.charAt( i )][1], lineHeight ) );
				// The atlas is shifted left by the glyph's x and up by row times line height: with
				// line height 12, metrics {10, 6, 2} and x 50, the clip 50 to 56 shows atlas
				// columns 10 to 16 of rows 24 to 36.
				g.drawImage( glyphImages[currentFrame], x + d - glyphMetrics[t.charAt( i )][0], y - ( glyphMetrics[t.charAt( i )][2] * lineHeight ), Graphics.LEFT | Graphics.TOP );
				d += ( glyphMetrics[t.charAt( i )][1] + charGap );
			}
			catch ( NullPointerException | ArrayIndexOutOfBoundsException e ) {
				System.out.println( "'" + t.charAt( i ) + "'" + "(" + i + ")" + " cannot be found in the font." );
			}
		}		
		g.setClip(clip[0],clip[1],clip[2],clip[3]);
	}

	private int measureString( String string, int charGap ) {

		int l = 0;
		for ( int i = 0; i < string.length(); ++i ) {
			try { l += ( glyphMetrics[string.charAt( i )][1] + charGap ); }
			catch ( NullPointerException | ArrayIndexOutOfBoundsException e ) { System.out.println( "'" + string.charAt( i ) + "' cannot be found in the font." ); }
		}
		// Drops the gap after the last glyph, so widths 5 and 7 with gap 1 give 6 + 8 - 1 = 13,
		// and an empty string gives -charGap.
		l -= charGap;
		return l;
	}
}
