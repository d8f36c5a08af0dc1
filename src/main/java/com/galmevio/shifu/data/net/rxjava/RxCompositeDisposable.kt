/*
 * Wraps an RxJava CompositeDisposable: callers add subscriptions as they start them and cancel all
 * of them at once with dispose.
 */
package com.galmevio.shifu.data.net.rxjava

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class RxCompositeDisposable {
    private val disposables = CompositeDisposable()

    fun add(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun dispose() {
        disposables.dispose()
    }
}
