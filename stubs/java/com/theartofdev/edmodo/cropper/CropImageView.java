// Stand-in for the Android Image Cropper library's CropImageView (com.theartofdev.edmodo.cropper), which is
// not available here: only the two option enums the app passes.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }
}
