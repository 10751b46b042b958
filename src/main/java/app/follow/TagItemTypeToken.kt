/*
 * Gson type token that captures TagItem as a reflected type.
 */
package app.follow

import app.tags.model.TagItem
import com.google.gson.reflect.TypeToken

class TagItemTypeToken : TypeToken<TagItem>()
