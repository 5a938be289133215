package com.bribevex.graphics.widget.killcam;

import com.bribevex.cache.anim.Animation;
import com.bribevex.cache.anim.Graphic;
import com.bribevex.entity.Player;
import com.bribevex.graphics.widget.Widget;
import com.bribevex.graphics.widget.menu.MenuRank;
import com.bribevex.io.Buffer;
import com.bribevex.util.StringUtils;

/**
 * Replays a recorded kill with two local {@link Player} actors, holding each recorded frame for
 * {@link #CYCLES_PER_FRAME} client cycles. A watched replay fills the caption band and ends after its outro; an exhibit
 * loops, fading its actors, playing the victim's death and pausing between runs.
 */
public final class KillcamPlayback {

     /**
      * Presence bits of a recorded frame; the fields they guard follow in this order in the
      * record.
      */
     private static final int F_MOVED = 1;
     private static final int F_ANIM = 2;
     private static final int F_GFX = 4;
     private static final int F_HIT = 8;
     private static final int F_HP = 16;
     private static final int F_FACE = 32;

     private static final int NONE = -1;

     // Marks a frame without a facing: the facing offsets are signed, so NONE is one of them.
     private static final int NO_FACE = Integer.MIN_VALUE;

     // Steps the last frame is held before the replay ends or the death starts.
     private static final int OUTRO_TICKS = 6;

     // Alpha exhibit actors settle at between the fades.
     private static final int GHOST_ALPHA = 128;

     private final int frames;
     private final int wildernessLevel;
     private final int killerCombat;
     private final int victimCombat;
     private final int killingBlow;
     private final int hitpointsLeft;
     private int killerRating;
     private int victimRating;
     private int killerMove;
     private int victimMove;

     private final String killerName;
     private final String victimName;

     private final int[][] killerFrames;
     private final int[][] victimFrames;

     private final Player killer = new Player();
     private final Player victim = new Player();

     /**
      * -1 until frame 0 is applied; keeps counting past the last frame during the outro.
      */
     private int frame = -1;
     private int outro;
     private boolean finished;

     // Client cycles each recorded frame is held for.
     private static final int CYCLES_PER_FRAME = 30;

     private int cycles;

     /**
      * World tile of the region base, turning recorded facings into world facing coordinates.
      */
     private int regionBaseX;
     private int regionBaseY;

     /**
      * Paused steps left before an exhibit plays again.
      */
     private int gap;

     /**
      * Whether the victim's death animation is playing.
      */
     private boolean dying;
     private int deathTicks;
     private int groundTicks;
     private boolean died;

     private int intro;
     private static final int INTRO_TICKS = 1;

     /**
      * Death animation the victim plays at the end of an exhibit.
      */
     private static final int DEATH_ANIMATION = 836;

     private static final int DEATH_BAR_CYCLES = 100;

     /**
      * Steps waited at most for the death animation to reach the ground.
      */
     private static final int DEATH_MAX_TICKS = 10;

     /**
      * Whether the victim's death is playing.
      */
     public boolean dying() {
          return dying;
     }

     public boolean finished() {
          return finished;
     }

     /**
      * Decodes a looping exhibit replay; null if the record is malformed.
      */
     public static KillcamPlayback exhibit(byte[] record, int originX, int originY) {
          try {
               return new KillcamPlayback(new Buffer(record), originX, originY, true);
          }
          catch (RuntimeException e) {
               return null;
          }
     }

     /**
      * Moves the scene origin the recorded positions are relative to.
      */
     public void anchor(int ax, int ay) {
          // Takes effect on the next step, when positions and facings are recomputed.
          originX = ax;
          originY = ay;
     }

     private int originX;
     private int originY;

     /**
      * Whether the actors should be drawn: not once finished, not during a pause and not before anything was placed.
      */
     public boolean showing() {
          return !finished && gap == 0 && (frame >= 0 || dying || stood);
     }

     /**
      * Exhibit replays loop, fade their actors and leave the caption band alone.
      */
     private final boolean exhibit;
     private boolean stood;

     private KillcamPlayback(Buffer in, int originX, int originY, boolean exhibit) {
          this.originX = originX;
          this.originY = originY;
          this.exhibit = exhibit;
          if (exhibit) {
               // Exhibits start opaque; fade lowers the alpha as the replay runs.
               killer.ghostAlpha = 255;
               victim.ghostAlpha = 255;
          }
          // Header fields the replay does not use.
          in.readInt();
          in.readInt();
          in.readUShort();
          in.readUShort();
          in.readUnsignedByte();
          wildernessLevel = in.readUnsignedByte();
          killerCombat = in.readUnsignedByte();
          victimCombat = in.readUnsignedByte();
          in.readUShort();
          killingBlow = in.readUnsignedByte();
          hitpointsLeft = in.readUnsignedByte();
          frames = in.readUnsignedByte();
          // stand reads frame 0, so a record without frames is refused; the exception makes decode
          // and exhibit return null.
          if (frames == 0) throw new IllegalArgumentException("a record without frames");

          // Each actor's name and appearance come directly before its frames.
          killerName = readActor(in, killer);
          killerFrames = readFrames(in, frames);
          victimName = readActor(in, victim);
          victimFrames = readFrames(in, frames);
          readRating(in);
     }

