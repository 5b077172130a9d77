/*
 * Host activities implement this to receive the ArticleBean picked in a list fragment.
 */
package com.cyleto.russiantool.core.bianxi

import com.cyleto.russiantool.model.ArticleBean

interface OnWordClickListener {
    fun onWordSelected(bean: ArticleBean)
}
