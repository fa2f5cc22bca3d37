/*
 * Keeps the in-memory state for player-to-player teleport requests on a Minecraft server: outgoing
 * requests of two kinds, per-player blocking and ignore lists, command cooldowns and running
 * teleport countdowns. The command-facing methods (sendRequest, sendHereRequest, acceptRequest,
 * acceptAnyRequest, denyRequest, cancelTeleport) check these maps and send localized chat through
 * LanguageHelper. Limits are read from ConfigManager each time they are used. Accepting a request
 * does not move anyone at once: it registers a TeleportTask, which tick must advance once per
 * call, and tick also expires old requests. All state lives in ConcurrentHashMap instances keyed
 * by player UUID.
 */
package com.zalrano.simpletpa.manager;

import com.zalrano.simpletpa.config.ConfigManager;
import com.zalrano.simpletpa.util.LanguageHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public class TeleportManager {

    // senderUUID -> (targetUUID -> timestamp ms)
    private final Map<UUID, Map<UUID, Long>> pendingRequests = new ConcurrentHashMap<>();
    /**
     * Has the same sender -> target -> timestamp shape as pendingRequests, but on acceptance the
     * target is the one moved to the sender.
     */
    private final Map<UUID, Map<UUID, Long>> hereRequests    = new ConcurrentHashMap<>();
    /**
     * Running countdowns, keyed by the UUID of the player who will be moved, so each mover has at
     * most one countdown.
     */
    private final Map<UUID, TeleportTask>    activeTeleports = new ConcurrentHashMap<>();
    /**
     * Last-known display names, recorded whenever a request is sent, so expiry and listing
     * messages can still name a player who has gone offline; lookups fall back to the raw UUID
     * string.
     */
    private final Map<UUID, String>          playerNameCache = new ConcurrentHashMap<>();

    // Gracze z wyłączonymi tpa
    private final Set<UUID> tpaToggled = ConcurrentHashMap.newKeySet();

    // Gracze ignorowani: ignorerUUID -> Set<ignoredUUID>
    private final Map<UUID, Set<UUID>> ignoredPlayers = new ConcurrentHashMap<>();

    // Cooldown komend: playerUUID -> timestamp ms kiedy może znowu użyć
    private final Map<UUID, Long> commandCooldowns = new ConcurrentHashMap<>();

    // Cooldown

    public boolean isOnCooldown(ServerPlayer player) {
        // An ended cooldown is removed lazily here, so the map only shrinks when this player is
        // checked again after the end time.
        Long end = commandCooldowns.get(player.getUUID());
        if (end == null) return false;
        if (System.currentTimeMillis() >= end) {
            commandCooldowns.remove(player.getUUID());
            return false;
        }
        return true;
    }

    public long getCooldownSecondsLeft(ServerPlayer player) {
        Long end = commandCooldowns.get(player.getUUID());
        if (end == null) return 0;
        // Rounds the remaining milliseconds up to whole seconds: 1500 ms left gives (1500 + 999) /
        // 1000 = 2, and exactly 1000 ms gives 1. Once the end has passed, the integer result is
        // zero or negative, and Math.max clamps it to 0; this method never removes the entry
        // itself.
        return Math.max(0, (end - System.currentTimeMillis() + 999) / 1000);
    }

    private void applyCooldown(UUID uuid) {
        // A configured cooldown of zero or less records nothing, so isOnCooldown stays false;
        // multiplying by 1000L does the arithmetic in long, so a large seconds value does not
        // overflow int.
        int cooldown = ConfigManager.getCommandCooldown();
        if (cooldown > 0) {
            commandCooldowns.put(uuid, System.currentTimeMillis() + cooldown * 1000L);
        }
    }

    // Toggle TPA

    public boolean toggleTpa(ServerPlayer player) {
        // Flips membership: true means the player now blocks incoming requests, false means they
        // accept them again.
        UUID uuid = player.getUUID();
        if (tpaToggled.contains(uuid)) {
            tpaToggled.remove(uuid);
            return false;
        }
        tpaToggled.add(uuid);
        return true;
    }

    public boolean isTpaDisabled(UUID uuid) {
        return tpaToggled.contains(uuid);
    }

    // Ignorowanie graczy

    public boolean ignorePlayer(ServerPlayer ignorer,
                                 ServerPlayer target) {
        UUID ignorerId = ignorer.getUUID();
        UUID targetId  = target.getUUID();
        // The ignorer's set is created on first use and kept even after it empties again; the
        // result is true when the target is now ignored and false when it is no longer ignored.
        Set<UUID> ignored = ignoredPlayers.computeIfAbsent(ignorerId, k -> ConcurrentHashMap.newKeySet());
        if (ignored.contains(targetId)) {
            ignored.remove(targetId);
            return false;
        }
        ignored.add(targetId);
        return true;
    }

    public boolean isIgnored(UUID ignorerId, UUID targetId) {
        Set<UUID> ignored = ignoredPlayers.get(ignorerId);
        // Null-safe for players who have never ignored anyone.
        return ignored != null && ignored.contains(targetId);
    }

    // Wysyłanie próśb TPA

    public boolean sendRequest(ServerPlayer sender,
                              ServerPlayer target) {
        // Checks run in a fixed order: sender cooldown, then whether the target blocks requests or
        // ignores the sender, then duplicates. Each failure messages only the sender and changes
        // no state.
        UUID senderUUID = sender.getUUID();
        UUID targetUUID = target.getUUID();

        if (isOnCooldown(sender)) {
            sender.sendSystemMessage(LanguageHelper.getMessage(sender, "cooldown", String.valueOf(getCooldownSecondsLeft(sender))));
            return false;
        }

        // The argument order asks whether the target ignores the sender; blocking and ignoring
        // share one message, so the sender cannot tell which one applied.
        if (isTpaDisabled(targetUUID) || isIgnored(targetUUID, senderUUID)) {
            sender.sendSystemMessage(LanguageHelper.getMessage(sender, "tpa_disabled", target.getName().getString()));
            return false;
        }

        // hasPendingRequest also drops a stale entry for this pair, so an expired request no
        // longer counts as a duplicate.
        if (hasPendingRequest(senderUUID, targetUUID)) {
            sender.sendSystemMessage(LanguageHelper.getMessage(sender, "request_already_sent", target.getName().getString()));
            return false;
        }

        playerNameCache.put(senderUUID, sender.getName().getString());
        playerNameCache.put(targetUUID, target.getName().getString());

        // Stores the send time in ms; every timeout check compares currentTimeMillis minus this
        // value with ConfigManager.getRequestTimeoutMs.
        pendingRequests
            .computeIfAbsent(senderUUID, k -> new ConcurrentHashMap<>())
            .put(targetUUID, System.currentTimeMillis());

        // The cooldown starts only after a request has actually been stored, so rejected attempts
        // neither start nor extend it.
        applyCooldown(senderUUID);

        sender.sendSystemMessage(LanguageHelper.getMessage(sender, "request_sent", target.getName().getString()));
        target.sendSystemMessage(LanguageHelper.getMessage(target, "request_received", sender.getName().getString()));
        return true;
    }

    /**
     * Mirrors sendRequest but writes into hereRequests and uses the here_* message keys; a plain
     * request and a here request to the same target are tracked separately and can both be
     * pending.
     */
    public boolean sendHereRequest(ServerPlayer sender,
                                   ServerPlayer target) {
        UUID senderUUID = sender.getUUID();
        UUID targetUUID = target.getUUID();

        if (isOnCooldown(sender)) {
            sender.sendSystemMessage(LanguageHelper.getMessage(sender, "cooldown", String.valueOf(getCooldownSecondsLeft(sender))));
            return false;
        }

        if (isTpaDisabled(targetUUID) || isIgnored(targetUUID, senderUUID)) {
            sender.sendSystemMessage(LanguageHelper.getMessage(sender, "tpa_disabled", target.getName().getString()));
            return false;
        }

        if (hasPendingHereRequest(senderUUID, targetUUID)) {
            sender.sendSystemMessage(LanguageHelper.getMessage(sender, "request_already_sent", target.getName().getString()));
            return false;
        }

        playerNameCache.put(senderUUID, sender.getName().getString());
        playerNameCache.put(targetUUID, target.getName().getString());

        hereRequests
            .computeIfAbsent(senderUUID, k -> new ConcurrentHashMap<>())
            .put(targetUUID, System.currentTimeMillis());

        applyCooldown(senderUUID);

        sender.sendSystemMessage(LanguageHelper.getMessage(sender, "here_request_sent", target.getName().getString()));
        target.sendSystemMessage(LanguageHelper.getMessage(target, "here_request_received", sender.getName().getString()));
        return true;
    }

    // Akceptowanie próśb

    public boolean acceptRequest(ServerPlayer accepter,
                                  ServerPlayer requester) {
        // The accepter is the player running the command and the requester is the one who sent the
        // request. The here map is checked first, so if both kinds are pending from the same
        // requester, only the here request is consumed and the plain one stays.
        UUID accepterUUID  = accepter.getUUID();
        UUID requesterUUID = requester.getUUID();

        // tpahere -- accepter teleportuje sie do requestera
        if (hasPendingHereRequest(requesterUUID, accepterUUID)) {
            // The request is removed before the countdown starts, so the same acceptance cannot
            // start a second countdown.
            removeHereRequest(requesterUUID, accepterUUID);
            // For a here request the accepter is the mover and the requester is the destination;
            // for a plain request below, the roles swap.
            startTeleportCountdown(accepter, requester);
            return true;
        }

        // zwykly tpa -- requester teleportuje sie do accepter'a
        if (hasPendingRequest(requesterUUID, accepterUUID)) {
            removeRequest(requesterUUID, accepterUUID);
            startTeleportCountdown(requester, accepter);
            return true;
        }

        // Reached when neither map holds a live entry for this pair, including an entry that
        // hasPendingRequest just removed as stale.
        accepter.sendSystemMessage(LanguageHelper.getMessage(accepter, "no_request_from", requester.getName().getString()));
        return false;
    }

    public boolean acceptAnyRequest(ServerPlayer accepter) {
        UUID accepterUUID = accepter.getUUID();
        // One clock reading is used for every comparison, so all senders are judged against the
        // same moment.
        long currentTime  = System.currentTimeMillis();
        long timeout      = ConfigManager.getRequestTimeoutMs();

        List<UUID> tpaRequesters  = new ArrayList<>();
        List<UUID> hereRequesters = new ArrayList<>();

        // Scans every sender's target map for an entry addressed to the accepter that is younger
        // than the timeout; stale entries are skipped but not removed here.
        pendingRequests.forEach((senderUUID, targets) -> {
            Long t = targets.get(accepterUUID);
            if (t != null && currentTime - t < timeout) tpaRequesters.add(senderUUID);
        });

        hereRequests.forEach((senderUUID, targets) -> {
            Long t = targets.get(accepterUUID);
            if (t != null && currentTime - t < timeout) hereRequesters.add(senderUUID);
        });

        // Example: one plain request and one here request give a total of 2, so nothing is
        // accepted and the accepter gets one line per sender to choose from; only a total of
        // exactly 1 goes on.
        int total = tpaRequesters.size() + hereRequesters.size();

        if (total == 0) {
            accepter.sendSystemMessage(LanguageHelper.getMessage(accepter, "no_pending_requests"));
            return false;
        }

        if (total > 1) {
            accepter.sendSystemMessage(LanguageHelper.getMessage(accepter, "multiple_requests"));
            tpaRequesters.forEach(id -> {
                String name = playerNameCache.getOrDefault(id, id.toString());
                // The § sequences are Minecraft's legacy color codes; names come from the cache
                // because the senders may be offline.
                accepter.sendSystemMessage(Component.literal("§e  /tpaccept " + name));
            });
            hereRequesters.forEach(id -> {
                String name = playerNameCache.getOrDefault(id, id.toString());
                accepter.sendSystemMessage(Component.literal("§e  /tpaccept " + name + " §7(tpahere)"));
            });
            return false;
        }

        // With a total of 1, exactly one of the two lists holds exactly one UUID.
        if (!tpaRequesters.isEmpty()) {
            UUID requesterUUID = tpaRequesters.get(0);
            ServerPlayer requester =
                accepter.level().getServer().getPlayerList().getPlayer(requesterUUID);
            // An offline requester still has the request consumed, so it is not offered again.
            if (requester == null) {
                accepter.sendSystemMessage(LanguageHelper.getMessage(accepter, "teleport_cancelled"));
                removeRequest(requesterUUID, accepterUUID);
                return false;
            }
            removeRequest(requesterUUID, accepterUUID);
            // Plain request: the requester moves to the accepter.
            startTeleportCountdown(requester, accepter);
            return true;
        } else {
            UUID requesterUUID = hereRequesters.get(0);
            ServerPlayer requester =
                accepter.level().getServer().getPlayerList().getPlayer(requesterUUID);
            if (requester == null) {
                accepter.sendSystemMessage(LanguageHelper.getMessage(accepter, "teleport_cancelled"));
                removeHereRequest(requesterUUID, accepterUUID);
                return false;
            }
            removeHereRequest(requesterUUID, accepterUUID);
            // Here request: the accepter moves to the requester.
            startTeleportCountdown(accepter, requester);
            return true;
        }
    }

    // Odrzucanie próśb

    public boolean denyRequest(ServerPlayer denier,
                               ServerPlayer requester) {
        // As in acceptRequest, a here request takes precedence, and each call removes at most one
        // entry even when both kinds are pending from this requester. Messages go to both players
        // only when an entry was found.
        UUID denierUUID   = denier.getUUID();
        UUID requesterUUID = requester.getUUID();

        boolean found = false;

        if (hasPendingHereRequest(requesterUUID, denierUUID)) {
            removeHereRequest(requesterUUID, denierUUID);
            found = true;
        } else if (hasPendingRequest(requesterUUID, denierUUID)) {
            removeRequest(requesterUUID, denierUUID);
            found = true;
        }

        if (!found) {
            denier.sendSystemMessage(LanguageHelper.getMessage(denier, "no_request_from", requester.getName().getString()));
            return false;
        }

        // Odrzucajacy dostaje wiadomosc potwierdzenia
        denier.sendSystemMessage(LanguageHelper.getMessage(denier, "request_denied_by_you", requester.getName().getString()));
        // Wysylajacy dostaje info o odrzuceniu
        requester.sendSystemMessage(LanguageHelper.getMessage(requester, "request_denied", denier.getName().getString()));
        return true;
    }

    // Anulowanie teleportacji

    public boolean cancelTeleport(ServerPlayer player) {
        // A running countdown for this player is cancelled first, and the method returns without
        // touching their outgoing requests. Only when no countdown exists are all outgoing
        // requests of both kinds withdrawn. Only countdowns where this player is the mover are
        // found, because activeTeleports is keyed by mover.
        UUID playerUUID = player.getUUID();

        // Gracz w trakcie countdown
        TeleportTask task = activeTeleports.remove(playerUUID);
        if (task != null) {
            // Sending empty overlay text clears the countdown bar still shown on screen.
            player.sendOverlayMessage(Component.literal(""));
            player.sendSystemMessage(LanguageHelper.getMessage(player, "teleport_cancelled"));
            return true;
        }

        // Gracz wysłał oczekującą TPA -- anulowanie i powiadomienie targetów
        boolean cancelled = false;

        // Each online target of the player's outgoing plain requests is told, and then the whole
        // sender entry is dropped, including targets whose requests have timed out but have not
        // been pruned yet.
        Map<UUID, Long> sentTpa = pendingRequests.get(playerUUID);
        if (sentTpa != null && !sentTpa.isEmpty()) {
            sentTpa.keySet().forEach(targetUUID -> {
                ServerPlayer target =
                    player.level().getServer().getPlayerList().getPlayer(targetUUID);
                if (target != null)
                    target.sendSystemMessage(LanguageHelper.getMessage(target, "request_cancelled_by_sender", player.getName().getString()));
            });
            pendingRequests.remove(playerUUID);
            cancelled = true;
        }

        // Same withdrawal for here requests; both blocks can run in one call, and the confirmation
        // is sent once.
        Map<UUID, Long> sentHere = hereRequests.get(playerUUID);
        if (sentHere != null && !sentHere.isEmpty()) {
            sentHere.keySet().forEach(targetUUID -> {
                ServerPlayer target =
                    player.level().getServer().getPlayerList().getPlayer(targetUUID);
                if (target != null)
                    target.sendSystemMessage(LanguageHelper.getMessage(target, "request_cancelled_by_sender", player.getName().getString()));
            });
            hereRequests.remove(playerUUID);
            cancelled = true;
        }

        if (cancelled) {
            player.sendSystemMessage(LanguageHelper.getMessage(player, "request_cancelled"));
            return true;
        }

        player.sendSystemMessage(LanguageHelper.getMessage(player, "no_active_teleport"));
        return false;
    }

    // Zapytania informacyjne

    // Zwraca samą listę nazw wysyłających (bez dopisków)
    public List<String> getPendingRequestNames(ServerPlayer player) {
        // Lists the senders with live requests to this player, preferring the current online name
        // over the cached one. Unlike getPendingRequests, it neither prunes expired entries nor
        // marks here requests.
        List<String> names    = new ArrayList<>();
        UUID playerUUID       = player.getUUID();
        long currentTime      = System.currentTimeMillis();
        long timeout          = ConfigManager.getRequestTimeoutMs();

        pendingRequests.forEach((senderUUID, targets) -> {
            if (targets.containsKey(playerUUID) && currentTime - targets.get(playerUUID) < timeout) {
                ServerPlayer sender =
                    player.level().getServer().getPlayerList().getPlayer(senderUUID);
                names.add(sender != null ? sender.getName().getString()
                    : playerNameCache.getOrDefault(senderUUID, senderUUID.toString()));
            }
        });

        hereRequests.forEach((senderUUID, targets) -> {
            if (targets.containsKey(playerUUID) && currentTime - targets.get(playerUUID) < timeout) {
                ServerPlayer sender =
                    player.level().getServer().getPlayerList().getPlayer(senderUUID);
                String name = sender != null ? sender.getName().getString()
                    : playerNameCache.getOrDefault(senderUUID, senderUUID.toString());
                // A sender with both kinds pending is listed only once, because this pass skips
                // names already added.
                if (!names.contains(name)) names.add(name);
            }
        });

        return names;
    }

    // Zwraca listę czytelnych dla człowieka wpisów
    public List<String> getPendingRequests(ServerPlayer player) {
        // Uses the same selection as getPendingRequestNames, but here requests get a " (tpahere)"
        // suffix, so a sender with both kinds pending appears twice.
        List<String> requests = new ArrayList<>();
        UUID playerUUID       = player.getUUID();
        long currentTime      = System.currentTimeMillis();
        long timeout          = ConfigManager.getRequestTimeoutMs();
        // Expired senders are collected during iteration and removed afterwards. Only the entry
        // for this player is removed; a sender map left empty is dropped by checkExpiredRequests
        // on the next tick. No expiry messages are sent for entries removed here.
        List<UUID> toRemoveTpa  = new ArrayList<>();
        List<UUID> toRemoveHere = new ArrayList<>();

        pendingRequests.forEach((senderUUID, targets) -> {
            if (targets.containsKey(playerUUID)) {
                long t = targets.get(playerUUID);
                if (currentTime - t < timeout) {
                    ServerPlayer sender =
                        player.level().getServer().getPlayerList().getPlayer(senderUUID);
                    requests.add(sender != null ? sender.getName().getString()
                        : playerNameCache.getOrDefault(senderUUID, senderUUID.toString()));
                } else {
                    toRemoveTpa.add(senderUUID);
                }
            }
        });

        hereRequests.forEach((senderUUID, targets) -> {
            if (targets.containsKey(playerUUID)) {
                long t = targets.get(playerUUID);
                if (currentTime - t < timeout) {
                    ServerPlayer sender =
                        player.level().getServer().getPlayerList().getPlayer(senderUUID);
                    String name = sender != null ? sender.getName().getString()
                        : playerNameCache.getOrDefault(senderUUID, senderUUID.toString());
                    requests.add(name + " (tpahere)");
                } else {
                    toRemoveHere.add(senderUUID);
                }
            }
        });

        toRemoveTpa.forEach(id -> { Map<UUID, Long> t = pendingRequests.get(id); if (t != null) t.remove(playerUUID); });
        toRemoveHere.forEach(id -> { Map<UUID, Long> t = hereRequests.get(id); if (t != null) t.remove(playerUUID); });

        return requests;
    }

    // Countdown teleportacji

    private void startTeleportCountdown(ServerPlayer mover,
                                         ServerPlayer destination) {
        // The countdown is measured in ticks: delay seconds times 20 ticks per second, so a 3
        // second delay gives 60. The start position is captured so tick can cancel on movement.
        // The destination is stored by UUID and looked up again when the countdown ends.
        activeTeleports.remove(mover.getUUID());
        int delay = ConfigManager.getTeleportDelay();
        TeleportTask task = new TeleportTask(destination.getUUID(), mover.position(), delay * 20);
        activeTeleports.put(mover.getUUID(), task);
        // The first bar shows the full delay; tick redraws it at each remaining whole second.
        mover.sendOverlayMessage(Component.literal(buildCountdownBar(delay, delay)));
        mover.sendSystemMessage(LanguageHelper.getMessage(mover, "teleport_countdown", String.valueOf(delay)));
        mover.level().playSound(null, mover.getX(), mover.getY(), mover.getZ(),
            SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.PLAYERS, 0.5f, 1.5f);
        destination.sendSystemMessage(LanguageHelper.getMessage(destination, "player_teleporting", mover.getName().getString()));
    }

    /**
     * Expiry runs first and then each countdown advances by one per call. The delay is re-read on
     * every call, so a config change alters the bar total of running countdowns while their tick
     * counts stay as they were set.
     */
    public void tick(MinecraftServer server) {
        long currentTime = System.currentTimeMillis();
        long timeout     = ConfigManager.getRequestTimeoutMs();

        // Sprawdzanie wygasłych próśb
        checkExpiredRequests(server, pendingRequests, false, currentTime, timeout);
        checkExpiredRequests(server, hereRequests,    true,  currentTime, timeout);

        // Tick countdown teleportacji
        Iterator<Map.Entry<UUID, TeleportTask>> iterator = activeTeleports.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, TeleportTask> entry = iterator.next();
            TeleportTask task = entry.getValue();
            ServerPlayer mover =
                server.getPlayerList().getPlayer(entry.getKey());
            ServerPlayer destination =
                server.getPlayerList().getPlayer(task.destinationUUID);

            // A mover who has gone offline or died loses the countdown without any message.
            if (mover == null || !mover.isAlive()) { iterator.remove(); continue; }

            // Any drift of more than 0.1 blocks from the captured start cancels the countdown,
            // whether the player walked or was pushed.
            if (task.hasMoved(mover.position())) {
                mover.sendSystemMessage(LanguageHelper.getMessage(mover, "teleport_cancelled_movement"));
                mover.sendOverlayMessage(Component.literal(""));
                iterator.remove();
                continue;
            }

            // Example with delay 3: 60 becomes 59 on the first call, the bar is redrawn at 40 (2s)
            // and at 20 (1s), and the teleport happens when the count reaches 0 on the 60th call.
            // A delay of 0 starts at 0, goes to -1 and teleports on the first call.
            task.ticksRemaining--;
            int delay = ConfigManager.getTeleportDelay();

            if (task.ticksRemaining > 0 && task.ticksRemaining % 20 == 0) {
                int secondsLeft = task.ticksRemaining / 20;
                mover.sendOverlayMessage(Component.literal(buildCountdownBar(secondsLeft, delay)));
                mover.level().playSound(null, mover.getX(), mover.getY(), mover.getZ(),
                    SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.PLAYERS, 0.5f, 1.5f);
            }

            if (task.ticksRemaining <= 0) {
                // The entry is removed before the teleport is attempted, so the task cannot fire a
                // second time.
                iterator.remove();
                mover.sendOverlayMessage(Component.literal(""));
                // The destination is checked only here, at the end; if it is offline or dead, the
                // whole countdown ends with a cancel message.
                if (destination != null && destination.isAlive()) {
                    // Moves the mover into the destination's level, so dimensions can change, and
                    // copies its facing; the empty set marks no coordinate as relative, so the
                    // position is absolute.
                    mover.teleportTo(
                        destination.level(),
                        destination.getX(), destination.getY(), destination.getZ(),
                        Set.of(),
                        destination.getYRot(), destination.getXRot(),
                        false
                    );
                    mover.sendSystemMessage(LanguageHelper.getMessage(mover, "teleport_success", destination.getName().getString()));
                    destination.sendSystemMessage(LanguageHelper.getMessage(destination, "player_teleported", mover.getName().getString()));
                    // Played after the move, so the sound is heard at the arrival point.
                    mover.level().playSound(null, mover.getX(), mover.getY(), mover.getZ(),
                        SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1f, 1f);
                } else {
                    mover.sendSystemMessage(LanguageHelper.getMessage(mover, "teleport_cancelled"));
                }
            }
        }
    }

    // Pomocnicze metody

    private void checkExpiredRequests(MinecraftServer server,
                                       Map<UUID, Map<UUID, Long>> requestMap,
                                       boolean isHere,
                                       long currentTime, long timeout) {
        // For each sender, expired target UUIDs are gathered first and removed afterwards. The
        // sender and the target are each told if they are online, with names taken from the cache.
        // Removing the sender key during forEach is allowed by ConcurrentHashMap, whose iteration
        // does not throw ConcurrentModificationException.
        requestMap.forEach((senderUUID, targets) -> {
            List<UUID> expired = new ArrayList<>();
            targets.forEach((targetUUID, timestamp) -> {
                // Uses >=, so a request exactly timeout ms old expires here.
                if (currentTime - timestamp >= timeout) expired.add(targetUUID);
            });
            expired.forEach(targetUUID -> {
                targets.remove(targetUUID);
                ServerPlayer sender =
                    server.getPlayerList().getPlayer(senderUUID);
                if (sender != null) {
                    String targetName = playerNameCache.getOrDefault(targetUUID, targetUUID.toString());
                    sender.sendSystemMessage(LanguageHelper.getMessage(sender, "request_expired_sender", targetName));
                }
                ServerPlayer target =
                    server.getPlayerList().getPlayer(targetUUID);
                if (target != null) {
                    String senderName = playerNameCache.getOrDefault(senderUUID, senderUUID.toString());
                    target.sendSystemMessage(LanguageHelper.getMessage(target, "request_expired_target", senderName));
                }
            });
            // Drops the sender entry once its last target is gone, which also clears empty maps
            // left behind by other pruning paths.
            if (targets.isEmpty()) requestMap.remove(senderUUID);
        });
    }

    /**
     * Builds one green block per second left and one gray block per second elapsed, then the
     * count: 2 seconds left of 5 gives 2 green blocks, 3 gray blocks and " 2s". If secondsLeft
     * exceeds total, the gray count is clamped to 0.
     */
    private String buildCountdownBar(int secondsLeft, int total) {
        int filled = secondsLeft;
        int empty  = Math.max(0, total - filled);
        StringBuilder bar = new StringBuilder("§eTeleporting: §a");
        for (int i = 0; i < filled; i++) bar.append("█");
        bar.append("§7");
        for (int i = 0; i < empty; i++) bar.append("█");
        bar.append(" §e").append(secondsLeft).append("s");
        return bar.toString();
    }

    /**
     * Returns true only for an entry no older than the timeout; a stale entry is removed on the
     * spot, and a sender map this leaves empty is kept until removeRequest or checkExpiredRequests
     * drops it. Because the comparison uses >, an entry exactly timeout ms old still counts here.
     */
    private boolean hasPendingRequest(UUID senderUUID, UUID targetUUID) {
        Map<UUID, Long> targets = pendingRequests.get(senderUUID);
        if (targets == null) return false;
        Long t = targets.get(targetUUID);
        if (t == null) return false;
        if (System.currentTimeMillis() - t > ConfigManager.getRequestTimeoutMs()) {
            targets.remove(targetUUID);
            return false;
        }
        return true;
    }

    private void removeRequest(UUID senderUUID, UUID targetUUID) {
        // Drops the sender's map once its last target is gone, so this path leaves no empty
        // entries in pendingRequests.
        Map<UUID, Long> targets = pendingRequests.get(senderUUID);
        if (targets != null) {
            targets.remove(targetUUID);
            if (targets.isEmpty()) pendingRequests.remove(senderUUID);
        }
    }

    private boolean hasPendingHereRequest(UUID senderUUID, UUID targetUUID) {
        // Applies the same rules as hasPendingRequest to hereRequests.
        Map<UUID, Long> targets = hereRequests.get(senderUUID);
        if (targets == null) return false;
        Long t = targets.get(targetUUID);
        if (t == null) return false;
        if (System.currentTimeMillis() - t > ConfigManager.getRequestTimeoutMs()) {
            targets.remove(targetUUID);
            return false;
        }
        return true;
    }

    private void removeHereRequest(UUID senderUUID, UUID targetUUID) {
        // Applies the same cleanup as removeRequest to hereRequests.
        Map<UUID, Long> targets = hereRequests.get(senderUUID);
        if (targets != null) {
            targets.remove(targetUUID);
            if (targets.isEmpty()) hereRequests.remove(senderUUID);
        }
    }

    // Wewnętrzna klasa zadania teleportacji
    private static class TeleportTask {
        /**
         * destinationUUID is fixed for the task's life, while ticksRemaining is decremented
         * directly by tick.
         */
        public final UUID destinationUUID;
        public int ticksRemaining;
        private final Vec3 startPosition;

        public TeleportTask(UUID destinationUUID, Vec3 startPosition, int ticks) {
            this.destinationUUID = destinationUUID;
            this.startPosition  = startPosition;
            this.ticksRemaining = ticks;
        }

        public boolean hasMoved(Vec3 currentPos) {
            return startPosition.distanceTo(currentPos) > 0.1;
        }
    }
}
