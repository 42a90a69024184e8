/*
 * Draws each video frame through an OpenGL ES 2.0 shader that blends a Canvas-drawn overlay on
 * top. start compiles the shaders, looks up the handles and creates one overlay texture, and it
 * must run before applyEffect. For every frame, applyEffect draws the external video texture.
 * updateOverlayTexture then clears the bitmap, lets the subclass paint it in drawOverlay and
 * uploads it to texture unit 1 for the oTexture sampler, and the frame is finished last.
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

public abstract class TextOverlayEffect extends BaseVideoEffect {
    protected ShaderProgram shaderProgram;
    protected Program program;
    /**
     * The single overlay texture name, filled by glGenTextures in start.
     */
    private int[] textureIds = new int[1];
    private int oTextureHandle;
    /**
     * Sized from the constructor arguments at first and resized to the surface when it is used.
     */
    Bitmap overlayBitmap = null;

    /**
     * Transforms positions by the MVP matrix and texture coordinates by uSTMatrix.
     */
    private String vertexShader =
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
     * A pass-through of the video texture, which the constructor replaces with the blend from
     * getFragmentShaderSource.
     */
    private String fragmentShader =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "uniform samplerExternalOES sTexture;\n" +
                    "void main() {\n" +
                    "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                    "}\n";

    public TextOverlayEffect(int id, FrameRenderer frameRenderer, int textBitmapWidth, int textBitmapHeight, int angle) {
        super(id, frameRenderer, angle);
        program = new Program();

        overlayBitmap = Bitmap.createBitmap(textBitmapWidth, textBitmapHeight, Bitmap.Config.ARGB_8888);

        // Subclasses can supply their own blend by overriding getFragmentShaderSource; it is
        // called during construction.
        setFragmentShader(getFragmentShaderSource());
    }

    @Override
    public void applyEffect(int textureId, long timeFromBeginning, float[] textureMatrix)
    {
        super.applyEffect(textureId, timeFromBeginning, textureMatrix);

        Resolution surfaceResolution = frameRenderer.getCurrentSurfaceResolution();

        frameRenderer.drawTexture(
                program,
                vertices,
                mvpMatrix,
                textureMatrix,
                0,
                TextureType.GL_TEXTURE_EXTERNAL_OES,
                textureId,
                surfaceResolution,
                fillMode,
                rotationAngle);

        updateOverlayTexture(textureId, surfaceResolution);
        frameRenderer.drawFrameFinish();
    }

    protected void updateOverlayTexture(int textureId, Resolution surfaceResolution) {
        // in case bitmap size differs from surface resolution, recreate it
        if (overlayBitmap.getWidth() != surfaceResolution.width() || overlayBitmap.getHeight() != surfaceResolution.height()) {
            overlayBitmap = Bitmap.createBitmap(surfaceResolution.width(), surfaceResolution.height(), Bitmap.Config.ARGB_8888);
        }

        // clear bitmap
        overlayBitmap.eraseColor(Color.argb(0,0,0,0));

        // draw overlay
        Canvas canvas = new Canvas(overlayBitmap);
        // The canvas wraps the cleared bitmap, so whatever the subclass paints lands on a
        // transparent background.
        drawOverlay(canvas);

        // convert bitmap into texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        checkGlError("glBindTexture");
        // Uploads the whole bitmap as RGBA level 0 on every frame.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, overlayBitmap, 0);
        checkGlError("texImage2d");
        GLES20.glUniform1i(oTextureHandle, 1);
        checkGlError("oTextureHandle - glUniform1i");
    }

    protected int createProgram(String vertexSource, String fragmentSource) {
        shaderProgram = new ShaderProgram(frameRenderer);
        shaderProgram.create(vertexSource,fragmentSource);
        return shaderProgram.getProgramHandle();
    }

    protected abstract void drawOverlay(Canvas canvas);

    protected String getFragmentShaderSource() {
        // out = video * (1 - overlay alpha) + overlay color. A transparent pixel (0,0,0,0) leaves
        // the video unchanged, opaque white gives white, and the video's alpha is kept.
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
                "  gl_FragColor = vec4(bg_color.r * (1.0 - colorA) + colorR, bg_color.g * (1.0 - colorA) + colorG, bg_color.b * (1.0 - colorA) + colorB, bg_color.a);\n" +
                "}\n";
    }

    @Override
    protected void finalize()
    {
        // nothing to do
    }

    public void setFragmentShader(String text){
        fragmentShader = text;
    }

    @Override
    public void start() {
        super.start();

        createProgram(vertexShader, fragmentShader);
        program.programHandle = shaderProgram.getProgramHandle();
        program.positionHandle = shaderProgram.getAttributeLocation("aPosition");
        program.textureHandle = shaderProgram.getAttributeLocation("aTextureCoord");
        program.mvpMatrixHandle = shaderProgram.getAttributeLocation("uMVPMatrix");
        program.stMatrixHandle = shaderProgram.getAttributeLocation("uSTMatrix");
        oTextureHandle = shaderProgram.getAttributeLocation("oTexture");

        // generate textures
        GLES20.glGenTextures(1, textureIds, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        // Linear filtering without mipmaps, since only level 0 is ever uploaded.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,  GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,  GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    }
}
