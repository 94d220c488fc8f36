package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap-font text renderer for the in-game HUD and menus.
 *
 * The font sheet (from GameResources) has four rows of square glyph cells;
 * a glyph's column is its index within its row:
 *
 *   Row 0 — A-Z uppercase
 *   Row 1 — А-Я Cyrillic uppercase
 *   Row 2 — 0-9 digits
 *   Row 3 — symbols + space
 *
 * {@link #fontRow} tracks which character set is currently being drawn.
 * It is updated as a side-effect of {@link #glyphIndex(char)}, which is called
 * while iterating over the string. {@link #drawText} uses the resulting
 * {@link #fontRow} to select the correct row when clipping and blitting.
 *
 * <p>Anchor values:
 * <ul>
 *   <li>RIGHT | TOP ({@code 24}) — text ends at x</li>
 *   <li>HCENTER | VCENTER ({@code 3}) — text is centered at (x, y)</li>
 *   <li>anything else — text starts at (x, y)</li>
 * </ul>
 */
public final class TextRenderer {

    /** The pre-loaded bitmap font image (singleton from GameResources). */
    private static Image fontImage =
            GameResources.getInstance().getFontImage();

    /** Pixel height of a single glyph. */
    private static int charHeight =
            GameResources.getInstance().getFontImage().getHeight() / 4;

    /**
     * Source row in the font sheet for the currently rendered glyph.
     * Updated as a side-effect of {@link #glyphIndex(char)}.
     */
    private static int fontRow = 0;

    /** @return the height of a single font glyph in pixels. */
    public static final int getCharHeight() {
        // Fixed when the class loads, from the font sheet height divided by its four rows.
        return charHeight;
    }

    /**
     * Draws {@code text} onto {@code g} at ({@code x}, {@code y}).
     *
     * @param g      graphics context
     * @param text   string to render
     * @param x      horizontal anchor position
     * @param y      vertical anchor position
     * @param anchor RIGHT|TOP ({@code 24}), HCENTER|VCENTER ({@code 3}) or other
     */
    public static final void drawText(Graphics g, String text,
                                      int x, int y, int anchor) {
        // Cells are square, so this height is also the advance and text width is length ×
        // cellSize; e.g. a 64 px sheet gives 16 px cells.
        final int cellSize = fontImage.getHeight() / 4;  // glyph cell dimension
        // Each glyph narrows the clip to one cell, so the caller's clip is saved here and restored
        // at the end.
        final int origClipH = g.getClipHeight();
        final int origClipW = g.getClipWidth();
        final int origClipX = g.getClipX();
        final int origClipY = g.getClipY();

        // Adjust anchor: HCENTER | VCENTER → shift x,y so text is centred at the point
        if (anchor == (Graphics.HCENTER | Graphics.VCENTER)) {
            // Shift left by half the total text width
            x = x - (text.length() * cellSize / 2);
            // Shift up by half a glyph height
            y = y - cellSize / 2;
        }

        // Adjust anchor: RIGHT | TOP → shift left by the whole text width
        if (anchor == (Graphics.RIGHT | Graphics.TOP)) {
            // E.g. 9 characters at 8 px shift x left by 72, so the text ends at x.
            x = x - text.length() * cellSize;
        }

        // Draw each character
        for (int i = 0; i < text.length(); i++) {
            // Set clip to the cell we're about to blit
            g.setClip(x, y, cellSize, cellSize);
            // Determine column and row in the font sheet
            int col  = glyphIndex(text.charAt(i));   // also sets fontRow
            // Blit the corresponding cell from the font sheet
            g.drawImage(fontImage,
                    x - col    * cellSize,   // adjust x so the right column is at the left
                    y - fontRow * cellSize,  // adjust y so the right row is at the top
                    Graphics.TOP | Graphics.LEFT);
            // Advance to the next character
            x += cellSize;
        }

        // Restore original clip
        g.setClip(origClipX, origClipY, origClipW, origClipH);
    }

    /**
     * Maps a character to its column index within its font-sheet row.
     * Also sets {@link #fontRow} to the appropriate row.
     *
     * @return column index (0-based within the row)
     */
    private static int glyphIndex(char c) {
        // Digits 0-9 → row 2
        if (c >= '0' && c <= '9') {
            // fontRow is static, and drawText reads it right after this call for the same glyph.
            fontRow = 2;
            return c - '0';
        }
        // uppercase A-Z → row 0
        if (c >= 'A' && c <= 'Z') {
            fontRow = 0;
            return c - 'A';
        }
        // Cyrillic А-Я (U+0410…U+042F) → row 1
        if (c >= '\u0410' && c <= '\u042f') {
            // These are the 32 letters from U+0410 to U+042F; Ё falls outside the range and goes
            // to the symbol row.
            fontRow = 1;
            return c - '\u0410';
        }
        // Symbols + space → row 3
        fontRow = 3;
        // 28 is also the space's position in the table below, so this only skips the search.
        if (c == ' ') return 28;                              // space
        // Characters not in the table, lowercase included, give -1; the sheet is then drawn one
        // cell right of the clip, which leaves the cell blank.
        return "`!@#$%^&*()-+|,.\"';:[]{}\\/<> ".indexOf(String.valueOf(c));
    }
}
