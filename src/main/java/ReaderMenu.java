/*
 * Draws a two-column pop-up menu over the reader canvas and routes its choices, handing bookmark
 * and settings work to full-screen LCDUI lists. init builds the MenuNode tree, lays it out and
 * enables entries from bookmark and reader state. paint, the pointer handlers and handleKey then
 * share four fields: currentItems (the visible list), selectedIndex (its highlighted row),
 * focusDepth (whether a sub-menu is open) and currentItem (the open group). activateItem runs a
 * chosen leaf, and commandAction handles the lists it shows, writing settings or bookmarks and
 * returning to the canvas or the settings list. init must run first, since the other methods read
 * rootItems and currentItems.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class ReaderMenu implements CommandListener {

    /**
     * commandAction tells commands apart by identity, not by type.
     */
    private final Command backCommand = new Command("\u8fd4\u56de", Command.EXIT, 0); // "返回"

    private List settingsList;
    private List languageList;
    private List fontSizeList;
    private List lineSpacingList;
    private List backgroundList;
    private List bookmarkList;

    /**
     * Added to the settings lists and to the view-mode bookmark list. Like deleteCommand, it gets
     * past commandAction's filter by identity, because its EXIT type alone would not.
     */
    private final Command okCommand = new Command("\u786e\u5b9a", Command.EXIT, 0); // "确定"

    /**
     * activateItem sets this before loadBookmarkList, which picks the list title and command from
     * it. commandAction reads it again to decide between deleting and jumping.
     */
    private int mode = 0; // 0 查看书签 1 删除书签

    private final Command deleteCommand = new Command("\u5220\u9664", Command.EXIT, 0); // "删除"

    private Image coverImage = null;

    private MenuNode currentItem;
    private Vector currentItems;
    /**
     * 0 when only the root column is shown, 1 when a group's children fill the second column;
     * paint also shifts the current column's backing by this many columns.
     */
    private int focusDepth = 0;
    /**
     * paint and the hit tests compare this with item.level, but getSelectedItem uses it as a
     * Vector position, so each list's levels must run 0, 1, 2 in list order.
     */
    private int selectedIndex = 0;
    private int itemHeight;
    private int itemWidth = 100;
    private Vector rootItems = null;

    private MenuNode closeItem;
    private MenuNode jumpGroup;
    private MenuNode bookmarkGroup;
    private MenuNode settingsItem;
    private MenuNode searchItem;
    private MenuNode returnItem;
    private MenuNode coverItem;
    private MenuNode backCoverItem;
    private MenuNode pageItem;
    private MenuNode addBookmarkItem;
    private MenuNode viewBookmarksItem;
    private MenuNode deleteBookmarkItem;

    public void init(Image coverImage) {
        this.coverImage = coverImage;

        int cellW;

        int x, y;

        ReaderCanvas readerCanvas = ReaderCanvas.getInstance();
        readerCanvas.menuOpen = true;
        // Two columns must fit side by side, so each takes half the screen less the margins,
        // capped at the width of five wide characters. Example: a 240-pixel screen gives 118, and
        // with a 16-pixel character the cap of 80 wins.
        itemWidth = (ReaderCanvas.screenWidth - 4) / 2;
        // 设置单元格高度
        itemHeight = ReaderCanvas.menuFont.getHeight() + 4;
        if (itemWidth > (cellW = ReaderCanvas.menuFont.charWidth('\u4e2d') * 5)) {
            itemWidth = cellW; // "中" x 5
        }
        if (rootItems == null) {
            rootItems = new Vector();
        }

        closeItem = new MenuNode(this, 0, UiText.closeLabel, null, 1);

        Vector vec = new Vector();

        coverItem = new MenuNode(this, 0, UiText.coverLabel, null, 2);
        backCoverItem = new MenuNode(this, 1, UiText.bottomLabel, null, 3);

        // Mode 1 labels the jump entry with a percentage, otherwise with a page number; the same
        // mode also decides the bookmark title format and whether settings are enabled.
        if (ReaderCanvas.getInstance().mode == 1) {
            pageItem = new MenuNode(this, 2, UiText.percentLabel, null, 4);
        } else {
            pageItem = new MenuNode(this, 2, UiText.pageNumberLabel, null, 4);
        }

        vec.addElement(coverItem);
        vec.addElement(backCoverItem);
        vec.addElement(pageItem);

        jumpGroup = new MenuNode(this, 1, UiText.jumpLabel, vec, 0);

        vec = new Vector();

        addBookmarkItem = new MenuNode(this, 0, UiText.addLabel, null, 5);
        viewBookmarksItem = new MenuNode(this, 1, UiText.viewLabel, null, 6);
        deleteBookmarkItem = new MenuNode(this, 2, UiText.deleteLabel, null, 7);

        vec.addElement(addBookmarkItem);
        vec.addElement(viewBookmarksItem);
        vec.addElement(deleteBookmarkItem);

        bookmarkGroup = new MenuNode(this, 2, UiText.bookmarkLabel, vec, 0);

        settingsItem = new MenuNode(this, 3, UiText.settingsLabel, null, 8);
        searchItem = new MenuNode(this, 4, UiText.searchLabel, null, 9);
        returnItem = new MenuNode(this, 5, UiText.returnLabel, null, 10);

        rootItems.addElement(closeItem);
        rootItems.addElement(jumpGroup);
        rootItems.addElement(bookmarkGroup);
        rootItems.addElement(settingsItem);
        rootItems.addElement(searchItem);
        rootItems.addElement(returnItem);

        // Navigation is reset so the menu opens on the first root row.
        focusDepth = 0;
        selectedIndex = 0;
        currentItem = null;

        // The root list is shown first
        currentItems = rootItems;

        // Layout and position items, aligned to the bottom of the screen
        x = 2;
        // Bottom-aligns the root column. Example: six root rows of 20 pixels on a 320-pixel screen
        // start at 320 - 120 - 2 = 198.
        y = ReaderCanvas.screenHeight - rootItems.size() * itemHeight - 2;
        layoutItems(rootItems, 0, x, y);

        // Bookmarks are loaded before entries are enabled, because the checks below read
        // BookmarkStore.count. A failed load only prints the error and leaves count as it was.
        try {
            BookmarkStore.loadRecords();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (BookmarkStore.count == 0) {
            viewBookmarksItem.active = false; // "查看"
            deleteBookmarkItem.active = false; // "删除"
        } else {
            viewBookmarksItem.active = true; // "查看"
            deleteBookmarkItem.active = true; // "删除"
        }

        // Adding needs a loaded page (loadState 0) and a free slot, five being the capacity of
        // BookmarkStore.
        if (ReaderCanvas.getInstance().loadState == 0 && BookmarkStore.count < 5) {
            addBookmarkItem.active = true; // "添加"
        } else {
            addBookmarkItem.active = false; // "添加"
        }

        // A group is disabled only when all its children are, so up and down navigation can skip
        // it.
        bookmarkGroup.active = addBookmarkItem.active || viewBookmarksItem.active || deleteBookmarkItem.active;

        if (ReaderCanvas.getInstance().mode == 1) {
            settingsItem.active = true;
        } else {
            settingsItem.active = false;
        }
    }

    /**
     * The cover is loaded on first paint for loadState -1 or -2 and kept in coverImage, so the
     * resource is read only once.
     */
    public void paint(final Graphics g) {
        if (coverImage != null) {
            g.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else if (ReaderCanvas.getInstance().loadState == -1) {
            coverImage = ReaderCanvas.getInstance().loadImage("/STK/cover/cover.jpg");
            if (coverImage != null) {
                g.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        } else if (ReaderCanvas.getInstance().loadState == -2) {
            coverImage = ReaderCanvas.getInstance().loadImage("/STK/cover/bkcover.jpg");
            if (coverImage != null) {
                g.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }

        g.setFont(ReaderCanvas.menuFont);

        if (this.rootItems == null) {
            return;
        }

        // Makes the dark backing rectangle be drawn once per column, before the first label.
        boolean drawBacking = true;
        int textColor = 0;

        // When a sub-menu is open, draw the root items too; the parent of the open sub-menu is highlighted
        if (focusDepth > 0) {
            final Enumeration penum = rootItems.elements();
            drawBacking = true;
            while (penum.hasMoreElements()) {
                final MenuNode parent = (MenuNode) penum.nextElement();
                if (drawBacking) {
                    g.setColor(0x373837);
                    g.fillRoundRect(2, parent.y, itemWidth, itemHeight * rootItems.size(), 10, 10);
                    drawBacking = false;
                }
                // Root levels are distinct, so only currentItem, the group whose sub-menu is open,
                // gets the bright colour.
                if (currentItem.level == parent.level) {
                    textColor = 0xf5fafe;
                } else if (!parent.active) {
                    textColor = 0x606060;
                } else {
                    textColor = 0xb8b8b8;
                }
                g.setColor(textColor);
                g.drawString(parent.label, parent.x + 4, parent.y + 3, Graphics.TOP | Graphics.LEFT);
                if (parent.children != null) {
                    g.drawString(">", parent.x + itemWidth - 13, parent.y + 3, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        // Now draw current items (vertical list), with a frame around the selected item
        final Enumeration en = currentItems.elements();
        drawBacking = true;
        while (en.hasMoreElements()) {
            final MenuNode item = (MenuNode) en.nextElement();

            if (drawBacking) {
                g.setColor(0x373837);
                // Offset by focusDepth columns to match layoutItems, which puts children one
                // itemWidth to the right starting at the parent's row. The sub-menu backing
                // therefore starts level with its group.
                g.fillRoundRect(2 + focusDepth * itemWidth, item.y, itemWidth, itemHeight * currentItems.size(), 10, 10);
                drawBacking = false;
            }

            // The highlight follows selectedIndex even on a disabled row, because pointerReleased
            // can select such a row without running it.
            if (selectedIndex == item.level) {
                g.setColor(0x91de2e);
                g.drawRoundRect(item.x + 2, item.y + 2, itemWidth - 4, itemHeight - 4, 8, 8);
                textColor = 0xf5fafe;
            } else if (!item.active) {
                textColor = 0x606060;
            } else {
                textColor = 0xb8b8b8;
            }

            g.setColor(textColor);
            g.drawString(item.label, item.x + 4, item.y + 3, Graphics.TOP | Graphics.LEFT);
            if (item.children != null) {
                g.drawString(">", item.x + itemWidth - 13, item.y + 3, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public void goBack() {
        if (focusDepth > 0) {
            // Going back to the root puts the highlight on the group that was open, taken from
            // currentItem's level.
            focusDepth--;
            selectedIndex = currentItem.level;
            currentItems = rootItems;
            ReaderCanvas.getInstance().repaint();
        } else if (rootItems != null) {
            // At the root, back closes the menu: the canvas becomes current again, and
            // closeMenu(false) releases images and repaints.
            Display.getDisplay(eREAD.app).setCurrent(ReaderCanvas.getInstance());
            closeMenu(false);
        }
    }

    public void pointerPressed(int x, int y) {
        MenuNode item;
        final Enumeration en = this.currentItems.elements();
        while (en.hasMoreElements()) {
            item = (MenuNode) en.nextElement();
            // Pressing only moves the highlight, and only onto an enabled row not already
            // selected, so a repaint happens once per change; nothing runs until release.
            if (x >= item.x && x < item.x + itemWidth && y >= item.y && y < item.y + itemHeight
                    && selectedIndex != item.level && item.active) {
                selectedIndex = item.level;
                ReaderCanvas.getInstance().repaint();
            }
        }
    }

    /**
     * Uses the same hit test as pointerPressed, so dragging across rows moves the highlight along
     * without running anything.
     */
    public void pointerDragged(int x, int y) {
        MenuNode item;
        final Enumeration en = this.currentItems.elements();
        while (en.hasMoreElements()) {
            item = (MenuNode) en.nextElement();
            if (x >= item.x && x < item.x + itemWidth && y >= item.y && y < item.y + itemHeight
                    && selectedIndex != item.level && item.active) {
                selectedIndex = item.level;
                ReaderCanvas.getInstance().repaint();
            }
        }
    }

    public void pointerReleased(int x, int y) {
        MenuNode item;
        final Enumeration en = currentItems.elements();
        while (en.hasMoreElements()) {
            item = (MenuNode) en.nextElement();
            // Release selects the row under the pointer and runs it only if it is enabled.
            if (x >= item.x && x < item.x + itemWidth && y >= item.y && y < item.y + itemHeight) {
                selectedIndex = item.level;
                if (item.active) {
                    activateItem(getSelectedItem());
                }
                return;
            }
        }
        // A release outside every row of the current column acts as back: it closes an open
        // sub-menu, or at the root the whole menu.
        goBack();
    }

    /**
     * Wraps selectedIndex around the current list and tells whether the selected item is enabled.
     */
    private boolean isSelectedEnabled() {
        // Wrapping by one step is enough because handleKey moves selectedIndex by one between
        // calls. Example: in a three-item group, moving down from 2 gives 3, which wraps to 0.
        if (selectedIndex > currentItems.size() - 1) {
            selectedIndex = 0;
        } else if (selectedIndex < 0) {
            selectedIndex = currentItems.size() - 1;
        }
        MenuNode item;
        final Enumeration en = currentItems.elements();
        while (en.hasMoreElements()) {
            // If no row has a matching level, the method falls through and reports the index as
            // enabled.
            if ((item = (MenuNode) en.nextElement()).level != selectedIndex) {
                continue;
            }
            if (!item.active) {
                return false;
            }
            break;
        }
        return true;
    }

    /**
     * full is passed to releaseImages: true after a jump, bookmark or settings action, and false
     * on a plain back from the root.
     */
    private static void closeMenu(final boolean full) {
        ReaderCanvas.getInstance().releaseImages(full);
        ReaderCanvas.getInstance().repaint();
    }

    /**
     * Gives each node its x and y (baseY + level * itemHeight).
     * Children go one column to the right, starting at the parent's row. Example: a group at level
     * 2 with base 198 and height 20 sits at 238, and its children at 238, 258 and 278.
     */
    private void layoutItems(final Vector items, final int depth, final int x, final int baseY) {
        MenuNode item;
        final Enumeration en = items.elements();
        while (en.hasMoreElements()) {
            item = (MenuNode) en.nextElement();
            item.x = x;
            item.y = baseY + item.level * itemHeight;
            if (item.children != null) {
                // depth is only passed down; the column comes from x + itemWidth and the rows from
                // the parent's y.
                layoutItems(item.children, depth + 1, x + itemWidth, item.y);
            }
        }
    }

    /**
     * Rebuilds all five settings lists from scratch, with simplified titles when
     * RecordSettings.language is 0 and traditional ones otherwise. The lists are implicit, so a
     * pick arrives as List.SELECT_COMMAND.
     */
    private void createSettingsLists() {

        // 建立"设置"列表
        String[] items = {"\u7b80\u4f53","\u7e41\u9ad4"}; //  简体 繁體
        languageList = null;
        if (RecordSettings.language==0)
        languageList = new List("\u8bed\u8a00", List.IMPLICIT, items, null); // "语言"
        else
        languageList = new List("\u8a9e\u8a00", List.IMPLICIT, items, null); // "語言"

        languageList.addCommand(okCommand);
        languageList.addCommand(backCommand);
        languageList.setCommandListener(this);

        // 字体
        items = new String[] {"\u5c0f","\u4e2d","\u5927"}; // 小 中 大
        fontSizeList = null;
        if (RecordSettings.language==0)
        fontSizeList = new List("\u5b57\u4f53\u5927\u5c0f", List.IMPLICIT, items, null); // "字体大小"
        else
        fontSizeList = new List("\u5b57\u9ad4\u5927\u5c0f", List.IMPLICIT, items, null); // "字體大小"

        fontSizeList.addCommand(okCommand);
        fontSizeList.addCommand(backCommand);
        fontSizeList.setCommandListener(this);

        // These are labels only; commandAction stores the chosen index, 0 to 4, in
        // RecordSettings.lineSpacing, not the number shown.
        items = new String[] { "5", "7","9", "11","13" };
        lineSpacingList = null;
        if (RecordSettings.language==0)
        lineSpacingList = new List("\u884c\u95f4\u8ddd", List.IMPLICIT, items, null); // "行间距"
        else
        lineSpacingList = new List("\u884c\u9593\u8ddd", List.IMPLICIT, items, null); // "行間距"

        lineSpacingList.addCommand(okCommand);
        lineSpacingList.addCommand(backCommand);
        lineSpacingList.setCommandListener(this);

        items = new String[] {"\u7c89\u7ea2\u8bb0\u5fc6","\u6d53\u90c1\u4e66\u9999","\u851a\u84dd\u5929\u7a7a"}; // "粉红记忆","浓郁书香","蔚蓝天空"

        if (RecordSettings.language != 0) {
          items[0] = "\u7c89\u7d05\u8a18\u61b6";//粉紅記憶
          items[1] = "\u6fc3\u90c1\u66f8\u9999";//濃郁書香
          items[2] = "\u851a\u85cd\u5929\u7a7a";//蔚藍天空
        }

       backgroundList = null;
       backgroundList = new List("\u80cc\u666f", List.IMPLICIT, items, null); // "背景"
       backgroundList.addCommand(okCommand);
       backgroundList.addCommand(backCommand);
       backgroundList.setCommandListener(this);

        // This order fixes indices 0 to 3, which commandAction maps to the language, font size,
        // line spacing and background lists.
        items = new String[] {"\u8bed\u8a00","\u5b57\u4f53\u5927\u5c0f","\u884c\u95f4\u8ddd","\u80cc\u666f"};// 语言 字体大小  行间距  背景

        if (RecordSettings.language != 0) {
          items[0] = "\u8a9e\u8a00";//語言
          items[1] = "\u5b57\u9ad4\u5927\u5c0f";//字體大小
          items[2] = "\u884c\u9593\u8ddd";//行間距
        }

        settingsList = null;
        if (RecordSettings.language==0)
        settingsList = new List("\u9009\u62e9", List.IMPLICIT, items, null); // "选择"
        else
        settingsList = new List("\u9078\u64c7", List.IMPLICIT, items, null); // "選擇"

        settingsList.addCommand(okCommand);
        settingsList.addCommand(backCommand);
        settingsList.setCommandListener(this);
    }


    /**
     * 加载书签列表
     */
    private int loadBookmarkList() {
        try {
            // loadRecords returns at once when the arrays are current, and re-reads the store
            // after an add or remove has cleared its flag.
            BookmarkStore.loadRecords();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // With no bookmarks this returns 0 before building a list, and callers then do not switch
        // screens.
        if (BookmarkStore.count == 0) {
            return 0;
        }

        String[] items=new String[BookmarkStore.count];
        for(int i=0;i<BookmarkStore.count;i++)
        {
            String text="";
            for(int n=0;n<BookmarkStore.titles[i].length();n++)
            {
                char c=BookmarkStore.titles[i].charAt(n);
                // Each title character passes through CharMapper.mapChar with the current language
                // before display; the stored title itself is not changed.
                c=CharMapper.mapChar(c,RecordSettings.language);

                text+=c;
            }

            items[i]=text;
        }


       bookmarkList = null;

        // mode picks the list title and the command: okCommand to jump when viewing, deleteCommand
        // when deleting. backCommand is added in both modes.
        if (mode == 0) {

            if (RecordSettings.language==0)
                bookmarkList = new List("\u4e66\u7b7e", List.IMPLICIT, items, null); // "书签"
            else
                bookmarkList = new List("\u66f8\u7c3d", List.IMPLICIT, items, null); // "書簽"

        } else {
            if (RecordSettings.language==0)
            bookmarkList = new List("\u5220\u9664\u4e66\u7b7e", List.IMPLICIT, items, null); // "删除书签"
            else
            bookmarkList = new List("\u5220\u9664\u66f8\u7c3d", List.IMPLICIT, items, null); // "删除書簽"
        }

        if (mode == 0) {
            bookmarkList.addCommand(this.okCommand);
        } else {
            bookmarkList.addCommand(deleteCommand);
        }

        bookmarkList.addCommand(backCommand);
        bookmarkList.setCommandListener(this);

        return BookmarkStore.count;
    }


    /**
     * Activate the selected menu item (execute its action).
     */
    private void activateItem(final MenuNode item) {
        // Same as key action 2: a group replaces the visible list with its children and highlights
        // the first child.
        if (item.children != null) {
            // Item with children - open its sub-menu
            currentItem = item;
            currentItems = item.children;
            focusDepth = 1;
            selectedIndex = 0;
            ReaderCanvas.getInstance().repaint();
            return;
        }

        switch (item.kind) {

        case 1: // 关闭
            ReaderCanvas.getInstance().closeReader();
            return;

        case 2: // 顶部
            // Top and bottom set loadState to -1 or -2, which paint uses to load the front or back
            // cover image. The menu is fully released before the canvas is shown.
            ReaderCanvas.getInstance().resumable = true;
            ReaderCanvas.getInstance().loadState = -1;
            closeMenu(true);
            Display.getDisplay(eREAD.app).setCurrent(ReaderCanvas.getInstance());
            return;

        case 3: // 底部
            ReaderCanvas.getInstance().resumable = true;
            ReaderCanvas.getInstance().loadState = -2;
            closeMenu(true);
            Display.getDisplay(eREAD.app).setCurrent(ReaderCanvas.getInstance());
            return;

        case 4: // 页码
            final PageJumpListener jmp = new PageJumpListener(ReaderCanvas.getInstance());
            jmp.showPageDialog();
            return;

        case 5: // 添加书签
            // Bookmarks are added only with a page loaded, the same test init uses to enable this
            // entry.
            if (ReaderCanvas.getInstance().loadState == 0) {

                try {
                    if (ReaderCanvas.getInstance().mode == 1) {
                        // In mode 1 the title is the scroll percentage followed by
                        // getLineText(15); otherwise it shows the offset plus one. Both branches
                        // store getCurrentOffset as the page, so offset 41 is titled 42 but jumps
                        // back to 41.
                        String title=" ["+PagedTextReader.getInstance().getScrollPercent()
                                    +"%]  "+PagedTextReader.getInstance().getLineText(15);
                        BookmarkStore.addBookmark(PagedTextReader.getInstance().getCurrentOffset(),title );

                    } else {
                        String title = "\u7b2c[" + String.valueOf(PagedTextReader.getInstance().getCurrentOffset() + 1) + "]\u9875";

                        BookmarkStore.addBookmark(PagedTextReader.getInstance().getCurrentOffset(), title);
                    }
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                closeMenu(true);
                Display.getDisplay(eREAD.app).setCurrent(ReaderCanvas.getInstance());
            }
            return;

        case 6: // 查看书签
            mode = 0;
            // The list is shown only when at least one bookmark exists; otherwise the menu stays
            // as it is.
            if (loadBookmarkList() > 0) {
                Display.getDisplay(eREAD.app).setCurrent(bookmarkList);
            }
            return;

        case 7: // 删除书签
            mode = 1;
            if (loadBookmarkList() > 0) {
                Display.getDisplay(eREAD.app).setCurrent(bookmarkList);
            }
            return;

        case 8: // 设置
            // The lists are rebuilt each time so their titles follow the current language.
            createSettingsLists();
            Display.getDisplay(eREAD.app).setCurrent(settingsList);
            return;

        case 9: // 打开网站
            try {
                // A failed platform request only prints the error; the reader closes either way.
                eREAD.app.platformRequest("http://wap.reader.example");
            } catch (ConnectionNotFoundException e1) {
                e1.printStackTrace();
            }
            ReaderCanvas.getInstance().closeReader();
            return;

        case 10: // 返回
            goBack();
            return;

        default:
            return;
        }
    }

    /**
     * Get the currently selected MenuNode based on selectedIndex in currentItems.
     */
    private MenuNode getSelectedItem() {
        // Counts positions rather than reading level, and returns null when selectedIndex is past
        // the end of the list.
        Enumeration en = currentItems.elements();
        int index = 0;
        while (en.hasMoreElements()) {
            MenuNode item = (MenuNode) en.nextElement();
            if (selectedIndex == index) {
                return item;
            }
            index++;
        }
        return null;
    }

    public void commandAction(Command c, Displayable d) {
        // Back from the bookmark list closes the menu. Back from the settings list also re-lays
        // out and reloads the page when the saved font size or line spacing differs from the
        // canvas's values. Back from any other sub-list returns to the settings list.
        if (c == backCommand) {
            if (d.equals(bookmarkList)) {

                closeMenu(true);
                Display.getDisplay(eREAD.app).setCurrent(ReaderCanvas.getInstance());
            } else if (d.equals(settingsList)) {

                // 如果变化重新载入

                if (ReaderCanvas.getInstance().lineSpacingIndex != RecordSettings.lineSpacing
                        || ReaderCanvas.getInstance().fontIndex != RecordSettings.fontSize) {

                    // recalcLayout runs before loadPage, so the page at the current offset is
                    // loaded after the layout has been recomputed.
                    ReaderCanvas.getInstance().recalcLayout();
                    try {
                        ReaderCanvas.getInstance().loadPage(PagedTextReader.getInstance().getCurrentOffset(), false);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                closeMenu(true);
                Display.getDisplay(eREAD.app).setCurrent(ReaderCanvas.getInstance());
            } else {
                Display.getDisplay(eREAD.app).setCurrent(settingsList);
            }
        }

        // Back commands end here, since none of these tests match them. Command.SCREEN is the
        // type of List.SELECT_COMMAND, so picks in implicit lists get through.
        if (c != okCommand && c.getCommandType() != Command.SCREEN && c != deleteCommand) {
            return;
        }

        if (d.equals(bookmarkList)) {
            // The list position matches the bookmark arrays because loadBookmarkList built its
            // items in array order.
            int index = bookmarkList.getSelectedIndex();

            if (mode == 1) {

                try {
                    // removeBookmark leaves count at 0 with loaded cleared, so the following
                    // loadBookmarkList re-reads the store and rebuilds the list. Example: deleting
                    // one of two bookmarks shows a one-item list, while deleting the last one
                    // returns to the canvas.
                    BookmarkStore.removeBookmark(index);
                } catch (RecordStoreNotFoundException e) {
                    e.printStackTrace();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                loadBookmarkList();
                if (BookmarkStore.count > 0) {
                    Display.getDisplay(eREAD.app).setCurrent(bookmarkList);
                } else {
                    closeMenu(true);
                    Display.getDisplay(eREAD.app).setCurrent(ReaderCanvas.getInstance());
                }
            } else {

                // Viewing releases the menu, then jumps to the page stored for the picked
                // bookmark.
                closeMenu(true);

                // 跳转到书签所在页

                try {
                    ReaderCanvas.getInstance().loadPage(BookmarkStore.pages[index], false);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Display.getDisplay(eREAD.app).setCurrent(ReaderCanvas.getInstance());
            }

            return;
        }

        // 设置显示

        if (d.equals(settingsList)) {
            // Each sub-list is preselected with the stored value before it is shown, so the
            // current setting appears highlighted.
            int index = settingsList.getSelectedIndex();
            switch (index) {
            case 0:
                languageList.setSelectedIndex(RecordSettings.language, true);
                Display.getDisplay(eREAD.app).setCurrent(languageList);
                break;
            case 1:
                fontSizeList.setSelectedIndex(RecordSettings.fontSize, true);
                Display.getDisplay(eREAD.app).setCurrent(fontSizeList);
                break;
            case 2:
                lineSpacingList.setSelectedIndex(RecordSettings.lineSpacing, true);
                Display.getDisplay(eREAD.app).setCurrent(lineSpacingList);
                break;

            case 3:
                backgroundList.setSelectedIndex(RecordSettings.background, true);
                Display.getDisplay(eREAD.app).setCurrent(backgroundList);
                break;
            }

         return;
        }

        // Each sub-list writes its choice to the RecordSettings field of the same name.
        int oldLanguage = RecordSettings.language;
        if (d.equals(languageList)) {
            RecordSettings.language = languageList.getSelectedIndex();
        } else if (d.equals(fontSizeList)) {
            RecordSettings.fontSize = fontSizeList.getSelectedIndex();
        } else if (d.equals(lineSpacingList)) {
            RecordSettings.lineSpacing= lineSpacingList.getSelectedIndex();
        } else if (d.equals(backgroundList)) {
            RecordSettings.background= backgroundList.getSelectedIndex();
        }

        // Settings are saved on every pick; a failure only prints the error, and the in-memory
        // value stays changed.
        try {
            RecordSettings.save();

        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The lists are rebuilt before settingsList is shown below; otherwise the old list with
        // old-language titles would come back.
        if (oldLanguage != RecordSettings.language) {
            // 语言改变后重建列表并切换界面文字
            createSettingsLists();
            UiText.setLanguage(RecordSettings.language);
        }

        Display.getDisplay(eREAD.app).setCurrent(settingsList);
    }

    /**
     * 1 执行, 2 打开子菜单, 3 上移, 4 下移, 5 返回
     */
    public void handleKey(int action) {
        switch (action) {
            case 1:
                // As with a pointer release, a disabled entry is not run.
                if (getSelectedItem().active) {
                    activateItem(getSelectedItem());
                }
                break;
            case 2:
                // Open sub-menu if exists
                MenuNode sel = getSelectedItem();
                // Unlike action 1, this opens a group even when it is disabled, and it does
                // nothing on a leaf.
                if (sel.children != null) {
                    currentItem = sel;
                    currentItems = sel.children;
                    focusDepth = 1;
                    selectedIndex = 0; // 焦点重置到新列表的第一个
                    ReaderCanvas.getInstance().repaint();
                }
                break;
            case 3:
                // Moving up or down skips disabled rows: isSelectedEnabled wraps the index and
                // reports whether that row may be selected, and the loop keeps stepping until it
                // finds one. Example: at root row 2 with settings disabled, down tries row 3,
                // finds it disabled and moves on to row 4.
                selectedIndex--;
                while (!isSelectedEnabled()) {
                    selectedIndex--;
                }
                ReaderCanvas.getInstance().repaint();
                break;
            case 4:
                selectedIndex++;
                while (!isSelectedEnabled()) {
                    selectedIndex++;
                }
                ReaderCanvas.getInstance().repaint();
                break;
            case 5:
                goBack();
                break;
        }
    }
}
