/*
 * Displays a book either as paged text or as a series of pictures, with the PagedTextReader
 * singleton holding the content and the reading position. loadResources creates the fonts and
 * loads RecordSettings, then initReader opens the engine, which sets mode (1 text, 2 pictures,
 * negative on failure); in text mode it also runs recalcLayout, which derives the font, line
 * spacing and lines per page. The key and pointer handlers step through pages or switch loadState
 * between reading (0), cover (-1) and back cover (-2), and paint draws according to menuOpen,
 * loadState and mode. closeReader saves the position to RecordSettings, drops the singleton and
 * shows a new splash canvas.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStoreException;

/**
 * 阅读器主画布。
 */
public final class ReaderCanvas extends GameCanvas {
    // -- 单例 --
    private static ReaderCanvas instance = null;
    // -- 分页引擎模式 --
    int mode = -1;
    // 屏幕尺寸（图片缩放目标）
    public static int screenWidth = 240;
    /**
     * Target size for loadImage scaling and for centring the error line on the cover. Nothing
     * shown here changes the 240 by 320 defaults, so they can differ from the getWidth and
     * getHeight values used for the text buffer and the progress bar.
     */
    public static int screenHeight = 320;
    // -- 字体 --
    public static Font fontSmall;
    public static Font fontMedium;
    public static Font fontLarge;
    public static Font menuFont;
    /**
     * Chosen by recalcLayout from fontIndex. paint draws text with it, and the engine receives the
     * same font through setFont.
     */
    private static Font currentFont;

    // -- 排版参数 --
    private static int marginLeft = 5;
    private static int marginTop = 5;
    private static int marginRight = 5;
    private static int marginBottom = 28; // 底部预留进度条与百分比行
    /**
     * Width of a wide CJK glyph in currentFont, measured in recalcLayout. It also serves as the
     * line height, the unit for tab and space advances, and the measure for the percentage text
     * and the progress bar.
     */
    private static int charWidth = 0;
    private static int lineSpacing = 5;
    private static boolean ready = false;
    /**
     * Stays zero until recalcLayout runs, and in that case paint draws no text lines.
     */
    private static int linesPerPage = 0;
    private static int textWidth = 0;
    private static int textHeight = 0;
    // -- 页面状态 --
    private int pageStart = -1;
    /**
     * In text mode this is the off-screen buffer the page is composed in; in picture mode it is
     * the scaled current picture. Setting it to null frees memory, and paint either recreates the
     * buffer or reloads the picture.
     */
    private Image pageImage = null;
    /**
     * The same -1 and -2 codes are stored in RecordSettings.lastPosition by closeReader and read
     * back by initReader, so they must stay negative and apart from page positions.
     */
    public int loadState = 0; // 0=正常阅读, -1=封面, -2=封底
    /**
     * When true, leaving the cover or back cover re-seeks through loadPage; when false, only
     * loadState returns to 0 and the page the engine already holds is shown again. Moving onto the
     * cover or back cover clears it, and restoring a saved cover state sets it.
     */
    public boolean resumable = true;
    public int lineSpacingIndex = 0;
    /**
     * fontIndex and lineSpacingIndex are copied from RecordSettings by recalcLayout and are not
     * read back from here.
     */
    public int fontIndex = 0;
    // -- 背景图 --
    private int bgIndex = 0;
    private Image background = null;
    // -- 内容路径 --
    private static String picturePrefix = "/STK/content/pic";
    // -- 菜单 --
    public boolean menuOpen = false;
    /**
     * Built anew on each FIRE press and null until then. Only keyPressed checks it for null; the
     * pointer handlers and the -11 key rely on menuOpen being set only after it exists.
     */
    private ReaderMenu menu = null;
    /**
     * Set only when the paging engine fails to open; while set, paint shows the cover with an
     * error line and every key goes to closeReader.
     */
    private boolean loadFailed = false;

