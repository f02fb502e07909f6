/*
 * Sends one GenerateImageRequest to the service's generateImage call each time it is subscribed.
 */
package api;

import com.star.imagedescriber.main.model.request.GenerateImageRequest;

public class ImageGenerateCall extends ApiCall {
    public ImageGenerateCall(GenerateImageRequest request) {
        super(service -> service.generateImage(request));
    }
}
