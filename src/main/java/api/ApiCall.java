/*
 * Wraps one service call as a reusable request. A subclass passes in a function that picks the
 * ApiService method, and subscribe runs that function against the shared client, unwraps the reply
 * and delivers it on the main thread.
 */
package api;

import com.star.imagedescriber.network.ApiClient;
import com.star.imagedescriber.network.ApiService;

import app.util.ResultTransformers;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.function.Function;

/**
 * One API request: sent on the io scheduler, unwrapped by ResultTransformers, answered on the main
 * thread with the result's data or an error (an ApiException for a non-zero code).
 */
public abstract class ApiCall {
    /**
     * Picks which ApiService method to call. It is applied again at every subscribe, so one
     * ApiCall can be sent more than once.
     */
    private final Function<ApiService, Observable<?>> request;

    protected ApiCall(Function<ApiService, Observable<?>> request) {
        this.request = request;
    }

    @SuppressWarnings("unchecked")
    public <T> Disposable subscribe(Consumer<T> onSuccess, Consumer<Throwable> onError) {
        return request.apply(ApiClient.getService())
                .compose(ResultTransformers.createTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError);
    }
}
