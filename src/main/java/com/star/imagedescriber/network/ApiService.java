/*
 * A Retrofit interface whose four POST calls send their request object as a JSON body and return
 * an Observable of the BaseResult envelope. The paths are relative to the base URL set in
 * ApiClient.
 */
package com.star.imagedescriber.network;

import com.star.imagedescriber.main.model.EnhancePromptModel;
import com.star.imagedescriber.main.model.GenerateDescribeModel;
import com.star.imagedescriber.main.model.GenerateImageModel;
import com.star.imagedescriber.main.model.request.EnhancePromptRequest;
import com.star.imagedescriber.main.model.request.GenerateDescribeRequest;
import com.star.imagedescriber.main.model.request.GenerateImageRequest;
import com.star.imagedescriber.main.model.request.GeneratePromptRequest;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The AI web API's four calls.
 */
public interface ApiService {
    /**
     * Each call emits one reply and completes, as Retrofit's RxJava adapter does for a single
     * response.
     */
    @POST("api/describe")
    Observable<BaseResult<GenerateDescribeModel>> generateDescribe(@Body GenerateDescribeRequest request);

    /**
     * Answers with the same GenerateDescribeModel as describe, so both results are read through
     * getPrompt.
     */
    @POST("api/image-to-prompt")
    Observable<BaseResult<GenerateDescribeModel>> generatePrompt(@Body GeneratePromptRequest request);

    @POST("api/enhance-prompt")
    Observable<BaseResult<EnhancePromptModel>> enhancePrompt(@Body EnhancePromptRequest request);

    @POST("api/generate-image")
    Observable<BaseResult<GenerateImageModel>> generateImage(@Body GenerateImageRequest request);
}
