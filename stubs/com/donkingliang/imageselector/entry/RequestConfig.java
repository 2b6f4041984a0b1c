// Stand-in for the image-picker library's selection settings (com.donkingliang.imageselector), which is not served here.
package com.donkingliang.imageselector.entry;

import java.io.Serializable;

/**
 * The settings the picker screen reads: one image or several, at most maxSelectCount of them
 * (0 or less means no limit), and the request code the result is delivered with.
 */
public class RequestConfig implements Serializable {
    public boolean useCamera = true;
    public boolean isSingle = false;
    public boolean canPreview = true;
    public int maxSelectCount;
    public int requestCode;
    public boolean isCrop;
}
