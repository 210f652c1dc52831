package com.zensaro.sdk.serialization
