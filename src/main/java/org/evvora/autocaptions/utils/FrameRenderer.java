/*
 * Declares a contract for drawing a texture through a given shader Program, either on screen or
 * offscreen, plus an EGL error check, a frame-finish step and a query for the current surface's
 * resolution.
 */
package org.evvora.autocaptions.utils;

import java.nio.FloatBuffer;

import org.m4m.domain.Resolution;
import org.m4m.domain.graphics.Program;
import org.m4m.domain.graphics.TextureRenderer;
import org.m4m.domain.graphics.TextureType;

public interface FrameRenderer {
    void drawTexture(Program program,
                     FloatBuffer textureBuffer,
                     float[] mvp,
                     float[] texMatrix,
                     float aspectRatio,
                     TextureType textureType,
                     int texture2DId,
                     Resolution size,
                     TextureRenderer.FillMode fillMode,
                     int textureRotation);

    /**
     * Takes the same parameter list as drawTexture, so a caller can switch between on-screen and
     * offscreen drawing without changing its inputs.
     */
    void drawTextureOffscreen(Program program,
                     FloatBuffer textureBuffer,
                     float[] mvp,
                     float[] texMatrix,
                     float aspectRatio,
                     TextureType textureType,
                     int texture2DId,
                     Resolution size,
                     TextureRenderer.FillMode fillMode,
                     int textureRotation);

    void checkEglError(String msg);

    void drawFrameFinish();

    Resolution getCurrentSurfaceResolution();
}
