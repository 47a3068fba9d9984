/*
 * Holds PNG bytes, finds their palette chunk, and lets callers recolor palette entries in place.
 * Edits mark the image dirty, and getImage then rewrites the chunk's CRC and decodes a new Image,
 * so several edits in a row cost one decode.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// =======================
// This allows the tinting of PNG images
public final class PaletteImage {

	private byte[] data;
	private int colorCount, paletteStart, crcOffset;
	private boolean dirty;
	private Image image;

	public static PaletteImage fromBytes( byte[] bytes ) {

		if ( bytes == null ) throw new NullPointerException();

		PaletteImage result = new PaletteImage();
		// The caller's array is kept and is edited in place by later recolors.
		result.data = bytes;
		result.findPalette();
		result.image = Image.createImage( result.data, 0, result.data.length );
		return result;
	}

	public static PaletteImage fromResource( String resourcePath ) throws IOException {

		if ( resourcePath == null ) throw new NullPointerException();

		InputStream in = null;
		ByteArrayOutputStream bytesOut = null;

		try {
			in = resourcePath.getClass().getResourceAsStream( resourcePath );
			// A missing resource throws IllegalArgumentException rather than IOException.
			if ( in == null ) throw new IllegalArgumentException();

			bytesOut = new ByteArrayOutputStream();
			int b = 0;
			while ( ( b = in.read() ) != -1 ) {
				bytesOut.write( b );
			}
		}
		finally {
			if ( bytesOut != null ) {
				try { bytesOut.close(); } catch ( IOException ignored ) {}
			}
			if ( in != null ) {
				try { in.close(); } catch ( IOException ignored ) {}
			}
		}

		return PaletteImage.fromBytes( bytesOut.toByteArray() );
	}

	// Walk the PNG chunks until the PLTE chunk is found
	private void findPalette() {
		int i = 8;
		// Chunks start after the 8-byte signature, and each is length, type, data and CRC, so the
		// next one starts at i + 8 + length + 4: an IHDR at 8 with length 13 leads to 33. Without
		// a PLTE chunk the walk runs off the array.
		for ( ; data[i+4] != 'P' || data[i+5] != 'L' || data[i+6] != 'T' || data[i+7] != 'E'; i += 8 + readInt( i ) + 4 ) {}
		int n = readInt( i );
		colorCount = n / 3;
		paletteStart = i + 8;
		// The CRC follows the n data bytes, and colorCount is n / 3 because entries are RGB
		// triples.
		crcOffset = i + 8 + n;
	}

	private int readInt( int at ) {
		return ( ( data[at]&0xFF )<<24 | ( data[at+1]&0xFF )<<16 | ( data[at+2]&0xFF )<<8 | ( data[at+3]&0xFF ) );
	}

	public final void tint( int fromColor, int alpha, int toColor ) {

		byte
			R = (byte)( ( fromColor >> 16 ) & 0xFF ),
			G = (byte)( ( fromColor >> 8 ) & 0xFF ),
			B = (byte)( fromColor & 0xFF );
		int
			TR = ( toColor >> 16 ) & 0xFF,
			TG = ( toColor >> 8 ) & 0xFF,
			TB = toColor & 0xFF;

		for ( int i = 0, p = paletteStart; i < colorCount; ++i, p += 3 ) {
			// Every entry except fromColor is blended toward toColor by alpha percent: red 200
			// blended toward 100 at alpha 25 gives 200*75/100 + 100*25/100 = 175.
			if ( R != data[p] || G != data[p+1] || B != data[p+2] ) {
				data[p] = (byte)( ( data[p]&0xFF ) * ( 100 - alpha ) / 100 + TR * alpha / 100 );
				data[p+1] = (byte)( ( data[p+1]&0xFF ) * ( 100 - alpha ) / 100 + TG * alpha / 100 );
				data[p+2] = (byte)( ( data[p+2]&0xFF ) * ( 100 - alpha ) / 100 + TB * alpha / 100 );
			}
		}
                
		dirty = true;
	}

	public final void replaceColor( int fromColor, int toColor ) {

		byte
			R = (byte)( ( fromColor >> 16 ) & 0xFF ),
			G = (byte)( ( fromColor >> 8 ) & 0xFF ),
			B = (byte)( fromColor & 0xFF );

		for( int i = 0, p = paletteStart; i < colorCount; ++i, p += 3 ) {

			if( R == data[p] && G == data[p+1] && B == data[p+2] ) {
				data[p] = (byte)( toColor >> 16 & 0xFF );
				data[p+1] = (byte)( toColor >> 8 & 0xFF );
				data[p+2] = (byte)( toColor & 0xFF );
				dirty = true;
				// Only the first matching entry changes, and dirty is set only in that case.
				break;
			}
		}
	}

	private void updateCrc() {
		// The CRC covers the chunk type and data, starting four bytes before the data, and is
		// stored big-endian right after the data, because PNG decoders check it.
		int crc = Crc32.crc32( data, paletteStart - 4, ( colorCount * 3 ) + 4 );
		data[crcOffset] = (byte)( ( crc >> 24 ) & 0xFF );
		data[crcOffset+1] = (byte)( ( crc >> 16 ) & 0xFF );
		data[crcOffset+2] = (byte)( ( crc >> 8 ) & 0xFF );
		data[crcOffset+3] = (byte)( crc & 0xFF );
	}

	private void rebuild() {
		updateCrc();
		image = Image.createImage( data, 0, data.length );
		dirty = false;
	}

	public final Image getImage() {
		if( dirty ) rebuild();
		return image;
	}
}
