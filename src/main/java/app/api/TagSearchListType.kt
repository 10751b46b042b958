/*
 * Gson type token describing an ApiResponse that carries a TagListResult.
 */
package app.api

import app.api.model.ApiResponse
import app.tags.model.TagListResult
import com.google.gson.reflect.TypeToken

class TagSearchListType : TypeToken<ApiResponse<TagListResult>>()
