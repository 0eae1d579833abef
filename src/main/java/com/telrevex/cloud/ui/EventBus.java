/*
 * Process-wide event channel: post wraps a result code and an optional payload in an EventMessage
 * and pushes it into one shared subject. subscribe hands each later message to a listener on the
 * Android main thread. Because the subject is a PublishSubject, a subscriber sees only events
 * posted after it subscribed. The Disposable that subscribe returns is what stops delivery,
 * through unsubscribe.
 */
package com.telrevex.cloud.ui;

import android.support.annotation.NonNull;

import com.telrevex.cloud.Keys;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class EventBus {

    private static EventBus instance = new EventBus();
    private Subject<Object> subject;

    private EventBus() {
        // Serializing lets post be called from several threads at once, while the subject still
        // emits one message at a time.
        subject = PublishSubject.create().toSerialized();
    }

    public static EventBus getInstance() {
        return instance;
    }

    public void post(@Keys.ResultCodes int code) {
        post(code, null);
    }

    public void post(@Keys.ResultCodes int code, Object data) {
        subject.onNext(new EventMessage(code, data));
    }

    private Observable<EventMessage> observeEvents() {
        return subject.ofType(EventMessage.class);
    }

    public Disposable subscribe(@NonNull final EventListener listener) {
        return observeEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EventMessage>() {
                    @Override
                    public void accept(EventMessage msg) throws Exception {
                        // If onEvent throws, this subscription ends and later posts no longer
                        // reach the listener.
                        listener.onEvent(msg.code, msg.data);
                    }
                });
    }

    public static void unsubscribe(Disposable disp) {
        if (disp != null && !disp.isDisposed()) {
            disp.dispose();
        }
    }

    private static class EventMessage {
        private int code;
        private Object data;

        EventMessage(@Keys.ResultCodes int code, Object data) {
            this.code = code;
            this.data = data;
        }
    }

    public interface EventListener {
        void onEvent(@Keys.ResultCodes int code, Object data);
    }
}
