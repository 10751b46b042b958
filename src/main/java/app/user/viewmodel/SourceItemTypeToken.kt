package app.user.viewmodel

import article.ArticleData
import com.google.gson.reflect.TypeToken

/**
 * The Gson type of a source: ArticleData is another name for SourceItem.
 */
class SourceItemTypeToken : TypeToken<ArticleData>()
