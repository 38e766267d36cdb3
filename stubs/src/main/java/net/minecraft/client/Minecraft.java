// Stand-in for Minecraft 1.20.1: Minecraft.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;

/**
 * Dev's client, in the same process as the server: the local player, a view of Dev's level, the GUI,
 * the open screen, sounds, textures and a frame buffer of the window's size. Mojang-named members
 * (used by CameraClient) are the same objects as the SRG-named ones.
 */
public class Minecraft {
    /** Window pixels per GUI pixel. */
    public static final int GUI_SCALE = 2;
    private static final double RENDER_DISTANCE = 64;
    private static Minecraft instance;

    public final Font f_91062_ = new Font();
    public final Font font = this.f_91062_;
    public final ForgeGui gui = new ForgeGui(this);
    public LocalPlayer f_91074_;
    public LocalPlayer player;
    public Level f_91073_;
    public Level level;
    public Screen screen;
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final TextureManager textureManager = new TextureManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    /**
     * A fixed 854x480 buffer here; Minecraft's follows the window size.
     */
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final Map<ResourceLocation, byte[]> resources = new HashMap<>();

    private Minecraft() {
    }

    public static Minecraft m_91087_() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public static Minecraft getInstance() {
        return m_91087_();
    }

    /** Sets the client's level and player (null when not in a world). */
    public void setWorld(Level level, LocalPlayer player) {
        this.f_91073_ = this.level = level;
        this.f_91074_ = this.player = player;
    }

    public SoundManager m_91106_() {
        return this.soundManager;
    }

    public MusicManager m_91397_() {
        return this.musicManager;
    }

    public TextureManager getTextureManager() {
        return this.textureManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return this.entityRenderDispatcher;
    }

    public RenderBuffers renderBuffers() {
        return this.renderBuffers;
    }

    public RenderTarget getMainRenderTarget() {
        return this.mainRenderTarget;
    }

    /**
     * The scale is fixed at 2 here; Minecraft's depends on the window and the GUI scale option.
     */
    public int guiWidth() {
        return this.mainRenderTarget.image.getWidth() / GUI_SCALE;
    }

    public int guiHeight() {
        return this.mainRenderTarget.image.getHeight() / GUI_SCALE;
    }

    /** A single-player game pauses while a pausing screen is open. */
    public boolean m_91104_() {
        // Unlike Minecraft, this stub ignores whether the game is single-player or opened to LAN.
        return this.screen != null && this.screen.m_7043_();
    }

    /** Opens a screen (null closes it); listeners of ScreenEvent.Opening may swap or cancel it. */
    public void m_91152_(Screen next) {
        // Null just closes the screen here; Minecraft opens the title screen instead when no level
        // is loaded.
        if (next != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(next);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                return;
            }
            next = event.getNewScreen();
        }
        this.screen = next;
        if (next != null) {
            next.init(this, guiWidth(), guiHeight());
        }
        host.Out.println("[client] screen " + (next == null ? "none" : next.getClass().getSimpleName()));
    }

    public void setScreen(Screen next) {
        m_91152_(next);
    }

    /** One client tick of the open screen, the sounds and the music (the host fires the client tick events). */
    public void tick() {
        if (this.screen != null) {
            this.screen.m_86600_();
        }
        this.soundManager.tick();
        if (this.f_91073_ != null) {
            this.musicManager.tick();
        }
        if (this.f_91073_ instanceof ClientLevel level && this.f_91074_ != null) {
            level.animateTick(this.f_91074_.m_20183_());
        }
    }

    /**
     * Renders one frame: the world as its light level at the camera, the entities in view, the HUD
     * overlays, then the open screen.
     */
    public void renderFrame(float partialTick) {
        if (this.f_91073_ != null && this.f_91074_ != null) {
            renderLevel(partialTick);
        }
        GuiGraphics graphics = new GuiGraphics(this);
        if (this.f_91074_ != null) {
            this.gui.render(graphics, partialTick);
        }
        if (this.screen != null) {
            this.screen.m_88315_(graphics, -1, -1, partialTick);
        }
    }

    private void renderLevel(float partialTick) {
        LocalPlayer p = this.f_91074_;
        Vec3 eye = p.m_146892_();
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(p.m_146908_(), p.m_146909_(), 0);
        MinecraftForge.EVENT_BUS.post(angles);
        if (angles.getYaw() != p.m_146908_() || angles.getPitch() != p.m_146909_() || angles.getRoll() != 0) {
            host.Out.println(String.format("[client] camera %.1f %.1f %.1f", angles.getYaw(), angles.getPitch(), angles.getRoll()));
        }

        // A flat fill, not real rendering: light 15 times 17 gives 255, a white frame, and light 0
        // a black one.
        int gray = this.f_91073_.m_46803_(BlockPos.m_274446_(eye)) * 17;
        NativeImage image = this.mainRenderTarget.image;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setPixelRGBA(x, y, 0xFF000000 | gray << 16 | gray << 8 | gray);
            }
        }

        PoseStack pose = new PoseStack();
        Camera camera = new Camera(eye);
        double yaw = Math.toRadians(angles.getYaw());
        double pitch = Math.toRadians(angles.getPitch());
        double lx = -Math.sin(yaw) * Math.cos(pitch);
        double ly = -Math.sin(pitch);
        double lz = Math.cos(yaw) * Math.cos(pitch);
        MultiBufferSource.BufferSource buffers = this.renderBuffers.bufferSource();
        for (Entity e : this.f_91073_.entityList()) {
            double dx = e.m_20185_() - eye.f_82479_;
            double dy = e.m_20186_() - eye.f_82480_;
            double dz = e.m_20189_() - eye.f_82481_;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // in view: within render distance and inside a 60 degree cone around the look direction
            if (e == p || dist > RENDER_DISTANCE || (dist > 1 && (dx * lx + dy * ly + dz * lz) / dist < 0.5)
                    || !host.EntityCommands.sentTo(e, p.m_20148_())) { // entities the server would not send are not here
                continue;
            }
            this.entityRenderDispatcher.render(e, dx, dy, dz, e.m_146908_(), partialTick, pose, buffers,
                    this.entityRenderDispatcher.getPackedLightCoords(e, partialTick));
        }
        buffers.endBatch();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, camera, partialTick));
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, pose, camera, partialTick));
    }

    /** A file of the mod's assets ("assets/<namespace>/<path>" on the class path); null, with an error line once, if the jar lacks it. */
    public byte[] resource(ResourceLocation id) {
        if (!this.resources.containsKey(id)) {
            byte[] data = null;
            try (InputStream in = Minecraft.class.getClassLoader()
                    .getResourceAsStream("assets/" + id.getNamespace() + "/" + id.getPath())) {
                if (in != null) {
                    data = in.readAllBytes();
                }
            } catch (IOException ignored) {
                // unreadable counts as missing
            }
            if (data == null) {
                host.Out.println("[error] Missing resource " + id);
            }
            this.resources.put(id, data);
        }
        return this.resources.get(id);
    }
}
