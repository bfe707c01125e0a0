/*
 * Builds the image and video URL pair for one preview row from hosts stored by ThemeStorage;
 * PreviewAdapter reads the pair through the package-private getters. forApp takes images from the
 * images host and videos from the main host, while forTheme uses the main host for both and names
 * the video after the theme's shortname.
 */
package com.privolor.keyboard.theme.supercolor.preview;

import android.content.Context;

import com.privolor.keyboard.data.ThemeAttrib;
import com.privolor.keyboard.theme.supercolor.storage.ThemeStorage;
import com.privolor.livewallpaper.data.AppAttrib;

public class PreviewUrls {
      private String imageUrl;
      private String videoUrl;

      private PreviewUrls(String image, String video) {
            this.imageUrl = image;
            this.videoUrl = video;
      }


      public static PreviewUrls forApp(Context context, AppAttrib app) {
            String imagesHost = ThemeStorage.getImagesHost(context);
            String videosHost = ThemeStorage.getHost(context);

            return new PreviewUrls(imagesHost+"images/"+app.preview_por, videosHost+"videos/"+app.preview_video);
      }

      String getVideoUrl() {
            return videoUrl;
      }

      public static PreviewUrls forTheme(Context context, ThemeAttrib theme) {
            String host = ThemeStorage.getHost(context);
            // Hosts are joined without a separator, so each must end with a slash; for example
            // host h/ and shortname blue give h/videos/blue.mp4.
            return new PreviewUrls(host+"images/"+theme.preview, host+"videos/"+theme.shortname+".mp4");
      }

      String getImageUrl() {
            return imageUrl;
      }
}
