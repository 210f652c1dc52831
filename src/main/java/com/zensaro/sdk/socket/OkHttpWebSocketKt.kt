package com.zensaro.sdk.socket
