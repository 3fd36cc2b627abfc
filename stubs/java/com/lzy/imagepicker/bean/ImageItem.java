// Stand-in for lzy ImagePicker's ImageItem (com.lzy.imagepicker), written from the app's calls: an image
// by path (a URL or a local file), put into Intents as a Serializable list for the preview screen.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * Only path, unlike the library's fuller ImageItem.
 */
public class ImageItem implements Serializable {
    public String path;
}
