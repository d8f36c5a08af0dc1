package com.galmevio.shifu.di

import com.github.salomonbrys.kodein.Kodein

/**
 * Holds the app's Kodein graph; the Java code reads it as the static field KodeinX.kodein.
 */
object KodeinX {
    lateinit var kodein: Kodein
}
