package com.obtatro.app.data.repository

import com.obtatro.app.data.model.vod.VodCategory
import com.google.gson.reflect.TypeToken

// Gson type token for a list of VOD categories
class VodCategoryListType : TypeToken<List<VodCategory>>()
