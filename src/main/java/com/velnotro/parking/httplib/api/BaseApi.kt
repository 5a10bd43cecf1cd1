/*
 * Shared request helpers for API classes. Each helper fills a header map, passes api, url,
 * headers, params and method to an HttpActionBuilder, builds it with the caller's callback,
 * submits it and returns the submitted action. The GET and JSON POST paths add content type,
 * language and project id headers, plus a stored token when one exists, read from the TSmartCore,
 * TSmartLanguage and TSmartEnvironment singletons. File posts send only the caller's headers. The
 * short overloads pass null headers and, for POST, use the normal access token. Downloads go
 * through DownloadActionBuilder instead, which looks up the Api by base url.
 */
package com.velnotro.parking.httplib.api

import com.velnotro.parking.httplib.TSmartCore
import com.velnotro.parking.httplib.TSmartEnvironment
import com.velnotro.parking.httplib.TSmartLanguage
import com.velnotro.parking.httplib.https.HttpMethod
import com.velnotro.parking.httplib.https.TSmartHttpManager
import com.velnotro.parking.httplib.https.action.IDownloadAction
import com.velnotro.parking.httplib.https.action.IHttpAction
import com.velnotro.parking.httplib.https.api.Api
import com.velnotro.parking.httplib.https.builder.impl.DownloadActionBuilder
import com.velnotro.parking.httplib.https.builder.impl.HttpActionBuilder
import com.velnotro.parking.httplib.https.callback.DownloadCallback
import com.velnotro.parking.httplib.https.callback.HttpCallback

/**
 * Subclasses reach the request helpers through protected methods; only doDownload is public.
 */
abstract class BaseApi {

    protected fun doGet(
        api: Api,url: String, param: Map<String, Any?>, callback: HttpCallback
    ):IHttpAction{
        return doGet(api,url,null,param,callback)
    }

    protected fun doGet(
        api: Api,url: String, heads: MutableMap<String, String>?, param: Map<String, Any?>, callback: HttpCallback
    ):IHttpAction{
        // A caller-supplied map is written into directly. The fixed headers below overwrite any
        // entries with the same name, and the caller's map still holds them after the call.
        val finalHeads = heads ?: mutableMapOf()
        finalHeads["Content-Type"] = "application/json"
        finalHeads["Accept-Language"] = TSmartLanguage.instance.getAppLanguage().toString()
        finalHeads["App-Project-Id"] = TSmartEnvironment.instance.projectId
        // Authorization is left unset when there is no stored token or its token is null, so the
        // request goes out without it.
        TSmartCore.instance.TSToken?.token?.let {
            finalHeads["Authorization"] = it
        }
        return HttpActionBuilder()
            .api(api)
            .url(url)
            .heads(finalHeads)
            .params(param as Map<String, Any>)
            .method(HttpMethod.GET)
            .build(callback)
            .submit()
    }

    protected fun doPost(
        api: Api,url: String, param: Map<String, Any?>, callback: HttpCallback
    ):IHttpAction{
        return doPost(api,url,null,param,false,callback)
    }

    /**
     * tokenRefresh picks the credential for Authorization. When true, the refresh token is sent
     * and CenterId is omitted. When false, the access token is sent along with the current
     * operation center id.
     */
    protected fun doPost(
        api: Api,url: String, heads: MutableMap<String, String>?, param: Map<String, Any?>, tokenRefresh:Boolean, callback: HttpCallback
    ):IHttpAction{
        val finalHeads = heads ?: mutableMapOf()
        finalHeads["Content-Type"] = "application/json"
        finalHeads["Accept-Language"] = TSmartLanguage.instance.getAppLanguage().toString()
        finalHeads["App-Project-Id"] = TSmartEnvironment.instance.projectId
        if(tokenRefresh) {
            TSmartCore.instance.TSToken?.refreshToken?.let {
                finalHeads["Authorization"] = it
            }
        }else {
            TSmartCore.instance.TSToken?.token?.let {
                finalHeads["Authorization"] = it
            }
            finalHeads["CenterId"] = TSmartCore.instance.getCurrentOperationCenterId()
        }
        return HttpActionBuilder()
            .api(api)
            .url(url)
            .heads(finalHeads)
            .params(param as Map<String, Any>)
            .method(HttpMethod.POST)
            .build(callback)
            .submit()
    }

    protected fun doPostFile(
        api: Api,url: String, param: Map<String, Any?>, callback: HttpCallback
    ):IHttpAction{
        return doPostFile(api,url,null,param,callback)
    }

    protected fun doPostFile(
        api: Api,
        url: String, heads: MutableMap<String, String>?, param: Map<String, Any?>, callback: HttpCallback
    ):IHttpAction{
        // No content type, language, project or token headers are added here. Only what the caller
        // passes is sent, and null becomes an empty map.
        val finalHeads = heads ?: mutableMapOf()
        return HttpActionBuilder()
            .api(api)
            .url(url)
            .heads(finalHeads)
            .params(param as Map<String, Any>)
            .method(HttpMethod.POST_FILE)
            .build(callback)
            .submit()
    }

    /**
     * The Api is resolved from baseUrl through TSmartHttpManager, and filePath is passed to the
     * builder unchanged.
     */
    fun doDownload(
        baseUrl: String, businessUrl: String, filePath: String, callback: DownloadCallback
    ):IDownloadAction{
        return DownloadActionBuilder()
            .api(TSmartHttpManager.instance.getApi(baseUrl))
            .url(businessUrl)
            .filePath(filePath)
            .build(callback)
            .submit()
    }
}
