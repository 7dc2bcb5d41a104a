/*
 * Wraps one shared OkHttpClient (10 s connect, 30 s read) and turns each request into a typed
 * answer on the main thread. Each postAsyn or getAsyn builds a request against AppConfig.HOST,
 * tags it and hands it to enqueue; the OkHttp callback reads the body, parse picks the result type
 * from the callback's captured type argument, and deliver posts either onResponse or onError to
 * the main looper. A call cancelled by tag reaches neither method, even when its answer is already
 * waiting on the main thread.
 */
package com.teldetix.chain.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.teldetix.chain.util.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP client: every path is relative to AppConfig.HOST. Answers reach the callback on
 * the main thread; Gson maps the body onto the callback's type, a ResSelf type parses it itself and
 * String gets the raw body. sc "4011" and every failure reach onError.
 */
public class OkHttpClientManager {

    private static OkHttpClientManager instance;
    /**
     * One client for all requests, so its connection pool and dispatcher are shared and cancel can
     * find calls by tag across the app.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private final Gson gson = new Gson();

    public static synchronized OkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkHttpClientManager();
        }
        return instance;
    }

    /** Form post; a List value is sent as repeated fields, a null value is left out. */
    public <T> void postAsyn(String url, ResultCallback<T> callback, String tag, Map<String, ?> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                // e.g. {"ids": [1, 2], "name": null} is sent as ids=1&ids=2 with no name field.
                if (e.getValue() instanceof List) {
                    for (Object v : (List<?>) e.getValue()) {
                        form.add(e.getKey(), String.valueOf(v));
                    }
                } else if (e.getValue() != null) {
                    form.add(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        enqueue(new Request.Builder().url(AppConfig.HOST + url).post(form.build()), callback, tag);
    }

    public <T> void postAsyn(String url, ResultCallback<T> callback, String tag) {
        postAsyn(url, callback, tag, null);
    }

    /** Multipart post: every file goes under fileKeys[0], each Param as a plain field. */
    public <T> void postAsyn(String url, ResultCallback<T> callback, File[] files, String[] fileKeys,
                             String tag, Param... params) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // A path that is not a regular file stops the whole request with FileNotFoundException
        // before anything is sent.
        for (File file : files) {
            if (!file.isFile()) {
                throw new FileNotFoundException(file.getAbsolutePath());
            }
            // Only fileKeys[0] is read, so fileKeys must have at least one entry whenever files is
            // non-empty.
            body.addFormDataPart(fileKeys[0], file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        for (Param p : params) {
            // A null value is sent as an empty field rather than dropped.
            body.addFormDataPart(p.key, p.value == null ? "" : p.value);
        }
        enqueue(new Request.Builder().url(AppConfig.HOST + url).post(body.build()), callback, tag);
    }

    public <T> void getAsyn(String url, ResultCallback<T> callback, String tag) {
        enqueue(new Request.Builder().url(AppConfig.HOST + url).get(), callback, tag);
    }

    /** Drops every pending call of the tag: none of them reaches its callback. */
    public void cancel(String tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            // Matching is by the tag set in enqueue; tag must not be null here.
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    private <T> void enqueue(Request.Builder request, final ResultCallback<T> callback, String tag) {
        client.newCall(request.tag(tag).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors and timeouts end up here with code "-1".
                deliver(call, callback, null, error("-1", "网络连接失败，请检查网络"));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status reaches onError with the HTTP status as sc, e.g. 500
                        // gives "500".
                        deliver(call, callback, null, error(String.valueOf(response.code()), "服务器错误 " + response.code()));
                        return;
                    }
                    String body = response.body().string();
                    parse(call, callback, body);
                } catch (Exception e) {
                    // Any parse failure, including a body with no sc or a Gson error, becomes code
                    // "-2"; exceptions thrown by a ResSelf's formJson also land here.
                    deliver(call, callback, null, error("-2", "数据解析失败"));
                } finally {
                    // Closing in finally releases the response on every path, including the early
                    // return.
                    response.close();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void parse(Call call, ResultCallback<T> callback, String body) throws Exception {
        // A String callback skips the envelope check, so it also receives "4011" bodies as text.
        if (callback.mType == String.class) {
            deliver(call, callback, (T) body, null);
            return;
        }
        Res envelope = gson.fromJson(body, Res.class);
        if (envelope == null || envelope.sc == null) {
            throw new IOException("no envelope");
        }
        // An expired login goes to onError with the server's own sc and msg, whatever T is; every
        // other code, "200" or not, is parsed as T.
        if (envelope.sc.equals("4011")) {
            deliver(call, callback, null, envelope);
            return;
        }
        T result;
        // For a generic T such as List<Item>, the raw class List is what is checked against
        // ResSelf.
        Class<?> raw = callback.mType instanceof Class ? (Class<?>) callback.mType
                : (Class<?>) ((ParameterizedType) callback.mType).getRawType();
        if (ResSelf.class.isAssignableFrom(raw)) {
            // A ResSelf type needs a public no-argument constructor, since newInstance builds it.
            result = (T) raw.newInstance();
            ((ResSelf) result).formJson(body);
        } else {
            result = gson.fromJson(body, callback.mType);
        }
        deliver(call, callback, result, null);
    }

    private static Res error(String sc, String msg) {
        Res res = new Res();
        res.sc = sc;
        res.msg = msg;
        return res;
    }

    private static <T> void deliver(final Call call, final ResultCallback<T> callback, final T result, final Res error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread just before the callback, so a cancel made after the
                // answer arrived still suppresses it.
                if (call.isCanceled()) {
                    return;
                }
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onResponse(result);
                }
            }
        });
    }

    /** An answer's receiver; T is taken from the subclass's type argument. */
    public static abstract class ResultCallback<T> {
        final Type mType;

        public ResultCallback() {
            // Reads T from the anonymous subclass, e.g. new ResultCallback<ShopClass>() {} gives
            // ShopClass; when the superclass carries no type argument, Res is used.
            Type superclass = getClass().getGenericSuperclass();
            mType = superclass instanceof ParameterizedType
                    ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : Res.class;
        }

        public abstract void onError(Res res);

        public abstract void onResponse(T response);
    }
}
