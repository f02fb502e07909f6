package api;

import com.star.imagedescriber.network.ApiClient;
import com.star.imagedescriber.network.ApiService;

import app.util.ResultTransformers;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * One API request: sent on the io scheduler, unwrapped by ResultTransformers, answered on the main
 * thread with the result's data or an error (an ApiException for a non-zero code).
 */
public abstract class ApiCall {
    protected abstract Observable<?> request(ApiService service);

    @SuppressWarnings("unchecked")
    public <T> Disposable subscribe(Consumer<T> onSuccess, Consumer<Throwable> onError) {
        return request(ApiClient.getService())
                .compose(ResultTransformers.createTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError);
    }
}
