/*
 * Stand-in for com.alibaba.cloudapi.sdk.client.HttpApiClient of the Alibaba Cloud API-gateway Android SDK, which
 * no registry serves. The served sdk-core-java holds the same client under the name OkHttp3Client: this class is
 * that client, so requests are signed and really sent over HTTP(S) through OkHttp.
 */
package com.alibaba.cloudapi.sdk.client;

public class HttpApiClient extends OkHttp3Client {
}
