/*
 * Declares callbacks that report an ad loader's success or failure.
 */
package ads2

import ads.AdLoaderHolder
import com.google.android.gms.ads.LoadAdError

interface AdLoadListener {
  fun onLoaded(loader: AdLoaderHolder, ad: Any)

  fun onLoadFailed(loader: AdLoaderHolder?, error: LoadAdError?)
}
