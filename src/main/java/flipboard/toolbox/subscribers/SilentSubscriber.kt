package flipboard.toolbox.subscribers

import rx.Subscriber

/** Subscribes for the side effects alone: values and errors are dropped here. */
class SilentSubscriber<T> : Subscriber<T>() {
    override fun onNext(value: T) {}
    override fun onError(e: Throwable) {}
    override fun onCompleted() {}
}
