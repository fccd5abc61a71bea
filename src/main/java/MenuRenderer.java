/*
 * Holds one piece of content at a time in static fields. Each show method clears the previous
 * content through reset and sets a displayMode. update moves the selection, scroll, grid cursor or
 * sprite timer from the keys pressed this tick. paint draws the content inside the box given by
 * setBounds, then the soft-key bar. paintPage records hiddenRows, which the next update uses to
 * limit scrolling, so a page must be painted once before it can scroll down. Grid indices map to
 * global levels through GameSession.mode.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The widget that shows the current content (menu, text page, label with progress bar, sprite,
 * level grid) and the soft-key labels. Layout bits of setBounds: 0x8 y is the bottom, 0x10 x is
 * the centre (else the left edge), 0x20 y is the centre (else the top), 0x100 the page has the
 * backdrop and header band and stays below the header. A width of 0 is the screen's width.
 */
public final class MenuRenderer {
    /** The content is shown; every show* sets it */
    public static boolean highlightActive;
    /** 1 menu, 2 text, 3 label, 4 sprite, 6 level grid, 7 text (instructions), 8 sprite shown long enough */
    public static int displayMode;
    public static boolean dirty;
    public static int selectedIndex;
    /** Global index (0..89) of the level selected in the grid */
    public static int currentLevel;
    /** Percentage of the label's bar */
    public static int progress;

    private static String[] items;
    private static String text;
    private static String title;
    private static String subtitle;
    private static String footer;
    private static boolean centred;
    private static boolean scrolls;
    private static int scroll;
    /** Text rows that do not fit, from the last paint */
    private static int hiddenRows;
    private static Sprite sprite;
    private static int shownFor;
    private static int boxX, boxY, boxW, boxH, flags;

    public static void showMenu(String[] labels, String menuTitle, String menuSubtitle) {
        show(1, menuTitle);
        items = labels;
        subtitle = menuSubtitle;
        centred = true;
        selectedIndex = 0;
    }

    public static void setItems(String[] labels) {
        items = labels;
    }

    public static void select(int i) {
        selectedIndex = i;
        // In the level grid currentLevel follows the selection; in mode 1, index 4 gives level 34.
        if (displayMode == 6) currentLevel = levelBase() + i;
    }

    public static String selectedLabel() {
        // Returns null when there are no items or the index is past the end.
        return items != null && selectedIndex < items.length ? items[selectedIndex] : null;
    }

    public static void showText(String body, String textTitle, boolean centre, boolean scrolling, String textFooter) {
        show(2, textTitle);
        text = body;
        centred = centre;
        scrolls = scrolling;
        footer = textFooter;
    }

    public static void showLabel(String label) {
        show(3, label);
        // Each new label starts with an empty bar.
        progress = 0;
    }

    public static void showSprite(Sprite s) {
        show(4, null);
        sprite = s;
    }

    public static void showLoadingScreen(String screenTitle, String body) {
        showText(body, screenTitle, true, false, null);
    }

    /** The level grid of GameSession.mode under its title. */
    public static void showHeader(String gridTitle) {
        show(6, gridTitle);
    }

    public static void showResult(String result, String[] choices) {
        showMenu(choices, result, null);
    }

    public static String[] continueChoices() {
        return new String[] { UiStrings.cont };
    }

    public static String[] retryChoices() {
        return new String[] { UiStrings.retry };
    }

    public static String instructionsText() {
        return Game_TST_2P.texts.get(Game_TST_2P.rulesKey) + "\n\n" + Game_TST_2P.texts.get(Game_TST_2P.controlsKey);
    }

    public static void setBounds(int x, int y, int w, int h, int layout) {
        boxX = x;
        boxY = y;
        boxW = w;
        boxH = h;
        flags = layout;
    }

    /** Clears the content. */
    public static void reset(int mode) {
        displayMode = mode;
        items = null;
        // The title is cleared as well; show sets it again after the reset.
        text = title = subtitle = footer = null;
        sprite = null;
    }

    /** Arrow keys: menu selection, text scrolling, grid cursor; the sprite's timer. */
    public static void update(int dt) {
        int keys = KeyInput.heldKeys;
        if (displayMode == 1 && items != null && items.length > 0) {
            // Adding length - 1 avoids a negative remainder, so up from item 0 of 5 wraps to item
            // 4, and down from the last item wraps to 0.
            if ((keys & 0x1) != 0) selectedIndex = (selectedIndex + items.length - 1) % items.length;
            if ((keys & 0x2) != 0) selectedIndex = (selectedIndex + 1) % items.length;
        } else if ((displayMode == 2 || displayMode == 7) && scrolls) {
            if ((keys & 0x1) != 0 && scroll > 0) scroll--;
            // hiddenRows comes from the last paint, so scrolling stops at the last row that paint
            // could not fit.
            if ((keys & 0x2) != 0 && scroll < hiddenRows) scroll++;
        } else if (displayMode == 4) {
            shownFor += dt;
            // After more than 2 s, or on any key, the sprite moves to mode 8; paint draws modes 4
            // and 8 alike.
            if (shownFor > 2000 || keys != 0) displayMode = 8;
        } else if (displayMode == 6) {
            int i = selectedIndex;
            // The grid is six across, so up and down move by six. Only the overall range is
            // checked, so left from a row's first cell goes to the last cell of the row above;
            // moves off the grid are ignored.
            if ((keys & 0x1) != 0) i -= 6;
            if ((keys & 0x2) != 0) i += 6;
            if ((keys & 0x4) != 0) i--;
            if ((keys & 0x8) != 0) i++;
            if (i >= 0 && i < levelCount()) select(i);
        }
    }

