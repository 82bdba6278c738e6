package app.net;

/** One of the names the screens use for the API-gateway client {@link CloudApiClient}. */
public class ApiClient3 extends CloudApiClient {
    private ApiClient3() {
    }
}
