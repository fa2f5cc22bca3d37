/*
 * Builds chat messages for a teleport-request feature in each player's client language. A static
 * table maps a lowercase locale code to a map from message key to template, and it is filled once
 * when the class loads with English and Polish entries. getMessage asks getPlayerLanguage for a
 * supported locale and picks the template, falling back to English. It then fills the %s
 * placeholders with String.format and wraps the text as a literal chat Component. Outside the
 * static block the table is only read.
 */
package com.zalrano.simpletpa.util;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class LanguageHelper {

    /**
     * Outer keys are locale codes such as "en_us" and inner maps go from key to template; the §
     * sequences are Minecraft formatting codes, passed through unchanged inside the literal text.
     */
    private static final Map<String, Map<String, String>> MESSAGES = new HashMap<>();

    static {
        // English is the fallback both for unsupported locales and for keys missing from another
        // language's map, so a key absent here as well is shown as the raw key string.
        Map<String, String> en = new HashMap<>();
        en.put("request_sent", "§aTeleport request sent to %s");
        en.put("request_received", "§e%s wants to teleport to you. Use /tpaccept to accept or /tpadeny to deny.");
        en.put("request_already_sent", "§cYou already have a pending request to %s");
        en.put("no_request_from", "§cYou don't have any pending request from %s");
        en.put("request_denied_by_you", "§cYou denied the teleport request from %s");
        en.put("request_denied", "§c%s denied your teleport request");
        en.put("teleport_countdown", "§aTeleporting in %s seconds... Don't move!");
        en.put("player_teleporting", "§e%s is teleporting to you in a few seconds...");
        en.put("teleport_success", "§aSuccessfully teleported to %s!");
        en.put("player_teleported", "§a%s has teleported to you.");
        en.put("teleport_cancelled", "§cTeleportation cancelled.");
        en.put("teleport_cancelled_movement", "§cTeleportation cancelled because you moved!");
        en.put("no_active_teleport", "§cYou have no active teleport or pending requests to cancel.");
        en.put("pending_requests_title", "§6=== Pending Teleport Requests ===");
        en.put("pending_request_item", "§e- %s");
        en.put("no_pending_requests", "§7You don't have any pending teleport requests.");
        en.put("player_not_found", "§cPlayer %s not found!");
        en.put("cannot_teleport_self", "§cYou cannot teleport to yourself!");
        en.put("here_request_sent", "§aTeleport-here request sent to %s");
        en.put("here_request_received", "§e%s wants you to teleport to them. Use /tpaccept to accept or /tpadeny to deny.");
        // §r resets all formatting, so §c is repeated right after it to keep the rest of the
        // sentence red once the bold word ends.
        en.put("toggle_disabled", "§cTPA requests are now §lDISABLED§r§c. No one can send you teleport requests.");
        en.put("toggle_enabled", "§aTPA requests are now §lENABLED§r§a. Players can send you teleport requests again.");
        en.put("tpa_disabled", "§c%s is not accepting teleport requests.");
        en.put("ignore_added", "§cYou are now ignoring TPA requests from %s.");
        en.put("ignore_removed", "§aYou are no longer ignoring TPA requests from %s.");
        en.put("cooldown", "§cPlease wait §e%s§c more second(s) before sending another request.");
        en.put("request_cancelled", "§eYour pending teleport request(s) have been cancelled.");
        en.put("request_cancelled_by_sender", "§c%s cancelled their teleport request.");
        en.put("multiple_requests", "§eYou have multiple pending requests. Use /tpaccept <player>:");
        en.put("request_expired_sender", "§7Your teleport request to §e%s§7 has expired.");
        en.put("request_expired_target", "§7Teleport request from §e%s§7 has expired.");
        MESSAGES.put("en_us", en);

        // The Polish map uses the same keys; any key it lacks falls back to English per key, not
        // per language.
        Map<String, String> pl = new HashMap<>();
        pl.put("request_sent", "§aWysłano prośbę o teleportację do %s");
        pl.put("request_received", "§e%s chce się do Ciebie teleportować. Użyj /tpaccept aby zaakceptować lub /tpadeny aby odrzucić.");
        pl.put("request_already_sent", "§cMasz już oczekującą prośbę do %s");
        pl.put("no_request_from", "§cNie masz żadnej oczekującej prośby od %s");
        pl.put("request_denied_by_you", "§cOdrzuciłeś prośbę o teleportację od %s");
        pl.put("request_denied", "§c%s odrzucił Twoją prośbę o teleportację");
        pl.put("teleport_countdown", "§aTeleportacja za %s sekund... Nie ruszaj się!");
        pl.put("player_teleporting", "§e%s teleportuje się do Ciebie za kilka sekund...");
        pl.put("teleport_success", "§aPomyślnie przeteleportowano do %s!");
        pl.put("player_teleported", "§a%s przeteleportował się do Ciebie.");
        pl.put("teleport_cancelled", "§cTeleportacja anulowana.");
        pl.put("teleport_cancelled_movement", "§cTeleportacja anulowana, ponieważ się poruszyłeś!");
        pl.put("no_active_teleport", "§cNie masz aktywnej teleportacji ani oczekujących próśb do anulowania.");
        pl.put("pending_requests_title", "§6=== Oczekujące prośby o teleportację ===");
        pl.put("pending_request_item", "§e- %s");
        pl.put("no_pending_requests", "§7Nie masz żadnych oczekujących próśb o teleportację.");
        pl.put("player_not_found", "§cGracz %s nie został znaleziony!");
        pl.put("cannot_teleport_self", "§cNie możesz teleportować się do samego siebie!");
        pl.put("here_request_sent", "§aWysłano prośbę tpahere do %s");
        pl.put("here_request_received", "§e%s chce żebyś się do niego teleportował. Użyj /tpaccept aby zaakceptować lub /tpadeny aby odrzucić.");
        pl.put("toggle_disabled", "§cProśby TPA są teraz §lWYŁĄCZONE§r§c. Nikt nie może wysyłać Ci próśb.");
        pl.put("toggle_enabled", "§aProśby TPA są teraz §lWŁĄCZONE§r§a. Gracze mogą znowu wysyłać Ci prośby.");
        pl.put("tpa_disabled", "§c%s nie przyjmuje próśb o teleportację.");
        pl.put("ignore_added", "§cIgnorujesz teraz prośby TPA od %s.");
        pl.put("ignore_removed", "§aNie ignorujesz już próśb TPA od %s.");
        pl.put("cooldown", "§cPoczekaj jeszcze §e%s§c sekund(y) przed wysłaniem kolejnej prośby.");
        pl.put("request_cancelled", "§eAnulowano Twoje oczekujące prośby o teleportację.");
        pl.put("request_cancelled_by_sender", "§c%s anulował swoją prośbę o teleportację.");
        pl.put("multiple_requests", "§eMasz kilka oczekujących próśb. Użyj /tpaccept <gracz>:");
        pl.put("request_expired_sender", "§7Twoja prośba o teleportację do §e%s§7 wygasła.");
        pl.put("request_expired_target", "§7Prośba o teleportację od §e%s§7 wygasła.");
        MESSAGES.put("pl_pl", pl);
    }

    /**
     * Args fill the %s placeholders in order; for example "request_sent" with args {"Alex"} for an
     * en_us player becomes "§aTeleport request sent to Alex".
     */
    public static Component getMessage(ServerPlayer player, String key, String... args) {
        String language = getPlayerLanguage(player);
        // getPlayerLanguage already returns only codes present in MESSAGES, so this default is a
        // second guard rather than the usual path.
        Map<String, String> langMessages = MESSAGES.getOrDefault(language, MESSAGES.get("en_us"));

        // A key found in neither the player's map nor English is returned as itself, so "foo"
        // displays the text "foo".
        String message = langMessages.getOrDefault(key, MESSAGES.get("en_us").getOrDefault(key, key));

        // With no args the template is used as is, so any %s in it stays literal instead of
        // causing a format error.
        if (args != null && args.length > 0) {
            try {
                // The cast passes the varargs array as the argument list itself; surplus args are
                // ignored by String.format, while too few throw MissingFormatArgumentException,
                // which is caught below.
                message = String.format(message, (Object[]) args);
            } catch (Exception e) {
                // On a format failure the unformatted template is shown with a marker appended,
                // instead of the exception propagating to the caller.
                return Component.literal(message + " [FORMAT ERROR]");
            }
        }

        return Component.literal(message);
    }

    /**
     * Lowercases the client's locale and keeps it only if MESSAGES has that code, so "PL_PL"
     * becomes "pl_pl" while "de_de" becomes "en_us".
     */
    private static String getPlayerLanguage(ServerPlayer player) {
        try {
            String lang = player.getLanguage();
            if (lang == null) return "en_us";

            lang = lang.toLowerCase();

            if (!MESSAGES.containsKey(lang)) {
                return "en_us";
            }
            return lang;
        } catch (Exception e) {
            return "en_us";
        }
    }
}
