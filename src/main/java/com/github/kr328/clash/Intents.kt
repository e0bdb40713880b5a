package com.github.kr328.clash

import android.content.ComponentName
import android.content.Intent
import kotlin.reflect.KClass

// An Intent that opens this activity class of the app (the app's package is the one aapt gives R).
val <T : Any> KClass<T>.intent: Intent
    get() = Intent().setComponent(ComponentName(com.baozi.o_sase.R::class.java.`package`!!.name, java.name))
