package com.evlevo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.jupiter.api.extension.AfterEachCallback
import org.junit.jupiter.api.extension.BeforeEachCallback
import org.junit.jupiter.api.extension.ExtensionContext

/**
 * Plays the host's part for each test: installs an unconfined test dispatcher as
 * [Dispatchers.Main], which the library runs on, and resets it afterwards.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class MainDispatcherExtension : BeforeEachCallback, AfterEachCallback {
    override fun beforeEach(context: ExtensionContext) {
        // The unconfined test dispatcher starts launched coroutines at once in the caller, so a
        // test sees their effects without advancing virtual time.
        Dispatchers.setMain(UnconfinedTestDispatcher())
    }

    override fun afterEach(context: ExtensionContext) {
        // Resetting after every test keeps one test's dispatcher from reaching the next.
        Dispatchers.resetMain()
    }
}
