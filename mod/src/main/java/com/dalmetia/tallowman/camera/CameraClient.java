/*
 * Client half of the camera. beginCapture starts a capture and may place a client-only Tallow Man
 * "phantom" that exists only for rendering. onRenderLevel draws that phantom after entities and,
 * one frame later, screenshots the level. capture turns the screenshot into a toned 128×128
 * grayscale buffer, finds visible subjects and sends both with flags to the server in a
 * PhotoPacket. texture turns a photo stack's bytes back into a tinted, cached dynamic texture. The
 * tick handler and renderOverlay fade the white flash and draw the viewfinder.
 */
package com.dalmetia.tallowman.camera;

import com.dalmetia.tallowman.TallowMan;
import com.dalmetia.tallowman.client.ClientPrefs;
import com.dalmetia.tallowman.client.HauntMusic;
import com.dalmetia.tallowman.entity.TallowManEntity;
import com.dalmetia.tallowman.network.PhotoPacket;
import com.dalmetia.tallowman.network.TallowNetwork;
import com.dalmetia.tallowman.registry.ModEntities;
import com.dalmetia.tallowman.registry.ModItems;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Everything camera-side: capture, client texture upload, and the HUD frame. */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "tallowman", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CameraClient {

    private static final int N = PhotoManager.SIZE;
    private static final RandomSource RANDOM = RandomSource.create();
    private static final ResourceLocation THE_DARK = new ResourceLocation("tallowman", "the_dark");

    // the phantom trap: a Tallow Man rendered only into the frame being captured.
    private static boolean capturing;
    /**
     * Counts AFTER_LEVEL passes since beginCapture; the screenshot is taken on the second one.
     */
    private static int captureWait;
    /**
     * Never added to the level; it exists only to be drawn by renderPhantom during a capture, and
     * it also sets the phantom flag.
     */
    private static TallowManEntity phantom;
    private static Vec3 phantomPos;
    /**
     * Opacity of the white flash overlay, from 0 to 1; it stays at 1 while capturing and fades
     * only afterwards.
     */
    private static float flash;

    /**
     * Keys are photo ids. Insertion order lets the first key be treated as the oldest for
     * eviction.
     */
    private static final Map<String, ResourceLocation> TEXTURES = new LinkedHashMap<>();

    public static boolean isCapturing() {
        return capturing;
    }

    // === shutter ===

    public static void beginCapture() {
        Minecraft mc = Minecraft.getInstance();
        // A capture already in progress blocks a second one until onRenderLevel or the tick
        // handler clears capturing.
        if (mc.level == null || mc.player == null || capturing) {
            return;
        }
        capturing = true;
        captureWait = 0;
        flash = 1.0f;
        phantom = null;
        phantomPos = null;

        // maybe stage a ghost trap, likelier the deeper the haunt
        int stage = HauntMusic.getStage();
        boolean inDark = mc.level.dimension().location().equals(THE_DARK);
        // In the dark dimension the phantom appears 1 time in 2. At stage 4 or more it is 1 in 3,
        // and at stage 3 it is 1 in 6. Below stage 3 a chance of 0 means it never appears.
        int chance = inDark ? 2 : stage >= 4 ? 3 : stage >= 3 ? 6 : 0;
        // Skipped when a real Tallow Man already has a clear line to the player, so the frame
        // never holds both.
        if (chance > 0 && RANDOM.nextInt(chance) == 0 && !tallowManInView(mc.player)) {
            placePhantom(mc.player);
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (!capturing) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // The phantom is drawn on every frame during the capture, so both the waited frame and the
        // captured frame contain it.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES && phantom != null) {
            renderPhantom(event, mc);
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            // The first AFTER_LEVEL pass moves captureWait from 0 to 1 and returns; the second
            // pass captures.
            if (captureWait++ < 1) {
                return; // let the frame with the ghost present finish rendering first
            }
            try {
                capture(mc);
            } catch (Exception e) {
                TallowMan.LOGGER.warn("Camera failed to take a picture", e);
            }
            // The state reset runs even when capture throws, because the exception is caught
            // first.
            capturing = false;
            phantom = null;
            // Restarting the flash at full means the fade in onClientTick begins as the picture is
            // taken.
            flash = 1.0f;
        }
    }

    private static void renderPhantom(RenderLevelStageEvent event, Minecraft mc) {
        PoseStack pose = event.getPoseStack();
        Vec3 cam = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        float partial = event.getPartialTick();
        int light = mc.getEntityRenderDispatcher().getPackedLightCoords(phantom, partial);
        mc.getEntityRenderDispatcher().render(phantom,
                phantomPos.x - cam.x, phantomPos.y - cam.y, phantomPos.z - cam.z,
                phantom.getYRot(), partial, pose, buffers, light);
        // Flushing now puts the phantom into the framebuffer before the screenshot is read.
        buffers.endBatch();
    }

    private static void placePhantom(LocalPlayer player) {
        Level level = player.level();
        Vec3 look = player.getViewVector(1);
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // Looking almost straight up or down leaves no horizontal direction, so no phantom is
        // placed.
        if (flat.lengthSqr() < 1.0E-4) {
            return;
        }
        flat = flat.normalize();
        for (int attempt = 0; attempt < 10; attempt++) {
            // Up to ten spots are tried, each 9 to 18 blocks ahead and up to 3 blocks to either
            // side. (-flat.z, flat.x) is the sideways vector at right angles to the view.
            double dist = 9 + RANDOM.nextDouble() * 9;
            double side = (RANDOM.nextDouble() - 0.5) * 6;
            double x = player.getX() + flat.x * dist - flat.z * side;
            double z = player.getZ() + flat.z * dist + flat.x * side;
            // Scans from 4 blocks above to 10 below the player and takes the highest spot with a
            // sturdy floor and two empty blocks of headroom.
            for (int dy = 4; dy >= -10; dy--) {
                BlockPos pos = BlockPos.containing(x, player.getY() + dy, z);
                BlockPos below = pos.below();
                if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
                    continue;
                }
                if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                        || !level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()) {
                    continue;
                }
                Vec3 feet = new Vec3(x, pos.getY(), z);
                if (!clearLine(player, feet.add(0, 2, 0))) {
                    break; // not visible from the camera, try another spot
                }
                TallowManEntity tm = ModEntities.TALLOW_MAN.get().create(level);
                if (tm == null) {
                    return;
                }
                // atan2 of the offset toward the player, less 90°, turns it into Minecraft's yaw
                // so the phantom faces the camera.
                float yaw = (float) (Mth.atan2(player.getZ() - z, player.getX() - x) * Mth.RAD_TO_DEG) - 90;
                tm.moveTo(x, feet.y, z, yaw, 0);
                tm.setYRot(yaw);
                // Setting the old rotation fields as well keeps the render from blending from a
                // default facing.
                tm.yRotO = tm.yBodyRot = tm.yBodyRotO = tm.yHeadRot = tm.yHeadRotO = yaw;
                phantom = tm;
                phantomPos = feet;
                return;
            }
        }
    }

    // === the click itself ===

    private static void capture(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) {
            return;
        }

        NativeImage shot = Screenshot.takeScreenshot(mc.getMainRenderTarget());
        float[] lum = new float[N * N];
        double sum = 0;
        try {
            int w = shot.getWidth();
            int h = shot.getHeight();
            // 94% of the shorter side, centred; on a 1920×1080 screen side is 1015 with x0 452 and
            // y0 32. renderOverlay draws the same square.
            int side = (int) (Math.min(w, h) * 0.94F); // match the shutter view
            int x0 = (w - side) / 2;
            int y0 = (h - side) / 2;
            for (int oy = 0; oy < N; oy++) {
                for (int ox = 0; ox < N; ox++) {
                    // supersampled square crop -> grayscale
                    float acc = 0;
                    for (int sy = 0; sy < 3; sy++) {
                        for (int sx = 0; sx < 3; sx++) {
                            // Each output pixel averages a 3×3 grid sampled at 1/6, 1/2 and 5/6 of
                            // its cell; a cell is side/N screen pixels wide, about 7.9 here.
                            int px = x0 + (int) ((ox + (sx + 0.5F) / 3) * side / N);
                            int py = y0 + (int) ((oy + (sy + 0.5F) / 3) * side / N);
                            px = Mth.clamp(px, 0, w - 1);
                            py = Mth.clamp(py, 0, h - 1);
                            int c = shot.getPixelRGBA(px, py);
                            // The low byte is red, matching the layout texture uses when it writes
                            // pixels back with setPixelRGBA.
                            int r = c & 0xFF;
                            int g = (c >> 8) & 0xFF;
                            int b = (c >> 16) & 0xFF;
                            // Rec. 601 luma weights, so v runs from 0 to 255.
                            acc += 0.299F * r + 0.587F * g + 0.114F * b;
                        }
                    }
                    float v = acc / 9;
                    lum[oy * N + ox] = v;
                    sum += v;
                }
            }
        } finally {
            // The native screenshot buffer is freed even if sampling throws.
            shot.close();
        }

        float mean = (float) (sum / (N * N));
        // Night depends only on brightness: a mean below 62 counts as night, even in daytime
        // indoors.
        final boolean night = mean < 62;
        // bit 1: night, bit 2: phantom in frame, bit 4: taken in the dark
        int flags = (night ? PolaroidPhotoItem.FLAG_NIGHT : 0)
                | (phantom != null ? PolaroidPhotoItem.FLAG_PHANTOM : 0)
                | (mc.level.dimension().location().equals(THE_DARK) ? PolaroidPhotoItem.FLAG_DARK_ROOM : 0);

        // tone -> vignette -> grain: night gets a stronger lift and heavier grain,
        // day gets a small tonal lift.
        byte[] out = new byte[N * N];
        // Night gain aims the mean at about 118, capped at 5.5× (a mean of 30 gives 3.93×). Day
        // gain aims at 124 but stays within 0.8 to 1.5× (a mean of 200 gives 0.62, clamped to
        // 0.8).
        float gain = night
                ? Mth.clamp(118f / Math.max(mean, 4), 1.0f, 5.5f)
                : Mth.clamp(124f / Math.max(mean, 1), 0.80f, 1.5f);
        for (int y = 0; y < N; y++) {
            for (int x = 0; x < N; x++) {
                float dx = (x - N / 2f) / (N / 2f);
                float dy = (y - N / 2f) / (N / 2f);
                // Corners give distSq about 2 and the centre gives 0.
                float distSq = dx * dx + dy * dy;
                float v = lum[y * N + x] * gain;
                if (night) {
                    // At night the centre is boosted 1.30× and the corners fall to about 0.06×,
                    // before the shared vignette below.
                    v *= 1.30f - 0.62f * distSq; // vignette: the light only reaches so far
                } else {
                    // gentle S-curve so flat day tones get some snap
                    float t = Mth.clamp(v / 255, 0, 1);
                    t = t * t * (3 - 2 * t);
                    // Blends 55% of the way from the linear value to the smoothstep curve.
                    v = Mth.lerp(0.55f, v, t * 255);
                }
                // Applied to both looks, bringing the corners down to about 0.4× more.
                v *= 1.0f - 0.30f * distSq;
                // Uniform noise of ±13 at night and ±7 by day, added before clamping each byte to
                // 0–255.
                v += (RANDOM.nextFloat() - 0.5f) * (night ? 26 : 14); // grain
                out[y * N + x] = (byte) Mth.clamp((int) v, 0, 255);
            }
        }

        // subjects for the field-notes log
        List<String> subjects = findSubjects(player);

        // Subjects are found with the player's current view, after the screenshot.
        TallowNetwork.CHANNEL.sendToServer(new PhotoPacket(out, subjects, flags));
    }

    private static List<String> findSubjects(LocalPlayer player) {
        Level level = player.level();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1);
        List<LivingEntity> candidates = new ArrayList<>();
        for (var e : level.getEntities(player, player.getBoundingBox().inflate(48),
                x -> x instanceof LivingEntity)) {
            LivingEntity living = (LivingEntity) e;
            // Aims at 60% of the entity's height rather than its feet, for both the cone test and
            // the line-of-sight test.
            Vec3 to = living.position().add(0, living.getBbHeight() * 0.6, 0).subtract(eye);
            double dist = to.length();
            if (dist > 48 || dist < 0.3) {
                continue;
            }
            // A dot of 0.80 allows about 36.9° off axis, wider than the 30.7° flash cone on the
            // server.
            if (to.normalize().dot(look) < 0.80) {
                continue; // must be inside the frame
            }
            if (!clearLine(player, living.position().add(0, living.getBbHeight() * 0.6, 0))) {
                continue;
            }
            candidates.add(living);
        }
        // Haunt entities sort first, then nearer ones, so the cap of eight keeps the most relevant
        // types.
        candidates.sort(Comparator
                .<LivingEntity>comparingInt(e -> PhotoManager.isNotable(e) ? 0 : 1)
                .thenComparingDouble(e -> e.distanceToSqr(player)));
        List<String> ids = new ArrayList<>();
        for (LivingEntity e : candidates) {
            ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(e.getType());
            // Ids are entity types, not individual entities, so three zombies give one "zombie"
            // entry.
            if (key != null && !ids.contains(key.toString())) {
                ids.add(key.toString());
            }
            if (ids.size() >= 8) {
                break;
            }
        }
        return ids;
    }

    private static boolean clearLine(LocalPlayer player, Vec3 target) {
        HitResult hit = player.level().clip(new ClipContext(
                player.getEyePosition(), target, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player));
        // Uses visual block shapes and ignores fluids; MISS means no block lies between the eye
        // and the target.
        return hit.getType() == HitResult.Type.MISS;
    }

    private static boolean tallowManInView(LocalPlayer player) {
        // Only line of sight is checked, not facing, so a Tallow Man behind the player still
        // counts.
        for (var e : player.level().getEntities(player, player.getBoundingBox().inflate(48),
                x -> x instanceof TallowManEntity)) {
            // Tests a point 2 blocks above its feet, the same height used for the phantom.
            if (clearLine(player, e.position().add(0, 2, 0))) {
                return true;
            }
        }
        return false;
    }

    // === texture upload (tinted by photo flags) ===

    /** Texture for a developed photo stack, or null if it carries no usable image. */
    public static ResourceLocation texture(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        if (tag == null || !tag.contains("Pixels")) {
            return null;
        }
        String id = tag.getString("PhotoId");
        // Cached by PhotoId, so each photo is converted and uploaded once until it is evicted.
        ResourceLocation cached = TEXTURES.get(id);
        if (cached != null) {
            return cached;
        }

        byte[] pixels = tag.getByteArray("Pixels");
        if (pixels.length != N * N) {
            return null;
        }
        int flags = tag.getInt("Flags");
        boolean night = (flags & PolaroidPhotoItem.FLAG_NIGHT) != 0;
        boolean room = (flags & PolaroidPhotoItem.FLAG_DARK_ROOM) != 0;

        NativeImage img = new NativeImage(N, N, false);
        for (int y = 0; y < N; y++) {
            for (int x = 0; x < N; x++) {
                // The mask reads the stored signed byte as 0–255.
                float v = pixels[y * N + x] & 0xFF;
                int r;
                int g;
                int b;
                if (room) {
                    // With v = 100, the dark-room tint gives r 110, g 72, b 62. The room flag is
                    // checked before night, so a dark photo taken at night gets the red cast.
                    r = (int) (v * 1.00f + 10); // the dark: red cast
                    g = (int) (v * 0.72f);
                    b = (int) (v * 0.62f);
                } else if (night) {
                    r = (int) (v * 0.92f + 4);
                    g = (int) (v * 0.97f + 6);
                    b = (int) (v * 0.98f + 10); // cold blue cast
                } else {
                    r = (int) (v * 0.96f + 18);
                    g = (int) (v * 0.88f + 12);
                    b = (int) (v * 0.70f + 8); // warm paper cast
                }
                r = Mth.clamp(r, 0, 255);
                g = Mth.clamp(g, 0, 255);
                b = Mth.clamp(b, 0, 255);
                // Packed as alpha, blue, green, red from high to low, the same layout capture
                // reads.
                img.setPixelRGBA(x, y, 0xFF000000 | (b << 16) | (g << 8) | r);
            }
        }
        Minecraft mc = Minecraft.getInstance();
        ResourceLocation loc = mc.getTextureManager().register("tallowman_photo", new DynamicTexture(img));
        TEXTURES.put(id, loc);
        // Only one entry can be over the limit, so evicting the first (oldest) key caps the cache
        // at 48 and releases its GPU texture.
        if (TEXTURES.size() > 48) {
            String oldest = TEXTURES.keySet().iterator().next();
            ResourceLocation old = TEXTURES.remove(oldest);
            if (old != null) {
                mc.getTextureManager().release(old);
            }
        }
        return loc;
    }

    public static void openPhoto(ItemStack stack) {
        Minecraft.getInstance().setScreen(new PhotoScreen(stack));
    }

    // === HUD: shutter flash + framing ===

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (flash > 0 && !capturing) {
            // From 1.0 the fade takes 13 ticks to reach 0.
            flash = Math.max(0, flash - 0.08f);
        }
        // Clears a capture cut short by leaving the world, since no level render would finish it.
        if (capturing && Minecraft.getInstance().level == null) {
            capturing = false;
        }
    }

    public static void renderOverlay(ForgeGui gui, GuiGraphics g, float partialTick, int width, int height) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return;
        }

        // The viewfinder shows only while sneaking with the camera in the main hand and no screen
        // open.
        if (player.isShiftKeyDown() && player.getMainHandItem().is(ModItems.POLAROID_CAMERA.get())
                && mc.screen == null) {
            // Same 94% centred square that capture crops, so the brackets mark what ends up in the
            // photo.
            int side = (int) (Math.min(width, height) * 0.94F);
            int x0 = (width - side) / 2;
            int y0 = (height - side) / 2;
            int color = 0xCCFFFFFF;
            int len = side / 10;
            // corner brackets: the frame you're photographing into
            g.fill(x0, y0, x0 + len, y0 + 2, color);
            g.fill(x0, y0, x0 + 2, y0 + len, color);
            g.fill(x0 + side - len, y0, x0 + side, y0 + 2, color);
            g.fill(x0 + side - 2, y0, x0 + side, y0 + len, color);
            g.fill(x0, y0 + side - 2, x0 + len, y0 + side, color);
            g.fill(x0, y0 + side - len, x0 + 2, y0 + side, color);
            g.fill(x0 + side - len, y0 + side - 2, x0 + side, y0 + side, color);
            g.fill(x0 + side - 2, y0 + side - len, x0 + side, y0 + side, color);
            // tiny center reticle
            g.fill(width / 2 - 4, height / 2, width / 2 + 5, height / 2 + 1, 0x88FFFFFF);
            g.fill(width / 2, height / 2 - 4, width / 2 + 1, height / 2 + 5, 0x88FFFFFF);

            int film = 0;
            // Counts film across the main inventory list plus the offhand; the total turns red at
            // zero.
            for (ItemStack slot : player.getInventory().items) {
                if (slot.is(ModItems.INSTANT_FILM.get())) {
                    film += slot.getCount();
                }
            }
            if (player.getOffhandItem().is(ModItems.INSTANT_FILM.get())) {
                film += player.getOffhandItem().getCount();
            }
            g.drawString(mc.font, "FILM " + film, x0 + 6, y0 + side - 14,
                    film > 0 ? 0xDDFFFFFF : 0xDDFF5555, false);
        }

        if (flash > 0) {
            // reduce-flashing dampens the fade-out after the shot
            float max = (ClientPrefs.reduceFlashing() && !capturing) ? 0.45F : 1.0F;
            int alpha = (int) (Mth.clamp(flash, 0, 1) * 255 * max);
            g.fill(0, 0, width, height, (alpha << 24) | 0xFFFFFF);
        }
    }

    private CameraClient() {
    }
}
