package app.task;

import com.star.imagedescriber.main.model.GenerateDescribeModel;
import com.star.imagedescriber.main.model.request.GeneratePromptRequest;
import com.star.imagedescriber.network.ApiService;

import api.ApiCall;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class PromptRequestTask extends ApiCall {
    private final GeneratePromptRequest request;

    public PromptRequestTask(GeneratePromptRequest request) {
        this.request = request;
    }

    @Override
    protected Observable<?> request(ApiService service) {
        return service.generatePrompt(request);
    }

    public void execute(Consumer<GenerateDescribeModel> onSuccess, Consumer<Throwable> onError) {
        subscribe(onSuccess, onError);
    }
}
