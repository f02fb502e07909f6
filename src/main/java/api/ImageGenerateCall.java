package api;

import com.star.imagedescriber.main.model.request.GenerateImageRequest;
import com.star.imagedescriber.network.ApiService;

import io.reactivex.Observable;

public class ImageGenerateCall extends ApiCall {
    private final GenerateImageRequest request;

    public ImageGenerateCall(GenerateImageRequest request) {
        this.request = request;
    }

    @Override
    protected Observable<?> request(ApiService service) {
        return service.generateImage(request);
    }
}
