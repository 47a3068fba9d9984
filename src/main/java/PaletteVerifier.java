// ============================
// Rewrites the PLTE chunk of PNG data and updates its CRC
public final class PaletteVerifier {

    private static int crc32(byte[] buff, int offset, int length) {
        return (updateCrc(buff, offset, length) ^ 0xFFFFFFFF);
    }
    private static int[] crcTable = null;

    private static int updateCrc(byte[] buff, int offset, int length) {
        int c = 0xFFFFFFFF;
        if (crcTable == null) {
            buildCrcTable();
        }
        for (int n = offset; n < length + offset; ++n) {
            c = crcTable[(c ^ buff[n]) & 0xFF] ^ (c >>> 8);
        }
        return c;
    }

    private static void buildCrcTable() {
        int c;
        crcTable = new int[256];
        for (int n = 0; n < 256; ++n) {
            c = n;
            for (int k = 0; k < 8; ++k) {
                if ((c & 0x01) == 0x01) {
                    c = 0xEDB88320 ^ (c >>> 1);
                } else {
                    c >>>= 1;
                }
            }
            crcTable[n] = c;
        }
    }

    /**
     * pos is the first PLTE data byte; the CRC spans the type and data and is written big-endian
     * right after the data.
     */
    private static byte[] writePlteCrc(byte[] bytes, int pos, int plteLength) {

        int code = crc32(bytes, pos - 4, plteLength + 4);
        bytes[pos + plteLength] = (byte) ((code >> 24) & 0xFF);
        bytes[pos + plteLength + 1] = (byte) ((code >> 16) & 0xFF);
        bytes[pos + plteLength + 2] = (byte) ((code >> 8) & 0xFF);
        bytes[pos + plteLength + 3] = (byte) (code & 0xFF);
        return bytes;
    }

    public static byte[] patchPalette(byte[] bytes, int[] colors) throws IndexOutOfBoundsException {
        byte[] out = null;
        int pos = 0;
        int plteLength = 0;
        // Takes the first 'PLTE' byte run. If none is found, pos stays 0 and the length read below
        // indexes below zero, which throws an IndexOutOfBoundsException subclass.
        for (int i = 0; i < bytes.length; ++i) {
            if (bytes[i] == 'P' && bytes[i + 1] == 'L' && bytes[i + 2] == 'T' && bytes[i + 3] == 'E') {
                pos = i + 4;
                break;
            }
        }
        for (int i = 0; i < 4; ++i) {
            int shift = i << 3;
            // Reads the big-endian length from the four bytes before the type: i = 0 takes pos - 5
            // as the low byte, and i = 3 takes pos - 8 as the high byte.
            plteLength |= (bytes[(pos - 5) - i] & 0xFF) << shift;
        }
        // colors must match the entry count, so a 6-byte PLTE needs exactly two colors, as each
        // frame of RapidAction's font palette supplies.
        if (plteLength / 3 != colors.length) {
            throw new IndexOutOfBoundsException();
        }
        int[] current = new int[colors.length];
        for (int j = 0; j < colors.length; ++j) {
            current[j] = (bytes[pos + j * 3] & 0xFF) << 16 | (bytes[pos + j * 3 + 1] & 0xFF) << 8 | bytes[pos + j * 3 + 2] & 0xFF;
        }
        boolean same = true;
        for (int i = 0; i < colors.length; ++i) {
            same &= current[i] == colors[i];
        }
        // When every entry already matches, nothing is written and null is returned; otherwise the
        // same array comes back, edited in place.
        if (!same) {
            for (int i = 0; i < colors.length; ++i) {
                bytes[pos + i * 3] = (byte) ((colors[i] >> 16) & 0xFF);
                bytes[pos + i * 3 + 1] = (byte) ((colors[i] >> 8) & 0xFF);
                bytes[pos + i * 3 + 2] = (byte) (colors[i] & 0xFF);
            }
            out = writePlteCrc(bytes, pos, plteLength);
        }
        return out;
    }
}
