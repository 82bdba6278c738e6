package app.net;

/** One of the names the screens use for the API-gateway client {@link CloudApiClient}. */
public class ApiClientBuilderThree extends CloudApiClient {
    private ApiClientBuilderThree() {
    }
}
