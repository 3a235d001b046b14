/*
 * Picks the adjacent-cell swap on a square gem board that scores highest in simulation. When the
 * class loads, a byte array is decoded into text, and each group of four chars is packed into one
 * int of CONST. CONST supplies every size, shift, mask, index and score weight, so initDecodedText
 * must run before initConstants, and both before bestSwap is built. findBestSwap copies the flat
 * board into a grid and tries each horizontal and vertical neighbour pair that is not excluded.
 * For each pair, evaluateSwap applies the swap to a copy and repeats markMatches and
 * collapseColumns to count cascades and cleared cells, then adds run, direct-match and gem
 * bonuses.
 */
package unnamed;

import java.util.Vector;

/**
 * Finds the best gem swap for the game board.
 * Numeric constants are decoded from an encoded string when the class loads.
 */
public final class GemBoardSolver {

    /**
     * Written once by initDecodedText and read only by initConstants.
     */
    private static String decodedText;
    /**
     * Every size, shift, mask, index and weight below is read from here, so its length must cover
     * the highest index used.
     */
    private static int[] CONST;

    /**
     * Shared result returned when no swap beats the starting score; both slots hold CONST[1],
     * which isValidSwap reads as no swap, so writing into a returned array alters later results.
     */
    private static final int[] bestSwap;

    static {
        // Order matters: initConstants reads decodedText, and bestSwap reads CONST.
        initDecodedText();
        initConstants();
        bestSwap = new int[CONST[7]];
        bestSwap[CONST[0]] = CONST[1];
        bestSwap[CONST[2]] = CONST[1];
    }

    private static void initDecodedText() {
        byte[] data = new byte[] { };
        decodedText = decodeString(data);
    }

