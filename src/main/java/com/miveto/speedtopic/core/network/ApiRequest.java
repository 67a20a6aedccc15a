/*
 * Sends every call to the app's API through one shared OkHttpClient. request adds channel, version
 * code, OS, app id and a timestamp to the caller's params. With a stored token it authenticates
 * through a header; without one it sends tourist gender and birthday instead. It then builds a GET
 * query or a form body for the chosen Method and enqueues the call, and replies reach
 * RequestCallBack as a JSONObject or a RequestError. tryUploadAttachment posts a multipart file,
 * get sends a bare GET with the caller's own Callback, and the old methods send uid and token as
 * params instead of a header. Callbacks run on OkHttp worker threads.
 */
package com.miveto.speedtopic.core.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.configs.AppConfig;
import com.miveto.speedtopic.helpers.AppUtil;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.helpers.TouristInfoKeeper;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.utils.CommonUtil;

import java.io.File;
import java.io.IOException;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {

    public static final long DEFAULT_MILLISECONDS = 10000L;            //默认的超时时间
    /**
     * These values are in seconds. They apply only when the constructor gets no client.
     */
    public static final int READ_TIMEOUT = 100;
    public static final int WRITE_TIMEOUT = 60;
    public static final int CONNECT_TIMEOUT = 60;

    /**
     * volatile so the double-checked lock in initClient lets other threads see a fully built
     * instance.
     */
    private static volatile ApiRequest instance;
    public static final String TAG = ApiRequest.class.getSimpleName();

    /**
     * Public and shared by every method here, so its timeouts and settings apply to all calls.
     */
    public OkHttpClient okHttpClient;

    /**
     * A null argument builds a client with a 100 s read timeout, a 60 s write timeout and a 60 s
     * connect timeout. Any other client is kept as given.
     */
    private ApiRequest(OkHttpClient okHttpClient) {
        if ( okHttpClient == null ) {
            this.okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .build();
        } else {
            this.okHttpClient = okHttpClient;
        }
    }

    /**
     * Only the first call's argument counts. Once the instance exists, later clients are ignored
     * and the existing instance is returned. A custom client must therefore be passed before any
     * getInstance or request call.
     */
    public static ApiRequest initClient(OkHttpClient okHttpClient) {
        if ( instance == null ) {
            synchronized ( ApiRequest.class ) {
                if ( instance == null ) {
                    instance = new ApiRequest(okHttpClient);
                }
            }
        }
        return instance;
    }

    public static ApiRequest getInstance() {

        // Passing null means that, if this runs first, the default-timeout client is fixed for the
        // process.
        return initClient(null);
    }

    /**
     * 标准请求方式
     */
    public static void request( final Method method, String urlString, RequestParams params, final RequestCallBack requestCallBack) {
        // A path such as "/v1/attachments" becomes AppConfig.apiUrl() + "/v1/attachments". Any
        // string containing "http" anywhere is used as given.
        if ( !urlString.contains("http") ) {
            urlString = AppConfig.apiUrl() + urlString;
        }

        final Context context = MfApplication.getContext();
        // When params is supplied, the common fields are added to the caller's own object, not a
        // copy.
        RequestParams newParams = new RequestParams();
        if ( params != null ) {
            newParams = params;
        }

        newParams.add("sys_channel", CommonUtil.getUmengChannel(context)); // 渠道ID，umeng 的渠道ID
        newParams.add("sys_version_code", CommonUtil.getVersionCode(context) + "");
        newParams.add("sys_os", "android");
        newParams.add("sys_app_id", CommonUtil.getSimplePackageName(context)); // 包名？
        // rt carries the current epoch milliseconds, so the query or body of each call differs.
        newParams.add("rt", System.currentTimeMillis() + "");

        OkHttpClient client = ApiRequest.getInstance().okHttpClient;
        Request.Builder requestBuilder = new Request.Builder();

        String token = UserSharedPreferencesUtil.getInstance().getAccessToken();

        // Only null counts as signed out, so an empty token still sends an "Authorization: Token "
        // header.
        if ( token != null ) {
            requestBuilder.addHeader("Authorization", "Token " + token);
        } else {
            // Signed-out calls identify the visitor by these two params in place of the header.
            newParams.add("t_gender", "" + TouristInfoKeeper.getInstance().getGender());
            newParams.add("t_birthday", TouristInfoKeeper.getInstance().getBirthday() + "");
        }

        // 是否可以抽离到单独的方法中
        switch ( method ) {
            case GET:
                String query = "";
                // Joins pairs as key=value& with each value URL-encoded, then cuts the trailing
                // '&'. For example "a=1&b=2&" becomes "a=1&b=2". The five sys_ fields are always
                // present, so the length is always above 3.
                for ( int i = 0; i < newParams.params.size(); i++ ) {
                    RequestParams.Param param = newParams.params.get(i);
                    query += (param.key + "=" + Uri.encode(param.value) + "&");
                }
                if ( query.length() > 3 ) {
                    query = query.substring(0, query.length() - 1);
                }
                // The query goes after a '?', so a urlString that already has a query gets a
                // second '?'.
                urlString += ("?" + query);
                requestBuilder = requestBuilder.url(urlString).get();
                break;
            case POST:
                // POST, PUT and DELETE all send the same params as a form body. FormBody encodes
                // keys and values itself, so Uri.encode is not used here.
                FormBody.Builder postFormBody = new FormBody.Builder();
                for ( int i = 0; i < newParams.params.size(); i++ ) {
                    RequestParams.Param param = newParams.params.get(i);
                    postFormBody.add(param.key, param.value);
                }
                requestBuilder = requestBuilder.url(urlString).post(postFormBody.build());
                break;
            case PUT:
                FormBody.Builder putFormBody = new FormBody.Builder();
                for ( int i = 0; i < newParams.params.size(); i++ ) {
                    RequestParams.Param param = newParams.params.get(i);
                    putFormBody.add(param.key, param.value);
                }
                requestBuilder = requestBuilder.url(urlString).put(putFormBody.build());
                break;
            case DELETE:
                FormBody.Builder deleteFormBody = new FormBody.Builder();
                for ( int i = 0; i < newParams.params.size(); i++ ) {
                    RequestParams.Param param = newParams.params.get(i);
                    deleteFormBody.add(param.key, param.value);
                }
                requestBuilder = requestBuilder.url(urlString).delete(deleteFormBody.build());
                break;
        }


        // The switch covers every Method constant, so the builder has a URL by this point.
        Request request = requestBuilder.build();

        LogUtil.d(TAG, "apiRequest: " + request.toString());

        // enqueue returns at once. One of the two callbacks runs later on an OkHttp thread, so
        // callers must move to the main thread before touching views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure( okhttp3.Call call, IOException e ) {
                e.printStackTrace();

                LogUtil.d(TAG, "apiRequest onFailure, call: " + call.toString());

                if ( requestCallBack != null ) {
                    // Transport failures such as no connection or a timeout report code -1 with
                    // empty strings, which separates them from server replies.
                    requestCallBack.onFailure(new RequestError(-1, "", ""));
                }
            }

            @Override
            public void onResponse( Call call, Response response ) throws IOException {
                LogUtil.d(TAG, "apiRequest onResponse, response: " + response.toString());

                // string() reads and closes the body and can be called only once. An IOException
                // here leaves this method without reaching requestCallBack.
                String responseData = response.body().string();
                LogUtil.d(TAG, "responseData: " + responseData);

                JSONObject data;

                // http 的 status code 是和 error code 不同的东西，一种是标准的 20x，40x
                if ( response.code() == 200 ) {
                    try {
                        data = new JSONObject(responseData);

                        if ( requestCallBack != null ) {
                            requestCallBack.onSuccess(data);
                        }
                    } catch ( JSONException e ) {
                        e.printStackTrace();
                        if ( requestCallBack != null ) {
                            // A 200 whose body is not a JSON object, an empty body for example,
                            // reports errorCode 0 with "!JSON".
                            requestCallBack.onFailure(new RequestError(0, "!JSON", ""));
                        }
                    }
                } else {
                    // These defaults remain when the body is not JSON or lacks a field. A
                    // plain-text 500, for example, reports RequestError(0, "", "").
                    int errorCode = 0;
                    String error = "";
                    String description = "";

                    // With no callback the body is not parsed at all, but the 401 check below
                    // still runs.
                    if ( requestCallBack != null ) {
                        try {
                            JSONObject errorJSON = new JSONObject(responseData);
                            errorCode = errorJSON.optInt("error_code", 0);
                            error = errorJSON.optString("error", "");
                            description = errorJSON.optString("description", "");
                        } catch ( JSONException e1 ) {
                            e1.printStackTrace();
                        }
                        // Called once per non-200 reply, whether or not the error JSON parsed.
                        requestCallBack.onFailure(new RequestError(errorCode, error, description));
                    }

                    // 401 时需要重新登录
                    if ( response.code() == 401 ) {
                        // Runs after onFailure, still on the OkHttp thread.
                        AppUtil.userNeedRelogin();
                    }
                }

            }
        });

    }

    /**
     * Posts the file as a part named "file", with the MIME type taken from the attachment's
     * extension, plus attachable_type and an optional metadata field. Unlike request, it adds no
     * sys_ or tourist fields and does not check the HTTP status.
     */
    public static void tryUploadAttachment( final UploadAttachment uploadAttachment, final UploadAttachmentCallBack requestCallBack ) {
        // The file is read when the body is written, so a path that can't be read shows up later
        // as an onFailure with code -1.
        final File file = new File(uploadAttachment.filePath);
        String mimeType = uploadAttachment.fileExtension.mimeType();
        String key = "file";
        String fileName = file.getName();

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart(key, fileName, RequestBody.create(MediaType.parse(mimeType), file));

        // 为了让 AttachmentType 有效 (AttachmentType 只是前后端约定的值而已)
        builder.addFormDataPart("attachable_type", uploadAttachment.module);

        if ( uploadAttachment.metaDataString != null ) {
            builder.addFormDataPart("metadata", uploadAttachment.metaDataString);
        }

        MultipartBody requestBody = builder.build();

        // The endpoint is fixed. The attachment's fields choose only the content type,
        // attachable_type and metadata.
        String urlString = AppConfig.apiUrl() + "/v1/attachments";

        OkHttpClient client = ApiRequest.getInstance().okHttpClient;
        Request.Builder requestBuilder = new Request.Builder();

        String token = UserSharedPreferencesUtil.getInstance().getAccessToken();

        // With no token the upload goes out without an Authorization header, and no tourist params
        // are added.
        if ( token != null ) {
            requestBuilder.addHeader("Authorization", "Token " + token);
        }

        requestBuilder.url(urlString).post(requestBody);
        Request request = requestBuilder.build();
        LogUtil.d(TAG, "tryUploadAttachment: " + request.toString());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure( Call call, IOException e ) {
                e.printStackTrace();

                LogUtil.d(TAG, "apiRequest onFailure, call: " + call.toString());

                if ( requestCallBack != null ) {
                    requestCallBack.onFailure(-1, "", "");
                }
            }

            @Override
            public void onResponse( Call call, Response response ) throws IOException {
                LogUtil.d(TAG, "apiRequest onResponse, response: " + response.toString());

                String responseData = response.body().string();
                LogUtil.d(TAG, "responseData: " + responseData);

                JSONObject data;

                // Any status, 4xx included, counts as success if the body parses into an
                // UploadedAttachment. A null from parse reports "CouldNotParseJSON" and stops
                // there.
                try {
                    data = new JSONObject(responseData);
                    UploadedAttachment uploadedAttachment = UploadedAttachment.parse(data);
                    if ( uploadedAttachment == null ) {
                        if ( requestCallBack != null ) {
                            requestCallBack.onFailure(0, "CouldNotParseJSON", "");
                        }
                        return;
                    }
                    if ( requestCallBack != null ) {
                        requestCallBack.onSuccess(uploadedAttachment);
                    }
                } catch ( JSONException e ) {
                    e.printStackTrace();
                    if ( requestCallBack != null ) {
                        requestCallBack.onFailure(0, "!JSON", "");
                    }
                }
            }
        });
    }

    /**
     * Sends urlString exactly as given, with no base URL, common params or auth header. The
     * caller's Callback gets the raw Response and must read and close its body itself.
     */
    public static void get(String urlString, Callback requestCallBack) {

        OkHttpClient client = ApiRequest.getInstance().okHttpClient;
        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder = requestBuilder.url(urlString).get();
        Request request = requestBuilder.build();

        LogUtil.d(TAG, "apiRequest: " + request.toString());

        client.newCall(request).enqueue(requestCallBack);
    }


