/*
 * Wraps the process-wide Universal Image Loader instance. The package-private constructor
 * initialises it with memory and disk caching as the default display options, and every call then
 * goes through getInstance.
 */
package sk.quavania.library;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The library's image loader: Universal Image Loader, set up once with memory and disk caches.
 */
public class QuavaniaImageLoader
{
   QuavaniaImageLoader(Context context)
   {
      // Init is skipped when it already ran, so a second construction keeps the first
      // configuration.
      if (!ImageLoader.getInstance().isInited())
      {
         DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
         ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(options).build());
      }
   }

   public ImageLoader getUIL()
   {
      return ImageLoader.getInstance();
   }

   public void displayImage(String url, ImageView view)
   {
      getUIL().displayImage(url, view);
   }
}
