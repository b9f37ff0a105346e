/*
 * Supplies the Gson converter that turns JSON replies into model classes.
 */
package com.melsarel.twnt.converter

import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory

object ApiClientProvider {

    fun getConverterFactory(): Converter.Factory = GsonConverterFactory.create()
}
