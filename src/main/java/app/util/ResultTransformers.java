/*
 * Builds an RxJava transformer that unwraps a stream of BaseResult envelopes. Each result with
 * code 0 is replaced by its data, and any other code becomes an ApiException carrying the code and
 * message, which ends the stream. Raw types are used throughout, so upstream items that are not
 * BaseResult fail with a ClassCastException at runtime.
 */
package app.util;

import com.star.imagedescriber.network.BaseResult;
import com.star.imagedescriber.network.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

public abstract class ResultTransformers {
    public static ObservableTransformer createTransformer() {
        return new ObservableTransformer() {
            @Override
            public ObservableSource apply(Observable upstream) {
                return applyTransform(upstream);
            }
        };
    }

    private static ObservableSource unwrapResult(BaseResult result) {
        if (result.getCode() == 0) {
            // In RxJava 2, Observable.just rejects null, so a success result whose data is null
            // errors with a NullPointerException.
            return Observable.just(result.getData());
        }

        return Observable.error(new ApiException(result.getCode(), result.getMessage()));
    }

    private static ObservableSource applyTransform(Observable upstream) {
        return upstream.flatMap(new Function<BaseResult, ObservableSource>() {
            @Override
            public ObservableSource apply(BaseResult baseResult) throws Exception {
                return unwrapResult(baseResult);
            }
        });
    }
}
