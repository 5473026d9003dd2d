/*
 * Loads an account avatar off the UI thread and shows it on the UI thread, using one Runnable
 * class in two modes. The fetch mode is built by SettingsFragment.bindAccount and run on its
 * single-thread executor. It downloads and decodes the image, then posts a new apply-mode instance
 * to the target ImageView carrying the bitmap, or null on any failure. The apply mode shows the
 * bitmap and hides the placeholder only if the fragment's bindCount still equals the version
 * captured when the header was built, so an avatar from an older bind is dropped.
 */
package app.settings2;

import app.auth.VerificationClient;

import app.shape.AppUtils;

import network.http.HttpClient;
import network.http.RequestConfig;
import network.http.Response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;

public final class AvatarLoader implements Runnable {
   /**
    * 0 selects the apply step and 1 the fetch step; the constructor used fixes it.
    */
   public final int mode;
   public final SettingsFragment owner;
   public final int version;
   public final ImageView imageView;
   /**
    * Holds a Bitmap in apply mode and an avatar URL string in fetch mode; run() casts it according
    * to mode.
    */
   public final Object payload;
   public final ImageView placeholderView;

   public AvatarLoader(SettingsFragment owner, int version, ImageView imageView, Bitmap payload, ImageView placeholderView) {
      this.mode = 0;
      this.owner = owner;
      this.version = version;
      this.imageView = imageView;
      this.payload = payload;
      this.placeholderView = placeholderView;
   }

   public AvatarLoader(SettingsFragment owner, String payload, AppUtils eventBus, ImageView imageView, int version, ImageView placeholderView) {
      this.mode = 1;
      this.owner = owner;
      this.payload = payload;
      this.imageView = imageView;
      this.version = version;
      this.placeholderView = placeholderView;
   }

   @Override
   public final void run() {
      Object payload = this.payload;
      switch(this.mode) {
      case 0:
         Bitmap bitmap = (Bitmap)payload;
         // only apply the result if no newer bind happened meanwhile
         if (this.version == this.owner.bindCount) {
            ImageView imageView = this.imageView;
            // A null bitmap from a failed fetch leaves the placeholder showing and the avatar view
            // GONE.
            if (imageView.getParent() != null && bitmap != null) {
               imageView.setImageBitmap(bitmap);
               imageView.setVisibility(View.VISIBLE);
               this.placeholderView.setVisibility(View.GONE);
            }
         }

         return;
      default:
         // An empty sanitized URL skips the download, so avatar stays null and the posted apply
         // step changes nothing.
         String url = VerificationClient.sanitizeAvatarUrl((String)payload);
         Bitmap avatar = null;
         if (!url.isEmpty()) {
            byte[] bytes;
            // Any exception here, like a non-2xx status or an empty body, ends as bytes == null
            // instead of propagating.
            try {
               RequestConfig request = new RequestConfig(url);
               request.method = 1;
               request.connectTimeout = 8000L;
               request.readTimeout = 8000L;
               request.maxRetries = 0;
               Response response = HttpClient.send(request);
               int code = response.code;
               if (code >= 200 && code < 300) {
                  byte[] body = response.body;
                  bytes = Arrays.copyOf(body, body.length);
                  if (bytes == null || bytes.length == 0) {
                     bytes = null;
                  }
               } else {
                  bytes = null;
               }
            } catch (Exception e) {
               bytes = null;
            }

            try {
               // Bodies larger than 262144 bytes are not decoded.
               if (bytes != null && bytes.length != 0 && bytes.length <= 262144) {
                  BitmapFactory.Options bounds = new BitmapFactory.Options();
                  // The first pass reads only the header dimensions, so images with no readable
                  // size or with a side over 2048 px are rejected before any pixels are allocated.
                  bounds.inJustDecodeBounds = true;
                  BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
                  if (bounds.outWidth > 0 && bounds.outHeight > 0 && bounds.outWidth <= 2048 && bounds.outHeight <= 2048) {
                     BitmapFactory.Options sampling = new BitmapFactory.Options();
                     // Subsamples toward about 96 px on the longer side by integer division:
                     // 1000x600 gives 1000/96 = 10, while anything under 192 px on its longer side
                     // gives 1 through the max.
                     sampling.inSampleSize = Math.max(1, Math.max(bounds.outWidth, bounds.outHeight) / 96);
                     avatar = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, sampling);
                  }
               }
            } catch (Exception e) {
            }
         }

         ImageView imageView = this.imageView;
         // Posting moves back to the view's UI thread; the apply-mode loader is posted even when
         // avatar is null.
         imageView.post(new AvatarLoader(this.owner, this.version, imageView, avatar, this.placeholderView));
      }

   }
}