    /**
     * Decodes the data bytes; the last two bytes hold a checksum of the decoded text.
     * Returns an empty string when the checksum does not match.
     */
    private static String decodeString(byte[] data) {
        // The final two bytes are the checksum, so only the first len bytes are payload.
        int len = data.length - 2;
        byte[] result = new byte[len];
        byte[] key = new byte[] { };
        for (int i = 0; i < len; i++) {
            // Each byte is XORed with a position mask, then XORed with the key byte at (i*7+3) mod
            // 16, then has the key byte at i mod 16 subtracted, wrapping to 8 bits.
            int a = (data[i] & 0xff) ^ ((i * 13) & 0xff);
            int b = a ^ (key[((i * 7 + 3) & 0x0f)] & 0xff);
            int c = b - (key[(i & 0x0f)] & 0xff);
            result[i] = (byte) (c & 0xff);
        }
        int sum = 0;
        for (int i = 0; i < len; i++) {
            // Rolling hash with multiplier 31, kept to 16 bits; for example, bytes 1 and 2 give
            // (0*31+1)*31+2 = 33.
            sum = (sum * 31 + (result[i] & 0xff)) & 0xffff;
        }
        // Big-endian: data[len] is the high byte.
        int stored = ((data[len] & 0xff) << 8) | (data[len + 1] & 0xff);
        if (sum != stored) {
            return "";
        }
        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initConstants() {
        String s = decodedText;
        
        // Four chars make one int, and chars past the last full group of four are ignored.
        CONST = new int[s.length() / 4];
        for (int k = 0; k < CONST.length; k++) {
            // Packed high to low; the value is exact only when each char is below 256, because
            // higher bits overlap the neighbouring field.
            CONST[k] = (s.charAt(k*4) << 24) | (s.charAt(k*4+1) << 16) | (s.charAt(k*4+2) << 8) | s.charAt(k*4+3);
        }
    }

    /**
     * Finds the best swap for the given board.
     * @param gems the game board as a flat array of CONST[4] short values
     * @param boardLevel gem value that earns an extra score when it is part of the swap
     * @param lastSwapByMove pair keys (see {@link #pairKey}) of swaps to skip, or null
     * @return int[CONST[7]] with the two flat cell positions to swap, or {CONST[1], CONST[1]} if none
     */
    public static int[] findBestSwap(short[] gems, int boardLevel, Vector lastSwapByMove) {
        // Convert flat [CONST[4]] to 2D [CONST[3]][CONST[3]] for scoring
        short[][] board = new short[CONST[3]][CONST[3]];
        // Flat index i maps to row i >> CONST[5] and column i & CONST[6]; (r << CONST[5]) + c
        // turns a cell back into a flat position below.
        for (int i = CONST[0]; i < CONST[4]; i++)
            board[i >> CONST[5]][i & CONST[6]] = gems[i];

        // A candidate must score strictly above this, so ties keep the first one found: row-major
        // order, with horizontal before vertical at the same cell.
        int bestScore = CONST[1];
        int[] best = bestSwap;

        // Each cell tries only its right and lower neighbour, so each adjacent pair is tried once.
        for (int r = CONST[0]; r < CONST[3]; r++) {
            for (int c = CONST[0]; c < CONST[3]; c++) {
                // try horizontal swap
                if (c < CONST[6] && !isPairExcluded(lastSwapByMove, (r << CONST[5]) + c, (r << CONST[5]) + c + CONST[2])) {
                    int score = evaluateSwap(board, r, c, r, c + CONST[2], boardLevel);
                    if (score > bestScore) {
                        bestScore = score;
                        best = new int[CONST[7]];
                        best[CONST[0]] = (r << CONST[5]) + c;
                        best[CONST[2]] = (r << CONST[5]) + c + CONST[2];
                    }
                }

                // try vertical swap
                if (r < CONST[6] && !isPairExcluded(lastSwapByMove, (r << CONST[5]) + c, ((r + CONST[2]) << CONST[5]) + c)) {
                    int score = evaluateSwap(board, r, c, r + CONST[2], c, boardLevel);
                    if (score > bestScore) {
                        bestScore = score;
                        best = new int[CONST[7]];
                        best[CONST[0]] = (r << CONST[5]) + c;
                        best[CONST[2]] = ((r + CONST[2]) << CONST[5]) + c;
                    }
                }
            }
        }

        return best;
    }

    /**
     * Pairs are looked up through pairKey, so the order of p1 and p2 does not matter;
     * Vector.contains uses equals, so Integer keys compare by value.
     */
    static boolean isPairExcluded(Vector excluded, int p1, int p2) {
        if (excluded != null && excluded.contains(pairKey(p1, p2))) {
            return CONST[2] != 0;
        }
        return CONST[0] != 0;
    }

    public static Integer pairKey(int p1, int p2) {
        // The smaller position goes in the high part, so pairKey(5,3) equals pairKey(3,5);
        // distinct pairs get distinct keys only when positions are below 1 << CONST[8].
        return new Integer(p1 < p2 ? (p1 << CONST[8]) + p2 : (p2 << CONST[8]) + p1);
    }

    static int evaluateSwap(short[][] board, int r1, int c1, int r2, int c2, int boardLevel) {
        short val1 = board[r1][c1];
        short val2 = board[r2][c2];

        // Negative values mark empty cells, and swapping equal gems changes nothing, so both cases
        // score CONST[1].
        if (val1 < 0 || val2 < 0 || val1 == val2) return CONST[1];

        // apply swap
        short[][] sim = new short[CONST[3]][CONST[3]];
        for (int y = CONST[0]; y < CONST[3]; y++)
            for (int x = CONST[0]; x < CONST[3]; x++)
                sim[y][x] = board[y][x];

        sim[r1][c1] = val2;
        sim[r2][c2] = val1;

        int len1 = maxRunAt(sim, r1, c1);
        int len2 = maxRunAt(sim, r2, c2);
        if (len1 < CONST[5] && len2 < CONST[5]) return CONST[1];

        int maxRun = (len1 > len2) ? len1 : len2;
        // True only if a swapped cell lies in both a row run and a column run.
        boolean directMatch = isMatchAt(sim, r1, c1) || isMatchAt(sim, r2, c2);

        // simulate cascades
        int cascades = CONST[0];
        int cleared = CONST[0];
        boolean[][] matched = new boolean[CONST[3]][CONST[3]];

        // Runs at most CONST[9] rounds and stops early once nothing matches; the first round
        // clears the swap's own match, so that round counts as a cascade.
        for (int casc = CONST[0]; casc < CONST[9]; casc++) {
            for (int y = CONST[0]; y < CONST[3]; y++)
                for (int x = CONST[0]; x < CONST[3]; x++)
                    matched[y][x] = CONST[0] != 0;

            // matched is reset each round, because collapsing moves cells.
            if (!markMatches(sim, matched)) break;
            cascades++;

            for (int y = CONST[0]; y < CONST[3]; y++)
                for (int x = CONST[0]; x < CONST[3]; x++)
                    if (matched[y][x]) cleared++;

            collapseColumns(sim, matched);
        }

        // Cells are counted once per round, even when they sit in both a row run and a column run,
        // because matched is boolean.
        int score = cascades * CONST[10] + cleared * CONST[11];

        if (maxRun >= CONST[12]) score += 5000;
        else if (maxRun == CONST[13]) score += 2000;

        if (directMatch) score += 3000;

        // If the first cell made a run, the gem now there (val2) earns the gem bonus; otherwise
        // val1, which now sits at the second cell.
        int special = len1 >= CONST[5] ? val2 : val1;
        score += gemScore(special, boardLevel);

        return score;
    }

    static int maxRunAt(short[][] board, int y, int x) {
        // Empty cells have no run; the run helpers below do not check for this themselves.
        if (board[y][x] < 0) return CONST[0];
        int h = horizontalRunLength(board, y, x);
        int v = verticalRunLength(board, y, x);
        return h > v ? h : v;
    }

    // true only when the cell completes both a horizontal and a vertical run
    static boolean isMatchAt(short[][] board, int y, int x) {
        if (board[y][x] >= 0
            && horizontalRunLength(board, y, x) >= CONST[5]
            && verticalRunLength(board, y, x) >= CONST[5]) {
            return CONST[2] != 0;
        }
        return CONST[0] != 0;
    }

    static int horizontalRunLength(short[][] board, int y, int x) {
        int val = board[y][x];
        // Starts at CONST[2] and adds one for each equal neighbour on each side, stopping at a
        // different value or the board edge.
        int run = CONST[2];

        for (int lx = x - CONST[2]; lx >= 0 && board[y][lx] == val; lx--)
            run++;
        for (int rx = x + CONST[2]; rx < CONST[3] && board[y][rx] == val; rx++)
            run++;

        return run;
    }

    static int verticalRunLength(short[][] board, int y, int x) {
        int val = board[y][x];
        int run = CONST[2];

        for (int ly = y - CONST[2]; ly >= 0 && board[ly][x] == val; ly--)
            run++;
        for (int ry = y + CONST[2]; ry < CONST[3] && board[ry][x] == val; ry++)
            run++;

        return run;
    }

    /**
     * Flags every cell in a row or column run of at least CONST[5] equal non-negative values, and
     * reports whether any run was found.
     */
    static boolean markMatches(short[][] board, boolean[][] matched) {
        int any = CONST[0];

        for (int y = CONST[0]; y < CONST[3]; y++) {
            int x = CONST[0];
            while (x < CONST[3]) {
                int color = board[y][x];
                int run = CONST[2];
                while (x + run < CONST[3] && board[y][x + run] == color) run++;

                if (color >= 0 && run >= CONST[5]) {
                    for (int k = x; k < x + run; k++) matched[y][k] = CONST[2] != 0;
                    any = CONST[2];
                }
                // Jumping past the whole run means each cell starts at most one run per row; runs
                // of negative cells are skipped in the same way.
                x += run;
            }
        }

        for (int x = CONST[0]; x < CONST[3]; x++) {
            int y = CONST[0];
            while (y < CONST[3]) {
                int color = board[y][x];
                int run = CONST[2];
                while (y + run < CONST[3] && board[y + run][x] == color) run++;

                if (color >= 0 && run >= CONST[5]) {
                    for (int k = y; k < y + run; k++) matched[k][x] = CONST[2] != 0;
                    any = CONST[2];
                }
                y += run;
            }
        }

        // any only ever holds CONST[0] or CONST[2], and only its low bit is tested.
        return (any & 1) != 0;
    }

    static void collapseColumns(short[][] board, boolean[][] matched) {
        for (int x = CONST[0]; x < CONST[3]; x++) {
            // write starts at the bottom row index CONST[6]; unmatched cells slide down in their
            // original order.
            int write = CONST[6];
            for (int y = CONST[6]; y >= 0; y--) {
                if (!matched[y][x]) {
                    // write never goes above y, so each source cell is read before it can be
                    // overwritten.
                    board[write--][x] = board[y][x];
                }
            }
            // Rows left above the survivors become CONST[1], which callers treat as empty when it
            // is negative.
            for (int y = write; y >= 0; y--) {
                board[y][x] = (short) CONST[1];
            }
        }
    }

    static int gemScore(int gem, int boardLevel) {
        // A boardLevel match is checked first and overrides the fixed per-gem values; a boardLevel
        // outside 0 to CONST[12] never matches.
        if (boardLevel >= 0 && boardLevel <= CONST[12] && gem == boardLevel)
            return CONST[14];
        if (gem == CONST[5]) return CONST[15];
        if (gem == CONST[13]) return CONST[16];
        if (gem == 0) return CONST[17];
        if (gem == CONST[2]) return CONST[18];
        if (gem == CONST[7]) return CONST[9];
        return CONST[0];
    }

    public static boolean isValidSwap(int[] swap) {
        // A null array, or either slot equal to CONST[1], means no swap.
        if (swap != null && swap[CONST[0]] != CONST[1] && swap[CONST[2]] != CONST[1]) {
            return CONST[2] != 0;
        }
        return CONST[0] != 0;
    }
}
