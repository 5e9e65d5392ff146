// Stand-in for the messaging token request: the token it is about.
package unnamed;

public final class TokenRequest {
    public final String value;

    public TokenRequest(String value) {
        this.value = value;
    }
}
