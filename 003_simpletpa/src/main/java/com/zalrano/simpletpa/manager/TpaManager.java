/*
 * Tracks teleport requests between players and runs the delayed teleport once one is accepted.
 * Request timestamps live in two maps: pendingRequests, keyed by the target, for /tpa (sender goes
 * to target), and hereRequests, keyed by the sender, for /tpahere. Expiry is checked lazily in the
 * query methods and eagerly in tick, which also notifies both players. startCountdown registers
 * one task per mover; tick decrements it once per call and converts delays at 20 ticks per second,
 * cancelling on movement and teleporting at zero. Toggles, ignore sets, command cooldowns and a
 * name cache sit alongside, and the name cache lets expiry messages name players who went offline.
 */
package com.zalrano.simpletpa.manager;

import com.zalrano.simpletpa.config.TpaConfig;
import com.zalrano.simpletpa.util.LangUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public class TpaManager {

    // targetUUID -> map of senderUUID -> timestamp (ms)
    private final Map<UUID, Map<UUID, Long>> pendingRequests = new ConcurrentHashMap<>();
    // senderUUID -> map of targetUUID -> timestamp (ms)  (tpahere)
    private final Map<UUID, Map<UUID, Long>> hereRequests = new ConcurrentHashMap<>();
    // moverUUID -> active countdown task
    private final Map<UUID, CountdownTask> activeCountdowns = new ConcurrentHashMap<>();
    // players who have disabled incoming TPA
    private final Set<UUID> tpaToggled = ConcurrentHashMap.newKeySet();
    // ignorer -> set of ignored players
    private final Map<UUID, Set<UUID>> ignoredPlayers = new ConcurrentHashMap<>();
    // player -> command cooldown expiry ms
    private final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();
    // uuid -> name cache (for lookup when player goes offline)
    private final Map<UUID, String> nameCache = new ConcurrentHashMap<>();

    // Configurable settings
    private long requestTimeoutMs = 60_000;
    /**
     * TpaConfig overwrites both values on load and through its setters; these defaults match
     * ConfigData's.
     */
    private int  commandCooldownSec = 5;

    /**
     * The 1000L literal makes the multiplication long; for example, 60 becomes 60_000 ms.
     */
    public void setRequestTimeout(int seconds)   { this.requestTimeoutMs = seconds * 1000L; }
    public void setCommandCooldown(int seconds)  { this.commandCooldownSec = seconds; }

    // --- Getters ---

    public long getRequestTimeoutMs()  { return requestTimeoutMs; }
    public int  getCommandCooldownSec() { return commandCooldownSec; }

    public static final int COUNTDOWN_SECONDS = 5;

    // --- Name cache ---

    public void cacheName(UUID uuid, String name) { nameCache.put(uuid, name); }
    /**
     * A player who was never cached is shown by their UUID string.
     */
    public String getCachedName(UUID uuid)        { return nameCache.getOrDefault(uuid, uuid.toString()); }

    // --- Cooldown ---

    public boolean isOnCooldown(ServerPlayer player) {
        Long end = cooldowns.get(player.getUUID());
        if (end == null) return false;
        // An expired entry is removed here lazily; at exactly end the player is already off
        // cooldown.
        if (System.currentTimeMillis() >= end) { cooldowns.remove(player.getUUID()); return false; }
        return true;
    }

    public long getCooldownLeft(ServerPlayer player) {
        Long end = cooldowns.get(player.getUUID());
        if (end == null) return 0;
        // Rounds up to whole seconds: 1001 ms left gives (1001+999)/1000 = 2, and 1000 ms gives 1.
        // If end has passed but the entry is still stored, the result is clamped to 0; for
        // example, -2000 ms gives -1, which becomes 0.
        return Math.max(0, (end - System.currentTimeMillis() + 999) / 1000);
    }

    public void applyCooldown(UUID uuid) {
        // With a cooldown of 0 nothing is recorded, but any existing entry is left to run out.
        if (commandCooldownSec > 0)
            cooldowns.put(uuid, System.currentTimeMillis() + commandCooldownSec * 1000L);
    }

    // --- Toggle TPA ---

    public boolean toggleTpa(ServerPlayer player) {
        UUID uuid = player.getUUID();
        // Returns true when incoming requests have just been disabled and false when they have
        // been re-enabled.
        if (tpaToggled.contains(uuid)) { tpaToggled.remove(uuid); return false; }
        tpaToggled.add(uuid);
        return true;
    }

    public boolean isTpaDisabled(UUID uuid) { return tpaToggled.contains(uuid); }

    // --- Ignore ---

    public boolean ignorePlayer(ServerPlayer ignorer, ServerPlayer target) {
        UUID ignorerId = ignorer.getUUID();
        UUID targetId  = target.getUUID();
        // Calling again for the same pair un-ignores that player; the return value tells whether
        // the target is now ignored. Empty sets stay in the outer map.
        Set<UUID> set = ignoredPlayers.computeIfAbsent(ignorerId, k -> ConcurrentHashMap.newKeySet());
        if (set.contains(targetId)) { set.remove(targetId); return false; }
        set.add(targetId);
        return true;
    }

    public boolean isIgnored(UUID ignorerId, UUID targetId) {
        Set<UUID> set = ignoredPlayers.get(ignorerId);
        return set != null && set.contains(targetId);
    }

    // --- TPA requests ---

    public void sendRequest(ServerPlayer sender, ServerPlayer target) {
        // Names are cached here so that tick can name either player in expiry messages after a
        // logout.
        cacheName(sender.getUUID(), sender.getName().getString());
        cacheName(target.getUUID(), target.getName().getString());
        // One entry per sender–target pair; sending again overwrites the timestamp and restarts
        // the timeout.
        pendingRequests
                .computeIfAbsent(target.getUUID(), k -> new ConcurrentHashMap<>())
                .put(sender.getUUID(), System.currentTimeMillis());
    }

    public boolean hasPendingRequest(ServerPlayer target, ServerPlayer sender) {
        Map<UUID, Long> map = pendingRequests.get(target.getUUID());
        if (map == null) return false;
        Long t = map.get(sender.getUUID());
        if (t == null) return false;
        // The comparison is strict, so a request exactly requestTimeoutMs old is still valid. An
        // emptied inner map is left here for tick or removeRequest to drop.
        if (System.currentTimeMillis() - t > requestTimeoutMs) { map.remove(sender.getUUID()); return false; }
        return true;
    }

    public void removeRequest(ServerPlayer target, ServerPlayer sender) {
        Map<UUID, Long> map = pendingRequests.get(target.getUUID());
        // Drops the target's inner map once it is empty, so the outer map does not keep empty
        // entries.
        if (map != null) { map.remove(sender.getUUID()); if (map.isEmpty()) pendingRequests.remove(target.getUUID()); }
    }

    public List<UUID> getPendingRequestsFor(ServerPlayer target) {
        Map<UUID, Long> map = pendingRequests.get(target.getUUID());
        if (map == null) return Collections.emptyList();
        long now = System.currentTimeMillis();
        List<UUID> valid = new ArrayList<>();
        List<UUID> expired = new ArrayList<>();
        // Splits the entries against one snapshot of now; expired senders are removed after the
        // scan, and the caller gets only the valid ones.
        map.forEach((uuid, ts) -> { if (now - ts > requestTimeoutMs) expired.add(uuid); else valid.add(uuid); });
        expired.forEach(map::remove);
        if (map.isEmpty()) pendingRequests.remove(target.getUUID());
        return valid;
    }

    // --- tpahere ---

    public void sendHereRequest(ServerPlayer sender, ServerPlayer target) {
        cacheName(sender.getUUID(), sender.getName().getString());
        cacheName(target.getUUID(), target.getName().getString());
        hereRequests
                .computeIfAbsent(sender.getUUID(), k -> new ConcurrentHashMap<>())
                .put(target.getUUID(), System.currentTimeMillis());
    }

    public boolean hasPendingHereRequest(ServerPlayer sender, ServerPlayer target) {
        Map<UUID, Long> map = hereRequests.get(sender.getUUID());
        if (map == null) return false;
        Long t = map.get(target.getUUID());
        if (t == null) return false;
        if (System.currentTimeMillis() - t > requestTimeoutMs) { map.remove(target.getUUID()); return false; }
        return true;
    }

    public void removeHereRequest(ServerPlayer sender, ServerPlayer target) {
        Map<UUID, Long> map = hereRequests.get(sender.getUUID());
        if (map != null) { map.remove(target.getUUID()); if (map.isEmpty()) hereRequests.remove(sender.getUUID()); }
    }

    public List<UUID> getPendingHereRequestsFor(ServerPlayer target) {
        List<UUID> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Because hereRequests is keyed by sender, every sender's map is scanned to find this
        // target. Expired entries are skipped but not removed here; tick removes them.
        hereRequests.forEach((senderUUID, map) -> {
            Long ts = map.get(target.getUUID());
            if (ts != null && now - ts <= requestTimeoutMs) result.add(senderUUID);
        });
        return result;
    }

    public int totalPendingFor(ServerPlayer target) {
        // Has the side effect of pruning expired /tpa entries through getPendingRequestsFor.
        return getPendingRequestsFor(target).size() + getPendingHereRequestsFor(target).size();
    }

    /**
     * Finds the single pending request for a player, whether from /tpa or /tpahere.
     * Filters out expired requests first. Returns null if there isn't exactly one.
     * isHere[0] is set to tell the two types apart.
     */
    public UUID findSinglePendingFor(ServerPlayer target, boolean[] isHere) {
        // isHere needs at least one slot and is written only when a UUID is returned. For example,
        // one /tpa plus one /tpahere request makes total 2, so null is returned and isHere is
        // untouched.
        List<UUID> tpa  = getPendingRequestsFor(target);
        List<UUID> here = getPendingHereRequestsFor(target);
        int total = tpa.size() + here.size();
        if (total != 1) return null;
        if (!tpa.isEmpty()) { isHere[0] = false; return tpa.get(0); }
        isHere[0] = true;
        return here.get(0);
    }

    // --- Countdown ---

    public void startCountdown(MinecraftServer server, ServerPlayer mover, ServerPlayer destination) {
        UUID moverUUID = mover.getUUID();
        UUID destUUID  = destination.getUUID();
        // Ensures a mover has at most one task; replacing a running one also clears its bar and
        // plays the cancel sound.
        cancelCountdown(mover);

        double startX = mover.getX(), startY = mover.getY(), startZ = mover.getZ();
        int delaySeconds = TpaConfig.getTeleportDelay();
        // The delay is converted at 20 ticks per second: 5 s gives 100 ticks. A delay of 0 gives a
        // task that fires on the first tick after the movement check.
        CountdownTask task = new CountdownTask(destUUID, startX, startY, startZ, delaySeconds * 20);
        activeCountdowns.put(moverUUID, task);

        mover.connection.send(new ClientboundSetActionBarTextPacket(
                Component.literal(buildBar(delaySeconds, delaySeconds))));

        mover.sendSystemMessage(LangUtil.msg(mover,
                "§a✔ §b" + destination.getName().getString() + " §faccepted! Teleporting in §e" + delaySeconds + "s§f...",
                "§a✔ §b" + destination.getName().getString() + " §fzaakceptował! Teleportacja za §e" + delaySeconds + "s§f..."
        ));
        destination.sendSystemMessage(LangUtil.msg(destination,
                "§a✔ §f" + mover.getName().getString() + " will teleport to you in §e" + delaySeconds + "s§f.",
                "§a✔ §f" + mover.getName().getString() + " teleportuje się do Ciebie za §e" + delaySeconds + "s§f."
        ));

        playSound(mover, SoundEvents.NOTE_BLOCK_PLING.value());
        playSound(destination, SoundEvents.NOTE_BLOCK_PLING.value());
    }

    public boolean hasActiveCountdown(ServerPlayer player) {
        return activeCountdowns.containsKey(player.getUUID());
    }

    public void cancelCountdown(ServerPlayer player) {
        // remove returns null when there is no countdown, so only players with one get the cleared
        // bar and the sound.
        CountdownTask task = activeCountdowns.remove(player.getUUID());
        if (task != null) {
            player.connection.send(new ClientboundSetActionBarTextPacket(Component.literal("")));
            playSound(player, SoundEvents.ENDERMAN_HURT);
        }
    }

    // --- Cancel sent requests (/tpacancel) ---

    public boolean cancelSentRequests(ServerPlayer sender, MinecraftServer server) {
        UUID senderUUID = sender.getUUID();
        boolean found = false;

        // tpa requests: senderUUID sits as a key in the values map
        List<UUID> notifyTpa = new ArrayList<>();
        List<UUID> emptyTpaKeys = new ArrayList<>();
        // The sender can appear in many targets' maps; targets that become empty are collected and
        // removed after the iteration.
        pendingRequests.forEach((targetUUID, map) -> {
            if (map.containsKey(senderUUID)) {
                map.remove(senderUUID);
                if (map.isEmpty()) emptyTpaKeys.add(targetUUID);
                notifyTpa.add(targetUUID);
            }
        });
        emptyTpaKeys.forEach(pendingRequests::remove);

        if (!notifyTpa.isEmpty()) {
            found = true;
            notifyTpa.forEach(targetUUID -> {
                ServerPlayer t = server.getPlayerList().getPlayer(targetUUID);
                if (t != null) t.sendSystemMessage(LangUtil.msg(t,
                        "§c" + sender.getName().getString() + " cancelled their request.",
                        "§c" + sender.getName().getString() + " anulował swoją prośbę."));
            });
        }

        // tpahere requests: senderUUID is the key in hereRequests
        Map<UUID, Long> hereMap = hereRequests.remove(senderUUID);
        // The whole /tpahere map is taken at once, including entries that expired but have not
        // been pruned yet, so those targets are notified too.
        if (hereMap != null && !hereMap.isEmpty()) {
            found = true;
            hereMap.keySet().forEach(targetUUID -> {
                ServerPlayer t = server.getPlayerList().getPlayer(targetUUID);
                if (t != null) t.sendSystemMessage(LangUtil.msg(t,
                        "§c" + sender.getName().getString() + " cancelled their request.",
                        "§c" + sender.getName().getString() + " anulował swoją prośbę."));
            });
        }

        // True if either kind of request had any stored entry, expired or not.
        return found;
    }

    // --- Tick ---

    public void tick(MinecraftServer server) {
        // Countdowns
        Iterator<Map.Entry<UUID, CountdownTask>> it = activeCountdowns.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, CountdownTask> entry = it.next();
            UUID moverUUID = entry.getKey();
            CountdownTask task = entry.getValue();

            ServerPlayer mover = server.getPlayerList().getPlayer(moverUUID);
            // A task whose mover is offline or dead is dropped without a message.
            if (mover == null || !mover.isAlive()) { it.remove(); continue; }

            // Compares against the snapshot taken in startCountdown with a 0.1-block tolerance on
            // each axis; rotation is not checked, so turning the view does not cancel.
            if (Math.abs(mover.getX() - task.startX) > 0.1
                    || Math.abs(mover.getY() - task.startY) > 0.1
                    || Math.abs(mover.getZ() - task.startZ) > 0.1) {
                it.remove();
                mover.connection.send(new ClientboundSetActionBarTextPacket(Component.literal("")));
                mover.sendSystemMessage(LangUtil.msg(mover,
                        "§c§l✘ §r§fTeleportation cancelled! §7(you moved)",
                        "§c§l✘ §r§fTeleportacja anulowana! §7(ruszyłeś się)"
                ));
                continue;
            }

            // Decrements before the checks: with 100 ticks the bar updates at 80, 60, 40 and 20
            // (4, 3, 2 and 1 s), after startCountdown has shown 5 s.
            task.ticksRemaining--;

            // The ticksRemaining > 0 condition skips the final tick, which clears the bar instead
            // of drawing it.
            if (task.ticksRemaining % 20 == 0 && task.ticksRemaining > 0) {
                int secondsLeft = task.ticksRemaining / 20;
                mover.connection.send(new ClientboundSetActionBarTextPacket(
                        Component.literal(buildBar(secondsLeft, task.totalTicks / 20))));
                playSound(mover, SoundEvents.UI_BUTTON_CLICK.value());
            }

            if (task.ticksRemaining <= 0) {
                // Removed before the destination check, so a failed teleport is not retried.
                it.remove();
                mover.connection.send(new ClientboundSetActionBarTextPacket(Component.literal("")));

                // The destination is looked up now, so the mover lands at its current position and
                // level, not where it stood at acceptance.
                ServerPlayer dest = server.getPlayerList().getPlayer(task.destUUID);
                if (dest != null && dest.isAlive()) {
                    // Particles are spawned before and after the teleport, marking both the
                    // departure point and the arrival point.
                    spawnParticles(mover);
                    if (dest.level() instanceof ServerLevel serverLevel) {
                        mover.teleportTo(serverLevel,
                                dest.getX(), dest.getY(), dest.getZ(),
                                Set.of(), dest.getYRot(), dest.getXRot(), true);
                    }
                    spawnParticles(mover);
                    playSound(mover, SoundEvents.ENDERMAN_TELEPORT);

                    mover.sendSystemMessage(LangUtil.msg(mover,
                            "§a§l✔ §r§fTeleported to §b" + dest.getName().getString() + "§f!",
                            "§a§l✔ §r§fTeleportowano do §b" + dest.getName().getString() + "§f!"
                    ));
                    dest.sendSystemMessage(LangUtil.msg(dest,
                            "§a" + mover.getName().getString() + " §fhas teleported to you.",
                            "§a" + mover.getName().getString() + " §fteleportował się do Ciebie."
                    ));
                } else {
                    mover.sendSystemMessage(LangUtil.msg(mover,
                            "§cTeleportation failed — destination player offline.",
                            "§cTeleportacja nieudana — gracz docelowy offline."
                    ));
                }
            }
        }

        // Expire pending TPA requests
        long now = System.currentTimeMillis();
        List<UUID> emptyPendingKeys = new ArrayList<>();
        // One now value serves both expiry passes. Each expired entry notifies whichever of the
        // two players is online, using cached names. Emptied targets are removed after the
        // iteration.
        pendingRequests.forEach((targetUUID, map) -> {
            List<UUID> expired = new ArrayList<>();
            // Uses the same strict comparison as hasPendingRequest, so the lazy and eager checks
            // agree on which requests have expired.
            map.forEach((senderUUID, ts) -> { if (now - ts > requestTimeoutMs) expired.add(senderUUID); });
            expired.forEach(senderUUID -> {
                map.remove(senderUUID);
                ServerPlayer s = server.getPlayerList().getPlayer(senderUUID);
                ServerPlayer t = server.getPlayerList().getPlayer(targetUUID);
                if (s != null) s.sendSystemMessage(LangUtil.msg(s, "§7Your request to §e" + getCachedName(targetUUID) + "§7 expired.", "§7Twoja prośba do §e" + getCachedName(targetUUID) + "§7 wygasła."));
                if (t != null) t.sendSystemMessage(LangUtil.msg(t, "§7Request from §e" + getCachedName(senderUUID) + "§7 expired.", "§7Prośba od §e" + getCachedName(senderUUID) + "§7 wygasła."));
            });
            if (map.isEmpty()) emptyPendingKeys.add(targetUUID);
        });
        emptyPendingKeys.forEach(pendingRequests::remove);

        // Expire tpahere requests
        List<UUID> emptyHereKeys = new ArrayList<>();
        // Same pass with the key roles swapped: the outer key is the sender and the inner keys are
        // the targets.
        hereRequests.forEach((senderUUID, map) -> {
            List<UUID> expired = new ArrayList<>();
            map.forEach((targetUUID, ts) -> { if (now - ts > requestTimeoutMs) expired.add(targetUUID); });
            expired.forEach(targetUUID -> {
                map.remove(targetUUID);
                ServerPlayer s = server.getPlayerList().getPlayer(senderUUID);
                ServerPlayer t = server.getPlayerList().getPlayer(targetUUID);
                if (s != null) s.sendSystemMessage(LangUtil.msg(s, "§7Your request to §e" + getCachedName(targetUUID) + "§7 expired.", "§7Twoja prośba do §e" + getCachedName(targetUUID) + "§7 wygasła."));
                if (t != null) t.sendSystemMessage(LangUtil.msg(t, "§7Request from §e" + getCachedName(senderUUID) + "§7 expired.", "§7Prośba od §e" + getCachedName(senderUUID) + "§7 wygasła."));
            });
            if (map.isEmpty()) emptyHereKeys.add(senderUUID);
        });
        emptyHereKeys.forEach(hereRequests::remove);
    }

    // --- Helpers ---

    private static String buildBar(int secondsLeft, int total) {
        // Draws green blocks for the seconds left and gray for those elapsed; for example, (3, 5)
        // gives three green blocks, two gray and "3s".
        StringBuilder bar = new StringBuilder("§8[");
        for (int i = 0; i < secondsLeft; i++)           bar.append("§a█");
        for (int i = 0; i < total - secondsLeft; i++)   bar.append("§7█");
        bar.append("§8] §e").append(secondsLeft).append("s");
        return "§fTeleport " + bar;
    }

    private static void playSound(ServerPlayer player, SoundEvent sound) {
        // The sound is played at the player's position in the world, so nearby players hear it as
        // well.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                sound, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    private static void spawnParticles(ServerPlayer player) {
        if (player.level() instanceof ServerLevel level) {
            // Spawns 30 portal particles spread by 0.3/0.5/0.3 around a point one block above the
            // player's feet, at speed 0.1.
            level.sendParticles(ParticleTypes.PORTAL,
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    30, 0.3, 0.5, 0.3, 0.1);
        }
    }

    /**
     * Only ticksRemaining changes; the start position is a snapshot for the movement check, and
     * totalTicks sets the bar's full length.
     */
    private static class CountdownTask {
        final UUID destUUID;
        final double startX, startY, startZ;
        final int totalTicks;
        int ticksRemaining;

        CountdownTask(UUID destUUID, double startX, double startY, double startZ, int ticks) {
            this.destUUID   = destUUID;
            this.startX     = startX;
            this.startY     = startY;
            this.startZ     = startZ;
            this.totalTicks = ticks;
            this.ticksRemaining = ticks;
        }
    }
}
