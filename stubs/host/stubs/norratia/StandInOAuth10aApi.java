package stubs.norratia;

import com.norratia.android.Norratia;

import org.scribe.builder.api.DefaultApi10a;
import org.scribe.model.Token;

/**
 * Stand-in for an OAuth 1.0a provider's scribe API: the stand-in server's OAuth 1.0a endpoints,
 * under the API URL given to Norratia.initialize.
 */
public final class StandInOAuth10aApi extends DefaultApi10a {
    @Override
    public String getRequestTokenEndpoint() {
        return Norratia.getApiUrl() + "/oauth/request_token";
    }

    @Override
    public String getAccessTokenEndpoint() {
        return Norratia.getApiUrl() + "/oauth/access_token";
    }

    @Override
    public String getAuthorizationUrl(Token requestToken) {
        return Norratia.getApiUrl() + "/oauth/authorize?oauth_token=" + requestToken.getToken();
    }
}
