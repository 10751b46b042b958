package ads2

import ads.AdLoadRequest
import com.google.android.gms.ads.LoadAdError

/**
 * Receives either the loaded ad or the error for one request.
 */
interface AdLoadListener {
  fun onLoaded(placement: AdLoadRequest, ad: Any)

  fun onLoadFailed(placement: AdLoadRequest, error: LoadAdError)
}
