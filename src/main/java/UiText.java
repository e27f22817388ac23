/**
 * UI 文本标签。
 */
public final class UiText {
    /**
     * The initial values are the simplified set, so the labels have text before setLanguage is
     * first called.
     */
    public static String okLabel = "确定";
    public static String backLabel = "返回";
    public static String closeLabel = "  关  闭";
    public static String coverLabel = "  封  面";
    public static String bottomLabel = "  封  底";
    public static String percentLabel = "  百分比";
    public static String jumpLabel = "  跳  页";
    public static String settingsLabel = "  设  置";
    public static String returnLabel = "  返  回";
    public static String jumpPageLabel = "跳页(页码)";
    public static String pageInputLabel = "页码输入(总页数:";
    public static String jumpPercentLabel = "跳页(百分比)";
    public static String percentInputLabel = "百分比输入";
    public static String pageNumberLabel = "  页  码  ";
    public static String addLabel = "  添  加";
    public static String viewLabel = "  查  看";
    public static String deleteLabel = "  删  除";
    public static String searchLabel = "  搜  书";
    /**
     * The fields are public and static, so every screen reads the current language directly. They
     * change only through setLanguage or through direct assignment.
     */
    public static String bookmarkLabel = "  书  签";

    /**
     * 设置所有 UI 文本的语言。
     * @param lang 0=简体, 非0=繁体
     */
    public static void setLanguage(int lang) {
        // Prints the chosen code to standard output. Each branch reassigns the same thirteen
        // labels, so switching back and forth restores either set in full.
        System.out.println(new StringBuffer("系统语言：").append(lang).toString());
        // Only 0 selects simplified; any other value, including negatives, selects traditional.
        // coverLabel, bottomLabel, percentLabel, returnLabel, addLabel and viewLabel are not
        // reassigned here and keep their initial text under either setting.
        if (lang == 0) {
            // 简体中文
            okLabel = "确定";
            backLabel = "返回";
            closeLabel = "  关  闭";
            jumpLabel = "  跳  页";
            settingsLabel = "  设  置";
            jumpPageLabel = "跳页(页码)";
            pageInputLabel = "页码输入(总页数:";
            jumpPercentLabel = "跳页(百分比)";
            percentInputLabel = "百分比输入";
            pageNumberLabel = "  页  码  ";
            bookmarkLabel = "  书  签";
            searchLabel = "  搜  书";
            deleteLabel = "  删  除";
        } else {
            // 繁体中文
            okLabel = "確定";
            // backLabel has the same text in both sets.
            backLabel = "返回";
            closeLabel = "  關  閉";
            jumpLabel = "  跳  頁";
            settingsLabel = "  設  置";
            jumpPageLabel = "跳頁(頁碼)";
            pageInputLabel = "頁碼輸入(總頁數:";
            jumpPercentLabel = "跳頁(百分比)";
            percentInputLabel = "百分比輸入";
            pageNumberLabel = "  頁  碼  ";
            bookmarkLabel = "  書  簽";
            searchLabel = "  搜  書";
            deleteLabel = "  刪  除";
        }
    }
}