     /**
      * Ratings and rating moves, read only when the record ends with exactly them.
      */
     private void readRating(Buffer in) {
          // Exactly 6 bytes must remain: two ratings and two signed moves. Otherwise the ratings
          // stay 0 and standing adds nothing.
          if (in.payload == null || in.currentPosition + 6 != in.payload.length) return;
          killerRating = in.readUShort();
          victimRating = in.readUShort();
          killerMove = in.readSignedByte();
          victimMove = in.readSignedByte();
     }

     /**
      * Rating title, rating and move, coloured for the caption band.
      */
     private static String standing(int rating, int move) {
          if (rating <= 0) return "";
          String out = "  @yel@" + MenuRank.title(rating) + " " + rating;
          if (move == 0) return out;
          // A negative move already carries its minus sign.
          return out + (move > 0 ? " @gre@+" + move : " @red@" + move);
     }

     public static KillcamPlayback decode(byte[] record, int originX, int originY) {
          try {
               return new KillcamPlayback(new Buffer(record), originX, originY, false);
          }
          catch (RuntimeException e) {
               return null;
          }
     }

     private static String readActor(Buffer in, Player player) {
          long encoded = in.readLong();
          int length = in.readUnsignedByte();
          // One length byte, so the appearance block is at most 255 bytes.
          byte[] blob = new byte[length];
          for (int i = 0; i < length; i++) blob[i] = (byte)in.readUnsignedByte();
          player.updateAppearance(new Buffer(blob));
          player.name = StringUtils.formatText(StringUtils.decodeBase37(encoded));
          return player.name;
     }

     private static int[][] readFrames(Buffer in, int count) {
          int[][] all = new int[count][];
          for (int i = 0; i < count; i++) all[i] = readFrame(in);
          return all;
     }

     private static int[] readFrame(Buffer in) {
          int flags = in.readUnsignedByte();
          int x = 0, y = 0;
          if ((flags & F_MOVED) != 0) {
               x = in.readSignedByte();
               y = in.readSignedByte();
          }
          int emote = (flags & F_ANIM) != 0 ? in.readUShort() : NONE;
          int graphic = NONE, height = NONE;
          if ((flags & F_GFX) != 0) {
               graphic = in.readUShort();
               height = in.readUnsignedByte();
          }
          int damage = NONE, kind = NONE;
          if ((flags & F_HIT) != 0) {
               damage = in.readUnsignedByte();
               kind = in.readUnsignedByte();
          }
          int hp = (flags & F_HP) != 0 ? in.readUnsignedByte() : NONE;
          int fx = NO_FACE, fy = NO_FACE;
          if ((flags & F_FACE) != 0) {
               fx = in.readSignedByte();
               fy = in.readSignedByte();
          }
          // Layout used throughout: x, y, animation, graphic, graphic height, damage, hit kind,
          // health, face x, face y. Absent fields are NONE, absent facings NO_FACE and an absent
          // move is 0.
          return new int[] {x, y, emote, graphic, height, damage, kind, hp, fx, fy};
     }

     /**
      * Advances the replay by one client cycle. False once it has finished.
      */
     public boolean tick(int loopCycle) {
          if (finished) return false;
          // Runs every cycle so the body and the empty bar hold between steps.
          if (dying) holdTheBody(loopCycle);
          // Only every 30th cycle is a step, and the very first call is one.
          if (cycles++ % CYCLES_PER_FRAME != 0) return true;

          // Waits for the death animation to finish before moving on.
          if (dying && !deathOver()) return true;

          // Blank steps between exhibit loops.
          if (gap > 0) {
               gap--;
               return true;
          }

          // The first step places the actors, the next INTRO_TICKS steps hold them, and frame 0 is
          // applied on the step after.
          if (!stood) {
               stood = true;
               intro = INTRO_TICKS;
               stand(killer, killerFrames[0]);
               stand(victim, victimFrames[0]);
               fade(0);
               return true;
          }

          // Holds the starting pose for the intro steps.
          if (intro > 0) {
               intro--;
               fade(0);
               return true;
          }

          frame++;
          if (frame >= frames) {
               // Outro: the last frame is held, then the replay ends or loops.
               outro++;
               // The last frame is held for OUTRO_TICKS steps; the step after that ends or loops.
               if (outro > OUTRO_TICKS) {
                    if (!exhibit) {
                         finished = true;
                         return false;
                    }
                    // An exhibit plays the victim's death first, then restarts after a gap.
                    if (!died) {
                         died = true;
                         startTheDeath(loopCycle);
                         return true;
                    }
                    died = false;
                    dying = false;
                    stood = false;
                    frame = -1;
                    outro = 0;
                    // showing() is false while gap is above zero, so the actors vanish for these
                    // steps.
                    gap = LOOP_GAP_TICKS;
                    reset(killer);
                    reset(victim);
                    return true;
               }
               // The caption clock stays at the full length during the outro.
               fade(frames + outro);
               band(frames);
               return true;
          }

          step(killer, killerFrames[frame], loopCycle, frame == 0);
          step(victim, victimFrames[frame], loopCycle, frame == 0);
          fade(frame);
          // Counts the frame just applied, so the clock shows its end time.
          band(frame + 1);
          return true;
     }

