/*
 * Sends a GeneratePromptRequest to the image-to-prompt call and delivers its
 * GenerateDescribeModel. execute only subscribes and drops the returned Disposable, so the request
 * cannot be cancelled through this class.
 */
package app.task;

import com.star.imagedescriber.main.model.GenerateDescribeModel;
import com.star.imagedescriber.main.model.request.GeneratePromptRequest;

import api.ApiCall;
import io.reactivex.functions.Consumer;

public class PromptRequestTask extends ApiCall {
    public PromptRequestTask(GeneratePromptRequest request) {
        super(service -> service.generatePrompt(request));
    }

    public void execute(Consumer<GenerateDescribeModel> onSuccess, Consumer<Throwable> onError) {
        subscribe(onSuccess, onError);
    }
}
