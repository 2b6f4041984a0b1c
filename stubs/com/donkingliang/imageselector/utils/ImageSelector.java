// Stand-in for the image-picker library's entry point (com.donkingliang.imageselector), which is not served here.
package com.donkingliang.imageselector.utils;

import androidx.fragment.app.Fragment;

import com.donkingliang.imageselector.ImageSelectorActivity;
import com.donkingliang.imageselector.entry.RequestConfig;

/**
 * Builds the picker settings and opens ImageSelectorActivity; the chosen images come back to
 * onActivityResult as file paths under SELECT_RESULT.
 */
public class ImageSelector {

    public static final String SELECT_RESULT = "select_result";

    public static ImageSelectorBuilder builder() {
        return new ImageSelectorBuilder();
    }

    public static class ImageSelectorBuilder {
        private final RequestConfig config = new RequestConfig();

        /**
         * The system picker this stand-in uses offers the camera itself, so the flag is only kept.
         */
        public ImageSelectorBuilder useCamera(boolean useCamera) {
            config.useCamera = useCamera;
            return this;
        }

        public ImageSelectorBuilder setSingle(boolean isSingle) {
            config.isSingle = isSingle;
            return this;
        }

        /**
         * The system picker shows its own preview, so the flag is only kept.
         */
        public ImageSelectorBuilder canPreview(boolean canPreview) {
            config.canPreview = canPreview;
            return this;
        }

        public void start(Fragment fragment, int requestCode) {
            config.requestCode = requestCode;
            ImageSelectorActivity.openActivity(fragment, requestCode, config);
        }
    }
}
