package api;

import android.content.Context;

import androidx.core.content.ContextCompat;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * Remote configuration service under the base URL that Launch saved as "base_url" in the
 * "MySharedPref" preferences. Callbacks run on the main thread, as they do on a device.
 */
public class ApiClient {

    public interface ApiService {
        @GET("appdata.json")
        Call<AppDataResponse> getAppData();
    }

    public static ApiService getService(Context context) {
        String baseUrl = context.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE).getString("base_url", null);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .build();
        return retrofit.create(ApiService.class);
    }
}
