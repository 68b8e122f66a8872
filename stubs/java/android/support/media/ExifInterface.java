// Stand-in for the support library's ExifInterface (com.android.support:exifinterface),
// with only what Picasso 2.71828 calls (FileRequestHandler.getFileExifRotation),
// handing on to android.media.ExifInterface.
package android.support.media;

import java.io.IOException;

public class ExifInterface {

    private final android.media.ExifInterface exif;

    public ExifInterface(String filename) throws IOException {
        exif = new android.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