//    ======================= old start ======================

    public static void oldRequest( final Method method, String urlString, RequestParams params, final RequestCallBack requestCallBack ) {
        // Unlike request, the base URL is always prepended, so urlString must be a path.
        urlString = AppConfig.apiUrl() + urlString;
        Context context = MfApplication.getContext();
        RequestParams newParams = new RequestParams();
        if ( params != null ) {
            newParams = params;
        }

        newParams.add("sys_channel", CommonUtil.getUmengChannel(context));
        newParams.add("sys_version_code", CommonUtil.getVersionCode(context) + "");
        newParams.add("sys_os", "android");
        newParams.add("sys_app_id", CommonUtil.getSimplePackageName(context));
        newParams.add("rt", System.currentTimeMillis() + "");

        String token = UserSharedPreferencesUtil.getInstance().getAccessToken();
        String uid = UserSharedPreferencesUtil.getInstance().getUserID();

        // A null or empty token or uid becomes "", so every call carries both keys.
        if ( TextUtils.isEmpty(token) ) {
            token = "";
        }

        if ( TextUtils.isEmpty(uid) ) {
            uid = "";
        }

        newParams.add("uid", uid);
        // The GET query string URL-encodes each value, and form bodies do their own encoding, so
        // the token is added raw.
        newParams.add("token", token);

        OkHttpClient client = ApiRequest.getInstance().okHttpClient;

        Request.Builder requestBuilder = new Request.Builder();

        switch ( method ) {
            case GET:
                String query = "";
                for ( int i = 0; i < newParams.params.size(); i++ ) {
                    RequestParams.Param param = newParams.params.get(i);
                    query += (param.key + "=" + Uri.encode(param.value) + "&");
                }

                if ( query.length() > 3 ) {
                    query = query.substring(0, query.length() - 1);
                }
                urlString += ("?" + query);
                requestBuilder = requestBuilder.url(urlString).get();
                break;
            case POST:
                FormBody.Builder postFormBody = new FormBody.Builder();
                for ( int i = 0; i < newParams.params.size(); i++ ) {
                    RequestParams.Param param = newParams.params.get(i);
                    postFormBody.add(param.key, param.value);
                }
                requestBuilder = requestBuilder.url(urlString).post(postFormBody.build());
                break;
            case PUT:
                FormBody.Builder putFormBody = new FormBody.Builder();
                for ( int i = 0; i < newParams.params.size(); i++ ) {
                    RequestParams.Param param = newParams.params.get(i);
                    putFormBody.add(param.key, param.value);
                }
                requestBuilder = requestBuilder.url(urlString).put(putFormBody.build());
                break;
            case DELETE:
                FormBody.Builder deleteFormBody = new FormBody.Builder();
                for ( int i = 0; i < newParams.params.size(); i++ ) {
                    RequestParams.Param param = newParams.params.get(i);
                    deleteFormBody.add(param.key, param.value);
                }
                requestBuilder = requestBuilder.url(urlString).delete(deleteFormBody.build());
                break;
        }


        Request request = requestBuilder.build();

        // token 可能在查询参数中，日志里去掉
        LogUtil.d(TAG, "apiRequest: " + request.method() + " "
                + request.url().newBuilder().removeAllQueryParameters("token").build());

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure( okhttp3.Call call, IOException e ) {
                e.printStackTrace();

                LogUtil.d(TAG, "apiRequest onFailure, call: " + call.toString());

                if ( requestCallBack != null ) {
                    requestCallBack.onFailure(new RequestError(-1, "", ""));
                }
            }

            @Override
            public void onResponse( Call call, Response response ) throws IOException {
                LogUtil.d(TAG, "apiRequest onResponse, response: " + response.toString());

                String responseData = response.body().string();
                LogUtil.d(TAG, "responseData: " + responseData);

                JSONObject data;

                // The HTTP status is not checked here. Any JSON body, even from a 401 or 500, goes
                // to onSuccess, and no relogin is started.
                try {
                    data = new JSONObject(responseData);

                    if ( requestCallBack != null ) {
                        requestCallBack.onSuccess(data);
                    }
                } catch ( JSONException e ) {
                    e.printStackTrace();
                    if ( requestCallBack != null ) {
                        requestCallBack.onFailure(new RequestError(0, "!JSON", ""));
                    }
                }
            }
        });

    }

    /**
     * Posts one file under the caller's key as application/octet-stream. Every param, including
     * the common fields, uid and token, goes as a multipart text part, and the base URL is always
     * prepended.
     */
    public static void oldPostWithFile( String urlString, RequestParams params, String key, String filePath, final RequestCallBack requestCallBack ) {
        final File file = new File(filePath);
        String mimeType = "application/octet-stream"; // A binary file of some kind. This is a catch-all for binary files that do not have a more specific MIME type.
        String fileName = file.getName();

        Context context = MfApplication.getContext();

        RequestParams newParams = new RequestParams();
        if ( params != null ) {
            newParams = params;
        }

        newParams.add("sys_channel", CommonUtil.getUmengChannel(context)); // 渠道ID，umeng 的渠道ID
        newParams.add("sys_version_code", CommonUtil.getVersionCode(context) + "");
        newParams.add("sys_os", "android");
        newParams.add("sys_app_id", CommonUtil.getSimplePackageName(context)); // 包名？
        newParams.add("rt", System.currentTimeMillis() + "");

        String token = UserSharedPreferencesUtil.getInstance().getAccessToken();
        String uid = UserSharedPreferencesUtil.getInstance().getUserID();

        // Unlike oldRequest, uid and token go to add as returned, without the empty-string
        // substitution.
        newParams.add("uid", uid);
        newParams.add("token", token);

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart(key, fileName, RequestBody.create(MediaType.parse(mimeType), file));

        if ( newParams != null ) {
            for ( int i = 0; i < newParams.params.size(); i++ ) {
                RequestParams.Param param = newParams.params.get(i);

                builder.addFormDataPart(param.key, param.value);
            }
        }

        MultipartBody requestBody = builder.build();

        urlString = AppConfig.apiUrl() + urlString;

        OkHttpClient client = ApiRequest.getInstance().okHttpClient;

        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(urlString).post(requestBody);


        Request request = requestBuilder.build();
        LogUtil.d(TAG, "oldPostWithFile: " + request.toString());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure( Call call, IOException e ) {
                e.printStackTrace();

                LogUtil.d(TAG, "apiRequest onFailure, call: " + call.toString());

                if ( requestCallBack != null ) {
                    requestCallBack.onFailure(new RequestError(-1, "", ""));
                }
            }

            @Override
            public void onResponse( Call call, Response response ) throws IOException {
                LogUtil.d(TAG, "apiRequest onResponse, response: " + response.toString());

                String responseData = response.body().string();
                LogUtil.d(TAG, "responseData: " + responseData);

                JSONObject data;

                try {
                    // As in oldRequest, any JSON body reaches onSuccess whatever the status code.
                    data = new JSONObject(responseData);

                    if ( requestCallBack != null ) {
                        requestCallBack.onSuccess(data);
                    }
                } catch ( JSONException e ) {
                    e.printStackTrace();
                    if ( requestCallBack != null ) {
                        requestCallBack.onFailure(new RequestError(0, "!JSON", ""));
                    }
                }
            }
        });

    }

    /**
     * 数据接口请求回调
     */
    public interface RequestCallBack {
        /**
         * 请求成功
         */
        void onSuccess( JSONObject data );

        /**
         * 请求错误
         */
        void onFailure( RequestError error );
    }

    /**
     * Upload errors come as three separate values instead of a RequestError, with -1 for transport
     * failures and 0 for unreadable bodies.
     */
    public interface UploadAttachmentCallBack {
        /**
         * 请求成功
         */
        void onSuccess( UploadedAttachment ua );

        /**
         * 请求失败或无法解析返回数据时调用
         */
        void onFailure( int errorCode, String error, String errorDescription );
    }

    /**
     * rawValue gives the HTTP verb text. The switches above branch on the constant itself, not on
     * this string.
     */
    public enum Method {
        GET("GET"),
        POST("POST"),
        PUT("PUT"),
        DELETE("DELETE");

        private String value;

        Method( String value ) {
            this.value = value;
        }

        public String rawValue() {
            return this.value;
        }
    }

    /**
     * errorCode -1 marks a transport failure. 0 marks a body that could not be parsed or a missing
     * error_code, and other values come from the server's error_code field.
     */
    public static class RequestError {
        public int errorCode;
        public String errorMessage;
        public String description;


        public RequestError( int code, String message, String description ) {
            this.errorCode = code;
            this.errorMessage = message;
            this.description = description;
        }
    }

}
