/*
 * ViewPump interceptor that, after each view is inflated, reads custom layout attributes and binds
 * remote resources to the view. Text views get textKey and, for EditText, hintKey; image views get
 * srcKey with an optional fade-in flag. A view tag marks handled views so the binding runs once
 * per view, and the result is rebuilt around the same view.
 */
package com.sellerex.id.ui.binding

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

/**
 * Classが処理する責務
 *
  - ViewInflaterでViewのインスタンス生成後に拡張カスタム属性の処理をする
  - Viewが持っている属性の処理幕に個別属性を勝手に抽出してViewに伝達する
      - 値が設定されているkeyだけを抽出する

 * 処理対象
  - TextView
  - ImageView

 */
internal class RemoteResourceInterceptor : Interceptor {

    /**
     * ViewのIntercept処理
     */
    override fun intercept(chain: Interceptor.Chain): InflateResult {

        // Inflation proceeds first so the created view and its attributes are available.
        val inflateResult = chain.proceed(chain.request())

        val view = inflateResult.view         // 作成されたView
        val context = inflateResult.context      // view生成時のcontext
        val attrs = inflateResult.attrs        // view生成時のAttrs

        if (view != null) {
            // The tag is set after handling whether or not any key was found, so a re-intercepted
            // view is skipped.
            if (view.getTag(R.id.remoteresources_tag_id) as? Boolean != true) {
                when (view) {
                    is TextView -> {
                        // TextView
                        // 個別属性を見て設定が存在すればテキストを読み込む
                        attrs?.let {
                            // Each key is read by the attribute's resource entry name with a null
                            // namespace; a missing attribute yields null and nothing is bound.
                            val textKeyKey = context.resources.getResourceEntryName(R.attr.textKey)
                            val textKeyValue = it.getAttributeValue(null, textKeyKey)
                            textKeyValue?.let {
                                view.setTextKeyWithCallback(textKeyValue)
                            }
                        }

                        if (view is EditText) {
                            // プレースホルダー（TextView継承）の場合はHintの属性を見る
                            attrs?.let {
                                val hintKeyKey = context.resources.getResourceEntryName(R.attr.hintKey)
                                val hintKeyValue = it.getAttributeValue(null, hintKeyKey)
                                hintKeyValue?.let {
                                    view.setHintKey(hintKeyValue)
                                }
                            }
                        }
                    }

                    is ImageView -> {
                        // ImageView

                        // Image文字列の取得
                        val srcKey = context.resources.getResourceEntryName(R.attr.srcKey)
                        // Image文字列の取得は最初に"@<id>"の形式で取得されるので、
                        // string相当の文字列としての取得を行う。
                        // 取得できない場合のみattr値そのものの文字列としてとる。
                        val imageKeyValueId = attrs?.getAttributeResourceValue(null,
                                srcKey, -1) ?: -1

                        // @<id> 形式
                        val imageKey = if (imageKeyValueId > 0) {
                            // A positive resource id means the attribute referenced a string
                            // resource, whose text becomes the key; otherwise the raw attribute
                            // text is used.
                            context.getString(imageKeyValueId)
                        } else {
                            // 通常の文字列として設定されたものの取得
                            attrs?.getAttributeValue(null, srcKey)
                        }

                        // 設定が正常にされなかった場合コンストラクタで直接指定されたものもあるのでそれを取得する
                        val srcValue = if (imageKey.isNullOrEmpty()) {
                            // When neither form gives a non-empty key, obtainStyledAttributes also
                            // resolves the attribute through styles and the theme.
                            getStringAttribute(context, attrs, R.attr.srcKey)
                        } else {
                            imageKey
                        }

                        val fadeInExternalDrawableKey = context.resources.getResourceEntryName(R.attr.fadeInExternalDrawable)
                        // The fade-in flag defaults to false when absent or when attrs is null.
                        var fadeInExternalDrawableValue = attrs?.getAttributeBooleanValue(null, fadeInExternalDrawableKey, false) ?: false

                        srcValue?.let {
                            view.setSrcKey(srcValue,
                                    fadeInExternalDrawableValue)

                        }
                    }
                }

                // set TAG
                view.setTag(R.id.remoteresources_tag_id, true)
            }
        }

        return inflateResult.toBuilder().view(view).build()
    }


    /**
     * AttrsからString属性を取得する
     * 空の場合はnullを返す。
     */
    private fun getStringAttribute(context: Context, attrs: AttributeSet?, id: Int): String? {
        // The TypedArray is recycled in finally even when getString throws; an empty string is
        // returned as null.
        val array = context.obtainStyledAttributes(attrs, intArrayOf(id))
        try {
            val string = array.getString(0)
            return if (string.isNullOrEmpty()) null else string
        } finally {
            array.recycle()
        }
    }
}
