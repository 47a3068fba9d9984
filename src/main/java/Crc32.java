// =========================
// This is standard CRC 32 code
final class Crc32 {

	// configure the crc-32 according to the standard algorithm
	private static int[] crcTable = null;

	/**
	 * Fills each of the 256 entries with its byte value shifted right eight times, xoring in the
	 * reflected polynomial 0xEDB88320 whenever a 1 bit drops out.
	 */
	private static void buildCrcTable() {

		int c;
		crcTable = new int[256];

		for ( int n = 0; n < 256; ++n ) {

			c = n;
			for ( int k = 0; k < 8; ++k ) {
				if ( ( c & 0x01 ) == 0x01 ) c = 0xEDB88320 ^ ( c >>> 1 );
				else c >>>= 1;
			}
			crcTable[n] = c;
		}
	}

	private static int updateCrc( byte[] buff, int offset, int length ) {

		int c = 0xFFFFFFFF;
		if ( crcTable == null ) buildCrcTable();
		for ( int n = offset; n < length + offset; ++n ) c = crcTable[( c ^ buff[n] ) & 0xFF] ^ ( c >>> 8 );
		return c;
	}

	/**
	 * The register starts at all ones and is xored with all ones again here, giving the standard
	 * CRC-32 of length bytes from offset; the table is built on first use.
	 */
	static int crc32( byte[] buff, int offset, int length ) {
		return ( updateCrc( buff, offset, length ) ^ 0xFFFFFFFF );
	}
}
