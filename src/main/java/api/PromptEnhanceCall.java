package api;

import com.star.imagedescriber.main.model.request.EnhancePromptRequest;
import com.star.imagedescriber.network.ApiService;

import io.reactivex.Observable;

public class PromptEnhanceCall extends ApiCall {
    private final EnhancePromptRequest request;

    public PromptEnhanceCall(EnhancePromptRequest request) {
        this.request = request;
    }

    @Override
    protected Observable<?> request(ApiService service) {
        return service.enhancePrompt(request);
    }
}
