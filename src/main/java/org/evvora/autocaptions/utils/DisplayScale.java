/*
 * Scales layout values to the screen width against a 1080-pixel baseline and picks the smaller
 * text size when the screen is portrait (width below height).
 */
package org.evvora.autocaptions.utils;

public class DisplayScale {
    private int largeSize = 44;
    private int smallSize = 22;
    private float scale = 1.0f;
    private boolean portrait = false;

    public int getTextSize(){
        if(portrait){
            return smallSize;
        } else {
            return largeSize;
        }
    }

    /**
     * A width of 720 gives a scale of about 0.667, a max width of 133 and a padding of 20.
     */
    public int getMaxWidth(){
        return (int) (200 * scale);
    }

    public int getPadding(){
        return (int) (30 * scale);
    }

    public float getScale(){
        return scale;
    }

    public DisplayScale(int width, int height){
        scale = ((float)width)/1080;
        if(width < height){
            portrait = true;
        }
    }

}
