package com.zalrano.simpletpa.util;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class LangUtil {
    /**
     * Checks if the player's language is Polish.
     */
    public static boolean isPolish(class_3222 player) {
        try {
            String lang = player.method_53823().comp_1951();
            return lang != null && lang.toLowerCase().startsWith("pl");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns message in English or Polish depending on player's language.
     */
    public static class_2561 msg(class_3222 player, String enMsg, String plMsg) {
        return class_2561.method_43470(isPolish(player) ? plMsg : enMsg);
    }

    /**
     * Returns message with a placeholder in English or Polish depending on player's language.
     */
    public static class_2561 msg(class_3222 player, String enMsg, String plMsg, Object arg) {
        String en = String.format(enMsg, arg);
        String pl = String.format(plMsg, arg);
        return class_2561.method_43470(isPolish(player) ? pl : en);
    }

    /**
     * Returns message with two placeholders in English or Polish depending on player's language.
     */
    public static class_2561 msg(class_3222 player, String enMsg, String plMsg, Object arg1, Object arg2) {
        String en = String.format(enMsg, arg1, arg2);
        String pl = String.format(plMsg, arg1, arg2);
        return class_2561.method_43470(isPolish(player) ? pl : en);
    }
}
