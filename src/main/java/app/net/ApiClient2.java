package app.net;

/** One of the names the screens use for the API-gateway client {@link CloudApiClient}. */
public class ApiClient2 extends CloudApiClient {
    private ApiClient2() {
    }
}