     /**
      * Steps at either end of an exhibit over which its actors fade.
      */
     private static final int FADE_TICKS = 2;

     /**
      * Read on every step that carries a facing.
      */
     public void regionBase(int regionX, int regionY) {
          regionBaseX = regionX;
          regionBaseY = regionY;
     }

     // Blank steps between exhibit loops.
     private static final int LOOP_GAP_TICKS = 4;

     public String summary() {
          StringBuilder line = new StringBuilder();
          line.append(killerName).append(" vs ").append(victimName).append(", ")
              .append(frames).append(" frames; killer hits ").append(hits(killerFrames))
              .append("; victim hits ").append(hits(victimFrames));
          return line.toString();
     }

     /**
      * Lists index:damage/kind for each frame that carries a hit.
      */
     private static String hits(int[][] actor) {
          StringBuilder out = new StringBuilder();
          for (int i = 0; i < actor.length; i++) {
               if (actor[i][5] == NONE) continue;
               out.append(out.length() == 0 ? "" : ",").append(i).append(':')
                  .append(actor[i][5]).append('/').append(actor[i][6]);
          }
          return out.length() == 0 ? "none" : out.toString();
     }

     public Player killer() {
          return killer;
     }

     public Player victim() {
          return victim;
     }

     /**
      * Fills the caption band of a watched replay.
      */
     private void band(int age) {
          if (exhibit) return;
          set(49801, "Kill cam");
          set(49803, killerName + " (" + killerCombat + ")" + standing(killerRating, killerMove));
          set(49804, victimName + " (" + victimCombat + ")" + standing(victimRating, victimMove));
          set(49802, seconds(age) + " / " + seconds(frames));
          set(49805, killingBlow + " to finish, " + hitpointsLeft + "% left"
               + (wildernessLevel > 0 ? ", level " + wildernessLevel + " wild" : ""));
     }

     private static String seconds(int frameCount) {
          // Counts each cycle as 20 ms, so a frame is 600 ms: 7 frames give 42 tenths, shown as
          // 4.2s.
          int tenths = (frameCount * CYCLES_PER_FRAME * 20) / 100;
          return (tenths / 10) + "." + (tenths % 10) + "s";
     }

     private static void set(int id, String line) {
          if (id >= 0 && id < Widget.interfaceCache.length && Widget.interfaceCache[id] != null) {
               Widget.interfaceCache[id].defaultText = line;
          }
     }

     private void step(Player player, int[] frame, int loopCycle, boolean first) {
          player.setPos(originX + frame[0], originY + frame[1], first);

          if (isAnimation(frame[2])) {
               player.emoteAnimation = frame[2];
               player.currentAnimationLoops = 0;
               player.displayedEmoteFrames = 0;
               player.emoteFrameCycle = 0;
               player.graphicFrameCycle = 1;
          }
          if (isGraphic(frame[3])) {
               player.graphic = frame[3];
               player.graphicDelay = 0;
               // Recorded height codes: 0 is ground level, 1 is 50 and any other value 100.
               player.graphicHeight = frame[4] == 0 ? 0 : frame[4] == 1 ? 50 : 100;
               player.graphicFrame = 0;
               player.graphicFrameCycle = 0;
          }
          if (frame[5] != NONE) {
               player.updateHitData(Math.max(0, frame[6]), frame[5], loopCycle);
          }
          if (frame[7] != NONE) {
               player.currentHealth = frame[7];
               // Recorded health is a percentage; the bar stays up for 300 cycles after each
               // update.
               player.maxHealth = 100;
               player.loopCycleStatus = loopCycle + 300;
          }
          if (frame[8] != NO_FACE) {
               // Tile coordinates are doubled plus one: offset 3 with origin plus base 3210 gives
               // (3213) * 2 + 1 = 6427.
               player.faceX = (frame[8] + originX + regionBaseX) * 2 + 1;
               player.faceY = (frame[9] + originY + regionBaseY) * 2 + 1;
          }
     }

