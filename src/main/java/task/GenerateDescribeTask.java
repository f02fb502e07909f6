/*
 * Wraps one describe request as an API call. The constructor hands ApiCall a function that calls
 * the service's generateDescribe with the request, and execute subscribes the given success and
 * error consumers.
 */
package task;

import com.star.imagedescriber.main.model.GenerateDescribeModel;
import com.star.imagedescriber.main.model.request.GenerateDescribeRequest;

import api.ApiCall;
import io.reactivex.functions.Consumer;

public class GenerateDescribeTask extends ApiCall {
    public GenerateDescribeTask(GenerateDescribeRequest request) {
        super(service -> service.generateDescribe(request));
    }

    public void execute(Consumer<GenerateDescribeModel> onSuccess, Consumer<Throwable> onError) {
        subscribe(onSuccess, onError);
    }
}
