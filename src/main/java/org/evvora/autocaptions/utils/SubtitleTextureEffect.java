/*
 * Paints subtitles onto a transparent bitmap each frame and composites it over the video on the
 * GPU. Subclasses draw through drawOverlay, and the bitmap is uploaded to a 2D texture on unit 1.
 * The fragment shader then blends that texture over the external OES video texture. start must run
 * with a GL context current and before applyEffect, because it compiles the program, fills
 * programInfo and creates the overlay texture that every frame reuses.
 */
package org.evvora.autocaptions.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import org.m4m.domain.Resolution;
import org.m4m.domain.graphics.Program;
import org.m4m.domain.graphics.TextureType;

public abstract class SubtitleTextureEffect extends SurfaceEffect {

    /**
     * Location looked up for the oTexture sampler in start; updateOverlayTexture points it at
     * texture unit 1.
     */
    private int oTextureHandle;
    private int[] textureIds = new int[1];
    protected ShaderProgram shaderProgram;
    Bitmap overlayBitmap = null;
    private String vertexShaderSource = "" +
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +

            "varying vec2 vTextureCoord;\n" +

            "void main() {\n" +
            "  gl_Position = uMVPMatrix * aPosition;\n" +
            "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * Default passthrough source; the constructor replaces it with getFragmentShaderSource(), and
     * start compiles whatever is set at that moment.
     */
    private String fragmentShaderSource = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    protected Program programInfo = new Program();

    protected abstract void drawOverlay(Canvas canvas);

    /**
     * Blends the overlay over the video as premultiplied "over": colour = fg.rgb + bg.rgb × (1 −
     * fg.a). A transparent overlay pixel (a = 0) leaves the video pixel unchanged, and an opaque
     * one (a = 1) replaces it.
     */
    protected String getFragmentShaderSource() {
        return "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "uniform sampler2D oTexture;\n" +
                "void main() {\n" +
                "  vec4 bg_color = texture2D(sTexture, vTextureCoord);\n" +
                "  vec4 fg_color = texture2D(oTexture, vTextureCoord);\n" +
                "  float colorR = fg_color.r;\n" +
                "  float colorG = fg_color.g;\n" +
                "  float colorB = fg_color.b;\n" +
                "  float colorA = fg_color.a;\n" +
                "  gl_FragColor = vec4(vec3(colorR, colorG, colorB) + bg_color.rgb * (1.0 - colorA), colorA + bg_color.a * (1.0 - colorA));\n" +
                "}\n";
    }

    @Override
    protected void finalize() {
    }

    public SubtitleTextureEffect(int priority, EffectRenderer renderer, int surfaceWidth, int surfaceHeight, int index) {
        super(priority, renderer, index);
        // Sized to the surface up front; updateOverlayTexture reallocates it if the rendered
        // resolution later differs.
        overlayBitmap = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
        setFragmentShaderSource(getFragmentShaderSource());
    }

    public void setFragmentShaderSource(String src) {
        fragmentShaderSource = src;
    }

    @Override
    public void start() {
        super.start();
        // GL objects are created here rather than in the constructor, since compiling shaders and
        // generating textures need a current GL context.
        createProgram(vertexShaderSource, fragmentShaderSource);
        programInfo.programHandle = shaderProgram.getProgramHandle();
        programInfo.positionHandle = shaderProgram.getAttributeLocation("aPosition");
        programInfo.textureHandle = shaderProgram.getAttributeLocation("aTextureCoord");
        programInfo.mvpMatrixHandle = shaderProgram.getAttributeLocation("uMVPMatrix");
        programInfo.stMatrixHandle = shaderProgram.getAttributeLocation("uSTMatrix");
        oTextureHandle = shaderProgram.getAttributeLocation("oTexture");

        // GL_LINEAR for the minifying filter matters: the default filter expects mipmaps, which
        // this texture never gets, so without it the texture would be incomplete and would sample
        // as black.
        GLES20.glGenTextures(1, textureIds, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    }

    @Override
    public void applyEffect(int textureId, long frameTimeuS, float[] stMatrix) {

        super.applyEffect(textureId, frameTimeuS, stMatrix);

        Resolution resolution = renderer.getCurrentSurfaceResolution();

        renderer.drawTexture(programInfo, vertexBuffer, mvpMatrix, stMatrix, 0.0f,
                TextureType.GL_TEXTURE_EXTERNAL_OES, textureId, resolution, fillMode, flags);

        updateOverlayTexture(textureId, resolution);

        renderer.drawFrameFinish();
    }

    protected void updateOverlayTexture(int textureId, Resolution resolution) {
        // Reallocates only on a size change, for example when the surface goes from 1920×1080 to
        // 1280×720; otherwise the same bitmap is reused every frame.
        if (overlayBitmap.getWidth() != resolution.width() ||
                overlayBitmap.getHeight() != resolution.height()) {
            overlayBitmap = Bitmap.createBitmap(resolution.width(), resolution.height(), Bitmap.Config.ARGB_8888);
        }
        // Cleared to fully transparent so the previous frame's text does not persist and, through
        // the blend, untouched pixels show plain video.
        overlayBitmap.eraseColor(Color.argb(0, 0, 0, 0));

        Canvas canvas = new Canvas(overlayBitmap);
        drawOverlay(canvas);


        // Unit 1 must match the value given to the oTexture uniform below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        checkGlError("glBindTexture");
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0,
                GLES20.GL_RGBA, overlayBitmap, 0);
        checkGlError("texImage2d");

        GLES20.glUniform1i(oTextureHandle, 1);
        checkGlError("oTextureHandle - glUniform1i");
    }

    protected int createProgram(String vertSource, String fragSource) {
        // Each call builds a fresh ShaderProgram and stores it in shaderProgram, which start reads
        // for its handle lookups.
        shaderProgram = new ShaderProgram(renderer);
        shaderProgram.create(vertSource, fragSource);

        return shaderProgram.getProgramHandle();
    }
}
