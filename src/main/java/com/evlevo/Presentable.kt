package com.evlevo

/**
 * MVP-like scope.
 */
interface Presentable