    public static void paint(Graphics g) {
        dirty = false;
        Font font = TextMetrics.font;
        // Without a font nothing is drawn, not even the soft keys.
        if (font == null) return;
        g.setFont(font);
        int lh = font.getHeight();
        // bottom leaves room for the soft-key bar, which is one line high.
        int bottom = DisplayCanvas.height - lh - 2;
        if (backdropPage() && highlightActive && displayMode != 0) {
            Backdrop.paintBackground(g);
            Backdrop.paintOverlay(g);
        }
        if (highlightActive) {
            if (displayMode == 3) {
                g.setColor(TextMetrics.colour);
                g.drawString(title, boxX, boxY - 2, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawRect(boxX - boxW / 2, boxY, boxW, boxH);
                g.fillRect(boxX - boxW / 2, boxY, boxW * progress / 100, boxH);
            } else if (displayMode == 4 || displayMode == 8) {
                sprite.draw(g, boxX - sprite.getWidth() / 2, boxY - sprite.getHeight() / 2);
            } else if (displayMode == 6) {
                paintGrid(g, lh, bottom);
            } else if (displayMode != 0) {
                paintPage(g, lh, bottom);
            }
        }
        int keys = KeyInput.softKeys;
        // Each side shows the label of the first set flag in this order: 1, 4, 8, 64 on the left;
        // 16, 32, 2 on the right.
        String left = (keys & 1) != 0 ? UiStrings.select : (keys & 4) != 0 ? UiStrings.change
            : (keys & 8) != 0 ? UiStrings.cont : (keys & 64) != 0 ? UiStrings.buy : null;
        String right = (keys & 16) != 0 ? UiStrings.exit : (keys & 32) != 0 ? UiStrings.menu
            : (keys & 2) != 0 ? UiStrings.back : null;
        if (left == null && right == null) return;
        g.setColor(0x101020);
        g.fillRect(0, DisplayCanvas.height - lh - 1, DisplayCanvas.width, lh + 1);
        g.setColor(TextMetrics.colour);
        if (left != null) g.drawString(left, 2, DisplayCanvas.height - 1, Graphics.BOTTOM | Graphics.LEFT);
        if (right != null) g.drawString(right, DisplayCanvas.width - 2, DisplayCanvas.height - 1, Graphics.BOTTOM | Graphics.RIGHT);
    }

    private static void show(int mode, String showTitle) {
        reset(mode);
        title = showTitle;
        highlightActive = true;
        // Scrolling and the sprite timer restart with each new content.
        scroll = 0;
        shownFor = 0;
    }

    /** Menus and text pages: title, subtitle, the items or wrapped text, footer. */
    private static void paintPage(Graphics g, int lh, int bottom) {
        // A box width of 0 uses the screen width less 8.
        int w = boxW != 0 ? boxW : DisplayCanvas.width - 8;
        int left = (flags & 0x10) != 0 ? boxX - w / 2 : boxX + 4;
        Vector rows = new Vector();
        if (title != null) rows.addElement(title);
        if (subtitle != null) rows.addElement(subtitle);
        // heads counts the title and subtitle rows, which stay in place while the body scrolls.
        int heads = rows.size();
        if (items != null) {
            for (int i = 0; i < items.length; i++) rows.addElement(items[i]);
        } else if (text != null) {
            wrap(text, w, g.getFont(), rows);
        }
        int bodyRows = rows.size() - heads;
        if (footer != null) rows.addElement(footer);
        int height = rows.size() * lh;
        // A too-tall page is cut to the box in whole rows: boxH 50 with 12 px rows gives 48.
        if (boxH != 0 && height > boxH) height = boxH - boxH % lh;
        // The box y is the centre with 0x20, the bottom (kept above the soft keys) with 0x8, and
        // otherwise the top.
        int top = (flags & 0x20) != 0 ? boxY - height / 2 : (flags & 0x8) != 0 ? Math.min(boxY, bottom) - height : boxY;
        if (backdropPage()) top = Math.max(top, Layout.headerHeight);
        // The page ends above the soft-key bar, rounded down to whole rows.
        if (top + height > bottom) height = (bottom - Math.max(top, 0)) / lh * lh;
        top = Math.max(top, 0);
        // shown is the number of body rows that fit after the head and footer rows: 96 px of 12 px
        // rows with a title and a footer leaves 6.
        int shown = height / lh - heads - (footer != null ? 1 : 0);
        hiddenRows = Math.max(bodyRows - shown, 0);
        // A menu scrolls only enough for the selection to be the last visible row, so with 4 rows
        // shown and item 6 selected the first row shown is item 3. Text uses scroll, capped by
        // hiddenRows.
        int first = items != null ? Math.max(selectedIndex - shown + 1, 0) : Math.min(scroll, hiddenRows);
        if (!backdropPage()) {
            g.setColor(0x101020);
            g.fillRect(left - 4, top - 2, w + 8, height + 4);
            g.setColor(TextMetrics.colour);
            g.drawRect(left - 4, top - 2, w + 8, height + 4);
        }
        int y = top;
        // The loop stops at the first row that would pass the bottom of the page.
        for (int r = 0; r < rows.size() && y + lh <= top + height; r++) {
            // Head rows are the title, subtitle and footer, and they are always drawn; the footer
            // is the last row.
            boolean head = r < heads || r == rows.size() - 1 && footer != null;
            // Body rows outside the window from first to first + shown - 1 are skipped without
            // using space.
            if (!head && (r < heads + first || r - heads - first >= shown)) continue;
            boolean picked = items != null && !head && r - heads == selectedIndex;
            if (picked) {
                g.setColor(TextMetrics.colour);
                g.fillRect(left, y, w, lh);
            }
            g.setColor(picked ? 0x101020 : head ? 0xFFFFFF : TextMetrics.colour);
            String row = (String) rows.elementAt(r);
            if (centred || head) g.drawString(row, left + w / 2, y, Graphics.TOP | Graphics.HCENTER);
            else g.drawString(row, left, y, Graphics.TOP | Graphics.LEFT);
            y += lh;
        }
    }

    /** Breaks text into rows that fit width w, at spaces and line breaks. */
    private static void wrap(String s, int w, Font font, Vector rows) {
        int start = 0;
        // The <= lets text ending in a newline produce a final empty row.
        while (start <= s.length()) {
            int nl = s.indexOf('\n', start);
            String line = s.substring(start, nl == -1 ? s.length() : nl);
            while (font.stringWidth(line) > w) {
                int cut = line.lastIndexOf(' ');
                while (cut > 0 && font.stringWidth(line.substring(0, cut)) > w) cut = line.lastIndexOf(' ', cut - 1);
                // With no space to cut at, the rest of the line is added whole even if it is wider
                // than w.
                if (cut <= 0) break;
                rows.addElement(line.substring(0, cut));
                // The space at the cut is dropped and does not start the next row.
                line = line.substring(cut + 1);
            }
            rows.addElement(line);
            if (nl == -1) break;
            start = nl + 1;
        }
    }

    /** Six levels a row, scored ones filled, numbered from 1 across all modes. */
    private static void paintGrid(Graphics g, int lh, int bottom) {
        int top = Math.max(boxY, Layout.headerHeight);
        g.setColor(0xFFFFFF);
        g.drawString(title, DisplayCanvas.width / 2, top, Graphics.TOP | Graphics.HCENTER);
        // Six cells share the width less 8; a 240 px screen gives 38 px cells.
        int cell = (DisplayCanvas.width - 8) / 6;
        int gridTop = top + lh + 2;
        // At least one row is shown, even on a very short screen.
        int visible = Math.max((bottom - gridTop) / cell, 1);
        // The grid scrolls only enough to keep the selected row as the last visible one.
        int firstRow = Math.max(selectedIndex / 6 - visible + 1, 0);
        for (int i = firstRow * 6; i < levelCount() && i / 6 < firstRow + visible; i++) {
            int x = 4 + i % 6 * cell, y = gridTop + (i / 6 - firstRow) * cell;
            int level = levelBase() + i;
            // Levels with a saved score are filled in the brighter colour.
            g.setColor(ScoreBoard.levels[level].score != 0 ? 0x605020 : 0x202040);
            g.fillRect(x + 1, y + 1, cell - 2, cell - 2);
            g.setColor(i == selectedIndex ? 0xFFFFFF : TextMetrics.colour);
            g.drawRect(x + 1, y + 1, cell - 3, cell - 3);
            g.drawString(String.valueOf(level + 1), x + cell / 2, y + (cell - lh) / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** A page with the backdrop and header band (0x100), unless it is anchored at the bottom (0x8). */
    private static boolean backdropPage() {
        // The mask checks both bits: 0x100 alone passes, while 0x108 or 0x8 fails.
        return (flags & 0x108) == 0x100;
    }

    private static int levelBase() {
        // Modes 0 to 2 each have their own block of 30 levels, and quick play shows all 90
        // starting at 0.
        return GameSession.mode == 3 ? 0 : GameSession.mode * 30;
    }

    private static int levelCount() {
        return GameSession.mode == 3 ? 90 : 30;
    }
}
