// Stand-in for Bukkit's ChatColor: the legacy colour and format codes; translating '&' codes hands on to bungeecord-chat.
package org.bukkit;

public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
    DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
    MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public boolean isColor() {
        return ordinal() < MAGIC.ordinal();
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static ChatColor getByChar(char code) {
        for (ChatColor c : values()) {
            if (c.code == Character.toLowerCase(code)) return c;
        }
        return null;
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return net.md_5.bungee.api.ChatColor.translateAlternateColorCodes(altColorChar, text);
    }

    /** The colour and formats in force at the end of the text, as codes. */
    public static String getLastColors(String input) {
        StringBuilder result = new StringBuilder();
        for (int i = input.length() - 2; i >= 0; i--) {
            ChatColor c = input.charAt(i) == '\u00a7' ? getByChar(input.charAt(i + 1)) : null;
            if (c == null) continue;
            result.insert(0, c);
            if (c.isColor() || c == RESET) break;
        }
        return result.toString();
    }
}
