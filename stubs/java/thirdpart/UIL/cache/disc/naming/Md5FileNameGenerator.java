// Stands in for the app's own copy of the image loader's file-name generator, which added two static
// helpers to it. The naming itself is the served library's (com.nostra13.universalimageloader).
package thirdpart.UIL.cache.disc.naming;

public class Md5FileNameGenerator extends com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator {

    /** The name under which the image loader's disk cache keeps the picture of this address. */
    public static String getFileName(String imageUri) {
        return new Md5FileNameGenerator().generate(imageUri);
    }

    /** The same name, kept as a GIF file. */
    public static String getGifFileName(String imageUri) {
        return getFileName(imageUri) + ".gif";
    }
}
