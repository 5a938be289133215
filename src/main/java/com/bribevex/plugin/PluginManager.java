/*
 * Hosts the client's plugins: one shared instance is created on first use, registers a fixed set
 * of plugins, and enables each whose persisted or default state is on. Enabling wires a plugin's
 * @Subscribe methods into the event bus and its overlays into the overlay manager; disabling
 * undoes both. Each game tick while logged in, it compares the current players and NPCs with the
 * previous tick's snapshot, keyed by identity hash, and posts spawn, despawn and state-change
 * events, then a tick event. Static relays forward chat, hit and menu events and route rendering
 * and mouse input.
 */
package com.bribevex.plugin;

import com.bribevex.Client;
import com.bribevex.entity.Mob;
import com.bribevex.entity.Npc;
import com.bribevex.entity.Player;
import com.bribevex.plugin.api.GameApi;
import com.bribevex.plugin.config.ConfigItem;
import com.bribevex.plugin.config.ConfigManager;
import com.bribevex.plugin.events.AnimationChanged;
import com.bribevex.plugin.events.ChatMessageEvent;
import com.bribevex.plugin.events.GameStateChanged;
import com.bribevex.plugin.events.GameTick;
import com.bribevex.plugin.events.GraphicChanged;
import com.bribevex.plugin.events.HitsplatApplied;
import com.bribevex.plugin.events.InteractingChanged;
import com.bribevex.plugin.events.MenuOptionClicked;
import com.bribevex.plugin.events.NpcDespawned;
import com.bribevex.plugin.events.NpcSpawned;
import com.bribevex.plugin.events.PlayerDespawned;
import com.bribevex.plugin.events.PlayerSpawned;
import com.bribevex.plugin.loot.GroundItemsPlugin;
import com.bribevex.plugin.overlay.Overlay;
import com.bribevex.plugin.overlay.OverlayManager;
import com.bribevex.plugin.pvp.AttackTimerPlugin;
import com.bribevex.plugin.pvp.CombatTimersPlugin;
import com.bribevex.plugin.pvp.DpsCounterPlugin;
import com.bribevex.plugin.pvp.GearTrackerPlugin;
import com.bribevex.plugin.pvp.KeyValueOverlayPlugin;
import com.bribevex.plugin.pvp.OpponentInfoPlugin;
import com.bribevex.plugin.pvp.PlayerIndicatorsPlugin;
import com.bribevex.plugin.pvp.PrayerAlertPlugin;
import com.bribevex.plugin.pvp.PvpTrackerPlugin;
import com.bribevex.plugin.pvp.SmiteableHpPlugin;
import com.bribevex.plugin.pvp.TileIndicatorsPlugin;
import com.bribevex.plugin.pvp.WildernessLevelPlugin;
import com.bribevex.plugin.render.AnimationSmoothingPlugin;
import com.bribevex.plugin.ui.PluginSidebar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The plugin host: owns the {@link EventBus}, {@link OverlayManager}, {@link PluginSidebar}, and
 * the plugin list. Entry points for the {@link Client}:
 *
 * <ul>
 *   <li>{@link #onGameTick} — <em>diffs</em> the scene and posts spawn/despawn/animation/
 *       graphic/interaction events plus a tick event for plugins to consume;</li>
 *   <li>{@link #renderOverlays} — draws every visible overlay and the open sidebar panel;</li>
 *   <li>{@link #onClick} / {@link #onScroll} — sidebar mouse routing.</li>
 * </ul>
 * Each stage catches plugin failures so a faulty plugin does not crash the host.
 */
public final class PluginManager {

    /**
     * Set once by get() and never cleared, so every static entry point works on the same host.
     */
    private static PluginManager instance;

    private final EventBus eventBus = new EventBus();
    private final OverlayManager overlayManager = new OverlayManager();
    private final ConfigManager configManager = new ConfigManager();
    private final List<Plugin> plugins = new ArrayList<Plugin>();
    /**
     * Built in the constructor with a reference to this host, before any plugin is registered.
     */
    private final PluginSidebar sidebar;

    // Previous-tick scene snapshot, for diffing. Keyed by identity hash.
    private final Set<Integer> knownPlayers = new HashSet<Integer>();
    private final Set<Integer> knownNpcs = new HashSet<Integer>();
    private final Map<Integer, Integer> lastAnimation = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> lastGraphic = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> lastInteracting = new HashMap<Integer, Integer>();
    /**
     * Starts false, so the first tick that sees a login flips it and posts GameStateChanged(true).
     */
    private boolean wasLoggedIn;

    private PluginManager() {
        this.sidebar = new PluginSidebar(this);
    }

    /**
     * Synchronized lazy creation. The instance is assigned before installDefaults runs, so a
     * plugin that calls get() from its constructor or startUp on this thread gets the same host
     * instead of creating a second one.
     */
    public static synchronized PluginManager get() {
        if (instance == null) {
            instance = new PluginManager();
            instance.installDefaults();
        }
        return instance;
    }

    /**
     * Registration order sets the order of getPlugins() and the order in which handlers are added
     * to the bus. Handlers of one event type run in that order.
     */
    private void installDefaults() {
        register(new PvpTrackerPlugin());
        register(new OpponentInfoPlugin());
        register(new TileIndicatorsPlugin());
        register(new PlayerIndicatorsPlugin());
        register(new CombatTimersPlugin());
        register(new DpsCounterPlugin());
        register(new AttackTimerPlugin());
        register(new SmiteableHpPlugin());
        register(new PrayerAlertPlugin());
        register(new WildernessLevelPlugin());
        register(new GearTrackerPlugin());
        register(new KeyValueOverlayPlugin());
        register(new GroundItemsPlugin());
        register(new AnimationSmoothingPlugin());
    }

    /** Registers a plugin, restores its persisted state, and enables it unless persisted off. */
    public void register(Plugin plugin) {
        plugins.add(plugin);
        PluginDescriptor d = plugin.descriptor();
        // A plugin without a descriptor counts as enabled by default.
        boolean def = d == null || d.enabledByDefault();
        // Defaults are seeded before restore, so persisted values override them and keys with
        // nothing saved keep the default.
        configManager.seedDefaults(plugin, def);
        configManager.restore(plugin);
        // Passes persist=false, so restoring startup state does not write the enable flag back.
        if (configManager.isEnabled(plugin, def)) enable(plugin, false);
    }

    /** Enables {@code plugin}; {@code persist} stores the change. Idempotent. */
    public void enable(Plugin plugin, boolean persist) {
        // The isEnabled check makes repeat calls no-ops, so handlers and overlays are never added
        // twice.
        if (plugin.isEnabled()) return;
        // The flag is set before startUp. A startUp that throws is logged, and the plugin still
        // gets its handlers and overlays and stays enabled.
        plugin.setEnabled(true);
        try { plugin.startUp(); } catch (Throwable t) {
            System.err.println("[plugin] startUp failed: " + plugin.getName());
            t.printStackTrace();
        }
        eventBus.register(plugin);
        List<Overlay> overlays = plugin.getOverlays();
        for (int i = 0; i < overlays.size(); i++) overlayManager.add(overlays.get(i));
        if (persist) configManager.setEnabled(plugin, true);
    }

    /** Disables {@code plugin}; {@code persist} stores the change. Idempotent. */
    public void disable(Plugin plugin, boolean persist) {
        if (!plugin.isEnabled()) return;
        plugin.setEnabled(false);
        // Handlers and overlays are detached before shutDown, so events posted after this point no
        // longer reach the plugin while it releases resources.
        eventBus.unregister(plugin);
        // Removes whatever getOverlays() returns at this moment.
        overlayManager.removeAll(plugin.getOverlays());
        try { plugin.shutDown(); } catch (Throwable t) { t.printStackTrace(); }
        if (persist) configManager.setEnabled(plugin, false);
    }

    /**
     * Both branches persist, so a user toggle survives a restart.
     */
    public void toggle(Plugin plugin) {
        if (plugin.isEnabled()) disable(plugin, true);
        else enable(plugin, true);
    }

    /** Persists and dispatches a config edit. */
    public void configChanged(Plugin plugin, ConfigItem item) {
        // The value is stored before the plugin is notified. An exception from onConfigChanged is
        // not caught here and reaches the caller.
        configManager.persist(plugin, item);
        plugin.onConfigChanged(item);
    }

    public List<Plugin> getPlugins() {
        return plugins;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    /** Writes all pending settings. */
    public static void flushConfig() {
        // Catches everything, so a failed write never reaches the caller.
        try {
            get().configManager.flush();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    public PluginSidebar getSidebar() {
        return sidebar;
    }

    // ---- per-tick scene diff ---------------------------------------------------------------

    /** Diff the scene and post gameplay events. */
    public static void onGameTick() {
        PluginManager pm = get();
        try {
            // Any failure in diffing or in posting is logged here, so the client's tick loop keeps
            // running.
            pm.tick();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void tick() {
        boolean loggedIn = GameApi.loggedIn();
        // On a login or logout change, all snapshots are cleared. On the next logged-in tick every
        // visible player and NPC posts a spawn event again, and their state maps restart from a
        // fresh baseline.
        if (loggedIn != wasLoggedIn) {
            wasLoggedIn = loggedIn;
            knownPlayers.clear();
            knownNpcs.clear();
            lastAnimation.clear();
            lastGraphic.clear();
            lastInteracting.clear();
            // GameStateChanged is posted before any spawn events of the same tick.
            eventBus.post(new GameStateChanged(loggedIn));
        }
        // While logged out, no scene diff and no GameTick are posted.
        if (!loggedIn) return;

        diffScene();
        // GameTick is posted last, so its handlers see the spawn and change events of this tick
        // already delivered.
        eventBus.post(new GameTick(GameApi.tick()));
    }

    private void diffScene() {
        List<Player> players = GameApi.players();
        Set<Integer> seenPlayers = new HashSet<Integer>();
        for (int i = 0; i < players.size(); i++) {
            Player p = players.get(i);
            int key = System.identityHashCode(p);
            seenPlayers.add(key);
            // Set.add returns true only for a key not known before, so a spawn is posted once per
            // entity until it despawns.
            if (knownPlayers.add(key)) eventBus.post(new PlayerSpawned(p));
            diffMob(p, key);
        }
        // the local player is tracked below even where the list leaves it out, so it is never gone
        if (GameApi.localPlayer() != null) seenPlayers.add(System.identityHashCode(GameApi.localPlayer()));
        // The players list is passed but not read by removeGone.
        removeGone(knownPlayers, seenPlayers, players, true);

        List<Npc> npcs = GameApi.npcs();
        Set<Integer> seenNpcs = new HashSet<Integer>();
        for (int i = 0; i < npcs.size(); i++) {
            Npc n = npcs.get(i);
            int key = System.identityHashCode(n);
            seenNpcs.add(key);
            // NPCs follow the same pattern as players, with their own known set but shared
            // animation, graphic and interaction maps.
            if (knownNpcs.add(key)) eventBus.post(new NpcSpawned(n));
            diffMob(n, key);
        }
        removeGone(knownNpcs, seenNpcs, null, false);

        // also track the local player's state changes, without a spawn event
        Player local = GameApi.localPlayer();
        if (local != null) {
            int key = System.identityHashCode(local);
            // The local player joins the known set with no PlayerSpawned. If it also appeared in
            // the players list, this second diffMob call finds nothing changed and posts nothing.
            knownPlayers.add(key);
            diffMob(local, key);
        }
    }

    /** Drop entities that were known but not seen this tick, posting a despawn for each. */
    private void removeGone(Set<Integer> known, Set<Integer> seen, List<Player> players,
                            boolean isPlayer) {
        if (known.size() == seen.size()) return; // fast path: nothing left
        List<Integer> gone = new ArrayList<Integer>();
        // Gone keys are collected first and removed afterwards, so the known set is not modified
        // while it is iterated.
        for (Integer k : known) if (!seen.contains(k)) gone.add(k);
        for (int i = 0; i < gone.size(); i++) {
            Integer key = gone.get(i);
            known.remove(key);
            // Clearing the state maps means an entity that comes back is treated as new, with no
            // change event on its first tick.
            lastAnimation.remove(key);
            lastGraphic.remove(key);
            lastInteracting.remove(key);
            // only the identity hash is kept, so the event carries no entity
            if (isPlayer) eventBus.post(new PlayerDespawned(null));
            else eventBus.post(new NpcDespawned(null));
        }
    }

    /**
     * Each of the three values follows the same rule. On first sight it is only recorded. On a
     * later change it is stored, and an event is posted unless the new value is a suppressed one.
     */
    private void diffMob(com.bribevex.entity.Mob mob, int key) {
        Integer prevAnim = lastAnimation.get(key);
        if (prevAnim == null || prevAnim.intValue() != mob.emoteAnimation) {
            lastAnimation.put(key, mob.emoteAnimation);
            // Example: an animation going from 100 to 200 posts AnimationChanged(mob, 200). A
            // change from 200 to -1 is stored but not posted, so a later return to 200 posts
            // again.
            if (prevAnim != null && mob.emoteAnimation != -1) {
                eventBus.post(new AnimationChanged(mob, mob.emoteAnimation));
            }
        }
        Integer prevGfx = lastGraphic.get(key);
        if (prevGfx == null || prevGfx.intValue() != mob.graphic) {
            lastGraphic.put(key, mob.graphic);
            // Graphics suppress two values, -1 and 0xFFFF. A change to either is stored without an
            // event.
            if (prevGfx != null && mob.graphic != -1 && mob.graphic != 0xFFFF) {
                eventBus.post(new GraphicChanged(mob, mob.graphic));
            }
        }
        Integer prevTarget = lastInteracting.get(key);
        if (prevTarget == null || prevTarget.intValue() != mob.interactingEntity) {
            lastInteracting.put(key, mob.interactingEntity);
            // Interaction changes have no suppressed value, so every change after the first
            // sighting posts, including a change to any sentinel the field may hold.
            if (prevTarget != null) {
                eventBus.post(new InteractingChanged(mob, mob.interactingEntity));
            }
        }
    }

    // ---- event relays ----------------------------------------------------------------------

    public static void onChatMessage(String name, String message, int type) {
        try {
            get().eventBus.post(new ChatMessageEvent(name, message, type));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void onHitApplied(com.bribevex.entity.Mob mob, int type, int damage) {
        try {
            // Local is true only when the hit mob is the same object as Client.localPlayer.
            boolean local = mob == com.bribevex.Client.localPlayer;
            get().eventBus.post(new HitsplatApplied(mob, damage, type, local));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void onMenuOptionClicked(String option, int action, int arg1, int arg2) {
        try {
            get().eventBus.post(new MenuOptionClicked(option, action, arg1, arg2));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // ---- overlay + sidebar rendering -------------------------------------------------------

    /** Render every visible overlay, then the open sidebar panel. Never throws. */
    public static void renderOverlays() {
        // Wrapped whole, so a throwing overlay or sidebar never breaks the client's frame.
        try {
            PluginManager pm = get();
            // Overlays are drawn before the sidebar, so the open panel paints over them.
            pm.overlayManager.render(pm.sidebar.getPanelWidth());
            pm.sidebar.render();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns the sidebar's result; on failure it returns false, so the click is treated as not
     * handled.
     */
    public static boolean onClick(int x, int y, boolean rightClick) {
        try {
            return get().sidebar.handleClick(x, y, rightClick);
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike onClick, a failure here returns false without printing a stack trace.
     */
    public static boolean onScroll(int x, int y, int rotation) {
        try {
            return get().sidebar.handleScroll(x, y, rotation);
        } catch (Throwable t) {
            return false;
        }
    }
}
