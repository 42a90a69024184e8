/*
 * Declares the drawing services a surface effect relies on: EGL error checks, drawing a texture
 * quad or an overlay texture with a given program, matrices, orientation, fill mode and mirror
 * value, reporting the current surface size, and ending a frame. For each frame,
 * SubtitleTextureEffect calls getCurrentSurfaceResolution, then drawTexture, then drawFrameFinish.
 */
package org.evvora.autocaptions.utils;

import java.nio.FloatBuffer;

import org.m4m.domain.Resolution;
import org.m4m.domain.graphics.Program;
import org.m4m.domain.graphics.TextureRenderer;
import org.m4m.domain.graphics.TextureType;

public interface EffectRenderer {
    void checkEglError(String msg);

    void drawTexture(
            Program programInfo,
            FloatBuffer fullQuadVertices,
            float[] mvpMatrix,
            float[] stMatrix,
            float orientationAngle,
            TextureType textureType,
            int textureIds,
            Resolution resolution,
            TextureRenderer.FillMode fillMode,
            int mirror
    );

    public void drawOverlayTexture(
            Program programInfo,
            FloatBuffer fullQuadVertices,
            float[] mvpMatrix,
            float[] stMatrix,
            float orientationAngle,
            TextureType textureType,
            int textureIds,
            Resolution resolution,
            TextureRenderer.FillMode fillMode,
            int mirror
    );

    Resolution getCurrentSurfaceResolution();

    void drawFrameFinish();
}
