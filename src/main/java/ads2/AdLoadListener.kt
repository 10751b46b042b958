package ads2

import ads.AdLoaderHolder
import com.google.android.gms.ads.LoadAdError

/**
 * Receives either the loaded ad or the error for one request.
 */
interface AdLoadListener {
  fun onLoaded(placement: AdLoaderHolder, ad: Any)

  fun onLoadFailed(placement: AdLoaderHolder?, error: LoadAdError?)
}
