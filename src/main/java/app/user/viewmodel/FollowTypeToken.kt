package app.user.viewmodel

import article.ArticleData
import com.google.gson.reflect.TypeToken

/**
 * Despite the name, this token describes ArticleData for Gson.
 */
class FollowTypeToken : TypeToken<ArticleData>()
