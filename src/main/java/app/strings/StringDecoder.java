package app.strings;

public class StringDecoder {
    public static final String[] charTables = { "" };
    public static final String[] chunkIndex = { "" };
    public static final String[] offsetTables = { "" };

    // Each string's start is stored as a 32-bit offset split over two chars.
    // Its length is the distance to the next string's offset. Each position
    // in that range points through chunkIndex to a char in charTables.
    public static String decode(int stringId) {
        int offsetBlock = stringId / 4096;
        int offsetInBlock = stringId % 4096;
        int nextOffsetBlock = (stringId + 1) / 4096;
        int nextOffsetInBlock = (stringId + 1) % 4096;

        String offsetData = offsetTables[offsetBlock];
        String nextOffsetData = offsetTables[nextOffsetBlock];

        int offsetIndex1 = offsetData.charAt(offsetInBlock * 2) & 0xFFFF;
        int offsetIndex2 = offsetData.charAt(offsetInBlock * 2 + 1) & 0xFFFF;
        int offset = (offsetIndex2 << 16) | offsetIndex1;

        int nextOffsetIndex1 = nextOffsetData.charAt(nextOffsetInBlock * 2) & 0xFFFF;
        int nextOffsetIndex2 = nextOffsetData.charAt(nextOffsetInBlock * 2 + 1) & 0xFFFF;
        int nextOffset = (nextOffsetIndex2 << 16) | nextOffsetIndex1;

        int length = nextOffset - offset;
        char[] stringBuilder = new char[length];

        for (int i = 0; i < length; i++) {
            int globalPos = offset + i;
            int chunkIdx = globalPos / 8192;
            int chunkPos = globalPos % 8192;

            String chunk = chunkIndex[chunkIdx];
            int charIndex = chunk.charAt(chunkPos) & 0xFFFF;

            int charBlock = charIndex / 8192;
            int charPos = charIndex % 8192;

            String charData = charTables[charBlock];
            stringBuilder[i] = charData.charAt(charPos);
        }

        return new String(stringBuilder);
    }
}
