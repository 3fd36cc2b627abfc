// Stand-in for PictureSelector 2.x's PictureMimeType (com.luck.picture.lib), written from the app's calls:
// which kind of media the picker stand-in asks the system for.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private PictureMimeType() {
    }

    public static int ofImage() {
        return TYPE_IMAGE;
    }

    public static int ofVideo() {
        return TYPE_VIDEO;
    }
}
