package com.github.kr328.clash

/** The main screen's network check, made when the screen opens; it keeps no state of its own. */
class CheckInternetConnection
