/*
 * Declares the Retrofit HTTP endpoints under the gps/ path. Every call sends the company
 * identifier in an empresa header, and every response is typed as a String.
 */
package rastreamento.softsite.com.br.ssrastreamento.rest;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface IGsServiceRest {
    /**
     * Only this endpoint asks for a JSON response through an explicit Accept header.
     */
    @Headers("Accept: application/json")
    @GET("gps/getConfiguration")
    Call<String> getConfiguration(@Header("empresa") String empresa);

    @GET("gps/getUserByTargetCode/")
    Call<String> getUserByTargetCode(@Header("empresa") String empresa);

    @GET("gps/empresaExiste/")
    Call<String> empresaExiste(@Header("empresa") String empresa);

    @POST("gps/gpsStatus/")
    Call<String> gpsStatus(@Header("empresa") String empresa, @Body String json);

    /**
     * Coordinates go out as a prebuilt RequestBody rather than a String, so the caller sets the
     * media type and content.
     */
    @POST("gps/gpsCoords/")
    Call<String> gpsCoords(@Header("empresa") String empresa, @Body RequestBody file);

}
