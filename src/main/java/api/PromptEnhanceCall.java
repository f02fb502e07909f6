/*
 * Sends one EnhancePromptRequest to the service's enhancePrompt call each time it is subscribed.
 */
package api;

import com.star.imagedescriber.main.model.request.EnhancePromptRequest;

public class PromptEnhanceCall extends ApiCall {
    public PromptEnhanceCall(EnhancePromptRequest request) {
        super(service -> service.enhancePrompt(request));
    }
}