    /**
     * Passing false to GameCanvas keeps key events flowing to keyPressed, and full-screen mode
     * gives the page the whole display.
     */
    private ReaderCanvas(boolean suppressKeys) {
        super(false);
        setFullScreenMode(true);
    }

    /**
     * 获取画布实例（单例，只创建一次）。
     */
    public static ReaderCanvas getInstance() {
        // closeReader resets instance to null, so the next call builds a fresh canvas whose fields
        // start from their defaults.
        if (instance == null) {
            instance = new ReaderCanvas(false);
        }
        return instance;
    }

    /**
     * 初始化字体、加载设置、设置语言、启动阅读器。
     */
    public final void loadResources() {
        // The fonts must exist before initReader, because recalcLayout picks currentFont from them
        // and paint draws the cover error line in fontLarge.
        fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        try {
            // Settings load before initReader, which reads lastPosition, language, fontSize and
            // lineSpacing. Failures are only logged, and the reader starts with whatever
            // RecordSettings already holds.
            RecordSettings.load();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Dropping the splash canvas and requesting a collection leaves more heap for the page
        // buffer that initReader creates.
        eREAD.splashCanvas = null;
        System.gc();
        // The return value is ignored; the outcome stays in mode, loadFailed and loadState.
        initReader();
    }

    /**
     * 从资源加载图片并缩放至屏幕尺寸。
     * @param resourcePath 图片资源路径（如 "/STK/cover/cover.jpg"）
     * @return 缩放后的 Image，失败返回 null
     */
    protected static Image loadImage(String resourcePath) {
        // Any failure, including a missing resource, is caught and yields null. Every caller
        // checks for null or skips the drawing.
        try {
            Image src = Image.createImage(resourcePath);
            if (src == null) {
                return null;
            }
            // An image that already has the target size skips scaling.
            if (screenWidth == src.getWidth() && screenHeight == src.getHeight()) {
                return src;
            }
            return ImageScaler.scaleImage(src, screenWidth, screenHeight);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 关闭阅读器：保存进度、释放图片、切换到闪屏画布。
     */
    public final void closeReader() {
        // The background image is released before the canvas is discarded.
        background = null;
        // lastPosition holds either a reading position (zero or more) or the negative cover code;
        // initReader tells them apart by sign.
        if (loadState == 0) {
            // 正常阅读：保存当前阅读位置
            RecordSettings.lastPosition = PagedTextReader.getInstance().getCurrentOffset();
        } else {
            // 封面/封底：保存状态值
            RecordSettings.lastPosition = loadState;
        }
        // A save failure is only logged; the switch to the splash screen happens either way.
        try {
            RecordSettings.save();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 切换到闪屏画布
        // instance = null 确保下次重新进入时创建新画布
        instance = null;
        System.gc();
        // The new splash canvas replaces this one on the MIDlet's display.
        eREAD.splashCanvas = new SplashCanvas(false);
        Display.getDisplay(eREAD.app).setCurrent(eREAD.splashCanvas);
    }

    /**
     * 重新计算排版参数（字体、行间距、边距、每页行数）。
     */
    public final void recalcLayout() {
        // fontIndex 0 picks the small font, 1 the medium, anything else the large.
        fontIndex = RecordSettings.fontSize;
        lineSpacingIndex = RecordSettings.lineSpacing;

        // 选择当前字体
        if (fontIndex == 0) {
            currentFont = fontSmall;
        } else if (fontIndex == 1) {
            currentFont = fontMedium;
        } else {
            currentFont = fontLarge;
        }

        // 根据行间距档位设置行间距:
        //   档位0:5  档位1:7  档位2:9  档位3:11  档位4:13
        switch (lineSpacingIndex) {
            case 1:
                lineSpacing = 7;
                break;
            case 2:
                lineSpacing = 9;
                break;
            case 3:
                lineSpacing = 11;
                break;
            case 4:
                lineSpacing = 13;
                break;
            // Index 0 and any value outside 1 to 4 give the tightest spacing.
            default:
                lineSpacing = 5;
                break;
        }

        // 可用文本区域尺寸
        textWidth = getWidth() - marginLeft - marginRight;
        textHeight = getHeight() - marginTop - marginBottom;

        // 更新分页引擎的字体和排版参数，使 TXT 模式翻页与 paint 一致
        PagedTextReader.getInstance().setFont(currentFont);
        charWidth = currentFont.charWidth('国'); // 用标准字宽
        // The engine gets the same glyph width and text area that paint uses, so its paging
        // matches what is drawn.
        PagedTextReader.getInstance().setLayout(charWidth, textWidth, textHeight);

        // Each line takes charWidth plus lineSpacing, and the last line needs no gap after it,
        // which is why lineSpacing is added to the height. With a 287-pixel area, a glyph width of
        // 16 and spacing 5, (287+5)/(16+5) = 292/21 = 13 lines.
        linesPerPage = (textHeight + lineSpacing) / (charWidth + lineSpacing);
    }

    /**
     * 读取 /lang 文件，设置语言（简体/繁体）。
     * /lang 首字符为 1 → 繁体字输出，否则简体。
     */
    public final void loadLanguage() {
        // Simplified is the default, so a missing /lang resource or a failed read leaves language
        // at 0.
        RecordSettings.language = 0;
        InputStream is = getClass().getResourceAsStream("/lang");
        if (is != null) {
            byte[] buf = new byte[2];
            try {
                is.read(buf, 0, 2); // 读取前2个字节
                StringBuffer sb = new StringBuffer("");
                // 低字节在前，高字节在后 → 组合为一个字符
                int val = (buf[0] & 0xFF) | ((buf[1] << 8) & 0xFF00);
                sb.append((char) val);
                // The two bytes form one char, which parseInt reads as a decimal digit. For
                // example, bytes 0x31, 0x00 give '1' and select traditional.
                int langCode = Integer.parseInt(sb.toString());
                if (langCode == 1) {
                    RecordSettings.language = 1; // 繁体字
                }
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // ── 阅读器核心 ──

    /**
     * 初始化阅读器：打开分页引擎、设置字体/排版、恢复阅读进度。
     * @return mode 值 (1=TXT, 2=图片, -1=打开失败)
     */
    private int initReader() {
        try {
            // open reports the kind of content. An IOException is handled the same way as a
            // negative result.
            mode = PagedTextReader.getInstance().open();
        } catch (IOException e) {
            e.printStackTrace();
            mode = -1;
        }
        // On failure the method returns before recalcLayout, before position restore and before
        // UiText.setLanguage, so none of them runs.
        if (mode < 0) {
            loadFailed = true;
            loadState = -1;
            return -1;
        }
        loadFailed = false;
        if (mode == 1) {
            // TXT 模式：创建离屏缓冲区并计算排版参数
            pageImage = Image.createImage(getWidth(), getHeight());
            recalcLayout();
        }
        // 恢复阅读进度：lastPosition=RMS 保存的页码
        if (RecordSettings.lastPosition < 0) {
            // lastPosition<0 表示之前停在封面(-1)或封底(-2)
            resumable = true;
            // Any negative value other than -1 is treated as the back cover.
            loadState = (RecordSettings.lastPosition == -1) ? -1 : -2;
        } else {
            // In picture mode a saved index past the last picture, such as 12 with picCount 10, is
            // reset to 0. Text positions are passed on unchecked.
            if (mode != 1 && RecordSettings.lastPosition >= PagedTextReader.getInstance().picCount) {
                RecordSettings.lastPosition = 0;
            }
            try {
                // false lets the engine use its line cache when restoring the position.
                loadPage(RecordSettings.lastPosition, false);
            } catch (IOException e) {
                e.printStackTrace();
            }
            loadState = 0;
        }
        // 按语言设置切换界面文本
        UiText.setLanguage(RecordSettings.language);
        return mode;
    }

    /**
     * 加载指定页面。
     * @param page 页码（从0开始）
     * @param skipCache 是否跳过行缓存
     */
    public final void loadPage(int page, boolean skipCache) throws IOException {
        // Every load returns to normal reading, and this is how leaving the cover or back cover
        // through loadPage takes effect.
        loadState = 0;
        if (mode == 1) {
            // TXT 模式：使用分页引擎的 seekPosition
            pageStart = PagedTextReader.getInstance().seekPosition(page, skipCache);
        } else if (mode == 2) {
            // 图片模式：使用分页引擎的 setPicIndex 记录当前页码
            if (PagedTextReader.getInstance().setPicIndex(page)) {
                pageImage = loadImage(picturePrefix + page);
            } else {
                // An index the engine rejects clears the image; paint then reloads the current
                // picture.
                pageImage = null;
            }
        }
    }

    /**
     * 跳转到指定页码。
     * @param page 页码（从0开始），100 作特殊处理
     */
    public final void gotoPage(int page) throws IOException {
        loadState = 0;
        if (mode == 1) {
            // 100 goes through loadPage with skipCache true, the same call used to return from the
            // back cover; every other value seeks directly with the cache skipped.
            if (page == 100) {
                // 100 交由 loadPage 处理（skipCache=true）
                loadPage(100, true);
            } else {
                pageStart = PagedTextReader.getInstance().seekPosition(page, true);
            }
        } else if (mode == 2) {
            // Unlike loadPage, a rejected index leaves the previous picture on screen.
            if (PagedTextReader.getInstance().setPicIndex(page)) {
                pageImage = loadImage(picturePrefix + page);
            }
        }
    }

    /**
     * 绘制主画面。
     * 快速路径：菜单/封面/封底/图片模式直接绘制。
     * TXT 模式在离屏缓冲区中绘制文本、进度条和百分比，最后一次性 flush。
     */
    public final void paint(Graphics g) {
        setFullScreenMode(true);

        // ── 快速路径 ──

        if (menuOpen) {
            menu.paint(g);
            return;
        }
        if (loadState == -1) {
            // 封面
            Image cover = loadImage("/STK/cover/cover.jpg");
            if (cover != null) {
                g.drawImage(cover, 0, 0, Graphics.TOP | Graphics.LEFT);
                System.gc();
            }
            if (loadFailed) {
                // 显示"打开文件失败!"提示
                char[] msg = new char[7];
                msg[0] = 0x6253;
                msg[1] = 0x5F00;
                msg[2] = 0x6587;
                msg[3] = 0x4EF6;
                msg[4] = 0x5931;
                msg[5] = 0x8D25;
                msg[6] = 0x0021;
                g.setFont(fontLarge);
                g.setColor(0xFF, 0, 0);
                int w = fontLarge.charsWidth(msg, 0, 6);
                // x centres the measured width within screenWidth, and y puts the top of the line
                // at the vertical middle of screenHeight.
                int x = (screenWidth - w) / 2;
                int y = screenHeight / 2;
                for (int i = 0; i < 7; i++) {
                    char c = CharMapper.mapChar(msg[i], RecordSettings.language);
                    g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
                    x += fontLarge.charWidth(c);
                }
            }
            return;
        }
        if (loadState == -2) {
            // 封底
            Image backCover = loadImage("/STK/cover/bkcover.jpg");
            if (backCover != null) {
                g.drawImage(backCover, 0, 0, Graphics.TOP | Graphics.LEFT);
                System.gc();
            }
            return;
        }
        if (mode == 2) {
            // 图片模式：直接绘制位图
            if (pageImage == null) {
                // A released image is reloaded for the current picture before drawing.
                pageImage = loadImage(picturePrefix + PagedTextReader.getInstance().getCurrentOffset());
            }
            if (pageImage != null) {
                g.drawImage(pageImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            return;
        }
        // In text mode with no page sought yet, pageStart is still -1 and nothing is drawn.
        if (pageStart < 0) return;

        // ── TXT 模式：在离屏缓冲区 pageGfx 中绘制 ──

        if (pageImage == null) {
            // 首次创建离屏缓冲区
            pageImage = Image.createImage(getWidth(), getHeight());
        }
        Graphics pageGfx = pageImage.getGraphics();

        // 加载或切换背景图
        if (background == null || bgIndex != RecordSettings.background) {
            bgIndex = RecordSettings.background;
            switch (bgIndex) {
                case 1:
                    background = loadImage("/bg2.jpg");
                    break;
                case 2:
                    background = loadImage("/bg3.jpg");
                    break;
                default:
                    background = loadImage("/bg1.jpg");
                    break;
            }
        }

        int w = getWidth();
        int h = getHeight();
        if (background != null) {
            pageGfx.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            // Without a background image the buffer is filled with white, so text from the
            // previous page, which shares the same reused buffer, does not show through.
            pageGfx.setColor(0xFF, 0xFF, 0xFF);
            pageGfx.fillRect(0, 0, getWidth(), getHeight());
        }
        pageGfx.setFont(currentFont);
        pageGfx.setColor(0, 0, 0);

        // ── 逐行读取并绘制文本 ──
        // 每行根据字符类型做字体替换：
        //   >= 0x00FF: 尝试竖排标点替换 → CharMapper 简繁转换
        //   [0x0020, 0x00FF]: 按原始字符直接绘制
        for (int i = 0; i < linesPerPage; i++) {
            try {
                // Line numbers count on from pageStart. A null line means the text has ended, so
                // the rest of the page stays blank.
                String line = PagedTextReader.getInstance().readLine(i + pageStart);
                if (line == null) break;
                int x = marginLeft;
                int y = marginTop + i * (charWidth + lineSpacing);
                for (int j = 0; j < line.length(); j++) {
                    char c = line.charAt(j);
                    if (c == 0x0009) {
                        x += (charWidth << 1); // TAB = 2个字符宽
                    } else if (c == 0x0020) {
                        x += (charWidth / 2); // 半角空格
                    } else if (c == 0x3000) {
                        x += charWidth; // 全角空格
                    } else if (c >= 0x0020 && c != 0xFEFF) {
                        // >= 0x00FF 的 Unicode 字符需要特殊处理
                        if (c >= 0x00FF) {
                            // A mark with spacing 1 is replaced by its vertical form only when
                            // that form lies above 0x00FF, and such marks skip the script
                            // conversion.
                            if (VerticalPunctuationMap.getSpacing(c) == 1) {
                                // 竖排标点可用 → 尝试用竖排形替换
                                int verticalForm = VerticalPunctuationMap.getVerticalForm(c);
                                if (verticalForm > 0x00FF) {
                                    c = (char) verticalForm;
                                }
                            } else {
                                // 非竖排标点 → Unicode 简繁互转
                                c = CharMapper.mapChar(c, RecordSettings.language);
                            }
                        }
                        pageGfx.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
                        // x advances by the drawn char's own width, so narrow Latin text is not
                        // padded to charWidth. Nothing here wraps or clips a line that is too
                        // wide.
                        x += currentFont.charWidth(c);
                    }
                }
            } catch (IOException e) {
                // A read error drops only that line, and the loop goes on with the next one.
                e.printStackTrace();
            }
        }

        // ── 底部进度条 + 百分比数字 ──
        pageGfx.setGrayScale(0);
        // The frame runs from x 5 to w-5 and from y h-23 to h-3, inside the 28-pixel bottom
        // margin.
        pageGfx.drawRect(5, h - 23, w - 10, 20); // 底部边框，高度20px
        pageGfx.setFont(fontSmall);
        // The percentage is right-aligned by counting each character as half a charWidth. With w
        // 240, charWidth 16 and "75%", x = 240 - 10 - 3*16/2 = 206.
        String pctStr = Integer.toString(PagedTextReader.getInstance().getScrollPercent());
        pctStr = new StringBuffer().append(pctStr).append("%").toString(); // 加百分号
        // 显示在底部右侧
        pageGfx.drawString(pctStr, w - 10 - pctStr.length() * charWidth / 2, h - 20, Graphics.TOP | Graphics.LEFT);

        // 进度条底色与填充部分
        int barLeft = marginLeft << 1;
        int barY = h - 15;
        // The bar starts at x 10 and leaves three glyph widths on the right for the percentage.
        // With w 240 and charWidth 16, barW = 240 - 20 - 48 = 172.
        int barW = w - (marginLeft << 2) - charWidth * 3;
        int percent = PagedTextReader.getInstance().getScrollPercent();
        // The fill scales linearly with the percentage: 172 * 75 / 100 = 129 pixels, and 0 percent
        // draws no fill.
        int fillW = (barW * percent) / 100;
        pageGfx.setGrayScale(168);
        pageGfx.fillRect(barLeft, barY, barW, 5);
        pageGfx.setGrayScale(0);
        pageGfx.fillRect(barLeft, barY, fillW, 5);

        // ── 一次性将离屏缓冲绘制到屏幕 ──
        Sprite flushSprite = new Sprite(pageImage);
        flushSprite.setPosition(0, 0);
        flushSprite.paint(g);
    }

    // ── 按键处理 ──

    /**
     * 按键处理。
     * - 菜单未打开：按游戏动作翻页，FIRE 打开菜单
     * - 菜单已打开：映射后转发到 ReaderMenu.handleKey
     */
    protected final void keyPressed(int keyCode) {
        // 打开文件失败时，任意键都调用 closeReader
        if (loadFailed) {
            closeReader();
            return;
        }

        // 按键码 -11：菜单已打开则让菜单返回，否则调用 closeReader
        if (keyCode == -11) {
            if (menuOpen) {
                menu.goBack();
            } else {
                closeReader();
            }
        }

        int action = getGameAction(keyCode);

        // 菜单模式：直接转发按键
        if (menuOpen && menu != null) {
            // 将游戏动作映射为菜单按键码
            int menuKey = 0;
            switch (action) {
                case UP:
                    menuKey = 3;
                    break;
                case DOWN:
                    menuKey = 4;
                    break;
                case LEFT:
                    menuKey = 5;
                    break;
                case RIGHT:
                    menuKey = 2;
                    break;
                case FIRE:
                    menuKey = 1;
                    break;
            }
            // Actions other than the four directions and FIRE map to 0 and are not forwarded, yet
            // the key is still consumed while the menu is open.
            if (menuKey > 0) {
                menu.handleKey(menuKey);
            }
            return;
        }

        // ── 游戏方向键直接处理阅读操作 ──
        menuOpen = false;

        // In text mode UP and DOWN pass a step of 1 to moveBy and LEFT and RIGHT pass
        // linesPerPage; the second argument is 1 for UP and LEFT and 0 for RIGHT and DOWN. In
        // picture mode every direction moves one picture.
        switch (action) {
            case UP: {
                if (mode == 1) {
                    try {
                        // Going back from the first line shows the cover and clears resumable, so
                        // the next forward key only resets loadState and shows the same page again
                        // without seeking.
                        if (loadState == 0 && pageStart == 0) {
                            // 第一页向上翻 → 跳到封面
                            resumable = false;
                            loadState = -1;
                            repaint();
                        } else if (loadState == -2) {
                            // 封底向上翻 → 回到阅读
                            if (resumable) {
                                // Leaving the back cover seeks through loadPage(100, true) only
                                // when resumable; otherwise the page held before the back cover is
                                // shown again.
                                loadPage(100, true);
                            } else {
                                loadState = 0;
                            }
                            repaint();
                        } else {
                            int nextPos = PagedTextReader.getInstance().moveBy(1, 1, linesPerPage);
                            // A negative result means no movement was possible, so the page stays
                            // as it is.
                            if (nextPos >= 0) {
                                pageStart = nextPos;
                                repaint();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                if (mode == 2) {
                    try {
                        // Going back from picture 0 shows the cover. The picture and the
                        // background are released first, leaving memory for the cover image.
                        if (loadState == 0 && PagedTextReader.getInstance().getCurrentOffset() == 0) {
                            // 第一页 → 跳到封面
                            resumable = false;
                            pageImage = null;
                            background = null;
                            System.gc();
                            loadState = -1;
                            repaint();
                            return;
                        } else if (loadState == -2) {
                            if (resumable) {
                                loadPage(100, true);
                            } else {
                                loadState = 0;
                            }
                            repaint();
                            return;
                        } else if (PagedTextReader.getInstance().setPicIndex(PagedTextReader.getInstance().getCurrentOffset() - 1)) {
                            pageImage = null;
                            System.gc();
                            pageImage = loadImage(picturePrefix + PagedTextReader.getInstance().getCurrentOffset());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    repaint();
                }
                break;
            }
            case LEFT: {
                if (mode == 1) {
                    try {
                        // Same as UP, except that the page buffer and background are also
                        // released, so paint rebuilds them after the cover.
                        if (loadState == 0 && pageStart == 0) {
                            resumable = false;
                            loadState = -1;
                            pageImage = null;
                            background = null;
                            System.gc();
                            repaint();
                        } else if (loadState == -2) {
                            if (resumable) {
                                loadPage(100, true);
                            } else {
                                loadState = 0;
                            }
                            repaint();
                        } else {
                            int nextPos = PagedTextReader.getInstance().moveBy(linesPerPage, 1, linesPerPage);
                            if (nextPos >= 0) {
                                pageStart = nextPos;
                                repaint();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                if (mode == 2) {
                    try {
                        if (loadState == 0 && PagedTextReader.getInstance().getCurrentOffset() == 0) {
                            resumable = false;
                            loadState = -1;
                            pageImage = null;
                            background = null;
                            System.gc();
                            repaint();
                            return;
                        } else if (loadState == -2) {
                            if (resumable) {
                                loadPage(100, true);
                            } else {
                                loadState = 0;
                            }
                            repaint();
                            return;
                        } else if (PagedTextReader.getInstance().setPicIndex(PagedTextReader.getInstance().getCurrentOffset() - 1)) {
                            pageImage = null;
                            System.gc();
                            pageImage = loadImage(picturePrefix + PagedTextReader.getInstance().getCurrentOffset());
                        }
                        repaint();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case RIGHT: {
                if (mode == 1) {
                    try {
                        // From the cover, a resumable state seeks to position 0; otherwise reading
                        // goes on at the page that was kept when the cover was entered.
                        if (loadState == -1) {
                            if (resumable) {
                                loadPage(0, false);
                            } else {
                                loadState = 0;
                            }
                            repaint();
                        } else {
                            int nextPos = PagedTextReader.getInstance().moveBy(linesPerPage, 0, linesPerPage);
                            if (nextPos >= 0) {
                                pageStart = nextPos;
                                repaint();
                            } else {
                                // Running past the end shows the back cover, clears resumable and
                                // frees the buffer and background.
                                resumable = false;
                                pageImage = null;
                                background = null;
                                System.gc();
                                loadState = -2;
                                repaint();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                if (mode == 2) {
                    try {
                        if (loadState == -1) {
                            // In picture mode, leaving the cover always loads picture 0, whatever
                            // resumable holds.
                            loadPage(0, false);
                            repaint();
                            return;
                        } else if (PagedTextReader.getInstance().setPicIndex(PagedTextReader.getInstance().getCurrentOffset() + 1)) {
                            pageImage = null;
                            System.gc();
                            pageImage = loadImage(picturePrefix + PagedTextReader.getInstance().getCurrentOffset());
                        } else if (PagedTextReader.getInstance().getCurrentOffset() >= PagedTextReader.getInstance().picCount - 1) {
                            resumable = false;
                            pageImage = null;
                            background = null;
                            System.gc();
                            loadState = -2;
                        }
                        repaint();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    repaint();
                }
                break;
            }
            case DOWN: // 下方向键
                if (mode == 1) {
                    try {
                        if (loadState == -1) {
                            if (resumable) {
                                loadPage(0, false);
                            } else {
                                loadState = 0;
                            }
                            repaint();
                        } else {
                            int nextPos = PagedTextReader.getInstance().moveBy(1, 0, linesPerPage);
                            if (nextPos >= 0) {
                                pageStart = nextPos;
                                repaint();
                            } else {
                                // Unlike RIGHT, reaching the back cover here keeps the buffer and
                                // background.
                                resumable = false;
                                loadState = -2;
                                repaint();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                if (mode == 2) {
                    try {
                        if (loadState == -1) {
                            loadPage(0, false);
                            repaint();
                            return;
                        } else if (PagedTextReader.getInstance().setPicIndex(PagedTextReader.getInstance().getCurrentOffset() + 1)) {
                            pageImage = null;
                            System.gc();
                            pageImage = loadImage(picturePrefix + PagedTextReader.getInstance().getCurrentOffset());
                        } else if (PagedTextReader.getInstance().getCurrentOffset() >= PagedTextReader.getInstance().picCount - 1) {
                            resumable = false;
                            loadState = -2;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    repaint();
                }
                break;
            case FIRE:
                // 打开菜单，正常阅读时把当前页面交给菜单
                menuOpen = true;
                // A new ReaderMenu is built each time the menu opens, so no menu state carries
                // over from the last opening.
                menu = new ReaderMenu();
                menu.init(loadState == 0 ? pageImage : null);
                repaint();
                return;
        }
    }

    /**
     * 指针拖拽事件 → 转发给菜单处理（滑动选择）。
     */
    protected final void pointerDragged(int x, int y) {
        if (menuOpen) {
            menu.pointerDragged(x, y);
        }
    }

    /**
     * 指针释放事件 → 转发给菜单处理（点击确认）。
     */
    protected final void pointerReleased(int x, int y) {
        if (menuOpen) {
            menu.pointerReleased(x, y);
        }
    }

    /**
     * 指针按下事件 → 菜单关闭时翻下一页。
     */
    protected final void pointerPressed(int x, int y) {
        if (menuOpen) {
            menu.pointerPressed(x, y);
            return;
        }
        // A tap behaves like a forward key: it leaves the cover, steps one page forward, or shows
        // the back cover at the end. In text mode the buffer is kept when the back cover is
        // reached.
        if (mode == 1) {
            try {
                if (loadState == -1) {
                    if (resumable) {
                        loadPage(0, false);
                    } else {
                        loadState = 0;
                    }
                    repaint();
                } else {
                    int nextPos = PagedTextReader.getInstance().moveBy(linesPerPage, 0, linesPerPage);
                    if (nextPos >= 0) {
                        pageStart = nextPos;
                        repaint();
                    } else {
                        resumable = false;
                        loadState = -2;
                        repaint();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (mode == 2) {
            try {
                if (loadState == -1) {
                    loadPage(0, false);
                    repaint();
                    return;
                } else if (PagedTextReader.getInstance().setPicIndex(PagedTextReader.getInstance().getCurrentOffset() + 1)) {
                    pageImage = null;
                    System.gc();
                    pageImage = loadImage(picturePrefix + PagedTextReader.getInstance().getCurrentOffset());
                } else if (PagedTextReader.getInstance().getCurrentOffset() >= PagedTextReader.getInstance().picCount - 1) {
                    resumable = false;
                    pageImage = null;
                    background = null;
                    System.gc();
                    loadState = -2;
                }
                repaint();
            } catch (IOException e) {
                e.printStackTrace();
            }
            repaint();
        }
    }

    /**
     * 关闭菜单，并可释放图片资源。
     * @param full true=同时释放背景图与页面缓冲
     */
    public final void releaseImages(boolean full) {
        // With full false only the menu closes and the next paint reuses the images; with true,
        // paint recreates the text buffer and reloads the background, and in picture mode reloads
        // the current picture.
        menuOpen = false;
        if (full) {
            background = null;
            pageImage = null;
            System.gc();
        }
    }
}
