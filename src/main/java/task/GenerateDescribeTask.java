package task;

import com.star.imagedescriber.main.model.GenerateDescribeModel;
import com.star.imagedescriber.main.model.request.GenerateDescribeRequest;
import com.star.imagedescriber.network.ApiService;

import api.ApiCall;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class GenerateDescribeTask extends ApiCall {
    private final GenerateDescribeRequest request;

    public GenerateDescribeTask(GenerateDescribeRequest request) {
        this.request = request;
    }

    @Override
    protected Observable<?> request(ApiService service) {
        return service.generateDescribe(request);
    }

    public void execute(Consumer<GenerateDescribeModel> onSuccess, Consumer<Throwable> onError) {
        subscribe(onSuccess, onError);
    }
}