     /**
      * Whether the id is a loaded animation.
      */
     private static boolean isAnimation(int id) {
          return id != NONE && id >= 0 && Animation.animations != null && id < Animation.animations.length;
     }

     private static boolean isGraphic(int id) {
          return id != NONE && id >= 0 && Graphic.cache != null && id < Graphic.cache.length;
     }

     /**
      * Places an actor at its first recorded frame before the replay walks it.
      */
     private void stand(Player player, int[] frame) {
          reset(player);
          player.setPos(originX + frame[0], originY + frame[1], true);
          if (frame[7] != NONE) {
               player.currentHealth = frame[7];
               player.maxHealth = 100;
          }
          if (frame[8] != NO_FACE) {
               player.faceX = (frame[8] + originX + regionBaseX) * 2 + 1;
               player.faceY = (frame[9] + originY + regionBaseY) * 2 + 1;
          }
     }

     /**
      * Starts the victim's death animation with an empty health bar.
      */
     private void startTheDeath(int loopCycle) {
          victim.currentHealth = 0;
          victim.maxHealth = 100;
          victim.loopCycleStatus = loopCycle + DEATH_BAR_CYCLES;
          // Without the animation the bar is still emptied, but the next step resets the loop
          // without waiting.
          if (!isAnimation(DEATH_ANIMATION)) {
               dying = false;
               return;
          }
          dying = true;
          deathTicks = 0;
          groundTicks = 0;
          victim.emoteAnimation = DEATH_ANIMATION;
          victim.currentAnimationLoops = 0;
          victim.displayedEmoteFrames = 0;
          victim.emoteFrameCycle = 0;
          victim.animationDelay = 0;
          victim.graphic = NONE;
     }

     /**
      * True once the victim has lain on the ground for a few steps, or the wait for it ran out.
      */
     private boolean deathOver() {
          deathTicks++;
          // Once counting starts it goes on every step; it starts when the victim is down or after
          // 10 steps. Landing on step 5 ends the wait on step 7.
          if (groundTicks != 0 || onTheGround() || deathTicks >= DEATH_MAX_TICKS) groundTicks++;
          return groundTicks > GROUND_TICKS;
     }

     private static final int GROUND_TICKS = 2;

     private boolean onTheGround() {
          // If the death animation was replaced or is not loaded, the victim counts as down so the
          // wait cannot stall.
          if (victim.emoteAnimation != DEATH_ANIMATION || !isAnimation(DEATH_ANIMATION)) return true;
          return victim.displayedEmoteFrames >= Animation.animations[DEATH_ANIMATION].frameCount - 1;
     }

     /**
      * Keeps the health bar empty and, once the victim is down, holds the last frame of the death animation.
      */
     private void holdTheBody(int loopCycle) {
          victim.currentHealth = 0;
          victim.maxHealth = 100;
          victim.loopCycleStatus = loopCycle + DEATH_BAR_CYCLES;
          // Until the victim is down the animation plays normally; afterwards its last frame is
          // pinned every cycle so it does not replay.
          if (groundTicks == 0 || !isAnimation(DEATH_ANIMATION)) return;
          Animation anim = Animation.animations[DEATH_ANIMATION];
          victim.emoteAnimation = DEATH_ANIMATION;
          victim.displayedEmoteFrames = Math.max(0, anim.frameCount - 1);
          victim.emoteFrameCycle = 0;
          victim.currentAnimationLoops = 0;
          victim.animationDelay = 0;
     }

     private void fade(int age) {
          if (!exhibit) return;
          // Near either end the actors fade from opaque towards the ghost alpha.
          int ramp = Math.min(age, frames + OUTRO_TICKS - age);
          // With FADE_TICKS 2 the alpha is 213 at age 0, 171 at age 1 and 128 after; at the far
          // end 171 and 213 return at outro 5 and 6. ramp is never negative because fade is called
          // at most at outro 6.
          int alpha = ramp >= FADE_TICKS ? GHOST_ALPHA : 255 - (255 - GHOST_ALPHA) * (ramp + 1) / (FADE_TICKS + 1);
          killer.ghostAlpha = alpha;
          victim.ghostAlpha = alpha;
     }

     /**
      * Clears animation and graphic only; position, health and facing are left as they are.
      */
     private static void reset(Player player) {
          player.emoteAnimation = NONE;
          player.displayedEmoteFrames = 0;
          player.emoteFrameCycle = 0;
          player.currentAnimationLoops = 0;
          player.graphic = NONE;
          player.graphicFrame = 0;
          player.graphicFrameCycle = 0;
          player.animationDelay = 0;
     }
}
