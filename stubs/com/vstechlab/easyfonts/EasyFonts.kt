// Stand-in for EasyFonts (not served here): typefaces by name, loaded from the app's assets/fonts.
package com.vstechlab.easyfonts

import android.content.Context
import android.graphics.Typeface

object EasyFonts {
    private fun font(context: Context, file: String) = Typeface.createFromAsset(context.assets, "fonts/$file")

    fun robotoBlack(context: Context) = font(context, "Roboto-Black.ttf")
    fun robotoBlackItalic(context: Context) = font(context, "Roboto-BlackItalic.ttf")
    fun robotoLightItalic(context: Context) = font(context, "Roboto-LightItalic.ttf")
    fun robotoThin(context: Context) = font(context, "Roboto-Thin.ttf")
    fun ostrichRounded(context: Context) = font(context, "ostrich-rounded.ttf")
}
