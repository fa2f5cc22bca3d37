package com.zalrano.simpletpa.util;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class LangUtil {
    /**
     * Checks if the player's language is Polish.
     */
    public static boolean isPolish(ServerPlayer player) {
        // Any failure reading client information falls back to English.
        try {
            String lang = player.clientInformation().language();
            // Prefix match, ignoring case, so any locale code beginning with "pl" counts.
            return lang != null && lang.toLowerCase().startsWith("pl");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns message in English or Polish depending on player's language.
     */
    public static Component msg(ServerPlayer player, String enMsg, String plMsg) {
        return Component.literal(isPolish(player) ? plMsg : enMsg);
    }

    /**
     * Returns message with a placeholder in English or Polish depending on player's language.
     */
    public static Component msg(ServerPlayer player, String enMsg, String plMsg, Object arg) {
        // Both strings are formatted before choosing, so a bad format in either throws even when
        // unused.
        String en = String.format(enMsg, arg);
        String pl = String.format(plMsg, arg);
        return Component.literal(isPolish(player) ? pl : en);
    }

    /**
     * Returns message with two placeholders in English or Polish depending on player's language.
     */
    public static Component msg(ServerPlayer player, String enMsg, String plMsg, Object arg1, Object arg2) {
        String en = String.format(enMsg, arg1, arg2);
        String pl = String.format(plMsg, arg1, arg2);
        return Component.literal(isPolish(player) ? pl : en);
    }
}
