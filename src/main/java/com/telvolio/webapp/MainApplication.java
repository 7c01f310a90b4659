/*
 * Sets up process-wide objects when the application starts: the IP record database helper, one
 * shared OkHttp client, and a Retrofit WebApi bound to that client. It then fills the AppConfig
 * singleton from the bundled config.xml asset through XStream and calls initialize on it. Other
 * classes read these static fields, so they are ready only after this onCreate has run.
 */
package com.telvolio.webapp;

import android.app.Application;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvolio.webapp.api.WebApi;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.db.IpDao;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainApplication extends Application {

    public static IpDao ipDao;
    public static OkHttpClient httpClient = new OkHttpClient();
    public static WebApi webApi;

    @Override
    public void onCreate() {
        super.onCreate();
        ipDao = new IpDao(this);
        // 每个请求都带 @Url，baseUrl 只是占位
        webApi = new Retrofit.Builder().baseUrl("http://api.webapp.example/").client(httpClient)
                .addConverterFactory(GsonConverterFactory.create()).build().create(WebApi.class);
        // 读取应用自带的配置
        XStream xStream = new XStream();
        xStream.processAnnotations(AppConfig.class);
        // Only types under the app's own package may be built from the XML. If reading the asset
        // fails, the error is only logged and initialize below still runs.
        xStream.allowTypesByWildcard(new String[]{"com.telvolio.webapp.**"});
        try {
            // Passing the existing instance as the root makes XStream fill that object in place
            // rather than create a new AppConfig.
            xStream.fromXML(getAssets().open("config.xml"), AppConfig.getInstance(this));
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        AppConfig.getInstance(this).initialize(this);
    }
}
