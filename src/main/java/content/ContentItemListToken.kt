/*
 * Captures the generic type List<ContentItem> so Gson can read a JSON array into it.
 */
package content

import com.google.gson.reflect.TypeToken

class ContentItemListToken: TypeToken<List<ContentItem>>()
